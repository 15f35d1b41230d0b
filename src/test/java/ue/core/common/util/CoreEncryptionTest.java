/*
 * Checks that SharedPreferencesUtils stores a cryptographic string in encoded form and decodes it
 * on read. It also checks that AES encryption in EncryptDecryptUtils gives different ciphertexts
 * for equal input, that each ciphertext decrypts, and that a bad key length or too-short input
 * yields null instead of an exception. MD5 output is checked as lower-case hex.
 */
package ue.core.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The AES encoding of the principal kept in shared preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreEncryptionTest {

    @Test
    public void encryptedPreferenceReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        String token = "0123456789abcdef0123456789abcdef";

        SharedPreferencesUtils.putCryptographicString(context, "principal", "accessToken", token);

        // A plain getString returns the stored form, which must not contain the token in clear.
        String stored = SharedPreferencesUtils.getString(context, "principal", "accessToken", null);
        assertFalse(stored.contains(token));
        assertEquals(token, SharedPreferencesUtils.getCryptographicString(context, "principal", "accessToken", null));
        // For a missing key the given default comes back unchanged.
        assertEquals("none", SharedPreferencesUtils.getCryptographicString(context, "principal", "absent", "none"));
    }

    @Test
    public void aesRoundTripUsesAFreshIvEachTime() {
        // The 32 hex characters of an MD5 digest give a 32-byte key, the length AES-256 takes.
        byte[] key = EncryptDecryptUtils.md5("key").getBytes(StandardCharsets.UTF_8);
        byte[] data = "销售单 S190101".getBytes(StandardCharsets.UTF_8);

        byte[] first = EncryptDecryptUtils.aesEncrypt(data, key);
        byte[] second = EncryptDecryptUtils.aesEncrypt(data, key);

        // Two encryptions of the same data differ, which shows that a fresh IV is used each time.
        // Both must still decrypt to the original.
        assertFalse(Arrays.equals(first, second));
        assertArrayEquals(data, EncryptDecryptUtils.aesDecrypt(first, key));
        assertArrayEquals(data, EncryptDecryptUtils.aesDecrypt(second, key));
        // A 5-byte key is not a valid AES key length, and a 3-byte input cannot be decrypted. Both
        // calls return null.
        assertNull(EncryptDecryptUtils.aesEncrypt(data, new byte[5]));
        assertNull(EncryptDecryptUtils.aesDecrypt(new byte[3], key));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // "abc" hashes to the standard MD5 test vector, which pins the digest and its lower-case
        // hex form.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptDecryptUtils.md5("abc"));
    }
}
