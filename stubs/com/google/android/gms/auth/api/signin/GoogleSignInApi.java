/**
 * Stand-in for Google Play services' GoogleSignInApi: the sign-in screen is started for a result,
 * and the account is read from the result's extras ("id", "idToken", "email", "displayName",
 * "givenName", "familyName", "scopes" as a string array, "photoUrl" as a string or Uri).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInApi {
    private static final int SUCCESS = 0;
    private static final int SIGN_IN_FAILED = 1;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Succeeds only when data carries a non-empty "id" extra. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED));
        }
        Set<Scope> scopes = new LinkedHashSet<Scope>();
        String[] scopeNames = data.getStringArrayExtra("scopes");
        if (scopeNames != null) {
            for (String name : scopeNames) {
                scopes.add(new Scope(name));
            }
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("idToken"),
                data.getStringExtra("email"), data.getStringExtra("displayName"),
                data.getStringExtra("givenName"), data.getStringExtra("familyName"), scopes,
                photoUrl(data));
        return new GoogleSignInResult(account, new Status(SUCCESS));
    }

    /** Like the service, it needs a connected client. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return new PendingResult<Status>(new Status(SUCCESS));
    }

    private static Uri photoUrl(Intent data) {
        Object photo = data.getExtras().get("photoUrl");
        if (photo instanceof Uri) {
            return (Uri) photo;
        }
        return photo == null ? null : Uri.parse(photo.toString());
    }
}
