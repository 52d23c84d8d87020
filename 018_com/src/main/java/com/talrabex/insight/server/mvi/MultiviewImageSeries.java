/*
 * A serializable series of multiview slides within one group; its image ID, object ID and
 * collection key all come from the first slide in the slides vector. The changes flag tracks
 * unsaved edits: changed() sets it and the file manager clears it just before writing. Removing a
 * slide also clears every direction link in the remaining slides that points at that exact object.
 */
package com.talrabex.insight.server.mvi;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Vector;

public class MultiviewImageSeries
	implements Serializable, Cloneable, CollectionKey
{
	static final long serialVersionUID = 1162509076581008237L;

	protected int seriesID = 0;
	protected int groupID = 0;
	/**
	 * Holds MultiviewImageSlide elements; element 0 defines the series' identity.
	 */
	protected Vector slides = new Vector();
	protected boolean readOnly = false;
	protected boolean changes = false;

	public MultiviewImageSeries(int groupID)
	{
		this.groupID = groupID;
	}
	
	public static void debugOut(String s)
    {
        debugOut(s, Debug.HIGH);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("MVISeries: " + s, level);
    }

	@Override
	public Object clone()
	{
		// Cloning delegates to InsightUtilities.deepCopy rather than Object.clone.
		return InsightUtilities.deepCopy(this);
	}

	public int getSeriesID()
	{
		return seriesID;
	}

	public void setSeriesID(int seriesID)
	{
		this.seriesID = seriesID;
	}

	public int getGroupID()
	{
		return groupID;
	}

	public void setGroupID(int groupID)
	{
		this.groupID = groupID;
	}

	public long getObjectID()
	{
		MultiviewImageSlide mvis = getFirstImage();
		if (mvis != null)
		{
			return mvis.getObjectID();
		}//end if
		// -1 marks a series with no slides; the file manager still builds a file name from it.
		return(-1);
	}

	public long getImageID()
	{
		MultiviewImageSlide mvis = getFirstImage();
		if (mvis != null)
		{
			return mvis.getImageID();
		}//end if
		return(-1);
	}

	public Vector getSlides()
	{
		return(slides);
	}

	public void addMultiviewImageSlide(MultiviewImageSlide mivs)
	{
		slides.addElement(mivs);
	}

	public MultiviewImageSlide getFirstImage()
	{
		if (slides == null || slides.size() <= 0)
			return(null);
		return((MultiviewImageSlide)slides.firstElement());
	}

	public void setFirstImage(MultiviewImageSlide firstImage)
	{
		// Inserts at the front and shifts the existing slides back, so the previous first slide is
		// kept, not replaced.
		slides.insertElementAt(firstImage, 0);
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public boolean hasChanged()
	{
		return(changes);
	}

	public void changed()
	{
		changes = true;
	}

	public void setChanges(boolean changes)
	{
		this.changes = changes;
	}

    public void trimToSize()
	{
		if (slides != null)
			slides.trimToSize();
	}

    public void removeSlide(MultiviewImageSlide slide)
    {
		// MultiviewImageSlide does not override equals, so this removes the first element that is
		// this same object.
		slides.removeElement(slide);

		MultiviewImageSlide aSlide;
		for (int i = 0; i < slides.size(); ++i)
		{
			aSlide = (MultiviewImageSlide)slides.elementAt(i);
			// Directions 0 to 3 are NORTH, EAST, SOUTH and WEST. The links are compared by
			// reference, and the removed slide's own links are left as they are.
			for (int j = 0; j < MultiviewImageSlide.TOTAL_DIRECTIONS; ++j)
			{
				if (aSlide.getSlide(j) == slide)
					aSlide.setSlide(null, j);
			}//end for
		}//end for
    }

    // Implement the CollectionKey interface methods.

    @Override
    public String getInstitutionID()
    {
    	MultiviewImageSlide mvis = getFirstImage();
    	if (mvis != null)
    	{
    		return mvis.getInstitutionID();
    	}
    	// With no slides, institution and collection read as empty strings, while VCID reads "NA"
    	// to match the slide's own default.
    	return "";
    }

    @Override
    public String getCollectionID()
    {
    	MultiviewImageSlide mvis = getFirstImage();
    	if (mvis != null)
    	{
    		return mvis.getCollectionID();
    	}
    	return "";
    }

    @Override
    public String getVCID()
    {
    	MultiviewImageSlide mvis = getFirstImage();
    	if (mvis != null)
    	{
    		return mvis.getVCID();
    	}
    	return "NA";
    }

    @Override
    public String toKeyString()
    {
    	return CollectionKeyWrapper.toKeyString(this);
    }
}
