/*
 * Welcome-back screen for a visitor. It shows the localized visitor label, and on enter it opens
 * the visitor login loading dialog through ControlUI.
 */
package com.veldatix.sdk.inner.ui.account.notice;

import android.content.Context;

import com.veldatix.sdk.inner.platform.ControlUI;

/**
 * Welcome back for a visitor.
 */
public class VisitorWelcomeBackDialog extends WelcomeBackDialog {

    public VisitorWelcomeBackDialog(Context context) {
        super(context);
    }

    @Override
    protected String account() {
        return tip("com_veldatix_sdk_login_type_visitor");
    }

    @Override
    protected void enter() {
        ControlUI.getInstance().showVisitorLoginLoading();
    }
}
