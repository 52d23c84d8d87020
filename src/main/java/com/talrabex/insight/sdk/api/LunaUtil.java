package com.talrabex.insight.sdk.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The utility service of the SDK: turns the simple error codes of
 * {@link com.talrabex.insight.sdk.service.SimpleErrorCodes} into messages.
 */
public interface LunaUtil extends Remote
{
	String getLocalizedMessage(String securityToken, int errorCode, String languageCode, String countryCode)
		throws RemoteException;

	String getMessage(String securityToken, int errorCode) throws RemoteException;

	/**
	 * Unlike getLocalizedMessage and getMessage, this pair declares no RemoteException, so callers
	 * need not catch one.
	 */
	String getLocalizedSimpleErrorString(String securityToken, int errorCode, String languageCode, String countryCode);

	String getSimpleErrorString(String securityToken, int errorCode);
}
