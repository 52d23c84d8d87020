package com.talrabex.insight.client;

import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.Vector;

/**
 * A DescriptionLoaderManager downloads and shows the descriptions of the
 * collections the user selects.  A <code>DescriptionLoader</code> thread
 * calls it to do the work.
 *
 * @see com.talrabex.insight.client.groupworkspace.DescriptionLoader
 */
public interface DescriptionLoaderManager
{
	/**
	 * Downloads the description data for the given collection.
	 *
	 * @param info	the collection
	 * @return		the collection info holding its description, null if it
	 *				can't be had
	 */
	public TrinityCollectionInfo downloadDescription(TrinityCollectionInfo info);

	/**
	 * Shows the description of a collection.
	 *
	 * @param collectionInfo	the collection, its description downloaded
	 * @param numSelections		how many collections are selected
	 */
	public void updateDescription(TrinityCollectionInfo collectionInfo, int numSelections);

	/**
	 * Shows the description for several selected collections.
	 *
	 * @param infos	the selected collection infos
	 */
	public void updateDescription(Vector infos);
}
