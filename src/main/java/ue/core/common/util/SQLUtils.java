/*
 * Builds SQLite where, order-by and limit fragments from FieldFilter, FieldOrder and Pageable
 * objects, with string values sent as "?" placeholders plus a parallel parameter array. Filters
 * are split into an and-group and an or-group. Each group is rendered by toConnectedClause, whose
 * values come from toSqlValue and whose field names come from qualifyField, and toWhereClause then
 * joins the two groups. Each fragment starts with a leading space so that fragments can be
 * concatenated onto a base query.
 */
package ue.core.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.vo.SQLClause;
import ue.core.exception.SQLParseException;

public final class SQLUtils {

	/**
	 * Only plain identifiers made of letters, digits and underscore are lowercased, quoted or
	 * aliased. Anything else is passed through as raw SQL.
	 */
	private static final Pattern identifierPattern = Pattern.compile("[a-zA-Z0-9_]+");

	private SQLUtils() {
	}

    /**
     * 转换字段条件、排序、分页
     */
	public static SQLClause toWhereAndOrderAndLimitClause(Connector firstConnector, FieldFilter[] filters,
														  FieldOrder[] orders, Pageable pageable) throws SQLParseException {
		// The where part is built first because it carries the only placeholders. The order and
		// limit parts are literal text.
		SQLClause whereClause = toWhereClause(firstConnector, filters);
		String orderByClause = toOrderByClause(Connector.orderBy, orders);
		String limitClause = toLimitClause(pageable);

		// The parameters come only from the where clause, in the same order as their "?" marks.
		return new SQLClause(whereClause + orderByClause + limitClause, whereClause.getParameters());
	}

	public static SQLClause toWhereClause(Connector firstConnector, FieldFilter... filters) throws SQLParseException {
		// With no filters the result is SQLClause.empty(), so no connector keyword is emitted
		// either.
		if (ArrayUtils.isEmpty(filters)) {
			return SQLClause.empty();
		}

		// Index 0 holds the and-group and index 1 the or-group, as filled by partitionFilters.
		FieldFilter[][] sortedFilters = partitionFilters(filters);
		SQLClause andSQLClause = toConnectedClause(sortedFilters[0], Connector.and);
		SQLClause orSQLClause = toConnectedClause(sortedFilters[1], Connector.or);

		String sql = null;
		String[] parameters;

		boolean isAndFieldFiltersEmpty = StringUtils.isNotEmpty(andSQLClause.toString());
		boolean isOrFieldFiltersEmpty = StringUtils.isNotEmpty(orSQLClause.toString());

		// With filters a eq "x", b like "y" and c like "z" and connector where, the result is "
		// where a = ? and ( b like ? or c like ? )" with the parameters [x, y, z].
		if (isAndFieldFiltersEmpty && isOrFieldFiltersEmpty) {
			sql = andSQLClause + " and ( " + orSQLClause + " )";
			parameters = ArrayUtils.addAll(andSQLClause.getParameters(), orSQLClause.getParameters());
		} else if (isAndFieldFiltersEmpty) {
			sql = andSQLClause.toString();
			parameters = andSQLClause.getParameters();
		} else if (isOrFieldFiltersEmpty) {
			// An or-group on its own is still wrapped in parentheses, so it stays grouped when
			// more text is appended.
			sql = "( " + orSQLClause + " )";
			parameters = orSQLClause.getParameters();
		} else {
			//全为空时parameters赋值为null，而不是空数组
			parameters = null;
		}

		// The leading space and optional keyword let the caller append this directly after a table
		// name or an earlier condition.
		sql = " " + (firstConnector != null ? toKeyword(firstConnector) + " " + sql : sql);

		return new SQLClause(sql, parameters);
	}
	
