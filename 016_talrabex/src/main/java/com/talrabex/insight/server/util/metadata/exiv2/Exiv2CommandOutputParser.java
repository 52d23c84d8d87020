/*
 * Turns the text printed by a metadata command into Tag objects, one per output line. parse splits
 * the output into lines, skips lines starting with "Warning:", and points the shared reader field
 * at each remaining line in turn. line then pulls fields off that reader in a fixed order: prefix,
 * group, tag name, type, count, and the rest of the line as the value. Because line and its
 * helpers read only from the reader field, they must run after parse (or other code) has set it.
 */
package com.talrabex.insight.server.util.metadata.exiv2;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.util.metadata.Exif;
import com.talrabex.insight.server.util.metadata.Iptc;
import com.talrabex.insight.server.util.metadata.Tag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

class Exiv2CommandOutputParser
{
  public static final String CANNOT_FIND_TAG_NAME = "Cannot find tag name.";
  public static final String INVALID_INFORMATION_TYPE = "Invalid Information Type";
  public static final String ERROR_AT_PARSING_METADATA = "Error at parsing metadata:";

  /**
   * The line currently being parsed; parse replaces it for each line, and parseTo and value
   * consume it from left to right.
   */
  protected Reader reader = null;

  public Exiv2CommandOutputParser()
  {
  }

  /**
   * Returns null rather than an empty list when no line produced a tag, for example on empty
   * output or when every line failed.
   */
  public List parse(String iType, String commandOutput) throws Exception
  {
    BufferedReader br = null;
    String s = null;
    List tagList = null;

    br = new BufferedReader(new StringReader(commandOutput));
    while ( (s = br.readLine()) != null) {
      if (s.startsWith("Warning:"))
        continue;
      try {
        reader = new StringReader(s);
        Tag tag = line(iType);
        if (tagList == null)
          tagList = new ArrayList();
        tagList.add(tag);
      }
      catch (Exception e) {
        debugOut("parse(String): " + ERROR_AT_PARSING_METADATA + " " + e.getMessage() + " " + s);
      }
      finally {
        reader.close();
      }
    }

    return tagList;
  }

  /**
   * Builds a key such as "Iptc.Application2.Keywords" from the Iptc line
   * "Iptc.Application2.Keywords String 3 foo": the "Iptc" prefix is dropped, the group is
   * "Application2", the name is "Keywords", the type is "String", the count is "3" and the value
   * is "foo". Any informationType other than "Exif" or "Iptc" throws.
   */
  public Tag line (String informationType) throws Exception
  {
    Tag tag = null;
    String groupName = null;

    if ( "Iptc".equals(informationType)) {
      parseTo('.'); // "Iptc"
      debugOut("line(): informationType: " + informationType);
      groupName = parseTo('.');
      debugOut("line(): groupName: " + groupName);
    }
    else {
      if (! "Exif".equals(informationType)) {
        throw new Exception(INVALID_INFORMATION_TYPE + " " + informationType);
      }
      // Exif lines use spaces between fields, so for "0x0112 Image Orientation Short 1 1" the
      // leading field is discarded and the key becomes "Exif.Image.Orientation".
      parseTo(' '); // first field
      debugOut("line(): informationType: " + informationType);
      groupName = parseTo(' '); // "Image"
      debugOut("line(): groupName: " + groupName);
    }

    String tagName  = tagName(); //"ApplicationRecordVersion", "ModifyDate", etc.
    debugOut("line(): tagName: " + tagName);

    String key  = informationType + "." + groupName + "." + tagName; //<informationType>.<groupName>.<tagName>
    String type = type(); // short, undefined, etc.
    debugOut("line(): type: " + type);

    // The count is read only to move the reader past it; it is not stored on the tag.
    String count = count(); // From 1 to n
    debugOut("line(): count: " + count);

    String value = value(); // Reminder: there may be space, periods, etc. in the value
    debugOut("line(): value: " + value);

    if ("Exif".equals(informationType))
      tag = new Exif();
    else // "Iptc"
      tag = new Iptc();

    if (tag != null) {
      tag.setTagName(tagName);
      tag.setType(type);
      tag.setValue(value);
      tag.setKey(key);
    }
    return tag;
  }

  protected String tagName() throws IOException
  {
    return parseTo(' ');
  }

  protected String type() throws IOException
  {
    return parseTo(' ');
  }

  protected String count() throws IOException
  {
    return parseTo(' ');
  }

  /**
   * Skips leading endChar characters until at least one character has been collected, then stops
   * at the next endChar and consumes it. Spaces are never kept, so for "  Image Orientation"
   * parseTo(' ') returns "Image". At end of input it returns "" rather than null.
   */
  public String parseTo(char endChar) throws IOException
  {
    String result = null;
    StringBuffer buff = new StringBuffer();
    int ch = 0;

    while ( (ch = reader.read()) != -1 && (ch != endChar || buff.length() == 0)) {

      if (ch != ' ')
        buff.append( (char) ch);
    }
    result = buff.toString();
    if (result != null)
      result = result.trim();
    return result;
  }

  /**
   * Reads up to the end of the line with no separator check, so spaces and periods inside the
   * value are kept and only the outer whitespace is trimmed.
   */
  protected String value() throws IOException
  {
    String result = null;
    StringBuffer buff = new StringBuffer();

    int ch = 0;

    while ( (ch = reader.read()) != -1) {

      buff.append( (char) ch);
    }

    result = buff.toString();

    if (result != null)
      result = result.trim();

    return result;
  }

  protected void debugOut(String s)
  {
    Debug.debugOut("Exiv2CommandOutputParser: " + s);
  }
}
