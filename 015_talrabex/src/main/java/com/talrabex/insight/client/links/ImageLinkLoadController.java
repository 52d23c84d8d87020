/*
 * Queues image links so that at most CollectionConfiguration.SIMULTANEOUS_IW_LOADS load at the
 * same time. addImageLink only queues a link, and loading starts when loadNextLinks runs. Each
 * linkDoneLoading call removes a link, frees a slot and starts waiting links. All of this is
 * static state, guarded by locking on the imageLinks vector.
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

public class ImageLinkLoadController
{

	protected static Vector imageLinks = new Vector();
	protected static int loadingCount = 0;

	public static void addImageLink(ImageLink link)
	{
		debugOut("Adding image link.");
		synchronized(imageLinks)
		{
			imageLinks.addElement(link);
		}
	}

	public static void linkDoneLoading(ImageLink link)
	{
		debugOut("in linkDoneLoading().");
		synchronized(imageLinks)
		{
			imageLinks.removeElement(link);
			loadingCount--;
		}
		loadNextLinks();
	}

	public static void loadNextLinks()
	{
		debugOut("in loadNextLinks().");
		synchronized(imageLinks)
		{
			for(int i = 0; ((i < imageLinks.size()) && (loadingCount < CollectionConfiguration.SIMULTANEOUS_IW_LOADS)); i++)
			{
				// Links that have started stay queued until they finish, so this check keeps them
				// from being started a second time.
				if(!((ImageLink)imageLinks.elementAt(i)).isLoadStarted())
				{
					((ImageLink)imageLinks.elementAt(i)).startLoading();
					loadingCount++;
				}
			}
		}
	}

	public static void debugOut(String debugString)
	{
		Debug.debugOut("ImageLinkLoadController: "+debugString, Debug.MEDIUM);
	}

}
