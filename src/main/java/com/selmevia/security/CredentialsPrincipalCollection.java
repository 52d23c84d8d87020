package com.selmevia.security;

import org.apache.shiro.subject.SimplePrincipalCollection;

/**
 * The principals of a signed-in user with the id of the user's credentials (the account record
 * that holds the user's collection permissions).
 */
public class CredentialsPrincipalCollection extends SimplePrincipalCollection {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 is also what SubjectUtils returns when the principals carry no credentials id.
	 */
	protected int credentialsId = -1;

	public CredentialsPrincipalCollection(Object principal, String realmName, int credentialsId) {
		super(principal, realmName);
		this.credentialsId = credentialsId;
	}

	public int getCredentialsId() {
		return credentialsId;
	}
}
