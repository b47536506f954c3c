/*
 * Second step of a forgotten-password reset. The email comes from the previous step through the
 * constructor, and the user types the mailed code and a new password. The reset button calls
 * submit(), whose request override makes two server calls in order. On success the new password is
 * saved for the email and the email login dialog opens; the back icon returns to the retrieve
 * step.
 */
package com.veldatix.sdk.inner.ui.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.service.SdkApiClient;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.SdkUtils;

/**
 * Forgotten password, second step: the mailed code and a new password for the email. The code is
 * checked first, then the password is set.
 */
public class PasswordResetDialog extends FormDialog {
    /**
     * Fixed at construction and shown read-only in tv_reset_email; both server calls use it, so
     * the code is checked against this address.
     */
    private final String email;
    private EditText codeInput;
    private EditText passwordInput;
    private View backIcon;
    private View resetButton;
    private String code;
    private String password;

    public PasswordResetDialog(Context context, String email) {
        super(context, "com_veldatix_sdk_reset_password");
        this.email = email;
    }

    @Override
    protected void bindViews() {
        ((TextView) findViewById(ResUtil.getResId("tv_reset_email", "id"))).setText(email);
        codeInput = (EditText) findViewById(ResUtil.getResId("et_reset_code", "id"));
        passwordInput = (EditText) findViewById(ResUtil.getResId("et_reset_password", "id"));
        backIcon = view("iv_reset_back");
        resetButton = view("btn_reset");
    }

    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.RETRIEVE_PASSWORD, "");
        } else if (v == resetButton) {
            code = text(codeInput);
            password = text(passwordInput);
            // Only the password goes to checkInputs; the code is judged by the server in request.
            if (checkInputs(null, password)) {
                submit();
            }
        }
    }

    @Override
    protected JsonEnvelope request(SdkApiClient client) {
        JsonEnvelope checked = client.checkEmailCode(email, code);
        // Only a state whose code is 1 counts as a valid code. A missing state or any other code
        // returns the check's own envelope, so retrievePassword is never sent; for example a state
        // with code 0 stops here and the check's result is what the base dialog receives.
        if (checked.state == null || checked.state.optInt("code", 0) != 1) {
            return checked;
        }
        // The code is sent again with the new password, after it has already been accepted by
        // checkEmailCode.
        return client.retrievePassword(email, password, code);
    }

    @Override
    protected void onSuccess() {
        SdkUtils.addLoginInfo(context, PlatformSdk.getInstance().getLoginState().loginInfoList, email, password);
        PlatformSdk.getInstance().showToast(tip("com_veldatix_sdk_reset_success"));
        ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_EMAIL, "");
    }
}
