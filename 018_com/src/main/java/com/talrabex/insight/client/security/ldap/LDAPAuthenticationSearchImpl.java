/*
 * Authenticates a user against an LDAP server by attempting JNDI binds. authenticate first tries
 * an Active Directory bind as user@domain, where the domain is built from the dc= and o= parts of
 * baseDN. If that fails, it tries each configured principal pattern in turn, or else runs a chain
 * of subtree searches whose last result forms the bind principal. Callers set the configuration
 * through the setters before authenticating; addFilter fills two parallel lists whose matching
 * indexes form pairs. A successful Active Directory bind sets the activeDirectory flag, and the
 * derived domain name is cached across calls.
 */
package com.talrabex.insight.client.security.ldap;


import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

public class LDAPAuthenticationSearchImpl implements LDAPAuthenticationSearch
{
	// uid, cn, etc
	protected String ldapUserAttribute = "insightUser";
    protected String ldapURL = null;
    protected String baseDN = null;
    protected Boolean loginSSL = null;
    protected String ldapSecurityPrincipal = null;
    protected String ldapSecurityPrincipalAttributes = null;
    protected String trustStorePath = null;
    
    protected List ldapSecurityPrincipalList = null;
    
	protected List ldapSearchFilters = null;
	protected List ldapAttributes = null;
    
    /**
     * Captures a dc or o key as group 1 and its value as group 2, allowing spaces around the
     * equals sign.
     */
    protected Pattern domianNamePattern = null;
    
    protected boolean activeDirectory = false;
	
	public LDAPAuthenticationSearchImpl()
	{
        domianNamePattern = Pattern.compile("\\s*(dc|o)\\s*=\\s*([a-zA-Z0-9\\-.]+)");
    }
    
	public List getLdapSecurityPrincipalList() {
        return ldapSecurityPrincipalList;
    }

    public void setLdapSecurityPrincipalList(List ldapSecurityPrincipalList) {
        this.ldapSecurityPrincipalList = ldapSecurityPrincipalList;
    }

    public void setLdapSearchFilters(List ldapSearchFilters)
	{
		this.ldapSearchFilters = ldapSearchFilters;
	}
	
	public List getLdapSearchFilters()
	{
		return this.ldapSearchFilters;
	}
	
	public void setLdapSearchAttributes(List ldapSearchAttributes) 
	{
		this.ldapAttributes = ldapSearchAttributes;
	}
	
	public List getLdapSearchAttributes()
	{
		return this.ldapAttributes;
	}

	public void setLdapUserAttribute(String ldapUserAttribute) 
	{
		this.ldapUserAttribute = ldapUserAttribute;
	}
	
	public String getLdapUserAttribute()
	{
		return this.ldapUserAttribute;
	}

    public String getLdapURL() {
        return ldapURL;
    }

    public void setLdapURL(String ldapURL) {
        this.ldapURL = ldapURL;
    }

    public String getBaseDN() {
        return baseDN;
    }

    public Boolean getLoginSSL() {
        return loginSSL;
    }

    public void setLoginSSL(Boolean loginSSL) {
        this.loginSSL = loginSSL;
    }
    
    public void setBaseDN(String baseDN) {
        this.baseDN = baseDN;
    }
    
    public String getLdapSecurityPrincipal() {
        return ldapSecurityPrincipal;
    }

    public void setLdapSecurityPrincipal(String ldapSecurityPrincipal) {
        this.ldapSecurityPrincipal = ldapSecurityPrincipal;
    }

    public String getLdapSecurityPrincipalAttributes() {
        return ldapSecurityPrincipalAttributes;
    }

    public void setLdapSecurityPrincipalAttributes(
            String ldapSecurityPrincipalAttributes) {
        this.ldapSecurityPrincipalAttributes = ldapSecurityPrincipalAttributes;
    }

    public void setTrustStorePath(String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }
    
    public String getTrustStorePath() {
        return trustStorePath;
    }

