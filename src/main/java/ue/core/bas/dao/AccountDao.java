/*
 * Fetches one page of account balance records from the server. Filters, ordering and paging go
 * unchanged to the inherited getList, together with the account balance media type.
 */
package ue.core.bas.dao;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.Account;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.exception.DbException;

/**
 * 应收应付数据对象。
 */
public class AccountDao extends BaseDao {

	public List<Account> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
			throws DbException, HttpException {
		String url = Urls.ACCOUNT_FIND_PAGE_URL;
		String contentType = "application/vnd.ykx.account_balance-v1+json";
		// Each row of the reply is mapped to an Account.
		return getList(url, contentType, filters, orders, pageable, Account.class);
	}

}
