/*
 * Welcome-back screen for a player whose last login was through Google. It shows the localized
 * Google label, and on enter it starts Google sign-in again through PlatformSdk.
 */
package com.veldatix.sdk.inner.ui.account.notice;

import android.content.Context;

import com.veldatix.sdk.inner.platform.PlatformSdk;

/**
 * Welcome back for a Google account.
 */
public class GoogleWelcomeBackDialog extends WelcomeBackDialog {

    public GoogleWelcomeBackDialog(Context context) {
        super(context);
    }

    @Override
    protected String account() {
        return tip("com_veldatix_sdk_login_type_google");
    }

    @Override
    protected void enter() {
        PlatformSdk.getInstance().googleLogin();
    }
}
