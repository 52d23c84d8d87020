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
 *  Utilitiy class designed to handle the Active Directory (LDAP) attribute results
 *  (i.e. attribute name and values associated with that attribute name).
 *  It contains the values directly used in the search filter and additionally in the
 *  attributes that will be returned by this search query.
 */
public class SearchAttributes
{
    protected Attributes attributes = null;

    protected String searchFilter = null;
    protected String searchAttributes = null;
    protected String ldaptUserAttribute = null;
    protected String username = null;
    protected String dn = null;  // Distinguished Name
    protected boolean debug = false;


    /** Constructor */
    public SearchAttributes(String ldaptUserAttribute, String username)
    {
        this.ldaptUserAttribute = ldaptUserAttribute;
        this.username = username;
    }

    /** Constructor */
    public SearchAttributes(String ldaptUserAttribute, String username, String searchFilter,
                            String searchAttributes)
    {
        this(ldaptUserAttribute, username);
        this.searchFilter = searchFilter;
        this.searchAttributes = searchAttributes;
    }

    /** Returns the specified search filter to be used in search criteria. */
    public String getSearchFilter()
    {
        return searchFilter;
    }

    /** Returns the specified search attributes used in searchcriteria. */
    public String getSearchAttributes()
    {
        return searchAttributes;
    }

    /**
     * Returns the next unread value of one attribute on each call for the same key, using indices
     * as a per-key cursor. For an attribute holding three values, three calls return get(0),
     * get(1) and get(2), and the map ends at 3. Once the cursor reaches attr.size(), the result is
     * null and the cursor stays put.
     */
    protected String getAttributeValue(Attribute attr, String key, Map indices)
            throws Exception
    {
        String val = null;
        if (attr != null) {
            // Since each attribute can contain one or more values,
            // retrieve the num value for this particular attribute.

            Object n = indices.get(key);  // num of values retrieved for this attribute so far
            int num = 0;

            // A missing entry means the cursor is at zero, so the first value is read without
            // consulting the map.
            if (n == null) {
                // this is the first value retrieved for this attribute
                val = (String)attr.get(0);
            }
            else {
                num = ((Integer)n).intValue();
                if (attr.size() > num)
                    val = (String)attr.get(num);
            }

            // The cursor only advances when something was read, so an exhausted attribute keeps
            // returning null.
            if (val != null) {
                // a value was retrieved, so advance the index for this attribute
                indices.put(key, new Integer(num+1));
            }
        }
        else if ((ldaptUserAttribute != null) && ldaptUserAttribute.equals(key)) {
            // must be refering to the user attribute of the search filter
            val = username;
        }
        else if ("dn".equalsIgnoreCase(key)) { // Distinguished Name
            val = dn;
        }
        return val;

    } // end of getAttributeValue(...)

    /**
     *    This method is used to get the values of the key passed as an argument.
     *    Since there are potentially multiple values assocaited with one key
     *    (i.e. attribute name), the return data type is of type "Object".
     *    For example, if the argument is "attrA,attrB,attrC", and if each of the
     *    attributes have multiple values as follows, then the returned array would
     *    look like:
     * <pre>
     *               +- attrA
     *               |
     *               |     data[0]: attrAVal1
     *               |     data[1]: attrAVal2
     *               |
     *               +- attrB
     *               |
     *   data => 		data[0]: attrBVal1
     *               |     data[1]: attrBVal2
     *               |
     *               +- attrC:
     *                     data[0]: attrCVal1
     *                     data[1]: attrCVal2
     *                     data[2]: attrCVal3
     * </pre>
     *
     *
     * @param attributeNames a string containing one or more attributes
     *                        separated by comma.
     * @return Object array of values associated with the attributes passed in
     *         from previous LDAP search.
     *
     * @throws Exception
     */
    public Object[] values(String attributeNames)
            throws Exception
    {
        Object[] values = null;

        // map to hold the attribute name and its particular value indices
        HashMap attrValIndices = new HashMap();

        if (attributeNames != null) {
            String[] attributes = attributeNames.split(",");

            if ((attributes != null) && (attributes.length > 0)) {

                // There is one result slot per comma-separated name, in the order given. For "cn,
                // mail", slot 0 holds cn and slot 1 holds mail. A blank input still gives one
                // slot, because split returns a single empty string.
                values = new Object[attributes.length];

                for (int i=0; i<attributes.length; i++) {

                    if (attributes[i] != null) {
                        // Spaces after commas are dropped so that " mail" is looked up as "mail".
                        attributes[i] = attributes[i].trim();

                        Attribute attr = null;

                        if (this.attributes != null) {
                            attr = this.attributes.get(attributes[i]);
                            if (attr != null) {
                                debugOut("attribute(..): attribute id = "+ attr.getID());

                                // This loop only logs. It walks a separate enumeration, so the
                                // index-based reads below start from the first value.
                                NamingEnumeration namingEnumeration = attr.getAll();

                                while (namingEnumeration.hasMore())
                                    debugOut("  attribute values(..) = "+ namingEnumeration.next());
                            }
                        }

                        // determine the number of values associated with this particular attribute.

                        int numVals = 0;

                        // A missing attribute still gets one slot, so getAttributeValue can supply
                        // the username or DN fallback, or null.
                        if (attr != null)
                            numVals = attr.size();
                        else
                            numVals = 1;

                        String[] vals = new String[numVals];

                        // The cursor map is shared across the whole call. If a name is listed
                        // twice, the second occurrence continues from where the first one stopped
                        // instead of restarting at zero.
                        for (int j=0; j<vals.length; j++) {
                            vals[j] = getAttributeValue(attr, attributes[i], attrValIndices);
                        }

                        // A single value is stored as a plain String and several as a String[].
                        // Callers must check which type they received, as hasAttributeValue does.
                        if (vals.length > 1)
                            values[i] = vals;
                        else
                            values[i] = vals[0];

                        debugOut("values(..): attribute name = "+ attributes[i] +", value = "+ values[i]);
                    }

                } // end of for-loop

            } // end of if
        } // end of if

        return values;

    } // end of values(..)

