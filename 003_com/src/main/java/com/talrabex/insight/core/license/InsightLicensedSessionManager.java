/*
 * Tracks active Inscribe and PC session counts in static fields that every instance shares, and
 * decides whether a new session may start by comparing the active count with the licensed count.
 * The constructor copies the licensed counts from the license manager. startInscribeSession and
 * startPcSession run the tier check before adding one, so a session is counted only when the check
 * allows it. Each check prints its tier message to standard output.
 */
package com.talrabex.insight.core.license;

public class InsightLicensedSessionManager
{
    /**
     * Static, so every manager instance counts against one shared total.
     */
    private static int activeInscribeSessions = 0;
    private static int activePcSessions = 0;
    /**
     * Public and static, so any code can change the limits that the allow checks read.
     */
    public static int licensedInscribeSessions = 0;
    public static int licensedPcSessions = 0;

    private static void debugOut(String s)
    {
        System.out.println(s);
    }

    private static void sessionStatus(int sessionStatus) 
    {
	// Statuses of 0 or below print nothing; only 1 to 4 have their own messages.
	if(sessionStatus > 4)  
	    debugOut("UNKNOWN");

	if(sessionStatus == 1) 
	    debugOut("Within Licensed Session Range");
	
	if(sessionStatus == 2)  
	    debugOut("Using 3 or more times licensed sessions, session not allowed");
	
	if(sessionStatus == 3)  
	    debugOut("Using 2 times licensed sessions, please purchase more licenses.");
	
	if(sessionStatus == 4)     
	    debugOut("Using more sessions than licensed."); 		

    }	

    /**
     * Building another manager resets the licensed limits for every instance but leaves the active
     * counts as they are.
     */
    public InsightLicensedSessionManager(InsightLicenseManager licenseManager)
    {
 	licensedPcSessions = licenseManager.getPcLicensedSessions();
	licensedInscribeSessions = licenseManager.getInscribeLicensedSessions();
    }

    public void addInscribeSession()
    {
	activeInscribeSessions++;
    }

    public void addPcSession()
    {
	activePcSessions++;
    }

    /**
     * The test uses the count before the new session is added. With 4 licensed, 0 to 4 active
     * allow quietly, 5 to 7 allow with status 4, 8 to 11 allow with status 3, and 12 or more
     * reject, so at most 12 run. With 0 licensed, the first session is allowed and the next is
     * rejected because 1 >= 0 * 3.
     */
    private boolean allowInscribeSession() throws InsightLicenseException
    {
	//At or under threshold, status 1 
	if((activeInscribeSessions <= licensedInscribeSessions)) 
	{
	    sessionStatus(1);    
	    return true;
	}

	//borderline user is 3+ times over limit, reject 2
	else if((activeInscribeSessions > licensedInscribeSessions)
	    && (activeInscribeSessions >= (licensedInscribeSessions * 3))) 
	{
	    sessionStatus(2);
	    return false;
	}	
		
	//user is between 2 and 3 times over limit, accept 3, log warning
	else if((activeInscribeSessions >= (licensedInscribeSessions * 2))
		 && (activeInscribeSessions < (licensedInscribeSessions * 3)))
	{
	    sessionStatus(3);
	    return true;
	}

	//user is over limit and under 2 times over limit, accept 4, log warning 
	else if((activeInscribeSessions > licensedInscribeSessions) 
		 && (activeInscribeSessions < (licensedInscribeSessions * 2)))  
	{
	    sessionStatus(4); 
	    return true;
	}										  		
	
	//You shouldn't get here...
	else 
	    return false;
    }
	
    /**
     * Same tiers as allowInscribeSession, applied to the PC counters.
     */
    private  boolean allowPcSession() throws InsightLicenseException
    {
	//At or under threshold, status 1 
	if((activePcSessions <= licensedPcSessions)) 
	{
	    sessionStatus(1);    
	    return true;
	}

	//borderline user is 3+ times over limit, reject 2
	else if((activePcSessions > licensedPcSessions)
	    && (activePcSessions >= (licensedPcSessions * 3))) 
	{
	    sessionStatus(2);
	    return false;
	}	
		
	//user is between 2 and 3 times over limit, accept 3, log warning
	else if((activePcSessions >= (licensedPcSessions * 2))
		 && (activePcSessions < (licensedPcSessions * 3)))
	{
	    sessionStatus(3);
	    return true;
	}

	//user is over limit and under 2 times over limit, accept 4, log warning 
	else if((activePcSessions > licensedPcSessions) 
		 && (activePcSessions < (licensedPcSessions * 2)))  
	{
	    sessionStatus(4); 
	    return true;
	}										  		
	
	//You shouldn't get here...
	else 
	    return false;
    }

    /**
     * The guard stops the count going below zero when end is called without a matching start.
     */
    public void endInscribeSession()
    {
	if(activeInscribeSessions > 0) 
	    removeInscribeSession();
    }
	
    public void endPcSession() 
    {
	if(activePcSessions > 0)  
	    removePcSession();
    }

    public int getActiveInscribeSessions() 
    {
	return activeInscribeSessions;
    }

    public int  getActivePcSessions()
    {
	return activePcSessions; 
    }

    /**
     * Decrements with no check; endInscribeSession is the guarded form.
     */
    public void removeInscribeSession()
    {
	activeInscribeSessions--;
    }

    public void removePcSession()
    {
  	activePcSessions--;
    }	

    /**
     * A rejected start leaves the count unchanged and reports nothing back to the caller.
     */
    public void startInscribeSession()
    {
	boolean allowinscribesession = false;
	try {
	    allowinscribesession = allowInscribeSession();
	} catch (InsightLicenseException e1) {
	    // On an exception the flag stays false, so the session is not counted.
	    e1.printStackTrace();
	}
	if (allowinscribesession) addInscribeSession();
    } 	 

    public void startPcSession() 
    {
	boolean allowpcsession = false;
	try {
	    allowpcsession = allowPcSession();
	} catch (InsightLicenseException e1) {
	    e1.printStackTrace();
	}	
	if(allowpcsession)  addPcSession();	
    }
}
