package com.talrabex.insight.client.security.ldap;

import com.talrabex.insight.server.Debug;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * A class used for preceding LDAP search to find user DN
 * value used for authentication. The search filter is set
 * with attribute names and wiled card, {n} (for MessageFormat)
 * e.g. "(&(objectClass=person)(sAMAccountName={0}))".
 * After the search is performed, searched values are used by
 * succeeding search as parameters to filter. Finally string values
 * of the attributes specified by searchAttributes and username,
 * ldapUserAttribute are used as parameters for user DN used for
 * authentication.
 */
public class SearchAttributes {

    /**
     * Attributes of the first entry found by this condition's search; null until
     * populateAttributeValues finds a match.
     */
    protected Attributes attributes = null;
    protected String searchFilter = null;
    // LDAP attributes which are used as search filter's parameters,
    // e.g. "uid", "cn" or "uid,cn"
    protected String searchAttributes = null;
    /**
     * Compared with requested attribute names so that the entered username can stand in when the
     * entry lacks that attribute.
     */
    protected String ldaptUserAttribute = null;
    protected String username = null;
    // Searched result DN
    protected String dn = null;
    protected boolean debug = false;

    /**
     * Constructor with user attribute as an attribute name, e.g. "uid", "cn"
     *
     * @param lua attribute name, e.g. "uid", "cn"
     * @param name Username entered for authentication
     */
    public SearchAttributes(String lua, String name) {
        ldaptUserAttribute = lua;
        username = name;
    }

    /**
     * Constructor with user filter and search attibute names
     *
     * @param lua Attribute name, e.g. "uid", "cn"
     * @param name username entered for authentication
     * @param filter LDAP search filter e.g. "(&(objectClass=person)(sAMAccountName={0}))"
     * @param attrsStr Comma separated attribute names e.g. "uid"
     */
    public SearchAttributes(String lua, String name, String filter, String attrsStr) {
        this(lua, name);
        searchFilter = filter;
        searchAttributes = attrsStr;
    }

    /**
     * Returns LDAP search filter such as
     * "(&(objectClass=person)(sAMAccountName={0}))"
     * @return LDAP search filter such as "(&(objectClass=person)(sAMAccountName={0}))"
     */
    public String getSearchFilter() {
        return searchFilter;
    }

    /**
     * Return the LDAP search attribute(s) as string
     * @return LDAP search attribute(s)
     */
    public String getSearchAttributes() {
        return searchAttributes;
    }

    /**
     * Returns the string representation of an attribute
     *
     * @param attr Target AD attribute
     * @param attributeName Attribute name
     * @param attributeNameOccurence A Map holding attribute names and occurances
     * @return The value in the attribute
     * @throws Exception
     */
    protected String getAttributeValue(Attribute attr, String attributeName, Map attributeNameOccurence) throws Exception {
        String result = null;
        if (attr != null) {
            // The occurrence count lets a repeated name pick successive values within one call:
            // "cn,cn" yields cn value 0, then cn value 1.
            Object attrOccurence = attributeNameOccurence.get(attributeName);
            int attrOccurenceIntValue = 0;
            if (attrOccurence == null) { // Not found in attributeNameOccurence map first time
                // Values must be Strings; a binary attribute value would fail this cast.
                result = (String)attr.get(0);
            }
            else {
                attrOccurenceIntValue = ((Integer)attrOccurence).intValue();
                if (attr.size() > attrOccurenceIntValue) {
                    result = (String)attr.get(attrOccurenceIntValue);
                }
            }
            // When an attribute has too few values the result is null and the count is not
            // advanced.
            if (result != null) { // Increment the number of occurances
                attributeNameOccurence.put(attributeName, new Integer(attrOccurenceIntValue + 1));
            }
        }
        // Target attribute not found because
        // user name attribute such as sAMAcountName is not specified. So use username
        else if (ldaptUserAttribute != null && ldaptUserAttribute.equals(attributeName)) {
            result = username;
        }
        else if ("dn".equalsIgnoreCase(attributeName)) {
            result = dn;
        }

        return result;
    }

