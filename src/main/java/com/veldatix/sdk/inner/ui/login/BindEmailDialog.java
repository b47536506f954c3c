/*
 * Collects an email and password, checks them and an agreement checkbox, then binds the email on a
 * background thread and reports the result back on the dialog's thread. onClick writes the trimmed
 * inputs into the email and password fields before it starts BindSubmitThread. That thread sends
 * them through the API client, records the server message in errorMessage and posts the server
 * code to messageHandler. The handler treats code 1 as success: it dismisses the dialog through
 * ControlUI, writes the credentials into the shared login session and saves them to the stored
 * account list. Any other code shows a failure toast with the message.
 */
package com.veldatix.sdk.inner.ui.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldatix.sdk.inner.base.UserSession;
import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.BaseDialog;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.SdkUtils;

public class BindEmailDialog extends BaseDialog implements View.OnClickListener {
    private EditText emailInput;
    private EditText passwordInput;
    private ImageView emailBackIcon;
    private ImageView passwordSwitchIcon;
    private ImageView treatyIcon;
    private TextView treatyText;
    private Button bindButton;
    /**
     * Reset to empty at the start of each attempt, then filled by the submit thread with the
     * server's msg or a localized exception text; the failure toast shows it after a colon.
     */
    private String errorMessage = ""; // bind error message
    /**
     * Trimmed inputs of the latest attempt. onClick sets them before the thread starts; the thread
     * sends them, and the success branch stores these same values.
     */
    private String email = "";
    private String password = "";
    /**
     * A one-element array serves as a mutable holder for the agreement checkbox. It starts checked
     * and bindViews resets it to checked.
     */
    final boolean treatyChecked[] = {true};

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so
     * handleMessage runs there and may touch the UI; msg.what carries the server code.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void handleMessage(Message msg) {
            // Only code 1 is success. A null reply, a missing code or an exception leaves 0, which
            // lands in the else branch; for example code 2 with msg "taken" gives the failure
            // text, a colon and "taken".
            if (msg.what == 1) {
                UserSession session = PlatformSdk.getInstance().getLoginState();
                ControlUI.getInstance().dismissDialog();
                // Overwrites the session's current login with the values that were just bound,
                // before they are added to the stored list below.
                session.currentLogin.setUsername(email);
                session.currentLogin.setPassword(password);
                // toast bind success
                PlatformSdk.getInstance().showToast(context.getString(context.getResources().getIdentifier("com_veldatix_sdk_bind_success", "string", context.getPackageName())));
                // save email
                SdkUtils.addLoginInfo(context, session.loginInfoList, email, password);

            } else { // error notice
                PlatformSdk.getInstance().showToast(
                        context.getString(context.getResources().getIdentifier("com_veldatix_sdk_bind_failed", "string", context.getPackageName())) + ":" + errorMessage);
            }
        }
    };

    /**
     * Registers as a login dialog with BaseDialog; the layout is set later, in onCreate.
     */
    public BindEmailDialog(Context context) {
        super(TYPE.LOGIN_DIALOG, context);
    }

    /**
     * Looks the views up in the layout set by onCreate, so it must run after setContentView, and
     * starts the checkbox checked with its red icon.
     */
    private void bindViews() {
        // get views
        emailInput = (EditText) findViewById(ResUtil.getResId("et_bind_email", "id"));
        passwordInput = (EditText) findViewById(ResUtil.getResId("et_bind_password", "id"));
        emailBackIcon = (ImageView) findViewById(ResUtil.getResId("iv_bind_email_back", "id"));
        passwordSwitchIcon = (ImageView) findViewById(ResUtil.getResId("iv_bind_password_switch", "id"));
        treatyIcon = (ImageView) findViewById(ResUtil.getResId("iv_bind_treaty", "id"));
        treatyText = (TextView) findViewById(ResUtil.getResId("tv_bind_treaty", "id"));
        bindButton = (Button) findViewById(ResUtil.getResId("btn_bind", "id"));

        // init state
        treatyIcon.setImageResource(ResUtil.getResId("com_veldatix_sdk_treaty_red", "drawable"));
        // Keeps the flag in step with the red icon drawn just above; red means agreed, gray means
        // not.
        treatyChecked[0] = true;

        // set Click Listener
        emailBackIcon.setOnClickListener(this);
        passwordSwitchIcon.setOnClickListener(this);
        treatyIcon.setOnClickListener(this);
        treatyText.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_bind_email", "layout"));
        // Runs after setContentView because bindViews reads its views from that layout.
        bindViews();
    }

    /**
     * On API 19 and above, gaining focus re-applies immersive sticky flags that hide the status
     * and navigation bars; losing focus, or any older API, only sets the window's fullscreen flag.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Routes clicks by comparing the view with the fields bound in bindViews.
     */
    @Override
    public void onClick(View v) {
        if (v == passwordSwitchIcon) {
            togglePasswordVisibility(passwordInput, passwordSwitchIcon);
        } else if (v == emailBackIcon) {
            // The back icon opens the email login dialog through ControlUI.
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_EMAIL, "");

        } else if (v == treatyText) {
            showTreatyDialog();

        } else if (v == treatyIcon) {
            // Flips the agreement state and swaps the icon to match it.
            if (treatyChecked[0]) {
                treatyIcon.setImageResource(ResUtil.getResId("com_veldatix_sdk_treaty_gray", "drawable"));
                treatyChecked[0] = false;

            } else {
                treatyIcon.setImageResource(ResUtil.getResId("com_veldatix_sdk_treaty_red", "drawable"));
                treatyChecked[0] = true;
            }

        } else if (v == bindButton) {
            // values from inputs
            email = emailInput.getText().toString().trim();
            // Checks run in the order email, password, agreement; the first that fails shows its
            // toast and nothing is sent. Only when all three pass does a new submit thread start.
            password = passwordInput.getText().toString().trim();

            // valid email address
            if (!SdkUtils.isValidEmail(email)) {
                // Toast email invalid
                PlatformSdk.getInstance().showToast(
                        context.getString(context.getResources().getIdentifier("com_veldatix_sdk_tip_email_error", "string", context.getPackageName())));

            } else if (!SdkUtils.isValidPassword(password)) {
                // Toast password invalid
                PlatformSdk.getInstance().showToast(
                        context.getString(context.getResources().getIdentifier("com_veldatix_sdk_tip_psd", "string", context.getPackageName())));

            } else if (!treatyChecked[0]) {
                // Toast not agree treaty
                PlatformSdk.getInstance().showToast(context.getString(context.getResources().getIdentifier("com_veldatix_sdk_tip_treaty", "string", context.getPackageName())));

            } else {
                // bind submit thread start
                new BindSubmitThread().start();
            }
        }
    }

    /**
     * Sends exactly one message per attempt. code stays 0 for a null envelope, null state, a
     * missing "code" or any exception.
     */
    private class BindSubmitThread extends Thread {
        @Override
        public void run() {
            int code = 0; // failure unless the server reports otherwise
            // Cleared first so that a message from an earlier attempt is not shown for this one.
            errorMessage = "";
            try {
                // The network call runs here, off the dialog's thread.
                JsonEnvelope envelope = PlatformSdk.getInstance().getApiClient().bindEmail(email, password);
                if (envelope != null && envelope.state != null) {
                    // A reply without a code yields 0 and so counts as failure.
                    code = envelope.state.optInt("code", 0);
                    errorMessage = envelope.state.optString("msg");
                }

            } catch (Exception e) {
                // An exception replaces the message with a localized error text; code stays 0, so
                // the failure toast shows that text.
                errorMessage = context.getString(context.getResources().getIdentifier("com_veldatix_sdk_bind_exception", "string", context.getPackageName()));
                LogUtil.e(errorMessage);
                e.printStackTrace();
            }
            // Sent once after the try block, whatever happened; the code becomes msg.what for
            // messageHandler.
            messageHandler.sendEmptyMessage(code);
        }
    }
}
