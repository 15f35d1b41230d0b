// Stand-in for the app's backend: its report engine. Each report under /app/report/... is a spec in
// seed.json's "reports" (path -> spec, "%s" for an id segment), computed here from the stored rows and the
// request (period, filters, orders, paging). A spec is one of:
//  - an object of fields: each field a literal, a measure or a list (below);
//  - a list spec (an object with "from"): the report is that list.
// A measure or list spec reads rows "from" a table, keeps those that pass "where" and the request's period
// on its "date" column, then either sums/counts them (a measure: "sum" or "count") or lists them ("group":
// one row per distinct group, with "fields" aggregated; or "select": one row per row). Column paths may
// follow references ("order.order_date" reads the order row's order_date) and wrap day(...) or month(...).
// Also: a list row's field may be a measure with its own "from" ("$field" there reads the row's field);
// "from" may list several list specs (a union); {"switch": "$param", value: spec, "default": spec};
// "first": true gives a list's first row; "period": "after" is after the request's period; an array
// spec is evaluated element by element; the filterRules parameter counts as fieldFilters.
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
            "startDate", "beginDate", "endDate", "start_date", "begin_date", "end_date", "year", "month", "orderDate", "date", "day");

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
            if (field == null || NOT_COLUMNS.contains(field) || read.contains(param) || read.contains(field)) {
                continue;
            }
            if (alias != null && (alias.containsKey(param) || alias.containsKey(field))) {
                f.put("field", alias.getString(alias.containsKey(param) ? param : field));
            }
            kept.add(f);
        }
        return kept;
    }

    /** The report of a spec: an object of fields, or a list. */
    Object report(Object spec) {
        if (spec instanceof JSONObject && !((JSONObject) spec).containsKey("from")) {
            JSONObject out = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) spec).entrySet()) {
                out.put(e.getKey(), value(e.getValue(), out));
            }
            return out;
        }
        return value(spec, null);
    }

    /** A field's value: a measure, a list, an expression over the fields before it ({"expr": ...}), or the literal. */
    private Object value(Object spec, JSONObject before) {
        if (spec instanceof JSONArray) {
            // An array: each element's value (literal rows stay as they are).
            JSONArray out = new JSONArray();
            for (Object e : (JSONArray) spec) {
                out.add(value(e, before));
            }
            return out;
        } else if (!(spec instanceof JSONObject)) {
            return spec;
        }
        JSONObject s = (JSONObject) spec;
        if (s.containsKey("switch")) {
            // {"switch": "$param", value: spec, ..., "default": spec}: the spec that the request's value names.
            Object named = bind(s.get("switch"));
            return value(named != null && s.containsKey(named.toString()) ? s.get(named.toString()) : s.get("default"), before);
        } else if (s.containsKey("expr") && before != null) {
            return eval(s.getString("expr"), before, null);
        } else if (!s.containsKey("from")) {
            return report(s);
        } else if (s.containsKey("group") || s.containsKey("select") || s.get("from") instanceof JSONArray) {
            List<JSONObject> list = list(s);
            return s.getBooleanValue("first") ? (list.isEmpty() ? null : list.get(0)) : list;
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
        for (JSONObject row : given != null ? given : store.rows(store.table(spec.getString("from")), enterprise, false)) {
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

    /** "where": column -> value (a list: any of them; {"ne"|"gt"|"lt"|"ge"|"le"|"eq": v}; {"has": true}: not empty; "$param": the request's, skipped when absent). */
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
                    boolean ok = "has".equals(op.getKey()) ? (actual != null && !actual.toString().isEmpty()) == Store.isTrue(v)
                            : "ne".equals(op.getKey()) ? c != 0 : "gt".equals(op.getKey()) ? c > 0 : "lt".equals(op.getKey()) ? c < 0
                            : "ge".equals(op.getKey()) ? c >= 0 : "le".equals(op.getKey()) ? c <= 0 : c == 0;
                    if (v != null && !ok) {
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

    /** A spec value that names a request parameter ("$customerId", also a filter's value) as its value; in a row's own-"from" measure, the row's field first. */
    private Object bind(Object v) {
        if (v instanceof String && ((String) v).startsWith("$")) {
            String name = ((String) v).substring(1);
            Object p = outer != null && outer.containsKey(name) ? outer.get(name) : param(name);
            return p == null || p.toString().isEmpty() ? null : p;
        }
        return v;
    }

    /** The list row whose fields "$name" reads first, in a measure of that row that has its own "from". */
    private JSONObject outer;

    /**
     * A column of a row by its path: "a.b" reads b of the row whose id a holds, "day(p)" and "month(p)"
     * the date of p as yyyy-MM-dd or yyyy-MM.
     */
    Object path(JSONObject row, String path) {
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
     * year, or "$param" for one the request names), else the request's startDate/beginDate and endDate
     * (parameters or ge/le filters; millis or yyyy-MM-dd), its year and month, or its one day (orderDate,
     * date); none: all time.
     */
    long[] range(JSONObject spec) {
        if (spec.getString("date") == null) {
            return null;
        }
        Object named = bind(spec.get("period"));
        if ("after".equals(named)) {
            // After the request's period: from its end on (nothing when it has no end).
            long[] asked = requestRange();
            return asked == null || asked[1] == Long.MAX_VALUE ? new long[]{0, 0} : new long[]{asked[1], Long.MAX_VALUE};
        } else if (named != null) {
            return period(named.toString());
        }
        return requestRange();
    }

    /** The request's period: startDate/beginDate .. endDate, year (+ month), or one day; null: all time. */
    private long[] requestRange() {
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

    private static Calendar midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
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
     * (true: the rows; a column: its distinct values), "avg", "max", "min"; restricted further by its own
     * "where". Without any: the count.
     */
    private BigDecimal aggregate(JSONObject spec, List<JSONObject> rows, JSONObject group) {
        JSONObject where = group == null ? null : spec.getJSONObject("where");
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal best = null;
        Set<Object> distinct = new LinkedHashSet<>();
        int n = 0;
        String sum = spec.getString("sum") != null ? spec.getString("sum") : spec.getString("avg") != null ? spec.getString("avg")
                : spec.getString("max") != null ? spec.getString("max") : spec.getString("min");
        for (JSONObject row : rows) {
            if (!passes(row, where)) {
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
     * filters on the output fields, its fieldOrders (else the spec's "order"), and its paging.
     */
    List<JSONObject> list(JSONObject spec) {
        List<JSONObject> out = new ArrayList<>();
        boolean union = spec.get("from") instanceof JSONArray;
        if (union) {
            // A union: "from" is a list of list specs, whose rows are listed together.
            for (Object part : spec.getJSONArray("from")) {
                JSONObject whole = (JSONObject) ((JSONObject) part).clone();
                whole.put("unpaged", true);
                Reports of = new Reports(store, enterprise, params, null, null, null);
                of.outer = outer;
                out.addAll(of.list(whole));
            }
            filters = new JSONArray();
        }
        List<JSONObject> source = union ? out : rows(spec);
        if (spec.containsKey("group") && !union) {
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
        } else if (!union) {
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
        JSONArray order = orders != null && !orders.isEmpty() ? orders : spec.getJSONArray("order");
        return Store.query(out, filters, order,
                spec.getBooleanValue("unpaged") ? null : page, spec.getBooleanValue("unpaged") ? null : rows);
    }

    /** The "fields" of a list row: measures over its rows, expressions over the fields before them, sub-lists of its rows. */
    private void fields(JSONObject spec, List<JSONObject> members, JSONObject o) {
        JSONObject fields = spec.getJSONObject("fields");
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            JSONObject m = (JSONObject) f.getValue();
            if (m.containsKey("expr")) {
                o.put(f.getKey(), eval(m.getString("expr"), o, members.get(0)));
            } else if (m.containsKey("from")) {
                // A measure (or list) with its own "from": over that table, with the request's period and filters; "$field" reads this row's field.
                Reports of = new Reports(store, enterprise, params, null, null, null);
                of.outer = o;
                o.put(f.getKey(), of.value(m, null));
            } else if (m.containsKey("select") || m.containsKey("group")) {
                JSONObject sub = (JSONObject) m.clone();
                sub.put("unpaged", true);
                Reports of = new Reports(store, enterprise, params, null, null, null);
                of.given = members;
                o.put(f.getKey(), of.list(sub));
            } else {
                o.put(f.getKey(), aggregate(m, members, o));
            }
        }
    }

    //---------------------------------------------------------------- expressions

    /**
     * An expression of + - * / and parentheses over numbers and names: a name is a field of the fields
     * computed so far, else a column path of the stored row. x / 0 is 0.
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
            String name = s.substring(start, i);
            if (name.matches("\\d+(\\.\\d+)?")) {
                return new BigDecimal(name);
            }
            Object v = first != null && first.containsKey(name) ? first.get(name) : second == null ? null : path(second, name);
            return v == null || v.toString().isEmpty() || !v.toString().matches("-?\\d+(\\.\\d+)?([eE]-?\\d+)?") ? BigDecimal.ZERO : new BigDecimal(v.toString());
        }
    }
}
