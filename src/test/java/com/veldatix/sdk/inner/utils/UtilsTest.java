/*
 * Checks SdkUtils' e-mail, password and saved-account rules, AESUtils' encryption and Base64Util's
 * decoding; Robolectric supplies the Android Context that the saved accounts need.
 */
package com.veldatix.sdk.inner.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.veldatix.sdk.inner.base.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void emailAndPasswordRules() {
        // Rejected inputs include one with no '@', one whose domain has no dot, one with a space,
        // and null.
        assertTrue(SdkUtils.isValidEmail("ann.lee+1@mail.example.com"));
        assertFalse(SdkUtils.isValidEmail("abc"));
        assertFalse(SdkUtils.isValidEmail("abc@mail"));
        assertFalse(SdkUtils.isValidEmail("a b@mail.test"));
        assertFalse(SdkUtils.isValidEmail(null));
        // Lengths 6 and 20 pass while 5 and 21 fail, so both limits are inclusive; a space or '!'
        // fails.
        assertTrue(SdkUtils.isValidPassword("abc123"));
        assertTrue(SdkUtils.isValidPassword("a1234567890123456789"));
        assertFalse(SdkUtils.isValidPassword("abc12"));
        assertFalse(SdkUtils.isValidPassword("a12345678901234567890"));
        assertFalse(SdkUtils.isValidPassword("abc 123"));
        assertFalse(SdkUtils.isValidPassword("abc12!"));
    }

    @Test
    public void savedAccountsKeepOnePerUsernameNewestLast() {
        Context context = RuntimeEnvironment.getApplication();
        SdkUtils.addLoginInfo(context, null, "a@mail.test", "pw0001");
        SdkUtils.addLoginInfo(context, null, "b@mail.test", "pw0002");
        SdkUtils.addLoginInfo(context, null, "a@mail.test", "pw0003");
        List<AccountInfo> saved = SdkUtils.getLoginInfoList(context);
        assertEquals(2, saved.size());
        assertEquals("b@mail.test", saved.get(0).getUsername());
        assertEquals("a@mail.test", saved.get(1).getUsername());
        assertEquals("pw0003", saved.get(1).getPassword());

        SdkUtils.removeLoginInfo(context, saved, "b@mail.test");
        // Reading again checks that the removal was stored, not only made on the list passed in.
        saved = SdkUtils.getLoginInfoList(context);
        assertEquals(1, saved.size());
        assertEquals("a@mail.test", saved.get(0).getUsername());
    }

    @Test
    public void aesRoundTripIsDeterministicPerKey() throws Exception {
        String cipher = AESUtils.encrypt("YOUR_APP_KEY", "secret1");
        assertEquals(cipher, AESUtils.encrypt("YOUR_APP_KEY", "secret1"));
        // 32 hex digits are 16 bytes, so the 7-character input encrypts to 16 bytes, written as
        // upper-case hex.
        assertTrue(cipher.matches("[0-9A-F]{32}"));
        assertNotEquals(cipher, AESUtils.encrypt("OTHER_KEY", "secret1"));
        assertEquals("secret1", AESUtils.decrypt("YOUR_APP_KEY", cipher));
        // The same text as before ECB was asked for without an IV: the server reads it unchanged.
        assertEquals("0D1A6F163D73FA36643AC3281E4E1A6CF21162CFA177FB9DEF19EBA593B14DAD",
                AESUtils.encrypt("YOUR_APP_KEY", "secret1-longer-than-a-block"));
    }

    @Test
    public void base64DecodesPaddingAndRefusesBadInput() {
        assertArrayEquals("abc".getBytes(), Base64Util.decode("YWJj"));
        assertArrayEquals("ab".getBytes(), Base64Util.decode("YWI="));
        assertArrayEquals("a".getBytes(), Base64Util.decode("YQ=="));
        // A newline inside the text is skipped; empty input gives an empty array, not null.
        assertArrayEquals("hello world".getBytes(), Base64Util.decode("aGVsbG8g\nd29ybGQ="));
        assertArrayEquals(new byte[0], Base64Util.decode(""));
        // Null means refused: a length that is not a multiple of 4, a character outside the
        // alphabet, and "YR==", whose characters and length are valid.
        assertNull(Base64Util.decode("YWJ"));
        assertNull(Base64Util.decode("YW*j"));
        assertNull(Base64Util.decode("YR=="));
    }
}
