/*
 * Covers sign-in through the login screen's Facebook and Google icons. Each icon makes the SDK
 * start the provider's screen for a result. The test answers that screen with result extras, then
 * checks Unity's message and the login type the SDK saved. Other tests cover logout, the
 * welcome-back dialog chosen by the saved "loginType" with its switch and enter buttons, and
 * logout before any login.
 */
package com.fentevex.fentevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.account.notice.VisitorWelcomeBackDialog;
import com.veldatix.sdk.inner.ui.account.notice.EmailWelcomeBackDialog;
import com.veldatix.sdk.inner.ui.account.notice.GoogleWelcomeBackDialog;
import com.veldatix.sdk.inner.ui.account.notice.FacebookWelcomeBackDialog;
import com.veldatix.sdk.inner.ui.login.LoginMainDialog;
import com.veldatix.sdk.inner.utils.SdkUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends GameHarness {

    /** Taps a sign-in icon and returns the sign-in screen the SDK started for a result. */
    private ShadowActivity.IntentForResult signIn(String icon) {
        activity.Login();
        tap(awaitDialog(LoginMainDialog.class), icon);
        // get removes the started intent, so each sign-in consumes exactly one.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    @Test
    public void facebookLoginGivesTheServersToken() {
        ShadowActivity.IntentForResult screen = signIn("veldatix_login_facebook");
        // The Facebook screen is started with the Facebook library's own login request code.
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, screen.requestCode);
        // These two extras alone are enough for the SDK to get a token from the server.
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb42").putExtra("access_token", "fbtoken"));
        assertTrue(await("HG6kwanSDK.Login").startsWith("HG6kwanSDK.LoginSuccess("));
        assertEquals("facebook", SdkUtils.getSavedString(activity, "loginType"));
    }

    @Test
    public void facebookCancelledFails() {
        answer(signIn("veldatix_login_facebook"), Activity.RESULT_CANCELED, null);
        assertEquals("HG6kwanSDK.LoginFail(-200|facebook login cancelled)", await("HG6kwanSDK.Login"));
    }

    @Test
    public void googleLoginGivesTheServersToken() {
        ShadowActivity.IntentForResult screen = signIn("veldatix_login_google");
        // The Google screen is started with request code 3222, which the welcome-back test also
        // checks.
        assertEquals(3222, screen.requestCode);
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("id", "g7").putExtra("email", "g7@mail.test")
                .putExtra("idToken", "gtoken"));
        assertTrue(await("HG6kwanSDK.Login").startsWith("HG6kwanSDK.LoginSuccess("));
        assertEquals("google", SdkUtils.getSavedString(activity, "loginType"));
        // Logout signs the Google account out too.
        activity.Logout();
        assertEquals("HG6kwanSDK.LogoutSuccess()", await("HG6kwanSDK.Logout"));
        // Logout clears the Google login flag along with the session.
        assertFalse(PlatformSdk.getInstance().getLoginState().isGoogleLogin);
    }

    @Test
    public void googleSignInFailureFails() {
        answer(signIn("veldatix_login_google"), Activity.RESULT_CANCELED, null);
        // A cancelled Google screen yields LoginFail with -200.
        assertEquals("HG6kwanSDK.LoginFail(-200|google login fail)", await("HG6kwanSDK.Login"));
    }

    @Test
    public void afterLogoutLoginWelcomesBackAndEntersTheSameWay() {
        String first = visitorLogin();
        activity.Logout();
        assertEquals("HG6kwanSDK.LogoutSuccess()", await("HG6kwanSDK.Logout"));
        activity.Login();
        tap(awaitDialog(VisitorWelcomeBackDialog.class), "btn_welcome_enter");
        assertTrue(await("HG6kwanSDK.Login").startsWith("HG6kwanSDK.LoginSuccess("));
        // The last Unity message is the second login's success, and its token differs from the
        // first.
        assertTrue(!first.equals(unity().get(unity().size() - 1)));
    }

    @Test
    public void welcomeBackDialogFollowsTheSavedTypeAndCanSwitch() {
        SdkUtils.addLoginInfo(activity, null, "eve@mail.test", "secret1");
        // The account and login type are saved directly, so Login chooses the email welcome-back
        // dialog and shows that account.
        SdkUtils.saveString(activity, "loginType", "email");
        activity.Login();
        EmailWelcomeBackDialog email = awaitDialog(EmailWelcomeBackDialog.class);
        assertEquals("eve@mail.test", ((TextView) view(email, "tv_welcome_account")).getText().toString());
        // The switch leaves welcome-back for the main login screen.
        tap(email, "tv_welcome_switch");
        awaitDialog(LoginMainDialog.class);

        // Changing only the saved type between Login calls changes the welcome-back dialog class.
        // Entering from it starts the provider's screen directly.
        SdkUtils.saveString(activity, "loginType", "facebook");
        activity.Login();
        tap(awaitDialog(FacebookWelcomeBackDialog.class), "btn_welcome_enter");
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        SdkUtils.saveString(activity, "loginType", "google");
        activity.Login();
        tap(awaitDialog(GoogleWelcomeBackDialog.class), "btn_welcome_enter");
        assertEquals(3222, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void logoutWithoutLoginFails() {
        activity.Logout();
        // Logout without a login reports through LoginFail with -400, not a logout message.
        assertEquals("HG6kwanSDK.LoginFail(-400|Not logged in)", await("HG6kwanSDK.Login"));
    }
}
