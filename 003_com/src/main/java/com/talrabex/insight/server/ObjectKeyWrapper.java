package com.talrabex.insight.server;

public class ObjectKeyWrapper implements ObjectKey
{

	protected long objectID;
	protected long imageID;
	protected int  mediaType;
	protected boolean isMultiview;
	protected boolean isMultipage;
	protected CollectionKey key;
	

	public ObjectKeyWrapper(long objectID, long imageID, boolean isMultiview, boolean isMultipage, CollectionKey key) {
		
		// Callers that give no media type get media type 1.
		this(objectID, imageID, 1, isMultiview, isMultipage, key);
	}
	
	public ObjectKeyWrapper(long objectID, long imageID, int mediaType, boolean isMultiview, boolean isMultipage, CollectionKey key) {
		
		this.objectID = objectID;
		this.imageID = imageID;
		this.mediaType = mediaType;
		this.isMultiview = isMultiview;		 
		this.isMultipage = isMultipage;	
		this.key = key;
	}
	
	  /**
	    * Compares this Object Key with another object to see if they are equal.
	    *
	    * @param obj  The other object to compare with.
	    * @return true if the other object is an ObjectKey with the same values,
	    *   otherwise the result of the default comparison.
	    */
	   public boolean equals(Object obj)
	   {
		   if (obj instanceof ObjectKey) {
			   // Equality with any ObjectKey implementation goes by field values through
			   // ObjectKeyComparer, not identity.
			   return ObjectKeyComparer.keysAgree((ObjectKey)this, (ObjectKey)obj);
		   }
		   return super.equals(obj);
	   }

	   public long getObjectID() {
		   return objectID;
	   }
	   
	   public long getImageID() {
		   return imageID;
	   }
	   
	   public int getMediaType() {
		   return mediaType;
	   }	   
	   
	   public boolean isMultiview() {
		   return isMultiview;
	   }
	   
	   public boolean isMultipage() {
		   return isMultipage;
	   }
	
	   public java.lang.String getInstitutionID() {
		   
		   // Collection lookups delegate to the wrapped key, so a null key makes these three
		   // getters throw.
		   return key.getInstitutionID();
	   }

	   public java.lang.String getCollectionID() {
		   
		   return key.getCollectionID();
	   }

	   public java.lang.String getVCID() {
		   
		   return key.getVCID();
	   }

	   public String toKeyString() 
	   {
			return CollectionKeyWrapper.toKeyString(this);
	   }
	
	
}
