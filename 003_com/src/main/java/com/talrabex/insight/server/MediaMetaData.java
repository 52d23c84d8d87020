/*
 * Serializable holder for a media ID and a Vector of MediaField entries; the ID stays -1 when the
 * no-argument constructor is used.
 */
package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

public class MediaMetaData implements Serializable {

	static final long serialVersionUID = 7728541013483417010L;

	protected int mediaID = -1;

	protected Vector mediaFields = new Vector ();

	public MediaMetaData() {}

	public MediaMetaData (int mediaID) {
		this.mediaID = mediaID;
	}

	public MediaMetaData (int mediaID, Vector mediaFields) {
		this.mediaID = mediaID;
		// The caller's Vector is kept by reference, and a null one makes addMediaField throw.
		this.mediaFields = mediaFields;
	}
	
	public int getMediaID () {
		return mediaID;
	}
	
	public Vector getMediaFields () {
		return mediaFields;
	}
	
	public void addMediaField (MediaField field) {
		mediaFields.add (field);
	}
	
	public void setMediaFields (Vector fields) {
		mediaFields = fields;
	}
}
