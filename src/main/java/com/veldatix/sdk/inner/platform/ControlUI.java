/*
 * Keeps the current SDK dialog in the static dialog field. Every show method first dismisses and
 * nulls whatever is showing, then builds the new dialog and shows it. showDialog, showPayDialog
 * and showLoading take their context or activity from the caller. The other show methods build on
 * PlatformSdk.getInstance().getContext(). A static Handler can also be stored and read back.
 */
package com.veldatix.sdk.inner.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.veldatix.sdk.inner.base.GoogleLoginInfo;
import com.veldatix.sdk.inner.base.PayOrder;
import com.veldatix.sdk.inner.base.UserSession;
import com.veldatix.sdk.inner.ui.login.BindEmailDialog;
import com.veldatix.sdk.inner.ui.login.LoginEmailDialog;
import com.veldatix.sdk.inner.ui.login.LoginMainDialog;
import com.veldatix.sdk.inner.ui.login.PasswordModifyDialog;
import com.veldatix.sdk.inner.ui.login.PasswordResetDialog;
import com.veldatix.sdk.inner.ui.login.PasswordRetrieveDialog;
import com.veldatix.sdk.inner.ui.login.RegisterDialog;
import com.veldatix.sdk.inner.ui.account.notice.VisitorWelcomeBackDialog;
import com.veldatix.sdk.inner.ui.account.notice.EmailWelcomeBackDialog;
import com.veldatix.sdk.inner.ui.account.notice.GoogleWelcomeBackDialog;
import com.veldatix.sdk.inner.ui.account.notice.FacebookWelcomeBackDialog;
import com.veldatix.sdk.inner.ui.pay.PayDialog;
import com.veldatix.sdk.inner.ui.loading.LoadingDialog;
import com.veldatix.sdk.inner.ui.loading.LoginGoogleLoading;
import com.veldatix.sdk.inner.ui.loading.LoginSuccessLoading;
import com.veldatix.sdk.inner.ui.loading.LoginVisitorLoading;
import com.veldatix.sdk.inner.ui.loading.LoginEmailLoading;
import com.veldatix.sdk.inner.ui.loading.RegisterLoading;
import com.veldatix.sdk.inner.ui.loading.LoginFacebookLoading;

public class ControlUI {

    /**
     * Public and static, so all callers share it; null means no dialog from here is current.
     */
    public static Dialog dialog = null;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ControlUI instance = null;
    /**
     * Set only through setHandler; getHandler returns null until then, and each setHandler call
     * replaces the previous value.
     */
    public static Handler handler;


    private ControlUI() {
    }

    public static ControlUI getInstance() {
        if (instance == null) {
            instance = new ControlUI();
        }

        return instance;
    }


    public static void setHandler(Handler innerHandler) {
        handler = innerHandler;
    }

    public static Handler getHandler() {
        return handler;
    }


    /**
     * Only RESET_PASSWORD uses the email argument of showDialog: the account whose password is reset.
     */
    public enum DIALOG_TYPE {
        LOGIN_MAIN,
        LOGIN_EMAIL,
        REG_EMAIL,
        BIND_EMAIL,
        MODIFY_PASSWORD,
        RETRIEVE_PASSWORD,
        RESET_PASSWORD
    }


    /**
     * order and actionType go straight to PayDialog, built on the caller's activity.
     */
    public void showPayDialog(Activity activity, PayOrder order, String actionType) {

        dismissCurrentDialog();
        dialog = new PayDialog(activity, order, actionType);
        this.showCurrentDialog();
    }

