package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.DescriptionLoaderManager;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.Vector;

/**
 * DescriptionLoader is a thread that loads collection descriptions through a
 * DescriptionLoaderManager.  If a single collection info is given, its
 * description is downloaded and then passed back to the manager; otherwise
 * the manager is asked to update the description for all of the infos.
 *
 * @see DescriptionLoaderManager
 */
public class DescriptionLoader extends Thread
{
	/** Set to false when this thread should stop */
	protected boolean stillNeeded = true;

	/** The manager that downloads and displays the descriptions */
	protected DescriptionLoaderManager manager;

	/** The collection infos for which descriptions are needed */
	protected Vector infos;

	/**
	 * Calls super with a name.
	 * <code>manager</code> is the DescriptionLoaderManager that this object
	 * notifies of what it finds, and the Vector must contain
	 * all the collection infos for which we need a description.
	 */
	public DescriptionLoader(DescriptionLoaderManager manager, Vector infos)
	{
		super("DescriptionLoader"); // name the thread for debugging purposes

		this.manager = manager;
		this.infos = infos;
	}

	/*
	 * Sets whether the results of this thread are still wanted
	 *
	 * @param b	false if this information is out of date
	 */
	public synchronized void setStillNeeded(boolean b)
	{
		stillNeeded = b;
	}

	/*
	 * The thread part.  Downloads the description of a single info, or
	 * hands all of the infos to the manager when there are several.
	 */
	public void run()
	{
		// stillNeeded is read again before each step, so a setStillNeeded(false) call made while
		// the download runs stops the result from being passed to the manager. These reads are not
		// synchronized, unlike the setter.
		if( stillNeeded == true)
		{
			// Exactly one info is downloaded here; an empty or larger Vector is handed whole to
			// the manager instead.
			if (infos.size() == 1)
			{
				TrinityCollectionInfo info = null;

				if ( stillNeeded == true ) // anyone care we're alive?
					info = manager.downloadDescription((TrinityCollectionInfo) infos.firstElement());

				// Update the panel
				if( (info != null) && (stillNeeded == true))
					manager.updateDescription(info, infos.size());
			}
			else
			{
				// Update the panel
				if( stillNeeded == true)
					manager.updateDescription(infos);
			}
		}
	}
}