    /**
     * Appends to both lists in step, so that filter i always pairs with attribute i, even when the
     * attribute is null.
     */
    public boolean addFilter(String ldapSearchFilter,
            String ldapSearchAttribute)
    {
        int index = 0;
        if (this.ldapSearchFilters == null) {
            this.ldapSearchFilters = new ArrayList();
        }
        
        debugOut("addFilter(..): ldapSearchFilter = " + ldapSearchFilter
                + ", ldapSearchAttribute = " + ldapSearchAttribute);
        boolean result = this.ldapSearchFilters.add(ldapSearchFilter);
        if (result) {
            if (this.ldapAttributes == null) {
                this.ldapAttributes = new ArrayList();
            }
            result = this.ldapAttributes.add(ldapSearchAttribute);
        }
        
        return result;
    }
    
    protected boolean addSearchAttributes(List searchAttributesList,
            String userName, String ldapSearchFilter, String ldapSearchAttribute)
    {
        return addSearchAttributes(searchAttributesList,
                new SearchAttributes(ldapUserAttribute, userName, ldapSearchFilter, ldapSearchAttribute));
      }
    
    /**
     * Pairs are matched by index. More filters than attributes only logs an error and adds
     * nothing, while extra attributes are ignored. A pair with a null element is skipped, so its
     * filter is never searched.
     */
    protected void addFilters(List searchAttributesList, String userName, List filters, List attributes)
    {
        if (filters != null && attributes != null) {
            if (filters.size() > attributes.size()) {
                debugOut("Error: LDAP Filters / attributes inconsistent", 3);
            } else {
                for(int i = 0; i < filters.size(); i++) {
                    Object filter = filters.get(i);
                    Object attribute = attributes.get(i);
                    
                    if (filter != null && attribute != null) {
                        addSearchAttributes(searchAttributesList, userName, (String)filter, (String)attribute);
                    }
                }
            }
        }
    }
    
    public boolean addSearchAttributes(List searchAttributesList, SearchAttributes searchAttributes)
    {
        return searchAttributesList.add(searchAttributes);
    }

    public void setActiveDirectory(boolean activeDirectory) {
        this.activeDirectory = activeDirectory;
    }
    
    public boolean getActiveDirectory() {
        return this.activeDirectory;
    }
    
    /**
     * An empty list is read at index 0, because a negative index is clamped to zero.
     */
    protected SearchAttributes getLastSearchAttributes(List searchAttributesList)
    {
        int index = searchAttributesList.size() - 1;
        index = (index < 0 ? 0 : index);
        debugOut("getLastSearchAttributes(..) index = " + index);
        Object obj = null;
        if (searchAttributesList != null) {
            obj = searchAttributesList.get(index);
        }
        
        debugOut("getLastSearchAttributes(..): obj = " + obj);
        return (obj == null ? null : (SearchAttributes)obj);
    }
    
    protected List getSearchAttributesList(List filterList)
    {
        return filterList;
    }
    
    /**
     * Runs every filtered search under one context that binds with the prepared environment. The
     * first search takes its filter arguments from its own entry; each later search i takes them
     * from entry i-1, which has just been filled with the results of its own search. Arguments are
     * substituted for {0}, {1} and so on in the filter.
     */
    protected void precedingSearches(List searchAttributesList, Hashtable hashtable) throws Exception
    {
        debugOut("precedingSearches(..)");
        InitialDirContext ctx = null;
        try {
            ctx = new InitialDirContext(hashtable);
        
            SearchControls sc = new SearchControls();
            // Subtree scope makes each search cover every level below baseDN, not just its direct
            // children.
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
            // perform search(es)
            for(int i = 0; i < searchAttributesList.size(); i++) {
                SearchAttributes searchAttributes = (SearchAttributes)searchAttributesList.get(i);
               // populate search attributes
               if (searchAttributes.getSearchFilter() != null) {
                    Object [] filterArguments = null;
                    if ( i == 0) {
                        filterArguments = searchAttributes.values(searchAttributes.getSearchAttributes());
                    } else {
                        SearchAttributes previousSearchAttr = (SearchAttributes)searchAttributesList.get(i - 1);
                        filterArguments = previousSearchAttr.values(searchAttributes.getSearchAttributes());
                    }
               
                    debugOut("precedingSearches(..): LdapSearchFilter_ " + i  + " = "+ searchAttributes.getSearchFilter());
                    NamingEnumeration ne = ctx.search(baseDN, searchAttributes.getSearchFilter(), filterArguments, sc);
                    searchAttributes.populateAttributeValues(ne, baseDN);
                }
            }
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }
    }
    
