package com.talrabex.insight.server.util.metadata.tool;

import com.talrabex.insight.server.util.metadata.Tag;

import java.util.List;

/**
 *  MetadataTool is an interace of Image MetaData Tool.
 *  MteadataTool class is implemented as Exiv2Exec implementing this interface
 *  
 */
public interface MetadataTool {
    /**
     * Exif tag
     */
    public static final String EXIF = "Exif";

    /**
     * Iptc tag
     */
    public static final String IPTC = "Iptc";

    /**
     * Error message when a tag does not exist
     */
    public static final String TAG_NAME_DOES_NOT_EXIST = "Tag name does not exist:";

    /**
     * Error message for a wrong inforamtion type
     */
    public static final String INFORMATION_TYPE_DOES_NOT_EXIST = "Information Type does not exist:";

    /**
     * Error message when no tag are found
     */
    public static final String NO_TAG_FOUND = "No tag found: ";

    /**
     * Error message when no tages were read in properly
     */
    public static final String TAGS_NOT_READ = "No tags were read.";

    /**
     * Error message when no tag or value is specified
     * for Set, Modify or Delete function.
     */
    public static final String NO_TAGS_SPECIFIED = "No tag(s) specified.";

    /**
     * Error message when Key for Set is not specified. 
     *
     */
    public static final String KEY_IS_NOT_SPECIFIED = "Key is not specified.";

    /**
    * Error message when Value for Set is not specified. 
    */
    public static final String VALUE_IS_NOT_SPECIFIED = "Value is not specified.";

    /**
     * Read EXIf tag from the specified source.
     * @param source File name with file path to read Exif tag
     * @return true if reading is successful. Otherwise, false.
     * @throws Exception If source is invalid, null or an Metadata command error occurred.
     */
    public boolean readExifTags(String source) throws Exception;

    /**
     * Read IPTC tag from the specified source.
     * @param source File name with file path to read IPTC tag
     * @return true if reading is successful. Otherwise, false.
     * @throws Exception If source is invalid, null or an Metadata command error occurred.
     */
    public boolean readIptcTags(String source) throws Exception;

    /**
     * Read Metadata from the specified source.
     * @param source File name with file path to read metadata
     * @param infomationType Infomation type (EXIF or IPTC).
     * @return true if reading is successful. Otherwise, false.
     * @throws Exception If source is invalid, null or an Metadata command error occurred.
     */
    public boolean read(String source, String infomationType) throws Exception;

    /**
     * Get a value of a specified key (tag).
     * @param key Key or Tag name to get its Value.
     */
    public String getValue(String key);

    /**
     * Gets the type of key. 
     * The key is just the key name without the type. 
     * For example, "Caption/Abstract", not "Iptc.Application2.Caption/Abstract".
     * @param key Key or Tag name to get its type.
     */
    public String getType(String key);

    /**
     * Gets the tag of a key. 
     * The key is just the key name without the type. 
     * For example, "Caption/Abstract", not "Iptc.Application2.Caption/Abstract".
     * @param key Key or Tag name to get its tag.
     */
    public Tag getTag(String key);

    /**
     * Gets the tag list.
     */
    public List getTagList();

    /**
     * Initializes the tool.
     */
    public void init();

    /**
     * This deletes all Metadata of the file.
     * @param source File path of the file to delete tags from.
     * @return true if delete was successful. false if no tag was deleted.
     * @throws Exception if an Metadata command error occurs.
     */
    public boolean deleteAllTags(String source) throws Exception;

    /**
     * This deletes Exif tags of the file.
     * @param source File path of the file to delete Exif tags from.
     * @return true if delete was successful. Otherwise false.
     * @throws Exception if an Metadata command error occurs.
     */
    public boolean deleteExifTags(String source) throws Exception;

    /**
     * This deletes IPTC tags of the file.
     * @param source File path of the file to delete IPTC tags from.
     * @return true if delete was successful. Otherwise false.
     * @throws Exception if an Metadata command error occurs.
     */
    public boolean deleteIptcTags(String source) throws Exception;

    /**
     * This copies all Metadata stored in a Metadata tool to another file.
     * The original tags of target file will be deleted.
     * If the source file does not have Metadata tags, 
     * it will also delete Metadata tags in  the target file.
     * If Metadata tags do not exist, it will throw Exception.
     * @param sourceFile File path of the source file. 
     * @param targetFile File path of the target file to which Metadata tags will be copied.
     * @return true if copy was successful. Otherwise false.
     * @throws Exception if an Metadata command error occurs.
     */
    public boolean copyAllTags(String sourceFile, String targetFile) throws Exception;

    /**
     * This copies Metadata stored in a LunaMetadtTool to another file.
     * The original tags of target file will be deleted.
     * If the source file does not have Metadata tags, it will also delete Metadata tags in  the target file.
     * If the tag does not exist, it will throw Exception.
     * @param targetFile File path of the target file to which Metadata tags will be copied.
     * @return true if copy was successful. Otherwise false.
     * @throws Exception if an Metadata command error occurs.
     */
    public boolean copyTags(String targetFile) throws Exception;

    /**
     * This sets a file name 
     * @param source file name with its path
     */
    public void setFile(String source);

    /**
     * This sets a pair of tag and value.
     * @param tag A tag name will be set with the infomation type prefix.
     * @param value A value that will be set to the tag.
     * @param infomationType an infomationType such as EXIF or IPTC.
     * @throws Exception if file is not specified.
     *
     */
    public void set(String tag, String value, String infomationType) throws Exception;

    /**
     * This updates a file that are previos set by calling set().
     * @return true if update was successful. Otherwise false.
     * @throws Exception if an error occurs.
     */
    public boolean update() throws Exception;

    /**
     * This sets a command name
     * @param command command name to execute
     */
    public void setCommand(String command);

    /**
     * This gets a command name
     * @return command name to execute
     */
    public String getCommand();
}
