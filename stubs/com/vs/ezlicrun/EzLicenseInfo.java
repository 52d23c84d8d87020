/*
 * Stand-in for the EasyLicenser runtime (com.vs.ezlicrun), which no registry serves: the
 * licence key record whose fields the project prints. No key is made or checked here; the
 * project's licence checks refuse (see com.talrabex.insight.core.license.InsightLicenseService).
 */
package com.vs.ezlicrun;

import java.util.Date;

public class EzLicenseInfo
{
	protected int keyVersion;
	protected String chainedKeyId;
	protected int licenseModeBitmap;
	protected long usageValue;
	protected long quotaValue;
	protected String options;
	protected Date expirationDate;
	protected String userHostNetName;
	protected boolean enforce;
	protected String customCookie;
	protected String customKey;
	protected String appPwd;

	public int getKeyVersion()
	{
		return keyVersion;
	}

	public String getChainedKeyId()
	{
		return chainedKeyId;
	}

	public int getLicenseModeBitmap()
	{
		return licenseModeBitmap;
	}

	public long getUsageValue()
	{
		return usageValue;
	}

	public long getQuotaValue()
	{
		return quotaValue;
	}

	public String getOptions()
	{
		return options;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public String getUserHostNetName()
	{
		return userHostNetName;
	}

	public boolean getEnforce()
	{
		return enforce;
	}

	public String getCustomCookie()
	{
		return customCookie;
	}

	public String getCustomKey()
	{
		return customKey;
	}

	public String getAppPwd()
	{
		return appPwd;
	}
}