    /**
     * Return the string values of the attributes specified by attributesStr
     *
     * @param attributesStr comma separated attribute names, e.g. "uid"
     * @return the string values of the attributes specified by attributesStr
     * @throws Exception
     */
    public Object[] values(String attributesStr) throws Exception {
        Object[] result = null;
        // A new map per call, so occurrence counting spans only one list of names.
        Map attributeNameOccurence = new HashMap();

        if (attributesStr != null) {
            // Names are split on commas and trimmed, so " uid , cn" gives "uid" and "cn"; the
            // result has one slot per name, null where no value was found.
            String[] attributeNames = attributesStr.split(",");
            if (attributeNames != null && attributeNames.length > 0) {
                result = new Object[attributeNames.length];
                for (int i = 0; i < attributeNames.length; i++) {
                    if ( attributeNames[i] != null ) {
                        attributeNames[i] = attributeNames[i].trim();
                        Attribute attr = null;
                        if (attributes != null ) {
                            attr = attributes.get(attributeNames[i]); // LDAP attribute such as "uid"
                        }
                        result[i] = getAttributeValue(attr, attributeNames[i], attributeNameOccurence);
                        debugOut("values(..): attribute name = " + attributeNames[i] + ", value = " + result[i]);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Prints all elements in the NamingEnumeration. The values are LDAP attibutes
     * returned as the result of search query. The usage is to check and confirm
     * the values of attributes.
     *
     * @param enm NamingEnumeration ovject including search result values
     */
    protected void printSearchValues(NamingEnumeration enm) {
        debugOut("<< The following values were found in Active Directory (LDAP) >>" );
        try {
            while (enm.hasMore()) {
                Object obj = enm.next();
                if (obj != null) {
                    debugOut(obj.toString());
                }
            }
        }
        catch (Exception e) {
            debugOut("Error: printSearchValues(..): " + e.getMessage(), 3 );
        }
    }

    /**
     * Returns true if the attribute specified by attributeName has string value described by conditionPattern
     *
     * @param attributeName the name of an attribute in LDAP
     * @param conditionPattern A checking condition that searched value should match
     * @return true if the matched to condition
     * @throws Exception
     */
    public boolean hasAttributeValue(String attributeName, Pattern conditionPattern) throws Exception {
        boolean hasAttributeValue = false;

        debugOut("hasAttributeValue(..): attributeName = " + attributeName + ", conditionPattern = " + conditionPattern.pattern());
        if (attributes != null && conditionPattern != null) {
            // attributeName may itself be a comma separated list; a match on any of its values is
            // enough.
            Object[] values = values(attributeName); // Values of the attributes specified by attributeName can be multiple entires
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    Object vObj = values[i];
                    if (vObj != null) {
                        // Can search value either which matches the condition
                        String searchValue = (String)vObj;

                        debugOut("hasAttributeValue(..): searchValue = " + searchValue + " attributeName = " + attributeName
                                + ", conditionPattern = " + conditionPattern.pattern());
                        
                        Matcher m = conditionPattern.matcher(searchValue);
                        debugOut("hasAttributeValue(..): matcher = " + m.toString() + ", searchValue = " + searchValue);
                        // find() matches anywhere in the value; anchor the pattern to require a
                        // whole-value match.
                        if (m.find()) {
                            debugOut("matcher: found: pattern = " + conditionPattern.toString() + ", value = " + searchValue);
                            hasAttributeValue = true;
                            break;
                        }
                        else {
                            debugOut("matcher: not found: pattern = " + conditionPattern.toString() + ", value = " + searchValue);
                        }
                    }
                }
            }
            // Target attribute not found because
            // user name attribute such as sAMAcountName is not specified
            else if (ldaptUserAttribute != null && ldaptUserAttribute.equals(attributeName)) {
                hasAttributeValue = true;
            }
        }
        else {
            debugOut("hasAttributeValue(..): attribute = " + attributes + ", conditionPattern = " + conditionPattern.pattern());
        }

        return hasAttributeValue;
    }

    /**
     * Retrieve a searched element from the NamingEnumeration answer and
     * set the all attibutes of the element to the class variable attributes.
     *
     * @param answer NamingEnumeration object including the all elements searched
     * @param baseDN The subject element's parent DN
     */
    public void populateAttributeValues(NamingEnumeration answer, String baseDN) throws Exception {
        try {
            // Only the first result is used; any further matching entries are ignored.
            if (answer.hasMore()) {
                // Get last entry of a DN for substituting values to the next/last filter
                SearchResult sr = (SearchResult)answer.next();
                // Makes getName relative to baseDN, e.g. "cn=jdoe" for baseDN
                // "ou=people,dc=my-domain,dc=com", which is then turned into the full DN.
                sr.setRelative(true);
                // Composed DN: relative name of the entry followed by the base DN
                dn = sr.getName() + ',' + baseDN;
                System.out.println("Searched DN = " + dn);
                debugOut("populateAttributeValues(..): attribute name = " + sr.getName() + ", attributes = " + sr.getAttributes());
                attributes = sr.getAttributes();
            }
        }
        catch (NamingException e) {
           // The error is printed, not thrown, so attributes and dn keep their earlier values and
           // later lookups use the fallbacks.
           e.printStackTrace();
        }
    }

    /**
     * Prints messages with no severity on System.out
     * @param s the string of message
     */
    public static void debugOut(String s) {
        System.out.println(s);
    }

    /**
     * Passes the message to the Debug facility with the given level
     * @param s the string of message
     * @param level message level
     */
    public static void debugOut(String s, int level) {
        // Unlike the one-argument overload, this goes to Debug with a class prefix and honours the
        // level.
        Debug.debugOut("SearchAttributes: " + s, level);
    }
}
