/*
 * Encrypts and decrypts bytes with AES in CBC mode and hashes text to an MD5 hex string, logging
 * and returning null on any failure instead of throwing. aesEncrypt puts a fresh random 16-byte IV
 * in front of the ciphertext and aesDecrypt splits it off again, so the two must be used as a pair
 * with the same key.
 */
package ue.core.common.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密工具类：AES（CBC，PKCS5填充，随机IV放在密文前16字节）和MD5摘要。
 */
public final class EncryptDecryptUtils {

    private static final String AES = "AES";
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private EncryptDecryptUtils() {
    }

    /**
     * AES加密。key的长度须为16、24或32字节。失败时返回null。
     */
    public static byte[] aesEncrypt(byte[] data, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call means encrypting the same data twice gives different
            // output.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, AES), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);

            // Output is the 16 IV bytes plus the padded ciphertext: 20 input bytes pad to 32, so
            // the result is 48 bytes.
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (Exception e) {
            LogUtils.e("Failed to encrypt data with AES.", e);
            return null;
        }
    }

    /**
     * AES解密{@link #aesEncrypt(byte[], byte[])}的结果。失败（例如密钥不对）时返回null。
     */
    public static byte[] aesDecrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, AES),
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            // The ciphertext starts right after the IV; input shorter than 16 bytes gives a
            // negative length, fails inside the try and yields null.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            LogUtils.e("Failed to decrypt data with AES.", e);
            return null;
        }
    }

    /**
     * MD5摘要，返回32位小写十六进制字符串；失败时返回null。
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf drops sign extension, so byte 0xAB (-85) yields the high digit
                // a and the low digit b; forDigit gives lowercase letters.
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            LogUtils.e("Failed to digest text with MD5.", e);
            return null;
        }
    }
}
