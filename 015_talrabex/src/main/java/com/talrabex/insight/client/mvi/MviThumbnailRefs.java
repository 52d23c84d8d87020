/*
 * Holds one thumbnail's four neighbour links in a vector indexed by direction, where setThumbnail
 * replaces a slot and severAllTies clears each link on both sides using the opposite direction.
 */
package com.talrabex.insight.client.mvi;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;

import java.util.Vector;

public class MviThumbnailRefs {

	protected Vector thumbRefs = new Vector(4);

	public MviThumbnailRefs() {
		// Pre-filling four null slots lets get and set work on directions 0 to 3 from the start.
		for (int i = 0; i < 4; i++)
			thumbRefs.addElement((MviThumbnail)null);
	}

	public void setThumbnail(MviThumbnail thumb, int direction) {
		// Removing then inserting keeps the size at four; a direction outside 0 to 3 throws.
		thumbRefs.removeElementAt(direction);
		thumbRefs.insertElementAt(thumb, direction);
	}

	public MviThumbnail getThumbnail(int direction) {
		return (MviThumbnail) thumbRefs.elementAt(direction);
	}

	public Vector getThumbnailRefs() {
		return thumbRefs;
	}

	/**
	 * Method used to sever all ties from the current Thumbnail to
	 * its surrounding Thumbnails.
	 */
	public void severAllTies() {
		for (int i = 0; i < 4; i++) {
			MviThumbnail itsRef = getThumbnail(i);

			if (itsRef != null) {
				// sever's itsRef's connection to us.
				itsRef.getThumbnailRefs().setThumbnail(null, MultiviewImageSlide.oppositeDirection(i));
			}

			// kill our reference
			setThumbnail(null, i);
		}
	}

	public static void debugOut(String mssg) {
		debugOut(mssg, 2);
	}

	public static void debugOut(String mssg, int detail) {
		Debug.debugOut("MviThumbRefs: " + mssg, detail);
	}
}
