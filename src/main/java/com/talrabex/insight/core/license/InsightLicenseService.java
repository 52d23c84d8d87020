package com.talrabex.insight.core.license;

import java.io.File;

/**
 * Registers the licence key files of the Insight servers and clients.
 * <p>
 * Keys are verified by the EasyLicenser runtime, which this build does not have: every
 * registration is refused with an InsightLicenseException, so no licence check passes.
 */
public class InsightLicenseService implements InsightLicenseConstants
{
	/**
	 * In this class these keep their initial values, since no registration succeeds: version -1,
	 * zero sessions and media limits.
	 */
	protected int licenseVersion = -1;
	protected int inscribeSessions = 0;
	protected int pcSessions = 0;
	protected boolean licensedUserMode = false;
	protected int maxMediaSoft = 0;
	protected int maxMediaHard = 0;

	public boolean registerInsightServerLicense(String licenseFile) throws InsightLicenseException
	{
		// Each register method passes its product name, which appears in the exception message.
		return register(licenseFile, "Insight Collection Manager");
	}

	public boolean registerPersonalInsightServerLicense(String licenseFile) throws InsightLicenseException
	{
		return register(licenseFile, "Insight Personal Collection Manager");
	}

	public boolean registerPersonalInsightServerLicense_v5_0(String licenseFile) throws InsightLicenseException
	{
		return register(licenseFile, "Insight Personal Collection Manager 5.0");
	}

	public boolean registerInsightUserServerLicense(String licenseFile) throws InsightLicenseException
	{
		return register(licenseFile, "Insight User Manager");
	}

	public boolean registerXmlGatewayLicense(String licenseFile) throws InsightLicenseException
	{
		return register(licenseFile, "Insight XML Gateway");
	}

	public boolean registerBrowserInsightLicense(String licenseFile) throws InsightLicenseException
	{
		return register(licenseFile, "Browser Insight");
	}

	/**
	 * Registers a client product's licence key file (JPEG 2000 encoder, Inscribe, Studio).
	 */
	public boolean registerClientLicense(String licenseFile, String product) throws InsightLicenseException
	{
		return register(licenseFile, product);
	}

	/**
	 * Refuses the key: it cannot be verified without the EasyLicenser runtime.
	 */
	protected boolean register(String licenseFile, String product) throws InsightLicenseException
	{
		// A missing or unreadable file gets its own message, naming the product and path.
		if (!new File(licenseFile).canRead())
			throw new InsightLicenseException("Unable to read the " + product + " license key file " + licenseFile);
		// Reached with a readable file; the method never returns normally, so no caller ever gets
		// true.
		throw new InsightLicenseException("The " + product + " license key in " + licenseFile
			+ " cannot be verified: no license key runtime is installed");
	}

	/** @return the major version of the registered key, -1 when none is registered */
	public int getLicenseVersion()
	{
		return licenseVersion;
	}

	public int getInscribeSessions()
	{
		return inscribeSessions;
	}

	public int getPcSessions()
	{
		return pcSessions;
	}

	public boolean isLicensedUserMode()
	{
		return licensedUserMode;
	}

	public int getMaxMediaSoft()
	{
		return maxMediaSoft;
	}

	public int getMaxMediaHard()
	{
		return maxMediaHard;
	}
}
