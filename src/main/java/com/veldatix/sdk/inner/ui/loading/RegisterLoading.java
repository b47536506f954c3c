/*
 * Registers an email and password and treats the answer exactly like a login. On success the
 * account is added to the saved list, the login type is stored as email, and the welcome names the
 * email. A failure reopens the registration form.
 */
package com.veldatix.sdk.inner.ui.loading;

import android.content.Context;

import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.service.SdkApiClient;

/**
 * Registers an email account, which the server logs in at once.
 */
public class RegisterLoading extends LoginLoading {
    private final String email;
    private final String password;

    public RegisterLoading(Context context, String email, String password) {
        super(context, "email", email, password, ControlUI.DIALOG_TYPE.REG_EMAIL);
        this.email = email;
        this.password = password;
    }

    @Override
    protected JsonEnvelope request(SdkApiClient client) {
        return client.registerEmail(email, password);
    }
}
