/*
 * Reads, writes, copies and deletes image metadata by building argument arrays for an external
 * command and running them through an Exec instance. Tags read from the command's output, or added
 * with set, build up in tagList and are also indexed by key in tagMap. Both collections persist
 * between calls until init, deleteTags or getOrientation clears them. The command name must be
 * set, through the constructor or setCommand, before any call that runs it, and update also needs
 * setFilePath first.
 */
package com.talrabex.insight.server.util.metadata.exiv2;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.util.Exec;
import com.talrabex.insight.server.util.metadata.Exif;
import com.talrabex.insight.server.util.metadata.Iptc;
import com.talrabex.insight.server.util.metadata.Tag;
import com.talrabex.insight.server.util.metadata.tool.MetadataTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Exiv2Exec implements MetadataTool
{
  public static final String CHECK_FILE_PATH = "Check file path:";
  public static final String READ_EXIF_OPTION = "-pv";
  public static final String READ_IPTC_OPTION = "-pi";
  public static final String DELETE_ALL = "-da";
  public static final String DELETE_EXIF = "-de";
  public static final String DELETE_IPTC = "-di";

  protected List tagList = null;
  protected String filePath = null;
  protected Exec exec = null;
  protected String command = null;
  /**
   * Maps each key to a list of every Tag stored under that key, in the order they were added.
   */
  private Map tagMap = null;

  public Exiv2Exec()
  {
    tagList = new ArrayList();
    tagMap = new HashMap();
    exec = new Exec();
  }

  public Exiv2Exec(String command)
  {
    this();
    this.command = command;
  }

  /**
   * removeAll with the list itself as the argument empties it, so after init the object holds no
   * tags and no file path.
   */
  public void init()
  {
    tagList.removeAll(tagList);
    filePath = null;
    tagMap.clear();
  }

  public Exec getExec()
  {
    return exec;
  }

  public void setExec(Exec e)
  {
    exec = e;
  }

  /**
   * Both reads add to whatever tags are already held, so tags left from earlier reads are also
   * copied unless init was called first.
   */
  public boolean copyAllTags(String filePathFrom, String filePathTo) throws Exception
  {
    boolean isSuccessful = false;

    try {
      read("Exif", filePathFrom);
      read("Iptc", filePathFrom);

      isSuccessful = copyTags(filePathTo);
    }
    catch (Exception e) {
      debugOut("copyAllTags(String, String): " + e.getMessage());
      throw e;
    }
    return isSuccessful;
  }

  public boolean copyIptcTags(String filePathFrom, String filePathTo) throws Exception
  {
    boolean isSuccessful = false;

    try {
      read("Iptc", filePathFrom);
      isSuccessful = copyTags(filePathTo);
    }
    catch (Exception e) {
      debugOut("copyAllTags(String, String): " + e.getMessage());
      throw e;
    }
    return isSuccessful;
  }

  /**
   * Builds one run of the command with an "-M" "add key type value" pair for each tag whose key,
   * type and value are all non-empty, then the target path. For example: [command, "-M", "add
   * Iptc.Application2.Keywords String foo", "/out.jpg"]. Throws when no tags are held, and tags
   * missing any of the three fields are skipped without error.
   */
  public boolean copyTags(String filePathTo) throws Exception
  {
    boolean isCommandSuccessful = false;

    checkFilePath(filePathTo);

    List list = getTagList();
    if (list == null || list.size() == 0)
      throw new Exception("No tags were read.");
    Iterator it = list.iterator();

    ArrayList argList = new ArrayList();
    argList.add(getCommand());

    Tag tag = null;
    String key = null, type = null, value = null;

    while (it.hasNext()) {
      tag = (Tag) it.next();
      if (tag != null) {
        key = tag.getKey();
        type = tag.getType();
        value = tag.getValue();

        if (key != null && key.length() > 0 && type != null && type.length() > 0 &&
            value != null && value.length() > 0) {
          argList.add("-M");
          argList.add("add" + " " + key + " " + type + " " + value);
        }
      }
    }

    argList.add(filePathTo);

    String[] argArray = null;
    argArray = (String[]) argList.toArray(new String[argList.size()]);

    isCommandSuccessful = exec.exec(argArray);
    debugOut("copyTags(String, String, String): " + " isCommandSuccessful: " + isCommandSuccessful);

    return isCommandSuccessful;
  }

  public boolean deleteExifTags(String fPath) throws Exception
  {
    return deleteTags(fPath, DELETE_EXIF);
  }

  public boolean deleteIptcTags(String fPath) throws Exception
  {
    return deleteTags(fPath, DELETE_IPTC);
  }

  /**
   * Runs [command, option, path]. The cached tags are cleared only when the command reports
   * success; on failure the tags stay and only the error text is logged.
   */
  protected boolean deleteTags(String fPath, String argOption) throws Exception
  {
    boolean isCommandSuccessful = false;

    checkFilePath(fPath);

    String argArray[] = new String[3];
    argArray[0] = getCommand();
    argArray[1] = argOption;
    argArray[2] = fPath;

    isCommandSuccessful = exec.exec(argArray);
    debugOut("deleteAllTags(String): isCommandSuccessful: " + isCommandSuccessful);

    if (isCommandSuccessful) {
      String standardOutput = exec.getOutputString();
      debugOut("deleteTags(String): standard output: " + standardOutput);
      tagMap.clear();
      tagList.clear();
    }
    else {
      String standardError = exec.getErrorString();
      debugOut("deleteAllTags(String): errorMessage: " + standardError);
    }
    return isCommandSuccessful;
  }

  /**
   * When several tags share a key, only the first one stored under it is returned. Returns null
   * when the key is unknown.
   */
  public Tag getTag(String key)
  {
    Tag result = null;
    Object listObj = null;

    listObj = tagMap.get(key);

    if (listObj != null && listObj instanceof List) {

      List list = (List) listObj;
      Object tagObj = list.get(0);

      if (tagObj != null && tagObj instanceof Tag) {
        result = (Tag) tagObj;
      }
    }
    return result;
  }

  public List getTagList()
  {
    return tagList;
  }

  public String getType(String key)
  {
    String t = null;
    Tag tag = getTag(key);

    if (tag != null) {
      t = tag.getType();
    }
    return t;
  }

  public String getValue(String key)
  {
    String result = null;
    Tag tag = getTag(key);

    if (tag != null)
      result = tag.getValue();
    return result;
  }

  /**
   * The output is parsed with the same information type that chose the option, so "-pv" output is
   * read as Exif fields and "-pi" output as Iptc fields. A failed command leaves the held tags
   * unchanged.
   */
  public boolean read(String informationType, String fPath) throws Exception
  {
    boolean isCommandSuccessfull = false;
    String option = null;

    if ("Exif".equals(informationType))
      option = READ_EXIF_OPTION;
    else if ("Iptc".equals(informationType)) {
      option = READ_IPTC_OPTION;
    }
    else {
      throw new Exception("Information Type does not exist: " + informationType);
    }

    checkFilePath(fPath);

    ArrayList argList = new ArrayList();
    argList.add(getCommand());
    argList.add(option);
    argList.add(fPath);
    String argArray[] = (String[]) argList.toArray(new String[argList.size()]);

    isCommandSuccessfull = exec.exec(argArray);
    debugOut("read(String, String): " + isCommandSuccessfull);

    if (isCommandSuccessfull) {
      String standardOutput = exec.getOutputString();
      debugOut("read(String, String): standard output: " + standardOutput);

      Exiv2CommandOutputParser parser =
          new Exiv2CommandOutputParser();

      List tagList = parser.parse(informationType, standardOutput);

      keepTagList(tagList);
    }

    else {
      String standardError = exec.getErrorString();
      debugOut("read(String, String): errorMessage: " + standardError);
    }

    return isCommandSuccessfull;
  }

  public boolean readExifTags(String fPath) throws Exception
  {
    return read("Exif", fPath);
  }

  public boolean readIptcTags(String fPath) throws Exception
  {
    return read("Iptc", fPath);
  }


  /**
   * The key prefix decides the Tag subtype, and keys starting with neither "Exif." nor "Iptc."
   * throw. A null type is accepted here, but update and copyTags then skip that tag because its
   * type is empty.
   */
  public void set(String key, String type, String value) throws Exception
  {
    Tag tag = null;

    if (key == null)
      throw new Exception("Key is not specified.");
    else if (value == null)
      throw new Exception("Value is not specified.");

    if (key.startsWith("Exif."))
      tag = new Exif();
    else if (key.startsWith("Iptc."))
      tag = new Iptc();

    if (tag == null)
      throw new Exception("No tag found: " + " " + key);

    tag.setKey(key);
    tag.setType(type);
    tag.setValue(value);

    tagList.add(tag);
    putTagInTagMap(tag); // to reference tag by key
  }

  public void setFilePath(String filePath)
  {
    this.filePath = filePath;
  }

  /**
   * Writes every held tag whose key, type and value are all non-empty as an "-M" "set key type
   * value" pair in a single run of the command on filePath. This covers tags from earlier reads as
   * well as those added with set.
   */
  public boolean update() throws Exception
  {
    boolean isCommandSuccessful = false;
    String commandArgs = null;

    if (filePath == null)
      throw new Exception(CHECK_FILE_PATH);

    checkFilePath(filePath);

    if (tagList == null)
      throw new Exception("No tag(s) specified.");

    Iterator it = tagList.iterator();
    Tag tag = null;
    String key = null, type = null, value = null;

    commandArgs = "";

    ArrayList argList = new ArrayList();
    argList.add(getCommand());

    while (it.hasNext()) {
      tag = (Tag) it.next();

      if (tag != null) {
        key = tag.getKey();
        type = tag.getType();
        value = tag.getValue();

        if (key != null && key.length() > 0 && type != null && type.length() > 0 &&
            value != null && value.length() > 0) {
          argList.add("-M");
          argList.add("set" + " " + key + " " + type + " " + value);
        }
      }
      debugOut("update(): " + commandArgs);
    }
    argList.add(filePath);

    String argArray[] = (String[]) argList.toArray(new String[argList.size()]);

    isCommandSuccessful = exec.exec(argArray);
    debugOut("update(): isCommandSuccessful " + isCommandSuccessful);
    return isCommandSuccessful;
  }

  public void setCommand(String c)
  {
    command = c;
  }

  public String getCommand()
  {
    return command;
  }

  public String getOrientation(String fPath) throws Exception
  {
    String orientation = null;
    boolean b;

    tagList.clear();
    tagMap.clear();
    b = readExifTags(fPath);
    if (b) {
      // Returns null when the read fails or the file has no orientation tag; earlier cached tags
      // are cleared before the read.
      orientation = getValue("Exif.Image.Orientation");
    }
    return orientation;
  }

  /**
   * Does nothing when tags is null, which is what parse returns for output with no tags. Null and
   * non-Tag entries are skipped.
   */
  protected void keepTagList(List tags) throws Exception
  {
    if (tagList == null || tags == null)
      return;

    Iterator it = tags.iterator();
    Tag tag = null;

    while (it.hasNext()) {
      tag = null;
      Object obj = it.next();
      if (obj != null) {
        if (obj instanceof Tag) {
          tag = (Tag) obj;
          tagList.add(tag);
          putTagInTagMap(tag); // to reference tag by key
        }
      }
    }
  }

  /**
   * Tags with an existing key are appended to that key's list instead of replacing it, so repeated
   * keys such as several Iptc keywords are all kept.
   */
  protected void putTagInTagMap(Tag tag)
  {
    String key = tag.getKey();
    Object listObj = tagMap.get(key);

    if (listObj == null) {
      List sameKeyTagList = new ArrayList();
      sameKeyTagList.add(tag);
      tagMap.put(key, sameKeyTagList);
      debugOut("putTagInTagMap(Tag): Adding tag, key: " + key + " value: " + tag.getValue());
    }
    else
      ( (List) listObj).add(tag);
  }

  protected void checkFilePath(String fPath) throws Exception
  {
    if (fPath == null)
      throw new Exception(CHECK_FILE_PATH);
  }

  /**
   * Escapes each double quote with a backslash, so a"b becomes a\"b. Returns null for null input.
   */
  public static String escapeDoubleQuote(String value)
  {
    String escapedValue = null;

    if (value != null)
      escapedValue = value.replace("\"", "\\\"");
    return escapedValue;
  }

  protected void debugOut(String s)
  {
    Debug.debugOut("Exiv2Exec: " + s);
  }
}
