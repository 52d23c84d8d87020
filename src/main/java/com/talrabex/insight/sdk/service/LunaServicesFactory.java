package com.talrabex.insight.sdk.service;

import com.talrabex.insight.sdk.api.LunaSession;
import com.talrabex.insight.sdk.api.LunaUtil;
import com.talrabex.insight.sdk.api.content.LunaRecord;

/**
 * Entry point of the SDK: gives the session, record and utility services. {@link #newInstance()}
 * makes the factory named by the system property {@value #FACTORY_PROPERTY}, by default the local
 * edition {@value #DEFAULT_FACTORY_CLASS}.
 */
public abstract class LunaServicesFactory
{
	/** System property naming the factory class. */
	public static final String FACTORY_PROPERTY = "com.talrabex.insight.sdk.service.LunaServicesFactory";

	/** The local edition, working directly against the user and collection servers. */
	public static final String DEFAULT_FACTORY_CLASS = "com.talrabex.insight.sdk.service.local.LunaServicesFactoryLocalImpl";

	protected LunaServicesFactory()
	{
	}

	/** The factory named by {@value #FACTORY_PROPERTY}, else the local edition. */
	public static LunaServicesFactory newInstance() throws LunaServicesFactoryConfigurationError
	{
		// Stays null when reading the property throws a SecurityException; the default class is
		// then used.
		String className = null;
		try
		{
			className = System.getProperty(FACTORY_PROPERTY);
		}
		catch (SecurityException e)
		{
			// fall back to the default
		}
		// A blank property counts as unset, and the name is trimmed, so " x.Y " loads x.Y.
		return newInstance(className == null || className.trim().length() == 0 ? DEFAULT_FACTORY_CLASS : className.trim());
	}

	/** The factory of the given class, which must extend LunaServicesFactory. */
	public static LunaServicesFactory newInstance(String factoryClassName) throws LunaServicesFactoryConfigurationError
	{
		// newInstance() never passes null back here, so this cannot loop.
		if (factoryClassName == null)
			return newInstance();
		try
		{
			Class<?> c = Class.forName(factoryClassName);
			// Needs an accessible no-argument constructor. A missing class, a missing constructor
			// or a throwing constructor becomes a configuration error.
			return (LunaServicesFactory)c.getDeclaredConstructor().newInstance();
		}
		catch (ClassCastException e)
		{
			// The cast is checked only after the instance is made, so the wrong class's
			// constructor has already run.
			throw new LunaServicesFactoryConfigurationError(factoryClassName + " is not a LunaServicesFactory", e);
		}
		catch (ReflectiveOperationException e)
		{
			throw new LunaServicesFactoryConfigurationError(e);
		}
	}

	/** The session service (login, logout). */
	public abstract LunaSession getLunaSessionService() throws LunaServicesFactoryConfigurationError;

	/** The record service (add records, commit). */
	public abstract LunaRecord getLunaRecordService() throws LunaServicesFactoryConfigurationError;

	/** The utility service (error texts). */
	public abstract LunaUtil getLunaUtilService() throws LunaServicesFactoryConfigurationError;
}
