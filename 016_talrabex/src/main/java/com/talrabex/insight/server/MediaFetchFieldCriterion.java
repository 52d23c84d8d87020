package com.talrabex.insight.server;

/**
 * This is just an abstract class to be used for tagging different types of media.
 */
public abstract class MediaFetchFieldCriterion extends FieldCriterion
{
	/**
	 *  Serial Version ID
	 */
	static final long serialVersionUID = 2661575821258579511L;

	public abstract String toString();

	/**
	 * Returns the short media-type tag for the subclass.
	 */
	public abstract String getMediaTypeString();
}
