package ue.core.common.util;

import android.content.Context;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class SharedPreferencesUtils {

    private SharedPreferencesUtils() {

    }

    public static boolean contains(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).contains(key);
    }

    public static Map<String, ?> getAll(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    public static void clear(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value)
                .commit();
    }

    public static float getFloat(Context context, String name, String key, float defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String name, String key, float value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putFloat(key, value)
                .commit();
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value)
                .commit();
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void putLong(Context context, String name, String key, long value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value)
                .commit();
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value)
                .commit();
    }

    public static Set<String> getStringSet(Context context, String name, String key,
            Set<String> defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getStringSet(key,
                defValue);
    }

    public static void putStringSet(Context context, String name, String key,
            Set<String> values) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putStringSet(key, values)
                .commit();
    }

    public static void remove(Context context, String name, String key) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * Get a cryptographic String by specific key. The value will be decrypted
     * automatically. It is not recommended to use this method to get a String
     * value that was not stored by {@link #putCryptographicString}.
     * <p>
     * The encryption key is derived from the device IMEI and the key, so the value
     * cannot be decrypted on other devices.
     *
     * @param context the context
     * @param name    the name of {@linkplain android.content.SharedPreferences}
     * @param key     the key of value
     * @param defValue the default value
     * @return decrypted String or defValue
     */
    public static String getCryptographicString(Context context, String name, String key,
            String defValue) {
        String value = getString(context, name, key, null);

        if (value != null) {
            String[] encryptedBytesStr = StringUtils.split(value, ',');
            byte[] encryptedBytes = new byte[encryptedBytesStr.length];

            for (int i = 0; i < encryptedBytesStr.length; i++) {
                encryptedBytes[i] = Byte.parseByte(encryptedBytesStr[i]);
            }

            byte[] bytes = EncryptDecryptUtils.aesDecrypt(encryptedBytes,
                    getEncryptionKey(context, key));
            if (bytes != null) {
                defValue = new String(bytes);
            }
        }

        return defValue;
    }

    /**
     * Put a cryptographic String with specific key. The value will be encrypted
     * automatically.
     * <p>
     * The encryption key is derived from the device IMEI and the key, so the value
     * cannot be decrypted on other devices.
     *
     * @param context the context
     * @param name    the name of {@linkplain android.content.SharedPreferences}
     * @param key     the key of value
     * @param value   String to be encrypted
     * @see #getCryptographicString(Context, String, String, String)
     */
    public static void putCryptographicString(Context context, String name, String key,
            String value) {
        if (value != null) {
            byte[] encryptionKey = getEncryptionKey(context, key);
            byte[] encryptedBytes
                    = EncryptDecryptUtils.aesEncrypt(value.getBytes(), encryptionKey);

            if (encryptedBytes != null) {
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < encryptedBytes.length; i++) {
                    sb.append(encryptedBytes[i]);

                    if (i < encryptedBytes.length - 1) {
                        sb.append(',');
                    }
                }

                value = sb.toString();
            }
        }

        putString(context, name, key, value);
    }

    private static byte[] getEncryptionKey(Context context, String key) {
        // Derive a different key for each preference key.
        String pbe = "I am a good developer." + ContextUtils.getImei(context) + key;
        String md5 = EncryptDecryptUtils.md5(pbe);

        return md5 != null ? md5.getBytes() : pbe.getBytes();
    }
}
