/*
 * Reads notices and enterprise notices from the server through BaseDao's getObject and getList
 * helpers. It also gives the fixed date-range filter options for the notice list.
 */
package ue.core.bas.dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.Notice;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.exception.DbException;

/**
 * Dao - 公告
 *
 */
public final class NoticeDao extends BaseDao {

    /**
     * The only field that getFieldFilterParameters gives options for.
     */
    public final static List<String> fieldFilterParameterNames = Arrays.asList("notice_date");

    /**
     * Begin and end options on notice_date, using ge and le with the literal value 0.
     */
    private final static List<FieldFilterParameter> noticeDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("notice_date", "begin_date", null, FieldFilter.ge("notice_date", 0)),
            new FieldFilterParameter("notice_date", "end_date", null, FieldFilter.le("notice_date", 0))
    );

	/**
	 * An empty id fails before the request. getObject fills the id into the URL pattern and parses
	 * a single Notice.
	 */
	public Notice find(String id) throws DbException, HttpException {
        checkNotEmpty(id, "ID is empty.");

        return getObject(Urls.NOTICE_FIND_URL, "application/vnd.ykx.notice-v1+json", id, Notice.class);
    }

    /**
     * Filters, orders and paging are passed straight to getList.
     */
    public List<Notice> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        return getList(Urls.NOTICE_FIND_PAGE_URL, "application/vnd.ykx.notice-v1+json", fieldFilters, fieldOrders, pageable, Notice.class);
    }

    public Notice findEnterprise(String id) throws DbException, HttpException {
        checkNotEmpty(id, "ID is empty.");

        return getObject(Urls.NOTICE_ENTERPRISE_FIND_URL, "application/vnd.ykx.notice-v1+json", id, Notice.class);
    }

    public List<Notice> findEnterprisePage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        return getList(Urls.NOTICE_ENTERPRISE_FIND_PAGE_URL, "application/vnd.ykx.notice-v1+json", fieldFilters, fieldOrders, pageable, Notice.class);
    }

    /**
     * Returns the shared static list for notice_date and an empty immutable list for any other
     * name. A null fieldName throws NullPointerException in the switch.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        switch (fieldName) {
            case "notice_date":
                fieldFilterParameters = noticeDateFilterParameters;
                break;
            default:
                break;
        }
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }
}
