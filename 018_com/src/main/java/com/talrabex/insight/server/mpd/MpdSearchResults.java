package com.talrabex.insight.server.mpd;

import java.io.Serializable;
import java.util.Vector;

/**
* MpdSearchResults - a container class holding MPD image id and object id results.
*/
public class MpdSearchResults implements Serializable {


	/** Serial version id. */
	static final long serialVersionUID = -7781185041622864945L;

	/** The image id results. */
	protected Vector imageIds;

	/** The object id results. */
	protected Vector objectIds;


	/** Basic constructor that performs initialization */
	public MpdSearchResults() {

		imageIds = new Vector();
		objectIds = new Vector();
	}

	/**
	* Adds an object id and image id pair to the results, unless either is null or already present.
	* @param objectid The object id.
	* @param imageid The image id.
	*/
	public void addResult(String objectid, String imageid) {

		if (objectid != null && imageid != null) {

			// A pair is skipped if either id is already present, even alongside a different
			// partner, so the two Vectors stay the same length and aligned by index.
			if (!objectIds.contains(objectid) && !imageIds.contains(imageid)) {

				objectIds.addElement(objectid);
				imageIds.addElement(imageid);
			}
		}
	}

	/** Returns the image id results. */
	public Vector getImageIds() {

		// The live Vector is returned, so changes made by callers affect these results.
		return imageIds;
	}

	/** Returns the object id results. */
	public Vector getObjectIds() {

		return objectIds;
	}
}
