/** Stand-in for the Facebook SDK's CallbackManager: routes activity results to login callbacks. */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginCallbackManager;

public interface CallbackManager {

    /** Returns true when the result belonged to a Facebook login. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new LoginCallbackManager();
        }
    }
}
