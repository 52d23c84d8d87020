package com.talrabex.las.util.xml;

import com.talrabex.las.LASException;

import java.io.File;
import java.io.InputStream;

/**
 * Base interface of XML parser.
 *
 */
public interface XMLParser {

  /**
   * Initialize parser.
   */
  void init();

  /**
   * Flush data.
   */
  void flush() throws LASException;

  /**
   * Parse the URI, can be file input
   */
  void parse(String filePath) throws LASException;

  /**
   * Parse the File.
   *
   * @param file - The file wants to be parsed.
   */
  void parse(File file) throws LASException;


  /**
   * The xml file input stream
   */
  void parse(InputStream input) throws LASException;

}
