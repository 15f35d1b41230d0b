/*
 * Client for fee documents on the server: fetch, page, count, create, update, delete, confirm and
 * status change. It also supplies the filter choices a fee list screen offers. Create and update
 * send the fee as JSON plus up to three image files read from local paths, using the fee v2 media
 * type. The other calls use v1. Filter choices come from fixed static lists, from the server's fee
 * categories, or from CustomerDao and GoodsDao, which are created lazily on first use.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.FeeCategory;
import ue.core.biz.entity.Fee;
import ue.core.biz.vo.FeeCountVo;
import ue.core.biz.vo.FeeVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 费用单
 */
public final class FeeDao extends BaseDao {

	/**
	 * The four name lists differ only in whether customer_name and goods_brand are included; each
	 * name they contain has a case in getFieldFilterParameters.
	 */
	public static final List<String> fieldFilterParameterNames = Arrays.asList(
			"customer_name", "apply_date", "pay_date", "status", "fee_category_name", "month_date",
			"goods_brand");

	public static final List<String> fieldFilterParameterNamesForCustomer = Arrays.asList("apply_date", "pay_date", "status", "fee_category_name", "month_date",
			"goods_brand");

	public static final List<String> fieldFilterParameterNamesNotBrand = Arrays.asList(
			"customer_name", "apply_date", "pay_date", "status", "fee_category_name", "month_date");

	public static final List<String> fieldFilterParameterNamesForCustomerNotBrand = Arrays.asList("apply_date", "pay_date", "status", "fee_category_name", "month_date");

	// Field filter parameters
	private static final List<FieldFilterParameter> applyDateFilterParameters = Arrays.asList(
			new FieldFilterParameter("apply_date", "begin_date", null, FieldFilter.ge("apply_date", 0, "f")),
			new FieldFilterParameter("apply_date", "end_date", null, FieldFilter.le("apply_date", 0, "f")));

	private static final List<FieldFilterParameter> payDateFilterParameters = Arrays.asList(
			new FieldFilterParameter("pay_date", "begin_date", null, FieldFilter.ge("pay_date", 0, "f")),
			new FieldFilterParameter("pay_date", "end_date", null, FieldFilter.le("pay_date", 0, "f")));

