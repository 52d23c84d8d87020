/*
 * Indexes multipage document pages so one can be found by object ID and image ID. A Hashtable maps
 * each object ID, as a decimal string, to a Vector of that object's pages in the order they were
 * added; lookups scan that Vector linearly.
 */
package com.talrabex.insight.server.mpd;

import java.util.Hashtable;
import java.util.Vector;

//====================================================================================
//= MultipageDocumentPageLookup
//====================================================================================
public class MultipageDocumentPageLookup
{
	//==== Memeber Variables

	protected Hashtable pages;

	//==== Constructor

	public MultipageDocumentPageLookup()
	{
		pages = new Hashtable();
	}

	public MultipageDocumentPage getPage(long objectID, long imageID)
	{
		MultipageDocumentPage aPage = null;
		// The long ID becomes its decimal string, matching the keys written by addPage; an unknown
		// object gives null and the loop never runs.
		Vector objectPages = (Vector)pages.get(objectID + "");

		for (int count = 0; objectPages != null && count < objectPages.size(); count++)
		{
			MultipageDocumentPage temp = (MultipageDocumentPage)objectPages.elementAt(count);
			// The first page with a matching image ID is returned, so a later duplicate is never
			// found.
			if (imageID == temp.getImageID())
			{
				aPage = temp;
				break;
			}
		}

		return aPage;
	}

	public void addPage(MultipageDocumentPage page)
	{
		Vector pageList = (Vector)pages.get(page.getObjectID() + "");

		if (pageList == null)
		{
			//-- There are not any pages for this object yet so create a list --//

			pageList = new Vector(1);
			pageList.addElement(page);

			pages.put(page.getObjectID() + "", pageList);

		}
		else //There are already pages in the list
		{
			// Pages are appended with no duplicate check.
			pageList.addElement(page);
		}
	}

	public void clear()
	{
		pages.clear();
	}
}