    /**
     * 分区 and  或者  or
     * 排序
     */
	private static FieldFilter[][] partitionFilters(FieldFilter[] filters) {
		// The "like" operator defaults to the or-group unless isAnd is true. Every other operator
		// defaults to the and-group unless isAnd is false.
		FieldFilter[][] bundle = new FieldFilter[2][];

		List<FieldFilter> andFieldFilters = new ArrayList<FieldFilter>(filters.length);
		List<FieldFilter> orFieldFilters = new ArrayList<FieldFilter>(filters.length);
		for (FieldFilter filter : filters) {
			/*如果是like操作符，并且isAnd为true，则放入andFieldFilters*/
			if (FieldFilter.Operator.like.equals(filter.getOperator())) {
				if (filter.getIsAnd() != null && filter.getIsAnd()) {
					andFieldFilters.add(filter);
				} else {
					orFieldFilters.add(filter); //默认情况下放入orFieldFilters
				}
			} else {
                /*如果是其它操作符，则默认放入andFieldFilters，如果isAnd为false，则放入orFieldFilters*/
				if (filter.getIsAnd() != null && !filter.getIsAnd()) {
					orFieldFilters.add(filter);
				} else {
					andFieldFilters.add(filter);
				}
			}
		}

		//排序
		Collections.sort(andFieldFilters);
		// Only the and-group is sorted, by FieldFilter's own ordering. The or-group keeps the
		// caller's order.
		bundle[0] = andFieldFilters.toArray(CommonAttributes.EMPTY_FIELD_FILTERS);
		bundle[1] = orFieldFilters.toArray(CommonAttributes.EMPTY_FIELD_FILTERS);
		return bundle;
	}

