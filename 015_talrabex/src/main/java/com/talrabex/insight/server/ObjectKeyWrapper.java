package com.talrabex.insight.server;

/**
* Wraps a collection key so that it has all the functionality of an ObjectKey
* but can be created on the fly.
* <br/>
* This class does not sign up for changes in collection keys and because
* of this, the internal variables for this class are only allowed to be
* initialized on the constructor. After that, collection key calls are passed
* through to the encapsulated key object.
*/
public class ObjectKeyWrapper implements ObjectKey {

  /**
   * These fields are assigned only in the constructor; the collection IDs are always read live
   * from key.
   */
  protected long objectID;
  protected long imageID;
  protected int mediaType;
  protected boolean isMultiview;
  protected boolean isMultipage;
  protected CollectionKey key;

  /**
  * Constructor.
  *
  * @param pObjectID the object id for the image this collection key represents
  * @param pImageID the image id for the image this collection key represents
  * @param pIsMultiview boolean is set to true if the image represented by this ObjectKey has multiviews
  * @param pIsMultipage boolean is set to true if the image represented by this ObjectKey has multipages
  * @param pKey the key representing the institution, collection, and vcID
  */
  public ObjectKeyWrapper(long pObjectID, long pImageID, boolean pIsMultiview, boolean pIsMultipage, CollectionKey pKey) {
    // Media type 1 is the default used when none is given.
    this(pObjectID, pImageID, 1, pIsMultiview, pIsMultipage, pKey);
  }

  /**
  * Constructor.
  *
  * @param pObjectID the object id for the image this collection key represents
  * @param pImageID the image id for the image this collection key represents
  * @param pMediaType the media type of this image
  * @param pIsMultiview boolean is set to true if the image represented by this ObjectKey has multiviews
  * @param pIsMultipage boolean is set to true if the image represented by this ObjectKey has multipages
  * @param pKey the key representing the institution, collection, and vcID
  */
  public ObjectKeyWrapper(long pObjectID, long pImageID, int pMediaType, boolean pIsMultiview, boolean pIsMultipage, CollectionKey pKey) {
    objectID = pObjectID;
    imageID = pImageID;
    mediaType = pMediaType;
    isMultiview = pIsMultiview;
    isMultipage = pIsMultipage;
    // key is held by reference, so the institution, collection and vcID follow any later change to
    // it; it must not be null.
    key = pKey;
  }

  /**
  * Use the ObjectKeyComparer to compare objects.
  */
  public boolean equals(Object o) {
    // Equality with any ObjectKey is decided by ObjectKeyComparer.keysAgree; other objects fall
    // back to identity. hashCode is not overridden to match.
    if (o instanceof ObjectKey) {
      return ObjectKeyComparer.keysAgree(this, (ObjectKey)o);
    }
    return super.equals(o);
  }

  /**
  * Returns the object id for the image this object key represents.
  *
  * @return The object id for the image this object key represents.
  */
  public long getObjectID() {
    return objectID;
  }

  /**
  * Returns the image id of the image this object key represents.
  *
  * @return The image id of the image this object key represents.
  */
  public long getImageID() {
    return imageID;
  }

  /**
  * Returns the media type for the image this object key represents.
  *
  * @return The media type for the image this object key represents.
  */
  public int getMediaType() {
    return mediaType;
  }

  /**
  * Returns true if the image this key represents has multiviews.
  *
  * @return True if the image this key represents has multiviews.
  */
  public boolean isMultiview() {
    return isMultiview;
  }

  /**
  * Returns true if the image this key represents has multipages.
  *
  * @return True if the image this key represents has multipages.
  */
  public boolean isMultipage() {
    return isMultipage;
  }

  /**
  * Get the institution id value for the image this key represents.
  *
  * @return the institution id for the image this key represents
  */
  public String getInstitutionID() {
    return key.getInstitutionID();
  }

  /**
  * Get the collection id value for the image this key represents.
  *
  * @return the collection id for the image this key represents
  */
  public String getCollectionID() {
    return key.getCollectionID();
  }

  /**
  * Get the vc id value for the image this key represents.
  *
  * @return the vc id for the image this key represents
  */
  public String getVCID() {
    return key.getVCID();
  }

  /**
  * Returns the string version of this object which can be used as an equivalency key.
  *
  * @return the string version of this object which can be used as an equivalency key.
  */
  public String toKeyString() {
    return CollectionKeyWrapper.toKeyString(this);
  }

}
