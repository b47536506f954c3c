/*
 * Holds the role the game reports on entering a server as eight strings. The constructor sets them
 * once and getters read them back. No setters exist, so a role is never changed after it is built.
 */
package com.veldatix.sdk.inner.base;

/**
 * The role the game reports on entering a server.
 */
public class GameRoleInfo {
	private String uid;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String payLevel;
	private String extension;

	public GameRoleInfo(String uid, String serverId, String serverName, String roleId, String roleName,
			String roleLevel, String payLevel, String extension) {
		this.uid = uid;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.payLevel = payLevel;
		this.extension = extension;
	}

	public String getUid() {
		return uid;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getPayLevel() {
		return payLevel;
	}

	/**
	 * The extension field is read back under the name getExtends, not getExtension.
	 */
	public String getExtends() {
		return extension;
	}
}
