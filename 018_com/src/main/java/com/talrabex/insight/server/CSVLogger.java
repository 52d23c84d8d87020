package com.talrabex.insight.server;

import java.io.IOException;
import java.io.Writer;

/**
 * A utility class to allow writing values out as separated-value records. It has the
 * following characteristics: <br>
 * Fields are separated by some separator string, by default a Tab. Values are only quoted if
 * they contain the quote string or the separator string. Quote characters within values are
 * "escaped" by doubling them.
 */
public class CSVLogger {
  // The separator used between values
  private static String SEPARATOR = "\t";

  // The string used to quote values
  private static String QUOTE = "\"";

  // Separator used at the end of each record
  private static String ENDOFRECORD = "\n";

  /**
   * Sets the separator.
   * @param	newSeparator	The separator.
   */
  public static void setSeparator(String newSeparator) {
    // The separator is static and shared by every caller, so changing it affects all logs written
    // afterwards.
    SEPARATOR = newSeparator;
  }


  /**
   * Sets the quote character.
   * @param	newQuote	The quote character.
   */
  public static void setQuote(String newQuote) {
    QUOTE = newQuote;
  }


  /**
   * Gets the quote character.
   * @return	The quote character.
   */
  public static String getQuote() {
    return QUOTE;
  }


  /**
   * Gets the separator.
   * @return	The separator.
   */
  public static String getSeparator() {
    return SEPARATOR;
  }


  /**
   * Generates a quote escape string.
   * @return	The quote escape string.
   */
  public static String getQuoteEscape() {
    // The escaped quote is the quote doubled. With the default quote, " becomes "".
    return new StringBuffer().append(getQuote()).append(getQuote()).toString();
  }


  /**
   * Gets the end of record character sequence.
   * @return	The end of record character sequence.
   */
  public static String getEndOfRecord() {
    return ENDOFRECORD;
  }


  /**
   * Writes the first value of a record to a writer stream, without a leading separator.
   * @param	writer	The writer.
   * @param	value	The value.
   */
  public static void writeFirstRecord(Writer writer, Object value)
      throws IOException {
    if (value != null) {
      // A null value writes nothing, so the field is left empty.
      writer.write(quote(value.toString()));
    }
  }


  /**
   * Writes a value to a writer stream preceded by the separator.
   * @param	writer	The writer.
   * @param	value	The value.
   */
  public static void write(Writer writer, Object value)
      throws IOException {
    writer.write(getSeparator());
    // The separator is always written, even for null, so the field count stays fixed.
    if (value != null) {
      writer.write(quote(value.toString()));
    }
  }


  /**
   * Writes the end of record character sequence to a writer.
   * @param	writer	The writer.
   */
  public static void writeEndOfRecord(Writer writer)
      throws IOException {
    writeEndOfRecord(writer, getEndOfRecord());
  }


  /**
   * Writes the given end of record sequence <I>eor</I> to a writer.
   * @param	writer	The writer.
   * @param	eor	The end of record sequence.
   */
  public static void writeEndOfRecord(Writer writer, String eor)
      throws IOException {
    writer.write(eor);
  }


  /**
   * Quotes a String value and replaces all text quotes by an escaped quote. If a String to quote
   * contains anything worth quoting - i.e. the quote or the separator - the resulting String is
   * constructed as: <br>
   * "escaped_string" <br>
   * Otherwise the original string is returned. The escaped string is constructed by replacing
   * every occurrence of the quote String by an escaped quote String - i.e. The String
   * <I>You have a 12" monitor</I> would be escaped into: <br>"You have a 12""
   * monitor" <br>
   * The idea behind escaping quotes is shown by the following example: When converted to a
   * record, the following string <I>You have "two" 12" monitors</I> would become:<br>
   * "You have "two" 12" monitors" <br>Since the sequence """ is ambiguous, the replacement rule
   * produces:<br>
   * "You have ""two"" 12"" monitors"<br>
   * @param	value	The String value to quote.
   * @return	The value surrounded by quotes.
   */
  public static String quote(String value) {

    // A value is quoted only if it contains the quote or the separator. For example, a<TAB>b
    // becomes "a<TAB>b", and abc is returned unchanged.
    if (value.indexOf(getQuote()) != -1 || value.indexOf(SEPARATOR) != -1) {
      // insert quotes around the string and escape any quotes
      // inside the string
      StringBuffer sb = new StringBuffer(value);
      replaceAll(sb, getQuote(), getQuoteEscape());
      sb.insert(0, "\"");
      sb.append("\"");
      return sb.toString();
    }
    else {
      return value;
    }
  }


  /**
   * Replaces a given pattern within a StringBuffer object by a given replacement string.
   * @param	sb	The StringBuffer object.
   * @param	pattern	The pattern to replace.
   * @param	replacement	The replacement string.
   * @param	match	The position to start searching from.
   * @return	The starting position of the first occurrence of the pattern at or after the given
   * position, or -1 if not found.
   */
  public static int replace(StringBuffer sb, String pattern, String replacement, int match) {
    // The search starts at match, so text already replaced before that index is not scanned again.
    int index = sb.toString().indexOf(pattern, match);
    if (index != -1) {
      sb.replace(index, index + pattern.length(), replacement);
    }
    // The returned value is the index where the replacement starts, or -1 when nothing was found.
    return index;
  }


  /**
   * Replaces all occurences of a given pattern within a StringBuffer object by a given replacement
   * string.
   * @param	sb	The StringBuffer object.
   * @param	pattern	The pattern to replace.
   * @param	replacement	The replacement string.
   */
  public static void replaceAll(StringBuffer sb, String pattern, String replacement) {
    int count = 0;
    int match;
    do {
      // Each search resumes after the inserted replacement, so the doubled quotes are never
      // matched again. For example, in 12" the quote at index 2 becomes "" and the next search
      // starts at 4.
      match = replace(sb, pattern, replacement, count);
      count = match + replacement.length();

    }
    while (match != -1);
  }
}
