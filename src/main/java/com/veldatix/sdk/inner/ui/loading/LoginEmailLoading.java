/*
 * Logs in with an email and password. Both are passed to the base class, so a successful login
 * saves the account and greets the player by email. A failure returns the player to the email
 * form.
 */
package com.veldatix.sdk.inner.ui.loading;

import android.content.Context;

import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.service.SdkApiClient;

/**
 * Email login.
 */
public class LoginEmailLoading extends LoginLoading {
    private final String email;
    private final String password;

    public LoginEmailLoading(Context context, String email, String password) {
        super(context, "email", email, password, ControlUI.DIALOG_TYPE.LOGIN_EMAIL);
        this.email = email;
        this.password = password;
    }

    @Override
    protected JsonEnvelope request(SdkApiClient client) {
        return client.loginEmail(email, password);
    }
}
