/*
 * Indexes pages for lookup by object ID and image ID. The key is the object ID as a decimal
 * string, and the value is a vector of every page added with that ID. Lookups scan that vector for
 * the first page with a matching image ID.
 */
package com.talrabex.insight.server.mpd;

import java.util.Hashtable;
import java.util.Vector;

public class MultipageDocumentPageLookup
{
	protected Hashtable pages = new Hashtable();

	public MultipageDocumentPage getPage(long objectID, long imageID)
	{
		// The key is the object id - the value is a vector of MPDPages with that object id

		MultipageDocumentPage thePage = null;
		MultipageDocumentPage aPage;
		// The string key must be built the same way as in addPage, or no lookup will find the
		// entry.
		Vector pageVector = (Vector)pages.get(objectID + "");
		for (int i=0; pageVector != null && i < pageVector.size(); i++)
		{
			aPage = (MultipageDocumentPage)pageVector.elementAt(i);
			if (imageID == aPage.getImageID())
			{
				thePage = aPage;
				// The first page added wins, so a later page with the same pair of IDs is never
				// returned.
				break;
			}
		}
		return thePage;
	}

	public void addPage(MultipageDocumentPage aPage)
	{
		Vector value = (Vector)pages.get(aPage.getObjectID() + "");
		if (value == null)
		{
			value = new Vector(1);
			value.addElement(aPage);
			pages.put(aPage.getObjectID() + "", value);
		}
		else
		{
			value.addElement(aPage);
		}
	}

	public void clear()
	{
		pages.clear();
	}
}
