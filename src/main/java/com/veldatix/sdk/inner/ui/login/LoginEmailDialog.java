/*
 * Email login screen that prefills the newest stored account, validates input and passes valid
 * credentials to ControlUI for the login itself. onCreate reloads the stored account list into the
 * shared session from PlatformSdk, makes its last entry the current login and then binds the
 * views, which read that login. The down arrow toggles a popup list of stored accounts, newest
 * first, built by AccountListAdapter. Picking a row fills both inputs; deleting one asks for
 * confirmation, removes it through SdkUtils and then refreshes or closes the list. The adapter
 * reads the session list live, so any change to it shows on the next refresh.
 */
package com.veldatix.sdk.inner.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldatix.sdk.inner.base.UserSession;
import com.veldatix.sdk.inner.platform.ControlUI;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.ui.BaseDialog;
import com.veldatix.sdk.inner.ui.ResUtil;
import com.veldatix.sdk.inner.utils.SdkUtils;

public class LoginEmailDialog extends BaseDialog implements View.OnClickListener {
    private EditText emailInput;
    private EditText passwordInput;
    private ImageView emailBackIcon;
    private ImageView arrowDownIcon;
    private ImageView passwordSwitchIcon;
    private Button loginButton;
    private TextView retrievePasswordText;
    private TextView regEmailText;
    private TextView modifyPasswordText;

    /**
     * Scratch references that buildAccountItem sets to the newest row's text and delete views;
     * getView copies them into that row's holder at once, because the next built row overwrites
     * them.
     */
    private TextView accountText;
    private LinearLayout deleteButton;
    /**
     * The popup and its list are built on the first arrow tap. dismissAccountList sets
     * accountPopup back to null, so the next tap builds them again, while the adapter is reused.
     */
    private PopupWindow accountPopup;
    private ListView accountListView;
    private AccountListAdapter accountAdapter;

    final boolean enabledFlag[] = {true};
    private boolean rememberFlag = true;
    /**
     * True after toggleAccountList shows the popup and false after this class dismisses it; an
     * outside touch can close the popup without changing this flag.
     */
    private boolean popupShowing = false;
    /**
     * Shared login session, set in onCreate before bindViews reads it.
     */
    private UserSession userInfo;

    public LoginEmailDialog(Context context) {
        super(TYPE.LOGIN_DIALOG, context);
    }

    /**
     * Builds one account row from an empty spacer, a text column and a delete button placed side
     * by side. The delete button's height is 0.85 of emailInput's measured height, so this must
     * run after layout, as it does when the popup opens; a 100 px field gives an 85 px button.
     */
    private LinearLayout buildAccountItem(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        accountText = new TextView(context);
        // ARGB colour: black with alpha 0xC0, about 75% opacity.
        accountText.setTextColor(0xc0000000);
        accountText.setTextSize(scaleBy(12.5f));
        textLayout.addView(accountText);

        deleteButton = createImageLayout(ResUtil.getResId("com_veldatix_sdk_close_little", "drawable"), 2, context);


        content.addView(new View(context), createHorizontalParams(1));
        content.addView(textLayout, createHorizontalParams(8));
        // Width 0 with weight 2 lets the delete button take its weighted share of the row's width.
        content.addView(deleteButton, new LinearLayout.LayoutParams(0, (int) (0.85 * emailInput.getHeight()), 2));
        return content;
    }