    /** Prints the search results (either one or more values) returned from previous LDAP query. */
    protected void printSearchValues(NamingEnumeration namingEnumeration)
    {
        debugOut("<< The following values were found in Active Directory (LDAP) >>");

        try {
            while (namingEnumeration.hasMore()) {

                Object obj = namingEnumeration.next();

                if (obj != null)
                    debugOut(obj.toString());

            } // end of while
        }
        catch (Exception ex) {
            debugOut("Error: printSearchValues(..): "+ ex.getMessage(), 3);
        }
    }

    /**
     *    Predicate method that returns true if there is an attribute value that matches the given
     *    filter condition.
     *
     * @param attribute the attribute name
     * @param conditionPattern the attribute value regular expression pattern that needs to match
     *
     * @return boolean true if there is an attribute value that matches the given
     *                 filter condition. Otherwise, false.
     * @throws Exception
     */
    public boolean hasAttributeValue(String attribute, Pattern conditionPattern)
            throws Exception
    {
        boolean found = false;

        debugOut("hasAttributeValue(..): attributeName = "+ attribute
                + ", conditionPattern = "+ conditionPattern);

        // With no stored search result or no pattern, the answer is false without any lookup.
        if ((this.attributes != null) && (conditionPattern != null)) {

            Object[] values = values(attribute);  // LDAP search values of this attribute

            // values(...) returns null only when the attribute name itself is null.
            if (values != null) {
                for (int i=0; i<values.length; i++) {
                    Object val = values[i];
                    if (val != null) {

                        String[] strs = null;
                        // This accepts both shapes that values(...) stores: a lone String or a
                        // String[].
                        if (val instanceof String)
                            strs = new String[] {(String)val};
                        else
                            strs = (String[])val;

                        for (int j=0; j<strs.length; j++) {

                            String searchValue = strs[j];

                            debugOut("hasAttributeValue(..): searchValue = "+ searchValue
                                    +" attributeName = "+ attribute
                                    + ", conditionPattern = "+ conditionPattern.pattern());

                            Matcher matcher = conditionPattern.matcher(searchValue);

                            debugOut("hasAttributeValue(..): matcher = "+ matcher.toString()
                                    +", searchValue = "+ searchValue);

                            // find() succeeds on a match anywhere in the value. To require the
                            // whole value to match, the pattern must be anchored.
                            if (matcher.find()) {
                                debugOut("matcher: found: pattern = "+ conditionPattern.toString()
                                        +", value = "+ searchValue);
                                found = true;
                                break;
                            }
                            else {
                                debugOut("matcher: not found: pattern = "+ conditionPattern.toString()
                                        +", value = "+ searchValue);
                            }

                        } // end of inner-for

                        // Stops scanning the remaining attribute names after the first match.
                        if (found) break;

                    } // end of if

                } // end of outer-for

            } // end of if

            else {
                // look for the ID as in the LDAP search filter, since the attributes
                // returned from the LDAP search may not include this one.
                if ((this.ldaptUserAttribute != null) && this.ldaptUserAttribute.equals(attribute))
                    found = true;
            }

        } // end of if

        else {
            debugOut("hasAttributeValue(..): attribute = "+ attributes +", conditionPattern = "+ conditionPattern);
        }

        return found;

    } // end of hasAttributeValue(..)

    /**
     * Stores the distinguished name and the attributes of the first search result.
     */
    public void populateAttributeValues(NamingEnumeration namingEnumeration, String searchBase)
            throws Exception
    {
        // Only the first search result is read. If there are none, dn and attributes keep whatever
        // values they already held.
        try {
            // only the first search result is used

            if (namingEnumeration.hasMore()) {

                SearchResult searchResult = (SearchResult) namingEnumeration.next();
                // Marks the name as relative to the search base, which is why the base is appended
                // below to form the full DN.
                searchResult.setRelative(true);

                // For example, a result named "cn=jdoe" under base "ou=users,dc=example" gives
                // "cn=jdoe,ou=users,dc=example".
                dn = searchResult.getName() + ',' + searchBase;

                System.out.println("Searched DN = "+ dn);

                debugOut("populateAttributeValues(..): attribute name = "
                        +searchResult.getName() +", attributes = "
                        +searchResult.getAttributes());

                // these are the attribute values on the restuls returned from searchBase
                attributes = searchResult.getAttributes();
            }

        }
        catch (NamingException namingException) {
            // A NamingException is printed and not rethrown, so callers continue with the previous
            // state. Other exceptions propagate.
            namingException.printStackTrace();
        }

    } // End of populateAttributeValues(..)

    /**
     * This overload always prints to standard output. The debug field plays no part in it.
     */
    public static void debugOut(String msg)
    {
        System.out.println(msg);
    }

    /**
     * This overload routes through the server Debug facility with a level and prefixes the class
     * name.
     */
    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("SearchAttributes: "+ msg, debugLevel);
    }

}
