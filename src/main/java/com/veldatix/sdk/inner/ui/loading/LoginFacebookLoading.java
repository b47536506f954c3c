/*
 * Logs in with a Facebook user id and access token. No email is passed to the base class, so the
 * welcome names the platform uid, and a failure returns the player to the main login screen.
 */
package com.veldatix.sdk.inner.ui.loading;

import android.content.Context;

import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.service.SdkApiClient;

/**
 * Facebook login: the Facebook user id and access token go to the server.
 */
public class LoginFacebookLoading extends LoginLoading {
    private final String userId;
    private final String token;

    public LoginFacebookLoading(Context context, String userId, String token) {
        super(context, "facebook", null, null, ControlUI.DIALOG_TYPE.LOGIN_MAIN);
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected JsonEnvelope request(SdkApiClient client) {
        return client.loginFacebook(userId, token);
    }
}
