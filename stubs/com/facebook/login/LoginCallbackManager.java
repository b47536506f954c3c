/**
 * Stand-in for the Facebook SDK's CallbackManager implementation: turns the login screen's
 * result (extras "user_id", "access_token", "error") into a FacebookCallback call.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public final class LoginCallbackManager implements CallbackManager {
    private FacebookCallback<LoginResult> callback;

    void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only LoginManager's LOGIN_REQUEST_CODE is recognised, which differs from the library's
        // own login request code.
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (callback != null) {
            String error = data == null ? null : data.getStringExtra("error");
            callback.onError(new FacebookException(TextUtils.isEmpty(error) ? "login failed" : error));
        }
        return true;
    }
}
