/*
 * Title-less, non-cancellable notice whose confirm button closes it and then requests the given
 * permissions, but only when PermissionUtils.checkPermission returns false. The context is cast to
 * Activity for both calls, so it must be an Activity.
 */
package com.veldatix.sdk.inner.ui.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.PermissionUtils;

public class PermissionTipDialog extends Dialog {

    private Context context;
    private String[] permissions;
    private TextView confirmButton;

    public PermissionTipDialog(Context context, String[] permissions) {
        super(context);
        // Requesting the no-title feature must come before any content is set, hence its place in
        // the constructor.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;
        this.permissions = permissions;
    }

    private void bindViews() {
        confirmButton = (TextView) findViewById(ResUtil.getResId("com_veldatix_sdk_permission_tip_confirm", "id"));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // When the check returns true, confirm only closes the dialog.
                if(!PermissionUtils.checkPermission((Activity)context, permissions)) {
                    PermissionUtils.requestPermissions((Activity)context, permissions);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_permission_tip", "layout"));
        bindViews();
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
