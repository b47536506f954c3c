/*
 * First step of a forgotten-password reset. A click on the send button copies the email and, if
 * checkInputs accepts it, calls submit(), whose request asks the server to mail a code. onSuccess
 * shows a toast and opens the reset dialog, handing it the email as the dialog argument so the
 * second step works on the same address.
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

/**
 * Forgotten password, first step: the server mails a code to the email, then the reset form opens
 * for it.
 */
public class PasswordRetrieveDialog extends FormDialog {
    private EditText emailInput;
    private View backIcon;
    private View sendButton;
    private String email;

    public PasswordRetrieveDialog(Context context) {
        super(context, "com_veldatix_sdk_retrieve_password");
    }

    @Override
    protected void bindViews() {
        emailInput = (EditText) findViewById(ResUtil.getResId("et_retrieve_email", "id"));
        backIcon = view("iv_retrieve_back");
        sendButton = view("btn_retrieve");
    }

    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_EMAIL, "");
        } else if (v == sendButton) {
            email = text(emailInput);
            if (checkInputs(email)) {
                submit();
            }
        }
    }

    @Override
    protected JsonEnvelope request(SdkApiClient client) {
        // Only the email is sent; the code the user needs arrives by mail and is typed into the
        // reset dialog.
        return client.getEmailCode(email);
    }

    @Override
    protected void onSuccess() {
        PlatformSdk.getInstance().showToast(tip("com_veldatix_sdk_code_sent"));
        // The email travels as the third argument; the reset dialog receives it and shows it.
        ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.RESET_PASSWORD, email);
    }
}
