package com.talrabex.insight.client;

import ca.beq.util.win32.registry.RegistryException;
import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;

import com.talrabex.insight.server.Debug;

/**
 * Scans the Windows Registry for QuickTime path
 * <p>
 *
 */

public class WinQTRegistryChecker
{

	/**
	 *	Component code for use with debugging.
	 */
	public static final String COMPONENT_CODE = "WinQTRegistryChecker";


	/**
	 * Sends a string to the debug out source of this class.
	 * @see com.talrabex.insight.server.Debug
	 * @param debugMe String to be sent.
	 */
	public static void debugOut(String debugMe) 
	{
		Debug.debugOut(COMPONENT_CODE + ": " + debugMe, Debug.MEDIUM);
	}

	/**
	 * Sends a string to the debug out source of this class at the requested verbosity level.
	 * @see com.talrabex.insight.server.Debug
	 * @param debugMe String to be sent.
	 */
	public static void debugOut(String debugMe, int debugLevel) 
	{
		Debug.debugOut(COMPONENT_CODE + ": " + debugMe, debugLevel);
	}


	/**
	 * Path to the QTJava.zip file 
	 */
	String qtPath = null;
	
	/**
	 * The QuickTime install directory
	 */
	String qtInstallDir = null;
	
	/**
	 * Is QuickTime installed?
	 */
	boolean qtInstalled = false;
	
	/**
	 * The Constructor
	 */
	public WinQTRegistryChecker() throws ClassNotFoundException
	{
		if(InsightConstants.EXECUTING_ON_WINDOWS) {
			try {
				RegistryKey r2 = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "SOFTWARE\\Apple Computer, Inc.\\QuickTime");
				if (r2.exists()) {
					// Drops the first 18 characters of the stored text.
					qtInstallDir = r2.getValue("InstallDir").toString().substring(18);
					// Set only when the key exists and the value read above did not throw.
					qtInstalled = true;
				}
			} catch (RegistryException regEx) 
			{ 
				debugOut("Can't Find Windows Registry Key for QuickTime", Debug.HIGH);
			}

			debugOut("Looking For Quicktime for Java in Windows Registry", Debug.HIGH);
			RegistryKey r;
			
			try
			{
				r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows\\CurrentVersion");
			
				// Fall back to the NT key when the system root isn't listed here.
				if (! r.hasValue("SystemRoot"))
					r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows NT\\CurrentVersion");
					
			} catch (RegistryException regEx)
			{
				// If opening the first key throws, the NT key is used; this runs outside any
				// catch, so an error here escapes the constructor.
				r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows NT\\CurrentVersion");
			}
			
			try
			{							
				if(r.hasValue("SystemRoot"))
				{
					RegistryValue val = r.getValue("SystemRoot");
					// qtPath stays null when SystemRoot cannot be read, and on non-Windows
					// systems.
					qtPath = val.getData() + "\\System32\\QTJava.zip";
				}
				else
				{
					debugOut("Can't Find Windows System Directory", Debug.HIGH);
				}
				
			}
			catch(RegistryException regEx)
			{
				debugOut("Can't Find Windows System Directory", Debug.HIGH);
			}
		}
	}
	
	/**
	 * Returns the path to QTJava which is included in a QuickTime Install
	 * @return The path to QTJava.zip
	 */
	public String getPath()
	{
	    return qtPath;
	}
	
	/**
	 * Returns the QuickTime install directory
	 * @return The QuickTime install dir
	 */
	public String getQTInstallDir() {
		return qtInstallDir;
	}
	
	/**
	 * Determines if QuickTime is installed
	 * @return True if it is, otherwise false
	 */
	public boolean isQTInstalled() {
		return qtInstalled;
	}
}
