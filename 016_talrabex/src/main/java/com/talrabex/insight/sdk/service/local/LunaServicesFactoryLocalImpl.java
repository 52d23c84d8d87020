package com.talrabex.insight.sdk.service.local;

import com.talrabex.insight.sdk.api.LunaSession;
import com.talrabex.insight.sdk.api.LunaUtil;
import com.talrabex.insight.sdk.api.content.LunaRecord;
import com.talrabex.insight.sdk.service.LunaServicesFactory;
import com.talrabex.insight.sdk.service.LunaServicesFactoryConfigurationError;

/**
 * A factory for client references to module-layer functionality for operating locally within the
 * service layer of the SDK, or for the local editions of the SDK
 */

public class LunaServicesFactoryLocalImpl extends LunaServicesFactory
{
	/** Get the LocalSessionService -- used for managing sessions. */
	public LunaSession getLunaSessionService() throws LunaServicesFactoryConfigurationError
	{
		// Construct and return (statically) the local service implementation for the session service
		return (LunaSession)BaseLocalService.getInstance(this,
				localSessionServiceClass == null ?
				localSessionServiceClass = classForName("com.talrabex.insight.sdk.impl.api.LocalSessionService") :
					localSessionServiceClass);
	}

	/** Gets the LocalRecordService. */
	public LunaRecord getLunaRecordService()
    {
        // Each getter resolves its implementation class by name once and caches it in a static
        // field. getInstance then returns one shared instance per class. The cast fails if that
        // class does not implement the requested interface.
        return (LunaRecord)BaseLocalService.getInstance(this,
				localRecordServiceClass == null ?
				localRecordServiceClass = classForName("com.talrabex.insight.sdk.impl.api.content.LocalRecordService") :
                    localRecordServiceClass);
    }

	/** Gets the LocalUtilService. */
	public LunaUtil getLunaUtilService() throws LunaServicesFactoryConfigurationError
    {
        // Construct and return (statically) the local service implementation for the utility service
        return (LunaUtil)BaseLocalService.getInstance(this,
				localUtilServiceClass == null ?
				localUtilServiceClass = classForName("com.talrabex.insight.sdk.impl.api.LocalUtilService") :
                    localUtilServiceClass);
    }

	static Class localSessionServiceClass;
	static Class localRecordServiceClass;
	static Class localUtilServiceClass;
	/**
	 * ClassNotFoundException becomes NoClassDefFoundError, so the getters need no
	 * checked-exception handling.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			//$JL-EXC$
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
