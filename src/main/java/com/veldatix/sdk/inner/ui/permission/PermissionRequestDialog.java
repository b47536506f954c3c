/*
 * Title-less dialog that the user can't dismiss with the back key or outside taps. Its confirm
 * button closes it and asks the system, through PermissionUtils, for the permissions passed in.
 * The context is cast to Activity at that point, so the dialog needs an Activity context.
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

public class PermissionRequestDialog extends Dialog {

    private Context context;
    private String[] permissions;
    private TextView confirmButton;

    public PermissionRequestDialog(Context context, String[] permissions) {
        super(context);
        // Requesting the no-title feature has to happen before any content is set, which is why it
        // sits in the constructor, ahead of onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;
        this.permissions = permissions;
    }

    private void bindViews() {
        confirmButton = (TextView) findViewById(ResUtil.getResId("com_veldatix_sdk_permission_request_confirm", "id"));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Throws ClassCastException if the dialog was built with a context that is not an
                // Activity.
                PermissionUtils.requestPermissions((Activity)context, permissions);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_permission_request", "layout"));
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
