/*
 * Login entry screen with four choices: a visitor login started through ControlUI, the email login
 * dialog, and Facebook and Google login through PlatformSdk. A text view also opens the agreement
 * dialog provided by BaseDialog. onCreate sets the layout and then wires each view to onClick,
 * which dispatches by view identity.
 */
package com.veldatix.sdk.inner.ui.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.BaseDialog;
import com.veldatix.sdk.inner.ui.ResUtil;

public class LoginMainDialog extends BaseDialog implements View.OnClickListener {
    private ImageView visitorIcon;
    private ImageView emailIcon;
    private ImageView facebookIcon;
    private ImageView googleIcon;
    private TextView treatyText;

    public LoginMainDialog(Context context) {
        super(TYPE.LOGIN_DIALOG, context);
    }

    /**
     * Must run after setContentView, since it looks the views up in that layout.
     */
    private void bindViews() {
        // get views
        visitorIcon = (ImageView) findViewById(ResUtil.getResId("veldatix_login_visitor", "id"));
        emailIcon = (ImageView) findViewById(ResUtil.getResId("veldatix_login_email", "id"));
        facebookIcon = (ImageView) findViewById(ResUtil.getResId("veldatix_login_facebook", "id"));
        googleIcon = (ImageView) findViewById(ResUtil.getResId("veldatix_login_google", "id"));
        treatyText = (TextView) findViewById(ResUtil.getResId("veldatix_treaty_tv", "id"));

        // set Click Listener
        visitorIcon.setOnClickListener(this);
        emailIcon.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        googleIcon.setOnClickListener(this);
        treatyText.setOnClickListener(this);
    }

    /**
     * Each branch hands off to ControlUI or PlatformSdk; this method does not dismiss the dialog
     * itself.
     */
    @Override
    public void onClick(View v) {
        if (v == visitorIcon) {
            // Visitor Login
            ControlUI.getInstance().showVisitorLoginLoading();

        } else if (v == emailIcon) {
            // Email Login
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_EMAIL, "");

        } else if (v == facebookIcon) {
            // Facebook Login
            PlatformSdk.getInstance().facebookLogin();

        } else if (v == googleIcon) {
            // Google Login
            PlatformSdk.getInstance().googleLogin();

        } else if (v == treatyText) {
            showTreatyDialog();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_login_main", "layout"));
        bindViews();
    }

    /**
     * On API 19 and above, gaining focus hides the status and navigation bars in immersive sticky
     * mode; otherwise only the window's fullscreen flag is set.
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
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
