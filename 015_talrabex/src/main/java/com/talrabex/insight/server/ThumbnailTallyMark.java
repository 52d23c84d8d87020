package com.talrabex.insight.server;

import java.io.Serializable;

/**
* This class represents a Thumbnail tally mark that tallies whether
* the selected thumbnail folder has a thumbnail associated to all the items
* at that position within the result set or not and whether the thumbnail to
* fill the tally is an MVI or Multipage.
*/
public class ThumbnailTallyMark implements Serializable, Comparable, ObjectKey {

  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  static final long serialVersionUID = 8597915791975305410L;

  /**
  * The sortvalue used to determine placement and hierarchy of this tally mark.
  */
  public String sort;

  /**
  * The collection id in reference to this tally mark.
  */
  public String collectionID;

  /**
  * The institution in reference to this tally mark.
  */
  public String institutionID;

  /**
  * The vc id in reference to this tally mark.
  */
  public String vcID;

  /**
  * The object id in reference to this tally mark.
  */
  public long objectID;

  /**
  * The image id in reference to this tally mark.
  */
  public long imageID;

  /**
  * True if the marked thumbnail is an MVI
  */
  public boolean isMultiview;

  /**
  * True if the marked thumbnail is a Multipage
  */
  public boolean isMultipage;

  /**
  * The media type of the image represented by this tally mark
  */
  public int mediaType;

  /**
   * pKey must not be null; all of its values are copied once, so later changes to pKey are not
   * seen here.
   */
  public ThumbnailTallyMark(String pSort, ObjectKey pKey) {
    sort = pSort;
    collectionID = pKey.getCollectionID();
    institutionID = pKey.getInstitutionID();
    vcID = pKey.getVCID();
    objectID = pKey.getObjectID();
    imageID = pKey.getImageID();
    mediaType = pKey.getMediaType();
    isMultiview = pKey.isMultiview();
    isMultipage = pKey.isMultipage();
  }

  /**
  * Comparable inteface implementation.
  */
  public int compareTo(Object pObj) {
    // A non-ThumbnailTallyMark argument throws ClassCastException.
    ThumbnailTallyMark obj = (ThumbnailTallyMark)pObj;
    // Marks are ordered by sort value first.
    int ret = InsightUtilities.compareStrings(sort, obj.sort);

    // Only when the sort value and the whole image identity match do the multiview and multipage
    // flags decide the order.
    if ((ret == 0) &&
	(getObjectID() == obj.getObjectID()) &&
	(getImageID() == obj.getImageID()) &&
	(CollectionKeyDistributor.keysAgree(this, obj))
    ) {
      ret = InsightSmartClientResults.getMviMpdOrder(isMultiview(), isMultipage(), obj.isMultiview(), obj.isMultipage());
    }

    return ret;
  }

  /**
   * Returns the object id for the image this ObjectKey object represents.
   *
   * @return The object id for the image this ObjectKey object represents.
   */
  public long getObjectID() {
    return objectID;
  }

  /**
   * Returns the image id of the image this ObjectKey object represents.
   *
   * @return The image id of the image this ObjectKey object represents.
   */
  public long getImageID() {
    return imageID;
  }

  /**
   * Returns the media type of the image this ObjectKey object represents.
   *
   * @return The mediatype of the image this ObjectKey object represents.
   */
  public int getMediaType() {
    return mediaType;
  }

  /**
   * Returns true if the image this ObjectKey object represents is multiview.
   *
   * @return True if the image this ObjectKey object represents is multiview.
   */
  public boolean isMultiview() {
    return isMultiview;
  }

  /**
   * Returns true if the image this ObjectKey object represents is multipage.
   *
   * @return True if the image this ObjectKey object represents is multipage.
   */
  public boolean isMultipage() {
    return isMultipage;
  }

  /**
  * Get the institution id value for the image this ObjectKey object represents.
  *
  * @return the institution id for the image this ObjectKey object represents
  */
  public String getInstitutionID() {
    return institutionID;
  }

  /**
  * Get the collection id value for the image this ObjectKey object represents.
  *
  * @return the collection id for the image this ObjectKey object represents
  */
  public String getCollectionID() {
    return collectionID;
  }

  /**
   * Get the vc id value for the image this ObjectKey object represents.
   *
   * @return the vc id for the image this ObjectKey object represents, or NA if not set
   */
  public String getVCID() {
    // A null vcID is replaced with "NA" and stored, so this getter also changes the field.
    if (vcID == null) {
      vcID = "NA";
    }
    return vcID;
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
