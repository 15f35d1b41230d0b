package ue.core.bas.entity;

import java.lang.reflect.Array;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.entity.BaseEntity;

/**
 * 员工配置<br>
 * <p>员工配置在同一企业中分为系统默认配置和个人配置。系统默认配置中，员工字段为空，个人配置员工字段不为空。个人配置必然覆盖系统默认配置。</p>
 */
public final class EnterpriseUserSetting extends BaseEntity {

    private static final long serialVersionUID = 6151274647480564476L;

    /** 字符值分隔符。 */
    public static final String SEPARATOR = "*&*";
    /** boss_owner  */
    public static final int BOSS_OWNER = 1;
    /** manager_owner */
    public static final int MANAGER_OWNER = BOSS_OWNER << 1;
    /** salesman_owner */
    public static final int SALESMAN_OWNER = BOSS_OWNER << 2;
    /** whKeeper_owner */
    public static final int WH_KEEPER_OWNER = BOSS_OWNER << 3;
    /** purchaser_owner  */
    public static final int PURCHASER_OWNER = BOSS_OWNER << 4;

    /** 表名 */
    public static final String TABLE = "bas_enterprise_user_setting";

    /**
     * 业务字典
     */
    public static enum Code {
        //特定客户的车销仓库代码
        truckSaleWarehouse,
        //每种商品的费用是否允许设置数量
        orderGoodsQtyForNonTruckSale,
        //车销订单是否允许设置数量
        orderGoodsQtyForTruckSale,
        // 订货商品选择方式
        orderGoodsSelectType,
        // 移动库存仓库采用预设仓库还是非零仓库
        moveAutoGoodsSelectType,
        // 临时仓库代码
        temporaryWarehouse,
        // 默认退货单仓库
        defaultReturnWarehouse
    }
    
    // 企业
    private String enterprise;
    // 营业员。some key of this entity may has no user field.       
    private String enterpriseUser;

    /**
     * 角色标识(用int来表示岗位，可以通过与来计算得到持有此设置的岗位)。一个人可以有多个职位
     * 1：表示总经理权限，2：表示管理员权限，4：表示营业员权限，8：表示仓库管理员权限，16:采购员角色
     * 
     */
    private Integer roleOwners;

    /**
     * Code names are matched by enum name; renaming a constant orphans any stored setting that
     * uses the old name.
     */
    private Code code;
    // value.
    private String value;
    // 备注
    private String remark;

    /**
     * 返回：root_customer
     */
    public String getEnterprise() {
        return enterprise;
    }

    /**
     * 设置：root_customer
     */
    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    /**
     * 返回：enterprise_user_id
     */
    public String getEnterpriseUser() {
        return enterpriseUser;
    }

    /**
     * 设置：enterprise_user_id
     */
    public void setEnterpriseUser(String enterpriseUser) {
        this.enterpriseUser = enterpriseUser;
    }

    /**
     * 返回：角色标识
     */
    public Integer getRoleOwners() {
        return roleOwners;
    }

    /**
     * 设置：角色标识(用int来表示岗位，可以通过与来计算得到持有此设置的岗位)。一个人可以有多个职位
     * 1：表示总经理权限，2：表示管理员权限，4：表示营业员权限，8：表示仓库管理员权限，16:采购员角色
     */
    public void setRoleOwners(Integer roleOwners) {
        this.roleOwners = roleOwners;
    }

    /**
     * 返回：code
     */
    public Code getCode() {
        return code;
    }

    /**
     * 设置：code
     */
    public void setCode(Code code) {
        this.code = code;
    }

    /**
     * 返回：value
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置：value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 返回：备注描述
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 设置：备注描述
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Get default string value. Return null if no default string value exixts.
     * 
     * @return Default string if exists, null otherwise.
     */
    public String getStringValue() {
        return value;
    }

