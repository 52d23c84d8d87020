/*
 * Maps numeric simple error codes to fixed English message strings and serves them through the
 * utility interface. The constructor fills an int-keyed map with codes 0 through 11.
 * getSimpleErrorString looks a code up and falls back to a fixed "Unknown error" text when the
 * code has no entry. The localized variant ignores the language and country arguments and
 * delegates to the same lookup, so every locale gets the English text.
 */
package com.talrabex.insight.sdk.impl.api;

import com.talrabex.insight.sdk.api.LunaUtil;
import com.talrabex.insight.sdk.service.SimpleErrorCodes;
import com.talrabex.insight.sdk.service.local.BaseLocalService;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Implements all non-language specific methods in LunaUtilService.
 * 
 * Also implements the SimpleErrorCodes interface.
 */
public class LocalUtilService
    extends BaseLocalService
    implements LunaUtil, SimpleErrorCodes
{
    /**
     * Keyed by boxed int codes; filled once in the constructor and only read afterwards.
     */
    private final IntHashMap en_US_simpleErrorCodeStrings = new IntHashMap();
    private final String UNKNOWN_ERROR_CODE = "Unknown error";

    public LocalUtilService()
    {
        // Codes run contiguously from 0 to 11; any code outside that range, such as -1 or 12, has
        // no entry and resolves to the unknown-error text.
        en_US_simpleErrorCodeStrings.put(0, "Success");
        en_US_simpleErrorCodeStrings.put(1, "Unable to contact User Manager");
        en_US_simpleErrorCodeStrings.put(2, "Unable to contact Collection Manager");
        en_US_simpleErrorCodeStrings.put(3, "Communication error during authentication");
        en_US_simpleErrorCodeStrings.put(4, "Communication error during authorization");
        en_US_simpleErrorCodeStrings.put(5, "Authentication denial");
        en_US_simpleErrorCodeStrings.put(6, "Access to collection denied");
        en_US_simpleErrorCodeStrings.put(7, "Invalid security token");
        en_US_simpleErrorCodeStrings.put(8, "Error during XML parsing");
        en_US_simpleErrorCodeStrings.put(9, "Error communicating with Collection Manager during processing");
        en_US_simpleErrorCodeStrings.put(10, "Unable to contact Media Manager");
        en_US_simpleErrorCodeStrings.put(11, "Unsupported character encoding");
    }

    public String getLocalizedMessage(String securityToken, int errorCode, String languageCode, String countryCode)
        throws RemoteException
    {
        return null;
    }

    public String getMessage(String securityToken, int errorCode)
        throws RemoteException
    {
        return null;
    }

    public String getLocalizedSimpleErrorString(String securityToken, int errorCode, String languageCode, String countryCode)
    {
        // Language and country codes are not consulted, so the result always equals
        // getSimpleErrorString for the same code.
        return getSimpleErrorString(securityToken, errorCode);
    }

    public String getSimpleErrorString(String securityToken, int errorCode)
    {
        // Example: code 11 returns "Unsupported character encoding"; code 42 gets null from the
        // map, and the next line substitutes the unknown-error text.
        String s = (String)en_US_simpleErrorCodeStrings.get(errorCode);
        return s == null ? UNKNOWN_ERROR_CODE : s;
    }

    /**
     * Raw HashMap that boxes int keys into Integer so callers can pass primitive codes; since
     * Integer equality is by value, a put and a later get with the same int reach the same entry.
     */
    class IntHashMap extends HashMap
    {
        public Object put(int key, Object value)
        {
            return super.put(new Integer(key), value);
        }
        public Object get(int key)
        {
            return super.get(new Integer(key));
        }
    }
}
