package com.veldatix.sdk.inner.base;

/**
 * The logged-in user: the platform uid and sid, the token the server issued for this login.
 */
public class LoginResult {
	private String uid;
	private String sid;

	public LoginResult(String uid, String sid) {
		this.uid = uid;
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public String getSid() {
		return sid;
	}

	@Override
	public String toString() {
		return "{\"uid\":\"" + uid + "\",\"sid\":\"" + sid + "\"}";
	}
}
