/*
 * Persistent record for one media item of an entity within a collection, mapped to
 * LAS_ANCILLARY_INDEX with a database index over the five columns that identify the item. Its
 * status field drives the DAO's counts. The JPA annotations sit on the getters, so Hibernate reads
 * and writes through the accessors.
 */
package com.selmevia.publisher.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table (name="LAS_ANCILLARY_INDEX")
@org.hibernate.annotations.Table(
		appliesTo="LAS_ANCILLARY_INDEX", 
		indexes={@Index(name="idx", columnNames={"entityId", "mediaId", "collectionId", "uniqueCollectionId", "institutionId"})}
)
public class AncillaryIndex implements Serializable {

	// Null until Hibernate assigns the generated key.
	protected Long id = null;
	protected String institutionId = "";
	protected long collectionId = -1;
	protected long uniqueCollectionId = -1;
	protected String vcId = "";
	// Boxed and null until set, while findEntryByMedia matches them against long arguments.
	protected Long entityId = null;
	protected Long mediaId = null;
	protected int mediaType = 1;
	protected String indexContent = null;
	protected String url = null;
	protected int recache = 1;
	// Starts at 1, below both DAO thresholds, so a new row counts as unarchived (below 5) and
	// unindexed (below 10) until it is raised.
	protected int status = 1;
	protected Date lastIndexedDate = null;
	// 1 while the row belongs to the collection's current archive
	protected int active = 1;
	
	// Putting @Id on a getter makes property access the mapping mode for the whole entity.
	@Id
	@GeneratedValue
	@Column (name="id")
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	@Column (name="institutionId", length=50)
	public String getInstitutionId() {
		return institutionId;
	}
	
	public void setInstitutionId (String id) {
		this.institutionId = id;
	}
	
	@Column (name="collectionId")
	public long getCollectionId() {
		return collectionId;
	}
	
	public void setCollectionId (long id) {
		this.collectionId = id;
	}
	
	@Column (name="uniqueCollectionId")
	public long getUniqueCollectionId() {
		return uniqueCollectionId;
	}
	
	public void setUniqueCollectionId (long id) {
		this.uniqueCollectionId = id;
	}
	
	@Column (name="vcId", length=50)
	public String getVcId() {
		return vcId;
	}
	
	public void setVcId (String id) {
		this.vcId = id;
	}
	
	@Column (name="mediaId")
	public Long getMediaId() {
		return mediaId;
	}
	
	public void setMediaId(Long mid) {
		this.mediaId = mid;
	}
	
	@Column (name="entityId")
	public Long getEntityId() {
		return entityId;
	}
	
	public void setEntityId(Long eid) {
		this.entityId = eid;
	}
	
	@Column (name="mediaType")
	public int getMediaType() {
		return mediaType;
	}
	
	public void setMediaType(int type) {
		this.mediaType = type;
	}
	
	// The column lengths cap url at 2000 characters and indexContent at 4000 in the mapped schema.
	@Column (name="url", length=2000)
	public String getUrl() {
		return url;
	}
	
	public void setUrl (String s) {
		url = s;
	}
	
	@Column (name="indexContent", length=4000)
	public String getIndexContent() {
		return indexContent;
	}
	
	public void setIndexContent (String c) {
		indexContent = c;
	}
	
	// recache and status map to non-nullable int columns, so their defaults of 1 are written
	// unless they are changed.
	@Column (name="recache", nullable=false)
	public int getRecache() {
		return recache;
	}
	
	public void setRecache(int b) {
		recache = b;
	}
	
	@Column (name="status", nullable=false)
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int i) {
		status = i;
	}
	
	@Column (name="lastIndexedDate")
	public Date getLastIndexedDate() {
		return lastIndexedDate;
	}
	
	public void setLastIndexedDate(Date d) {
		lastIndexedDate = d;
	}
	
	@Column (name="active", nullable=false)
	public int getActive() {
		return active;
	}
	
	public void setActive(int a) {
		active = a;
	}
}
