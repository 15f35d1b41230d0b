// Stand-in for the app's backend (the REST server the DAOs talk to): its in-memory store. Rows are kept
// per table with the server's snake_case columns (the sync columns of TableFieldConfiguration), seeded
// from /backend/seed.json; REST replies turn them into the camelCase fields of the app's entities. Every
// save of an order, a pre-receipt or a 签到 keeps its customer's debt, receivable money, pre-receipt balance
// and trade figures (owed); every save of a purchase keeps its payable and debt and its supplier's (payable).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Pattern;

final class Store {

    private static final String[] PREFIXES = {"bas_", "biz_", "sys_", ""};

    /** table name -> rows by id, in insertion order. */
    final Map<String, Map<String, JSONObject>> tables = new LinkedHashMap<>();
    /** row id -> table name, over all tables. */
    private final Map<String, String> tableOfId = new HashMap<>();
    /** report path ("report/sale_total", "%s" for an id segment) -> seeded rows or measures. */
    final JSONObject reports;
    private long lastVersion;
    /** The one create (and edit) time of the seeded rows while seeding, so their order never hangs on the clock; null after. */
    private Long seedTime;

    Store() {
        JSONObject seed;
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            seed = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), com.alibaba.fastjson.parser.Feature.OrderedField);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read /backend/seed.json", e);
        }
        JSONObject seedTables = seed.getJSONObject("tables");
        seedTime = System.currentTimeMillis();
        for (String table : seedTables.keySet()) {
            tables.put(table, new LinkedHashMap<String, JSONObject>());
            for (Object row : seedTables.getJSONArray(table)) {
                save(table, (JSONObject) row);
            }
        }
        seedTime = null;
        reports = seed.getJSONObject("reports");
    }

    /** Versions grow strictly and follow the clock, so a version also tells when a row last changed. */
    long nextVersion() {
        lastVersion = Math.max(lastVersion + 1, System.currentTimeMillis());
        return lastVersion;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The stored table for a resource name: bas_x, biz_x, sys_x or x itself; null when none exists. */
    String existing(String name) {
        for (String prefix : PREFIXES) {
            if (tables.containsKey(prefix + name)) {
                return prefix + name;
            }
        }
        return null;
    }

    String table(String name) {
        String table = existing(name);
        return table != null ? table : name;
    }

    static String shortName(String table) {
        return table.replaceFirst("^(bas|biz|sys)_", "");
    }

    JSONObject byId(String id) {
        String table = tableOfId.get(id);
        return table == null ? null : tables.get(table).get(id);
    }

    String tableOf(String id) {
        return tableOfId.get(id);
    }

    /** Adds or merges a row: a new row gets an id and the common columns; the row gets a new version. */
    JSONObject save(String table, JSONObject values) {
        return save(table, values, nextVersion());
    }

    JSONObject save(String table, JSONObject values, long version) {
        Map<String, JSONObject> rows = tables.get(table);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            tables.put(table, rows);
        }
        String id = values.getString("id");
        JSONObject row = id == null ? null : rows.get(id);
        long now = seedTime != null ? seedTime : System.currentTimeMillis();
        if (row == null) {
            row = new JSONObject(true);
            row.put("id", id == null ? newId() : id);
            row.put("is_deleted", 0);
            row.put("create_date", now);
            row.put("creator", "system");
            rows.put(row.getString("id"), row);
            tableOfId.put(row.getString("id"), table);
        }
        row.putAll(values);
        if (!values.containsKey("edit_date")) {
            row.put("edit_date", now);
        }
        row.put("version", version);
        if ("biz_order".equals(table) || "bas_customer".equals(table) || "pre_receipt".equals(shortName(table)) || signIn(table, row)) {
            owed(table, row);
        }
        if ("purchase".equals(shortName(table)) || "supplier".equals(shortName(table))) {
            payable(table, values, row);
        }
        return row;
    }

    /** A 签到: a map_location signIn row, whose source_id is the customer signed in at. */
    private static boolean signIn(String table, JSONObject row) {
        return "map_location".equals(shortName(table)) && "signIn".equals(row.getString("type"));
    }

    /**
     * What an order and its customer owe, on every save that reaches them: an order's debt is its
     * receivable money less its receipt money, and a saved order (or pre-receipt, or 签到) saves its customer again; a
     * customer's receivable money is what its approved, shipped, signed and finished sales orders
     * still owe less what its returns of those statuses owe back (a return counts by its size, whichever sign
     * it is stored with, as the app nets it when it bills), its debt money and debt bills what and how many of
     * them that left the warehouse owe, its pre-receipt balance what its spendable
     * pre-receipts hold; its trade money sum is the receivable money of its sales orders that left the
     * warehouse less that of its returns that did, its last trade date the order date of its latest sales
     * order not rejected (as 客户分析 takes it), its last visit date the record date of its latest 签到.
     */
    private void owed(String table, JSONObject row) {
        if (!"bas_customer".equals(table)) {
            if ("biz_order".equals(table)) {
                row.put("debt_money", money(row, "receivable_money").subtract(money(row, "receipt_money")));
            }
            String of = signIn(table, row) ? "source_id" : "customer";
            if (row.get(of) instanceof String && byId(row.getString(of)) != null) {
                JSONObject customer = new JSONObject();
                customer.put("id", row.getString(of));
                save("bas_customer", customer);
            }
            return;
        }
        BigDecimal receivable = BigDecimal.ZERO;
        BigDecimal debt = BigDecimal.ZERO;
        BigDecimal trade = BigDecimal.ZERO;
        int debtBills = 0;
        Long lastTrade = null;
        for (JSONObject order : rows("biz_order", null, false)) {
            boolean back = isTrue(order.get("is_return"));
            BigDecimal owes = back ? money(order, "debt_money").abs().negate() : money(order, "debt_money");
            String status = order.getString("status");
            boolean mine = row.getString("id").equals(order.getString("customer"));
            boolean sale = mine && !back;
            boolean out = Arrays.asList("shipped", "signed", "finished").contains(status);
            if (mine && owes.signum() == (back ? -1 : 1) && (out || "approved".equals(status))) {
                receivable = receivable.add(owes);
                debt = out ? debt.add(owes) : debt;
                debtBills += out ? 1 : 0;
            }
            sale = sale && !"beginSalesOrder".equals(order.getString("type"));
            trade = (sale || mine && back) && out ? trade.add(back ? money(order, "receivable_money").abs().negate() : money(order, "receivable_money")) : trade;
            if (sale && !"rejected".equals(status) && order.get("order_date") != null
                    && (lastTrade == null || order.getLongValue("order_date") > lastTrade)) {
                lastTrade = order.getLongValue("order_date");
            }
        }
        row.put("receivable_money", receivable);
        row.put("debt_money", debt);
        row.put("debt_bills", debtBills);
        row.put("trade_money_sum", trade);
        row.put("last_trade_date", lastTrade);
        Long lastVisit = null;
        for (JSONObject sign : rows(table("map_location"), null, false)) {
            if (signIn("map_location", sign) && row.getString("id").equals(sign.getString("source_id")) && sign.get("record_date") != null
                    && (lastVisit == null || sign.getLongValue("record_date") > lastVisit)) {
                lastVisit = sign.getLongValue("record_date");
            }
        }
        row.put("last_visit_date", lastVisit);
        BigDecimal balance = BigDecimal.ZERO;
        for (JSONObject pre : rows(table("pre_receipt"), null, false)) {
            balance = row.getString("id").equals(pre.getString("customer")) && spendable(pre) ? balance.add(money(pre, "balance")) : balance;
        }
        row.put("pre_receipt_balance", balance);
    }

    /** A pre-receipt whose balance its customer spends: finished and taken for no pre-order (a pre-order's money is its delivery's). */
    static boolean spendable(JSONObject pre) {
        return "finished".equals(pre.getString("status")) && (pre.get("order_placing") == null || pre.getString("order_placing").isEmpty());
    }

    private static BigDecimal money(JSONObject row, String column) {
        return row.getBigDecimal(column) == null ? BigDecimal.ZERO : row.getBigDecimal(column);
    }

    /**
     * What a purchase and its supplier owe, on every save that reaches them: a purchase's payable money is
     * its total money where none is sent, its debt the payable less the paid money, and a saved purchase
     * saves its supplier again; a supplier's debt bills and debt money count and sum those of his finished
     * (stocked-in) purchases, returns aside, that still owe, his trade money sum is their payable money and
     * his last trade date the latest of their purchase dates.
     */
    private void payable(String table, JSONObject values, JSONObject row) {
        if ("purchase".equals(shortName(table))) {
            if (values.get("payable_money") == null && (values.get("total_money") != null || row.get("payable_money") == null)) {
                row.put("payable_money", money(row, "total_money"));
            }
            row.put("debt_money", money(row, "payable_money").subtract(money(row, "paid_money")));
            if (row.get("supplier") instanceof String && byId(row.getString("supplier")) != null) {
                JSONObject supplier = new JSONObject();
                supplier.put("id", row.getString("supplier"));
                save(tableOf(row.getString("supplier")), supplier);
            }
            return;
        }
        int bills = 0;
        BigDecimal debt = BigDecimal.ZERO;
        BigDecimal trade = BigDecimal.ZERO;
        java.util.Date last = null;
        for (JSONObject purchase : rows(table("purchase"), null, false)) {
            if (row.getString("id").equals(purchase.getString("supplier")) && "finished".equals(purchase.getString("status"))
                    && !"returnsPurchase".equals(purchase.getString("type"))) {
                BigDecimal owes = money(purchase, "debt_money");
                bills += owes.signum() > 0 ? 1 : 0;
                debt = owes.signum() > 0 ? debt.add(owes) : debt;
                trade = trade.add(money(purchase, "payable_money"));
                java.util.Date date = purchase.getDate("purchase_date");
                last = date != null && (last == null || date.after(last)) ? date : last;
            }
        }
        row.put("debt_bills", bills);
        row.put("debt_money", debt);
        row.put("trade_money_sum", trade);
        row.put("last_trade_date", last == null ? null : last.getTime());
    }

    /** The rows of a table that belong to the enterprise (all with null; rows without one are shared). */
    List<JSONObject> rows(String table, String enterprise, boolean withDeleted) {
        List<JSONObject> result = new ArrayList<>();
        Map<String, JSONObject> rows = tables.get(table);
        if (rows != null) {
            for (JSONObject row : rows.values()) {
                boolean mine = enterprise == null || row.get("enterprise") == null
                        || row.getString("enterprise").equals(enterprise);
                if (mine && (withDeleted || !isTrue(row.get("is_deleted")))) {
                    result.add(row);
                }
            }
        }
        return result;
    }

    //---------------------------------------------------------------- naming and values

    static String snake(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    static String camel(String name) {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                up = sb.length() > 0;
            } else {
                sb.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return sb.toString();
    }

    static boolean isTrue(Object value) {
        return Boolean.TRUE.equals(value) || (value instanceof Number && ((Number) value).intValue() == 1)
                || "true".equals(value) || "1".equals(value);
    }

    /** An entity as the app sends it (camelCase, booleans) as a stored row (snake_case, 0/1). */
    static JSONObject toRow(JSONObject entity) {
        JSONObject row = new JSONObject(true);
        for (Map.Entry<String, Object> e : entity.entrySet()) {
            Object v = e.getValue();
            row.put(snake(e.getKey()), v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v);
        }
        return row;
    }

    /** A stored row as the app's entities read it: camelCase fields. */
    static JSONObject toEntity(JSONObject row) {
        JSONObject entity = new JSONObject(true);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (!"password".equals(e.getKey())) {
                entity.put(camel(e.getKey()), e.getValue());
            }
        }
        return entity;
    }

    /** Adds "x_name" for each column x (or x_id) that holds the id of a row with a name, as the server's VOs carry. */
    JSONObject withNames(JSONObject row) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(row);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String name = e.getKey().replaceFirst("_id$", "") + "_name";
            if (!"id".equals(e.getKey()) && e.getValue() instanceof String && !row.containsKey(name)) {
                JSONObject ref = byId((String) e.getValue());
                if (ref != null && ref.get("name") != null) {
                    copy.put(name, ref.get("name"));
                }
            }
        }
        return copy;
    }

    //---------------------------------------------------------------- queries as BaseDao sends them

    /**
     * A column of a row by the field name of a filter or order (snake, camel or as written); a-b is their difference;
     * "case when x is null then 1 else 0 end" (the lists' nulls-last order) is 1 or 0 as x is empty or not.
     */
    static Object column(JSONObject row, String field) {
        java.util.regex.Matcher nullCase = Pattern.compile("case when (\\w+) is null then (\\d+) else (\\d+) end").matcher(field.trim());
        if (nullCase.matches()) {
            return Integer.valueOf(nullCase.group(column(row, nullCase.group(1)) == null ? 2 : 3));
        }
        field = field.replaceAll("[()\\s]", "");
        int minus = field.indexOf('-');
        if (minus > 0) {
            Object a = column(row, field.substring(0, minus));
            Object b = column(row, field.substring(minus + 1));
            return a == null && b == null ? null : new BigDecimal(a == null ? "0" : a.toString()).subtract(new BigDecimal(b == null ? "0" : b.toString()));
        }
        field = field.substring(field.lastIndexOf('.') + 1);
        if (row.containsKey(field)) {
            return row.get(field);
        }
        return row.containsKey(snake(field)) ? row.get(snake(field)) : row.get(camel(field));
    }

    private static boolean hasColumn(List<JSONObject> rows, String field) {
        field = field.replaceAll("[()\\s]", "").replaceFirst("-.*", "");
        field = field.substring(field.lastIndexOf('.') + 1);
        for (JSONObject row : rows) {
            if (row.containsKey(field) || row.containsKey(snake(field)) || row.containsKey(camel(field))) {
                return true;
            }
        }
        return false;
    }

    /** fieldFilters (like goes to the or-group unless isAnd, the rest to the and-group), fieldOrders, page and rows. */
    static List<JSONObject> query(List<JSONObject> rows, JSONArray filters, JSONArray orders, Integer page, Integer size) {
        List<JSONObject> ands = new ArrayList<>();
        List<JSONObject> ors = new ArrayList<>();
        if (filters != null) {
            for (Object o : filters) {
                JSONObject f = (JSONObject) o;
                // A filter on the customer's table (alias c) of rows that are not customers reads the row's customer's column (name: customer_name).
                if ("c".equals(f.getString("tableAlias")) && f.getString("field") != null && hasColumn(rows, "customer_" + f.getString("field"))) {
                    f = f.clone();
                    f.put("field", "customer_" + f.getString("field"));
                }
                // A filter on a field the rows do not have is a parameter of another kind (a report date), not a column;
                // one that a report names a column of ("column": true) leaves out the rows of a table without it.
                if (f.getString("field") == null || !f.getBooleanValue("column") && !hasColumn(rows, f.getString("field"))) {
                    continue;
                }
                Boolean isAnd = f.getBoolean("isAnd");
                boolean like = "like".equals(f.getString("operator"));
                (isAnd != null ? (isAnd ? ands : ors) : (like ? ors : ands)).add(f);
            }
        }
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject row : rows) {
            boolean ok = true;
            for (JSONObject f : ands) {
                ok &= matches(row, f);
            }
            if (ok && !ors.isEmpty()) {
                boolean any = false;
                for (JSONObject f : ors) {
                    any |= matches(row, f);
                }
                ok = any;
            }
            if (ok) {
                result.add(row);
            }
        }
        if (orders != null && !orders.isEmpty()) {
            Comparator<JSONObject> comparator = null;
            for (Object o : orders) {
                final JSONObject order = (JSONObject) o;
                Comparator<JSONObject> c = new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        int r = compareValues(column(a, order.getString("field")), column(b, order.getString("field")));
                        return "desc".equalsIgnoreCase(order.getString("direction")) ? -r : r;
                    }
                };
                comparator = comparator == null ? c : comparator.thenComparing(c);
            }
            result.sort(comparator);
        }
        if (size != null && size > 0) {
            int from = Math.min(result.size(), (page == null ? 0 : page) * size);
            result = new ArrayList<>(result.subList(from, Math.min(result.size(), from + size)));
        }
        return result;
    }

    /** The report service's operator names for the plain ones. */
    private static final Map<String, String> REPORT_OPERATORS = new HashMap<>();

    static {
        REPORT_OPERATORS.put("equal", "eq");
        REPORT_OPERATORS.put("greaterorequal", "ge");
        REPORT_OPERATORS.put("lessorequal", "le");
        REPORT_OPERATORS.put("multiple", "in");
    }

    private static boolean matches(JSONObject row, JSONObject f) {
        Object actual = column(row, f.getString("field"));
        Object value = f.get("value");
        String operator = REPORT_OPERATORS.getOrDefault(f.getString("operator"), f.getString("operator"));
        if ("in".equals(operator) && value instanceof String) {
            value = Arrays.asList(((String) value).split(","));
        }
        switch (operator) {
            case "contains":
                return actual != null && value != null && actual.toString().toLowerCase().contains(value.toString().toLowerCase());
            case "isNull":
                return actual == null;
            case "isNotNull":
                return actual != null;
            case "like":
                return actual != null && value != null && likePattern(value.toString()).matcher(actual.toString()).matches();
            case "in":
                if (value instanceof Collection) {
                    for (Object v : (Collection<?>) value) {
                        if (compareValues(actual, v) == 0) {
                            return true;
                        }
                    }
                }
                return false;
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int c = compareValues(actual, value);
                switch (operator) {
                    case "eq": return c == 0;
                    case "ne": return c != 0;
                    case "gt": return c > 0;
                    case "lt": return c < 0;
                    case "ge": return c >= 0;
                    case "le": return c <= 0;
                    default: return false;
                }
        }
    }

    /** SQL like: % any run, _ one character, case-insensitive as SQLite compares ASCII. */
    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean) {
            a = (Boolean) a ? 1 : 0;
        }
        if (b instanceof Boolean) {
            b = (Boolean) b ? 1 : 0;
        }
        if (a instanceof Number && (b instanceof Number || isNumber(b))) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (b instanceof Number && isNumber(a)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean isNumber(Object o) {
        return o.toString().matches("-?\\d+(\\.\\d+)?");
    }
}
