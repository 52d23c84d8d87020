package com.talrabex.insight.server;

/**
* This class contains the object and image IDs for an object indicator
* field criterion.
*
*/
public class ObjectIndicatorFieldCriterion extends FieldCriterion
{

  static final long serialVersionUID = 1273401204339948936L;


  /////////////////////////////////////////////////////////
  //// Instance variables
  ////
  ////////////
  /////////////////////////////////////////////////////////

  protected long objectID;
  protected long imageID;


  /////////////////////////////////////////////////////////
  //// Construction and init methods
  ////
  ////////////
  /////////////////////////////////////////////////////////

  /**
  * Uses the default boolean operator and zero IDs.
  */
  public ObjectIndicatorFieldCriterion() { this(0); }

  /**
  * Sets the boolean operator; the IDs default to zero.
  */
  public ObjectIndicatorFieldCriterion(int booleanOp)
  {
    this(booleanOp, 0, 0);
  }
  
  /**
  * Sets the IDs using the default boolean operator.
  */
  public ObjectIndicatorFieldCriterion(long objectID, long imageID)
  {
    this(0, objectID, imageID);
  }
  
  public ObjectIndicatorFieldCriterion(int booleanOp, long objectID, long imageID)
  {
    this.booleanOperator = booleanOp;
    // Type code 6 identifies this criterion kind; the other constructors all pass through here so
    // it is always set.
    fcType = 6;
    
    setObjectID(objectID);
    setImageID(imageID);
  }
    

  /////////////////////////////////////////////////////////
  //// Public  methods
  ////
  ////////////
  /////////////////////////////////////////////////////////

  //////////////////
  //////////////////////////////////////////////////
  //////////////////////////////////////////////////
  /////////// Accessors & modifiers
  //////////
  //////////
  ////////
  ////////

  public void setObjectID(long objectID)
  {
    this.objectID = objectID;
  }

  public void setImageID(long imageID)
  {
    this.imageID = imageID;
  }
  
  public long getObjectID()
  {
    return objectID;
  }

  public long getImageID()
  {
    return imageID;
  }  
  
  public boolean equals(Object obj)
  {
    if (obj == null) {
    	return false;
    } 

    if (obj instanceof ObjectIndicatorFieldCriterion) {

    	ObjectIndicatorFieldCriterion fc = (ObjectIndicatorFieldCriterion) obj;

    	// Both IDs and the boolean operator must match; fields of the superclass beyond the
    	// operator are not compared.
    	return booleanOperator == fc.booleanOperator && getObjectID() == fc.getObjectID() && getImageID() == fc.getImageID();

    } else {
    
    	return false;
    }
  }

  public String toString()
  {
    StringBuffer build = new StringBuffer();
    
    // An operator of 0 prints as OR and every other value as AND.
    if (booleanOperator == 0) {
      build.append("OR ");
    } else {
      build.append("AND ");
    }
    
    build.append("[ObjectID: "+getObjectID()+", ImageID: "+getImageID()+"]");
    
    return build.toString();
  }

}
