package com.selmevia.inscribe.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;

/**
 * Identifies a collection by institution id, collection id and unique collection id. Its string
 * form joins the three with "~", e.g. "DEFAULT~0~0" for the default collection; the index holds
 * the same id with "-" in place of "~", and that form is parsed too.
 */
@XmlRootElement(name = "lunaCollectionId")
public class LunaCollectionId implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SEPARATOR = "~";

	private String institutionId = "";

	private String collectionId = "";

	private int uniqueCollectionId = 0;

	public LunaCollectionId() {
	}

	/**
	 * Null leaves the defaults, which isValid rejects.
	 */
	public LunaCollectionId(String lunaCollectionId) {
		if (lunaCollectionId != null) {
			// "~" is used whenever the string holds one, otherwise "-". StringUtils.split drops
			// empty parts, so adjacent separators count as one and the later parts move left.
			String[] parts = StringUtils.split(lunaCollectionId.trim(), lunaCollectionId.contains(SEPARATOR) ? SEPARATOR : "-");
			if (parts.length > 0)
				institutionId = parts[0];
			if (parts.length > 1)
				collectionId = parts[1];
			// isNumeric is true for an empty string, hence the length check. A missing or
			// non-numeric third part leaves 0, and a digit string beyond int range throws
			// NumberFormatException.
			if (parts.length > 2 && StringUtils.isNumeric(parts[2]) && parts[2].length() > 0)
				uniqueCollectionId = Integer.parseInt(parts[2]);
		}
	}

	public LunaCollectionId(String institutionId, String collectionId, int uniqueCollectionId) {
		this.institutionId = institutionId;
		this.collectionId = collectionId;
		this.uniqueCollectionId = uniqueCollectionId;
	}

	public String getInstitutionId() {
		return institutionId;
	}

	public void setInstitutionId(String institutionId) {
		this.institutionId = institutionId;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public int getUniqueCollectionId() {
		return uniqueCollectionId;
	}

	public void setUniqueCollectionId(int uniqueCollectionId) {
		this.uniqueCollectionId = uniqueCollectionId;
	}

	/**
	 * Institution and collection id are both set.
	 */
	public boolean isValid() {
		return StringUtils.isNotEmpty(institutionId) && StringUtils.isNotEmpty(collectionId);
	}

	/**
	 * A real collection: a valid id other than the default collection (unique id 0).
	 */
	public boolean isValidCollection() {
		return isValid() && uniqueCollectionId > 0;
	}

	@Override
	public String toString() {
		return institutionId + SEPARATOR + collectionId + SEPARATOR + uniqueCollectionId;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode both go by toString, so they stay consistent.
		return o instanceof LunaCollectionId && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
