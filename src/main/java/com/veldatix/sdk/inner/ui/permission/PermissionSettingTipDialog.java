/*
 * Non-cancellable dialog that offers two ways out. Cancel closes it and ends the whole process.
 * Confirm marks the login session as needing a permission check and opens the app's settings
 * through SdkUtils. The flag is set before leaving for settings, so it is already set whenever the
 * session is next read.
 */
package com.veldatix.sdk.inner.ui.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.SdkUtils;

public class PermissionSettingTipDialog extends Dialog {

    private Context context;
    private TextView cancelButton;
    private TextView confirmButton;

    public PermissionSettingTipDialog(Context context) {
        super(context);
        // Must precede content being set, so it runs here rather than in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;

    }

    private void bindViews() {
        cancelButton = (TextView) findViewById(ResUtil.getResId("com_veldatix_sdk_permission_setting_tip_concel", "id"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // System.exit(0) stops the whole process, not only this screen.
                System.exit(0);
            }
        });

        confirmButton = (TextView) findViewById(ResUtil.getResId("com_veldatix_sdk_permission_setting_tip_confirm", "id"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Set on the shared session before the settings open, so code that reads
                // needCheckPermission later sees it.
                PlatformSdk.getInstance().getLoginState().needCheckPermission = true;
                SdkUtils.openAppSettings();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_permission_setting_tip", "layout"));
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Logs each stop at error level; otherwise the default behaviour applies.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e("PermissionSettingTipDialog:onStop()");
    }

    /**
     * On API 19 and above, gaining focus applies immersive sticky flags; otherwise only the
     * window's fullscreen flag is set.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
