package com.talrabex.insight.inscribe.entitymediamap;

import java.awt.event.MouseEvent;

/**
 * Receives thumbnail presses from a map panel so it can act on the selection or show a popup.
 */
public interface ManyToManyMapController
{
	/**
	 * Handles a press on a thumbnail in the embedded map panel.
	 * @param thisThumb is the thumbnail that was pressed in the embedded map panel
	 * besides which is this controller
	 * @param me MouseEvent to get the modifiers from and which can trigger a popup
	 */
	public void thumbnailPressed(MappedThumbnail thisThumb, MouseEvent me);
}
