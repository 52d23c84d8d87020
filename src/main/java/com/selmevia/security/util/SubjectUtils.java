package com.selmevia.security.util;

import com.selmevia.security.CredentialsPrincipalCollection;

import org.apache.shiro.subject.Subject;

/**
 * Helpers for the Shiro subject of a request.
 */
public class SubjectUtils {

	/**
	 * The credentials id of the subject's principals, -1 when it has none.
	 */
	public static int getCredentialsId(Subject subject) {
		// A null subject, null principals or principals of another type all give -1.
		if (subject != null && subject.getPrincipals() instanceof CredentialsPrincipalCollection) {
			return ((CredentialsPrincipalCollection) subject.getPrincipals()).getCredentialsId();
		}
		return -1;
	}
}
