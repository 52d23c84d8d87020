package com.selmevia.security.permission;

/**
 * The names of the permissions and roles the web applications check with Shiro.
 */
public class PermissionManager {

	/**
	 * The getters below return these same values; changing a string changes what Shiro checks.
	 */
	public static final String PUBLISHER_ACCESS_ALLOWED = "publisher:access";
	public static final String ROLE_SUPER_ADMIN = "superAdmin";

	/**
	 * The permission a user needs to use the publisher (LAS) administration.
	 */
	public static String getPublisherAccessAllowed() {
		return PUBLISHER_ACCESS_ALLOWED;
	}

	/**
	 * The role that may see and change every collection.
	 */
	public static String getRoleSuperAdmin() {
		return ROLE_SUPER_ADMIN;
	}
}
