package com.talrabex.insight.server;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Holds the streams and progress counters for one connection to a collection server. All fields
 * are public and are set by the code that uses them.
 */
public class CollectionConnection {

  public Socket connectSocket; // connection socket with server
  public ObjectOutputStream oos; // object output to the server
  public ObjectInputStream ois; // object input from the server
  public OutputStream theOutputStream; // output to the server
  public InputStream theInputStream; // input from the server
  /**
   * The three progress fields start at zero and are updated by the users of the connection.
   */
  public int totalRecords = 0; // total records in current collection progress
  public long progressEnd = 0; // total bytes in current collection progress
  public long progressPosition = 0; // current position in current collection progress

  //TODO make these private with getters and setters
  public TrinityCollectionInfo tci; // information about our service
}