	/**
	 * One choice for each of the six listed Fee.Status values, each an equality filter on
	 * "status".
	 */
	private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
			new FieldFilterParameter("status", "fee_status_created", null, FieldFilter.eq("status", Fee.Status.created, "f")),
			new FieldFilterParameter("status", "fee_status_approved", null, FieldFilter.eq("status", Fee.Status.approved, "f")),
			new FieldFilterParameter("status", "fee_status_unapproved", null, FieldFilter.eq("status", Fee.Status.unapproved, "f")),
			new FieldFilterParameter("status", "fee_status_received", null, FieldFilter.eq("status", Fee.Status.received, "f")),
			new FieldFilterParameter("status", "fee_status_paid", null, FieldFilter.eq("status", Fee.Status.paid, "f")),
			new FieldFilterParameter("status", "fee_status_discard", null, FieldFilter.eq("status", Fee.Status.discard, "f")));;

	/**
	 * A single ge filter with no matching upper bound, unlike the apply and pay date pairs.
	 */
	private static final List<FieldFilterParameter> monthDateFilterParameters = Arrays.asList(
			new FieldFilterParameter("month_date", "month_date", null, FieldFilter.ge("month_date", 0)));

	/**
	 * Both DAOs stay null until their getters first run.
	 */
	private CustomerDao customerDao;
	private GoodsDao goodsDao;

	/**
	 * 查找费用单详情.
	 *
	 * @throws DbException
	 */
	public FeeVo find(String feeId) throws DbException, HttpException {

		// The id is passed to getObject together with the find URL; the stored fee comes back as a
		// FeeVo.
		checkNotEmpty(feeId, "ID is empty.");
		return getObject(Urls.FEE_FIND_URL, "application/vnd.ykx.fee-v1+json", feeId, FeeVo.class);
	}

	/**
	 * 查找费用单分页列表.
	 *
	 * @throws DbException
	 */
	public List<FeeVo> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {

		return getList(Urls.FEE_FIND_PAGE_URL, "application/vnd.ykx.fee-v1+json", fieldFilters, fieldOrders, pageable, FeeVo.class);
	}

	/**
	 * 查询费用单数量
	 *
	 * @throws DbException
	 */
	public FeeCountVo count(FieldFilter[] fieldFilters) throws DbException, HttpException {

		// Sends only filters, with no ordering or paging.
		return queryObject(Urls.FEE_COUNT_URL, "application/vnd.ykx.fee-v1+json", fieldFilters, null, null, FeeCountVo.class);
	}

	/**
	 * Returns category names in the order the server lists them, or an immutable empty list when
	 * there are none.
	 */
	public List<String> findFeeCategoryList() throws
		DbException, HttpException {

		List<FeeCategory> feeCategorys = getList(Urls.FEE_CATEGORY_FIND_LIST_URL, "application/vnd.ykx.fee_category-v1+json", null, null, null, FeeCategory.class);
		List<String> result;
		if (CollectionUtils.isEmpty(feeCategorys)) {
			result =  Collections.emptyList();
		} else {
			result =  new ArrayList<>(feeCategorys.size());
			for (FeeCategory feeCategory : feeCategorys) {
				result.add(feeCategory.getName());
			}
		}
		return result;

	}

	/**
	 * A null fieldName throws NullPointerException from the String switch. Unknown names fall
	 * through to an empty list. Category and brand choices are fetched from the server on each
	 * call, while the date, status and month choices are the shared static lists.
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {

		List<FieldFilterParameter> fieldFilterParameters = null;
		switch (fieldName) {
		case "customer_name":
			fieldFilterParameters = getCustomerDao().findCustomerFieldFilterParameters(fieldName, "f");
			break;
		case "apply_date":
			fieldFilterParameters = applyDateFilterParameters;
			break;
		case "pay_date":
			fieldFilterParameters = payDateFilterParameters;
			break;
		case "status":
			fieldFilterParameters = statusFilterParameters;
			break;
		case "fee_category_name":
			List<String> feeCategoryNames = findFeeCategoryList();
			if (CollectionUtils.isNotEmpty(feeCategoryNames)) {
				fieldFilterParameters = new ArrayList<>(feeCategoryNames.size());
				for (String feeCategoryName : feeCategoryNames) {
					// The choice is named fee_category_name but filters the server field
					// "category_name".
					fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, feeCategoryName, FieldFilter.eq("category_name", feeCategoryName, "f")));
				}
			}
			break;
		case "month_date":
			fieldFilterParameters = monthDateFilterParameters;
			break;
		case "goods_brand":
			List<String> goodsBrands = getGoodsDao().findGoodsBrandList(null);
			if (CollectionUtils.isNotEmpty(goodsBrands)) {
				fieldFilterParameters = new ArrayList<>(goodsBrands.size());
				for (String goodsBrand : goodsBrands) {
					// Likewise, goods_brand choices filter the field "goods_brand_name".
					fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, goodsBrand, FieldFilter.eq("goods_brand_name", goodsBrand, "f")));
				}
			}

			break;
		}
		return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
	}

	/**
	 * Fills in status created and the applicant id and name of the current principal from
	 * PrincipalUtils. It also normalises the image path and remark, then serialises the fee.
	 */
	public void save(Fee fee) throws DbException, HttpException {

		checkNotNull(fee, "Fee is empty.");

		fee.setStatus(Fee.Status.created);
		fee.setApplicant(PrincipalUtils.getId(context));
		fee.setApplicantName(PrincipalUtils.getName(context));
		fee.setFeeImageUrl(TypeUtils.toNullIfEmpty(fee.getFeeImageUrl()));
		fee.setRemark(TypeUtils.toNullIfEmpty(fee.getRemark()));
		fee.setEnterprise(null);

		RequestParams params = new RequestParams();
		// Serialised before files are attached, so the JSON carries the local image paths as they
		// stand.
		String feeJson = JSONUtils.toJSONString(fee);
		if (StringUtils.isNotBlank(feeJson)) {
			params.addBodyParameter("feeJson", feeJson);
		}

		// Each of the three image paths is treated as a local file and sent as feeImageFile0, 1 or
		// 2. A path whose file is missing or unreadable is silently skipped, though it stays in
		// the JSON.
		if (StringUtils.isNotBlank(fee.getFeeImageUrl())) {
			File feeImageFile = new File(fee.getFeeImageUrl());
			if (feeImageFile.exists() && feeImageFile.canRead()) {
				params.addBodyParameter("feeImageFile0", feeImageFile);
			}
		}

		if (StringUtils.isNotBlank(fee.getFeeImageUrl1())) {
			File feeImageFile = new File(fee.getFeeImageUrl1());
			if (feeImageFile.exists() && feeImageFile.canRead()) {
				params.addBodyParameter("feeImageFile1", feeImageFile);
			}
		}

		if (StringUtils.isNotBlank(fee.getFeeImageUrl2())) {
			File feeImageFile = new File(fee.getFeeImageUrl2());
			if (feeImageFile.exists() && feeImageFile.canRead()) {
				params.addBodyParameter("feeImageFile2", feeImageFile);
			}
		}

		// Unlike the other calls in this DAO, create and update send body parameters with the v2
		// media type.
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST, Urls.FEE_SAVE_URL,
				"application/vnd.ykx.fee-v2+json", params);

		// Copies the new id back onto the caller's fee so it can be used after save returns; an
		// empty reply leaves the id unchanged.
		String feeId = extractContent(message);
		if (StringUtils.isNotEmpty(feeId)) {
			fee.setId(feeId);
		}
	}

	/**
	 * Costs one extra request, because the stored fee is fetched with find to compare image paths.
	 * An image is attached only when its new path is non-blank and differs from the stored one.
	 * For example, stored "a.jpg" and new "a.jpg" attach nothing, while stored blank and new
	 * "b.jpg" attach b.jpg if it is readable.
	 */
	public void update(Fee fee) throws DbException, HttpException {
		boolean fileChanged;

		checkNotNull(fee, "Fee is empty.");
		checkNotEmpty(fee.getId(), "Fee ID is empty.");

		fee.setRemark(TypeUtils.toNullIfEmpty(fee.getRemark()));

		String url = String.format(Urls.FEE_UPDATE_URL, fee.getId());
		RequestParams params = new RequestParams();
		String feeJson = JSONUtils.toJSONString(fee);
		if (StringUtils.isNotBlank(feeJson)) {
			params.addBodyParameter("feeJson", feeJson);
		}
		// find returns a FeeVo, which the assignment shows is a Fee subtype.
		Fee feeInDb = find(fee.getId());

		String feeUrl = feeInDb.getFeeImageUrl();
		fileChanged = false;
		// A blank new path leaves fileChanged false, so clearing an image sends no file part; the
		// change is carried only in the JSON.
		if (StringUtils.isNotBlank(fee.getFeeImageUrl())) {
			if (StringUtils.isNotBlank(feeUrl)) {
				fileChanged = !StringUtils.equals(fee.getFeeImageUrl(), feeUrl);
			} else {
				fileChanged = true;
			}
		}
		if (fileChanged && StringUtils.isNotBlank(fee.getFeeImageUrl())) {
			File feeImageFile = new File(fee.getFeeImageUrl());
			if (feeImageFile.exists() && feeImageFile.canRead()) {
				params.addBodyParameter("feeImageFile0", feeImageFile);
			}
		}

		// The same comparison is repeated for the second image slot, attached as feeImageFile1.
		String feeUrl1 = feeInDb.getFeeImageUrl1();
		fileChanged = false;
		if (StringUtils.isNotBlank(fee.getFeeImageUrl1())) {
			if (StringUtils.isNotBlank(feeUrl1)) {
				fileChanged = !StringUtils.equals(fee.getFeeImageUrl1(), feeUrl1);
			} else {
				fileChanged = true;
			}
		}
		if (fileChanged && StringUtils.isNotBlank(fee.getFeeImageUrl1())) {
			File feeImageFile = new File(fee.getFeeImageUrl1());
			if (feeImageFile.exists() && feeImageFile.canRead()) {
				params.addBodyParameter("feeImageFile1", feeImageFile);
			}
		}

		// Third image slot, attached as feeImageFile2.
		String feeUrl2 = feeInDb.getFeeImageUrl2();
		fileChanged = false;
		if (StringUtils.isNotBlank(fee.getFeeImageUrl2())) {
			if (StringUtils.isNotBlank(feeUrl2)) {
				fileChanged = !StringUtils.equals(fee.getFeeImageUrl2(), feeUrl2);
			} else {
				fileChanged = true;
			}
		}
		if (fileChanged && StringUtils.isNotBlank(fee.getFeeImageUrl2())) {
			File feeImageFile = new File(fee.getFeeImageUrl2());
			if (feeImageFile.exists() && feeImageFile.canRead()) {
				params.addBodyParameter("feeImageFile2", feeImageFile);
			}
		}

		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST, url,
				"application/vnd.ykx.fee-v2+json", params);
		extractContent(message);
	}

	/**
	 * Removal goes through BaseDao's delete2 with the fee id and the v1 media type.
	 */
	public void delete(String feeId) throws DbException, HttpException {

		checkNotEmpty(feeId, "ID is empty.");

		delete2(Urls.FEE_DELETE_URL, "application/vnd.ykx.fee-v1+json", feeId);
	}

	/**
	 * A PUT with no parameters; the id in the URL is the whole request.
	 */
	public void confirm(String feeId) throws DbException, HttpException, UpdateDirtyDataException {

		checkNotEmpty(feeId, "ID is empty.");

		String url = String.format(Urls.FEE_CONFIRM_URL, feeId);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.PUT, url,
				"application/vnd.ykx.fee-v1+json");
		extractContent(message);
	}

	/**
	 * Both the id and the status are formatted into the URL. Only the id is checked, and no body
	 * is sent.
	 */
	public void updateStatus(String feeId, Fee.Status status) throws DbException, HttpException {

		checkNotEmpty(feeId, "ID is empty.");

		String url = String.format(Urls.FEE_UPDATE_STATUS_URL, feeId, status);
		Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.PUT, url,
				"application/vnd.ykx.fee-v1+json");
		extractContent(message);
	}

	/**
	 * Created once per DAO instance from the same context and then reused.
	 */
	private CustomerDao getCustomerDao() {
		if (customerDao == null) {
			customerDao = DaoUtils.getInstance(context, CustomerDao.class);
		}
		return customerDao;
	}

	private GoodsDao getGoodsDao() {
		if (goodsDao == null) {
			goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
		}
		return goodsDao;
	}
}
