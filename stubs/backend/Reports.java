// Stand-in for the app's backend: its report engine. Each report under /app/report/... is a spec in
// seed.json's "reports" (path -> spec, "%s" for an id segment), computed here from the stored rows and the
// request (period, filters, orders, paging). A spec is one of:
//  - an object of fields: each field a literal, a measure or a list (below);
//  - a list spec (an object with "from"): the report is that list.
// A measure or list spec reads rows "from" a table, keeps those that pass "where" and the request's period
// on its "date" column, then either sums/counts them (a measure: "sum" or "count") or lists them ("group":
// one row per distinct group, with "fields" aggregated; or "select": one row per row). Column paths may
// follow references ("order.order_date" reads the order row's order_date) and wrap day(...) or month(...).
// A spec may also pick another ("case" on a request value, "use" of a shared base), measure a list's rows
// ("of"), or list the months of its period ("from": "months"); see chosen(), value() and months().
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
    /** The request's fieldFilters and plain column parameters, as filters of the spec at hand. */
    private JSONArray filters = new JSONArray();

    Reports(Store store, String enterprise, Map<String, Object> params, JSONArray orders, Integer page, Integer rows) {
        this.store = store;
        this.enterprise = enterprise;
        this.params = params;
        this.orders = orders;
        this.page = page;
        this.rows = rows;
    }

    /** Parameters that say the period or the paging, not a column. */
    private static final List<String> NOT_COLUMNS = java.util.Arrays.asList("fieldFilters", "fieldOrders", "page", "rows", "id", "user",
            "startDate", "beginDate", "endDate", "selectDate", "start_date", "begin_date", "end_date", "year", "month", "orderDate", "date", "day");

    /**
     * The request's filters for a spec: its fieldFilters and its plain parameters as column filters
     * (customerId -> customer), less those that say the period or that the spec reads itself ("$name"),
     * with their fields renamed by the spec's "alias" (request field -> column path).
     */
    private JSONArray filters(JSONObject spec) {
        Set<String> read = new LinkedHashSet<>();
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
            String value = p.getValue() == null ? "" : p.getValue().toString();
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
        JSONObject alias = spec.getJSONObject("alias");
        JSONArray kept = new JSONArray();
        for (Object o : out) {
            JSONObject f = (JSONObject) ((JSONObject) o).clone();
            String field = f.getString("field");
            String param = f.containsKey("param") ? (String) f.remove("param") : field;
            // A filter without a value (the screens send their unset ones) says nothing.
            if (field == null || NOT_COLUMNS.contains(field) || read.contains(param) || read.contains(field)
                    || f.get("value") == null || f.getString("value").isEmpty()) {
                continue;
            }
            if (alias != null && (alias.containsKey(param) || alias.containsKey(field))) {
                f.put("field", alias.getString(alias.containsKey(param) ? param : field));
            }
            kept.add(f);
        }
        return kept;
    }

    /**
     * The report of a spec: an object of fields, or a list. Two spec forms pick another spec:
     * {"case": "$name", value: spec, ..., "*": spec} the one named by the request's value of name
     * (a parameter or a filter's value; "*" when none matches), and {"use": key, ...} the spec that
     * seed.json keeps under key with this one's entries laid over it (a shared base of several reports).
     */
    Object report(Object spec) {
        spec = chosen(spec);
        if (spec instanceof JSONObject && !((JSONObject) spec).containsKey("from") && !((JSONObject) spec).containsKey("of")) {
            JSONObject out = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) spec).entrySet()) {
                out.put(e.getKey(), value(e.getValue(), out));
            }
            return out;
        }
        return value(spec, null);
    }

    /** The spec that a "case" or "use" spec stands for (the spec itself when it is neither). */
    private Object chosen(Object spec) {
        while (spec instanceof JSONObject && (((JSONObject) spec).containsKey("case") || ((JSONObject) spec).containsKey("use"))) {
            JSONObject s = (JSONObject) spec;
            if (s.containsKey("use")) {
                JSONObject merged = (JSONObject) ((JSONObject) store.reports.get(s.getString("use"))).clone();
                merged.putAll(s);
                merged.remove("use");
                spec = merged;
            } else {
                Object v = param(s.getString("case").substring(1));
                spec = v != null && s.containsKey(v.toString()) ? s.get(v.toString()) : s.get("*");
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
        if (!(spec instanceof JSONObject)) {
            return spec;
        }
        JSONObject s = (JSONObject) spec;
        if (s.containsKey("expr") && before != null) {
            return eval(s.getString("expr"), before, null);
        } else if (s.containsKey("of")) {
            JSONObject of = (JSONObject) ((JSONObject) chosen(s.get("of"))).clone();
            of.put("unpaged", true);
            List<JSONObject> listed = new Reports(store, enterprise, params, null, null, null).list(of);
            List<JSONObject> kept = new ArrayList<>();
            for (JSONObject row : listed) {
                if (passes(row, s.getJSONObject("where"))) {
                    kept.add(row);
                }
            }
            return aggregate(s, kept, null);
        } else if (!s.containsKey("from")) {
            return report(s);
        } else if (s.containsKey("group") || s.containsKey("select")) {
            return list(s);
        }
        return aggregate(s, rows(s), null);
    }

    //---------------------------------------------------------------- rows

    /** The rows of a group that a sub-list lists, instead of a table's. */
    private List<JSONObject> given;

    /** The spec's rows: its table's rows of the enterprise, with referenced names, that pass "where", the period and the request's filters. */
    List<JSONObject> rows(JSONObject spec) {
        List<JSONObject> out = new ArrayList<>();
        long[] range = range(spec);
        for (JSONObject row : given != null ? given : "months".equals(spec.getString("from")) ? months(range) : store.rows(store.table(spec.getString("from")), enterprise, false)) {
            if (passes(row, spec.getJSONObject("where")) && (range == null || inRange(row, spec.getString("date"), range))) {
                JSONObject named = given != null ? row : store.withNames(row);
                // "derive": column -> path, a column of the referenced rows that the request may filter on.
                JSONObject derive = spec.getJSONObject("derive");
                if (derive != null && given == null) {
                    for (Map.Entry<String, Object> d : derive.entrySet()) {
                        named.put(d.getKey(), path(row, d.getValue().toString()));
                    }
                }
                out.add(named);
            }
        }
        filters = given != null ? new JSONArray() : filters(spec);
        return Store.query(out, filters, null, null, null);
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

    /** "where": column -> value (a list: any of them; {"ne"|"gt"|"lt"|"ge"|"le"|"eq": v}, {"ne": null}: set; "$param": the request's, skipped when absent). */
    private boolean passes(JSONObject row, JSONObject where) {
        if (where == null) {
            return true;
        }
        for (Map.Entry<String, Object> e : where.entrySet()) {
            Object actual = path(row, e.getKey());
            Object expected = e.getValue();
            if (expected instanceof JSONArray) {
                boolean any = false;
                for (Object v : (JSONArray) expected) {
                    any |= Store.compareValues(actual, bind(v)) == 0;
                }
                if (!any) {
                    return false;
                }
            } else if (expected instanceof JSONObject) {
                for (Map.Entry<String, Object> op : ((JSONObject) expected).entrySet()) {
                    Object v = bind(op.getValue());
                    int c = Store.compareValues(actual == null ? BigDecimal.ZERO : actual, v);
                    boolean ok = "ne".equals(op.getKey()) ? c != 0 : "gt".equals(op.getKey()) ? c > 0 : "lt".equals(op.getKey()) ? c < 0
                            : "ge".equals(op.getKey()) ? c >= 0 : "le".equals(op.getKey()) ? c <= 0 : c == 0;
                    if (v == null ? "ne".equals(op.getKey()) && actual == null : !ok) {
                        return false;
                    }
                }
            } else {
                Object v = bind(expected);
                if (expected instanceof String && ((String) expected).startsWith("$") && v == null) {
                    continue;
                }
                if (Store.compareValues(actual, v) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The list row whose "fields" are being computed; "@name" in a spec reads its field name. */
    private JSONObject current;

    /** A spec value that names a request parameter or filter ("$customerId") as its value, or ("@goods") a field of the current list row. */
    private Object bind(Object v) {
        if (v instanceof String && ((String) v).startsWith("@") && current != null) {
            return current.get(((String) v).substring(1));
        }
        if (v instanceof String && ((String) v).startsWith("$")) {
            return param(((String) v).substring(1));
        }
        return v;
    }

    /**
     * A column of a row by its path: "a.b" reads b of the row whose id a holds, "day(p)" and "month(p)"
     * the date of p as yyyy-MM-dd or yyyy-MM, "monthOfYear(p)" its month's number, "days(p)" the days
     * from that day to today (1 on the day itself).
     */
    Object path(JSONObject row, String path) {
        if (path.startsWith("days(")) {
            Long t = time(path(row, path.substring(5, path.length() - 1)), false);
            return t == null ? null : (midnight().getTimeInMillis() - t) / 86400000L + 1;
        }
        if (path.startsWith("monthOfYear(")) {
            Long t = time(path(row, path.substring(12, path.length() - 1)), false);
            return t == null ? null : new SimpleDateFormat("M").format(new java.util.Date(t));
        }
        if (path.startsWith("day(") || path.startsWith("month(")) {
            Object v = path(row, path.substring(path.indexOf('(') + 1, path.length() - 1));
            return v == null ? null : new SimpleDateFormat(path.startsWith("day(") ? "yyyy-MM-dd" : "yyyy-MM").format(new java.util.Date(Long.parseLong(v.toString())));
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
     * (parameters or ge/le filters; millis or yyyy-MM-dd), its year and month, or its one day (orderDate,
     * date), moved by the spec's "shift" months; none: all time.
     */
    long[] range(JSONObject spec) {
        if (spec.getString("date") == null) {
            return null;
        }
        Object named = bind(spec.get("period"));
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
        if (start == null && end == null && param("year") != null) {
            Calendar c = midnight();
            c.set(Integer.parseInt(param("year").toString()), param("month") == null ? 0 : Integer.parseInt(param("month").toString()) - 1, 1);
            start = c.getTimeInMillis();
            c.add(param("month") == null ? Calendar.YEAR : Calendar.MONTH, 1);
            end = c.getTimeInMillis() - 1;
        }
        for (String name : new String[]{"orderDate", "date", "day"}) {
            if (start == null && end == null && param(name) != null) {
                start = time(param(name), false);
                end = time(param(name), true);
            }
        }
        if (start == null && end == null) {
            return null;
        }
        if (spec.containsKey("shift")) {
            // "shift": months, the same period moved (-12: the same period a year before)
            start = start == null ? null : shifted(start, spec.getIntValue("shift"));
            end = end == null ? null : shifted(end, spec.getIntValue("shift"));
        }
        return new long[]{start == null ? Long.MIN_VALUE : start, end == null ? Long.MAX_VALUE : end + 1};
    }

    private static long shifted(long time, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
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
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A named period as [start, end): today, yesterday, week, month, lastMonth, year, lastYear; else all time. */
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
     * (true: the rows; a column: its distinct values), "avg", "max", "min"; restricted further by its own
     * "where" and, in a group, its own "date" period. Without any: the count.
     */
    private BigDecimal aggregate(JSONObject spec, List<JSONObject> rows, JSONObject group) {
        JSONObject where = group == null ? null : spec.getJSONObject("where");
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal best = null;
        Set<Object> distinct = new LinkedHashSet<>();
        int n = 0;
        String sum = spec.getString("sum") != null ? spec.getString("sum") : spec.getString("avg") != null ? spec.getString("avg")
                : spec.getString("max") != null ? spec.getString("max") : spec.getString("min");
        // Inside a group, a measure with its own "date" keeps the group's rows of its own period.
        long[] range = group == null ? null : range(spec);
        for (JSONObject row : rows) {
            if (!passes(row, where) || (range != null && !inRange(row, spec.getString("date"), range))) {
                continue;
            }
            n++;
            if (spec.get("count") instanceof String) {
                Object v = path(row, spec.getString("count"));
                if (v != null) {
                    distinct.add(v);
                }
            } else if (sum != null) {
                BigDecimal v = eval(sum, null, row);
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
     * (output field -> measure over the group's rows, or {"expr": ...} over the fields before it), or
     * "select" (output field -> column path; "*": every column, camelCase) per row; then the request's
     * filters on the output fields and the spec's "having", its fieldOrders (else the spec's "order"), and its paging.
     */
    List<JSONObject> list(JSONObject spec) {
        List<JSONObject> source = rows(spec);
        List<JSONObject> out = new ArrayList<>();
        if (spec.containsKey("group")) {
            JSONObject group = spec.getJSONObject("group");
            Map<List<Object>, List<JSONObject>> groups = new LinkedHashMap<>();
            for (JSONObject row : source) {
                List<Object> key = new ArrayList<>();
                for (Object p : group.values()) {
                    key.add(path(row, p.toString()));
                }
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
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
                        o.put(s.getKey(), s.getValue() instanceof JSONObject ? eval(((JSONObject) s.getValue()).getString("expr"), o, row)
                                : path(row, s.getValue().toString()));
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
        return Store.query(out, filters, order,
                spec.getBooleanValue("unpaged") ? null : page, spec.getBooleanValue("unpaged") ? null : rows);
    }

    /**
     * The "fields" of a list row: measures over its rows, expressions over the fields before them,
     * sub-lists of its rows, measures "from" another table whose "where" reads this row's fields ("@x").
     */
    private void fields(JSONObject spec, List<JSONObject> members, JSONObject o) {
        JSONObject fields = spec.getJSONObject("fields");
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            JSONObject m = (JSONObject) chosen(f.getValue());
            if (m.containsKey("expr")) {
                o.put(f.getKey(), eval(m.getString("expr"), o, members.get(0)));
            } else if (m.containsKey("select") || m.containsKey("group")) {
                JSONObject sub = (JSONObject) m.clone();
                sub.put("unpaged", true);
                Reports of = new Reports(store, enterprise, params, null, null, null);
                of.given = members;
                o.put(f.getKey(), of.list(sub));
            } else if (m.containsKey("from")) {
                // A measure over another table, its "where" bound to this row's fields ("@goods").
                Reports of = new Reports(store, enterprise, params, null, null, null);
                of.current = o;
                o.put(f.getKey(), of.aggregate(m, of.rows(m), null));
            } else {
                o.put(f.getKey(), aggregate(m, members, o));
            }
        }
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
                // a column function: days(order.order_date)
                i = s.indexOf(')', i) + 1;
            }
            String name = s.substring(start, i);
            if (name.startsWith("floor(")) {
                // floor(expr): whole units, e.g. floor(qty/goods.lu_qty) the full cases of a quantity
                return new Parser(name.substring(6, name.length() - 1), first, second).sum().setScale(0, RoundingMode.FLOOR);
            }
            if (name.matches("\\d+(\\.\\d+)?")) {
                return new BigDecimal(name);
            }
            Object v = first != null && first.containsKey(name) ? first.get(name) : second == null ? null : path(second, name);
            return v == null || v.toString().isEmpty() || !v.toString().matches("-?\\d+(\\.\\d+)?([eE]-?\\d+)?") ? BigDecimal.ZERO : new BigDecimal(v.toString());
        }
    }
}
