/*
 * Declares what a metadata backend offers for image files. It covers reading Exif or Iptc tags
 * from a path, looking up a read tag's value, type or Tag object, deleting and copying tag groups
 * between files, setting key/value pairs and writing them with update, and reading orientation. It
 * also holds shared type names and message texts that every implementing class inherits as
 * constants.
 */
package com.talrabex.insight.server.util.metadata.tool;

import com.talrabex.insight.server.util.metadata.Tag;

import java.util.List;

public interface MetadataTool
{

    /**
     * Interface fields are implicitly public, static and final, so all implementors see these same
     * two type names.
     */
    public static final String EXIF = "Exif";
    public static final String IPTC = "Iptc";

    public static final String TAG_NAME_DOES_NOT_EXIST =
        "Tag name does not exist:";

    public static final String INFORMATION_TYPE_DOES_NOT_EXIST =
        "Information Type does not exist:";

    /**
     * Unlike the two colon-ended messages above, this one ends with a space after the colon, so
     * text appended to it stays separated.
     */
    public static final String NO_TAG_FOUND = "No tag found: ";

    public static final String TAGS_NOT_READ = "No tags were read.";
    public static final String NO_TAGS_SPECIFIED = "No tag(s) specified.";
    public static final String KEY_IS_NOT_SPECIFIED = "Key is not specified.";
    public static final String VALUE_IS_NOT_SPECIFIED =
        "Value is not specified.";

    public boolean readExifTags(String filePath)
        throws Exception;

    public boolean readIptcTags(String filePath)
        throws Exception;

    public boolean read(String filePath, String informationType)
        throws Exception;

    public String getValue(String tagName);

    public String getType(String tagName);

    public Tag getTag(String tagName);

    /**
     * Returns a raw List, so its elements come back typed as Object.
     */
    public List getTagList();

    public void init();

    public boolean deleteExifTags(String filePath)
        throws Exception;

    public boolean deleteIptcTags(String filePath)
        throws Exception;

    // copy all tags (exif + iptc)
    public boolean copyAllTags(String sourceFilePath, String destFilePath)
        throws Exception;

    public boolean copyIptcTags(String sourceFilePath, String destFilePath)
        throws Exception;

    public boolean copyTags(String informationType)
        throws Exception;

    public void setFilePath(String destFilePath);

    public void set(String informationType, String key, String value)
        throws Exception;

    public boolean update()
        throws Exception;

    public void setCommand(String command);

    public String getCommand();

    public String getOrientation(String filePath)
        throws Exception;

}
