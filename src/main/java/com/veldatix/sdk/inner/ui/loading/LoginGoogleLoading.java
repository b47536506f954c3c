/*
 * Logs in with a signed-in Google account, handing the whole GoogleLoginInfo to the API client.
 * The welcome names the platform uid, and a failure returns the player to the main login screen.
 */
package com.veldatix.sdk.inner.ui.loading;

import android.content.Context;

import com.veldatix.sdk.inner.base.GoogleLoginInfo;
import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.service.SdkApiClient;

public class LoginGoogleLoading extends LoginLoading {
    private final GoogleLoginInfo googleLoginInfo;

    public LoginGoogleLoading(Context context, GoogleLoginInfo googleLoginInfo) {
        super(context, "google", null, null, ControlUI.DIALOG_TYPE.LOGIN_MAIN);
        this.googleLoginInfo = googleLoginInfo;
    }

    @Override
    protected JsonEnvelope request(SdkApiClient client) {
        return client.loginGoogle(googleLoginInfo);
    }
}
