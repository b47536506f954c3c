/*
 * Robolectric tests for the email account flows: binding a visitor to an email, changing the
 * password, and resetting it with a mailed code. Each test drives the dialogs by typing into and
 * tapping their views and waits for dialogs or toasts. It then checks the saved account list and
 * whether logins with the old or new password succeed. The wrong-input tests check that the same
 * dialog stays open and the old password still works.
 */
package com.fentevex.fentevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.ui.login.BindEmailDialog;
import com.veldatix.sdk.inner.ui.login.LoginEmailDialog;
import com.veldatix.sdk.inner.ui.login.PasswordModifyDialog;
import com.veldatix.sdk.inner.ui.login.PasswordResetDialog;
import com.veldatix.sdk.inner.ui.login.PasswordRetrieveDialog;
import com.veldatix.sdk.inner.utils.SdkUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends GameHarness {

    private void awaitToast(String text) {
        // Polls up to 200 settle rounds; if the toast never appears, the assertion after the loop
        // fails showing both texts.
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            settle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorBindsAnEmailAndCanThenLogInWithIt() {
        visitorLogin();
        wait(2000);
        BindEmailDialog bind = awaitDialog(BindEmailDialog.class);
        type(bind, "et_bind_email", "vic@mail.test");
        type(bind, "et_bind_password", "bound1");
        tap(bind, "btn_bind");
        awaitToast(activity.getString(R.string.com_veldatix_sdk_bind_success));
        // A successful bind leaves no dialog open.
        assertEquals(null, ControlUI.dialog);
        assertEquals("vic@mail.test", SdkUtils.getLoginInfoList(activity).get(0).getUsername());

        activity.Logout();
        assertTrue(emailLogin("bound1").startsWith("HG6kwanSDK.LoginSuccess("));
    }

    private PasswordModifyDialog openModify() {
        register("carl@mail.test", "secret1");
        activity.Logout();
        tap(openEmailLogin(), "tv_modify_password");
        // The modify dialog fills the email from the current login, so the tests type only the two
        // passwords.
        return awaitDialog(PasswordModifyDialog.class);
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        PasswordModifyDialog modify = openModify();
        type(modify, "et_modify_password_old", "secret1");
        type(modify, "et_modify_password_new", "secret2");
        tap(modify, "btn_modify");
        awaitDialog(LoginEmailDialog.class);
        // onSuccess saved the new password over the registered one for this single account.
        assertEquals("secret2", SdkUtils.getLoginInfoList(activity).get(0).getPassword());
        assertEquals("HG6kwanSDK.LoginFail(-200|wrong email or password)", emailLogin("secret1"));
        assertTrue(emailLogin("secret2").startsWith("HG6kwanSDK.LoginSuccess("));
    }

    @Test
    public void wrongOldPasswordChangesNothing() {
        PasswordModifyDialog modify = openModify();
        type(modify, "et_modify_password_old", "nottheone1");
        type(modify, "et_modify_password_new", "secret2");
        tap(modify, "btn_modify");
        awaitToast("wrong password");
        // On a server error the modify dialog stays the current one.
        assertEquals(modify, ControlUI.dialog);
        assertTrue(emailLogin("secret1").startsWith("HG6kwanSDK.LoginSuccess("));
    }

    private PasswordResetDialog requestCode() {
        register("dana@mail.test", "secret1");
        activity.Logout();
        tap(openEmailLogin(), "tv_retrieve_password");
        PasswordRetrieveDialog retrieve = awaitDialog(PasswordRetrieveDialog.class);
        type(retrieve, "et_retrieve_email", "dana@mail.test");
        tap(retrieve, "btn_retrieve");
        PasswordResetDialog reset = awaitDialog(PasswordResetDialog.class);
        // The reset dialog shows the email passed on by the retrieve step.
        assertEquals("dana@mail.test", ((TextView) view(reset, "tv_reset_email")).getText().toString());
        return reset;
    }

    @Test
    public void mailedCodeSetsANewPassword() {
        PasswordResetDialog reset = requestCode();
        // The test server hands out the code it generated for this email.
        type(reset, "et_reset_code", server.emailCode("dana@mail.test"));
        type(reset, "et_reset_password", "secret3");
        tap(reset, "btn_reset");
        awaitDialog(LoginEmailDialog.class);
        assertEquals("HG6kwanSDK.LoginFail(-200|wrong email or password)", emailLogin("secret1"));
        assertTrue(emailLogin("secret3").startsWith("HG6kwanSDK.LoginSuccess("));
    }

    @Test
    public void wrongCodeChangesNothing() {
        PasswordResetDialog reset = requestCode();
        String code = server.emailCode("dana@mail.test");
        // Any code that differs from the real one will do: 000000, unless the real code is 000000,
        // in which case 111111.
        type(reset, "et_reset_code", code.equals("000000") ? "111111" : "000000");
        type(reset, "et_reset_password", "secret3");
        tap(reset, "btn_reset");
        awaitToast("wrong code");
        // The failed check keeps the reset dialog open and the password unchanged.
        assertEquals(reset, ControlUI.dialog);
        assertTrue(emailLogin("secret1").startsWith("HG6kwanSDK.LoginSuccess("));
    }
}
