/*
 * Declares the contract for an LDAP login check: authenticate decides whether a user name and
 * password are accepted, and the accessors carry the server URL, base DN, SSL and trust store
 * settings, the Active Directory flag, and paired search filter and attribute lists.
 */
package com.talrabex.insight.client.security.ldap;

import java.util.List;

public interface LDAPAuthenticationSearch
{
	public boolean authenticate(String userName, String password);

	public String getLdapUserAttribute();
	public void setLdapUserAttribute(String ldapUserAttribute);

	public void setLdapSearchFilters(List filters);
	public List getLdapSearchFilters();
	public void setLdapSearchAttributes(List attributes);
	public List getLdapSearchAttributes();

	public String getLdapURL();
	public void setLdapURL(String ldapURL);

	public String getBaseDN();
	public void setBaseDN(String baseDN);

	public void setLoginSSL(Boolean loginSSL);
	public Boolean getLoginSSL();

	public void setTrustStorePath(String path);
	public String getTrustStorePath();
	
	public void setActiveDirectory(boolean activeDirectory);
	public boolean getActiveDirectory();
}