    /**
     * Must run after setContentView, and after userInfo and its currentLogin are set, because it
     * prefills both inputs from that login.
     */
    private void bindViews() {
        // get views
        emailInput = (EditText) findViewById(ResUtil.getResId("et_login_email", "id"));
        passwordInput = (EditText) findViewById(ResUtil.getResId("et_login_password", "id"));
        emailBackIcon = (ImageView) findViewById(ResUtil.getResId("iv_login_email_back", "id"));
        arrowDownIcon = (ImageView) findViewById(ResUtil.getResId("iv_arrow_dow", "id"));
        passwordSwitchIcon = (ImageView) findViewById(ResUtil.getResId("iv_password_switch", "id"));
        loginButton = (Button) findViewById(ResUtil.getResId("btn_login_email", "id"));
        retrievePasswordText = (TextView) findViewById(ResUtil.getResId("tv_retrieve_password", "id"));
        regEmailText = (TextView) findViewById(ResUtil.getResId("tv_reg_email", "id"));
        modifyPasswordText = (TextView) findViewById(ResUtil.getResId("tv_modify_password", "id"));

        emailInput.setText(userInfo.currentLogin.getUsername());
        passwordInput.setText(userInfo.currentLogin.getPassword());

        // set Click Listener
        emailBackIcon.setOnClickListener(this);
        arrowDownIcon.setOnClickListener(this);
        emailInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        passwordSwitchIcon.setOnClickListener(this);
        retrievePasswordText.setOnClickListener(this);
        regEmailText.setOnClickListener(this);
        modifyPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    /**
     * Does nothing when no accounts are stored. The first call builds and shows the popup; later
     * calls hide it if it is showing and show it again if it is not.
     */
    private void toggleAccountList() {
        if (this.userInfo.loginInfoList == null || this.userInfo.loginInfoList.size() < 1) {
            return;
        }

        if (accountPopup == null) {
            if (accountAdapter == null) {
                accountAdapter = new AccountListAdapter();
            }

            accountListView = new ListView(context);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFAFFFFFF);
            // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the bottom corners are rounded by 15 px and the list sits flush under the
            // input.
            bg.setCornerRadii(new float[]{0, 0, 0, 0, 15, 15, 15, 15});
            bg.setStroke(1, 0xFFD2D2D2);
            accountListView.setBackground(bg);
            accountListView.setDivider(new ColorDrawable(0xFFC0C3C4));
            accountListView.setDividerHeight(1);


            // The popup takes emailInput's current width and wraps its height to the rows.
            accountPopup = new PopupWindow(accountListView, emailInput.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            accountListView.setAdapter(accountAdapter);
            // A background is set so that the outside-touch setting can close the popup.
            accountPopup.setBackgroundDrawable(new ColorDrawable());
            accountPopup.setOutsideTouchable(true);
            // Drops the list 1 px below the email input.
            accountPopup.showAsDropDown(emailInput, 0, 1);
            popupShowing = true;
        } else {
            // A touch outside may have closed the popup, which popupShowing does not see.
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
                popupShowing = false;
            } else {
                accountPopup.showAsDropDown(emailInput, 0, 1);
                popupShowing = true;
            }
        }
    }

    class AccountListAdapter extends BaseAdapter {

        public AccountListAdapter() {
        }

        /**
         * Reads the session list on each call, so deletions show after notifyDataSetChanged.
         */
        public int getCount() {
            return userInfo.loginInfoList == null ? 0 : userInfo.loginInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through the holder kept in its tag; a new row is built by
         * buildAccountItem, and its views are taken from the scratch fields.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            AccountItemHolder itemHolder = null;
            if (convertView == null) {
                itemHolder = new AccountItemHolder();
                itemView = buildAccountItem(context);
                itemHolder.deleteButton = LoginEmailDialog.this.deleteButton;
                itemHolder.accountText = LoginEmailDialog.this.accountText;
                itemView.setTag(itemHolder);
            } else {
                itemHolder = (AccountItemHolder) convertView.getTag();
            }

            if (itemHolder != null) {
                // 逆序显示
                int len = userInfo.loginInfoList.size() - 1;
                if (userInfo.loginInfoList.get(len - position) == null) {
                    return null;
                }
                final String username = userInfo.loginInfoList.get(len - position).getUsername();
                final String password = userInfo.loginInfoList.get(len - position).getPassword();
                // The row, its text and its delete view all take the position as their id.
                itemView.setId(position);
                itemHolder.setItemId(position);
                itemHolder.accountText.setText(username);
                // Listeners are set on every bind, so a recycled row acts on the account it now
                // shows; username and password are captured for that row.
                itemHolder.accountText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        emailInput.setText(username);
                        passwordInput.setText(password);
                        // Closes the popup and drops it, so the next arrow tap builds it anew.
                        dismissAccountList();
                    }
                });

                itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog can't be cancelled by the back key or outside taps;
                        // the cancel button has no listener and only closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(
                                context.getString(context.getResources().getIdentifier("com_veldatix_sdk_del_confirm", "string", context.getPackageName()))).setCancelable(false)
                                .setPositiveButton(
                                        context.getString(context.getResources().getIdentifier("com_veldatix_sdk_button_conform", "string", context.getPackageName())),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // delete this user info
                                                SdkUtils.removeLoginInfo(context, userInfo.loginInfoList, username);
                                                // the inputs no longer offer the deleted account
                                                if (username.equals(emailInput.getText().toString().trim())) {
                                                    // Clears both inputs only when the email field,
                                                    // after trimming, shows the account just deleted.
                                                    emailInput.setText("");
                                                    passwordInput.setText("");
                                                }
                                                // With the last account gone the popup closes;
                                                // otherwise the adapter redraws from the shorter
                                                // list.
                                                if (userInfo.loginInfoList.isEmpty()) {
                                                    dismissAccountList();
                                                } else {
                                                    accountAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }).setNegativeButton(
                                        context.getString(context.getResources().getIdentifier("com_veldatix_sdk_button_cancel", "string", context.getPackageName())), null);

                        builder.create().show();


                    }
                });

            }
            return itemView;
        }

        /**
         * Holds one row's delete button and text view so that recycled rows skip building views
         * again.
         */
        class AccountItemHolder {
            public LinearLayout deleteButton;
            public TextView accountText;

            void setItemId(int position) {
                deleteButton.setId(position);
                accountText.setId(position);
            }
        }

    }

    /**
     * Acts only when popupShowing is true and a popup exists, then nulls the popup so that
     * toggleAccountList builds a fresh one next time.
     */
    private void dismissAccountList() {
        if (popupShowing && accountPopup != null) {
            accountPopup.dismiss();
            accountPopup = null;
            popupShowing = false;
        }
    }

    /**
     * Lets the dialog close as usual, then opens the main login dialog.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_MAIN, "");

    }

    /**
     * Routes clicks by view identity; a view with no branch here, such as either input field, is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == passwordSwitchIcon) {
            togglePasswordVisibility(passwordInput, passwordSwitchIcon);

        } else if (v == this.loginButton) {
            // values from inputs
            String email = emailInput.getText().toString().trim();
            // Inputs are trimmed and checked, email first and then password; the first failure
            // shows a toast and stops.
            String password = passwordInput.getText().toString().trim();

            // valid email address
            if (!SdkUtils.isValidEmail(email)) {
                // Toast email invalid
                PlatformSdk.getInstance().showToast(context.getString(context.getResources().getIdentifier("com_veldatix_sdk_tip_email_error", "string", context.getPackageName())));

            } else if (!SdkUtils.isValidPassword(password)) {
                // Toast password invalid
                PlatformSdk.getInstance().showToast(context.getString(context.getResources().getIdentifier("com_veldatix_sdk_tip_psd", "string", context.getPackageName())));

            } else {
                // Valid credentials are handed to ControlUI's email login loading step.
                ControlUI.getInstance().showEmailLoginLoading(email, password);
            }
        } else if (v == retrievePasswordText) {
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.RETRIEVE_PASSWORD, "");

        } else if (v == regEmailText) {
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.REG_EMAIL, "");

        } else if (v == modifyPasswordText) {
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.MODIFY_PASSWORD, "");

        } else if (v == emailBackIcon) {
            // The back icon returns to the main login dialog, as the back key does.
            ControlUI.getInstance().showDialog(context, ControlUI.DIALOG_TYPE.LOGIN_MAIN, "");

        } else if (v == arrowDownIcon) {
            toggleAccountList();
        }

    }

    /**
     * Order matters: the layout must exist before bindViews finds its views, and the session list
     * and current login must be loaded before bindViews prefills the inputs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId("com_veldatix_sdk_login_email", "layout"));
        userInfo = PlatformSdk.getInstance().getLoginState();

        // 加载用户信息
        userInfo.loginInfoList = SdkUtils.getLoginInfoList(context);
        // With no stored accounts, currentLogin keeps whatever it held before. bindViews reads
        // it, so it must not be null at that point.
        if (userInfo.loginInfoList != null && userInfo.loginInfoList.size() > 0) {
            // The list's last entry, which is also the popup's first row, becomes the current
            // login.
            userInfo.currentLogin = userInfo.loginInfoList.get(userInfo.loginInfoList.size() - 1);
        }
        bindViews();
    }

    /**
     * On API 19 and above, gaining focus applies immersive sticky flags; losing focus, or an older
     * API, only sets the window's fullscreen flag.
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
