package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.personalcollections.mediacreation.MediaBookGeneratorListener;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * The model for the book processing UI panel.
 */
public class PersonalCollectionsBookProcessingModel extends PersonalCollectionsMediaProcessingModel
	implements MediaBookGeneratorListener
{
	/**
	 * Creates the model for the user interface.
	 *
	 * @param uiNode The UINode
	 * @param params The Collection Parameters
	 */
	public PersonalCollectionsBookProcessingModel(UINode uiNode, CollectionParameters params) {
		super(uiNode, params);
		// Takes its element list from the parameters after the parent model is set up.
		processListElements = getMediaProcessingElements();
	}

	public void processingBookBuildingStarted(String itemSourcePath) {
		changeProcessListElementStatus(itemSourcePath, MediaImportElement.STATUS_BUILDING);
	}

	/**
	 * When a book finishes building, the element returns to processing rather than complete.
	 */
	public void processingBookBuildingFinished(String itemSourcePath) {
		changeProcessListElementStatus(itemSourcePath, MediaImportElement.STATUS_PROCESSING);
	}
}
