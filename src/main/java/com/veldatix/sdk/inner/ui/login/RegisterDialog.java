/*
 * Collects an email and password for a new account and hands them to the register loading screen,
 * without calling submit() or the server itself. The terms icon toggles treatyChecked and its
 * image, the terms text opens the terms dialog, and the back icon returns to the email login
 * dialog.
 */
package com.veldatix.sdk.inner.ui.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.ResUtil;

/**
 * Register by email: email, password and the terms tick, then RegisterLoading.
 */
public class RegisterDialog extends FormDialog {
    private EditText emailInput;
    private EditText passwordInput;
    private View backIcon;
    private ImageView treatyIcon;
    private View treatyText;
    private View registerButton;
    /**
     * Starts ticked, which is why bindViews shows the red image at first.
     */
    private boolean treatyChecked = true;

    public RegisterDialog(Context context) {
        super(context, "com_veldatix_sdk_register");
    }

    @Override
    protected void bindViews() {
        emailInput = (EditText) findViewById(ResUtil.getResId("et_reg_email", "id"));
        passwordInput = (EditText) findViewById(ResUtil.getResId("et_reg_password", "id"));
        backIcon = view("iv_reg_back");
        treatyIcon = (ImageView) view("iv_reg_treaty");
        treatyText = view("tv_reg_treaty");
        registerButton = view("btn_reg");
        treatyIcon.setImageResource(ResUtil.getResId("com_veldatix_sdk_treaty_red", "drawable"));
    }

    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_EMAIL, "");
        } else if (v == treatyText) {
            showTreatyDialog();
        } else if (v == treatyIcon) {
            treatyChecked = !treatyChecked;
            // Red means ticked and gray unticked, matching the flag just flipped.
            treatyIcon.setImageResource(ResUtil.getResId(
                    treatyChecked ? "com_veldatix_sdk_treaty_red" : "com_veldatix_sdk_treaty_gray", "drawable"));
        } else if (v == registerButton) {
            String email = text(emailInput);
            String password = text(passwordInput);
            if (!checkInputs(email, password)) {
                return;
            }
            // Input checks come first, so a bad email or password is reported before the terms
            // tip.
            if (!treatyChecked) {
                PlatformSdk.getInstance().showToast(tip("com_veldatix_sdk_tip_treaty"));
                return;
            }
            // The values as typed go to the loading screen, which takes over from here.
            ControlUI.getInstance().showRegisterLoading(email, password);
        }
    }
}