    /**
     * The last search result supplies the values for the principal pattern. For example, with the
     * pattern "uid={0},ou=people" and the attribute value "jdoe", the bind is made as
     * "uid=jdoe,ou=people" with the user's password, and a wrong password surfaces here as an
     * AuthenticationException.
     */
    protected void searchWithCredential(List searchAttributesList, Hashtable hashtable, boolean activeDirectory) throws Exception
    {
        debugOut("searchWithCredential(..): Security Settings: " +
                   "\n" + "ldapUserAttribute = " + ldapUserAttribute +
                   ", ldapURL = " + ldapURL +
                   ", loginSSL = " + loginSSL +
                   ", baseDN = " + baseDN +
                   ", ldapSecurityPrincipal = " + ldapSecurityPrincipal +
                   ", ldapSecurityPrincipalAttributes = " + ldapSecurityPrincipalAttributes);
        
        if (this.ldapSecurityPrincipal != null && this.ldapSecurityPrincipalAttributes != null)
        {
            SearchAttributes lastsearchAttributes = getLastSearchAttributes(searchAttributesList);
            
            // authenticate with unique ID attribute value
            InitialDirContext ctx = null;
            try {
                
                Object [] filterArguments = lastsearchAttributes.values(this.ldapSecurityPrincipalAttributes);
                String principal = MessageFormat.format(this.ldapSecurityPrincipal, filterArguments);
                
                debugOut("searchWithCredential(..): bound with principal = " + principal);
                // Under Active Directory the environment already holds user@domain, so the
                // formatted principal is only logged.
                if (!activeDirectory) {
                    hashtable.put(Context.SECURITY_PRINCIPAL, principal);
                }
                
                ctx = new InitialDirContext(hashtable);
                
                debugOut("searchWithCredential(..): login sueccessful");
            } catch (AuthenticationException e) {
                debugOut("Checks the ldapAuthenticationSearch properties of the configuration.", 3);
                throw e;
            } finally {
                if (ctx != null) {
                    ctx.close();
                }
            }
        } else {
            debugOut("searchWithCredential(..): ldapSecurityPrincipal or ldapSecurityPrincipalAttributes not specified in the config.");
            // Without a pattern, Active Directory logins pass because the searches have already
            // bound as the user; other servers are rejected.
            if (!activeDirectory) {
                throw new AuthenticationException("ldapSecurityPrincipal or ldapSecurityPrincipalAttributes not specified");
            }
        }
    }
    
    /**
     * Succeeds only if a context can be opened with this principal and the shared credentials.
     * Every failure is logged and reported as false. The environment is reused, so this overwrites
     * any earlier principal.
     */
    protected boolean loginWithPrincipal(Hashtable hashtable,
            String principalPattern, String userName, StringBuffer position)
    {
        boolean result = false;
        InitialDirContext ctx = null;
        // The user name is escaped before it becomes {0}. MessageFormat treats single quotes in
        // the pattern as quoting characters.
        String principal = MessageFormat.format(principalPattern, escapeDNValue(userName));
        try {
            debugOut("searchWithCredential(..): bound with principal = " + principal);
            hashtable.put(Context.SECURITY_PRINCIPAL, principal);
            
            ctx = new InitialDirContext(hashtable);
            if (position != null) {
                position.append(principal);
            }
            
            result = true;
            
            debugOut("loginWithPrincipal(..): login sueccessful");
        } catch (Exception e) {
            debugOut("loginWithPrincipal(..): could not login with: " + principal, 3);
        } finally {
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (Exception e) {
                //ignore
            }
        }
        
        return result;
    }

