package com.talrabex.insight.client.personalcollections;

import com.talrabex.insight.server.Debug;

import java.io.Serializable;

/**
 * This class represents a backup of a Personal Collection
 */
public class PCBackup implements Serializable
{
    /**
     * This is a fixed serialVersionUID, so serialized backups stay readable as long as the fields
     * remain compatible.
     */
    static final long serialVersionUID = -3208424021748117510L;

    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    public static void debugOut(String s, int level)
    {
        Debug.debugOut("PCBackup: " + s, level);
    }

    /**
     * All fields start as empty strings, but the constructor stores whatever it is given,
     * including null.
     */
    protected String backupPath = "";

    protected String sourcePath = "";

    protected String collectionName = "";

    protected String date = "";

    /**
     * This is stored and returned but left out of toString.
     */
    protected String userLoginName = "";

    /**
     * Constructs a PCBackup
     *
     * @param backupPath Path to back up location of collection
     * @param sourcePath Path to the Personal Collection collection source
     * @param collectionName Name of the Personal Collection being backed up
     * @param date Date of the backup
     * @param userLoginName Login name of the user
     */
    public PCBackup(String backupPath, String sourcePath, String collectionName,
                        String date, String userLoginName)
    {
        this.backupPath = backupPath;
        this.sourcePath = sourcePath;
        this.collectionName = collectionName;
        this.date = date;
        this.userLoginName = userLoginName;

        debugOut("new backup created "+backupPath+" "+sourcePath+" "+
                        collectionName+" "+date+" "+userLoginName);
    }

    public String getBackupPath()
    {
        return backupPath;
    }

    public String getSourcePath()
    {
        return sourcePath;
    }

    public String getCollectionName()
    {
        return collectionName;
    }

    public String getDate()
    {
        return date;
    }

    public String getUserLoginName()
    {
        return userLoginName;
    }

    /**
     * This text is meant for display in lists. It has no date parsing, and the date string is
     * shown as given.
     */
    public String toString()
    {
        return "Collection Name : "+collectionName+", Location: "+backupPath+", Backup Date: "+date;
    }
}
