/*
 * Drives the login screens the way a player would, and reads what Unity receives and what the SDK
 * saves. The tests cover a visitor login followed by the bind-email prompt, and registration
 * followed by a prefilled email form after logout. They also cover a wrong password, input checks
 * that stop a login before any request, the saved-accounts dropdown, and the terms dialog. Each
 * test starts after the harness has launched the game and consumed its init message.
 */
package com.fentevex.fentevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.login.BindEmailDialog;
import com.veldatix.sdk.inner.ui.login.LoginEmailDialog;
import com.veldatix.sdk.inner.ui.login.LoginMainDialog;
import com.veldatix.sdk.inner.utils.SdkUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GameHarness {

    @Test
    public void visitorLoginGivesTheTokenThenAsksToBindAnEmail() {
        String success = visitorLogin();
        assertEquals("HG6kwanSDK.LoginSuccess(" + PlatformSdk.getInstance().getLoginState().currentUser.getSid() + ")", success);
        assertEquals("visitor", SdkUtils.getSavedString(activity, "loginType"));
        // The bind-email prompt is timed, so the UI clock is first moved on two seconds. The
        // settle inside awaitDialog does not move that clock.
        wait(2000);
        awaitDialog(BindEmailDialog.class);
    }

    @Test
    public void registerLogsInAndTheEmailLoginIsPrefilledNextTime() {
        String registered = register("ann@mail.test", "secret1");
        // A token between the parentheses makes the message longer than the bare prefix with empty
        // parentheses.
        assertTrue(registered.length() > "HG6kwanSDK.LoginSuccess()".length());
        activity.Logout();
        await("HG6kwanSDK.LogoutSuccess(");
        // The email screen is prefilled with the saved account.
        LoginEmailDialog form = openEmailLogin();
        assertEquals("ann@mail.test", ((EditText) view(form, "et_login_email")).getText().toString());
        // No password is typed here, so this login succeeds only if the prefilled form also holds
        // the saved password.
        tap(form, "btn_login_email");
        String again = await("HG6kwanSDK.LoginSuccess(");
        // The second login must deliver a different token from the registration login.
        assertTrue(!again.equals(registered));
    }

    @Test
    public void wrongPasswordFailsAndShowsTheFormAgain() {
        register("bob@mail.test", "secret1");
        activity.Logout();
        // The prefix "HG6kwanSDK.Login" matches both LoginSuccess and LoginFail but not
        // LogoutSuccess, so the unawaited logout message is skipped.
        assertEquals("HG6kwanSDK.LoginFail(-200|wrong email or password)", emailLogin("wrong12"));
        // After the failure the email form is shown again instead of being closed.
        awaitDialog(LoginEmailDialog.class);
    }

    @Test
    public void invalidInputsAreRefusedBeforeAnyRequest() {
        LoginEmailDialog form = openEmailLogin();
        type(form, "et_login_email", "abc");
        type(form, "et_login_password", "secret1");
        tap(form, "btn_login_email");
        settle();
        // "abc" is refused as an email before the password is looked at. The check reads the text
        // of the latest toast.
        assertEquals(activity.getString(R.string.com_veldatix_sdk_tip_email_error), ShadowToast.getTextOfLatestToast());
        type(form, "et_login_email", "abc@mail.test");
        type(form, "et_login_password", "abc");
        tap(form, "btn_login_email");
        settle();
        // With a valid email now typed, a three-character password is refused with the password
        // tip.
        assertEquals(activity.getString(R.string.com_veldatix_sdk_tip_psd), ShadowToast.getTextOfLatestToast());
        assertEquals(form, ControlUI.dialog);
        // The form is still the current dialog, and only the init message is in the Unity log, so
        // neither tap produced a LoginSuccess or LoginFail.
        assertEquals(1, unity().size());
    }

    @Test
    public void savedAccountsListNewestFirstAndCanPickOrDelete() {
        // Accounts are saved directly, oldest first; the one added last is expected first in both
        // the form and the list.
        SdkUtils.addLoginInfo(activity, null, "old@mail.test", "oldpw1");
        SdkUtils.addLoginInfo(activity, null, "new@mail.test", "newpw1");
        LoginEmailDialog form = openEmailLogin();
        EditText email = (EditText) view(form, "et_login_email");
        EditText password = (EditText) view(form, "et_login_password");
        assertEquals("new@mail.test", email.getText().toString());
        // The arrow opens the saved accounts as a ListView inside a popup window, which is fetched
        // as the application's latest popup.
        tap(form, "iv_arrow_dow");
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Newest first means row 0 holds the newer account and row 1 the older one.
        TextView oldRow = rowText(list, 1);
        assertEquals("old@mail.test", oldRow.getText().toString());
        oldRow.performClick();
        assertEquals("old@mail.test", email.getText().toString());
        assertEquals("oldpw1", password.getText().toString());

        tap(form, "iv_arrow_dow");
        settle();
        list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(2).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming deletes the newer account, so only the older one remains.
        assertEquals(1, SdkUtils.getLoginInfoList(activity).size());
        assertEquals("old@mail.test", SdkUtils.getLoginInfoList(activity).get(0).getUsername());
    }

    private static TextView rowText(ListView list, int position) {
        // Child 1 of a row is a group whose first child holds the account text. A change to the
        // row layout breaks this lookup.
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(position, null, list);
        return (TextView) ((android.view.ViewGroup) row.getChildAt(1)).getChildAt(0);
    }

    @Test
    public void termsTextOpensThePolicy() {
        activity.Login();
        tap(awaitDialog(LoginMainDialog.class), "veldatix_treaty_tv");
        // The terms dialog is taken from Robolectric's latest dialog rather than from
        // ControlUI.dialog.
        Dialog terms = ShadowDialog.getLatestDialog();
        String text = ((TextView) view(terms, "tv_treaty_content")).getText().toString();
        assertTrue(text, text.startsWith("Terms of Service and Privacy Policy"));
        tap(terms, "btn_treaty");
        // The button below the terms closes that dialog.
        assertTrue(!terms.isShowing());
    }
}
