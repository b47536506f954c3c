package com.veldatix.sdk.inner.ui.account.notice;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.ui.BaseDialog;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.SdkUtils;

/**
 * Welcome back by the saved login type: "enter" repeats that login, "switch account" opens the
 * login screen.
 */
public abstract class WelcomeBackDialog extends BaseDialog implements View.OnClickListener {
    private View enterButton;
    private View switchText;

    protected WelcomeBackDialog(Context context) {
        super(TYPE.LOGIN_DIALOG, context);
    }

    /** The account the player comes back to, as shown. */
    protected abstract String account();

    /** Logs in again the way the player did last time. */
    protected abstract void enter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_welcome_back", "layout"));
        SdkUtils.setImmersiveMode(this);
        ((TextView) findViewById(ResUtil.getResId("tv_welcome_account", "id"))).setText(account());
        enterButton = findViewById(ResUtil.getResId("btn_welcome_enter", "id"));
        switchText = findViewById(ResUtil.getResId("tv_welcome_switch", "id"));
        enterButton.setOnClickListener(this);
        switchText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == enterButton) {
            enter();
        } else if (v == switchText) {
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_MAIN, "");
        }
    }

    protected String tip(String name) {
        return context.getString(ResUtil.getResId(name, "string"));
    }
}
