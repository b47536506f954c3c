/*
 * Handles every login type's answer the same way. LoginThread calls the subclass's request and
 * posts the envelope, or null after an exception. Code 1 with a data object leads to loginSuccess,
 * which stores the user in the session, persists the login type and bind-email flag, and greets
 * the player. Any other answer reopens the form and reports error -200.
 */
package com.veldatix.sdk.inner.ui.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.veldatix.sdk.inner.base.LoginResult;
import com.veldatix.sdk.inner.base.UserSession;
import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.service.SdkApiClient;
import com.veldatix.sdk.inner.ui.BaseDialog;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.SdkUtils;

import org.json.JSONObject;

/**
 * Base of the login loading dialogs. The login request runs on LoginThread and its answer comes
 * back through messageHandler, where every login type succeeds or fails the same way.
 */
public abstract class LoginLoading extends BaseDialog {
    private final String loginType;
    private final String email;
    private final String password;
    private final ControlUI.DIALOG_TYPE form;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JsonEnvelope envelope = (JsonEnvelope) msg.obj;
            // All four checks are needed. A null envelope means the request threw, and state or
            // data may be absent from the answer. optInt defaults code to 0, so a missing code
            // counts as a failure.
            if (envelope != null && envelope.state != null && envelope.state.optInt("code", 0) == 1
                    && envelope.data != null) {
                loginSuccess(envelope.data);
            } else {
                // the form the player came from, again
                ControlUI.getInstance().showDialog(context, form, "");
                // The message is the server's msg, or empty when there is no state to read it
                // from.
                PlatformSdk.getInstance().onError(-200,
                        envelope == null || envelope.state == null ? "" : envelope.state.optString("msg"));
            }
        }
    };

    /**
     * email and password are null except for email accounts, which are saved to the account list.
     * form is the dialog shown again when the login fails.
     */
    protected LoginLoading(Context context, String loginType, String email, String password,
                           ControlUI.DIALOG_TYPE form) {
        super(TYPE.LOADING_DIALOG, context);
        this.loginType = loginType;
        this.email = email;
        this.password = password;
        this.form = form;
    }

    /**
     * The login request. It runs on the worker thread.
     */
    protected abstract JsonEnvelope request(SdkApiClient client);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_loading", "layout"));
        SdkUtils.setImmersiveMode(this);
        new LoginThread().start();
    }

    private void loginSuccess(JSONObject data) {
        UserSession session = PlatformSdk.getInstance().getLoginState();
        // The server's token becomes the LoginResult's sid.
        LoginResult result = new LoginResult(data.optString("uid"), data.optString("token"));
        session.currentUser = result;
        // Only an isBindEmail of 1 counts as bound; a missing value or any other value reads as
        // false.
        session.bindEmail = data.optInt("isBindEmail", 0) == 1;
        SdkUtils.saveString(context, "loginType", loginType);
        SdkUtils.saveBoolean(context, "isBindEmail", session.bindEmail);
        // Only email logins and registrations pass an email, so only they add to the saved account
        // list.
        if (email != null) {
            SdkUtils.addLoginInfo(context, session.loginInfoList, email, password);
        }
        // The welcome string is formatted with the email when there is one, else with the uid. For
        // example, a visitor whose uid is 1001 is greeted with 1001.
        String welcome = context.getString(context.getResources().getIdentifier("com_veldatix_sdk_welcome", "string",
                context.getPackageName()), email != null ? email : result.getUid());
        ControlUI.getInstance().showLoadingMessage(welcome);
        // The welcome goes on screen before the game is told of the login.
        PlatformSdk.getInstance().onLoginSuccess(result);
    }

    private class LoginThread extends Thread {
        @Override
        public void run() {
            JsonEnvelope envelope = null;
            try {
                envelope = request(PlatformSdk.getInstance().getApiClient());
            } catch (Exception e) {
                LogUtil.e("login request:" + e);
            }
            messageHandler.obtainMessage(0, envelope).sendToTarget();
        }
    }
}
