package com.talrabex.insight.browser.core;

import java.util.HashMap;

/**
 * Each DBProfile object contains variables describing
 * DB dependent symbols and settings, kept per profile name.
 */
public class BrowserInsightDBProfile
{
  /**
   * Registry of one profile per name; access goes through the synchronized getProfile. The setters
   * are not synchronized, so a profile changed after it is shared needs its own coordination.
   */
  private static final HashMap hmDBProfiles = new HashMap();

  // Command case sensitivity.
  private boolean useLowerCaseCommand = false;
  private boolean useLowerCaseCommandOnSearchValue = false;
  private boolean useDistinctKeyword = false;

  // JDBCDriver, JDBCUrlPrefix
  private String JDBCDriver    = "";
  private String JDBCUrlPrefix = "";
  private int JDBCConnectionPool = 0;
  private long JDBCConnectionValidatePeriod = 0;

  private String name = "";

  // Delimiter to escape database column names
  private String leftEscapeDelimiter   = "";
  private String rightEscapeDelimiter  = "";

  private String globalEscapeDelimiter = "";

  // Prefix for Unicode field
  private String unicodeFieldPrefix    = "";

  // This flag tell this profile need to get value from subQuery to return result
  private boolean useValueFromSubQuery = false;

  // This is query strategy for a specific database driver
  private int queryMode = 0;


  private BrowserInsightDBProfile(){}

  private BrowserInsightDBProfile(String dbProfileName)
  {
    name = dbProfileName;
  }

  /**
   * Always returns the same object for a given name, creating it on first request, so settings
   * made through one caller are seen by all.
   */
  public synchronized static BrowserInsightDBProfile
    getProfile(String dbProfileName)
  {
    BrowserInsightDBProfile dbProfile = null;

    if (dbProfileName == null)
    {
      // Null is stored under the empty-string key, so null and "" name the same profile.
      dbProfileName = "";
    }

    dbProfile = (BrowserInsightDBProfile)hmDBProfiles.get(dbProfileName);

    if (dbProfile == null)
    {
      dbProfile = new BrowserInsightDBProfile(dbProfileName);
      hmDBProfiles.put(dbProfileName, dbProfile);
    }

    return dbProfile;
  }

  // Command case sensitivity
  public boolean isUseLowerCaseCommand()
  {
    return useLowerCaseCommand;
  }

  public void setUseLowerCaseCommand(boolean flag)
  {
    useLowerCaseCommand = flag;
  }

  public boolean isUseLowerCaseCommandOnSearchValue()
  {
    return useLowerCaseCommandOnSearchValue;
  }
  
  public void setUseLowerCaseCommandOnSearchValue(boolean flag)
  {
    useLowerCaseCommandOnSearchValue = flag;
  }
 
  public boolean isUseDistinctKeyword()
  {
    return useDistinctKeyword;
  }

  public void setUseDistinctKeyword(boolean flag)
  {
    useDistinctKeyword = flag;
  }

  // Delimiter to escape database column names
  public void setLeftEscapeDelimiter(String str)
  {
    leftEscapeDelimiter = str;
  }

  public String getLeftEscapeDelimiter()
  {
    return leftEscapeDelimiter;
  }

  public void setRightEscapeDelimiter(String str)
  {
    rightEscapeDelimiter = str;
  }

  public String getRightEscapeDelimiter()
  {
    return rightEscapeDelimiter;
  }

  // Delimiter to escape all column names
  public void setGlobalEscapeDelimiter(String str)
  {
    globalEscapeDelimiter = str;
  }

  public String getGlobalEscapeDelimiter()
  {
    return globalEscapeDelimiter;
  }

  // Unicode field prefix
  public void setUnicodeFieldPrefix(String str)
  {
    unicodeFieldPrefix = str;
  }

  public String getUnicodeFieldPrefix()
  {
    return unicodeFieldPrefix;
  }

  // This flag tells whether value is obtained from subQuery to return results
  public void setUseValueFromSubQuery(boolean flag)
  {
    useValueFromSubQuery = flag;
  }

  public boolean getUseValueFromSubQuery()
  {
    return useValueFromSubQuery;
  }

  // The query strategy for this profile
  public void setQueryMode(int mode)
  {
    queryMode = mode;
  }

  public int getQueryMode()
  {
    return queryMode;
  }

  // JDBCDriver, JDBCUrlPrefix, JDBCConnectionPool
  public String getJDBCDriver()
  {
    return JDBCDriver;
  }

  public void setJDBCDriver(String driver)
  {
    // Stored as an empty string instead of null so the getter never returns null.
    if (driver == null)
    {
      driver = "";
    }
    JDBCDriver = driver;
  }

  public String getJDBCUrlPrefix()
  {
    return JDBCUrlPrefix;
  }

  public void setJDBCUrlPrefix(String url)
  {
    // Same null-to-empty rule as the driver.
    if (url == null)
    {
      url = "";
    }
    JDBCUrlPrefix = url;
  }

  public int getJDBCConnectionPool()
  {
    return JDBCConnectionPool;
  }

  public void setJDBCConnectionPool(int size)
  {
    JDBCConnectionPool = size;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Renaming does not move the profile in the registry; getProfile still finds it under the old
   * key.
   */
  public void setName(String profileName)
  {
    name = profileName;
  }

  /**
   * Leaves out delimiters, Unicode prefix, query mode and validate period.
   */
  public String toString()
  {
    return  "BrowserInsightDBProfile:  " +
            "Name = " + name + ", " +
            "JDBCDriver = " + JDBCDriver + ", " +
            "JDBCUrlPrefix = " + JDBCUrlPrefix + ", " +
            "JDBCConnectionPool = " + JDBCConnectionPool + ", " +
            "useLowerCaseCommand = " + useLowerCaseCommand + ", " +
            "useLowerCaseCommandOnSearchValue = " + useLowerCaseCommandOnSearchValue + ", " +
            "useDistinctKeyword = " + useDistinctKeyword + ".";
  }

    public long getJDBCConnectionValidatePeriod()
    {
        return JDBCConnectionValidatePeriod;
    }

    public void setJDBCConnectionValidatePeriod(long v)
    {
        JDBCConnectionValidatePeriod = v;
    }
}
