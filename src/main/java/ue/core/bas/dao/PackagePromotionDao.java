/*
 * Reads package promotions and their detail rows through Android cursors, building each entity or
 * value object by matching column names. A promotion is loaded by id or paged with caller-built
 * filters, orders and page. Its goods lines and its customer or customer-category lines are then
 * read by that promotion's id. Every query skips rows flagged is_deleted, closes its cursor in a
 * finally block, and rethrows any RuntimeException as DbException. Single reads return null when
 * nothing matches, and list reads return an immutable empty list.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.bas.vo.PackagePromotionCustomerDtlVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

public final class PackagePromotionDao extends BaseDao {
    /**
     * Holds the one name, package_promotion_type, for which getFieldFilterParameters returns a
     * non-empty list.
     */
    public static final List<String> fieldFilterParameterNames =
            Arrays.asList("package_promotion_type");

    /**
     * Two choices for the package_promotion_type filter: the value customer maps to the filter
     * type = customer, and customerCategory maps to type = customerCategory. Arrays.asList makes
     * this list fixed-size, and getFieldFilterParameters hands it out as is.
     */
    private static final List<FieldFilterParameter> filterParameters =
            Arrays.asList(new FieldFilterParameter("package_promotion_type",
                              "customer", null,
                              FieldFilter.eq("type", PackagePromotion.Type.customer)),
                    new FieldFilterParameter("package_promotion_type",
                            "customerCategory", null,
                            FieldFilter.eq("type", PackagePromotion.Type.customerCategory)));

    /**
     * Loads one live promotion, including its remark, by id. The id is checked before any query
     * runs, and null is returned when no undeleted row has that id.
     */
    public PackagePromotion find(String id) throws DbException {
        checkNotEmpty(id, "ID is empty.");

        PackagePromotion result = null;

        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("select p.id, p.name, p.begin_date, p.end_date, p.type, p.enable" +
                            ", p.package_money, p.source_money, p.remark" +
                            " from bas_package_promotion p" +
                            " where p.id = ? and p.is_deleted = 0 limit 1",
                    new String[]{id});
            // The count check together with moveToNext means an empty result leaves result null
            // instead of producing a blank entity.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    result = new PackagePromotion();

                    int columnCount = cursor.getColumnCount();
                    String columnName;
                    // Columns are matched by name, not by position, so reordering the select list
                    // needs no change here. A selected column with no branch is skipped.
                    for (int j = 0; j < columnCount; j++) {
                        columnName = cursor.getColumnName(j);

                        if ("id".equals(columnName)) {
                            result.setId(cursor.getString(j));
                        } else if ("name".equals(columnName)) {
                            result.setName(cursor.getString(j));
                        } else if ("begin_date".equals(columnName)) {
                            // Dates are stored as long numbers and converted by TypeUtils. Enable
                            // is stored as an integer and converted to a boolean below.
                            result.setBeginDate(TypeUtils.toDate(cursor.getLong(j)));
                        } else if ("end_date".equals(columnName)) {
                            result.setEndDate(TypeUtils.toDate(cursor.getLong(j)));
                        } else if ("type".equals(columnName)) {
                            result.setType(TypeUtils.toEnum(cursor.getString(j), PackagePromotion.Type.class));
                        } else if ("enable".equals(columnName)) {
                            result.setEnable(TypeUtils.toBoolean(cursor.getInt(j)));
                        } else if ("package_money".equals(columnName)) {
                            // Money columns are read as double and then converted to BigDecimal.
                            result.setPackageMoney(TypeUtils.toBigDecimal(cursor.getDouble(j)));
                        } else if ("source_money".equals(columnName)) {
                            result.setSourceMoney(TypeUtils.toBigDecimal(cursor.getDouble(j)));
                        } else if ("remark".equals(columnName)) {
                            result.setRemark(cursor.getString(j));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure from the query or from the column mapping reaches callers as the
            // checked DbException. The finally block still closes the cursor either way.
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns one page of live promotions. SQLUtils turns the filters, orders and page into one
     * and-joined clause. Its string form is appended after the fixed is_deleted filter, and its
     * parameters are bound to the same query in order. Remark is not selected, so entities in a
     * page keep it unset.
     */
    public List<PackagePromotion> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable page)
            throws DbException {
        SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(
                SQLUtils.Connector.and, fieldFilters, fieldOrders, page);
        String sql = "select p.id, p.name, p.begin_date, p.end_date, p.type, p.enable" +
                ", p.package_money, p.source_money" +
                " from bas_package_promotion p where p.is_deleted = 0" +
                clause;

        List<PackagePromotion> result;

        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(sql, clause.getParameters());
            if (cursor != null && cursor.getCount() > 0) {
                // The list is sized from the row count so it does not grow while the rows are
                // read.
                result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PackagePromotion entity = new PackagePromotion();

                    int columnCount = cursor.getColumnCount();
                    String columnName;
                    for (int j = 0; j < columnCount; j++) {
                        columnName = cursor.getColumnName(j);

                        if ("id".equals(columnName)) {
                            entity.setId(cursor.getString(j));
                        } else if ("name".equals(columnName)) {
                            entity.setName(cursor.getString(j));
                        } else if ("begin_date".equals(columnName)) {
                            entity.setBeginDate(TypeUtils.toDate(cursor.getLong(j)));
                        } else if ("end_date".equals(columnName)) {
                            entity.setEndDate(TypeUtils.toDate(cursor.getLong(j)));
                        } else if ("type".equals(columnName)) {
                            entity.setType(TypeUtils.toEnum(cursor.getString(j), PackagePromotion.Type.class));
                        } else if ("enable".equals(columnName)) {
                            entity.setEnable(TypeUtils.toBoolean(cursor.getInt(j)));
                        } else if ("package_money".equals(columnName)) {
                            entity.setPackageMoney(TypeUtils.toBigDecimal(cursor.getDouble(j)));
                        } else if ("source_money".equals(columnName)) {
                            entity.setSourceMoney(TypeUtils.toBigDecimal(cursor.getDouble(j)));
                        }
                    }

                    result.add(entity);
                }
            } else {
                // This is an immutable empty list, so callers must not add to the result when
                // nothing matched.
                result = Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Lists the live goods lines of one promotion, each carrying product fields from bas_goods.
     * The left join keeps a line even when its goods row is missing or deleted; the product
     * columns then come back null. The g.code, g.barcode and g.name columns are aliased to
     * goods_code, goods_barcode and goods_name so they match the branches below and do not clash
     * with the line's own columns.
     */
    public List<PackagePromotionGoodsDtlVo> findPackagePromotionGoodsDtlList(String packagePromotionId)
            throws DbException {
        checkNotEmpty(packagePromotionId, "ID is empty.");

        List<PackagePromotionGoodsDtlVo> result;
        Cursor cursor = null;

        try {
            cursor = getDb().rawQuery("select p.id, p.goods, p.unit, p.qty, p.source_price, p.price" +
                            ", p.money, p.is_gift, p.remark" +
                            ", g.code goods_code, g.barcode goods_barcode, g.name goods_name, g.category_name" +
                            ", g.brand_name, g.spec, g.enable_multi_unit, g.sale_mode" +
                            ", g.property1, g.property2, g.property3, g.header_image_url" +
                            ", g.min_sale_price, g.max_sale_price" +
                            " from bas_package_promotion_goods_dtl p left join bas_goods g on p.goods = g.id and g.is_deleted = 0" +
                            " where p.is_deleted = 0 and p.package_promotion = ?",
                    new String[]{packagePromotionId});
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PackagePromotionGoodsDtlVo vo = new PackagePromotionGoodsDtlVo();

                    String columnName;
                    int columnCount = cursor.getColumnCount();
                    for (int j = 0; j < columnCount; j++) {
                        columnName = cursor.getColumnName(j);

                        if ("id".equals(columnName)) {
                            vo.setId(cursor.getString(j));
                        } else if ("goods".equals(columnName)) {
                            vo.setGoods(cursor.getString(j));
                        } else if ("unit".equals(columnName)) {
                            vo.setUnit(cursor.getString(j));
                        } else if ("qty".equals(columnName)) {
                            vo.setQty(TypeUtils.toBigDecimal(cursor.getDouble(j)));
                        } else if ("source_price".equals(columnName)) {
                            vo.setSourcePrice(TypeUtils.toBigDecimal(cursor.getDouble(j)));
                        } else if ("price".equals(columnName)) {
                            vo.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(j)));
                        } else if ("money".equals(columnName)) {
                            vo.setMoney(TypeUtils.toBigDecimal(cursor.getDouble(j)));
                        } else if ("is_gift".equals(columnName)) {
                            // The is_gift flag is stored as an integer and turned into a boolean.
                            vo.setIsGift(TypeUtils.toBoolean(cursor.getInt(j)));
                        } else if ("remark".equals(columnName)) {
                            vo.setRemark(cursor.getString(j));
                        } else if ("goods_code".equals(columnName)) {
                            vo.setGoodsCode(cursor.getString(j));
                        } else if ("goods_barcode".equals(columnName)) {
                            vo.setGoodsBarcode(cursor.getString(j));
                        } else if ("goods_name".equals(columnName)) {
                            vo.setGoodsName(cursor.getString(j));
                        } else if ("category_name".equals(columnName)) {
                            vo.setCategoryName(cursor.getString(j));
                        } else if ("brand_name".equals(columnName)) {
                            vo.setBrandName(cursor.getString(j));
                        } else if ("spec".equals(columnName)) {
                            vo.setSpec(cursor.getString(j));
                        } else if ("enable_multi_unit".equals(columnName)) {
                            vo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(j)));
                        } else if ("sale_mode".equals(columnName)) {
                            // The stored sale mode text is converted to the Goods.SaleMode enum.
                            vo.setSaleMode(TypeUtils.toEnum(cursor.getString(j), Goods.SaleMode.class));
                        } else if ("property1".equals(columnName)) {
                            vo.setProperty1(cursor.getString(j));
                        } else if ("property2".equals(columnName)) {
                            vo.setProperty2(cursor.getString(j));
                        } else if ("property3".equals(columnName)) {
                            vo.setProperty3(cursor.getString(j));
                        } else if ("header_image_url".equals(columnName)) {
                            // Only a non-null path gets the Urls.SCHEME_AUTHORITY prefix. Without
                            // this check, string concatenation would append the text null to the
                            // prefix. A null path leaves the url unset.
                            if (cursor.isNull(j) == false) {
                                vo.setHeaderImageUrl(Urls.SCHEME_AUTHORITY + cursor.getString(j));
                            }
                        } else if ("min_sale_price".equals(columnName)) {
                            vo.setMinSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(j)));
                        } else if ("max_sale_price".equals(columnName)) {
                            vo.setMaxSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(j)));
                        }
                    }
                    result.add(vo);
                }
            } else {
                result = Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Lists the live customer-side lines of a promotion. The query is built in steps. Only for the
     * customer type is bas_customer joined and its name selected. For the customer type with a
     * non-management login, lines are also narrowed to customers whose salesman is the current
     * principal.
     */
    public List<PackagePromotionCustomerDtlVo> findPackagePromotionCustomerDtlList(String packagePromotionId,
                                                                                   PackagePromotion.Type type)
            throws DbException {
        checkNotEmpty(packagePromotionId, "ID is empty.");

        // A user counts as a salesman unless the login is confirmed to hold mgmtApp authorization.
        // BooleanUtils.isTrue treats null as false, so an unknown answer also narrows the list.
        boolean isSalesmanUser =
                !BooleanUtils.isTrue(PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp));
        // A null type is not equal to customer, so it takes the plain path with no join and no
        // name column.
        boolean isCustomer = PackagePromotion.Type.customer.equals(type);

        String sql = "select p.id, p.customer, p.customer_category, p.remark";
        if (isCustomer) {
            sql += ", c.name customer_name";
        }
        // The trailing spaces on these pieces keep the joined keywords apart, for example
        // "customer_dtl p left join ... c.is_deleted = 0 where ...".
        sql += " from bas_package_promotion_customer_dtl p ";

        if (isCustomer) {
            sql += "left join bas_customer c on p.customer = c.id and c.is_deleted = 0 ";
        }

        sql += "where p.is_deleted = 0 and p.package_promotion = ?";

        String[] sqlParams;
        // The salesman filter is added only when isCustomer, because the alias c exists only with
        // the join. It sits in the where clause, so lines whose customer has no live match
        // (c.salesman is null) drop out despite the left join. Example: type customer with a
        // salesman user gives two parameters, promotion id and then principal id, in placeholder
        // order; type customerCategory gives the id alone.
        if (isCustomer && isSalesmanUser) {
            sql += " and c.salesman = ?";
            sqlParams = new String[]{packagePromotionId, PrincipalUtils.getId(context)};
        } else {
            sqlParams = new String[]{packagePromotionId};
        }

        List<PackagePromotionCustomerDtlVo> result;
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(sql, sqlParams);
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PackagePromotionCustomerDtlVo vo = new PackagePromotionCustomerDtlVo();

                    String columnName;
                    int columnCount = cursor.getColumnCount();
                    for (int j = 0; j < columnCount; j++) {
                        columnName = cursor.getColumnName(j);

                        if ("id".equals(columnName)) {
                            vo.setId(cursor.getString(j));
                        } else if ("customer".equals(columnName)) {
                            vo.setCustomer(cursor.getString(j));
                        } else if ("customer_category".equals(columnName)) {
                            vo.setCustomerCategory(cursor.getString(j));
                        } else if ("remark".equals(columnName)) {
                            vo.setRemark(cursor.getString(j));
                        } else if ("customer_name".equals(columnName)) {
                            // This column exists only in customer-type queries, so for
                            // customerCategory lines the name stays unset.
                            cursor.getString(j);
                            vo.setCustomerName(cursor.getString(j));
                        }
                    }
                    result.add(vo);
                }
            } else {
                result = Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns the fixed choices for the known name and an empty list for any other name. A null
     * name throws NullPointerException from the string switch before any DbException handling.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldFilterParameterName) throws DbException {
        List<FieldFilterParameter> result;

        switch (fieldFilterParameterName) {
            case "package_promotion_type":
                result = filterParameters;
                break;
            default:
                result = null;
                break;
        }

        // Turns the default case into an immutable empty list so that callers never receive null.
        if (result == null) {
            result = Collections.emptyList();
        }

        return result;
    }
}
