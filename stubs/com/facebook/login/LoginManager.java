/** Stand-in for the Facebook SDK's LoginManager: starts the login screen for a result. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Request code of the login screen; results with it go to the registered callback. */
    public static final int LOGIN_REQUEST_CODE = 0xFB0;

    private static final LoginManager INSTANCE = new LoginManager();

    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The callback is kept by callbackManager, which must come from CallbackManager.Factory. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager instanceof LoginCallbackManager) {
            ((LoginCallbackManager) callbackManager).setCallback(callback);
        }
    }

    /** No token is kept here, so there is nothing to clear. */
    public void logOut() {
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
