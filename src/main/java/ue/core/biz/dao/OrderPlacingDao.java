/*
 * Sends order placings and their goods details to the server and reads them back; every operation
 * here is an HTTP call, with no local database access. save and update normalize remarks and clear
 * the enterprise on the head and on both detail lists in place, then post the three parts as
 * separate JSON body parameters. The finders fetch one order placing, a page of them, or its goods
 * details, receipts and orders, each through a URL built from the id. getFieldFilterParameters
 * supplies filter choices for customer_name and order_date, using a lazily created CustomerDao for
 * the customer filter.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.biz.entity.OrderPlacing;
import ue.core.biz.entity.OrderPlacingGoodsDtl;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderPlacingReceipt;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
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
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class OrderPlacingDao extends BaseDao
{
  /**
   * Either detail list may be null or empty; the normalizing loops then skip it, and the list is
   * still serialized as its own body parameter.
   */
  public void save(final OrderPlacing orderPlacing, final List<? extends OrderPlacingGoodsDtl> insertedGoodsDtlList, final List<? extends OrderPlacingGoodsDtl> insertedGoodsGiftDtlList) throws DbException, HttpException
  {
    checkNotNull(orderPlacing, "OrderPlacing is empty.");

    orderPlacing.setRemark(TypeUtils.toNullIfEmpty(orderPlacing.getRemark()));
    // The enterprise id is not sent to the server.
    orderPlacing.setEnterprise(null);

    if (CollectionUtils.isNotEmpty(insertedGoodsDtlList))
    {
      for (OrderPlacingGoodsDtl goodsDtl : insertedGoodsDtlList)
      {
        goodsDtl.setRemark(TypeUtils.toNullIfEmpty(goodsDtl.getRemark()));
        goodsDtl.setEnterprise(null);
      }
    }

    if (CollectionUtils.isNotEmpty(insertedGoodsGiftDtlList))
    {
      for (OrderPlacingGoodsDtl goodsDtl : insertedGoodsGiftDtlList)
      {
        goodsDtl.setRemark(TypeUtils.toNullIfEmpty(goodsDtl.getRemark()));
        goodsDtl.setEnterprise(null);
      }
    }

    final RequestParams params = new RequestParams();
    String orderPlacingJson = JSONUtils.toJSONString(orderPlacing);
    final String goodsInsertedDtlsJson = JSONUtils.toJSONString(insertedGoodsDtlList);
    final String goodsGiftInsertedDtlsJson = JSONUtils.toJSONString(insertedGoodsGiftDtlList);

    params.addBodyParameter("orderPlacingJson", orderPlacingJson);
    params.addBodyParameter("goodsInsertedDtlsJson", goodsInsertedDtlsJson);
    params.addBodyParameter("goodsGiftInsertedDtlsJson", goodsGiftInsertedDtlsJson);

    // Uses the ForSync send variant, unlike the finders. extractContent's return value is
    // discarded, so the order placing gains no id from this call.
    Message json = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, Urls.ORDER_PLACING_SAVE_URL, "application/vnd.ykx.order_placing-v1+json", params);
    extractContent(json);
  }

  public void update(final OrderPlacing orderPlacing, final List<? extends OrderPlacingGoodsDtl> insertedGoodsDtlList, final List<? extends OrderPlacingGoodsDtl> insertedGoodsGiftDtlList) throws AlreadyExistsException, DbException, HttpException, UpdateDirtyDataException
  {
    checkNotNull(orderPlacing, "OrderPlacing is empty.");
    // The id is required because it is substituted into the update URL below; the body is built
    // exactly as in save.
    checkNotNull(orderPlacing.getId(), "OrderPlacing Id is empty.");

    orderPlacing.setRemark(TypeUtils.toNullIfEmpty(orderPlacing.getRemark()));
    // The enterprise id is not sent to the server.
    orderPlacing.setEnterprise(null);

    if (CollectionUtils.isNotEmpty(insertedGoodsDtlList))
    {
      for (OrderPlacingGoodsDtl goodsDtl : insertedGoodsDtlList)
      {
        goodsDtl.setRemark(TypeUtils.toNullIfEmpty(goodsDtl.getRemark()));
        goodsDtl.setEnterprise(null);
      }
    }

    if (CollectionUtils.isNotEmpty(insertedGoodsGiftDtlList))
    {
      for (OrderPlacingGoodsDtl goodsDtl : insertedGoodsGiftDtlList)
      {
        goodsDtl.setRemark(TypeUtils.toNullIfEmpty(goodsDtl.getRemark()));
        goodsDtl.setEnterprise(null);
      }
    }

    final String url = String.format(Urls.ORDER_PLACING_UPDATE_URL, orderPlacing.getId());

    final RequestParams params = new RequestParams();
    String orderPlacingJson = JSONUtils.toJSONString(orderPlacing);
    final String goodsInsertedDtlsJson = JSONUtils.toJSONString(insertedGoodsDtlList);
    final String goodsGiftInsertedDtlsJson = JSONUtils.toJSONString(insertedGoodsGiftDtlList);

    params.addBodyParameter("orderPlacingJson", orderPlacingJson);
    params.addBodyParameter("goodsInsertedDtlsJson", goodsInsertedDtlsJson);
    params.addBodyParameter("goodsGiftInsertedDtlsJson", goodsGiftInsertedDtlsJson);

    Message json = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.order_placing-v1+json", params);
    extractContent(json);
  }

  public OrderPlacingVo find(final String id) throws DbException, HttpException
  {
    checkNotEmpty(id, "ID is empty.");
    // Fetches a single order placing by id through BaseDao.getObject and parses it as an
    // OrderPlacingVo.
    return getObject(Urls.ORDER_PLACING_FIND_URL, "application/vnd.ykx.order_placing-v1+json", id, OrderPlacingVo.class);
  }

  public List<OrderPlacingVo> findPage(FieldFilter[] ffArray, FieldOrder[] foArray, Pageable pageable) throws DbException, HttpException
  {
    return getList(Urls.ORDER_PLACING_FIND_PAGE_URL, "application/vnd.ykx.order_placing-v1+json", ffArray, foArray, pageable, OrderPlacingVo.class);
  }

  public List<OrderPlacingGoodsDtlVo> findGoodsDtlList(final String orderPlacingId) throws DbException, HttpException
  {
    checkNotEmpty(orderPlacingId, "ID is empty.");

    // The id is formatted into the URL rather than sent as a parameter; the response content is
    // parsed as a JSON array of detail views.
    final String url = String.format(Urls.ORDER_PLACING_GOODS_DETAIL_FIND_PAGE_URL, orderPlacingId);

    String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.order_placing-v1+json"));
    return JSONUtils.parseArray(json, OrderPlacingGoodsDtlVo.class);
  }

  public List<OrderPlacingReceipt> findPreReceiptList(final String orderPlacingId) throws DbException, HttpException
  {
    checkNotEmpty(orderPlacingId, "ID is empty.");

    // Same request pattern as the goods details, parsed into OrderPlacingReceipt items.
    final String url = String.format(Urls.ORDER_PLACING_PRE_RECEIPT_FIND_PAGE_URL, orderPlacingId);

    String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.order_placing-v1+json"));
    return JSONUtils.parseArray(json, OrderPlacingReceipt.class);
  }

  public List<OrderPlacingOrder> findOrderList(final String orderPlacingId) throws DbException, HttpException
  {
    checkNotEmpty(orderPlacingId, "ID is empty.");

    // Same request pattern again, parsed into the OrderPlacingOrder items linked to this order
    // placing.
    final String url = String.format(Urls.ORDER_PLACING_ORDER_FIND_PAGE_URL, orderPlacingId);

    String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.order_placing-v1+json"));
    return JSONUtils.parseArray(json, OrderPlacingOrder.class);
  }
  /*=========================FieldFilter============================*/

  public static final List<String> fieldFilterParameterNames = Arrays.asList("customer_name", "order_date");
  /**
   * Two fixed choices for order_date: begin_date maps to a greater-or-equal filter and end_date to
   * a less-or-equal filter, both using alias o, the same alias passed for customer_name. The same
   * shared list is returned on every call.
   */
  private static final List<FieldFilterParameter> dateFilterParameters = Arrays.asList(
          new FieldFilterParameter("order_date", "begin_date", null, FieldFilter.ge("order_date", 0, "o")),
          new FieldFilterParameter("order_date", "end_date", null, FieldFilter.le("order_date", 0, "o"))
  );

  public List<FieldFilterParameter> getFieldFilterParameters(final String fieldName) throws DbException, HttpException
  {
    List<FieldFilterParameter> parameters = null;

    // fieldName must be non-null, since a switch on a null String throws; names other than the two
    // cases leave parameters null.
    switch (fieldName)
    {
      case "customer_name":
        parameters = getCustomerDao().findCustomerFieldFilterParameters(fieldName, "o");
        break;
      case "order_date":
        parameters = dateFilterParameters;
        break;
    }

    // Callers always get a list: an unknown field name, or a null result from CustomerDao, becomes
    // an empty list.
    return null == parameters ? Collections.<FieldFilterParameter>emptyList() : parameters;
  }
  /*=========================DAOs============================*/

  private CustomerDao customerDao;

  private CustomerDao getCustomerDao()
  {
    // The CustomerDao is created on first use and then reused for the life of this DAO instance.
    if (null == customerDao)
      customerDao = DaoUtils.getInstance(context, CustomerDao.class);
    return customerDao;
  }
}
