package com.talrabex.insight.server;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class InsightSmartClient implements InsightServicerCommands
{
	//***********************************
	//**** Variables
	//***********************************

    /**
     * Connections to which the client should write.
     */
    protected Vector collectionConnections = new Vector(1);



    //***********************************
    //**** SmartClient Methods
    //***********************************

    /**
     * Get the properties from the collectionServers
     */
    public Hashtable getServerProps()
    {
        debugOut("Retrieving server properties.");

        Hashtable returnMe = null;
        Hashtable props = null;
        CollectionConnection connection = null;
        boolean firstConnection = true;

        try
        {
            for (Enumeration e = collectionConnections.elements(); e.hasMoreElements();)
            {
                props = null;
                connection = (CollectionConnection)e.nextElement();
                InsightRequest request = InsightRequest.newRequest(20, connection.tci, getLocalAddress());
                connection.oos.writeObject(request);
                connection.oos.flush();
                boolean resp1 = waitForInput(connection) > 0;

                if (resp1)
                {
                    props = (Hashtable)connection.ois.readObject();

                    // Store the locale reported by the server in the tci.
                    connection.tci.setLocaleCollectionServer((Locale)props.get("Language"));

                    Locale tciLocale = connection.tci.getLocaleCollectionServer();
                    debugOut("The tci locale for this collections is: " + tciLocale, 3);
                }

                if (firstConnection){
                    returnMe = props;
                }
                else{
                    /* compare the returned properties with the returnMe (initial props).
                        Then if one of them is different, log a debug message and
                        decide on a shared value
                    */
                    if(!propertiesEqual(props,returnMe,"Implementation")){
                        debugOut("Non-matching implementations",2);
                    }

                    if(!propertiesEqual(props,returnMe,"Version")){
                        debugOut("Non-matching versions",2);
                    }

                    if(!propertiesEqual(props,returnMe,"LexiconTree")){
                        debugOut ("Non-matching LexiconTree",2);
                        if(props.get("LexiconTree") == null || props.get("LexiconTree").equals(Boolean.FALSE))
                            returnMe.put("LexiconTree",Boolean.FALSE);
                    }

                    if(!propertiesEqual(props,returnMe,"FuzzyDate")){
                        debugOut ("Non-matching FuzzyDate",2);
                        if(props.get("FuzzyDate") != null && props.get("FuzzyDate").equals(Boolean.TRUE))
                            returnMe.put("FuzzyDate",Boolean.TRUE);



                        if(returnMe.get("FuzzyDateHelpText") == null || !returnMe.get("FuzzyDateHelpText").equals(props.get("FuzzyDateHelpText")))
                                    returnMe.put("FuzzyDateHelpText", "");



                    }

                    if(!propertiesEqual(props,returnMe,"JTIP")){
                        debugOut ("Non-matching JTIP",2);
                        if(props.get("JTIP") == null || props.get("JTIP").equals(Boolean.FALSE))
                            returnMe.put("JTIP",Boolean.FALSE);
                    }

                    if(!propertiesEqual(props,returnMe,"UCB_DB")){
                        debugOut ("Non-matching UCB_DB",2);
                        if(props.get("UCB_DB") == null || props.get("UCB_DB").equals(Boolean.FALSE))
                            returnMe.put("UCB_DB",Boolean.FALSE);
                    }

                    if(!propertiesEqual(props,returnMe,"ObjectsEditable")){
                        debugOut ("Non-matching ObjectsEditable",2);
                       if(props.get("ObjectsEditable") == null || props.get("ObjectsEditable").equals(Boolean.FALSE))
                            returnMe.put("ObjectsEditable",Boolean.FALSE);
                    }


                      if(!propertiesEqual(props,returnMe,"CollectionConfiguration")){
                        debugOut ("Non-matching versions",2);
                        if(props.get("CollectionConfiguration") == null || props.get("CollectionConfiguration").equals(Boolean.FALSE))
                            returnMe.put("CollectionConfiguration",Boolean.FALSE);
                    }

                    if(!propertiesEqual(props,returnMe,"AllowCollectionSortMax")){
                        debugOut ("Non-matching AllowCollectionSortMax",2);
                      if (props.get("AllowCollectionSortMax") instanceof Integer){
                        Integer ascmInt = (Integer)props.get("AllowCollectionSortMax");
                        if(returnMe.get("AllowCollectionSortMax") == null)
                            returnMe.put("AllowCollectionSortMax",ascmInt);
                        else if(((Integer)returnMe.get("AllowCollectionSortMax")).intValue() > ascmInt.intValue() &&
                                ascmInt.intValue() > 0)
                            returnMe.put("AllowCollectionSortMax",ascmInt);
                      }

                    }

                }

                firstConnection = false;
            }
        }
        catch (Exception exception)
        {
            debugOut("Exception in getServerProps(): " + exception + "\n" + InsightUtilities.getStackTrace(exception), 2);
        }

        return returnMe;
    }


    /**
     * Check if 2 hashtables from SmartClient.getServerProps() are equal for one property;
     * two null values count as equal.
     *
     * @param h1                  One hashtable.
     * @param h2                  One hashtable.
     * @param property            The property that is checked.
     */
    public boolean propertiesEqual(Hashtable h1, Hashtable h2, String property)
    {
        boolean isEqual = false;
        if (h1 != null && h2 != null && property != null)
        {
            if (h1.get(property) == null && h2.get(property) == null)
                isEqual = true;
            else if (h1.get(property) != null && (h2.get(property) != null))
                isEqual = h1.get(property).equals(h2.get(property));
            else // just one is null
                isEqual = false;
        }

        return isEqual;
    }


	/** Removes a vocabulary value from the given table/field. */
	public void removeVocabulary(String table, String field, String value, CollectionKey colKey){
		debugOut("Removing vocabulary \"" + value + "\" from " + table + "." + field);
		try {
			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request =
				InsightRequest.newRequest(28, connection.tci, getLocalAddress());
			request.addObjectParam("TABLE_NAME", table);
			request.addObjectParam("FIELD_NAME", field);
			request.addObjectParam("VALUE", value);

			connection.oos.writeObject(request);
			connection.oos.flush();
        }
		catch (Exception rve) {
			debugOut("Exception in removeVocabulary(): " + rve, 2);
		}
	}

	/** Adds a vocabulary value to the given table/field. */
	public void addVocabulary(String table, String field, String value, CollectionKey colKey) {
		debugOut("Adding vocabulary \"" + value + "\" to " + table + "." + field);
		try {
			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request =
				InsightRequest.newRequest(27, connection.tci, getLocalAddress());
			request.addObjectParam("TABLE_NAME", table);
			request.addObjectParam("FIELD_NAME", field);
			request.addObjectParam("VALUE", value);

			connection.oos.writeObject(request);
			connection.oos.flush();
        }
		catch (Exception exception) {
			debugOut("Exception in addVocabulary(): " + exception, 2);
		}
	}

    /** Returns a collection of vocabulary values for the given table.field. */
	public Vector getVocabulary(String table, String field, CollectionKey colKey) {
		debugOut("Getting vocabulary for " + table + "." + field);
		Vector returnMe = new Vector();
		try {
			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request =
				InsightRequest.newRequest(26, connection.tci, getLocalAddress());
			request.addObjectParam("TABLE_NAME", table);
			request.addObjectParam("FIELD_NAME", field);

			connection.oos.writeObject(request);
			connection.oos.flush();

			boolean resp1 = waitForInput(connection) > 0;
			if(resp1)
				returnMe = (Vector)connection.ois.readObject();
        }
		catch (Exception exception) {
			debugOut("Exception in getVocabulary(): " + exception, 2);
		}

		return returnMe;
	}

    public Object[] getObjectData(ObjectKey objKey)
    {
        debugOut("Getting full object data for " + objKey.getObjectID(), 3);
        Object returnMe[] = new Object [0];

        try
        {
            CollectionConnection connection = getCollectionConnection(objKey);

            InsightRequest request =
                InsightRequest.newRequest(23, connection.tci, getLocalAddress());
            request.addLongParam("OBJECT_ID", objKey.getObjectID());
            connection.oos.writeObject(request);
            connection.oos.flush();
            boolean resp1 = waitForInput(connection) > 0;

            if(resp1)
            {
                returnMe = (Object[])connection.ois.readObject();
            }
        }
        catch (Exception exception)
        {
            debugOut("Exception in getObjectData(): " + exception, 2);
        }

        return returnMe;
    }

    /**
     * AddObject is used to add an object to the collection.
     *
     * <p><b>Methodology:</b><br>
     * <p>To add an object, add each field name to a vector and
     * each field value to another vector.  Send them along with the 
     * request to the server.
     *
     * @param field List of field names
     * @param fieldValue List of field values
     */
    public boolean addObject(Field field[], String fieldValue[], CollectionKey colKey)
    {
        debugOut("Add Object.");

        boolean returnMe = false;     //the return from this method

        try
        {
            CollectionConnection connection = getCollectionConnection(colKey);

            InsightRequest request =
                InsightRequest.newRequest(25, connection.tci, getLocalAddress());
            request.addStringParam("COLLECTION_NAME", connection.tci.getInitialGroupOpen());
            request.addStringParam("VCID", connection.tci.getVCID());
            request.addObjectParam("FIELDS", InsightUtilities.toVector(field));
            request.addObjectParam("VALUES", InsightUtilities.toVector(fieldValue));
            connection.oos.writeObject(request);
            connection.oos.flush();
            boolean resp1 = waitForInput(connection) > 0;

            if(resp1){
                returnMe = connection.ois.readBoolean();
            }
        }
        catch (Exception exception)
        {
            debugOut("Exception in addObject(): " + exception, 2);
        }

        return returnMe;
    }

    /**
     * EditObject is used to edit an object in the collection.
     *
     * <p><b>Methodology:</b><br>
     * <p>To edit an object, simply send the ID of the object, a vector of
     * field names and a vector of new values.  It returns a boolean that reports
     * whether the function was executed successfully.
     *
     * @param field A list of field names.
     * @param fieldValue The corresponding field values to field.
     * @param objectID The unique ID of the object being edited.
     */
     public boolean editObject(Field[] field, String[] fieldValue, ObjectKey objectID)
     {
         debugOut("Edit Object.");

         boolean returnMe = false;

         try
         {
            CollectionConnection connection = getCollectionConnection(objectID);

            InsightRequest request =
                InsightRequest.newRequest(24, connection.tci, getLocalAddress());
            request.addLongParam("OBJECT_ID", objectID.getObjectID());
            request.addObjectParam("FIELDS", InsightUtilities.toVector(field));
            request.addObjectParam("VALUES", InsightUtilities.toVector(fieldValue));
            connection.oos.writeObject(request);
            connection.oos.flush();
            boolean resp1 = waitForInput(connection) > 0;

            if(resp1)
            returnMe = connection.ois.readBoolean();
         }
         catch (Exception exception)
         {
             debugOut("Exception in editObject(): " + exception, 2);
         }

         return returnMe;
     }

	/** Adds a image to the given group. */
	public boolean addImage(int groupID, long mediaID, boolean hasMVI,
							boolean hasMultiPage, int absoluteOrder, CollectionKey colKey){
		debugOut("Add Image: group = " + groupID + ", image = " + mediaID + ", hasMultiview = " + hasMVI);
		boolean returnMe = false;
		try {
			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request =
				InsightRequest.newRequest(5, connection.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addLongParam("MEDIA_ID", mediaID);

            request.addBooleanParam("HAS_MVI", hasMVI);
            request.addBooleanParam("HAS_MULTI_PAGE", hasMultiPage);

			request.addIntegerParam("ABSOLUTE_ORDER", absoluteOrder);
			connection.oos.writeObject(request);
			connection.oos.flush();
			boolean resp = waitForInput(connection) > 0;

			if(resp)
				returnMe = connection.ois.readBoolean();
        }
		catch (Exception exception) {
			debugOut("Exception in addImage(): " + exception, 2);
		}
		return returnMe;
	}

    /**
    * Sends the data to collection connections so they can add the images currently in the next/prev system
    *
    * @param images The images to process, the first Vector is a Vector of Vectors, the internal
    * Vectors each contain a list of images that need to be added to the presentation, and they are all destined
    * for the same tci.
    * @return The image vectors that were sent, each followed by the server's reply when one arrived.
    */
    public Vector addImages(Vector images)
    {
        debugOut("in addImages()");
        Vector returnMe = new Vector();

        try
        {
            if (images != null)
            {
                    //each image contains a vector of images that go to the same collection, so add them sequentially
                for (int i = 0; i < images.size(); i++)
                {
                    Vector ofImages = (Vector)images.get(i);

                    if ((ofImages != null) && (ofImages.size() > 0))
                    {
                        //get the first image, it will tell us the collection it is going to
                        CollectionConnection connection = getCollectionConnection((ImageToProcess)ofImages.get(0));

                        if (connection != null)
                        {
                            InsightRequest request = InsightRequest.newRequest(79, connection.tci, getLocalAddress());
                            request.addObjectParam("IMAGES", ofImages);
                            connection.oos.writeObject(request);
                            connection.oos.flush();

                                //add the info to the return
                            returnMe.add(ofImages);

                            if (waitForInput(connection) > 0)
                            {
                                //read the images added
                                returnMe.add((Vector)connection.ois.readObject());
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            debugOut("Exception in addImages(): " + exception, 2);
        }

        return returnMe;
    }

	/** Removes the given image from the given group. */
	public void removeImage(int groupID, long mediaID, CollectionKey colKey){
		debugOut("Remove Image: group = " + groupID + ", image = " + mediaID);
		try {
			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request =
				InsightRequest.newRequest(6, connection.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addLongParam("MEDIA_ID", mediaID);
			connection.oos.writeObject(request);
			connection.oos.flush();
        }
		catch (Exception exception) {
			debugOut("Exception in removeImage(): " + exception, 2);
		}
	}

	/** Removes the given vector of images from the given group. */
	public void removeImages(int groupID, Vector mediaIDs, CollectionKey colKey){
		debugOut("Removing images from group " + groupID);

		try {

			for(int i = 0; i< mediaIDs.size(); i++){
				long id = ((Long)mediaIDs.get(i)).longValue();
				debugOut("Removing image " + id);
			}


			CollectionConnection connection = getCollectionConnection(colKey);

			InsightRequest request = InsightRequest.newRequest(78, connection.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addObjectParam("MEDIA_IDS", mediaIDs);

			connection.oos.writeObject(request);
			connection.oos.flush();
        }
		catch (Exception e) {
			debugOut("Exception in removeImages(): " + e, 2);
		}
	}

	/** Returns an empty group file followed by the new group information from each server. */
	public Vector newGroup(){
		Vector returnMe = new Vector();

		returnMe.add(new ImageGroupFile());

		//request a new group from every connection
		debugOut("New group.", 3);
		try {
			for (Enumeration e = collectionConnections.elements(); e.hasMoreElements();) {
				CollectionConnection connection = null;
				connection = (CollectionConnection)e.nextElement();

				InsightRequest request =
					InsightRequest.newRequest(7, connection.tci, getLocalAddress());
				request.addStringParam("VCID", connection.tci.getVCID());
				connection.oos.writeObject(request);
				connection.oos.flush();

				//wait for data
				debugOut("Waiting for data.", 3);
				boolean resp1 = waitForInput(connection) > 0;

				if(resp1){//wait and return a int groupID
					GroupInformation gi = new GroupInformation();
					int groupID = connection.ois.readInt();
					gi.setGroupID(groupID);
					gi.setTci(connection.tci);

					returnMe.add(gi);
				}
			}

        }
		catch (Exception exception) {
			debugOut("Exception in newGroup(): " + exception, 2);
		}
		return returnMe;
	}

	/** Saves the group to the default name. */
	public boolean saveGroup(ImageGroupFile ifg, int groupID, CollectionKey colKey){
		boolean returnMe = false;

		if(ifg != null){
			try {
				CollectionConnection connection = getCollectionConnection(colKey);
				InsightRequest request =
					InsightRequest.newRequest(77, connection.tci, getLocalAddress());
				request.addObjectParam("IMAGE_GROUP_FILE", ifg);
				request.addIntegerParam("GROUP_ID", groupID);
				request.addStringParam("VCID", colKey.getVCID());
				request.addBooleanParam("WAIT_FOR_SERVER", true);

				boolean waitWhileKeepAlive = InsightVersion.compareVersions(connection.tci.getServerVersion(),new
					InsightVersion(5,50,5),7);

				connection.oos.writeObject(request);
				connection.oos.flush();

				//wait for data
				debugOut("Waiting for data.");
				if(waitWhileKeepAlive){
				    if (waitWhileKeepAlive(1,connection) > 0)
				        returnMe = connection.ois.readBoolean();
                }
				else if (waitForInput(connection) > 0)
                    returnMe = connection.ois.readBoolean();
			}
            catch (Exception exception) {
                debugOut("Exception in saveGroup(): " + exception, 2);
            }
		}
		return returnMe;
	}

	/** Saves the group's images and multiview series to each matching server. */
	public boolean saveVirtualGroup(ImageGroupFile ifg, Vector gis, CollectionKey colKey){
		boolean returnMe = false;
		if(ifg != null){
			try {

				//build CollectionKeyDistributors for both mvis and images in the ifg
				CollectionKeyDistributor mikd = new CollectionKeyDistributor();
				Vector mvis = ifg.getMviSerieses();
				for(int i = 0; i < mvis.size(); i++){
					MultiviewImageSeries mvi = (MultiviewImageSeries)mvis.get(i);
					mikd.addCollectionKey(mvi);
				}

				CollectionKeyDistributor ikd = new CollectionKeyDistributor();
				Vector images = ifg.getImageSerieses();
				for(int i = 0; i < images.size(); i++){
					ImageSeries i1 = (ImageSeries)images.get(i);
					ikd.addCollectionKey(i1);
				}

				//save only the images and mvis that belong to each matching group
				for(int i = 0; i < gis.size(); i++){
					GroupInformation gi = (GroupInformation)gis.get(i);
					if(!gi.getTci().getVCID().equals("NA") && gi.getTci().getVCID().equals(colKey.getVCID())){


						//get the connection for this group
						CollectionConnection connection = getCollectionConnection(gi.getTci());

						//if getCollectionConnection didn't find it, don't send it
						if(connection != null){
							//clear out other stuff
							ImageGroupFile ifg1 = new ImageGroupFile(ifg.getGroupName());

							//get the correct images for this group.
							Vector images1 = ikd.getPartition(gi.getTci());
							if(images1 != null)
								ifg1.setImageSerieses(images1);

							//get the correct mvis for this group.
							Vector mvi1 = mikd.getPartition(gi.getTci());
							if(mvi1 != null)
								ifg1.setMviSerieses(mvi1);

							InsightRequest request =
								InsightRequest.newRequest(77, connection.tci, getLocalAddress());
							request.addObjectParam("IMAGE_GROUP_FILE", ifg1);
							request.addIntegerParam("GROUP_ID", gi.getGroupID());
							request.addStringParam("VCID", gi.getTci().getVCID());

							connection.oos.writeObject(request);
							connection.oos.flush();

							//wait for data
							debugOut("Waiting for data.");
							if (waitForInput(connection) > 0)
								returnMe = connection.ois.readBoolean();

							//if it doesn't return anything or if it returns false
							if(!returnMe){
								debugOut("Unable to save group '" + ifg1.getGroupName() + "' to server [InstID: " + gi.getTci().getInstitutionID() + ", CollID: " + gi.getTci().getCollectionID() + " , VCID: " + gi.getTci().getVCID() + "]", 2);

								return returnMe;
							}
						}
					}
				}
			}
            catch (Exception exception) {
                debugOut("Exception in saveVirtualGroup(): " + exception, 2);
            }
		}
		return returnMe;
	}

	/** Saves the group to the given name. */
	public boolean saveAs(int groupID, String name, CollectionKey colKey){
		debugOut("Save as: group = " + groupID + ", name = " + name);
		boolean returnMe = false;
		try {
			CollectionConnection connection = getCollectionConnection(colKey);
			InsightRequest request =
				InsightRequest.newRequest(8, connection.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addStringParam("GROUP_NAME", name);
			request.addStringParam("VCID", colKey.getVCID());
			request.addBooleanParam("WAIT_FOR_SERVER", true);

			boolean waitWhileKeepAlive = InsightVersion.compareVersions(connection.tci.getServerVersion(),new
				InsightVersion(5,50,5),7);

			connection.oos.writeObject(request);
			connection.oos.flush();

			//wait for data
			debugOut("Waiting for data.");

			if(waitWhileKeepAlive){
				if (waitWhileKeepAlive(1,connection) > 0)
					returnMe = connection.ois.readBoolean();
			}
			else if (waitForInput(connection) > 0)
				returnMe = connection.ois.readBoolean();

        }
		catch (Exception exception) {
			debugOut("Exception in saveAs(): " + exception, 2);
		}
		return returnMe;
	}

	/** Deletes the given image groups. */
	public void deleteGroup(Vector gis){
		try {
			for(int i = 0; i < gis.size(); i++){
				GroupInformation gi = (GroupInformation)gis.get(i);
				debugOut("Delete group: " + gi.getGroupID());
				CollectionConnection connection = getCollectionConnection(gi.getTci());

				InsightRequest request =
						InsightRequest.newRequest(40, connection.tci, getLocalAddress());
				request.addIntegerParam("GROUP_ID", gi.getGroupID());
				connection.oos.writeObject(request);
				connection.oos.flush();
			}
        }
		catch (Exception exception) {
			debugOut("Exception in deleteGroup(): " + exception, 2);
		}
	}

}
