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
 * LDAP filter and attribute values holder.
 */
public class SearchAttributes {

	/** This instance searched LDAP values. */
	protected Attributes attributes = null;

	/** Search filter described in property files. */
	protected String searchFilter = null;

	/** Attributes described in property files. */
	protected String searchAttributes = null;

	/** Attribute name for user name in LDAP. */
	protected String ldaptUserAttribute = null;

	/** User name. */
	protected String username = null;

	/** A complete name of LDAP entry. */
	protected String dn = null;
	
	/** True if debugging messages are required to output. */
	protected boolean debug = false;

	/**
	 * Constructor.
	 * @param lua Attribute for user name in LDAP entries.
	 * @param name User name.
	 */
	public SearchAttributes(String lua, String name) {
		this.ldaptUserAttribute = lua;
		this.username = name;	
	}
	
	/**
	 * Constructor.
	 * @param lua Attribute for user name in LDAP entries.
	 * @param name User name.
	 * @param filter Search filter described in property files.
	 * @param attrsStr Attributes described in property files.
	 */
	public SearchAttributes(String lua, String name, String filter, String attrsStr) {
		this(lua, name);
		searchFilter = filter;
		searchAttributes = attrsStr;
	}

	/**
	 * Returns search filter described in a property file.
	 * @return search filter described in a property file.
	 */
	public String getSearchFilter() {
		return searchFilter;
	}

	/**
	 * Returns attributes described in a property file.
	 * @return attributes described in a property file.
	 */
	public String getSearchAttributes() {
		return searchAttributes;
	}

	/**
	 * Returns attributes in text format with the specifeid attribute name.
	 * @param attr Single attribute entry with multiple values.
	 * @param attributeName Attribute name in LDAP
	 * @param attributeNameOccurence Attribute name and occurence as name value pairs.
	 * @return attribute value.
	 * @throws Exception
	 */
	protected String getAttributeValue(Attribute attr, String attributeName,
									   Map attributeNameOccurence) throws Exception {
		String result = null;
		if (attr != null) {
			// Retrieves a value for attributeName from attributeNameOccurence.
			Object attrOccurence = attributeNameOccurence.get(attributeName);
			int attrOccurenceIntValue = 0;
			if (attrOccurence == null) {
				// This is the first time to set.
				result = (String)attr.get(0);
			}
			else {
				// This is not the first time to set.
				attrOccurenceIntValue = ((Integer)attrOccurence).intValue();
				// Each later call for the same attribute returns the next value. For example, with
				// three values the calls return indexes 0, 1 and 2, then null.
				if (attr.size() > attrOccurenceIntValue) {
					result = (String)attr.get(attrOccurenceIntValue);
				}
			}
			// The counter only moves when a value was found, so a null result leaves later calls
			// where they were.
			if (result != null) {
				attributeNameOccurence.put(attributeName,
										   new Integer(attrOccurenceIntValue + 1));
			}
		}
		else if ((ldaptUserAttribute != null)
				 && (ldaptUserAttribute.equals(attributeName))) {
			// Used specified username.
			result = username;
		}
		else if (("dn").equalsIgnoreCase(attributeName)) {
			result = dn;
		}
		return result;
	}

	/**
	 * Returns attribute values in text format.
	 * @param attributesStr Attribute name list.
	 * @return attribute values.
	 * @throws Exception
	 */
	public Object[] values(String attributesStr) throws Exception {
		Object[] result = null;
		// The counter map is shared by every name in the list. If a two-valued attribute is listed
		// twice, the first listing takes both values and the second gets null.
		Map attributeNameOccurence = new HashMap();
		if (attributesStr != null) {
			// Names are comma separated and trimmed. The result has one slot per name, in the same
			// order.
			String[] attributeNames = attributesStr.split(",");
			if ((attributeNames != null) && (attributeNames.length > 0)) {
				result = new Object[attributeNames.length];
				for (int i = 0; i < attributeNames.length; i++) {
					if (attributeNames[i] == null) {
						continue;
					}
					attributeNames[i] = attributeNames[i].trim();
					Attribute attr = null;
					if (attributes != null) {
						attr = attributes.get(attributeNames[i]);
						if (attr != null) {
							debugOut("attribute(..): attribute id = " + attr.getID());
							NamingEnumeration en = attr.getAll();
							while (en.hasMore()) {
								debugOut("  attribute values(..) = " + en.next());
							}
						}
					}
					int attrLength = 0;
					if (attr != null) {
						attrLength = attr.size();
					}
					else {
						// attributes does not have attributeNames[i].
						// Sets only one element in attributeValues[].
						attrLength = 1;
					}
					String[] attributeValues = new String[attrLength];
					for (int j = 0; j < attrLength; j++) {
						attributeValues[j] = getAttributeValue(attr, attributeNames[i], attributeNameOccurence);
					}
					// A multi-valued attribute gives a String[], anything else a single String
					// that may be null. Callers have to check for both.
					if (attrLength > 1) {
						result[i] = attributeValues;
					}
					else {
						result[i] = attributeValues[0];
					}
					debugOut("values(..): attribute name = " + attributeNames[i]
							 + ", value = " + result[i]);
				}
			}
		}
		return result;
	}

