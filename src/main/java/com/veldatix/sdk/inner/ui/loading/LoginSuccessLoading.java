package com.veldatix.sdk.inner.ui.loading;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.BaseDialog;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.SdkUtils;

/**
 * Shows the welcome for a moment and closes itself. A visitor with no email bound is then asked to
 * bind one.
 */
public class LoginSuccessLoading extends BaseDialog {
    private final String message;
    private final Handler handler = new Handler();

    public LoginSuccessLoading(Context context, String message) {
        super(TYPE.LOADING_DIALOG, context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_loading", "layout"));
        SdkUtils.setImmersiveMode(this);
        ((TextView) findViewById(ResUtil.getResId("tv_loading", "id"))).setText(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Another SDK dialog may have taken its place meanwhile; that one stays.
                if (ControlUI.dialog != LoginSuccessLoading.this) {
                    return;
                }
                ControlUI.getInstance().dismissDialog();
                if ("visitor".equals(SdkUtils.getSavedString(context, "loginType"))
                        && !PlatformSdk.getInstance().getLoginState().bindEmail) {
                    ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.BIND_EMAIL, "");
                }
            }
        }, 1500);
    }
}
