/*
 * Remote data access for vehicle scheduling records: almost every method sends a synchronous HTTP
 * request with the vehicle_scheduling-v1 media type, either through the BaseDao helpers or through
 * HttpUtils with the inherited context, and turns the reply into value objects. Reads cover one
 * record, paged lists, the orders attached to a record, ship vehicles and drivers. Writes cover
 * save, update, delete and the begin and end transitions. getFieldFilterParameters builds filter
 * choices for four names, mixing fixed static lists with lists fetched live, including shippers
 * from a lazily created EnterpriseUserDao.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.ShipVehicle;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.VehicleScheduling;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 排车单
 */
public final class VehicleSchedulingDao extends BaseDao {

    /**
     * Names accepted by getFieldFilterParameters; each one matches a case of its switch, and any
     * other name yields an empty list.
     */
    public final static List<String> fieldFilterParameterNames;
    /**
     * Two choices for send_date: begin_date maps to a greater-or-equal filter on send_date and
     * end_date to a less-or-equal one, both built with the value 0.
     */
    private final static List<FieldFilterParameter> dateRangeFilterParameters;
    private final static List<FieldFilterParameter> statusFilterParameters;

    static {
        fieldFilterParameterNames = Arrays.asList(
                "principals",
                "driver",
                "send_date",
                "status"
        );
        dateRangeFilterParameters = Arrays.asList(
                new FieldFilterParameter("send_date", "begin_date", null,
                        FieldFilter.ge("send_date", 0)),
                new FieldFilterParameter("send_date", "end_date", null,
                        FieldFilter.le("send_date", 0))
        );
        // One equality filter on status per VehicleScheduling.Status value listed. The same
        // instance is returned on every call, so a caller that replaces an element changes it for
        // all later callers, and add or remove throw on this fixed-size Arrays.asList list.
        statusFilterParameters = Arrays.asList(
                new FieldFilterParameter("status", "vehicle_scheduling_created", null,
                        FieldFilter.eq("status", VehicleScheduling.Status.created)),
                new FieldFilterParameter("status", "vehicle_scheduling_beginned", null,
                        FieldFilter.eq("status", VehicleScheduling.Status.beginned)),
                new FieldFilterParameter("status", "vehicle_scheduling_ended", null,
                        FieldFilter.eq("status", VehicleScheduling.Status.ended)),
                new FieldFilterParameter("status", "vehicle_scheduling_finished", null,
                        FieldFilter.eq("status", VehicleScheduling.Status.finished))
        );
    }

    private EnterpriseUserDao enterpriseUserDao;

    /**
     * Looks up one record through BaseDao.getObject, after the ID has passed checkNotEmpty.
     */
    public VehicleSchedulingVo find(String id) throws DbException, HttpException {
        checkNotEmpty(id, "ID is empty.");
        return getObject(Urls.VEHICLE_SCHEDULING_FIND_URL, "application/vnd.ykx.vehicle_scheduling-v1+json", id,
                VehicleSchedulingVo.class);
    }

