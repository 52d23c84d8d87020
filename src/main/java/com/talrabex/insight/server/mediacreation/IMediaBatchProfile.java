package com.talrabex.insight.server.mediacreation;

import java.util.List;

/**
 * A media batch profile: the resolutions a media batch creates and where their
 * files are served from.
 *
 * @see MediaBatchProfile
 */
public interface IMediaBatchProfile
{
	/** The profile of Insight Studio jobs (JPEG, plus JPEG2000 when licensed). */
	public static final IMediaBatchProfile INSIGHT_JP2_BATCH_PROFILE = new InsightStudioProfile();

	/** The profile of personal collection media. */
	public static final IMediaBatchProfile INSIGHT_PERSONAL_COLLECTIONS_BATCH_PROFILE = new InsightPersonalProfile();

	/**
	 * The two profile constants are single shared instances, so calling setLicensedJp2kEncoder on
	 * either one changes it for every holder.
	 */
	public int getProfileId();
	public String getName();
	public String getUrlPrefix();
	public String getSidUrlPrefix();
	public boolean getPreserveFilenames();
	public boolean getPreserveDirStructure();
	/** A list of <code>IMediaBatchProfileResolution</code>s. */
	public List getResolutions();
	public IMediaBatchProfileResolution getResolutionForSize(int mediaSize);
	public boolean isDefaultProfile();
	public boolean isCustomProfile();
	/** Switches the JPEG2000 resolutions on or off where the profile has them. */
	public void setLicensedJp2kEncoder(boolean licensedEncoder);
}