	/**
	 * Joins the filters using each filter's own isAnd when it is set, and otherwise the group
	 * connector. The separator before a filter depends on that filter, not on the previous one.
	 */
	private static SQLClause toConnectedClause(FieldFilter[] fieldFilters, Connector connector) throws SQLParseException {
		if (ArrayUtils.isEmpty(fieldFilters)) {
			return SQLClause.empty();
		}

		StringBuilder sqlBuilder = new StringBuilder();
		String connectorKeyword = " " + toKeyword(connector) + " ";
		List<String> parameterList = new ArrayList<String>(fieldFilters.length);

		// No separator goes before the first filter. Its isAnd only decides which group it landed
		// in.
		boolean isFirst = true;//判断数组第一个元素需要单独处理
		for (FieldFilter fieldFilter : fieldFilters) {
			String tableAlias = fieldFilter.getTableAlias();
			FieldFilter.Operator operator = fieldFilter.getOperator();

			if (isFirst) {
				isFirst = false;
			} else {
				if (fieldFilter.getIsAnd() != null) {
					sqlBuilder.append(fieldFilter.getIsAnd() ? " and " : " or "); //按过滤条件自身的isAnd追加and或or
				} else {
					sqlBuilder.append(connectorKeyword); //这里是默认追加and或者or
				}
			}

			switch (operator) {
				case eq:
				case ne:
				case gt:
				case lt:
				case ge:
				case le:
				case like:
				case in:
					sqlBuilder.append(qualifyField(fieldFilter.getField(), tableAlias));
					sqlBuilder.append(" ");
					sqlBuilder.append(toOperatorSymbol(operator));
					sqlBuilder.append(" ");

					// Can throw SQLParseException for a null, empty or unsupported value, and that
					// aborts the whole clause.
					SQLValue sqlValue = toSqlValue(fieldFilter);
					if (sqlValue.multiValued) {
						sqlBuilder.append("( ");
						boolean isFirstInValueOfIn = true;
						// A multi-valued value renders as "( ?, ? )". Parameterized elements add
						// one parameter each, in order. Other elements, such as numbers or quoted
						// enum names, are written inline.
						for (Object v : (Collection<?>) sqlValue.value) {
							if (isFirstInValueOfIn) {
								isFirstInValueOfIn = false;
							} else {
								sqlBuilder.append(", ");
							}

							if(sqlValue.parameterized) {
								sqlBuilder.append("?");
								parameterList.add((String) v);
							}else{
								sqlBuilder.append(v);
							}
						}
						sqlBuilder.append(" )");
					} else {
						if(sqlValue.parameterized) {
							sqlBuilder.append("?");
							parameterList.add((String) sqlValue.value);
						}else {
							sqlBuilder.append(sqlValue.value);
						}
					}

					break;
				// These operators take no value, so the filter's value is never read or checked.
				case isNull:
				case isNotNull:
					sqlBuilder.append(qualifyField(fieldFilter.getField(), tableAlias));
					sqlBuilder.append(" ");
					sqlBuilder.append(toOperatorSymbol(operator));
					break;
				default:
					break;
			}
		}

		String sql = sqlBuilder.toString();

		return new SQLClause(sql, parameterList.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
	}

    /**
     *
     * @param field：字段
     * @param tableAlias:表别名
     */
	private static String qualifyField(String field, String tableAlias) {
		// Example: "Name" with alias "t" becomes "t.name". A field in SQLITE_KEYWORDS is also
		// wrapped in backticks. "count(*)" matches no pattern and is returned as is, without an
		// alias.
		if (identifierPattern.matcher(field).matches()) {
			field = field.toLowerCase();
			// binarySearch expects SQLITE_KEYWORDS to be sorted and lowercase, which is why the
			// field is lowercased first.
			if (Collections.binarySearch(CommonAttributes.SQLITE_KEYWORDS, field) >= 0) {
				field = "`" + field + "`";
			}
			if (StringUtils.isNotEmpty(tableAlias)) {
				field = tableAlias + "." + field;
			}
		}

		return field;
	}

    /**
     * 将枚举的操作符转换成sql字符
     */
	private static String toOperatorSymbol(FieldFilter.Operator operator) {
		String operatorSymbol;

		switch (operator) {
			case eq:
				operatorSymbol = "=";
				break;
			case ne:
				operatorSymbol = "<>";
				break;
			case gt:
				operatorSymbol = ">";
				break;
			case lt:
				operatorSymbol = "<";
				break;
			case ge:
				operatorSymbol = ">=";
				break;
			case le:
				operatorSymbol = "<=";
				break;
			case like:
				operatorSymbol = "like";
				break;
			case in:
				operatorSymbol = "in";
				break;
			case isNull:
				operatorSymbol = "is null";
				break;
			case isNotNull:
				operatorSymbol = "is not null";
				break;
			default:
				operatorSymbol = null;
				break;
		}

		return operatorSymbol;
	}

	/**
	 * The value is either a single object or a Collection. multiValued selects the "( ... )" list
	 * form, and parameterized means values become "?" with String parameters.
	 */
	private static class SQLValue {
		private Object value;
		private boolean multiValued;
		private boolean parameterized;
	}

	/*可能会抛出SQLParseException异常，外层需要捕获异常*/
	private static SQLValue toSqlValue(FieldFilter fieldFilter) throws SQLParseException {
		SQLValue sqlValue = new SQLValue();

		// Nulls are rejected here even for "in", before any operator-specific handling.
		Object value = fieldFilter.getValue();
		if (value == null) {
			throw new SQLParseException("Value of field filter cannot be null.");
		}

		FieldFilter.Operator operator = fieldFilter.getOperator();
		Class<?> valueClass = value.getClass();
		// Scalar types are checked before the "in" branch, so an "in" filter with a single String
		// renders as "field in ?".
		if (value instanceof String) {
			sqlValue.value = value;
			// A subquery string is inlined as raw SQL text instead of being bound.
			sqlValue.parameterized = !fieldFilter.getIsSubquery(); //子查询不要添加参数
		} else if (value instanceof Number) {
			sqlValue.value = value;
		} else if (value instanceof Enum<?>) {
			// Enum values are inlined as their name in single quotes, for example 'open'.
			sqlValue.value = "'" + value + "'";
		} else if (FieldFilter.Operator.in.equals(operator)) {
			if (value instanceof Collection<?>) {
				Collection<?> valueCollection = (Collection<?>) value;
				if (valueCollection.isEmpty()) {
					throw new SQLParseException("Value of field filter cannot be empty when using 'in' operator.");
				}

				Object firstValue = valueCollection.iterator().next();
				if (firstValue == null) {
					throw new SQLParseException("Element in value of field filter cannot be null.");
				}

				if (firstValue instanceof String) {
					sqlValue.value = value;
					sqlValue.parameterized = true;
				} else if (Number.class.isAssignableFrom(firstValue.getClass())) {
					sqlValue.value = value;
				} else if (firstValue instanceof Enum<?>) {
					// Enum elements are pre-quoted into a new list so the renderer can inline them
					// unchanged.
					List<String> entries = new ArrayList<String>(valueCollection.size());
					for (Iterator<?> itr = valueCollection.iterator(); itr.hasNext(); ) {
						entries.add("'" + itr.next() + "'");
					}
					sqlValue.value = entries;
				}

				sqlValue.multiValued = true;
			} else if (valueClass.isArray()) {
				Class<?> componentType = valueClass.getComponentType();
				// Primitive arrays are boxed into lists and inlined, never parameterized, because
				// only Strings are bound.
				if (componentType.isPrimitive()) {
					if (double.class.equals(componentType)) {
						sqlValue.value = Arrays.asList(ArrayUtils.toObject((double[]) value));
					} else if (long.class.equals(componentType)) {
						sqlValue.value = Arrays.asList(ArrayUtils.toObject((long[]) value));
					} else if (int.class.equals(componentType)) {
						sqlValue.value = Arrays.asList(ArrayUtils.toObject((int[]) value));
					} else if (short.class.equals(componentType)) {
						sqlValue.value = Arrays.asList(ArrayUtils.toObject((short[]) value));
					} else if (byte.class.equals(componentType)) {
						sqlValue.value = Arrays.asList(ArrayUtils.toObject((byte[]) value));
					} else if (float.class.equals(componentType)) {
						sqlValue.value = Arrays.asList(ArrayUtils.toObject((float[]) value));
					}
				} else {
					// Object arrays must be non-empty. String arrays become parameters, while Enum
					// and Number arrays are inlined as they are.
					Object[] valueArray = (Object[]) value;
					if (valueArray.length > 0) {
						if (String.class.isAssignableFrom(componentType)) {
							sqlValue.value = Arrays.asList((String[]) value);
							sqlValue.parameterized = true;
						} else if (Enum.class.isAssignableFrom(componentType)
								|| Number.class.isAssignableFrom(componentType)) {
							sqlValue.value = Arrays.asList(valueArray);
						}
					} else {
						throw new SQLParseException("Value of field filter cannot be empty when using 'in' operator.");
					}
				}

				sqlValue.multiValued = true;
			}
		}

		// Any combination left without a value, such as an "in" filter holding a Map or a non-"in"
		// filter holding a Date, ends up here.
		if (sqlValue.value == null) {
			throw new SQLParseException("Unsupported field filter: operator=" + operator + ", value=" + valueClass.getName() + ".");
		}

		return sqlValue;
	}

	/**
	 * Example: orders (date, desc) and (id, asc) with connector orderBy give " order by date desc,
	 * id asc". The direction is appended through its string form.
	 */
	public static String toOrderByClause(Connector firstConnector, FieldOrder... orders) {
		if (ArrayUtils.isEmpty(orders)) {
			return "";
		}

		StringBuilder sqlBuilder = new StringBuilder();

		boolean isFirst = true;
		for (FieldOrder order : orders) {
			if (isFirst) {
				isFirst = false;
			} else {
				sqlBuilder.append(", ");
			}

			sqlBuilder.append(qualifyField(order.getField(), order.getTableAlias()));
			sqlBuilder.append(" ");
			sqlBuilder.append(order.getDirection());
		}

		String sql = sqlBuilder.toString();

		// The keyword is added only when a connector is given. A null connector returns the bare
		// list without a leading space.
		return StringUtils.isNotEmpty(sql) && firstConnector != null ? " " + toKeyword(firstConnector) + " " + sql : sql;
	}

	public static String toLimitClause(Pageable pageable) {
		if (pageable == null) {
			return "";
		}

		int rows = pageable.getRows();

		// The offset is rows times page, so page 0 starts at row 0. For example, rows 20 and page
		// 2 give " limit 20 offset 40".
		return " limit " + rows + " offset " + rows * pageable.getPage();
	}

    /**
     * 将连接符转换成sql关键字
     */
	private static String toKeyword(Connector connector) {
		// Maps each Connector to its SQL text. orderBy becomes the two-word "order by".
		String keyword;
		switch (connector) {
			case where:
				keyword = "where";
				break;
			case and:
				keyword = "and";
				break;
			case or:
				keyword = "or";
				break;
			case orderBy:
				keyword = "order by";
				break;
			default:
				keyword = "";
				break;
		}

		return keyword;
	}

	/**
	 * Keywords that can open or join a generated fragment. where and orderBy are only used as
	 * leading keywords.
	 */
	public enum Connector {
		where, and, or, orderBy
	}
}
