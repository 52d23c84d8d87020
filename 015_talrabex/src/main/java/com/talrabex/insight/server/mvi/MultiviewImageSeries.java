/*
 * Holds an ordered Vector of MultiviewImageSlide objects for one group and series. It answers
 * collection-key queries (institution, collection, VC id, object and image ids) by delegating to
 * the first slide. When there are no slides, it returns -1, an empty string or "NA" instead.
 * Slides are added at the end or inserted at the front, and removing one also clears every
 * directional link that other slides in the vector hold to it. The readOnly and changes flags are
 * plain state that callers set and read; no method here updates them on its own.
 */
package com.talrabex.insight.server.mvi;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Vector;

public class MultiviewImageSeries implements Serializable, Cloneable, CollectionKey
{
	static final long serialVersionUID = 1162509076581008237L;

	protected int seriesID = 0;
	protected int groupID = 0;

	/**
	 * Insertion order matters: index 0 is the slide whose ids the key getters report.
	 */
	protected Vector slides = new Vector();

	protected boolean readOnly = false;
	protected boolean changes = false;


	public static void debugOut(String x) { debugOut(x, 3); }
	public static void debugOut(String x, int level) { Debug.debugOut("MVISeries: " + x, level); }

	public MultiviewImageSeries(int groupID)
	{
		this.groupID = groupID;
	}

	public Object clone()
	{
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
		MultiviewImageSlide slide = getFirstImage();

		if (slide != null)
		{
			return slide.getObjectID();
		}

		return -1L;
	}

	public long getImageID()
	{
		MultiviewImageSlide slide = getFirstImage();

		if (slide != null)
		{
			return slide.getImageID();
		}

		return -1L;
	}

	public Vector getSlides()
	{
		return slides;
	}

	public void addMultiviewImageSlide(MultiviewImageSlide slide)
	{
		slides.addElement(slide);
	}

	public MultiviewImageSlide getFirstImage()
	{
		if (slides != null && slides.size() > 0)
		{
			return (MultiviewImageSlide)slides.firstElement();
		}

		return null;
	}

	public void setFirstImage(MultiviewImageSlide slide)
	{
		// Inserts rather than replaces, so the previous first slide shifts to index 1 and the size
		// grows by one.
		slides.insertElementAt(slide, 0);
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
		return changes;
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
		{
			slides.trimToSize();
		}
	}

	public void removeSlide(MultiviewImageSlide slide)
	{
		// Removes only the first matching entry. Then each remaining slide's four direction slots
		// are checked by identity, and any that pointed at the removed slide are set to null.
		slides.removeElement(slide);

		MultiviewImageSlide temp = null;

		for (int i = 0; i < slides.size(); i++)
		{
			temp = (MultiviewImageSlide)slides.elementAt(i);

			for (int j = 0; j < MultiviewImageSlide.TOTAL_DIRECTIONS; j++)
			{
				if (temp.getSlide(j) == slide)
				{
					temp.setSlide(null, j);
				}
			}
		}
	}

	public String getInstitutionID()
	{
		MultiviewImageSlide slide = getFirstImage();
		if (slide != null)
		{
			return slide.getInstitutionID();
		}

		return "";
	}

	public String getCollectionID()
	{
		MultiviewImageSlide slide = getFirstImage();
		if (slide != null)
		{
			return slide.getCollectionID();
		}

		return "";
	}

	public String getVCID()
	{
		MultiviewImageSlide slide = getFirstImage();
		if (slide != null)
		{
			return slide.getVCID();
		}

		return "NA";
	}

	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}
}
