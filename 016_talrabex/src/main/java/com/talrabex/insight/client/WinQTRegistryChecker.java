/*
 * On Windows, reads the local machine registry to learn whether the QT key exists, where it is
 * installed and where the QTJava.zip file would sit under the system root. The constructor does
 * all lookups once, and the getters only return the results. Registry errors are logged at level 3
 * and swallowed. On other platforms, or when a lookup fails, the results stay null or false.
 */
package com.talrabex.insight.client;

import ca.beq.util.win32.registry.RegistryException;
import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;

import com.talrabex.insight.server.Debug;

public class WinQTRegistryChecker
{

//component debugOut
	public final static String COMPONENT_CODE = "WinQTRegistryChecker";


	public static void debugOut(String debugOutput)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + debugOutput, 2);
	}


	public static void debugOut(String debugOutput, int level)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + debugOutput, level);
	}


	/**
	 * The path is built from SystemRoot, and the install directory comes from the QT key's
	 * InstallDir value.
	 */
	String qtPath = null;
	String qtInstallDir = null;
	boolean qtInstalled = false;

	public WinQTRegistryChecker()
		throws ClassNotFoundException
	{
		if (InsightConstants.EXECUTING_ON_WINDOWS)
		{
			try
			{
				RegistryKey qt = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "SOFTWARE\\Apple Computer, Inc.\\QuickTime");

				if (qt.exists())
				{
					RegistryValue installDir = qt.getValue("InstallDir");
					// The stored directory is the string form of the value without its first 18
					// characters.
					qtInstallDir = installDir.toString().substring(18);
					qtInstalled = true;
				}
			}
			catch (RegistryException re)
			{
				debugOut("Can't Find Windows Registry Key for QuickTime", 3);
			}

			debugOut("Looking For Quicktime for Java in Windows Registry", 3);
			RegistryKey r;

			try
			{
				// The Windows key is tried first; if the probe fails or throws, the Windows NT key is used.
				r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows\\CurrentVersion");

				// Probes the key; a missing value or a registry failure falls back to the Windows NT key.
				if (!r.hasValue("SystemRoot"))
					r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows NT\\CurrentVersion");
			}
			catch (RegistryException re)
			{
				// If the first key cannot be opened, the Windows NT key is used instead.
				r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows NT\\CurrentVersion");
			}

			try
			{
				if (r.hasValue("SystemRoot"))
				{
					RegistryValue v = r.getValue("SystemRoot");
					// For example, a SystemRoot of C:\WINDOWS gives
					// C:\WINDOWS\System32\QTJava.zip.
					qtPath = v.getData() + "\\System32\\QTJava.zip";
				}
				else
					debugOut("Can't Find Windows System Directory", 3);
			}
			catch (RegistryException re)
			{
				debugOut("Can't Find Windows System Directory", 3);
			}
		}
	}

	public String getPath()
	{
		return qtPath;
	}

	public String getQTInstallDir()
	{
		return qtInstallDir;
	}

	public boolean isQTInstalled()
	{
		return qtInstalled;
	}
}
