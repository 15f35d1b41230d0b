/*
 * Fetches one enterprise by ID and sends an edited enterprise back to the server. Both calls go
 * through BaseDao helpers and use the enterprise media type.
 */
package ue.core.bas.dao;

import org.apache.http.HttpException;

import ue.core.bas.entity.Enterprise;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.exception.DbException;

/**
 * 企业信息数据对象。
 */
public final class EnterpriseDao extends BaseDao {

	public Enterprise find(String enterpriseId) throws DbException, HttpException {
		checkNotEmpty(enterpriseId, "ID is empty.");

		String url = Urls.ENTERPRISE_FIND_URL;
		String contentType = "application/vnd.ykx.enterprise-v1+json";
		return getObject(url, contentType, enterpriseId, Enterprise.class);
	}

	public void update(Enterprise enterprise) throws DbException, HttpException {
		checkNotNull(enterprise, "Enterprise is null.");
		// An update needs both the object and its ID. The ID is not put into the URL here; the
		// whole object is passed to the inherited update2.
		checkNotEmpty(enterprise.getId(), "Enterprise ID is empty.");

		String url = Urls.ENTERPRISE_UPDATE_URL;
		String contentType = "application/vnd.ykx.enterprise-v1+json";
		update2(url, contentType, enterprise);
	}

}