    /**
     * Get default string value and return if exists.
     * 
     * @param defaultValue
     *             The default value return if key doesn't exist.
     * @return Default string if exists, default value argument otherwise.
     */
    public String getStringValue(String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Get value of boolean type. If the default value is not a boolean string, null will be returned.
     * 
     * @return Boolean value if the default value is a boolean string, null otherwise.
     */
    public Boolean getBooleanValue() {
        // Blank or whitespace-only values yield null, and so do values that are not one of the
        // recognised boolean words.
        if (StringUtils.isNotBlank(value)) {
            String bs = value.trim();
            // Matching ignores case for true and yes, but 1 must match exactly after trimming.
            if ("true".equalsIgnoreCase(bs) || "yes".equalsIgnoreCase(bs) || "1".equals(bs))
                return true;
            if ("false".equalsIgnoreCase(bs) || "no".equalsIgnoreCase(bs) || "0".equals(bs))
                return false;
        }

        return null;
    }

    /**
     * @param defaultValue
     *            The default value if getBooleanValue return null.
     * @return See {@link #getBooleanValue()} for details.
     */
    public Boolean getBooleanValue(Boolean defaultValue) {
        Boolean result = getBooleanValue();
        return result == null ? defaultValue : result;
    }

    /**
     * Get byte value. If the default value is not a byte string, NumberFormatException will be thown. If no default
     * value exists, null will be returned.
     * 
     * @return Byte value if the default value is a byte string, null otherwise.
     */
    public Byte getByteValue() {
        // Non-numeric or out-of-range text throws NumberFormatException here; for example "300"
        // fails because a byte only holds -128 to 127.
        return StringUtils.isNotBlank(value) ? Byte.parseByte(value.trim()) : null;
    }

    /**
     * @param defaultValue
     *            The default value if getByteValue return null.
     * @return See {@link #getByteValue()} for details.
     */
    public Byte getByteValue(Byte defaultValue) {
        Byte result;
        // Any parse failure is swallowed and mapped to defaultValue, so bad stored text and a
        // missing value look the same to callers.
        try {
            result = getByteValue();
        } catch (RuntimeException e) {
            result = defaultValue;
        }
        return result == null ? defaultValue : result;
    }

    /**
     * Get short value. If the default value is not a short string, NumberFormatException will be thown. If no default
     * value exists, null will be returned.
     * 
     * @return Short value if the default value is a short string, null otherwise.
     */
    public Short getShortValue() {
        return StringUtils.isNotBlank(value) ? Short.parseShort(value.trim()) : null;
    }

    /**
     * @param defaultValue
     *            The default value if getShortValue return null.
     * @return See {@link #getShortValue()} for details.
     */
    public Short getShortValue(Short defaultValue) {
        Short result;
        try {
            result = getShortValue();
        } catch (RuntimeException e) {
            result = defaultValue;
        }
        return result == null ? defaultValue : result;
    }

    /**
     * Get int value. If the default value is not a int string, NumberFormatException will be thown. If no default value
     * exists, null will be returned.
     * 
     * @return Integer value if the default value is a int string, null otherwise.
     */
    public Integer getIntegerValue() {
        // Leading and trailing whitespace is trimmed before parsing, so " 42 " parses as 42 and "4
        // 2" throws.
        return StringUtils.isNotBlank(value) ? Integer.parseInt(value.trim()) : null;
    }

    /**
     * @param defaultValue
     *            The default value if getIntegerValue return null.
     * @return See {@link #getIntegerValue()} for details.
     */
    public Integer getIntegerValue(Integer defaultValue) {
        Integer result;
        try {
            result = getIntegerValue();
        } catch (RuntimeException e) {
            result = defaultValue;
        }
        return result == null ? defaultValue : result;
    }

    /**
     * Get long value. If the default value is not a long string, NumberFormatException will be thown. If no default
     * value exists, null will be returned.
     * 
     * @return Long value if the default value is a long string, null otherwise.
     */
    public Long getLongValue() {
        return StringUtils.isNotBlank(value) ? Long.parseLong(value.trim()) : null;
    }

    /**
     * @param defaultValue
     *            The default value if getLongValue return null.
     * @return See {@link #getLongValue()} for details.
     */
    public Long getLongValue(Long defaultValue) {
        Long result;
        try {
            result = getLongValue();
        } catch (RuntimeException e) {
            result = defaultValue;
        }
        return result == null ? defaultValue : result;
    }

    /**
     * Get float value. If the default value is not a float string, NumberFormatException will be thown. If no default
     * value exists, null will be returned.
     * 
     * @return Float value if the default value is a float string, null otherwise.
     */
    public Float getFloatValue() {
        // Float parsing accepts forms such as "1e3" and "NaN", so those stored strings do not fall
        // back to the default.
        return StringUtils.isNotBlank(value) ? Float.parseFloat(value.trim()) : null;
    }

    /**
     * @param defaultValue
     *            The default value if getFloatValue return null.
     * @return See {@link #getFloatValue()} for details.
     */
    public Float getFloatValue(Float defaultValue) {
        Float result;
        try {
            result = getFloatValue();
        } catch (RuntimeException e) {
            result = defaultValue;
        }
        return result == null ? defaultValue : result;
    }

    /**
     * Get double value. If the default value is not a float string, NumberFormatException will be thown. If no default
     * value exists, null will be returned.
     * 
     * @return Double value if the default value is a boolean string, null otherwise.
     */
    public Double getDoubleValue() {
        return StringUtils.isNotBlank(value) ? Double.parseDouble(value.trim()) : null;
    }

    /**
     * @param defaultValue
     *            The default value if getDoubleValue return null.
     * @return See {@link #getDoubleValue()} for details.
     */
    public Double getDoubleValue(Double defaultValue) {
        Double result;
        try {
            result = getDoubleValue();
        } catch (RuntimeException e) {
            result = defaultValue;
        }
        return result == null ? defaultValue : result;
    }

    /**
     * Get enum value.
     * <ul>
     * <li>If the default value is not a enum string, IllegalArgumentException will be thown.</li>
     * <li>If no default value exists, null will be returned.</li>
     * </ul>
     * 
     * @param enumClass
     *            The Class of enum.
     * @return Enum value if the default value is a enum string, null otherwise.
     * @throws IllegalArgumentException
     */
    public <T> T getEnumValue(Class<T> enumClass) {
        // Rejects a null argument or a non-enum class before getEnumConstants is called, since for
        // a non-enum class that method returns null.
        if (enumClass == null || !Enum.class.isAssignableFrom(enumClass))
            throw new IllegalArgumentException("The first argument must be Class of a enum.");

        T result = null;
        if (StringUtils.isNotBlank(value)) {
            T[] enums = enumClass.getEnumConstants();
            for (T e : enums) {
                // Matching uses toString and is case-sensitive, with no trimming, so " order" or
                // "Order" give null.
                if (value.equals(e.toString())) {
                    result = e;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * @param enumClass
     *            The Class of enum.
     * @param defaultValue
     *            The default value if enum doesn't exists.
     * @return Enum value if the default value is a enum string, default enum otherwise.
     * @throws IllegalArgumentException
     * @see {@link #getEnumValue(Class)}
     */
    public <T> T getEnumValue(Class<T> enumClass, T defaultValue) {
        T result;
        try {
            // The IllegalArgumentException for a bad class is also caught, so a wrong class
            // argument silently returns defaultValue.
            result = getEnumValue(enumClass);
        } catch (RuntimeException e) {
            result = defaultValue;
        }
        return result == null ? defaultValue : result;
    }

    /**
     * Get string array with one or more strings. Value sperator is SEPERATOR.
     * 
     * @return Split string of default string and separator is SEPERATOR.
     */
    public String[] getStringsValue() {
        // Splits on the whole separator string, and adjacent separators produce no empty tokens;
        // a null value gives null.
        return StringUtils.splitByWholeSeparator(value, SEPARATOR);
    }

    /**
     * @param defaultValues
     *            The default value if key doesn't exist.
     * @return See {@link #getStringValue()} for details.
     */
    public String[] getStringsValue(String[] defaultValues) {
        String[] result;
        try {
            result = getStringsValue();
        } catch (RuntimeException e) {
            result = defaultValues;
        }
        return result == null ? defaultValues : result;
    }

    /**
     * Get string array which is spilted by SEPERATOR, and convert string to enum.
     * <ul>
     * <li>If the default value is not a enum string array split by SEPERATOR, IllegalArgumentException will be thrown.</li>
     * <li>If no default value exists, null will be returned.</li>
     * </ul>
     * 
     * @param enumClass
     *            The Class of enum.
     * @return Enum array value if the default value is a enum string, null otherwise.
     * @throws IllegalArgumentException
     */
    public <T> T[] getEnumsValue(Class<T> enumClass) {
        // Accepts either Enum itself or any enum subclass; for Enum itself getEnumConstants
        // returns null and the loop would fail.
        if (enumClass == null || !enumClass.isAssignableFrom(Enum.class) && !Enum.class.isAssignableFrom(enumClass))
            throw new IllegalArgumentException("The first argument must be Class of a enum.");

        T[] result = null;
        if (StringUtils.isNotBlank(value)) {
            String[] strings = getStringsValue();
            int length = strings.length;

            @SuppressWarnings("unchecked")
            T[] items = (T[])Array.newInstance(enumClass, length);
            result = items;
            T[] enums = enumClass.getEnumConstants();
            // A token with no matching constant leaves a null slot in the array, not an exception.
            for (int i = 0; i < length; i++)
                for (T e : enums) {
                    if (strings[i].equals(e.toString())) {
                        items[i] = e;
                        break;
                    }
                }
        }

        return result;
    }

    /**
     * @param enumClass
     *            The Class of enum.
     * @param defaultValues
     *            The default value if enum doesn't exists.
     * @return Enum array if the default value is a enum string, default enum otherwise.
     * @throws IllegalArgumentException
     * @see {@link #getEnumsValue(Class)}
     */
    public <T> T[] getEnumsValue(Class<T> enumClass, T[] defaultValues) {
        T[] result;
        try {
            result = getEnumsValue(enumClass);
        } catch (RuntimeException e) {
            result = defaultValues;
        }

        // A single unmatched token makes the whole result fall back to defaultValues, so partial
        // arrays never reach callers.
        if (result != null)
            for (T t : result)
                if (t == null)
                    return defaultValues;

        return result == null ? defaultValues : result;
    }

    /**
     * Set one or more objects as default value.
     * 
     * @param object
     *            Object as a default value.
     */
    public void setObjectValue(Object object) {
        // A null object leaves the current value unchanged, unlike setObjectsValue, which clears
        // it on empty input.
        if (object == null)
            return;
        value = object.toString();
    }

    /**
     * Set one or more objects as default value, value separated by SEPERATOR.
     * 
     * @param objects
     *            Object array as default value.
     */
    public void setObjectsValue(Object... objects) {
        if (ArrayUtils.isEmpty(objects)) {
            value = null;
            return;
        }
        // Elements are joined by toString, so a token containing the whole separator string would
        // be split differently when read back.
        value = StringUtils.join(objects, SEPARATOR);
    }
}
