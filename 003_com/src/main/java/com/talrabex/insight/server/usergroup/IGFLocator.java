package com.talrabex.insight.server.usergroup;

import java.io.Serializable;

/**
* IGF Locator.
*/
public class IGFLocator implements Serializable
{
	
    /**
     * Keep this value fixed so serialized locators stay readable across builds.
     */
    private static final long serialVersionUID = 3865909357413628375L;
	
    /** the name of the image in the IGF */
    protected String name;
    /** the name of the share containing the image in the IGF */
    protected String shareName;
    /** the code key of the image in the IGF */
    protected String codeKey;
    /** the name of the folder containing the image in the IGF */
    protected String folderName;
    /** the id of the folder containing the image in the IGF */
    protected int folderID;
    /** the nesting level of the locator (used by the tree structure to determine breadcrumbs) */
    protected int nestingLevel;

    /**
     * Short parameter names map in order to name, share name, code key, folder name, folder id and
     * nesting level.
     */
    public IGFLocator(String n, String shn, String ck, String fn, int id, int indent)
    {
    	name = n;
    	shareName = shn;
    	codeKey = ck;
    	folderName = fn;
    	folderID = id;
    	nestingLevel = indent;
    }

    //Public Methods

    public int getFolderID() {    return folderID;    }

    /**
     * @return The name of the image
     */
    public String getName() { return name; }

    /**
     * @return the code key of the image
     */
    public String getCodeKey() { return codeKey; }

    /**
     * @return the name of the parent folder of the image
     */
    public String getFolderName() { return folderName; }

    /**
     * @return the name of the share containing the image
     */
    public String getShareName() { return shareName; }

    /**
     * @return the nesting level of the folder (used for tree structures)
     */
    public int getNestingLevel() { return nestingLevel; }

}
