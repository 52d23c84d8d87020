/*
 * Bundles one group's GroupInformation with two growable lists, one of ImageSeries objects and one
 * of image series IDs; the lists are filled independently and the getters return the live Vectors.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.presentation.ImageSeries;

import java.util.Vector;

class TrinityGroupPresentations
{
	protected GroupInformation gi;
	protected Vector imageSeriesIDs;
	protected Vector imageSerieses;

	public TrinityGroupPresentations(GroupInformation gi)
	{
		imageSeriesIDs = new Vector();
		imageSerieses = new Vector();
		this.gi = gi;
	}

	public GroupInformation getGroupInfo() { return (gi); }

	public void addImageSeries(ImageSeries is)
	{
		imageSerieses.addElement(is);
	}

	public Vector getImageSerieses() { return (imageSerieses); }

	public void addImageSeriesID(int id)
	{
		// The int is boxed as an Integer because a Vector can hold only objects.
		imageSeriesIDs.addElement(new Integer(id));
	}

	public Vector getImageSeriesIDs() { return (imageSeriesIDs); }

}