    /**
     * Backslash-escapes the characters that are special in a DN value. A leading '#' and a space
     * at either end are escaped, and NUL becomes \00; for example, "Smith, John" becomes "Smith\,
     * John".
     */
    private static String escapeDNValue(String value)
    {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\0') {
                sb.append("\\00");
                continue;
            }
            if (c == ',' || c == '+' || c == '"' || c == '\\' || c == '<'
                    || c == '>' || c == ';' || c == '='
                    || (c == '#' && i == 0)
                    || (c == ' ' && (i == 0 || i == value.length() - 1))) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Tries the patterns in list order, skips null entries, and stops at the first successful
     * bind. The position buffer receives only that principal.
     */
    protected boolean loginWithPrincipalList(String userName, String password,
            StringBuffer position)
    {
        boolean result = false;
        if (userName == null || userName.length() == 0 || password == null
                || password.length() == 0) {
            return false;
        }
        Hashtable env = new Hashtable();
        initEnvForLogin(userName, password, false, env);
            
            for (int i = 0; i < this.ldapSecurityPrincipalList.size(); i++) {
                Object obj = this.ldapSecurityPrincipalList.get(i);
                if (obj != null) {
                    result = loginWithPrincipal(env, obj.toString(), userName, position);
                    if (result) {
                        break;
                    }
                }
            }
        return result;
    }
    
    /**
     * Sets a JVM-wide system property, which affects every SSL connection in the process that
     * relies on the default trust store.
     */
    protected void checkTrustStorePath()
    {
        if (trustStorePath != null && trustStorePath.length() > 0) {
            System.setProperty("javax.net.ssl.trustStore", trustStorePath);
        }
    }
    
    /**
     * When no pair can be built, a single entry made from the user attribute and the user name
     * stands in, so the search chain is never empty.
     */
    protected void populateSearchConditions(List searchAttributesList, String userName) {
        if (this.ldapSearchFilters != null && this.ldapSearchFilters.size() > 0) {
            addFilters(searchAttributesList, userName, this.ldapSearchFilters, this.ldapAttributes);
        }
        
        // no ldap filter specified
        if (searchAttributesList.size() == 0) {
            addSearchAttributes(searchAttributesList, new SearchAttributes(ldapUserAttribute, userName));
        }
    }
    
	/**
	 * Always tries the Active Directory bind first. On success with no filters, that bind alone
	 * decides the result; with filters, the search chain must also succeed. Otherwise the
	 * principal patterns take precedence over the filters, and with neither configured the result
	 * is false.
	 */
	public boolean authenticate(String userName, String password, StringBuffer position)
	{
        boolean result = false;
        checkTrustStorePath();
        // A success also sets the activeDirectory field, and nothing in authenticate resets it.
        boolean isActiveDirectory = loginActiveDirectory(userName, password);
        
        // for Active Directory
        if (isActiveDirectory) {
            if (this.ldapSearchFilters == null || this.ldapSearchFilters.size() == 0) // if search is unnecessary
            {
                result = true;
            } else {
                result = loginWithSearch(userName, password, isActiveDirectory);
            }
        } else if (ldapSecurityPrincipalList != null && ldapSecurityPrincipalList.size() > 0) {
            result = loginWithPrincipalList(userName, password, position);
        } else if (this.ldapSearchFilters != null && this.ldapSearchFilters.size() != 0) {
            result = loginWithSearch(userName, password, isActiveDirectory);
        } else {
            result = false;
        }
		
        return result;
	}
    
    public static void debugOut(String inDebugStmt)
    {
        System.out.println(inDebugStmt);
    }
    
    public static void debugOut(String inDebugStmt, int inDebugLevel)
    {
        System.out.println(inDebugStmt);
    }
    
    /**
     * The credentials are put in after prepareActiveDirectoryEnv, and the principal is set only
     * for Active Directory; other callers add it themselves. Referrals are followed, and SSL is
     * turned on only when loginSSL is Boolean.TRUE.
     */
    protected void initEnvForLogin(String userName, String password, boolean isActiveDirectory, Hashtable hashtable)
    {
        hashtable.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        
        if (Boolean.TRUE.equals(loginSSL)) {
            hashtable.put(Context.SECURITY_PROTOCOL, "ssl");
        }
        
        hashtable.put(Context.PROVIDER_URL, ldapURL);
        
        if (isActiveDirectory) {
            prepareActiveDirectoryEnv(hashtable, userName, password);
        }
        hashtable.put(Context.SECURITY_CREDENTIALS, password);
        hashtable.put(Context.REFERRAL, "follow");
    }
    
