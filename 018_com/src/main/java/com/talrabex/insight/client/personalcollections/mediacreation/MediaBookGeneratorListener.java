package com.talrabex.insight.client.personalcollections.mediacreation;

/**
 * Listens for book building events encountered during the media generation process.
 */
public interface MediaBookGeneratorListener extends MediaGeneratorListener
{
	/**
	 * Both callbacks receive the batch element as a String rather than an object.
	 */
	public void processingBookBuildingStarted(String aBatchElement);


	public void processingBookBuildingFinished(String aBatchElement);

}
