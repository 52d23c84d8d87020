/*
 * Holds a published collection's ids, names, server, owner and session values, its extended
 * properties and its media field lists. getInsightMediaFields derives the fields in mediaFields
 * that none of the four role lists contains. Equality and hashing use only id, so collections
 * compare by their composite id whatever their other values. The JAXB annotations make this an XML
 * root named mediaCollection and tell JAXB about SharedMediaCollection and
 * SharedExtendedCollectionProperties so instances of those types can be bound here. The derived
 * field list is kept out of XML and JSON.
 */
package com.selmevia.insight.core.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A published media collection: its ids (id is institutionId~collectionId~uniqueCollectionId), names,
 * server, owner and its media fields, by the role each plays (preview, summary, W4, sort).
 */
@XmlRootElement(name = "mediaCollection")
@XmlSeeAlso({SharedMediaCollection.class, SharedExtendedCollectionProperties.class})
public class MediaCollection implements Serializable {

	// The composite id. equals and hashCode rely on it alone, LegacyAnnotationDao matches
	// collections by it, and LuceneSearchIndexDao names index directories after it.
	protected String id = null;
	// institutionId, collectionId and vcId together form the key that LegacyAnnotationDao sends to
	// the Insight server.
	protected String institutionId = null;
	protected String collectionId = null;
	// An int here, while Media keeps uniqueCollectionId as a String.
	protected int uniqueCollectionId = 0;
	protected String vcId = null;
	// JdbcResourceDiscoveryDao overwrites collectionName, collectionType and groupName with the
	// task's values when those are set.
	protected String collectionName = null;
	protected String abbreviatedName = null;
	protected String collectionType = null;
	protected String standardName = null;
	protected String countryCode = null;
	protected String languageCode = null;
	protected String groupKeyCode = null;
	protected String groupName = null;
	protected int groupProfileId = 0;
	protected int profileId = 0;
	protected boolean publicCollection = false;
	// serverAddress and serverPort are where LegacyAnnotationDao connects its client.
	protected String serverAddress = null;
	protected int serverId = 0;
	protected int serverPort = 0;
	protected String sessionCodeKey = null;
	protected String sessionGroupName = null;
	// Set after each crawl from the index's record count for the collection.
	protected int totalMediaCount = 0;
	protected int userCollection = 0;
	protected int userId = 0;
	protected String userName = null;
	protected String sortOrder = null;
	// JdbcResourceDiscoveryDao casts this to SharedExtendedCollectionProperties, so harvested
	// collections must carry that type. It is null until set.
	protected ExtendedCollectionProperties extendedCollectionProperties = null;
	// All fields of the collection; LuceneSearchIndexDao builds documents from this list. Each
	// list starts empty, but a setter can make it null, which getInsightMediaFields handles.
	protected List<MediaField> mediaFields = new java.util.ArrayList<MediaField>();
	// The role lists below are checked against mediaFields with List.contains, so matching depends
	// on MediaField equality.
	protected List<MediaField> previewMediaFields = new java.util.ArrayList<MediaField>();
	protected List<MediaField> summaryDescriptionMediaFields = new java.util.ArrayList<MediaField>();
	protected List<MediaField> defaultCollectionSortFields = new java.util.ArrayList<MediaField>();
	protected List<MediaField> w4MediaFields = new java.util.ArrayList<MediaField>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getVcId() {
		return vcId;
	}

	public void setVcId(String vcId) {
		this.vcId = vcId;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public String getAbbreviatedName() {
		return abbreviatedName;
	}

	public void setAbbreviatedName(String abbreviatedName) {
		this.abbreviatedName = abbreviatedName;
	}

	public String getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}

	public String getStandardName() {
		return standardName;
	}

