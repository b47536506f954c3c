/*
 * Logs in as a visitor with no credentials. Success stores the login type as visitor, and a
 * failure returns the player to the main login screen.
 */
package com.veldatix.sdk.inner.ui.loading;

import android.content.Context;

import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.service.SdkApiClient;

public class LoginVisitorLoading extends LoginLoading {

    public LoginVisitorLoading(Context context) {
        super(context, "visitor", null, null, ControlUI.DIALOG_TYPE.LOGIN_MAIN);
    }

    @Override
    protected JsonEnvelope request(SdkApiClient client) {
        return client.loginVisitor();
    }
}