    /**
     * email is used only for RESET_PASSWORD, so callers can pass null for the other types.
     */
    public void showDialog(Context context, DIALOG_TYPE type, String email) {

        dismissCurrentDialog();

        switch (type) {
            case LOGIN_MAIN:
                dialog = new LoginMainDialog(context);
                break;
            case LOGIN_EMAIL:
                dialog = new LoginEmailDialog(context);
                break;
            case REG_EMAIL:
                dialog = new RegisterDialog(context);
                break;
            case BIND_EMAIL:
                dialog = new BindEmailDialog(context);
                break;
            case MODIFY_PASSWORD :
                dialog = new PasswordModifyDialog(context);
                break;
            case RETRIEVE_PASSWORD:
                dialog = new PasswordRetrieveDialog(context);
                break;
            case RESET_PASSWORD:
                dialog = new PasswordResetDialog(context,email);
                break;
            // Every enum value has its own case. A null type throws NullPointerException at the
            // switch, after the old dialog has already been dismissed.
            default:
                break;
        }

        this.showCurrentDialog();
    }

    /**
     * Expects dialog to have just been assigned; each caller here assigns it right after
     * dismissCurrentDialog.
     */
    private void showCurrentDialog() {
        dialog.show();
    }


    /**
     * Does nothing when no dialog is current.
     */
    public void dismissDialog() {
        dismissCurrentDialog();
    }

    private void dismissCurrentDialog() {

        // Setting dialog to null after dismiss makes a second call do nothing and leaves the field
        // clear for the next show.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }




    /**
     * Unlike the other loading methods, this one takes the context from the caller and hands
     * session, appId and appKey to LoadingDialog.
     */
    public void showLoading(UserSession session, Context context, String appId, String appKey) {
        dismissCurrentDialog();

        dialog = new LoadingDialog(session, context, appId, appKey);
        this.showCurrentDialog();
    }


    /**
     * Each login and register loading method passes its credentials or login info straight into
     * its dialog's constructor.
     */
    public void showGoogleLoginLoading(GoogleLoginInfo googleLoginInfo) {
        dismissCurrentDialog();
        dialog = new LoginGoogleLoading(PlatformSdk.getInstance().getContext(), googleLoginInfo);
        this.showCurrentDialog();
    }

    /**
     * The message text becomes the content of a LoginSuccessLoading dialog.
     */
    public void showLoadingMessage(String message) {
        dismissCurrentDialog();
        dialog = new LoginSuccessLoading(PlatformSdk.getInstance().getContext(), message);
        this.showCurrentDialog();
    }

    public void showFacebookLoginLoading(String userId, String token) {
        dismissCurrentDialog();
        dialog = new LoginFacebookLoading(PlatformSdk.getInstance().getContext(), userId, token);
        this.showCurrentDialog();
    }

    public void showEmailLoginLoading(String email, String password) {
        dismissCurrentDialog();
        dialog = new LoginEmailLoading(PlatformSdk.getInstance().getContext(), email, password);
        this.showCurrentDialog();
    }

    public void showVisitorLoginLoading() {
        dismissCurrentDialog();
        dialog = new LoginVisitorLoading(PlatformSdk.getInstance().getContext());
        this.showCurrentDialog();
    }

    public void showRegisterLoading(String email, String password) {
        dismissCurrentDialog();
        dialog = new RegisterLoading(PlatformSdk.getInstance().getContext(), email, password);
        this.showCurrentDialog();
    }



    /**
     * The four welcome-back methods differ only in the dialog class they build, and each gets
     * nothing but the context.
     */
    public void showVisitorWelcomeBack() {
        dismissCurrentDialog();
        dialog = new VisitorWelcomeBackDialog(PlatformSdk.getInstance().getContext());
        this.showCurrentDialog();
    }

    public void showEmailWelcomeBack() {
        dismissCurrentDialog();
        dialog = new EmailWelcomeBackDialog(PlatformSdk.getInstance().getContext());
        this.showCurrentDialog();
    }

    public void showFacebookWelcomeBack() {
        dismissCurrentDialog();
        dialog = new FacebookWelcomeBackDialog(PlatformSdk.getInstance().getContext());
        this.showCurrentDialog();
    }

    public void showGoogleWelcomeBack() {
        dismissCurrentDialog();
        dialog = new GoogleWelcomeBackDialog(PlatformSdk.getInstance().getContext());
        this.showCurrentDialog();
    }

}
