/*
 * Holds a username, password and remember flag. The no-argument constructor starts both strings
 * empty, and the setters ignore null.
 */
package com.veldatix.sdk.inner.base;

public class AccountInfo {
	private String username;
	private String password;
	/**
	 * Defaults to true; only the three-argument constructor changes it, and there is no setter.
	 */
	private boolean remember = true;

	public AccountInfo() {
		super();
		this.username = "";
		this.password = "";
	}

	public AccountInfo(String username, String password) {
		super();
		this.username = username;
		this.password = password;
	}

	public AccountInfo(String username, String password, boolean remember) {
		this(username, password);
		this.remember = remember;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		if (username != null) {
			this.username = username;
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		if (password != null) {
			this.password = password;
		}
	}

	public boolean isRemember() {
		return remember;
	}
}
