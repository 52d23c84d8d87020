package com.talrabex.insight.server;

import java.io.Serializable;
import java.util.Vector;

/**
 * A really simple serializable class holding a media ID and the
 * fields that describe that media object.
 */


public class MediaMetaData implements Serializable {


  static final long serialVersionUID = 7728541013483417010L;
  /**
   * The ID of this media object.
   */

  protected int mediaID = -1;


  /**
   * The list of fields that are used to classify this multimedia object
   */

  protected Vector mediaFields = new Vector();



  public MediaMetaData() {
  }

  public MediaMetaData(int id) {
    this.mediaID = id;
  }

  public MediaMetaData(int id, Vector mediaFields) {
    this.mediaID = id;
    // The vector is kept as given, not copied, so changes by the caller appear here.
    this.mediaFields = mediaFields;
  }

  /**
   * get the mediaID associated with this object.
   */

  public int getMediaID() {
    return mediaID;
  }

  /**
   * get the list of fields used to create this object.
   */

  public Vector getMediaFields() {
    return mediaFields;
  }  

  /**
   * Add a media field entity to the list of fields.
   */

  public void addMediaField(MediaField field) {
    // A null list from the constructor or setMediaFields makes this throw.
    mediaFields.add(field);
  }

  /**
   * Set the list of media fields.
   */

  public void setMediaFields(Vector fields) {
    mediaFields = fields;
  }



}
