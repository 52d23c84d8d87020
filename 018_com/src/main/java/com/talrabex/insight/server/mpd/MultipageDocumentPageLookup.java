package com.talrabex.insight.server.mpd;

import java.util.Hashtable;
import java.util.Vector;

/**
 *	MultipageDocumentPageLookup is used to search through all the MultipageDocumentPage objects in the series.
 *
 *  @see MultipageDocumentPage
 *
**/

public class MultipageDocumentPageLookup
{
    /**
     * Maps an object ID, as a decimal string, to a Vector of every page with that ID. Both methods
     * build the key the same way, so a change to one must be made to the other.
     */
    protected Hashtable pages = new Hashtable();

	public MultipageDocumentPageLookup()
	{
	}

	/**
	 * 	getPage(): this returns the MultipageDocumentPage object that matches the objectID and imageID passed in
	 *  @param long objectID - this is the object id of the MultipageDocumentPage object to find.
	 *  @param long imageID - this is the image id of the MultipageDocumentPage object to find.
	**/
    public MultipageDocumentPage getPage(long objectID, long imageID)
    {
        Vector pageVector = null;
        MultipageDocumentPage aPage = null;
        MultipageDocumentPage thePage = null;

        // An unknown object ID yields a null Vector. The loop guard then skips the search, and
        // null is returned.
        pageVector = (Vector)pages.get(objectID + "");
        for (int i=0; pageVector != null && i<pageVector.size(); i++)
        {
            aPage = (MultipageDocumentPage)pageVector.elementAt(i);
            // The first page added with this image ID wins. A later page with the same object and
            // image IDs is stored but never returned.
            if (imageID == aPage.getImageID())
            {
                thePage = aPage;
                break;
            }
        }

        return thePage;
    }

	/**
	 * 	addPage(): this adds the MultipageDocumentPage object to the pages kept under its object id.
	 *  @param MultipageDocumentPage aPage - this is the MultipageDocumentPage object to add.
	**/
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
            value.addElement(aPage);
    }

    public void clear()
    {
        pages.clear();
    }
}
