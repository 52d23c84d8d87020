/*
 * States what an LDAP authenticator must do: authenticate a user name and password, and accept its
 * directory settings through getter and setter pairs beforehand. These settings are the user
 * attribute, the server URL, the base DN, the SSL flag, the trust store path, the principal
 * patterns, and the parallel lists of search filters and attributes.
 */
package com.talrabex.insight.client.security.ldap;

import java.util.List;

public interface LDAPAuthenticationSearch
{
	/**
	 * Returns true only when a bind succeeds; a non-null position buffer may receive the principal
	 * used for that bind.
	 */
	public boolean authenticate(String userName, String password, StringBuffer position);
    
	public String getLdapUserAttribute();
	
	public List getLdapSecurityPrincipalList();
    
	public void setLdapSecurityPrincipalList(List ldapSecurityPrincipalList);
    
    public void setLdapUserAttribute(String ldapUserAttribute);
    
    public void setLdapSearchFilters(List ldapSearchFilters);
    
    public List getLdapSearchFilters();
    
    public void setLdapSearchAttributes(List ldapAttributes);
    
    public List getLdapSearchAttributes();
    
    public String getLdapURL();
    
    public void setLdapURL(String ldapURL);
    
    public String getBaseDN();
    
    public void setBaseDN(String baseDN);
    
    public void setLoginSSL(Boolean loginSSL);
    
    public Boolean getLoginSSL();
    
    public void setTrustStorePath(String trustStorePath);
    
    public String getTrustStorePath();
    
    public void setActiveDirectory(boolean isActiveDirectory);
    
    public boolean getActiveDirectory();
}
