/*
 * Carries a signed-in Google account's profile fields, tokens, granted scopes and photo URL, all
 * set once by the constructor. getId returns the account id, and toString renders every field as
 * one JSON object string.
 */
package com.veldatix.sdk.inner.base;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * The Google account that signed in. toString gives its fields as JSON, sent to the server as
 * googleInfo.
 */
public class GoogleLoginInfo {
	private String displayName;
	private String familyName;
	private String givenName;
	private String email;
	private String id;
	private String token;
	private String serverAuthCode;
	private Set<Scope> grantedScopes;
	private Uri photoUrl;

	public GoogleLoginInfo(String displayName, String familyName, String givenName, String email, String id,
			String token, String serverAuthCode, Set<Scope> grantedScopes, Uri photoUrl) {
		this.displayName = displayName;
		this.familyName = familyName;
		this.givenName = givenName;
		this.email = email;
		this.id = id;
		this.token = token;
		this.serverAuthCode = serverAuthCode;
		this.grantedScopes = grantedScopes;
		this.photoUrl = photoUrl;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("displayName", displayName);
			json.put("familyName", familyName);
			json.put("givenName", givenName);
			json.put("email", email);
			json.put("id", id);
			json.put("token", token);
			json.put("serverAuthCode", serverAuthCode);
			JSONArray scopes = new JSONArray();
			// A null scope set still yields an empty grantedScopes array, so the key is always
			// present.
			if (grantedScopes != null) {
				for (Scope scope : grantedScopes) {
					scopes.put(scope.toString());
				}
			}
			json.put("grantedScopes", scopes);
			// JSONObject.put with a null value removes the key. A missing photo, like any null
			// string field above, is left out of the JSON entirely.
			json.put("photoUrl", photoUrl == null ? null : photoUrl.toString());
		} catch (JSONException e) {
			// A put failure only prints the stack trace, and the fields written before it are
			// still returned.
			e.printStackTrace();
		}
		return json.toString();
	}
}
