/*
 * Changes the password of an email account through a form built on FormDialog. bindViews fills the
 * email field from the current login. A click on the modify button copies the three fields and, if
 * checkInputs accepts them, calls submit(). request is the override that sends modifyPassword, and
 * onSuccess stores the new password in the saved account list and returns to the email login
 * dialog. The back icon returns there without sending anything.
 */
package com.veldatix.sdk.inner.ui.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.service.SdkApiClient;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.SdkUtils;

/**
 * Change password: email, old and new password. The saved account takes the new password.
 */
public class PasswordModifyDialog extends FormDialog {
    private EditText emailInput;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private View backIcon;
    private View modifyButton;
    /**
     * Copied from the fields at click time, so request and onSuccess use the same values even if
     * the user edits the form while the call is pending.
     */
    private String email;
    private String oldPassword;
    private String newPassword;

    public PasswordModifyDialog(Context context) {
        super(context, "com_veldatix_sdk_modify_password");
    }

    @Override
    protected void bindViews() {
        emailInput = (EditText) findViewById(ResUtil.getResId("et_modify_email", "id"));
        oldPasswordInput = (EditText) findViewById(ResUtil.getResId("et_modify_password_old", "id"));
        newPasswordInput = (EditText) findViewById(ResUtil.getResId("et_modify_password_new", "id"));
        backIcon = view("iv_modify_back");
        modifyButton = view("btn_modify");
        // Prefilled with the username of currentLogin, so the form opens with the account's email
        // already in place.
        emailInput.setText(PlatformSdk.getInstance().getLoginState().currentLogin.getUsername());
    }

    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_EMAIL, "");
        } else if (v == modifyButton) {
            email = text(emailInput);
            oldPassword = text(oldPasswordInput);
            newPassword = text(newPasswordInput);
            if (checkInputs(email, oldPassword, newPassword)) {
                submit();
            }
        }
    }

    @Override
    protected JsonEnvelope request(SdkApiClient client) {
        return client.modifyPassword(email, oldPassword, newPassword);
    }

    @Override
    protected void onSuccess() {
        // addLoginInfo replaces any saved entry for this email and puts it last, so the saved
        // password for the email becomes newPassword.
        SdkUtils.addLoginInfo(context, PlatformSdk.getInstance().getLoginState().loginInfoList, email, newPassword);
        PlatformSdk.getInstance().showToast(tip("com_veldatix_sdk_modify_success"));
        ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_EMAIL, "");
    }
}