	/**
	 * Outputs LDAP attribute values queried and returned from LDAP for test purpose.
	 * @param enm NamingEnumeration instance.
	 */
	protected void printSearchValues(NamingEnumeration enm) {
		debugOut("<< The following values were found in Active Directory (LDAP) >>");
		try {
			while (enm.hasMore()) {
				Object obj = enm.next();
				if (obj != null) {
					debugOut(obj.toString());
				}
			}
		} catch (Exception ex) {
			debugOut("Error: printSearchValues(..): "
							   + ex.getMessage(), Debug.HIGH);
		}
	}

	/**
	 * Verifies on attribute values by using a Pattern instance.
	 * @param attributeName attribute name.
	 * @param conditionPattern a Pattern instance.
	 * @return true if the specified attribute fulfills conditionPattern.
	 * @throws Exception
	 */
	public boolean hasAttributeValue(String attributeName,
									 Pattern conditionPattern) throws Exception {
		boolean hasAttributeValue = false;
		debugOut("hasAttributeValue(..): attributeName = " + attributeName
				 + ", conditionPattern = " + conditionPattern.pattern());
		// Without populated attributes or a pattern the answer is always false.
		if ((this.attributes != null) && (conditionPattern != null)) {
			// attributeName may be a comma list, and a match in any value of any listed attribute
			// is enough.
			Object[] values = values(attributeName);
			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					Object vObj = values[i];
					if (vObj != null) {
						String[] searchValues = null;
						if (vObj instanceof String) {
							searchValues = new String[1];
							searchValues[0] = (String)vObj;
						}
						else {
							searchValues = (String[])vObj;
						}
						for (int j = 0; j < searchValues.length; j++) {
							String searchValue = searchValues[j];
							debugOut("hasAttributeValue(..): searchValue = " + searchValue
									 + " attributeName = " + attributeName
									 + ", conditionPattern = " + conditionPattern.pattern());
							Matcher m = conditionPattern.matcher(searchValue);
							debugOut("hasAttributeValue(..): matcher = " + m.toString()
									 + ", searchValue = " + searchValue);
							// find() accepts a match anywhere in the value, not only a whole-value
							// match.
							if (m.find()) {
								debugOut("matcher: found: pattern = " + conditionPattern.toString()
										 + ", value = " + searchValue);
								hasAttributeValue = true;
								// This breaks only the inner loop. The check below ends the outer
								// loop too.
								break;
							}
							else {
								debugOut("matcher: not found: pattern = " + conditionPattern.toString()
										 + ", value = " + searchValue);
							}
						}
						if (hasAttributeValue) {
							break;
						}
					}
				}
			} else if (this.ldaptUserAttribute != null && this.ldaptUserAttribute.equals(attributeName)) {
				hasAttributeValue = true;
			}
		}
		else {
			debugOut("hasAttributeValue(..): attribute = " + this.attributes
					 + ", conditionPattern = " + conditionPattern.pattern());
		}
		return hasAttributeValue;
	}

	/**
	 * Populates attribute values from the given NamingEnumeration instance.
	 * @param answer
	 * @param baseDN
	 * @throws Exception
	 */
	public void populateAttributeValues(NamingEnumeration answer, String baseDN)
		throws Exception {

		try {
			// Only the first search result is used. Any further results are left unread.
			if (answer.hasMore()) {
				SearchResult sr = (SearchResult)answer.next();
				// The name is made relative so the base DN can be appended. For example,
				// "cn=user1" and "dc=example,dc=com" give "cn=user1,dc=example,dc=com".
				sr.setRelative(true);
				dn = sr.getName() + ',' + baseDN;
				System.out.println("Searched DN = " + dn);
				debugOut("populateAttributeValues(..): attribute name = " + sr.getName()
						 + ", attributes = " + sr.getAttributes());
				attributes = sr.getAttributes();
			}
		} catch (NamingException e) {
			// The exception is only printed. dn and attributes keep their earlier values, and are
			// still null if nothing was read.
			e.printStackTrace();
		}
	}

	/**
	 * Outputs a string to STDOUT.
	 * @param s String to be outputted.
	 */
	public static void debugOut(String s) {
		// This prints every time, regardless of the debug field or any level.
		System.out.println(s);
	}

	/**
	 * Passes a string prefixed with the class name to Debug#debugOut(..).
	 * @param s String to be outputted.
	 * @param level level for debugging.
	 */
	public static void debugOut(String s, int level) {
		Debug.debugOut("SearchAttributes: " + s, level);
	}

}
