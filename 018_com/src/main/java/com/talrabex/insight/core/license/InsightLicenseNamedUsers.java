/*
 * Holds the sets of user names allowed as named personal and inscribe users. Construction reads a
 * properties file, then copies up to the given count of non-empty entries per kind into a HashSet.
 * The order matters because both register methods read the properties loaded first. Callers then
 * test names with the is methods and may add more through the set methods, which are not bounded
 * by the counts.
 */
package com.talrabex.insight.core.license;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class InsightLicenseNamedUsers implements InsightLicenseConstants {

	private Properties properties;
	/**
	 * These defaults of 5 are always overwritten by the constructor before the sets are filled.
	 */
	private int licensedNamedPCUserCount = 5;
	private int licensedNamedInscribeUserCount = 5;

	private Set licensedNamedPCUsers;
	private Set licensedNamedInscribeUsers;

    public InsightLicenseNamedUsers( int licensedNamedPCUserCount, int licensedNamedInscribeUserCount )
	{
		// Must run before the register calls, which read properties; the counts are also assigned
		// before them so the loops use the caller's limits.
		loadProperties();

		this.licensedNamedPCUserCount = licensedNamedPCUserCount;
		this.licensedNamedInscribeUserCount = licensedNamedInscribeUserCount;

        // load licensed named user list
        registerNamedPersonalInsightUsers();
        registerNamedInscribeUsers();

		CoreUtilities.logInfo("Registed PC User Count: " + licensedNamedPCUsers.size());
		CoreUtilities.logInfo("Registed Inscribe User Count: " + licensedNamedInscribeUsers.size());
  }

	protected void loadProperties()
	{
		String propertyFileName = "InsightLicenseNamedUsers.dat";
		properties = new Properties();
	  FileInputStream propertiesStream = null;

		try
		{
			CoreUtilities.logInfo( "Licensed User Property file is " + propertyFileName + "." );
			// Relative name, so the file is looked up in the process working directory.
			propertiesStream = new FileInputStream( propertyFileName );
			properties.load( propertiesStream );
		}
		catch( IOException ioe )
		{
			// A missing or unreadable file leaves properties empty, so both register methods add
			// nobody rather than failing.
			CoreUtilities.logInfo( "Unable to locate Licensed User Property File" );
		}
		finally
		{
			try { if( propertiesStream != null ) propertiesStream.close(); } catch(IOException e) {}
		}
	}


	protected void registerNamedPersonalInsightUsers()
	{
		CoreUtilities.logInfo("Registering Licensed Personal Insight Users");
		licensedNamedPCUsers = new HashSet();

		String user = null;
		// Keys run from 1 to the count: a count of 3 reads NamedUser.1.personalInsight through
		// NamedUser.3.personalInsight, and a count of 0 or less reads none.
		for( int ii=0; ii<licensedNamedPCUserCount; ii++ )
		{
			user = properties.getProperty("NamedUser." + (ii+1) + ".personalInsight", "");
			// Empty values are skipped and duplicate names collapse in the set, so its size can be
			// below the count.
			if( user != null && !user.equals("") )
				licensedNamedPCUsers.add(user);
		}
	}

	protected void registerNamedInscribeUsers()
	{
		CoreUtilities.logInfo("Registering Licensed Inscribe Users");
		licensedNamedInscribeUsers = new HashSet();

		String user = null;
		// Same 1-based key range as the personal loop, with ii starting at 1 instead of adding 1
		// to it.
		for( int ii=1; ii<=licensedNamedInscribeUserCount; ii++ )
		{
			user = properties.getProperty("NamedUser." + ii + ".inscribe", "");
			if( user != null && !user.equals("") )
				licensedNamedInscribeUsers.add(user);
		}
	}


    /**
     * Exact, case-sensitive match against the set.
     */
    public boolean isLicensedPCNamedUser( String user )
    {
		return licensedNamedPCUsers.contains( user );
    }

    /**
     * Can grow the set beyond the licensed count; null and empty names are ignored.
     */
    public void setLicensedPCNamedUser( String user )
    {
		if( user != null && !user.equals("") )
			licensedNamedPCUsers.add( user );
    }

    public boolean isLicensedInscribeNamedUser( String user )
    {
		return licensedNamedInscribeUsers.contains( user );
    }

    public void setLicensedInscribeNamedUser( String user )
    {
		if( user != null && !user.equals("") )
			licensedNamedInscribeUsers.add( user );
    }

    public Set getLicensedNamedInscribeUsers() {
        // Read-only view backed by the live set, so later set calls show through it.
        return Collections.unmodifiableSet( licensedNamedInscribeUsers );
    }

    public Set getLicensedNamedPCUsers() {
        return Collections.unmodifiableSet( licensedNamedPCUsers );
    }

    public int getLicensedNamedInscribeUserCount() {
        return licensedNamedInscribeUserCount;
    }

    /**
     * Changing the count after construction does not rebuild the sets; it only affects a later
     * registerNamedInscribeUsers call.
     */
    protected void setLicensedNamedInscribeUserCount(int licensedNamedInscribeUserCount) {
        this.licensedNamedInscribeUserCount = licensedNamedInscribeUserCount;
    }

    public int getLicensedNamedPCUserCount() {
        return licensedNamedPCUserCount;
    }

    protected void setLicensedNamedPCUserCount(int licensedNamedPCUserCount) {
        this.licensedNamedPCUserCount = licensedNamedPCUserCount;
    }

}
