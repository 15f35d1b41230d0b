// Stand-in for the app's backend: its report engine. Each report under /app/report/... is a spec in
// seed.json's "reports" (path -> spec, "%s" for an id segment), computed here from the stored rows and the
// request (period, filters, orders, paging). A spec is one of:
//  - an object of fields: each field a literal, a measure, a list, or {"expr": ...} over the fields before it;
//  - a list spec (an object with "from"): the report is that list; with "first": true, its first row;
//  - a case ({"case": "$param", "<value>": spec, "default": spec}): the spec the request's parameter names;
//  - {"use": key, ...}: the spec kept under key with these entries laid over it;
//  - an array: each element computed.
// A measure or list spec reads rows "from" a table (several tables: their rows together, each telling its
// table in "table"; several list specs: a union), keeps those that pass "where" and the period on its
// "date" column, then sums/counts them (a measure) or lists them ("group": one row per distinct group with
// "fields" aggregated; "select": one row per row). Column paths follow references ("order.order_date"),
// take the first of alternatives ("a|b") and wrap date functions (day(...), month(...)). A measure in a
// list's "fields" with its own "from" binds the list row's fields ("@field"). The period is the request's
// (or a named one, shifted, widened by "span", or "after" it); fieldFilters, filterRules and plain column
// parameters filter the rows. "alias" maps request fields to column paths, "derive" adds columns computed
// from each row, "having" filters the output rows, {"of": list spec} measures a list's rows, "unpaged" lists
// every row, "from": "months" gives one row per month of the period, and "balance" a running quantity of
// a list's moves (balance). A sum's "against" (a where) takes its
// rows away instead (returns against sales), an object's "filter" filters its measures' rows as a request
// would (a salesman's own orders), a measure's own "filter" instead of it, and a "use" keeps its base's
// "where" beside its own. Each method's javadoc says the rest.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Reports {

    private final Store store;
    private final String enterprise;
    /** The request's parameters; "$name" in a spec reads one, "$id" the path's first id, "$user" the signed-in user's id. */
    private final Map<String, Object> params;
    /** The request's fieldOrders and paging. */
    private final JSONArray orders;
    private final Integer page;
    private final Integer rows;
    /** The parameters that a "case" of the report read: they chose a case, they filter no column. */
    private Set<String> switched = new LinkedHashSet<>();
    /** The request's fieldFilters and plain column parameters, as filters of the spec at hand. */
    private JSONArray filters = new JSONArray();

    Reports(Store store, String enterprise, Map<String, Object> params, JSONArray orders, Integer page, Integer rows) {
        this.store = store;
        this.enterprise = enterprise;
        this.params = params;
        rules(params);
        this.orders = orders;
        this.page = page;
        this.rows = rows;
    }

    /**
     * The filterRules parameter (some report DAOs send it instead of fieldFilters: {field, op, value},
     * {field, value, multiple} or {field: value}) joins the request's fieldFilters.
     */
    private static void rules(Map<String, Object> params) {
        if (params.get("filterRules") == null) {
            return;
        }
        JSONArray filters = params.get("fieldFilters") == null ? new JSONArray() : JSON.parseArray(params.get("fieldFilters").toString());
        for (Object o : JSON.parseArray(params.remove("filterRules").toString())) {
            JSONObject rule = (JSONObject) o;
            JSONObject f = new JSONObject();
            if (rule.containsKey("field")) {
                f.put("field", rule.getString("field"));
                f.put("operator", rule.containsKey("multiple") ? "in" : rule.getString("op") == null ? "eq" : rule.getString("op"));
                f.put("value", rule.get("value"));
            } else {
                Map.Entry<String, Object> only = rule.entrySet().iterator().next();
                f.put("field", only.getKey());
                f.put("operator", "eq");
                f.put("value", only.getValue());
            }
            f.put("isAnd", true);
            filters.add(f);
        }
        params.put("fieldFilters", filters.toJSONString());
    }

    /** Parameters that say the period or the paging, not a column. */
    private static final List<String> NOT_COLUMNS = java.util.Arrays.asList("fieldFilters", "fieldOrders", "page", "rows", "id", "user",
            "startDate", "beginDate", "endDate", "start_date", "begin_date", "end_date", "year", "month", "orderDate", "date", "day", "receiptDate", "selectDate");

    /**
     * The request's filters for a spec: its fieldFilters and its plain parameters as column filters
     * (customerId -> customer), less those that say the period or that the spec reads itself ("$name"),
     * with their fields renamed by the spec's "alias" (request field -> column path).
     */
    private JSONArray filters(JSONObject spec) {
        Set<String> read = new LinkedHashSet<>(switched);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$(\\w+)").matcher(spec.toJSONString());
        while (m.find()) {
            read.add(m.group(1));
        }
        JSONArray out = new JSONArray();
        if (params.get("fieldFilters") != null) {
            for (Object o : JSON.parseArray(params.get("fieldFilters").toString())) {
                out.add(o);
            }
        }
        for (Map.Entry<String, Object> p : params.entrySet()) {
            // 全部 (a picker's first choice, e.g. 出入库明细's warehouse) is every value: no filter
            String value = p.getValue() == null || "全部".equals(p.getValue()) ? "" : p.getValue().toString();
            if (!value.isEmpty() && !value.startsWith("[") && !value.startsWith("{") && !NOT_COLUMNS.contains(p.getKey())) {
                JSONObject f = new JSONObject();
                f.put("field", Store.snake(p.getKey()).replaceFirst("_id$", ""));
                f.put("operator", "eq");
                f.put("value", value);
                f.put("isAnd", true);
                f.put("param", p.getKey());
                out.add(f);
            }
        }
        JSONObject alias = spec.containsKey("alias") ? spec.getJSONObject("alias") : this.alias;
        JSONArray kept = new JSONArray();
        for (Object o : out) {
            JSONObject f = ((JSONObject) o).clone();
            String field = f.getString("field");
            String param = f.containsKey("param") ? (String) f.remove("param") : field;
            boolean unset = f.get("value") == null || f.getString("value").isEmpty();
            if (field == null || NOT_COLUMNS.contains(field) || read.contains(param) || read.contains(field)
                    || unset && !String.valueOf(f.getString("operator")).startsWith("is")) {
                continue;
            }
            if (alias != null && (alias.containsKey(param) || alias.containsKey(field))) {
                // a column the spec names: a table without it has no rows that pass
                f.put("field", alias.getString(alias.containsKey(param) ? param : field));
                f.put("column", true);
            }
            kept.add(f);
        }
        // a measure's or list's own "filter" replaces its object's ({}: none), on columns its rows must have
        boolean own = spec.containsKey("filter");
        JSONObject filter = own ? (JSONObject) chosen(spec.get("filter")) : this.filter;
        for (Map.Entry<String, Object> e : filter == null ? new JSONObject().entrySet() : filter.entrySet()) {
            JSONObject f = new JSONObject();
            f.put("field", e.getKey());
            f.put("operator", "eq");
            f.put("value", bind(e.getValue()));
            f.put("isAnd", true);
            f.put("column", own);
            kept.add(f);
        }
        return kept;
    }

    /** An object's "alias", which the measures and lists among its fields take unless they have their own. */
    private JSONObject alias;
    /**
     * An object's "filter" (column -> value, "$user": the signed-in user; a "case" may pick it, none when it picks
     * nothing), which filters the rows of all its measures and lists as a request's filter would, but for those
     * with a "filter" of their own.
     */
    private JSONObject filter;

    /** The report of a spec: an object of fields, or a list; a "case" spec picks one (chosen). */
    Object report(Object spec) {
        spec = chosen(spec);
        if (spec instanceof JSONObject && !((JSONObject) spec).containsKey("from") && !((JSONObject) spec).containsKey("of")) {
            JSONObject out = new JSONObject(true);
            JSONObject before = alias;
            JSONObject filtered = filter;
            alias = ((JSONObject) spec).containsKey("alias") ? ((JSONObject) spec).getJSONObject("alias") : alias;
            filter = ((JSONObject) spec).containsKey("filter") ? (JSONObject) chosen(((JSONObject) spec).get("filter")) : filter;
            for (Map.Entry<String, Object> e : ((JSONObject) spec).entrySet()) {
                if (!"alias".equals(e.getKey()) && !"filter".equals(e.getKey())) {
                    out.put(e.getKey(), value(e.getValue(), out));
                }
            }
            alias = before;
            filter = filtered;
            return out;
        }
        return value(spec, null);
    }

    /**
     * The spec that a {"case": "$param", "<value>": spec, ..., "default": spec} names by the request's
     * parameter (the spec itself when it is no case); the parameter then filters no column. {"use": key, ...}
     * is the spec that seed.json keeps under key with this one's entries laid over it (a shared base), its
     * "where" joined to the base's.
     */
    private Object chosen(Object spec) {
        while (spec instanceof JSONObject && (((JSONObject) spec).containsKey("case") || ((JSONObject) spec).containsKey("use"))) {
            JSONObject s = (JSONObject) spec;
            if (s.containsKey("use")) {
                JSONObject merged = ((JSONObject) store.reports.get(s.getString("use"))).clone();
                JSONObject where = merged.getJSONObject("where");
                merged.putAll(s);
                merged.remove("use");
                if (where != null && s.containsKey("where")) {
                    where = where.clone();
                    where.putAll(s.getJSONObject("where"));
                    merged.put("where", where);
                }
                spec = merged;
            } else {
                Object c = bind(s.get("case"));
                switched.add(s.getString("case").substring(1));
                spec = s.get(c != null && s.containsKey(c.toString()) ? c.toString() : "default");
            }
        }
        return spec;
    }

    /**
     * A field's value: a measure, a list, an expression over the fields before it ({"expr": ...}), or
     * the literal; {"of": list spec, ...measure} is a measure over the rows of a list (e.g. the count
     * of customers whose sales grew).
     */
    private Object value(Object spec, JSONObject before) {
        spec = chosen(spec);
        if (spec instanceof JSONArray) {
            // a list of specs: each computed (literal rows stay as they are)
            JSONArray out = new JSONArray();
            for (Object e : (JSONArray) spec) {
                out.add(e instanceof JSONObject && !((JSONObject) e).containsKey("from") ? report(e) : value(e, null));
            }
            return out;
        }
        if (!(spec instanceof JSONObject)) {
            return spec;
        }
        JSONObject s = (JSONObject) spec;
        if (s.containsKey("expr") && before != null) {
            return eval(s.getString("expr"), before, null);
        } else if (s.containsKey("of")) {
            JSONObject of = ((JSONObject) chosen(s.get("of"))).clone();
            of.put("unpaged", true);
            Reports listing = child();
            List<JSONObject> kept = new ArrayList<>();
            for (JSONObject row : listing.list(of)) {
                if (passes(row, s.getJSONObject("where"))) {
                    kept.add(row);
                }
            }
            return aggregate(s, kept, null);
        } else if (!s.containsKey("from")) {
            return report(s);
        } else if (s.containsKey("group") || s.containsKey("select") || union(s)) {
            List<JSONObject> list = list(s);
            return !s.getBooleanValue("first") ? list : list.isEmpty() ? null : list.get(0);
        }
        return aggregate(s, rows(s), null);
    }

    /** Whether a list spec is a union: its "from" a list of list specs, whose rows are listed together. */
    private static boolean union(JSONObject spec) {
        return spec.get("from") instanceof JSONArray && !spec.getJSONArray("from").isEmpty() && spec.getJSONArray("from").get(0) instanceof JSONObject;
    }

    //---------------------------------------------------------------- rows

    /** The rows of a group that a sub-list lists, instead of a table's. */
    private List<JSONObject> given;

    /** The spec's rows: its table's rows of the enterprise, with referenced names, that pass "where", the period and the request's filters. */
    List<JSONObject> rows(JSONObject spec) {
        List<JSONObject> out = new ArrayList<>();
        long[] range = range(spec);
        for (JSONObject row : given != null ? given : "months".equals(spec.getString("from")) ? months(range)
                : source(spec.get("from"))) {
            JSONObject named = given != null ? row : store.withNames(row);
            // "derive": column -> path (or {"expr": ...}), a column of the referenced rows that "where" and the request may filter on.
            JSONObject derive = spec.getJSONObject("derive");
            if (derive != null && given == null) {
                for (Map.Entry<String, Object> d : derive.entrySet()) {
                    named.put(d.getKey(), d.getValue() instanceof JSONObject ? eval(((JSONObject) d.getValue()).getString("expr"), null, row)
                            : path(row, d.getValue().toString()));
                }
            }
            if (passes(named, spec.getJSONObject("where")) && (range == null || inRange(named, spec.getString("date"), range))) {
                out.add(named);
            }
        }
        filters = given != null ? new JSONArray() : filters(spec);
        out = Store.query(out, filters, null, null, null);
        for (Object f : filters) {
            // a list's output rows are filtered only on the fields they show
            ((JSONObject) f).remove("column");
        }
        return out;
    }

    /** The rows of a table, or of each of several tables, each of these copied with its table's name (camelCase) in "table". */
    private List<JSONObject> source(Object from) {
        if (!(from instanceof JSONArray)) {
            return store.rows(store.table(from.toString()), enterprise, false);
        }
        List<JSONObject> out = new ArrayList<>();
        for (Object table : (JSONArray) from) {
            for (JSONObject row : store.rows(store.table(table.toString()), enterprise, false)) {
                JSONObject tagged = new JSONObject(true);
                tagged.putAll(row);
                tagged.put("table", Store.camel(table.toString()));
                out.add(tagged);
            }
        }
        return out;
    }

    /**
     * "from": "months": one row per month of the spec's period ({"month": yyyy-MM, "start": its first
     * millisecond}; this month when the period is open), for lists that show every month, those without rows too.
     */
    private static List<JSONObject> months(long[] range) {
        List<JSONObject> out = new ArrayList<>();
        boolean bounded = range != null && range[0] != Long.MIN_VALUE && range[1] != Long.MAX_VALUE;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(bounded ? range[0] : System.currentTimeMillis());
        long end = bounded ? range[1] : c.getTimeInMillis() + 1;
        for (; c.getTimeInMillis() < end; c.add(Calendar.MONTH, 1)) {
            JSONObject month = new JSONObject(true);
            month.put("month", new SimpleDateFormat("yyyy-MM").format(c.getTime()));
            month.put("start", c.getTimeInMillis());
            out.add(month);
        }
        return out;
    }

    /**
     * "where": column -> value (a list: any of them; {"ne"|"gt"|"lt"|"ge"|"le"|"eq": v}, {"ne": null}: set; {"has": true}: not empty; "$param": the request's,
     * skipped when absent; "@field": the field of the list row at hand, when empty the rows where the column is empty). A column written as an expression
     * ("receivable_money-receipt_money") compares its value.
     */
    private boolean passes(JSONObject row, JSONObject where) {
        if (where == null) {
            return true;
        }
        for (Map.Entry<String, Object> e : where.entrySet()) {
            Object actual = e.getKey().matches(".*[-+*/].*") ? eval(e.getKey(), null, row) : path(row, e.getKey());
            Object expected = e.getValue();
            if (expected instanceof JSONArray) {
                boolean any = false;
                for (Object v : (JSONArray) expected) {
                    any |= Store.compareValues(actual, bind(v, row)) == 0;
                }
                if (!any) {
                    return false;
                }
            } else if (expected instanceof JSONObject) {
                for (Map.Entry<String, Object> op : ((JSONObject) expected).entrySet()) {
                    Object v = bind(op.getValue(), row);
                    int c = Store.compareValues(actual == null ? BigDecimal.ZERO : actual, v);
                    boolean ok = "has".equals(op.getKey()) ? (actual != null && !actual.toString().isEmpty()) == Store.isTrue(v)
                            : "ne".equals(op.getKey()) ? c != 0 : "gt".equals(op.getKey()) ? c > 0 : "lt".equals(op.getKey()) ? c < 0
                            : "ge".equals(op.getKey()) ? c >= 0 : "le".equals(op.getKey()) ? c <= 0 : c == 0;
                    if (v == null ? "ne".equals(op.getKey()) && actual == null : !ok) {
                        return false;
                    }
                }
            } else {
                Object v = bind(expected, row);
                if (expected instanceof String && ((String) expected).matches("[$@].*") && v == null
                        && (((String) expected).startsWith("$") || actual == null || actual.toString().isEmpty())) {
                    continue;
                }
                if (Store.compareValues(actual, v) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The list row whose fields are being computed: "@field" in a spec reads one of its fields. */
    private JSONObject current;

    /** A spec value as bind reads it, or an expression ({"expr": ...}) as its value over the row. */
    private Object bind(Object v, JSONObject row) {
        if (v instanceof JSONObject && ((JSONObject) v).containsKey("expr")) {
            return eval(((JSONObject) v).getString("expr"), null, row);
        }
        return bind(v);
    }

    /**
     * A spec value that names a request parameter ("$customerId", or its filter's value; "$a|b": a, else b) as
     * the parameter's value (in a row's own-"from" measure, the row's field first); "$param.path" reads the
     * path from the row whose id the parameter holds; "$now"
     * the time; "@field" is a field of the list row at hand.
     */
    private Object bind(Object v) {
        if ("$now".equals(v)) {
            return System.currentTimeMillis();
        } else if (v instanceof String && ((String) v).startsWith("@")) {
            Object p = current == null ? null : current.get(((String) v).substring(1));
            return p == null || p.toString().isEmpty() ? null : p;
        } else if (v instanceof String && ((String) v).startsWith("$")) {
            String[] name = ((String) v).substring(1).split("\\.", 2);
            Object p = null;
            for (String either : name[0].split("\\|")) {
                p = p != null ? p : current != null && current.get(either) != null ? current.get(either) : param(either);
            }
            return p != null && name.length > 1 ? path(store.byId(p.toString()), name[1]) : p;
        }
        return v;
    }

    /** The date functions of a path and their formats. */
    private static final Map<String, String> DATES = new LinkedHashMap<>();

    static {
        DATES.put("day", "yyyy-MM-dd");
        DATES.put("month", "yyyy-MM");
        DATES.put("monthStart", "yyyy-MM-'01'");
        DATES.put("year", "yyyy");
        DATES.put("monthOfYear", "M");
        DATES.put("dayOfMonth", "dd");
    }

    /**
     * A column of a row by its path: "a.b" reads b of the row whose id a holds, "day(p)", "month(p)",
     * "monthStart(p)", "year(p)", "monthOfYear(p)", "dayOfMonth(p)" the date of p as yyyy-MM-dd, yyyy-MM,
     * yyyy-MM-01, yyyy, M or dd; "days(p)" the days from that day to today (1 on the day itself); "perBase(goods.cost_price)"
     * a goods price kept per whole unit as per base unit; "p|q" the first of them that the row holds; "$param..." a request value (bind).
     */
    Object path(JSONObject row, String path) {
        if (path.startsWith("$")) {
            return bind(path);
        }
        if (path.startsWith("perBase(")) {
            // a goods price kept per whole unit (as OrderDao reads cost_price) per base unit: over lu_qty for goods sold in whole units
            String inner = path.substring(8, path.length() - 1);
            Object price = path(row, inner);
            Object goods = inner.contains(".") ? path(row, inner.substring(0, inner.lastIndexOf('.'))) : row;
            JSONObject g = goods instanceof String ? store.byId((String) goods) : goods instanceof JSONObject ? (JSONObject) goods : null;
            BigDecimal size = g == null || !java.util.Arrays.asList("bulkSales", "threeUnitSales").contains(g.getString("sale_mode"))
                    || g.getBigDecimal("lu_qty") == null || g.getBigDecimal("lu_qty").signum() == 0 ? BigDecimal.ONE : g.getBigDecimal("lu_qty");
            return price == null ? null : new BigDecimal(price.toString()).divide(size, 6, RoundingMode.HALF_UP);
        }
        if (path.startsWith("days(")) {
            Long t = time(path(row, path.substring(5, path.length() - 1)), false);
            return t == null ? null : (midnight().getTimeInMillis() - t) / 86400000L + 1;
        }
        String format = DATES.get(path.substring(0, Math.max(0, path.indexOf('('))));
        if (format != null) {
            String inner = path.substring(path.indexOf('(') + 1, path.length() - 1);
            Long t = time(inner.matches(".*[-+*/].*") ? eval(inner, null, row).longValue() : path(row, inner), false);
            return t == null ? null : new SimpleDateFormat(format).format(new java.util.Date(t));
        } else if (path.contains("|")) {
            Object v = null;
            for (String p : path.split("\\|")) {
                v = v != null ? v : path(row, p);
            }
            return v;
        }
        Object current = row;
        for (String part : path.split("\\.")) {
            if (current instanceof String) {
                current = store.byId((String) current);
            }
            if (!(current instanceof JSONObject)) {
                return null;
            }
            JSONObject r = (JSONObject) current;
            current = r.containsKey(part) ? r.get(part) : r.get(Store.snake(part));
        }
        return current;
    }

    //---------------------------------------------------------------- the period

    /**
     * The period of a spec with a "date" column: its own "period" (today, yesterday, month, lastMonth,
     * year, "$param" for one the request names, or "month($param,shift)" / "year($param)": the month or
     * year of the request's date shifted by months), else the request's startDate/beginDate and endDate
     * (parameters or ge/le filters; millis or yyyy-MM-dd), its year and month (or a month as a millisecond
     * within it), the month of its selectDate, or its one day (orderDate, date); none: the spec's
     * "defaultPeriod", else all time. "shift": n moves the period by n months (-12: the same period a year before);
     * "span": "before" or "through" widens it to all time before its start or through its end.
     */
    long[] range(JSONObject spec) {
        long[] range = unshifted(spec);
        if (range != null && spec.getInteger("shift") != null) {
            for (int i = 0; i < 2; i++) {
                if (range[i] != Long.MIN_VALUE && range[i] != Long.MAX_VALUE) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(range[i]);
                    c.add(Calendar.MONTH, spec.getInteger("shift"));
                    range[i] = c.getTimeInMillis();
                }
            }
        }
        if ("before".equals(spec.getString("span"))) {
            return new long[]{Long.MIN_VALUE, range == null ? Long.MIN_VALUE : range[0]};
        } else if ("through".equals(spec.getString("span"))) {
            return range == null ? null : new long[]{Long.MIN_VALUE, range[1]};
        }
        return range;
    }

    private long[] unshifted(JSONObject spec) {
        if (spec.getString("date") == null) {
            return null;
        }
        Object named = bind(spec.get("period"));
        if ("after".equals(named)) {
            // After the request's period: from its end on (nothing when it has no end).
            JSONObject asked = spec.clone();
            asked.remove("period");
            long[] range = unshifted(asked);
            return range == null || range[1] == Long.MAX_VALUE ? new long[]{0, 0} : new long[]{range[1], Long.MAX_VALUE};
        }
        java.util.regex.Matcher of = java.util.regex.Pattern.compile("(month|year)\\((\\$\\w+)?,?(-?\\d+)?\\)").matcher(named == null ? "" : named.toString());
        if (of.matches()) {
            // "month($selectDate,-1)": the month (or year) of the request's date (else today), shifted by the months given.
            Calendar c = midnight();
            Long base = of.group(2) == null ? null : time(param(of.group(2).substring(1)), false);
            c.setTimeInMillis(base != null ? base : c.getTimeInMillis());
            c.add(Calendar.MONTH, of.group(3) == null ? 0 : Integer.parseInt(of.group(3)));
            c.set(Calendar.DAY_OF_MONTH, 1);
            if ("year".equals(of.group(1))) {
                c.set(Calendar.MONTH, 0);
            }
            long start = midnightOf(c);
            c.add("year".equals(of.group(1)) ? Calendar.YEAR : Calendar.MONTH, 1);
            return new long[]{start, midnightOf(c)};
        }
        if (named != null) {
            return period(named.toString());
        }
        Long start = null;
        Long end = null;
        for (String name : new String[]{"startDate", "beginDate", "start_date", "begin_date"}) {
            start = start != null ? start : time(param(name), false);
        }
        for (String name : new String[]{"endDate", "end_date"}) {
            end = end != null ? end : time(param(name), true);
        }
        if (start == null && end == null && param("year") == null && param("month") != null && param("month").toString().matches("-?\\d{9,}")) {
            // a month given as a millisecond within it
            Calendar c = midnight();
            c.setTimeInMillis(Long.parseLong(param("month").toString()));
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            start = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
            end = c.getTimeInMillis() - 1;
        }
        if (start == null && end == null && param("year") != null) {
            Calendar c = midnight();
            c.set(Integer.parseInt(param("year").toString()), param("month") == null ? 0 : Integer.parseInt(param("month").toString()) - 1, 1);
            start = c.getTimeInMillis();
            c.add(param("month") == null ? Calendar.YEAR : Calendar.MONTH, 1);
            end = c.getTimeInMillis() - 1;
        }
        if (start == null && end == null && time(param("selectDate"), false) != null) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time(param("selectDate"), false));
            start = time(new SimpleDateFormat("yyyy-MM").format(c.getTime()), false);
            end = time(new SimpleDateFormat("yyyy-MM").format(c.getTime()), true);
        }
        for (String name : new String[]{"orderDate", "date", "day", "receiptDate"}) {
            if (start == null && end == null && param(name) != null) {
                start = time(param(name), false);
                end = time(param(name), true);
            }
        }
        if (start == null && end == null) {
            // "defaultPeriod": the named period when the request names none
            return spec.getString("defaultPeriod") == null ? null : period(spec.getString("defaultPeriod"));
        }
        return new long[]{start == null ? Long.MIN_VALUE : start, end == null ? Long.MAX_VALUE : end + 1};
    }

    /** A request value by name: a parameter, else the value of a filter on that field. */
    private Object param(String name) {
        if (params.get(name) != null && !params.get(name).toString().isEmpty()) {
            return params.get(name);
        }
        for (Object o : params.get("fieldFilters") == null ? new JSONArray() : JSON.parseArray(params.get("fieldFilters").toString())) {
            JSONObject f = (JSONObject) o;
            if (name.equals(f.getString("field")) && f.get("value") != null && !f.getString("value").isEmpty()) {
                return f.get("value");
            }
        }
        return null;
    }

    /** Millis, or a yyyy-MM-dd (HH:mm:ss) day: its first or (end) its last millisecond. */
    private static Long time(Object value, boolean end) {
        if (value == null) {
            return null;
        }
        String s = value.toString().trim();
        if (s.matches("-?\\d{9,}")) {
            return Long.parseLong(s);
        }
        try {
            boolean withTime = s.length() > 10;
            long t = new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : s.length() == 7 ? "yyyy-MM" : "yyyy-MM-dd").parse(s).getTime();
            if (!end || withTime) {
                return t;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t);
            c.add(s.length() == 7 ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
            return c.getTimeInMillis() - 1;
        } catch (ParseException e) {
            return null;
        }
    }

    private static long midnightOf(Calendar c) {
        Calendar m = (Calendar) c.clone();
        m.set(Calendar.HOUR_OF_DAY, 0);
        m.set(Calendar.MINUTE, 0);
        m.set(Calendar.SECOND, 0);
        m.set(Calendar.MILLISECOND, 0);
        return m.getTimeInMillis();
    }

    private static Calendar midnight() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(midnightOf(c));
        return c;
    }

    /** A named period as [start, end): today, yesterday, week, nearlySevenDays, month, lastMonth, year, lastYear; else all time. */
    static long[] period(String name) {
        Calendar start = midnight();
        Calendar end = midnight();
        end.add(Calendar.DAY_OF_MONTH, 1);
        switch (name) {
            case "today":
                break;
            case "yesterday":
                start.add(Calendar.DAY_OF_MONTH, -1);
                end.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case "week":
                start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
                break;
            case "nearlySevenDays":
                start.add(Calendar.DAY_OF_MONTH, -6);
                break;
            case "month":
                start.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case "lastMonth":
                start.set(Calendar.DAY_OF_MONTH, 1);
                start.add(Calendar.MONTH, -1);
                end = (Calendar) start.clone();
                end.add(Calendar.MONTH, 1);
                break;
            case "year":
                start.set(Calendar.DAY_OF_YEAR, 1);
                break;
            case "lastYear":
                start.set(Calendar.DAY_OF_YEAR, 1);
                start.add(Calendar.YEAR, -1);
                end = (Calendar) start.clone();
                end.add(Calendar.YEAR, 1);
                break;
            default:
                return null;
        }
        return new long[]{start.getTimeInMillis(), end.getTimeInMillis()};
    }

    private boolean inRange(JSONObject row, String column, long[] range) {
        Object v = path(row, column);
        if (v == null) {
            return false;
        }
        Long t = time(v, false);
        return t != null && t >= range[0] && t < range[1];
    }

    //---------------------------------------------------------------- measures and lists

    /**
     * A measure over rows: "sum" (a column or an expression of columns such as "qty*price"), "count"
     * (true: the rows; a column: its distinct values), "avg", "max", "min"; over a group's rows, restricted
     * further by its own "where" and by its own "date" and period (e.g. a "shift"ed one). Without any: the count.
     * A sum's "against" (a where) subtracts the rows that pass it: {"is_return": 1} nets returns off the sales.
     * A return counts by its size, whichever sign it is stored with (the app bills it negative): its row is
     * summed with its negative numbers turned positive, then taken off where the sum has it "against", added
     * where the sum's own "where" counts returns alone (is_return 1).
     */
    private BigDecimal aggregate(JSONObject spec, List<JSONObject> rows, JSONObject group) {
        JSONObject where = group == null ? null : spec.getJSONObject("where");
        long[] range = group == null ? null : range(spec);
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal best = null;
        Set<Object> distinct = new LinkedHashSet<>();
        int n = 0;
        String sum = spec.getString("sum") != null ? spec.getString("sum") : spec.getString("avg") != null ? spec.getString("avg")
                : spec.getString("max") != null ? spec.getString("max") : spec.getString("min");
        JSONObject own = spec.getJSONObject("where");
        boolean returns = own != null && (Integer.valueOf(1).equals(own.get("is_return")) || Integer.valueOf(1).equals(own.get("order.is_return")));
        for (JSONObject row : rows) {
            if (!passes(row, where) || range != null && !inRange(row, spec.getString("date"), range)) {
                continue;
            }
            n++;
            if (spec.get("count") instanceof String) {
                Object v = path(row, spec.getString("count"));
                if (v != null) {
                    distinct.add(v);
                }
            } else if (sum != null) {
                boolean back = spec.containsKey("against") && passes(row, spec.getJSONObject("against"));
                JSONObject sized = back || returns ? row.clone() : row;
                if (sized != row) {
                    sized.replaceAll((k, x) -> x != null && x.toString().matches("-\\d+(\\.\\d+)?([eE]-?\\d+)?") ? x.toString().substring(1) : x);
                }
                BigDecimal v = eval(sum, null, sized);
                v = back ? v.negate() : v;
                total = total.add(v);
                if (best == null || (spec.containsKey("max") ? v.compareTo(best) > 0 : v.compareTo(best) < 0)) {
                    best = v;
                }
            }
        }
        if (spec.get("count") instanceof String) {
            return BigDecimal.valueOf(distinct.size());
        } else if (spec.containsKey("avg")) {
            return n == 0 ? BigDecimal.ZERO : total.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP);
        } else if (spec.containsKey("max") || spec.containsKey("min")) {
            return best == null ? BigDecimal.ZERO : best;
        }
        return sum == null ? BigDecimal.valueOf(n) : total;
    }

    /**
     * A list: "group" (output field -> column path; one row per distinct combination) with "fields"
     * (output field -> measure over the group's rows, a measure with its own "from" whose "@field" values
     * read the row's fields, or {"expr": ...} over the fields before it), or
     * "select" (output field -> column path; "*": every column, camelCase) per row; then the request's
     * filters on the output fields and the spec's "having", its fieldOrders (else the spec's "order"; a "balance"
     * keeps the spec's), and its paging.
     */
    List<JSONObject> list(JSONObject spec) {
        List<JSONObject> out = new ArrayList<>();
        boolean union = union(spec);
        if (union) {
            for (Object part : spec.getJSONArray("from")) {
                JSONObject whole = ((JSONObject) part).clone();
                whole.put("unpaged", true);
                Reports of = child();
                of.current = current;
                out.addAll(of.list(whole));
            }
            filters = new JSONArray();
        }
        List<JSONObject> source = union ? out : rows(spec);
        if (union) {
            // the parts' rows as they are
        } else if (spec.containsKey("group")) {
            JSONObject group = spec.getJSONObject("group");
            Map<List<Object>, List<JSONObject>> groups = new LinkedHashMap<>();
            for (JSONObject row : source) {
                List<Object> key = new ArrayList<>();
                for (Object p : group.values()) {
                    key.add(path(row, p.toString()));
                }
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
            }
            if (groups.isEmpty() && group.isEmpty()) {
                // no group columns: one row of totals, of no rows too
                groups.put(new ArrayList<>(), new ArrayList<>());
            }
            for (List<JSONObject> members : groups.values()) {
                JSONObject o = new JSONObject(true);
                for (Map.Entry<String, Object> g : group.entrySet()) {
                    o.put(g.getKey(), path(members.get(0), g.getValue().toString()));
                }
                fields(spec, members, o);
                out.add(o);
            }
        } else {
            for (JSONObject row : source) {
                JSONObject o = new JSONObject(true);
                for (Map.Entry<String, Object> s : spec.getJSONObject("select").entrySet()) {
                    if ("*".equals(s.getKey())) {
                        o.putAll(Store.toEntity(row));
                    } else {
                        // {"expr": ...} over the fields so far, {"value": literal}, or a column path.
                        JSONObject named = s.getValue() instanceof JSONObject ? (JSONObject) s.getValue() : null;
                        o.put(s.getKey(), named == null ? path(row, s.getValue().toString())
                                : named.containsKey("value") ? named.get("value") : eval(named.getString("expr"), o, row));
                    }
                }
                fields(spec, java.util.Collections.singletonList(row), o);
                out.add(o);
            }
        }
        // "having": a "where" on the output rows (e.g. the customers whose sales grew).
        if (spec.containsKey("having")) {
            out.removeIf(o -> !passes(o, spec.getJSONObject("having")));
        }
        JSONArray order = orders != null && !orders.isEmpty() ? orders : spec.getJSONArray("order");
        if (spec.containsKey("balance")) {
            // a running balance: in the spec's (time) order, whatever the request's
            out = balance(spec, Store.query(out, filters, spec.getJSONArray("order"), null, null));
            filters = new JSONArray();
            order = null;
        }
        return Store.query(out, filters, order,
                spec.getBooleanValue("unpaged") ? null : page, spec.getBooleanValue("unpaged") ? null : rows);
    }

    /**
     * A list's "balance" ({"field", "change", "stock", "first", "last"}): its rows (moves, in time order) each
     * with the quantity after it in "field", its "change" an expression of its fields (inQty-outQty), between
     * a "first" and a "last" row (output field -> column path, "$id.path" or {"value": literal}) with the
     * quantity at the start and at the end of the period. The end is the "stock" measure (the quantity now)
     * less the changes of the same list after the period; the start is the end less those of the rows listed.
     */
    private List<JSONObject> balance(JSONObject spec, List<JSONObject> moves) {
        JSONObject balance = spec.getJSONObject("balance");
        String change = balance.getString("change");
        // the same list after the period (each part's, of a union)
        JSONObject after = spec.clone();
        after.remove("balance");
        after.put("unpaged", true);
        after.put("period", "after");
        if (union(spec)) {
            JSONArray parts = new JSONArray();
            for (Object part : spec.getJSONArray("from")) {
                JSONObject later = ((JSONObject) part).clone();
                later.put("period", "after");
                parts.add(later);
            }
            after.put("from", parts);
        }
        BigDecimal qty = (BigDecimal) child().value(balance.get("stock"), null);
        for (JSONObject row : child().list(after)) {
            qty = qty.subtract(eval(change, row, null));
        }
        for (JSONObject row : moves) {
            qty = qty.subtract(eval(change, row, null));
        }
        List<JSONObject> out = new ArrayList<>();
        out.add(edge(balance.getJSONObject("first"), balance.getString("field"), qty));
        for (JSONObject row : moves) {
            qty = qty.add(eval(change, row, null));
            row.put(balance.getString("field"), qty);
            out.add(row);
        }
        out.add(edge(balance.getJSONObject("last"), balance.getString("field"), qty));
        return out;
    }

    /** A balance's first or last row: its fields (column paths of no row, "$id.path", or {"value": literal}) and the quantity. */
    private JSONObject edge(JSONObject select, String field, BigDecimal qty) {
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object> s : select.entrySet()) {
            o.put(s.getKey(), s.getValue() instanceof JSONObject ? ((JSONObject) s.getValue()).get("value") : path(new JSONObject(), s.getValue().toString()));
        }
        o.put(field, qty);
        return o;
    }

    /**
     * The "fields" of a list row: measures over its rows, expressions over the fields before them, sub-lists
     * of its rows, measures ("of") over a sub-list of its rows; a measure with its own "from" reads that table
     * (its "where" may bind the row's fields, "@id").
     */
    private void fields(JSONObject spec, List<JSONObject> members, JSONObject o) {
        JSONObject fields = spec.getJSONObject("fields");
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            JSONObject m = (JSONObject) chosen(f.getValue());
            if (m.containsKey("expr")) {
                o.put(f.getKey(), eval(m.getString("expr"), o, members.isEmpty() ? null : members.get(0)));
            } else if (m.containsKey("from")) {
                // a measure (or list) over a table of its own, bound to this row by "@field" (or "$field")
                Reports of = child();
                of.current = o;
                o.put(f.getKey(), of.value(m, null));
            } else if (m.containsKey("of")) {
                // e.g. whole units counted per goods: {"of": {"group": {"goods": "goods"}, ...}, "sum": "luQty"}
                JSONObject sub = ((JSONObject) chosen(m.get("of"))).clone();
                sub.put("unpaged", true);
                Reports of = child();
                of.given = members;
                o.put(f.getKey(), aggregate(m, of.list(sub), null));
            } else if (m.containsKey("select") || m.containsKey("group")) {
                JSONObject sub = m.clone();
                sub.put("unpaged", true);
                Reports of = child();
                of.given = members;
                o.put(f.getKey(), of.list(sub));
            } else {
                o.put(f.getKey(), aggregate(m, members, o));
            }
        }
    }

    /** An engine for a part of this report: the same request, the cases read so far. */
    private Reports child() {
        Reports of = new Reports(store, enterprise, params, null, null, null);
        of.switched = switched;
        of.filter = filter;
        return of;
    }

    //---------------------------------------------------------------- expressions

    /**
     * An expression of + - * / and parentheses over numbers and names: a name is a field of the fields
     * computed so far, else a column path of the stored row; floor(...) rounds down. x / 0 is 0.
     */
    BigDecimal eval(String expr, JSONObject fields, JSONObject row) {
        return new Parser(expr, fields, row).sum();
    }

    private final class Parser {
        private final String s;
        private final JSONObject first;
        private final JSONObject second;
        private int i;

        Parser(String s, JSONObject first, JSONObject second) {
            this.s = s.replace(" ", "");
            this.first = first;
            this.second = second;
        }

        BigDecimal sum() {
            BigDecimal v = product();
            while (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                char op = s.charAt(i++);
                BigDecimal w = product();
                v = op == '+' ? v.add(w) : v.subtract(w);
            }
            return v;
        }

        BigDecimal product() {
            BigDecimal v = factor();
            while (i < s.length() && (s.charAt(i) == '*' || s.charAt(i) == '/')) {
                char op = s.charAt(i++);
                BigDecimal w = factor();
                v = op == '*' ? v.multiply(w) : w.signum() == 0 ? BigDecimal.ZERO : v.divide(w, 4, RoundingMode.HALF_UP);
            }
            return v;
        }

        BigDecimal factor() {
            if (s.charAt(i) == '(') {
                i++;
                BigDecimal v = sum();
                i++;
                return v;
            }
            int start = i;
            while (i < s.length() && "+-*/()".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            if (i < s.length() && s.charAt(i) == '(' && i > start) {
                // a column function: days(order.order_date), floor((qty-...)/goods.mid_qty): to its matching parenthesis
                int depth = 0;
                do {
                    depth += s.charAt(i) == '(' ? 1 : s.charAt(i) == ')' ? -1 : 0;
                    i++;
                } while (depth > 0);
            }
            String name = s.substring(start, i);
            if (name.startsWith("floor(")) {
                // floor(expr): whole units, e.g. floor(qty/goods.lu_qty) the full cases of a quantity
                return new Parser(name.substring(6, name.length() - 1), first, second).sum().setScale(0, RoundingMode.FLOOR);
            }
            if (name.matches("\\d+(\\.\\d+)?")) {
                return new BigDecimal(name);
            } else if ("now".equals(name)) {
                return BigDecimal.valueOf(System.currentTimeMillis());
            }
            Object v = first != null && first.containsKey(name) ? first.get(name) : second == null ? null : path(second, name);
            return v == null || v.toString().isEmpty() || !v.toString().matches("-?\\d+(\\.\\d+)?([eE]-?\\d+)?") ? BigDecimal.ZERO : new BigDecimal(v.toString());
        }
    }
}