	public void setStandardName(String standardName) {
		this.standardName = standardName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getGroupKeyCode() {
		return groupKeyCode;
	}

	public void setGroupKeyCode(String groupKeyCode) {
		this.groupKeyCode = groupKeyCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupProfileId() {
		return groupProfileId;
	}

	public void setGroupProfileId(int groupProfileId) {
		this.groupProfileId = groupProfileId;
	}

	public int getProfileId() {
		return profileId;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public boolean isPublicCollection() {
		return publicCollection;
	}

	public void setPublicCollection(boolean publicCollection) {
		this.publicCollection = publicCollection;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getSessionCodeKey() {
		return sessionCodeKey;
	}

	public void setSessionCodeKey(String sessionCodeKey) {
		this.sessionCodeKey = sessionCodeKey;
	}

	public String getSessionGroupName() {
		return sessionGroupName;
	}

	public void setSessionGroupName(String sessionGroupName) {
		this.sessionGroupName = sessionGroupName;
	}

	public int getTotalMediaCount() {
		return totalMediaCount;
	}

	public void setTotalMediaCount(int totalMediaCount) {
		this.totalMediaCount = totalMediaCount;
	}

	public int getUserCollection() {
		return userCollection;
	}

	public void setUserCollection(int userCollection) {
		this.userCollection = userCollection;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public ExtendedCollectionProperties getExtendedCollectionProperties() {
		return extendedCollectionProperties;
	}

	public void setExtendedCollectionProperties(ExtendedCollectionProperties extendedCollectionProperties) {
		this.extendedCollectionProperties = extendedCollectionProperties;
	}

	public List<MediaField> getMediaFields() {
		return mediaFields;
	}

	public void setMediaFields(List<MediaField> mediaFields) {
		this.mediaFields = mediaFields;
	}

	public List<MediaField> getPreviewMediaFields() {
		return previewMediaFields;
	}

	public void setPreviewMediaFields(List<MediaField> previewMediaFields) {
		this.previewMediaFields = previewMediaFields;
	}

	public List<MediaField> getSummaryDescriptionMediaFields() {
		return summaryDescriptionMediaFields;
	}

	public void setSummaryDescriptionMediaFields(List<MediaField> summaryDescriptionMediaFields) {
		this.summaryDescriptionMediaFields = summaryDescriptionMediaFields;
	}

	public List<MediaField> getDefaultCollectionSortFields() {
		return defaultCollectionSortFields;
	}

	public void setDefaultCollectionSortFields(List<MediaField> defaultCollectionSortFields) {
		this.defaultCollectionSortFields = defaultCollectionSortFields;
	}

	public List<MediaField> getW4MediaFields() {
		return w4MediaFields;
	}

	public void setW4MediaFields(List<MediaField> w4MediaFields) {
		this.w4MediaFields = w4MediaFields;
	}

	/**
	 * The kinds of collection.
	 */
	public enum CollectionType {
		/**
		 * The constant names are lowercase; collectionType itself is a free String.
		 */
		lunaLibrary, distribution
	}

	private static final long serialVersionUID = 1L;

	/**
	 * The media fields that play no preview, summary, W4 or sort role; never null.
	 */
	@XmlTransient
	@JsonIgnore
	public List<MediaField> getInsightMediaFields() {
		// Returns a new list on each call, so callers may change it. For example, mediaFields [A,
		// B, C] with previewMediaFields [A] and defaultCollectionSortFields [C] gives [B].
		List<MediaField> fields = new ArrayList<MediaField>();
		// A null mediaFields gives an empty list, not null.
		if (mediaFields != null) {
			for (MediaField f : mediaFields) {
				if (!contains(previewMediaFields, f) && !contains(summaryDescriptionMediaFields, f)
						&& !contains(w4MediaFields, f) && !contains(defaultCollectionSortFields, f)) {
					fields.add(f);
				}
			}
		}
		return fields;
	}

	// A null list counts as containing nothing.
	private static boolean contains(List<MediaField> list, MediaField f) {
		return list != null && list.contains(f);
	}

	@Override
	public boolean equals(Object o) {
		// A collection with a null id equals nothing, not even itself. Because the check uses
		// instanceof, a subclass instance with the same id is equal.
		return o instanceof MediaCollection && id != null && id.equals(((MediaCollection) o).id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return "MediaCollection[" + id + ", " + collectionName + "]";
	}
}
