package com.talrabex.insight.server.links;

import java.util.Vector;

/** A set of methods through which links can be uploaded, added and removed. */
public interface LinkUploadManager {

	/**
	* Store the associated links.
	*
	* @param linkVect A Vector of LinkData elements.
	*/
	public void uploadLinks(Vector linkVect);

	/**
	* Stores a link.
	* @param link The link to add.
	*/
	public void addLink(LinkData link);

	/**
	* Removes the associated link.
	* @param link The link to remove.
	*/
	public void removeLink(LinkData link);
}
