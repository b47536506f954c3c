package com.fentevex.fentevex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veldatix.sdk.inner.base.ChannelInfoStore;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.account.notice.WelcomeBackDialog;
import com.veldatix.sdk.inner.ui.login.LoginEmailDialog;
import com.veldatix.sdk.inner.ui.login.LoginMainDialog;
import com.veldatix.sdk.inner.ui.login.RegisterDialog;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.ui.ScreenInfo;
import com.veldatix.sdk.inner.utils.PayInfoCache;
import com.veldatix.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as the README does: the stand-in server on this machine, sdk.server pointing at
 * it, then UnityPlayerActivity, whose onCreate initialises the SDK. Helpers play the game's and
 * the player's part and read what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected SdkServer server;
    protected ActivityController<UnityPlayerActivity> game;
    protected UnityPlayerActivity activity;
    private int seen;

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("sdk.server");
    }

    /** Whether the player has granted storage access before the game starts. */
    protected boolean storageGranted() {
        return true;
    }

    /** A new process: the SDK's singletons start empty. */
    protected static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[] {PlatformSdk.class, PayInfoCache.class, ChannelInfoStore.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ControlUI.dialog = null;
        ScreenInfo.orientation = -1;
    }

    @Before
    public void startGame() throws Exception {
        resetSdk();
        server = new SdkServer("YOUR_APP_KEY");
        System.setProperty("sdk.server", server.start());
        Application app = RuntimeEnvironment.getApplication();
        // An installed app is signed; the Facebook key hash is read from its signature.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("30820100")};
        if (storageGranted()) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = game.get();
        await("HG6kwanSDK.onInit(");
    }

    /** Opens the email login from the login screen, passing the welcome-back dialog if one shows. */
    protected LoginEmailDialog openEmailLogin() {
        activity.Login();
        settle();
        if (ControlUI.dialog instanceof WelcomeBackDialog) {
            tap(ControlUI.dialog, "tv_welcome_switch");
        }
        tap(awaitDialog(LoginMainDialog.class), "veldatix_login_email");
        return awaitDialog(LoginEmailDialog.class);
    }

    protected String register(String email, String password) {
        tap(openEmailLogin(), "tv_reg_email");
        RegisterDialog form = awaitDialog(RegisterDialog.class);
        type(form, "et_reg_email", email);
        type(form, "et_reg_password", password);
        tap(form, "btn_reg");
        return await("HG6kwanSDK.LoginSuccess(");
    }

    protected String visitorLogin() {
        activity.Login();
        tap(awaitDialog(LoginMainDialog.class), "veldatix_login_visitor");
        return await("HG6kwanSDK.LoginSuccess(");
    }

    /** Logs in with the saved email account and that password; returns LoginSuccess or LoginFail. */
    protected String emailLogin(String password) {
        LoginEmailDialog form = openEmailLogin();
        type(form, "et_login_password", password);
        tap(form, "btn_login_email");
        return await("HG6kwanSDK.Login");
    }

    /** Everything Unity received, as "object.method(text)". */
    protected List<String> unity() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the UI thread until Unity receives a new message starting with prefix, and returns it. */
    protected String await(String prefix) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            List<String> messages = unity();
            for (int i = seen; i < messages.size(); i++) {
                if (messages.get(i).startsWith(prefix)) {
                    seen = i + 1;
                    return messages.get(i);
                }
            }
            settle();
        }
        fail("Unity never received " + prefix + "; it received " + unity());
        return null;
    }

    /** Runs the UI thread until the SDK shows a dialog of that type, and returns it. */
    protected <T extends Dialog> T awaitDialog(Class<T> type) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            if (type.isInstance(ControlUI.dialog) && ControlUI.dialog.isShowing()) {
                return type.cast(ControlUI.dialog);
            }
            settle();
        }
        fail("no " + type.getSimpleName() + " shown; the dialog is " + ControlUI.dialog);
        return null;
    }

    /** Lets worker threads answer and runs what they hand to the UI thread. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the UI thread, for the SDK's timed dialogs. */
    protected void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static View view(Dialog dialog, String idName) {
        return dialog.findViewById(ResUtil.getResId(idName, "id"));
    }

    protected static void tap(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
    }

    protected static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }
}
