/*
 * Welcome-back screen for a player whose last login was through Facebook. It shows the localized
 * Facebook label, and on enter it starts Facebook login again through PlatformSdk.
 */
package com.veldatix.sdk.inner.ui.account.notice;

import android.content.Context;

import com.veldatix.sdk.inner.platform.PlatformSdk;

/**
 * Welcome back for a Facebook account.
 */
public class FacebookWelcomeBackDialog extends WelcomeBackDialog {

    public FacebookWelcomeBackDialog(Context context) {
        super(context);
    }

    @Override
    protected String account() {
        return tip("com_veldatix_sdk_login_type_facebook");
    }

    @Override
    protected void enter() {
        PlatformSdk.getInstance().facebookLogin();
    }
}
