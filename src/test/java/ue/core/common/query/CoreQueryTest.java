/*
 * Checks how SQLUtils turns FieldFilter, FieldOrder and Pageable into SQL text with positional
 * parameters, how filters and orders serialize to JSON through JSONUtils and fastjson, and how
 * TypeUtils merges a search keyword and chosen parameters into one filter array. Each test builds
 * its own inputs, so no state is shared between tests. The expected SQL strings pin exact spacing,
 * ordering, quoting and grouping, so any change to the text SQLUtils produces must be matched
 * here.
 */
package ue.core.common.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.SQLParseException;

/**
 * Field filters, orders and pages as the DAOs turn them into local SQL (SQLUtils) and into the JSON
 * query parameters of REST requests (BaseDao.fetchWithQuery).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreQueryTest {

    @Test
    public void filtersOrdersAndPageBecomeParameterizedSql() throws SQLParseException {
        // The filters are listed out of their output order, so the assertion below shows the
        // sorting. The is_deleted filter comes out inlined as the literal 0 rather than as a bound
        // parameter.
        FieldFilter[] filters = {
                FieldFilter.eq("is_deleted", CommonAttributes.FALSE, "o"),
                FieldFilter.like("name", "%a%", "c"),
                FieldFilter.in("id", Arrays.asList("x", "y")),
                FieldFilter.like("code", "%a%", "c"),
                FieldFilter.eq("order", "o1")};

        // Pageable(2) yields limit 20 offset 40, so the page number counts from zero with 20 rows
        // per page: offset = 2 × 20 = 40.
        SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.where, filters,
                new FieldOrder[]{FieldOrder.desc("order_date", "o"), FieldOrder.asc("name")}, new Pageable(2));

        // and-group sorted by alias and field (keyword columns quoted), like filters or-ed in brackets
        assertEquals(" where id in ( ?, ? ) and `order` = ? and o.is_deleted = 0"
                        + " and ( c.name like ? or c.code like ? )"
                        + " order by o.order_date desc, name asc limit 20 offset 40",
                clause.getClause());
        // Parameters follow the order of their placeholders in the sorted clause, not the order
        // the filters were given: the two in values, then the quoted order column, then the two
        // like patterns.
        assertArrayEquals(new String[]{"x", "y", "o1", "%a%", "%a%"}, clause.getParameters());
    }

    @Test
    public void connectorOverridesSubqueriesEnumsAndNullChecks() throws SQLParseException {
        FieldFilter orEq = FieldFilter.eq("status", FieldOrder.Direction.asc);
        // With isAnd set to false the filter goes into the bracketed or-group, and the brackets
        // appear even when the group has a single member.
        orEq.setIsAnd(false);
        FieldFilter andLike = FieldFilter.like("name", "%b%");
        // With isAnd set to true a like filter stays in the and-group, although like filters are
        // otherwise or-ed together, as the first test shows.
        andLike.setIsAnd(true);

        // Connector.and makes the clause open with " and" instead of " where". Subquery text is
        // copied in verbatim and binds no parameters.
        SQLClause clause = SQLUtils.toWhereClause(SQLUtils.Connector.and,
                FieldFilter.subquery("id", FieldFilter.Operator.in, "( select customer from biz_order )"),
                FieldFilter.isNull("settlement", "o"), andLike, orEq);

        assertEquals(" and id in ( select customer from biz_order ) and name like ? and o.settlement is null"
                + " and ( status = 'asc' )", clause.getClause());
        // The enum value was written as the quoted literal 'asc' and is null-checked with no
        // parameter, so the like pattern is the only bound value.
        assertArrayEquals(new String[]{"%b%"}, clause.getParameters());
    }

    @Test(expected = SQLParseException.class)
    public void emptyInValueIsRejected() throws SQLParseException {
        // An in filter with an empty value list makes SQLUtils throw SQLParseException instead of
        // emitting a clause.
        SQLUtils.toWhereClause(SQLUtils.Connector.where, FieldFilter.in("id", Collections.emptyList()));
    }

    @Test
    public void filtersAndOrdersTravelAsJson() {
        FieldFilter like = FieldFilter.like("code", "%7%", "g");
        like.setIsAnd(true);
        FieldFilter[] filters = {FieldFilter.ge("startDate", 1000L), like,
                FieldFilter.in("status", new String[]{"created", "approved"}, "o")};

        // The filters are reparsed generically so the raw JSON keys can be checked.
        JSONArray sent = JSON.parseArray(JSONUtils.toJSONString(filters));
        JSONObject first = sent.getJSONObject(0);
        assertEquals("startDate", first.getString("field"));
        assertEquals("ge", first.getString("operator"));
        assertEquals(1000L, first.getLongValue("value"));
        // isAnd is left out of the JSON when it was never set, and appears only after setIsAnd.
        assertNull(first.get("isAnd"));
        assertEquals(Boolean.TRUE, sent.getJSONObject(1).getBoolean("isAnd"));
        assertEquals("g", sent.getJSONObject(1).getString("tableAlias"));
        // An array value is sent as a JSON array of its elements.
        assertEquals(Arrays.asList("created", "approved"), sent.getJSONObject(2).getJSONArray("value"));

        // A second round trip into FieldFilter objects checks that the operator name maps back to
        // the enum constant.
        FieldFilter back = JSON.parseArray(JSONUtils.toJSONString(filters), FieldFilter.class).get(1);
        assertEquals(FieldFilter.Operator.like, back.getOperator());
        assertEquals("%7%", back.getValue());

        // Direction is written by its enum name, and the alias travels as tableAlias, as it does
        // for filters.
        JSONObject order = JSON.parseArray(JSONUtils.toJSONString(new FieldOrder[]{FieldOrder.desc("order_date", "o")}))
                .getJSONObject(0);
        assertEquals("order_date", order.getString("field"));
        assertEquals("desc", order.getString("direction"));
        assertEquals("o", order.getString("tableAlias"));
    }

    @Test
    public void keywordAndChosenParametersJoinTheFilters() {
        FieldFilter category = FieldFilter.eq("category_name", "饮料", "c");
        FieldFilterParameter chosen = new FieldFilterParameter("customer_category_name", null, "饮料", category);
        FieldFilter extra = FieldFilter.eq("is_deleted", 0);

        // TypeUtils fills the empty value of each like filter with a pattern built from the
        // keyword, with % at both ends and in place of the space. It then appends the filters held
        // by each chosen parameter and puts the extra filter last.
        FieldFilter[] filters = TypeUtils.toFieldFilterArray(
                Arrays.asList(FieldFilter.like("name", null), FieldFilter.like("code", null)), "可 乐",
                new FieldFilterParameter[]{chosen}, extra);

        // Four filters: the two keyword filters, the single filter inside the chosen parameter,
        // and the extra filter.
        assertEquals(4, filters.length);
        assertEquals("%可%乐%", filters[0].getValue());
        assertEquals("%可%乐%", filters[1].getValue());
        assertEquals(category, filters[2]);
        assertEquals(extra, filters[3]);
    }
}
