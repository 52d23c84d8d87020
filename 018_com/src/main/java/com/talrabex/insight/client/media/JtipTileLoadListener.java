package com.talrabex.insight.client.media;

import java.util.Vector;

/**
 * An interface for classes which need to be notified when tiles have been loaded.
 */
public interface JtipTileLoadListener
{

	/**
	 * Callback to let this listener know that tiles have been loaded where tileLabels
	 * is a vector of the <code>JtipFilledTile</code>s whose tile images need to be installed.
	 *
	 * @param tileLabels a <code>Vector</code> of <code>JtipFilledTiles</code>
	 */
	public void tileLoadComplete(Vector tileLabels);

}
