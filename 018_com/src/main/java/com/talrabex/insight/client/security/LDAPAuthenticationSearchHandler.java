/*
 * Adapts the login settings for use by LDAPAuthenticationSearchImpl. The constructor copies the
 * single-valued properties into a new search object, and each call to authenticateUsingSimpleLDAP
 * then reads the numbered principal and filter properties before delegating to authenticate.
 * Principal patterns are re-read on every call. Search filters are read only once, and only while
 * no principal pattern is configured. Setup failures are printed, and authentication still goes
 * ahead with whatever configuration was set.
 */
package com.talrabex.insight.client.security;

import com.talrabex.insight.client.security.ldap.LDAPAuthenticationSearchImpl;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.security.InsightSecuritySettings;

import java.util.ArrayList;
import java.util.List;

public class LDAPAuthenticationSearchHandler extends SimpleLDAPAuthenticationHandler {

    protected List searchAttributesList = new ArrayList();
    /**
     * Owned by this handler; every configuration value and each authentication call goes to this
     * one instance.
     */
    protected LDAPAuthenticationSearchImpl ldapAuthenticationSearch = null;

    protected InsightSecuritySettings securitySettings = null;
    /**
     * Set once the numbered filters have been appended. Because addFilter appends, loading them a
     * second time would duplicate every filter and attribute pair.
     */
    private boolean searchFiltersLoaded = false;

    public LDAPAuthenticationSearchHandler() {
        ldapAuthenticationSearch = new LDAPAuthenticationSearchImpl();
        securitySettings = InsightUserManager.getLoginProps();
        this.ldapAuthenticationSearch.setLdapUserAttribute(
                securitySettings.getProperty(
                        "LdapUserAttribute"));
        this.ldapAuthenticationSearch.setLdapURL(
                securitySettings.getProperty(
                        "LdapURL"));
        this.ldapAuthenticationSearch.setBaseDN(
                securitySettings.getProperty(
                        "BaseDN"));
        // The setting must be stored as a Boolean object or be absent; any other type makes this
        // cast throw, and the constructor fails.
        this.ldapAuthenticationSearch.setLoginSSL(
                (Boolean) securitySettings.get(
                        "LoginSSL"));
        this.ldapAuthenticationSearch.setLdapSecurityPrincipal(
                securitySettings.getProperty(
                        "LdapSecurityPrincipal"));
        this.ldapAuthenticationSearch.setLdapSecurityPrincipalAttributes(
                securitySettings.getProperty(
                        "LdapSecurityPrincipalAttributes"));

    }

    /**
     * Reads LdapSecurityPrincipal_1, _2 and so on, and stops at the first missing number. With _1
     * and _2 present and _3 absent, the list has two entries; if _2 is missing, _3 is never read.
     */
    protected void createSecurityPrincipalList(
            InsightSecuritySettings securitySettings) throws Exception {
        boolean finished = false;
        int i = 1;
        List securityPrincipalList = new ArrayList();

        while (finished == false) {
            String securityPrincipal = securitySettings.getProperty(
                    "LdapSecurityPrincipal_" + i);

            debugOut("LdapSecurityPrincipal_" + i + " = " + securityPrincipal);

            if (securityPrincipal == null) {
                finished = true;
            } else {
                securityPrincipalList.add(securityPrincipal);
            }
            i++;
        }

        // An empty result does not clear the list already held by the search object.
        if (securityPrincipalList.size() > 0) {
            ldapAuthenticationSearch.setLdapSecurityPrincipalList(securityPrincipalList);
        }
    }

    /**
     * Pairs each LdapSearchFilter_i with LdapSearchAttributes_i, again stopping at the first
     * missing filter. A missing attribute value is still passed as null, so both lists keep the
     * same index for each pair.
     */
    protected void createSearchAttributeList(
            InsightSecuritySettings securitySettings) throws Exception {
        boolean finished = false;

        int i = 1;

        while (finished == false) {
            String securityAttribute = securitySettings.getProperty(
                    "LdapSearchFilter_" + i);

            debugOut("LdapSearchFilter_" + i + " = " + securityAttribute);

            if (securityAttribute == null) {
                finished = true;
            } else {
                String attributeKey = "LdapSearchAttributes_" + i;
                String searchAttributes = securitySettings.getProperty(attributeKey);

                ldapAuthenticationSearch.addFilter(securityAttribute, searchAttributes);
            }
            i++;
        }
    }

    /**
     * Principal patterns take priority: filters are loaded only when no pattern exists. The
     * position argument is null, so the caller never learns the bound principal.
     */
    protected boolean authenticateUsingSimpleLDAP(String userName,
            String password) {
        // first try Principal name
        // If there is not, then try the other way
        try {
            createSecurityPrincipalList(securitySettings);
            List principalList = ldapAuthenticationSearch.getLdapSecurityPrincipalList();
            if ((principalList == null || principalList.size() == 0) && !searchFiltersLoaded) {
                createSearchAttributeList(securitySettings);
                searchFiltersLoaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ldapAuthenticationSearch.authenticate(userName, password, null);
    }

    public static void debugOut(String inDebugStmt) {
        debugOut(inDebugStmt, Debug.MEDIUM);
    }

    /**
     * Prefixes each message with the class name so it can be found in the shared debug output.
     */
    public static void debugOut(String inDebugStmt, int inDebugLevel) {
        inDebugStmt = "LDAPAuthenticationSearchHandler: " + inDebugStmt;
        Debug.debugOut(inDebugStmt, inDebugLevel);
    }
}
