/*
 * Holds five strings set once in the constructor and only read back. Nothing is checked or
 * converted, so a null, or a level such as "05", passes through exactly as given.
 */
package com.lorlenix.wygamesdk.bean.cp;

/**
 * The game's role as sent with WyGame.commitRoleInfo. The level is a string; FusionUtil matches
 * milestone levels ("5", "60", ...) exactly.
 */
public class RoleInfo {
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLev;

    public RoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLev) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLev = roleLev;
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

    public String getRoleLev() {
        return roleLev;
    }
}