    public List<VehicleSchedulingVo> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        return getList(Urls.VEHICLE_SCHEDULING_FIND_PAGE_URL, "application/vnd.ykx.vehicle_scheduling-v1+json",
                filters, orders, pageable, VehicleSchedulingVo.class);
    }

    /**
     * The ID is formatted into the detail URL template and fetched with GET, and the reply content
     * is parsed as a JSON array of OrderVo.
     */
    public List<OrderVo> findOrderList(String vehicleSchedulingId) throws DbException, HttpException {
        checkNotEmpty(vehicleSchedulingId, "ID is empty.");
        String url = String.format(Urls.VEHICLE_SCHEDULING_DTL_FIND_LIST_URL, vehicleSchedulingId);
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.vehicle_scheduling-v1+json"));
        return JSONUtils.parseArray(json, OrderVo.class);
    }

    /**
     * Uses the ship vehicle page URL but sends the same vehicle_scheduling media type as the rest
     * of this class.
     */
    public List<ShipVehicle> findShipVehicleList(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        return getList(Urls.SHIP_VEHICLE_FIND_PAGE_URL, "application/vnd.ykx.vehicle_scheduling-v1+json", filters,
                orders, pageable, ShipVehicle.class);
    }

    /**
     * Requests driver names with null filters, orders and paging, reading each element as a plain
     * String.
     */
    public List<String> findDriverList() throws DbException, HttpException {
        return getList(Urls.DRIVER_FIND_PAGE_URL, "application/vnd.ykx.vehicle_scheduling-v1+json",
                null, null, null, String.class);
    }

    /**
     * For principals and driver this queries the server on each call and builds one equality
     * option per shipper name or driver. For send_date and status it returns the shared static
     * lists. A null name throws NullPointerException from the string switch, and an unknown name
     * or an empty server result gives an immutable empty list.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String name) throws DbException, HttpException {
        List<FieldFilterParameter> filterParameters = null;
        switch (name) {
            case "principals":
                // Uses EnterpriseUserDao.shipperFilters and nameAscOrders with no paging. The
                // shipper name fills both the third constructor argument and the filter value, so
                // two shippers with the same name give two identical options.
                List<EnterpriseUserVo> shippers = getEnterpriseUserDao().findPage(
                        EnterpriseUserDao.shipperFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(shippers)) {
                    filterParameters = new ArrayList<>(shippers.size());
                    for (EnterpriseUserVo shipper : shippers) {
                        filterParameters.add(new FieldFilterParameter(name, null, shipper.getName(),
                                FieldFilter.eq("principals", shipper.getName())));
                    }
                }
                break;
            case "driver":
                List<String> drivers = findDriverList();
                if (CollectionUtils.isNotEmpty(drivers)) {
                    filterParameters = new ArrayList<>(drivers.size());
                    // For drivers ["A", "B"] the result holds two options, with filters driver =
                    // "A" and driver = "B".
                    for (String driver : drivers) {
                        filterParameters.add(new FieldFilterParameter(name, null, driver,
                                FieldFilter.eq("driver", driver)));
                    }
                }
                break;
            case "send_date":
                filterParameters = dateRangeFilterParameters;
                break;
            case "status":
                filterParameters = statusFilterParameters;
                break;
        }
        // Null here means an unknown name or no shippers or drivers came back, so callers get a
        // non-null list.
        return filterParameters == null ? Collections.<FieldFilterParameter>emptyList() : filterParameters;
    }

    /**
     * Forces status to created and passes driver and remark through toNullIfEmpty before POSTing.
     * The caller's object is changed in place, and when the reply has content it receives the new
     * ID.
     */
    public void save(VehicleScheduling vehicleScheduling, String[] orderIds) throws DbException, HttpException {
        checkNotNull(vehicleScheduling, "VehicleScheduling is empty.");

        vehicleScheduling.setStatus(VehicleScheduling.Status.created);
        vehicleScheduling.setDriver(TypeUtils.toNullIfEmpty(vehicleScheduling.getDriver()));
        vehicleScheduling.setRemark(TypeUtils.toNullIfEmpty(vehicleScheduling.getRemark()));
        vehicleScheduling.setEnterprise(null); // Enterprise is not sent.

        RequestParams params = new RequestParams();

        // Both values go as query string parameters of the POST, and each is left out when it is
        // blank or absent.
        String schedulingJson = JSONUtils.toJSONString(vehicleScheduling);
        if (StringUtils.isNotBlank(schedulingJson)) {
            params.addQueryStringParameter("vehicleSchedulingJson", schedulingJson);
        }
        if (orderIds != null && orderIds.length > 0) {
            // The IDs are joined with commas, so {"o1", "o2"} is sent as "o1,o2".
            params.addQueryStringParameter("orderIdsJson", StringUtils.join(orderIds, ","));
        }

        Message result = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST,
                Urls.VEHICLE_SCHEDULING_SAVE_URL, "application/vnd.ykx.vehicle_scheduling-v1+json", params);
        // The reply content is taken as the server-assigned ID, and empty content leaves the
        // existing ID untouched.
        String content = extractContent(result);
        if (StringUtils.isNotEmpty(content)) {
            vehicleScheduling.setId(content);
        }
    }

    /**
     * Builds the same request as save, except that the ID must be present and goes into the URL.
     * Status is left as the caller set it rather than reset to created.
     */
    public void update(VehicleScheduling vehicleScheduling, String[] orderIds) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotNull(vehicleScheduling, "VehicleScheduling is empty.");
        checkNotEmpty(vehicleScheduling.getId(), "VehicleScheduling ID is empty.");

        vehicleScheduling.setDriver(TypeUtils.toNullIfEmpty(vehicleScheduling.getDriver()));
        vehicleScheduling.setRemark(TypeUtils.toNullIfEmpty(vehicleScheduling.getRemark()));
        vehicleScheduling.setEnterprise(null); // Enterprise is not sent.

        String url = String.format(Urls.VEHICLE_SCHEDULING_UPDATE_URL, vehicleScheduling.getId());
        RequestParams params = new RequestParams();

        String schedulingJson = JSONUtils.toJSONString(vehicleScheduling);
        if (StringUtils.isNotBlank(schedulingJson)) {
            params.addQueryStringParameter("vehicleSchedulingJson", schedulingJson);
        }
        if (orderIds != null && orderIds.length > 0) {
            params.addQueryStringParameter("orderIdsJson", StringUtils.join(orderIds, ","));
        }

        // The extracted content is ignored, so nothing on the caller's object is refreshed from
        // the reply.
        extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url,
                "application/vnd.ykx.vehicle_scheduling-v1+json", params));
    }

    /**
     * Deletion goes through BaseDao.delete2 once the ID has passed the same emptiness check.
     */
    public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");
        delete2(Urls.VEHICLE_SCHEDULING_DELETE_URL, "application/vnd.ykx.vehicle_scheduling-v1+json", id);
    }

    /**
     * Sends a PUT with no parameters to the begin URL built from the ID, and the extracted reply
     * content is discarded. end does the same with its own URL.
     */
    public void begin(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");
        String url = String.format(Urls.VEHICLE_SCHEDULING_BEGIN_URL, id);
        extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.vehicle_scheduling-v1+json"));
    }

    public void end(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotEmpty(id, "ID is empty.");
        String url = String.format(Urls.VEHICLE_SCHEDULING_END_URL, id);
        extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.vehicle_scheduling-v1+json"));
    }

    /**
     * On first use this fetches the EnterpriseUserDao from DaoUtils with this DAO's context and
     * caches it in the field for later calls.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }
}
