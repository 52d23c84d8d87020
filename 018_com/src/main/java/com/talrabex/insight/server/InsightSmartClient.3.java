package com.talrabex.insight.server;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class InsightSmartClient
    implements InsightServicerCommands
{
    /** Base time limit used when waiting for server input. */
	protected static long WAIT_LIMIT = 30000;

	protected Vector collectionConnections = new Vector(1);
	public int tallyCount;
	public boolean continueThumbRetrieval = true;

	public int skippedThumbnails;
	public Vector thumbnailDistributions;
	private static final ProxyPagingList proxyPagingList = new ProxyPagingList(0);

    public List getImageListByCurrentSort(int tallyIndex, int length, String searchTerm, FieldMapping mapping[], FieldMapping displayFields[], List filePrefixes, boolean excludeUnavailableImages, Vector tallyListeners)
    {
        QueryResultCollector resultCollector = new QueryResultCollector();

        thumbnailDistributions = new Vector();
        Vector tallyMarks = new Vector();
        String argSource = getLocalAddress();
        boolean isProxy = isProxyServerMode();
        Vector queryGetterThreads = new Vector();

        try
        {
            boolean gotDistributions = true;

            if (!continueThumbRetrieval())
                throw new StopRetrievalException();

			InsightUtilities.toVector(mapping);
			ResultsProgressListener tally;
			CollectionConnection currConnection;
			Enumeration connectionsEnum;

			for (Enumeration tlsEnum = tallyListeners.elements(); tlsEnum.hasMoreElements();)
            {
                if (!continueThumbRetrieval())
                {
                    throw new StopRetrievalException();
                }

				tally = (ResultsProgressListener)tlsEnum.nextElement();
				currConnection = null;

				for (connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
				{
					currConnection = (CollectionConnection)connectionsEnum.nextElement();
                    if (CollectionKeyDistributor.keysAgree(currConnection.tci, tally.getGroupInfo().getTci()))
						break;

					currConnection = null;
				}

				if (currConnection != null)
				{
					DynamicThumbnailDistribution distrib;
					distrib = tally.getGroupInfo().getThumbnailDistribution();

					if (distrib == null)
					{
						gotDistributions = false;
						resultCollector.clearResults();
						break;
					}
					else
					{
						currConnection.totalRecords = distrib.totalCount;
						resultCollector.addResult(distrib);
						debugOut("Found distribution for collection "+currConnection.tci.collectionName+":");
						for (int i = 0; i < distrib.tally.length; i++)
							debugOut(" "+distrib.tally[i]);
					}
				}
				else
					debugOut("Could not find correct CollectionConnection.", 2);
			}

			// A missing distribution means the queries have to be run to collect them.
			if (gotDistributions == false)
			{
                Object myFilePrefixes2[] = filePrefixes.toArray();
                ThumbnailQuery thumbnailQuery;
                QueryGetter queryGetterThread;

                for (Enumeration tlsEnum = tallyListeners.elements(); tlsEnum.hasMoreElements();)
                {
                    if (!continueThumbRetrieval())
                        throw new StopRetrievalException();

                    tally = (ResultsProgressListener)tlsEnum.nextElement();
                    currConnection = null;

                    for (connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
                    {
                        currConnection = (CollectionConnection)connectionsEnum.nextElement();
                        if (CollectionKeyDistributor.keysAgree(currConnection.tci, tally.getGroupInfo().getTci()))
                            break;

                        currConnection = null;
                    }

                    if (currConnection != null)
                    {
                        if (ThumbnailQuery.isKeywordsFieldSearch(myFilePrefixes2) && !currConnection.tci.supportsKeywordsFieldSearching)
                        {
                            debugOut("Error in getThumbnails(): "+currConnection.tci.getCollectionName()+" does not support KEYWORDS in data field search", 2);
                            stopRetrieval();
                            throw new StopRetrievalException();
                        }

                        tally.serverContacted(true);

                         thumbnailQuery = new ThumbnailQuery(new CollectionKeyWrapper(currConnection.tci.getInstitutionID(),
                                    currConnection.tci.getCollectionID(), currConnection.tci.getVCID()),
                                    currConnection.tci.getCollectionName(), tally.getGroupInfo().getGroupID(), mapping,
                                    displayFields, myFilePrefixes2, !excludeUnavailableImages,
                                    0, currConnection.tci.getProfileID(), currConnection.tci.getUserCollection(),
                                    currConnection.tci.isPersonalCollection());
                        tally.getGroupInfo().setThumbnailQuery(thumbnailQuery);

                       if (InsightVersion.isBetweenVersions(currConnection.tci.getServerVersion(), new InsightVersion(3,10,9), new InsightVersion(3,50,0)))
                           tally.getGroupInfo().setThumbnailQuery(DynamicDistributionThumbnailQuery.getDynamicThumbnailQuery(thumbnailQuery));

                        if(isProxy)
                        {
                            int listrow = proxyPagingList.add(currConnection, thumbnailQuery);
                            argSource += "(" + listrow + ")";
                        }
                        queryGetterThread = new QueryGetter(tally.getGroupInfo().getThumbnailQuery(),
                                    currConnection.tci, currConnection, argSource, tally,
                                    resultCollector, searchTerm);
                        queryGetterThreads.add(queryGetterThread);
                        queryGetterThread.start();
                    }
                    else
                        debugOut("Could not find correct CollectionConnection.", 2);
                }

                // To ensure all tallies have completed before queryGetterThreads are killed
                while (! resultCollector.doneCollecting())
                {
                    Thread.sleep(1000);

                    if (!continueThumbRetrieval())
                    {
                        debugOut("Stopping QueryGetter threads.");
                        for (int i = 0; i < queryGetterThreads.size(); i++)
                        {
                            ((QueryGetter)queryGetterThreads.get(i)).stop();
                            resultCollector.removeClient();
                        }
                        throw new StopRetrievalException();
                    }
                }
			}

            thumbnailDistributions = resultCollector.getResults();

            // Make sure all of the tally arrays are set to some value; a missing one
            // is replaced by an array of size 0.
            for (int i = 0; i < thumbnailDistributions.size(); i++) {
            	if (thumbnailDistributions.get(i) instanceof DynamicThumbnailDistribution) {
    				DynamicThumbnailDistribution currentDistribution = (DynamicThumbnailDistribution)thumbnailDistributions.get(i);
    				if (currentDistribution.tally == null) {
    					currentDistribution.tally = new DynamicDistributionBucketInfo[0];
    				}
            	}
            }

            int dynamicTallyIndexes[] = getDistributionIndexes(thumbnailDistributions, tallyIndex);
            Hashtable thumbnailQueries = new Hashtable(thumbnailDistributions.size());

            if ((dynamicTallyIndexes != null) && (dynamicTallyIndexes.length == thumbnailDistributions.size()))
            {
                for (int i = 0; i < thumbnailDistributions.size(); i++)
                    thumbnailQueries.put(thumbnailDistributions.get(i), new Integer(dynamicTallyIndexes[i]));

                debugOut("Got tallyIndexes.");

                for (Enumeration tlsEnum = tallyListeners.elements(); tlsEnum.hasMoreElements();)
                {
                    if (!continueThumbRetrieval())
                        throw new StopRetrievalException();

                    tally = (ResultsProgressListener)tlsEnum.nextElement();
                    currConnection = null;

                    for (connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
                    {
                        currConnection = (CollectionConnection)connectionsEnum.nextElement();
                        if (CollectionKeyDistributor.keysAgree(currConnection.tci, tally.getGroupInfo().getTci()))
                            break;

                        currConnection = null;
                    }

                    if (currConnection != null)
                    {
                        Vector tempTallyMarks = null;
                        tally.serverContacted(true);
                        tally.findingPage();
                        Integer dti = null;

                        if (tally.getGroupInfo().getThumbnailDistribution() != null)
                        {
                            dti = (Integer)thumbnailQueries.get(tally.getGroupInfo().getThumbnailDistribution());
                        }

                        if (dti != null)
                        {
                            debugOut(currConnection.tci.getCollectionName() + " -> " + dti.intValue());
                                tempTallyMarks = getCollectionSpecificTallyMarks(dti.intValue(), length, tally.getGroupInfo(), currConnection.tci, currConnection, argSource);
                        }
                        else
                            debugOut("Could not find tally index for " + currConnection.tci.getCollectionName());

                        if (tempTallyMarks != null)
                        {
                            debugOut("tm.size(): " + tempTallyMarks.size());
                            for (int j = 0; j < tempTallyMarks.size(); j++)
    							tallyMarks.add((ThumbnailTallyMark)tempTallyMarks.get(j));
                        }
                        else
                            debugOut("No TTMs returned from collection [" + currConnection.tci.getInstitutionID() + ", " + currConnection.tci.getCollectionID() + "].");
                    }
                    else
                        debugOut("Could not find correct CollectionConnection.", 2);
                }

                Collections.sort(tallyMarks);
            }
            else
                throw new Exception("Error: tally mark indexes not correctly calculated! dynamicTallyIndexes: " + dynamicTallyIndexes);
        }
        catch (Exception e)
        {
            if (e instanceof StopRetrievalException)
                return new ArrayList();
            else
                 debugOut("Exception in getThumbnails():\n"+ InsightUtilities.getStackTrace(e),2);

        }
        finally
        {
        	if(isProxy)
        	{
        		proxyPagingList.finish();
        	}
        }
        return tallyMarks;
    }

    protected int[] getDistributionIndexes(Vector distributions, int offset)
    {
        offset++;
        Object obj = null;
        try
        {
            if ((distributions != null) && (distributions.size() > 0))
            {
                int distributionIndexes[] = new int[distributions.size()];

                for (int i = 0; i < distributionIndexes.length; i++)
                    distributionIndexes[i] = 0;

                int lastIndexChanged = -1;
                // Stays true only if the distributions were exhausted before any bucket was counted.
                boolean nothingToSearch = true;

                while (!areDistributionsExhausted(distributions, distributionIndexes))
                {
                    nothingToSearch = false;
                    skippedThumbnails = tallyCount;

                    if (lastIndexChanged == -1)
                    {
                        for (int i = 0; i < distributions.size(); i++)
                        {
                            obj = distributions.get(i);
                            if (obj != null)
                            {
                                DynamicThumbnailDistribution currentDistribution = (DynamicThumbnailDistribution)obj;
                                if (currentDistribution != null)
                                    if (distributionIndexes[i] < currentDistribution.tally.length)
                                        tallyCount += currentDistribution.tally[distributionIndexes[i]].getCount();
                            }
                        }
                    }
                    else
                    {
                        DynamicThumbnailDistribution currentDistribution = (DynamicThumbnailDistribution)distributions.get(lastIndexChanged);
                        if (currentDistribution != null)
                            if (distributionIndexes[lastIndexChanged] < currentDistribution.tally.length)
                                tallyCount += currentDistribution.tally[distributionIndexes[lastIndexChanged]].getCount();
                    }

                    if (offset <= tallyCount)
                    {
                        return distributionIndexes;
                    }

                    int leftmostDistributionIndex = getLeftmostDistributionIndex(distributions, distributionIndexes);
                    distributionIndexes[leftmostDistributionIndex]++;
                    lastIndexChanged = leftmostDistributionIndex;
                }

                if (nothingToSearch)
                {
                    return distributionIndexes;
                }
                else
                    return null;
            }
            else
                return null;
        }
        catch (Exception e)
        {
            debugOut("Exception in getDistributionIndexes():\n"+ InsightUtilities.getStackTrace(e),2);
        }

        return null;
    }

    private boolean areDistributionsExhausted(Vector distributions, int distributionIndexes[])
    {
        boolean arraysAreExhausted = true;
        int i = 0;

        while (arraysAreExhausted && (i < distributionIndexes.length))
        {
            if (((DynamicThumbnailDistribution)distributions.get(i)).tally != null)
                if (distributionIndexes[i] < ((DynamicThumbnailDistribution)distributions.get(i)).tally.length)
                    arraysAreExhausted = false;

            i++;
        }

        return arraysAreExhausted;
    }

    private int getLeftmostDistributionIndex(Vector distributions, int distributionIndexes[])
    {
        int leftmostDistributionIndex = -1;
        String smallestStartString = null;
        DynamicDistributionBucketInfo currentBucket = null;
        DynamicThumbnailDistribution currentDistribution = null;

        try
        {
            for (int i = 0; i < distributions.size(); i++)
            {
                currentDistribution = (DynamicThumbnailDistribution)distributions.get(i);
                try
                {
                    if (distributionIndexes[i] < currentDistribution.tally.length)
                        currentBucket = currentDistribution.tally[distributionIndexes[i]];
                }
                catch (Exception e)
                {
                }

                if ((smallestStartString == null) || ((currentBucket != null) && (currentBucket.getStartString() != null) && (currentBucket.getStartString().compareToIgnoreCase(smallestStartString) < 0)))
                    if (currentBucket != null)
                    {
                        smallestStartString = currentBucket.getStartString();
                        leftmostDistributionIndex = i;
                    }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            debugOut("getLeftmostDistributionIndex(): Reached end of array bounds.  leftmostDistributionIndex=" + leftmostDistributionIndex);
        }
        catch (Exception e)
        {
            debugOut("Exception in getLeftmostDistributionIndex():\n" + InsightUtilities.getStackTrace(e));
        }

        return leftmostDistributionIndex;
    }

    protected Vector getCollectionSpecificTallyMarks(int tallyIndex, int length, GroupInformation gi, TrinityCollectionInfo tci, CollectionConnection cc, String argSource)
    {
        Vector tallyMarks = null;
        debugOut("in getCollectionSpecificTallyMarks()");

        try
        {
            InsightRequest tmr = InsightRequest.newRequest(73, cc.tci, argSource);
            tmr.addObjectParam("THUMBNAIL_QUERY", gi.getThumbnailQuery());
            tmr.addIntegerParam("TALLY_INDEX", tallyIndex);
            tmr.addIntegerParam("LENGTH", length);

            cc.oos.writeObject(tmr);
            cc.oos.flush();

            debugOut("getTallyMarks(): Waiting for data.");
            int hasInput = waitForInput(1, WAIT_LIMIT*5, cc);
            if (hasInput > 0)
            {
                debugOut("getTallyMarks(): Data retrieval begun");

                Object obj = cc.ois.readObject();

                if (obj instanceof Vector)
                    tallyMarks = (Vector)obj;
                else // Unexpected reply type
                    debugOut("Error in getCollectionSpecificTallyMarks: Object returned is instanceof " + obj.getClass());

                debugOut("Number of tallyMarks returned by ISS: " + tallyMarks.size());
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in getCollectionSpecificTallyMarks():\n" + InsightUtilities.getStackTrace(e),2);
        }

        return tallyMarks;
    }

    protected Vector getRelevantTallyMarks(int offset, int length, Vector tallyMarks)
    {
        debugOut("in getRelevantTallyMarks(" + offset + ", " + length+ ", tallyMarks)", 3);
        Vector relevantTallyMarks = new Vector();
        offset = offset - skippedThumbnails;
        debugOut("localIndex: " + offset);
        Collections.sort(tallyMarks);

        debugOut("localIndex: " + offset + ", skippedThumbnails: " + skippedThumbnails + ", tallyMarks.size(): " + tallyMarks.size());

        for (int k = offset; k < length+offset; k++)
            if (k < tallyMarks.size())
                relevantTallyMarks.add((ThumbnailTallyMark)tallyMarks.get(k));

        return relevantTallyMarks;
    }

    public int getRecordCount()
    {
        int totalRecordCount = 0;
        try
        {
            for (Enumeration connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
            {
                totalRecordCount += ((CollectionConnection)connectionsEnum.nextElement()).totalRecords;
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecordCount().");
        }

        return totalRecordCount;
    }

    public void shutdown()
    {
        debugOut("Shutdown server.");
        try
        {
            CollectionConnection currConnection;
            for (Enumeration connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
            {
                currConnection = (CollectionConnection)connectionsEnum.nextElement();
                currConnection.oos.writeInt(19);
                currConnection.oos.flush();
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in shutdown().", 2);
        }

    }

    public Vector verifyVersion(int majorVersion, int minorVersion, int bugFixVersion)
    {
        debugOut("Verifying that client version is correct.");
        Vector versionResponses = new Vector();
        try
        {
            CollectionConnection currConnection;
            for (Enumeration connectionsEnum = collectionConnections.elements(); connectionsEnum.hasMoreElements();)
            {
                currConnection = (CollectionConnection)connectionsEnum.nextElement();

                currConnection.oos.writeInt(21);
                currConnection.oos.writeInt(majorVersion);
                currConnection.oos.writeInt(minorVersion);
                currConnection.oos.writeInt(bugFixVersion);
                currConnection.oos.flush();

                int hasInput = waitForInput(currConnection);
                if (hasInput > 0)
                {
                    boolean verified = currConnection.ois.readBoolean();
                    if (!verified)
                    {
                        boolean mustReinstall = currConnection.ois.readBoolean();

                        VersionResult versionResult = new VersionResult();

                        if (mustReinstall)
                        {
                            versionResult.isZipUpdate = true;
                            versionResult.suitableUpdateURL = (String)currConnection.ois.readObject();
                            versionResult.message = (String)currConnection.ois.readObject();
                        }
                        else
                        {
                            versionResult.isZipUpdate = false;
                            versionResult.suitableUpdateURL = (String)currConnection.ois.readObject();
                            versionResult.message = (String)currConnection.ois.readObject();
                        }

                        versionResult.tci = currConnection.tci;

                        versionResponses.add(versionResult);
                    }

                    try
                    {
                        if (currConnection.theInputStream.available() > 0)
                        {
                            InsightVersion serverVersion = (InsightVersion)currConnection.ois.readObject();
                            debugOut("Server version: " + serverVersion, 2);
                            currConnection.tci.setServerVersion(serverVersion);
                        }
                        else
                        {
                            if ((majorVersion >= 3) && (minorVersion <= 0))
                                currConnection.tci.setServerVersion(getServerVersion(currConnection, 3, 50, 21));
                        }
                    }
                    catch (Exception e)
                    {
                        debugOut("Exception reading server version: " + InsightUtilities.getStackTrace(e));
                    }
                }
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in verifyVersion(): " + e, 2);
        }

        int i = 0;

        // Removes from versionResponses every result whose collection reported a server version.
        while ((versionResponses != null) && (i < versionResponses.size()))
        {
            if (((VersionResult)versionResponses.get(i)).tci.getServerVersion() != null)
                versionResponses.removeElementAt(i);
            else
                i++;
        }

        return versionResponses;
    }

    public InsightVersion getServerVersion()
    {
        return getServerVersion(6, 32, 0);
    }

    public InsightVersion getServerVersion(int majorVersion, int minorVersion, int bugFixVersion)
    {
        try
        {
            return getServerVersion((CollectionConnection)collectionConnections.get(0), 6, 32, 0);
        }
        catch (Exception e)
        {
            debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(e),2);
        }

        return null;
    }

    public InsightVersion getServerVersion(CollectionConnection cc, int majorVersion, int minorVersion, int bugFixVersion)
    {
        debugOut("in getServerVersion().");

        try
        {
            cc.oos.writeInt(21);
            cc.oos.writeInt(majorVersion);
            cc.oos.writeInt(minorVersion);
            cc.oos.writeInt(bugFixVersion);
            cc.oos.flush();

            InsightVersion serverVersion = null;
            int hasInput = waitForInput(cc);
            if (hasInput > 0)
            {
                boolean verified = cc.ois.readBoolean();
                if (!verified)
                {
                    boolean mustReinstall = cc.ois.readBoolean();

                    VersionResult versionResult = new VersionResult();

                    if (mustReinstall)
                    {
                        versionResult.isZipUpdate = true;
                        versionResult.suitableUpdateURL = (String)cc.ois.readObject();
                        versionResult.message = (String)cc.ois.readObject();
                    }
                    else
                    {
                        versionResult.isZipUpdate = false;
                        versionResult.suitableUpdateURL = (String)cc.ois.readObject();
                        versionResult.message = (String)cc.ois.readObject();
                    }
                }

                try
                {
                    if (cc.theInputStream.available() > 0)
                    {
                        serverVersion = (InsightVersion)cc.ois.readObject();
                        debugOut("Server version: " + serverVersion, 2);
                    }
                }
                catch (Exception e)
                {
                    debugOut("Exception reading server version:\n" + InsightUtilities.getStackTrace(e));
                }
            }

            return serverVersion;
        }
        catch (Exception e)
        {
            debugOut("Exception in getServerVersion():\n" + InsightUtilities.getStackTrace(e),3);
        }

        return null;
    }
}
