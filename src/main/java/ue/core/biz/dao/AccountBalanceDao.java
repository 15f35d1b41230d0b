/*
 * Reads account balances from the server: findPage passes its filters, orders and paging to the
 * inherited getList with the account-balance URL and media type, and gets back AccountBalanceVo
 * rows.
 */
package ue.core.biz.dao;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.vo.AccountBalanceVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.exception.DbException;

public class AccountBalanceDao extends BaseDao {
	public List<AccountBalanceVo> findPage(FieldFilter[] ffs, FieldOrder[] fos, Pageable pageable)
			throws DbException, HttpException {
		return getList(Urls.ACCOUNT_BALANCE_FIND_PAGE_URL, "application/vnd.ykx.account_balance-v1+json", ffs, fos, pageable,
				AccountBalanceVo.class);
	}
}
