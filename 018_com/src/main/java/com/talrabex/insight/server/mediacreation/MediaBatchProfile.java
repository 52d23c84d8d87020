package com.talrabex.insight.server.mediacreation;

import java.io.Serializable;
import java.util.List;

////////////////////////////////////////////////////////////////////////////////////

/**
 *  Insight Profile class, implements the IMediaBatchProfile interface.
 */
public abstract class MediaBatchProfile
	implements IMediaBatchProfile, Serializable
{
	static final long serialVersionUID = 2481786272834630230L;

	protected String name;
	protected String urlPrefix;
	protected String sidUrlPrefix;
	protected boolean preserveFilenames;
	protected boolean preserveDirStructure;
	protected int profileID;
	/**
	 * This list is public and stored as passed in, so outside changes to it affect resolution
	 * lookup.
	 */
	public 	 List   resolutions;

	public MediaBatchProfile(String name,
							 int profileID,
							 String urlPrefix,
							 String sidUrlPrefix,
							 boolean preserveFilenames,
							 boolean preserveDirStructure,
							 List resolutions)
	{
		this.name = name;
		// Only the constructor turns null prefixes into ""; the setters store null as given.
		this.urlPrefix = (urlPrefix == null) ? "" : urlPrefix;
		this.sidUrlPrefix = (sidUrlPrefix == null) ? "" : sidUrlPrefix;
		this.preserveFilenames = preserveFilenames;
		this.preserveDirStructure = preserveDirStructure;
		this.resolutions = resolutions;
		this.profileID = profileID;
	}


	/**
	 *  This produces the profileID of this object
	 *
	 * @return    The profileID value
	 */
	public int getProfileId()
	{
		return profileID;
	}


	/**
	 *  This produces the name of this object
	 *
	 * @return    The name value
	 */
	public String getName()
	{
		return name;
	}


	/**
	 * This is used to get the sid Url prefix value
	 * @return	The sid url prefix
	 */
	public String getSidUrlPrefix()
	{
		return sidUrlPrefix;
	}


	/**
	 *  This is used to get the Url prefix value
	 *
	 * @return    The url prefix
	 */
	public String getUrlPrefix()
	{
		return urlPrefix;
	}


	/**
	 * This is used to set the preserveDirStructure value
	 * @param	preserveDirStructure Whether to preserve the directory structure
	 */
	public void setPreserveDirStructure(boolean preserveDirStructure)
	{
		this.preserveDirStructure = preserveDirStructure;
	}


	/**
	 *  This is used to get the preserveDirStructure value
	 *
	 * @return    True if the directory structure is preserved
	 */
	public boolean getPreserveDirStructure()
	{
		return this.preserveDirStructure;
	}


	/**
	 *  This is used to set the preserveFilenames value
	 *
	 * @param  preserveFilenames Whether to preserve the filenames
	 */
	public void setPreserveFilenames(boolean preserveFilenames)
	{
		this.preserveFilenames = preserveFilenames;
	}


	/**
	 *  This is used to get the preserveFilenames value
	 *
	 * @return    True if the filenames are preserved
	 */
	public boolean getPreserveFilenames()
	{
		return this.preserveFilenames;
	}


	/**
	 *  This is used to set the profile name
	 *
	 * @param  name The value to set
	 */
	public void setProfileName(String name)
	{
		this.name = name;
	}


	/**
	 * This is used to set the Url sid prefix
	 * @param	sidUrlPrefix	The Url sid prefix 
	 */
	public void setSidUrlPrefix(String sidUrlPrefix)
	{
		this.sidUrlPrefix = sidUrlPrefix;
	}


	/**
	 *  This is used to set the Url prefix
	 *
	 * @param  urlPrefix The Url prefix
	 */
	public void setUrlPrefix(String urlPrefix)
	{
		this.urlPrefix = urlPrefix;
	}


	/**
	 * @return    A list of IMediaBatchProfileResolution objects
	 */
	public List getResolutions()
	{
		return resolutions;
	}


	/**
	 *  Given the pixel size of the media item being worked with
	 *  find the resolution best suited to it.
	 *
	 * @param  mediaSize Pixel size of the media item
	 * @return           The best suited resolution or null if none exists
	 */
	public IMediaBatchProfileResolution getResolutionForSize(int mediaSize)
	{
		// This assumes list index i matches PIXEL_SIZES[i], that PIXEL_SIZES is in ascending
		// order, and that the list has no more entries than the table. For example, if the sizes
		// were {100, 200, 400}: 500 picks entry 2, 150 picks entry 1, and 100 or less picks entry
		// 0. A null or empty list returns null.
		if (resolutions != null && resolutions.size() != 0)
		{
			int resCount = resolutions.size();
			int maxRes = resCount - 1;

			// A size larger than the largest listed resolution gets the last entry, not a failure.
			if (mediaSize > IMediaBatchProfileResolution.PIXEL_SIZES[ maxRes ])
				return (IMediaBatchProfileResolution) resolutions.get(maxRes);

			for (int i = maxRes; i > 0; i--)
			{
				if (mediaSize <= IMediaBatchProfileResolution.PIXEL_SIZES[ i ] && mediaSize > IMediaBatchProfileResolution.PIXEL_SIZES[ i - 1 ])
					return (IMediaBatchProfileResolution) resolutions.get(i);
			}

			return (IMediaBatchProfileResolution) resolutions.get(0);
		}

		return null;
	}
}//end MediaBatchProfile
