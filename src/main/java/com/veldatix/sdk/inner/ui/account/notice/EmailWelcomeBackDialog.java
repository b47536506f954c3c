/*
 * Offers the most recently saved email account for a one-tap return, logging in again with its
 * stored username and password.
 */
package com.veldatix.sdk.inner.ui.account.notice;

import android.content.Context;

import com.veldatix.sdk.inner.base.AccountInfo;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.utils.SdkUtils;

import java.util.List;

/**
 * Welcome back for an email account: the last one saved.
 */
public class EmailWelcomeBackDialog extends WelcomeBackDialog {
    private final AccountInfo last;

    public EmailWelcomeBackDialog(Context context) {
        super(context);
        List<AccountInfo> accounts = SdkUtils.getLoginInfoList(context);
        // The last entry in the saved list counts as the newest. With an empty list a fresh
        // AccountInfo is used instead, so account() and enter() never read a null.
        last = accounts.isEmpty() ? new AccountInfo() : accounts.get(accounts.size() - 1);
    }

    @Override
    protected String account() {
        return last.getUsername();
    }

    @Override
    protected void enter() {
        ControlUI.getInstance().showEmailLoginLoading(last.getUsername(), last.getPassword());
    }
}
