package com.selmevia.publisher.common.domain;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A request to commit the records saved so far, echoed back as the reply.
 */
@XmlRootElement(name = "commitRequest")
public class CommitRequest {

	/**
	 * This is bound through its getter and setter as the collectionId element. It is null when the
	 * request carries none.
	 */
	protected String collectionId = null;

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}
}
