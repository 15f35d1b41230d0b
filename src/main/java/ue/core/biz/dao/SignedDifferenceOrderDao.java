/*
 * Supplies the preset date filter options for signed difference orders under two names. It sends
 * no request, even though its method declares network and database exceptions. Each name maps to a
 * static pair of start and end options.
 */
package ue.core.biz.dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.exception.DbException;

public class SignedDifferenceOrderDao extends BaseDao {

    /**
     * The names getFieldFilterParameters answers; any other name gives an empty list.
     */
    public static final List<String> fieldFilterParameterNamesForAvailablePeriod = Arrays.asList("order_date", "consign_date");

    /**
     * Both entries use the group label time_date: one puts startDate into FieldFilter.ge and the
     * other puts endDate into FieldFilter.le, each with value 0.
     */
    private final static List<FieldFilterParameter> orderDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("time_date", "start_date", null, FieldFilter.ge("startDate", 0)),
            new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0))
    );

    /**
     * Holds the same entries as orderDateFilterParameters, so both names currently yield equal
     * options.
     */
    private final static List<FieldFilterParameter> consignDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("time_date", "start_date", null, FieldFilter.ge("startDate", 0)),
            new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0))
    );

    /**
     * The version argument is not read. A name other than order_date or consign_date gives an
     * empty list, and a null name throws NullPointerException.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String name, String version) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;

        switch (name) {
            case "order_date":
                fieldFilterParameters = orderDateFilterParameters;
                break;
            case "consign_date":
                fieldFilterParameters = consignDateFilterParameters;
                break;
        }
        return fieldFilterParameters != null ? fieldFilterParameters : Collections.<FieldFilterParameter>emptyList();
    }

}
