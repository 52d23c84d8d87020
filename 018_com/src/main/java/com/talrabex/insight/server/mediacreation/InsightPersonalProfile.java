package com.talrabex.insight.server.mediacreation;

import java.util.ArrayList;
import java.util.List;

//****************************************************************************
// Insight Personal Profile
//****************************************************************************

public class InsightPersonalProfile extends MediaBatchProfile
{

	// Set to the JPEG resolution types that this profile will create.
	private static List personalResolutions = null;

	// The JPEG resolution types that this profile will create.
	public static final int RESOLUTION_TYPES [] = {0, 0, 0, 0, 0};

	static {
		// Create Insight Personal Profile resolutions
		personalResolutions = new ArrayList();

		// Each resolution gets its list position as its number, so the list index and the
		// resolution number always match.
		for (int i = 0; i < RESOLUTION_TYPES.length; i++)
			personalResolutions.add(new MediaBatchProfileResolution(i, RESOLUTION_TYPES[i]));
	}

	//*****************************************************************************
	// Construction
	//*****************************************************************************

	public InsightPersonalProfile()
	{
		// Create the profile
		super("Insight Personal Collections", -3, "", "", true, false, personalResolutions);
	}

	//*****************************************************************************
	// Public Methods
	//*****************************************************************************

	public boolean isDefaultProfile() { return true; }

	/**
	 * The shared resolution list is built once in the static block and handed to every instance.
	 */
	public boolean isCustomProfile() { return false; }
	
	/**
	 * Left empty because this profile has no JPEG2000 resolutions to switch on or off.
	 */
	public void setLicensedJp2kEncoder(boolean licensedencoder) { 	}
	
}
