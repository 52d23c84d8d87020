package com.talrabex.insight.server;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class InsightSmartClient
	implements InsightServicerCommands
{

	/** The maximum time we will wait for data from a connection socket. (default is 30 seconds) */
	protected static long WAIT_LIMIT = 30000; // 30 seconds

	public static boolean ASSUME_SYNCHRONIZED_FIELD_STANDARDS = false;

	/** Holds references to each of the opened collection connections */
	protected Vector collectionConnections = new Vector(1);


	/**
	Opens a group on all servers that have a group with that name, and returns a Vector where
	the 0th element is an ImageGroupFile (filled with all the imageServies for this group) and
	the rest of the elements are GroupInformation objects that hold information about the group
	(like the groupName, ID, description)

	@return Returns a Vector holding the ImageGroupFile followed by the GroupInformation objects;
	only the ImageGroupFile if nothing could be opened
	*/
	public Vector openVirtualGroup(String groupName, CollectionKey cCode,
		int thumbnailSize, boolean openWholeVCIS)
	{
		Vector groupInfos = new Vector();
		ImageGroupFile allMasterImageSeries = new ImageGroupFile(groupName);
		groupInfos.add(allMasterImageSeries);

		debugOut("Open virtual group: " + groupName);

		try
		{

			if(openWholeVCIS)
			{
				CollectionConnection smartClientConn = null;

				for(int i=0; i<collectionConnections.size(); i++)
				{
					smartClientConn = (CollectionConnection)collectionConnections.get(i);

					if(cCode.getVCID().equals(smartClientConn.tci.getVCID()))
					{
						InsightRequest iReq = InsightRequest.newRequest(
							38, smartClientConn.tci,
							getLocalAddress());

						iReq.addStringParam("GROUP_NAME", groupName);
						iReq.addStringParam("VCID", smartClientConn.tci.getVCID());
						iReq.addIntegerParam("PROFILE_ID", smartClientConn.tci.getProfileID());
						iReq.addIntegerParam("USER_COLLECTION",
							smartClientConn.tci.getUserCollection());
						iReq.addBooleanParam("EXCLUDE_SPS", false);

						smartClientConn.oos.writeObject(iReq);
						smartClientConn.oos.flush();

						debugOut("Waiting for data.");
						if(waitWhileKeepAlive(1, smartClientConn) > 0)
						{
							GroupInformation gInfo = (GroupInformation)smartClientConn.ois.readObject();

							if(gInfo != null)
							{
								gInfo.setTci(smartClientConn.tci);
								groupInfos.add(gInfo);

								Vector mviSerieses = getMultiviewImages(gInfo.getGroupID(), smartClientConn.tci);
								for(int m=0; m<mviSerieses.size(); m++)
								{
									allMasterImageSeries.addMultiviewImage((MultiviewImageSeries)mviSerieses.get(m));
								}
							}
							else
							{
								debugOut("Error opening group on server side.");
							}
						}
					}
				}
			}
			else
			{
				for(int i=0; i<collectionConnections.size(); i++)
				{
					CollectionConnection smartClientConn =
						(CollectionConnection)collectionConnections.get(i);

					//this is the flag that indicates whether or not the group opened successfully
					boolean opened = false;

					if(cCode.getVCID().equals(smartClientConn.tci.getVCID()))
					{
						InsightRequest iReq = InsightRequest.newRequest(
							11, smartClientConn.tci, getLocalAddress());

						iReq.addStringParam("GROUP_NAME", groupName);
						iReq.addCollectionKeyParam(smartClientConn.tci);
						iReq.addIntegerParam("PROFILE_ID", smartClientConn.tci.getProfileID());
						iReq.addIntegerParam("USER_COLLECTION",
							smartClientConn.tci.getUserCollection());
						iReq.addBooleanParam("EXCLUDE_SPS", false);
						iReq.addIntegerParam("THUMBNAIL_SIZE", thumbnailSize);

						smartClientConn.oos.writeObject(iReq);
						smartClientConn.oos.flush();

						debugOut("Waiting for data.");
						if(waitWhileKeepAlive(1, smartClientConn) > 0)
						{
							//read in the data
							ImageGroupFile oneMasterImageSeries =
								(ImageGroupFile)smartClientConn.ois.readObject();
							GroupInformation gInfo = (GroupInformation)smartClientConn.ois.readObject();

							int groupID = smartClientConn.ois.readInt();

							//make shure Group opened properly
							if(gInfo != null)
							{
								//grab all the imageSerieses in the group and add them
								Vector imageSerieses = oneMasterImageSeries.getImageSerieses();
								for(int j=0; j<imageSerieses.size(); j++)
								{
									allMasterImageSeries.addImageSeries(
										(ImageSeries)imageSerieses.get(j));
								}
								Vector mviSerieses = oneMasterImageSeries.getMviSerieses();
								for(int m=0; m<mviSerieses.size(); m++)
								{
									allMasterImageSeries.addMultiviewImage((MultiviewImageSeries)mviSerieses.get(m));
								}

								//set the values of the ImageGroup that were just opened
								gInfo.setGroupName(groupName);
								gInfo.setGroupID(groupID);
								gInfo.setTci(smartClientConn.tci);

								groupInfos.add(gInfo);
								opened = true;
							}
						}
					}

					if(!opened)
					{
						debugOut("Constructing new group.");
						InsightRequest iReq = InsightRequest.newRequest(
							7, smartClientConn.tci, getLocalAddress());

						iReq.addStringParam("VCID", smartClientConn.tci.getVCID());

						//send request to server to add a new Group
						smartClientConn.oos.writeObject(iReq);
						smartClientConn.oos.flush();

						debugOut("Waiting for data.");
						if(waitForInput(smartClientConn) > 0)
						{
							GroupInformation gInfo = new GroupInformation();
							gInfo.setGroupName(groupName);
							gInfo.setGroupID(smartClientConn.ois.readInt());
							gInfo.setTci(smartClientConn.tci);

							groupInfos.add(gInfo);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			debugOut("Exception in openVirtualGroup().", 2);
		}

        return groupInfos;
	}


	/**
	 * Open new groups on all servers
	 * @return The imageGroupFile contained in the first returned vector element will have the final image series the image groups across servers,
	 *         and the rest of the elements will be group information for each individual server opened into
	 */

	public Vector openInitialGroups( )
	{
		Vector groupInfos = new Vector();
		final ImageGroupFile finalImageSerieses = new ImageGroupFile();
		groupInfos.add(finalImageSerieses);

		final MutableObject exceptionHolder = new MutableObject();
		final MutableObject connectionsPending = new MutableObject(new HashSet());
		final Vector mviSerieses = new Vector();

		// Opens a new group on one server; the connection stays in connectionsPending until done
		class InitialGroupDownloader
			extends Thread
		{
			private MutableObject exceptionHolder;
			private MutableObject connectionsPending;
			private CollectionConnection smartClientConn;
			private Vector groupInfos;

			InitialGroupDownloader(MutableObject exceptionHolder, MutableObject connectionsPending,
				CollectionConnection smartClientConn, ImageGroupFile finalImageSerieses, Vector groupInfos)
			{
				this.exceptionHolder = exceptionHolder;
				this.connectionsPending = connectionsPending;
				this.smartClientConn = smartClientConn;
				this.groupInfos = groupInfos;

				synchronized(connectionsPending)
				{
					((Set)connectionsPending.getValue()).add(smartClientConn);
				}
			}

			public void run()
			{
				try
				{
					InsightRequest iReq = InsightRequest.newRequest(
						7, smartClientConn.tci, getLocalAddress());

					iReq.addStringParam("VCID", smartClientConn.tci.getVCID());

					smartClientConn.oos.writeObject(iReq);
					smartClientConn.oos.flush();

					if(waitForInput(smartClientConn) > 0)
					{
						GroupInformation gInfo = new GroupInformation();
						gInfo.setGroupID(smartClientConn.ois.readInt());
						gInfo.setTci(smartClientConn.tci);

						groupInfos.add(gInfo);
					}
				}
				catch(Exception e)
				{
					exceptionHolder.setValue(e);
				}
				finally
				{
					synchronized(connectionsPending)
					{
						((Set)connectionsPending.getValue()).remove(smartClientConn);
					}
				}
			}
		}

		for(Enumeration e = collectionConnections.elements(); e.hasMoreElements();)
		{
			new InitialGroupDownloader(
				exceptionHolder, connectionsPending, (CollectionConnection)e.nextElement(),
				finalImageSerieses, groupInfos).start();
		}

		while(exceptionHolder.getValue() == null)
		{
			if(((Set)connectionsPending.getValue()).size() <= 0)
			{
				break;
			}

			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException ie)
			{
			}
		}

		Exception exp = (Exception)exceptionHolder.getValue();
		if(exp != null)
		{
			debugOut("Exception in openInitialGroups():\n" +
				InsightUtilities.getStackTrace(exp), 2);
		}

		finalImageSerieses.setMviSerieses(mviSerieses);

		return groupInfos;
	}

	public Vector getMismatchedFields(CollectionKey ck)
	{
		Vector mismatches = new Vector();
		try
		{
			CollectionConnection con = getCollectionConnection(ck);
			if(con != null)
			{
				InsightRequest req = InsightRequest.newRequest(71,
					con.tci, getLocalAddress());

				con.oos.writeObject(req);
				con.oos.flush();

				if (waitForInput(1, WAIT_LIMIT * 5, con) > 0)
				{
					int serverRetSize = con.ois.readInt();
					for(int i=0; i<serverRetSize; i++)
					{
						mismatches.add((FieldStandardMismatches)con.ois.readObject());
					}
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getMismatchedFields(), exc: " + e, 2);
		}

		return mismatches;
	}

	/**
	 * Get the list of the pref list for a server
	 * @return A Vector of Strings, this is the
	 * preference for standard chosen
	 */
	public Vector getStandardPreferences(CollectionKey ck)
	{
		Vector standardPreferences = new Vector(0);
		try
		{
			CollectionConnection con = getCollectionConnection(ck);

			InsightRequest req = InsightRequest.newRequest(70,
				con.tci, getLocalAddress());
			req.addCollectionKeyParam(con.tci);

			con.oos.writeObject(req);
			con.oos.flush();

			if (waitForInput(1, WAIT_LIMIT * 5, con) > 0)
			{
				int serverRetSize = con.ois.readInt();

				standardPreferences = new Vector(serverRetSize);

				debugOut("Standard list (in order of preference) for: " +
					con.tci.collectionName, 3);

				for(int i=0; i<serverRetSize; i++)
				{
					String name = (String)con.ois.readObject();

					debugOut("Standard " + i + ": " + name, 3);

					standardPreferences.add(name);
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getStandardPreferences(), exc: " + e, 2);
		}

		return standardPreferences;
	}

	public boolean isFieldStandardNameUnique(String standardName)
	{
		boolean isUnique = false;

		try
		{
			debugOut("in isFieldStandardNameUnique().");
			CollectionConnection con = getFirstCollectionConnection();

			InsightRequest req = InsightRequest.newRequest(147, con.tci,
				getLocalAddress());

			req.addStringParam("FIELD_STANDARD_NAME", standardName);

			con.oos.writeObject(req);
			con.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(con) > 0)
			{
				debugOut("Receiving data.");

				isUnique = con.ois.readBoolean();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in isFieldStandardNameUnique():\n" +
				InsightUtilities.getStackTrace(e));
		}

		return isUnique;
	}

	public FieldStandard getFieldStandard(String standardName)
	{
		debugOut("in getFieldStandard(" + standardName  + ").");
		FieldStandard fs = null;

		try
		{
			CollectionConnection con = (CollectionConnection)collectionConnections.get(0);
			InsightRequest req = InsightRequest.newRequest(135, con.tci,
				getLocalAddress());

			req.addStringParam("STANDARD_NAME", standardName);

			con.oos.writeObject(req);
			con.oos.flush();

			if (waitForInput(1, WAIT_LIMIT * 5, con) > 0)
			{
				fs = (FieldStandard)con.ois.readObject();

				debugOut("Received standard: " + fs);
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldStandard():\n" +
				InsightUtilities.getStackTrace(e), 2);
		}

		return fs;
	}

	public FieldStandard getFieldStandardTemplate(String standardName)
	{
		debugOut("in getFieldStandardTemplate(" + standardName  + ").");
		FieldStandard fs = null;

		try
		{
			CollectionConnection con = (CollectionConnection)collectionConnections.get(0);
			InsightRequest req = InsightRequest.newRequest(155, con.tci,
				getLocalAddress());

			req.addStringParam("STANDARD_NAME", standardName);

			con.oos.writeObject(req);
			con.oos.flush();

			if (waitForInput(1, WAIT_LIMIT * 5, con) > 0)
			{
				fs = (FieldStandard)con.ois.readObject();

				debugOut("Received standard: " + fs);
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldStandardTemplate():\n" +
				InsightUtilities.getStackTrace(e), 2);
		}

		return fs;
	}

	public String getStandardDescription(String standardName)
	{
		String url = new String();
		try
		{
			CollectionConnection con = (CollectionConnection)collectionConnections.get(0);

			InsightRequest req = InsightRequest.newRequest(82, con.tci,
				getLocalAddress());

			req.addStringParam("STANDARD_NAME", standardName);

			con.oos.writeObject(req);
			con.oos.flush();

			if (waitForInput(1, WAIT_LIMIT * 5, con) > 0)
			{
				url = (String)con.ois.readObject();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getStandardDescription(), exc: " + e, 2);
		}

		debugOut("getStandardDescription url: " + url, 2);

		return url;
	}

	public String getCommonStandard()
	{
		debugOut("in getCommonStandard().");

		Hashtable rankingTable = new Hashtable();
		Hashtable newRankingTable = null;
		Vector standardPreferences = null;
		int maxStdVal = 100;
		String iTopStandard = "";
		boolean firstTime = true;
		Integer iMaxRankingStdVal = new Integer(0);
		boolean found = false;

		try
		{
			for(Enumeration e = collectionConnections.elements(); e.hasMoreElements(); )
			{
				CollectionConnection iSmartClientConn = (CollectionConnection)e.nextElement();

				standardPreferences = getStandardPreferences(iSmartClientConn.tci);

				found = false;

				newRankingTable = rankingTable;
				rankingTable = new Hashtable();
				for(int j=0; j<standardPreferences.size(); j++)
				{
					String curStd = (String)standardPreferences.get(j);

					if(newRankingTable.containsKey(curStd) || firstTime)
					{
						found = true;

						if(firstTime)
						{
							int rankVal = maxStdVal-j;
							rankingTable.put(curStd, new Integer(rankVal));

							if(rankVal > iMaxRankingStdVal.intValue())
							{
								iMaxRankingStdVal = new Integer(rankVal);
								iTopStandard = curStd;
							}
						}
						else
						{
							int cumulativeScore = ((Integer)newRankingTable.get(curStd)).
								intValue()+(maxStdVal-j);
							rankingTable.put(curStd, new Integer(cumulativeScore));

							if(cumulativeScore  > iMaxRankingStdVal.intValue() ||
								!standardPreferences.contains(iTopStandard))
							{
								iMaxRankingStdVal = new Integer(cumulativeScore);
								iTopStandard = curStd;
							}
						}
					}
				}

				firstTime = false;

				if(!found)
				{
					debugOut("Can not reach a standard preferences agreement for server " +
						iSmartClientConn.tci.getCollectionName() + " " +
						iSmartClientConn.tci.toKeyString() +
						". Returning common standard null.");

          			iTopStandard = null;
		  			break;
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getCommonStandard():\n" +
				InsightUtilities.getStackTrace(e), 2);
		}

		return iTopStandard;
	}

	public Vector getFieldList(String standardName)
	{
		debugOut("Getting field list.");
		debugOut("Standard selected for cross-collection use: " +
			standardName, 2);

		Vector fieldListResults = new Vector();
		boolean curStandard = true;

		try
		{
			for(Enumeration e = collectionConnections.elements(); e.hasMoreElements(); )
			{
				CollectionConnection iSmartClientConn = (CollectionConnection)e.nextElement();

				InsightRequest req = InsightRequest.newRequest(
					15,
					iSmartClientConn.tci, getLocalAddress());

				req.addStringParam("STANDARD_NAME", standardName);

				req.addBooleanParam("INCLUDE_STANDARD_LIST", curStandard);

				iSmartClientConn.oos.writeObject(req);
				iSmartClientConn.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(1, WAIT_LIMIT * 5, iSmartClientConn) > 0)
				{
					FieldListResult curFLR = null;
					FieldListResult curLinkFLR = null;
					FieldListResult listListFLRcopy = null;

					if(curStandard)
					{
						curFLR = (FieldListResult)iSmartClientConn.ois.readObject();


						if ( InsightVersion.compareVersions(iSmartClientConn.tci.getServerVersion(),
							   new InsightVersion(3, 50, 0), 7) )
						{
							curLinkFLR = (FieldListResult)iSmartClientConn.ois.readObject();
						}
						else
						{
							curLinkFLR = new FieldListResult(curFLR.getStandardName(), new Vector());
						}
					}
					else
					{
						listListFLRcopy = (FieldListResult)iSmartClientConn.ois.readObject();
					}

					FieldListResult listFLR = (FieldListResult)iSmartClientConn.ois.readObject();

					if(curStandard)
					{
						FieldListResult oListFLR = null;

						//checks to see if the result being recived back has been added to the set
						for(int i=0; i<fieldListResults.size(); i++)
						{
							debugOut("Checking to see if fieldListResults contains FLR.");
							FieldListResult curListFLR = (FieldListResult)fieldListResults.get(i);

							if( (curListFLR.standardName != null) &&
								(curFLR.standardName != null) &&
								curListFLR.standardName.equals(curFLR.standardName))
							{
								oListFLR = curListFLR;
								break;
							}
						}

						//this is a new standard FLR
						if(oListFLR == null)
						{
							for(int i=0; i<curFLR.fieldMappings.size(); i++)
							{
								FieldMapping fm = (FieldMapping)curFLR.fieldMappings.get(i);

								if(fm.finalFieldCount > 0)
								{
									fm.referenceCount++;
								}
							}

							fieldListResults.add(curFLR);
						}
						else
						{
							for(int j=0; j<curFLR.fieldMappings.size(); j++)
							{
								FieldMapping curFM = (FieldMapping)curFLR.fieldMappings.get(j);

								int index = oListFLR.fieldMappings.indexOf(curFM);
								if(index > -1)
								{
									FieldMapping oFM = (FieldMapping)oListFLR.fieldMappings.get(index);

									if(curFM.finalFieldCount > 0)
									{
										oFM.referenceCount++;
									}

									if( (oFM.hierarchyMode > Field.HIERARCHY_MODE_NONE) &&
										( (curFM.hierarchyMode < Field.HIERARCHY_MODE_CURRENT_ONLY) ||
										!curFM.hierarchyName.equals(oFM.hierarchyName)) )
									{
										oFM.hierarchyMode = Field.HIERARCHY_MODE_NONE;
										oFM.hierarchyName = "";
									}
								}
								else
								{
									debugOut("WARNING: The existing FLR " +
										oListFLR.standardName +
										" does not contain field mapping: " +
										curFM.display() + ". This means that " +
										"the list of standard fields returned " +
										"by the first collection did not include this " +
										"field mapping.", 3);
								}
							}
						}


						FieldListResult oLinkListFLR = null;
						//checks to see if the links result being recived back has been added to the set
						for(int i=0; i<fieldListResults.size(); i++)
						{
							FieldListResult curListFLR = (FieldListResult)fieldListResults.get(i);

							if( (curListFLR.standardName != null) &&
								(curLinkFLR.standardName != null) &&
								curListFLR.standardName.equals(curLinkFLR.standardName))
							{
								oLinkListFLR = curListFLR;
								break;
							}
						}

						//this is a new standard FLR
						if(oLinkListFLR == null)
						{
							for(int i=0; i<curLinkFLR.fieldMappings.size(); i++)
							{
								FieldMapping fm = (FieldMapping)curLinkFLR.fieldMappings.get(i);

								//link mappings are counted regardless of their finalFieldCount
								if( (fm instanceof LinkFieldMapping) || (fm.finalFieldCount > 0))
								{
									fm.referenceCount++;
								}
							}

							fieldListResults.add(curLinkFLR);
						}
						else
						{
							for(int j=0; j<curLinkFLR.fieldMappings.size(); j++)
							{
								FieldMapping curFM = (FieldMapping)curLinkFLR.fieldMappings.get(j);

								int index = oLinkListFLR.getFieldMappings().indexOf(curFM);
								if(index > -1)
								{
									FieldMapping oFM = (FieldMapping)oLinkListFLR.fieldMappings.get(index);

									if( (curFM instanceof LinkFieldMapping) || (curFM.finalFieldCount > 0))
									{
										oFM.referenceCount++;
									}
								}
								else
								{
									debugOut("WARNING: The existing FLR " +
										oLinkListFLR.standardName +
										" does not contain field mapping: " +
										curFM.display() + ". This means that " +
										"the list of standard fields returned " +
										"by the first collection did not include this " +
										"field mapping.", 3);
								}
							}
						}
					}
					else
					{
						if( (listListFLRcopy != null) &&
							(listListFLRcopy.fieldMappings != null) &&
							(listListFLRcopy.fieldMappings.size() > 0) &&
							(listListFLRcopy.standardName != null))
						{
							Vector iOFMs = ((FieldListResult)fieldListResults.get(0)).fieldMappings;
							Vector iNFMs = listListFLRcopy.fieldMappings;

							if(listListFLRcopy.standardName.equals(((FieldListResult)fieldListResults.get(0)).standardName))
							{
								for(int j=0; j<iOFMs.size(); j++)
								{
									FieldMapping oFM = (FieldMapping)iOFMs.get(j);
									if( (oFM.hierarchyMode > Field.HIERARCHY_MODE_NONE) &&
										!iNFMs.contains(oFM))
									{
										oFM.hierarchyMode = Field.HIERARCHY_MODE_NONE;
										oFM.hierarchyName = "";
									}
								}
							}
						}
					}

					if( (listFLR != null) && (listFLR.fieldMappings != null) &&
						!listFLR.fieldMappings.isEmpty())
					{
						for(int q=0; q<listFLR.fieldMappings.size(); q++)
						{
							FieldMapping fm = (FieldMapping)listFLR.fieldMappings.get(q);
							if(fm.finalFieldCount > 0)
							{
								fm.referenceCount++;
							}
						}

						fieldListResults.add(listFLR);
					}
				}
				else
				{
					debugOut("Did not receive field list from server.", 2);
				}

				if(ASSUME_SYNCHRONIZED_FIELD_STANDARDS)
				{
					curStandard = false;
				}
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in getFieldList():\n" +
				InsightUtilities.getStackTrace(e), 2);
		}

		return fieldListResults;
	}

	public String getArtistStory(String artistName)
	{
		debugOut("In getArtistStory.");
		String artistStory = "Error retreiving artist information.";

		try
		{
			//loop through each of the collectionConnections
			for ( Enumeration e = collectionConnections.elements(); e.hasMoreElements(); )
			{
	 			//grab the next CollectionConnection
	 			CollectionConnection iSmartClientConn = (CollectionConnection)e.nextElement();

				//Artist story request
				InsightRequest iReq = InsightRequest.newRequest(
 						16, iSmartClientConn.tci, getLocalAddress());
				iReq.addStringParam("ARTIST_NAME", artistName);

 				iSmartClientConn.oos.writeObject(iReq);
				iSmartClientConn.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(iSmartClientConn) > 0)
				{

					artistStory = (String)iSmartClientConn.ois.readObject();

					debugOut("Done receiving data.");
				}
	        }
		}
		catch(Exception e)
		{
			debugOut("Exception in getArtistStory().", 2);
		}

		return artistStory;
	}


	public CriterionValue[] getUniqueList(FieldMapping fieldMapping, Vector cc,
		ResultsControllerInterface resultsController)
	{
		return getUniqueList(fieldMapping, cc, 0, null, -1, resultsController);
	}

	public CriterionValue[] getUniqueList(FieldMapping fieldMapping, Vector cc,
		int maxResults, ResultsControllerInterface resultsController)
	{
		return getUniqueList(fieldMapping, cc, 0, null, maxResults, resultsController, null);
	}

	public CriterionValue[] getUniqueList(FieldMapping fieldMapping, Vector cc,
		int maxResults, ResultsControllerInterface resultsController, Vector globalCriterionValues)
	{
		return getUniqueList(fieldMapping, cc, maxResults, resultsController, globalCriterionValues, false);
	}

	public CriterionValue[] getUniqueList(FieldMapping fieldMapping, Vector cc,
		int maxResults, ResultsControllerInterface resultsController,
		Vector globalCriterionValues, boolean addUnknownCVs)
	{
		return getUniqueList(fieldMapping, cc, 0, null, maxResults, resultsController,
			globalCriterionValues, addUnknownCVs);
	}


}
