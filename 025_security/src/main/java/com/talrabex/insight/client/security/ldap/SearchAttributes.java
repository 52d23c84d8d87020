/*
 * Holds one step of an LDAP search chain: its filter, the comma-separated attribute names whose
 * values become filter or principal arguments, and the first result found for it (attributes and
 * full DN). populateAttributeValues stores a search answer, after which values resolves attribute
 * names against that answer, falling back to the login user name or the stored DN.
 * hasAttributeValue applies a regex to those resolved values.
 */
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

public class SearchAttributes {
	protected Attributes attributes = null;
	protected String searchFilter = null;
	protected String searchAttributes = null;
	/**
	 * Attribute name that stands for the login user name when the search result lacks it; username
	 * holds that name's value.
	 */
	protected String ldaptUserAttribute = null;
	protected String username = null;
	protected String dn = null;

	protected boolean debug = false;

	public SearchAttributes(String ldapUserAttribute, String username) {
		this.ldaptUserAttribute = ldapUserAttribute;
		this.username = username;
	}

	public SearchAttributes(String ldapUserAttribute, String username, String searchFilter, String searchAttributes) {
		this(ldapUserAttribute, username);
		this.searchFilter = searchFilter;
		this.searchAttributes = searchAttributes;
	}

	public String getSearchFilter() {
		return searchFilter;
	}

	public String getSearchAttributes() {
		return searchAttributes;
	}

	/**
	 * Resolves one name. When the result has the attribute, repeated requests for the same name
	 * within one values call walk through its values in order, tracked in nameIndex; for example,
	 * "mail,mail" over values a and b yields a then b, and a third mail yields null without
	 * advancing. Without the attribute, the user attribute name maps to username, and dn in any
	 * case maps to the stored DN.
	 */
	protected String getAttributeValue(Attribute attr, String name, Map nameIndex) throws Exception {
		String result = null;
		if (attr != null) {
			Object obj = nameIndex.get(name);
			int index = 0;
			if (obj == null) {
				result = (String) attr.get(index);
			} else {
				index = ((Integer)obj).intValue();
				if (attr.size() > index)
					result = (String) attr.get(index);
			}
			if (result != null)
				nameIndex.put(name, new Integer(index + 1));
		} else if (ldaptUserAttribute != null && ldaptUserAttribute.equals(name)) {
			result = username;
		} else if ("dn".equalsIgnoreCase(name)) {
			result = dn;
		}
		return result;
	}

	/**
	 * Returns the array of values for this attributes which has ldapAttributes (n1, n2, .., ).
	 */
	public Object[] values(String ldapAttributes) throws Exception {
		// Each comma-separated name is trimmed and resolved, in order, into the matching array
		// slot, so result[i] fills placeholder {i}. A null list gives null, and a fresh nameIndex
		// per call restarts repeated names at their first value.
		Object[] result = null;
		Map nameIndex = new HashMap();	// symname -> index of attribute values

		if (ldapAttributes != null) {
			String[] attrNames = ldapAttributes.split(",");
			if (attrNames != null && attrNames.length > 0) {
				result = new Object[attrNames.length];
				for (int i = 0; i < attrNames.length; i++) {
					if (attrNames[i] == null)
						continue;
					attrNames[i] = attrNames[i].trim();

					Attribute attr = null;
					if (attributes != null)
						attr = attributes.get(attrNames[i]);
					result[i] = getAttributeValue(attr, attrNames[i], nameIndex);
					debugOut("values(..): attribute name = " + attrNames[i]
								+ ", value = " + result[i]);
				}
			}
		}

		return result;
	}

	protected void printSearchValues(NamingEnumeration answer) {
		debugOut("<< The following values were found in Active Directory (LDAP) >>");
		try {
			while (answer.hasMore()) {
				Object obj = answer.next();
				if (obj != null)
					debugOut(obj.toString());
			}
		} catch (Exception ex) {
			debugOut("Error: printSearchValues(..): " + ex.getMessage(), 3);
		}
	}

	/**
	 * Returns true when any resolved value of the named attributes contains a match for
	 * conditionPattern, found by Matcher.find rather than by a whole-string match; with no stored
	 * attributes it returns false.
	 */
	public boolean hasAttributeValue(String ldapUserAttribute, Pattern conditionPattern) throws Exception {
		boolean result = false;
		debugOut("hasAttributeValue(..): attributeName = " + ldapUserAttribute
				+ ", conditionPattern = " + conditionPattern.pattern());
		if (attributes != null && conditionPattern != null) {
			Object[] attValues = values(ldapUserAttribute);
			if (attValues != null) {
				for (int i = 0; i< attValues.length; i++) {
					Object obj = attValues[i];
					if (obj == null)
						continue;
					String searchValue = (String)obj;
					debugOut("hasAttributeValue(..): searchValue = " + searchValue
								+ " attributeName = " + ldapUserAttribute
								+ ", conditionPattern = " + conditionPattern.pattern());
					Matcher matcher = conditionPattern.matcher(searchValue);

					debugOut("hasAttributeValue(..): matcher = " + matcher.toString()
							+ ", searchValue = " + searchValue);

					if (matcher.find()) {
						debugOut("matcher: found: pattern = " + conditionPattern.toString()
								+ ", value = " + searchValue);
						result = true;
						break;
					} else {
						debugOut("matcher: not found: pattern = " + conditionPattern.toString()
								+ ", value = " + searchValue);
					}
				}
			} else if (ldaptUserAttribute != null && ldaptUserAttribute.equals(ldapUserAttribute)) {
				result = true;
			}
		} else {
			debugOut("hasAttributeValue(..): attribute = " + attributes
					+ ", conditionPattern = " + conditionPattern.pattern());
		}
		return result;
	}

	/**
	 * Keeps only the first search result; making its name relative and appending baseDN gives the
	 * full DN, for example uid=jdoe,ou=people plus dc=example,dc=com. An empty answer leaves
	 * attributes and dn as they were, and a NamingException while reading is printed and
	 * swallowed, so later lookups fall back to username or dn.
	 */
	public void populateAttributeValues(NamingEnumeration answer, String baseDN) throws Exception {
		try {
			if (answer.hasMore()) {
				SearchResult result = (SearchResult) answer.next();
				result.setRelative(true);
				dn = result.getName() + ',' + baseDN;
				System.out.println("Searched DN = " + dn);
				debugOut("populateAttributeValues(..): attribute name = "
						+ result.getName() + ", attributes = " + result.getAttributes());
				attributes = result.getAttributes();
			}
    	} catch (NamingException ex) {
			ex.printStackTrace();
		}
	}

	public static void debugOut(String st) {
		System.out.println(st);
	}

	/**
	 * Sends leveled messages through Debug.debugOut with a class prefix, while the one-argument
	 * form prints straight to standard output.
	 */
	public static void debugOut(String st, int level) {
		Debug.debugOut("SearchAttributes: " + st, level);
	}
}