    /**
     * Empty user names or passwords are rejected before any connection is made. The result is true
     * only when both the searches and the credential bind finish without throwing; any exception
     * is printed and yields false.
     */
    protected boolean loginWithSearch(String userName, String password, boolean isActiveDirectory)
    {
        debugOut("loginWithSearch");
        boolean result = false;
        if (userName == null || userName.length() == 0 || password == null
                || password.length() == 0) {
            return false;
        }
        Hashtable hashtable = new Hashtable();
        
        List searchAttributesList = new ArrayList();
        populateSearchConditions(searchAttributesList, userName);
        
        initEnvForLogin(userName, password, isActiveDirectory, hashtable);
        
        try {
            // previous searches before successive login.
            // set Attribute values to SearchAttributes objects
            precedingSearches(searchAttributesList, hashtable);
            searchWithCredential(searchAttributesList, hashtable, isActiveDirectory);
            result = true;
        } catch (Exception e) {
            System.out.println("LDAPAuthenticationSearchImpl: authenticate(..): Error: message = " + e.getMessage());
            e.printStackTrace();
        }
        
        return result;
        
    }
    
    protected void prepareActiveDirectoryEnv(Hashtable env, String userName, String password)
    {
        createDomainName();
        env.put(Context.SECURITY_PRINCIPAL, userName + '@' + domainNameForActiveDirectory);
    }
    
    /**
     * Builds the domain once per instance, inside a synchronized block, and keeps it for later
     * calls. For baseDN "dc=example,dc=com" the matches give "example" and then "com", producing
     * "example.com". If baseDN is null, the domain stays unset and the method returns early.
     */
    protected void createDomainName()
    {
        synchronized (this) {
            if (domainNameForActiveDirectory == null) {
                if (baseDN == null) {
                    System.out.println("Error: baseDN is not specified.");
                    return;
                }
                Matcher matcher = this.domianNamePattern.matcher(baseDN);
                while (matcher.find()) {
                    
                    if (matcher.group(1) != null && matcher.group(2) != null) {
                        if (domainNameForActiveDirectory != null && domainNameForActiveDirectory.length() > 0) {
                        domainNameForActiveDirectory += '.' + matcher.group(2).trim();
                        } else {
                            domainNameForActiveDirectory = matcher.group(2).trim();
                        }
                    } else {
                        System.out.println("Error: incorrect baseDN = " + baseDN);
                    }
                }
            }
        }
        debugOut("Domain name: " + domainNameForActiveDirectory);
    }
    
    /**
     * Cached once derived from baseDN; a later change to baseDN does not rebuild it.
     */
    protected String domainNameForActiveDirectory = null;
    
    // LDAP server is assumed Active Directory.
    protected boolean loginActiveDirectory(String userName, String password)
    {
        boolean result = false;
        Hashtable env = new Hashtable();
        
        // Runs before the empty-input check, so the domain name is derived and cached even for a
        // rejected login.
        prepareActiveDirectoryEnv(env, userName, password);
        
        env.put(Context.SECURITY_CREDENTIALS, password);
        
        if (userName == null || userName.length() == 0 || password == null
                || password.length() == 0) {
            return false;
        }
        
        if (Boolean.TRUE.equals(loginSSL)) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        }
        
        env.put(Context.REFERRAL, "follow");
        DirContext ctx = null;
        
        try {
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapURL + '/');
            ctx = new InitialDirContext(env);
            activeDirectory = true;
            result = true;
            debugOut("loginActiveDirectory(..): authenticated with Active Directory");
        } catch (NamingException e) {
            System.out.println("Could not bind to Active Directory for user:  " + userName);
            System.out.println("Tries to access as OpenLDAP");
        } finally {
            try {
                ctx.close();
            } catch (Exception e) {
                // ignore this exception
            }
        }
        
        return result;
    }

    
}
