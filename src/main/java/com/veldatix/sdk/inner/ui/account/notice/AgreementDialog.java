package com.veldatix.sdk.inner.ui.account.notice;

import android.content.Context;

import com.veldatix.sdk.inner.platform.ControlUI;

/**
 * Welcome back for a visitor.
 */
public class AgreementDialog extends WelcomeBackDialog {

    public AgreementDialog(Context context) {
        super(context);
    }

    @Override
    protected String account() {
        return tip("com_veldatix_sdk_login_type_visitor");
    }

    @Override
    protected void enter() {
        ControlUI.getInstance().showSpinnerLoading();
    }
}
