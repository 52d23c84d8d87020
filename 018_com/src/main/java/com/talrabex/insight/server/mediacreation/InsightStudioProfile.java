package com.talrabex.insight.server.mediacreation;

import java.util.ArrayList;
import java.util.List;

/**
 * The default resolution profile for Insight Studio jobs,
 * with or without the JPEG2000 resolutions depending on
 * whether the JPEG2000 encoder is licensed.
 * <br/>
 */
public class InsightStudioProfile extends MediaBatchProfile
{

	/**
	 * Whether the JPEG2000 encoder is licensed.
	 */
	private static boolean licensedForJPEG2000 = false;

	// The resolution types that this profile will create.
	public static final int LICENSED_RESOLUTION_TYPES [] = {0, 0, 0, 0, 0,  // JPEG Particulars
		13, 13, 13, 13};	// JPEG2000 Particulars
	/**
	 * This holds only the first five JPEG entries of the licensed list, so resolution numbers 0 to
	 * 4 mean the same in both lists.
	 */
	public static final int NOT_LICENSED_RESOLUTION_TYPES [] = {0, 0, 0, 0, 0};

	// The Insight Studio resolutions.
	private static final List licensedResolutions;
	private static final List notLicensedResolutions;

	static {
		licensedResolutions = new ArrayList();
		// Add the Licensed Resolutions.
		for (int i = 0; i < LICENSED_RESOLUTION_TYPES.length; i++)
		{
			licensedResolutions.add(new MediaBatchProfileResolution(i, LICENSED_RESOLUTION_TYPES[i]));
		}
		
		notLicensedResolutions = new ArrayList();
		// Add the Not Licensed Resolutions.
		for (int i = 0; i < NOT_LICENSED_RESOLUTION_TYPES.length; i++)
		{
			notLicensedResolutions.add(new MediaBatchProfileResolution(i, NOT_LICENSED_RESOLUTION_TYPES[i]));
		}
	}	
	
	//*****************************************************************************
	// Construction
	//*****************************************************************************

	public InsightStudioProfile()
	{
		// The choice is read from the static flag when the object is built, so profiles built
		// before a later license change keep their old list until setLicensedJp2kEncoder is called
		// on them.
		super("Insight Studio w/ JPEG2000", -2, "", "", true, false, licensedForJPEG2000 ? licensedResolutions : notLicensedResolutions);
	}

	public void setLicensedJp2kEncoder(boolean licensedencoder)
	{
		// The flag is static and changes what every later instance starts with, but only this
		// instance's resolutions field is switched here.
		licensedForJPEG2000 = licensedencoder;
		resolutions = licensedencoder ? licensedResolutions : notLicensedResolutions;
	}

	public boolean isLicensedJp2kEncoder()
	{
		return licensedForJPEG2000;
	}

	//*****************************************************************************
	// Public Methods
	//*****************************************************************************

	public boolean isDefaultProfile() { return true; }

	public boolean isCustomProfile() { return false; }

}
