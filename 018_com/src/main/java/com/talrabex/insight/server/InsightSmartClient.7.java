package com.talrabex.insight.server;
import com.talrabex.insight.server.links.ImageLinkData;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class InsightSmartClient
    implements InsightServicerCommands
{
    /*
     * Open connections, one per collection.
     */
    protected Vector collectionConnections = new Vector(1);

    /** When this is set to false, the getUniqueList loops will stop. */
    public boolean continueUniqueListRetrieval = true;

// Unique List Methods

    /*
     * Same as the full form, with no predeclared values and isAND false.
     */
    public CriterionValue[] getUniqueList(
        FieldMapping fieldMappingIn,
        Vector progressListenersIn,
        int relationshipIn,
        String comparatorString,
        int toleranceIn,
        ResultsControllerInterface resultsControllerIn
    ) {
        return getUniqueList(
            fieldMappingIn,
            progressListenersIn,
            relationshipIn,
            comparatorString,
            toleranceIn,
            resultsControllerIn,
            null
        ) ;
    }

    /*
     * Same as the full form, with isAND false.
     */
    public CriterionValue[] getUniqueList(
        FieldMapping fieldMappingIn,
        Vector progressListenersIn,
        int relationshipIn,
        String comparatorString,
        int toleranceIn,
        ResultsControllerInterface resultsControllerIn,
        Vector predeclaredsIn
    ) {
        // Defaults:
        return getUniqueList(
             fieldMappingIn,
             progressListenersIn,
             relationshipIn,
             comparatorString,
             toleranceIn,
             resultsControllerIn,
             predeclaredsIn,
             false
        ) ;
    }

    /*
     * Starts a UniqueListGetter for each progress listener (or for the first
     * connection if there are none) and waits until all results are collected
     * or retrieval is stopped.
     *
     * @param resultsControllerIn  Notified once all results are gathered; may be null.
     */
    public CriterionValue[] getUniqueList(
        FieldMapping fieldMappingIn,
        Vector progressListenersIn,
        int relationshipIn,
        String comparatorString,
        int toleranceIn,
        ResultsControllerInterface resultsControllerIn,
        Vector predeclaredsIn,
        boolean isAND
    ) {
        debugOut("Get unique list: " + fieldMappingIn);
        debugOut( "relationship  is " + relationshipIn);
        debugOut( "comparator is " + comparatorString);
        debugOut( "threshold is " + toleranceIn);
        debugOut( "fieldName.fieldType is " + fieldMappingIn.fieldType);

        debugOut("About to to to UniqueListResultCollector");
        UniqueListResultCollector uniqueListResultCollector =
            new UniqueListResultCollector(
                relationshipIn
               ,comparatorString
               ,toleranceIn
               ,fieldMappingIn.fieldType
            );

        try
        {
            // Without progress listeners, query only the first connection.
            if ( InsightUtilities.isEmpty( progressListenersIn ) ) {
                CollectionConnection
                    firstCC = (CollectionConnection) collectionConnections.get(0) ;

                if ( firstCC != null ) {
                    UniqueListGetter uniqueListGetter = new UniqueListGetter(
                          fieldMappingIn
                        , null
                        , relationshipIn
                        , comparatorString
                        , toleranceIn
                        , uniqueListResultCollector
                        , firstCC
                        , this
                        , predeclaredsIn
                        , isAND
                    );
                    uniqueListGetter.start();
                }
                else {
                    debugOut("Could not find correct CollectionConnection.");
                }
            }
            else {
                // ProgressListeners have the information we need to locate the key:
                Enumeration plEnum = progressListenersIn.elements();
                while (plEnum.hasMoreElements()) {
                    ResultsProgressListener listener = (ResultsProgressListener) plEnum.nextElement();
                    CollectionConnection matchingCC = null;
                    debugOut ( "Did it get past the ResultsProgressListener?");
                    Enumeration ccEnum = collectionConnections.elements();
                    while( ccEnum.hasMoreElements() ) {
                        debugOut ( "Is it enumrating the collectionConnections?");
                        CollectionConnection tempCC =
                            (CollectionConnection) ccEnum.nextElement();
                        if(
                            CollectionKeyDistributor.keysAgree(
                                tempCC.tci,
                                listener.getGroupInfo().getTci()
                            )

                        )
                        {
                            // You found the right CC
                            debugOut ( "The keys agreed?");
                            matchingCC = tempCC;
                            break;
                        }
                        debugOut ( "The keys did not agree");
                    }// end while loop
                    debugOut( "Is cc null? " + matchingCC);
                    if ( matchingCC != null ) {
                        UniqueListGetter uniqueListGetter =
                            new UniqueListGetter(
                                fieldMappingIn
                               ,listener
                               ,relationshipIn
                               ,comparatorString
                               ,toleranceIn
                               ,uniqueListResultCollector
                               ,matchingCC
                               ,this
                               ,predeclaredsIn
                               ,isAND
                            );
                        uniqueListGetter.start();
                    }
                    else {
                        debugOut("Could not find correct CollectionConnection.");
                    }
                }
            }

            while( ! uniqueListResultCollector.doneCollecting()
                && continueUniqueListRetrieval
            ) {
                Thread.sleep(200);
            }
            if ( null != resultsControllerIn )
            	resultsControllerIn.allResultsGathered();

        }
        catch( Exception x ) {
            debugOut( "Exception in getUniqueList()." , 2);
        }

        debugOut( "Returning from getUniqueList() [Time: " + System.currentTimeMillis() + "]" );
        return uniqueListResultCollector.getResults();
    }

    /*
     * Gets the presentation names of a group, given by name.
     *
     * @param groupName  Name of the Group.
     * @param key  The collection to query.
     *
     * @return List  The presentation names; empty if none could be read.
     */
    public List getPresentationNames( String groupName, CollectionKey key ) {
        return getPresentationNames( groupName , -1, key );
    }

    /*
     * Gets the presentation names of a group, given by ID.
     *
     * @param groupID  The GroupID of the Group
     * @param key  The collection to query.
     *
     * @return List  The presentation names; empty if none could be read.
     */
    public List getPresentationNames( int groupID, CollectionKey key ) {
        return getPresentationNames( null , groupID, key );
    }

    /*
     * Gets the presentation names of a group, given by name (groupID -1)
     * or by ID (groupName null). The server is only asked if its version
     * passes the check against 4.0.1.
     *
     * @param groupName  Name of the Group, or null.
     * @param groupID  The GroupID of the Group, or -1.
     * @param key  The collection to query.
     *
     * @return List  The presentation names; empty if none could be read.
     */
    protected List getPresentationNames( String groupName, int groupID, CollectionKey key ) {
        debugOut( "in getPresentationNames()." );
        List presentationNames = null;
        try {
            CollectionConnection  cc = getCollectionConnection( key );

            if ( cc != null &&
                 InsightVersion.compareVersions( cc.tci.getServerVersion(), new InsightVersion(4, 0, 1), 7)
            ) {
                InsightRequest req = InsightRequest.newRequest(
                    149, cc.tci, getLocalAddress()
                );

                req.addIntegerParam( "GROUP_ID", groupID );
                req.addStringParam( "GROUP_NAME", groupName );
                req.addStringParam( "VCID", cc.tci.getVCID() );
                cc.oos.writeObject( req );
                cc.oos.flush();

                // WAIT_FOR_INPUT
                if ( waitForInput( cc ) > 0 ) {
                    // You got data.
                    presentationNames = (List) cc.ois.readObject();
                }
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getPresentationNames():\n" + InsightUtilities.getStackTrace( x ), 2 );
        }

        if ( presentationNames == null ) {
            presentationNames = new Vector( 0 );
        }

        return presentationNames ;
    }

    /*
     * Gets an Image Series of a group, given by ID.
     *
     * @param groupID  The GroupID of the Group
     * @param seriesName  Of the series.
     * @param key  The collection to query.
     *
     * @return The Image Series, or null.
     */
    public ImageSeries getImageSeries(
        int groupID,
        String seriesName,
        CollectionKey key
    ) {
        return getImageSeries( null , groupID, seriesName, key ) ;
    }

    public ImageSeries getImageSeries(
        String groupName,
        String seriesName,
        CollectionKey key
    ) {
        return getImageSeries( groupName, -1, seriesName, key ) ;
    }

    protected ImageSeries getImageSeries(
        String groupName,
        int groupID,
        String seriesName,
        CollectionKey key
    ) {
        debugOut("Get image series: " + seriesName);

        ImageSeries thisSeries = null;

        try {
            CollectionConnection cc = getCollectionConnection( key );

            InsightRequest req = InsightRequest.newRequest(
                30, cc.tci, getLocalAddress()
            );

            req.addIntegerParam( "GROUP_ID", groupID );
            req.addStringParam( "GROUP_NAME", groupName );
            req.addStringParam( "VCID", cc.tci.getVCID() );
            req.addStringParam( "SERIES_NAME", seriesName );
            cc.oos.writeObject( req );
            cc.oos.flush();

            cc.oos.flush();

            // WAIT_FOR_INPUT
            if ( waitForInput( cc ) > 0 ) {
                // You got data.
                thisSeries = (ImageSeries) cc.ois.readObject();
            }

            // Fill out the keys.
            if ( thisSeries != null && thisSeries.getSlideVector() != null ) {
                Vector slides = thisSeries.getSlideVector();

                for ( int ih = 0; ih < slides.size(); ih++ ) {
                    ImageSeriesSlide slide = (ImageSeriesSlide) slides.get( ih );
                    slide.setInstitutionID( key.getInstitutionID() );
                    slide.setCollectionID( key.getCollectionID() );
                    slide.setVCID( key.getVCID() );
                }
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getImageSeries():\n" + InsightUtilities.getStackTrace( x ), 2 );
        }

        return thisSeries;
    }

    public ImageSeries[] getImageSeriesList( String groupName, CollectionKey key ) {
        return getImageSeriesList( groupName , -1, key ) ;
    }

    public ImageSeries[] getImageSeriesList( int groupID, CollectionKey key ) {
        return getImageSeriesList( null , groupID, key ) ;
    }

    /**
     * Gets all Image Series of a group.
     *
     * Specify groupID as -1 if specifying by name, and the name as null if
     * specifying by ID.
     *
     * @param groupName Name of the Group. Use null if specifying by ID.
     * @param groupID The GroupID of the Group. Use -1 if specifying by name.
     * @param key The collection to query.
     *
     * @return The Image Series read; empty if none could be read.
     */
    protected ImageSeries[] getImageSeriesList(
        String groupName,
        int groupID,
        CollectionKey key
    ) {
        debugOut("Get image series list.");
        ImageSeries[] seriesList = new ImageSeries[0];

        try {
            CollectionConnection cc = getCollectionConnection( key );
            if ( cc != null ) {
                InsightRequest req =
                    InsightRequest.newRequest(
                        29, cc.tci, getLocalAddress()
                    );
                req.addIntegerParam( "GROUP_ID", groupID );
                req.addStringParam( "GROUP_NAME", groupName );
                req.addStringParam( "VCID", cc.tci.getVCID() );
                cc.oos.writeObject( req );
                cc.oos.flush();

                // WAIT_FOR_INPUT
                if ( waitForInput( cc ) > 0 ) {
                    // You got data.
                    int length = cc.ois.readInt();
                    seriesList = new ImageSeries[length];
                    for (int i = 0; i < length; i++) {
                        seriesList[i] = (ImageSeries)cc.ois.readObject();
                    }
                }
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getImageSeriesList():\n" + InsightUtilities.getStackTrace( x ), 2 );
        }

        return seriesList;
    }

    /*
     * Saves an Image Series to a group.
     *
     * @param  groupID  The GroupID of the group.
     *
     * @param series  The Image Series to save.
     *
     * @param key  The collection to use.
     *
     * @return the boolean the server answers; false if none was read.
     */
    public boolean saveImageSeries(
        int groupID, ImageSeries series, CollectionKey key
    ) {
        debugOut( "Save image series." ) ;

        boolean added = false;

        try {
            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req =
                InsightRequest.newRequest(
                    31, cc.tci, getLocalAddress()
                );

            req.addIntegerParam( "GROUP_ID", groupID );
            req.addObjectParam( "IMAGE_SERIES", series );
            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            if ( waitForInput( cc ) > 0 ) {
                // You got data.
                added = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in saveImageSeries():\n" + InsightUtilities.getStackTrace( x ), 2 );
        }

        return added ;
    }

    public void removeImageSeries(
        int groupID, String seriesName, CollectionKey key
    ) {
        debugOut( "Remove image series " + seriesName + "." ) ;

        try {
            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req =
                InsightRequest.newRequest(
                    39, cc.tci, getLocalAddress()
                );
            req.addIntegerParam( "GROUP_ID", groupID );
            req.addStringParam( "SERIES_NAME", seriesName );
            cc.oos.writeObject( req );
            cc.oos.flush();
        }
        catch( Exception x ) {
            debugOut( "Exception in removeImageSeries():\n" + InsightUtilities.getStackTrace( x ), 2 );
        }
    }

// MVI

    /*
     * Retrieves the Multiview Image Series associated with the given image for the specified group.
     * @param groupId      The group ID.
     * @param mediaId      The media ID of the image.
     * @return The Multiview Image Series associated with the given image for the specified group.
     */
    public MultiviewImageSeries getMultiviewImage( int groupId, long mediaId, CollectionKey key ) {
        MultiviewImageSeries mviSeries = null ;

        try {
            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req =
                InsightRequest.newRequest(
                    59, cc.tci, getLocalAddress()
                );

            req.addIntegerParam( "GROUP_ID", groupId );
            req.addLongParam( "MEDIA_ID", mediaId );
            cc.oos.writeObject( req );
            cc.oos.flush();

            debugOut( "Waiting for data." ) ;
            if ( waitForInput( cc ) > 0 ) {
                mviSeries = (MultiviewImageSeries) cc.ois.readObject();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getMultiviewImage():\n" + InsightUtilities.getStackTrace( x ), 2 );
        }

        // Fill out the keys.
        if ( mviSeries != null && mviSeries.getSlides() != null ) {
            for ( int i = 0; i < mviSeries.getSlides().size(); i++ ) {
                MultiviewImageSlide slide = (MultiviewImageSlide) mviSeries.getSlides().get(i);
                if ( slide.getInstitutionID() == null ) {
                    slide.setInstitutionID( key.getInstitutionID() );
                }
            }
        }

        return mviSeries;
    }

    /*
     * Retrieves the MultiviewImageSeries associated with the given group
     * @param groupId      The group ID.
     */
    public Vector getMultiviewImages( int groupId, CollectionKey key ) {
        Vector mvis = new Vector( 0 ) ;

        try {
            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req = InsightRequest.newRequest( 74, cc.tci, getLocalAddress() );

            req.addIntegerParam( "GROUP_ID", groupId );
            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );
            if( waitForInput( cc ) > 0 ) {
                mvis = (Vector) cc.ois.readObject();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getMultiviewImages().", 2 );
        }

        // Fill out the keys.
        if ( mvis != null ) {
            for ( int i = 0; i < mvis.size(); i++ ) {
                MultiviewImageSeries series = (MultiviewImageSeries) mvis.get( i );
                for ( int ih = 0; ih < series.getSlides().size(); ih++ ) {
                    MultiviewImageSlide slide = (MultiviewImageSlide) series.getSlides().get( ih );
                    if ( slide.getInstitutionID() == null ) {
                        slide.setInstitutionID( key.getInstitutionID() );
                    }
                }
            }
        }

        return mvis;
    }



    /*
     * Saves an MVI series.
     * @return the boolean the server answers; false if none was read.
     */
    public boolean saveMultiviewImage( MultiviewImageSeries mviSeries ) {
        boolean added = false;

        try {
            CollectionConnection cc = getCollectionConnection( mviSeries );
            InsightRequest req = InsightRequest.newRequest( 60, cc.tci, getLocalAddress() );

            req.addObjectParam( "MVI_SERIES", mviSeries );
            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );
            if ( waitForInput( cc ) > 0 ) {
                added = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in saveMultiviewImage().", 2 );
        }

        return added;
    }

    /*
     * Sends the has-MVI flag for the group/object/media of the mviSeries.
     * @param mviSeries The multiview image series the flag is set for
     * @param value     The value to set the flag to
     * @return a boolean status of the set.
     */
    public boolean setMultiviewImage( MultiviewImageSeries mviSeries, boolean value ) {
        boolean status = false;
        try{
            CollectionConnection cc = getCollectionConnection( mviSeries );
            InsightRequest req = InsightRequest.newRequest(
                                     76, cc.tci, getLocalAddress()
                                 );

            req.addIntegerParam( "GROUP_ID", mviSeries.getGroupID() );
            req.addLongParam( "OBJECT_ID", mviSeries.getObjectID() );
            req.addLongParam( "MEDIA_ID", mviSeries.getImageID() );
            req.addBooleanParam( "HAS_MVI", value );
            req.addCollectionKeyParam( mviSeries );
            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );

            if( waitForInput( cc ) > 0 ) {
                status = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in setMultiviewImage().", 2 );
        }

        return status;
    }

    /*
     * Deletes the Multiview Image Series associated with the given image for
     * the specified group.
     * @param groupId The group id
     * @param objectId The object id
     * @param mediaId The media id
     */
    public boolean removeMultiviewImage( int groupId, long objectId, long mediaId, CollectionKey key ) {
        boolean deleted = false;
        try{
            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req = InsightRequest.newRequest(
                                     61, cc.tci, getLocalAddress()
                                 );

            req.addIntegerParam( "GROUP_ID", groupId );
            req.addLongParam( "OBJECT_ID", objectId );
            req.addLongParam( "MEDIA_ID", mediaId );
            req.addCollectionKeyParam( cc.tci );
            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );

            if( waitForInput( cc ) > 0 ) {
                deleted = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in deleteMultiviewImage().", 2 );
        }

        return deleted;
    }

    /*
     * This method determines if the specified groups contain any MVI's.
     * @return boolean indicating whether or not the specified groups contain MVI's
     */
    public boolean groupHasMultiviewImages( Vector groupInfo ) {
        boolean has = false;

        try{
            GroupInformation group;

            for( int i=0; i < groupInfo.size(); i++ ) {

                group = (GroupInformation) groupInfo.get( i );

                CollectionConnection cc = getCollectionConnection( group.getTci() );
                InsightRequest req = InsightRequest.newRequest( 63, cc.tci, getLocalAddress() );

                req.addIntegerParam( "GROUP_ID", group.getGroupID() );
                req.addIntegerParam( "PROFILE_ID", group.getTci().getProfileID() );
                req.addIntegerParam( "USER_COLLECTION", group.getTci().getUserCollection() );
                req.addBooleanParam( "EXCLUDE_SPS", false);
                cc.oos.writeObject( req );
                cc.oos.flush();

                // WAIT_FOR_INPUT
                debugOut( "Waiting for data." );

                if( waitForInput( cc ) > 0 ) {
                    if( cc.ois.readBoolean() ) {
                        return true;
                    }
                }
            }

            return has;
        }
        catch( Exception x ) {
            debugOut( "Exception in groupHasMultiviewImages(): " + x, 2 );
        }

        return has;
    }

    /*
     * This method determines if the specified groups contain any multipage documents.
     * @return boolean indicating whether or not the specified groups contain multipage documents
     */
    public boolean groupHasMultipageDocuments( Vector groupInfo ) {
        boolean hasMultipageDocuments = false;

        try{
            GroupInformation group;

            for( int i=0; i < groupInfo.size(); i++ ) {

                group = (GroupInformation) groupInfo.get( i );

                CollectionConnection cc = getCollectionConnection( group.getTci() );
                InsightRequest req = InsightRequest.newRequest( 86, cc.tci, getLocalAddress() );

                req.addIntegerParam( "GROUP_ID", group.getGroupID() );
                req.addIntegerParam( "PROFILE_ID", group.getTci().getProfileID() );
                req.addIntegerParam( "USER_COLLECTION", group.getTci().getUserCollection() );
                req.addBooleanParam( "EXCLUDE_SPS", false);
                cc.oos.writeObject( req );
                cc.oos.flush();

                // WAIT_FOR_INPUT
                debugOut( "Waiting for data." );

                if( waitForInput( cc ) > 0 ) {
                    if( cc.ois.readBoolean() ) {
                        return true;
                    }
                }
            }
            return hasMultipageDocuments;
        }
        catch( Exception x ) {
            debugOut( "Exception in groupHasMultipageDocuments(): " + x, 2 );
        }
        return hasMultipageDocuments;
    }

    /**
     * This method determines if the specified groups contain any audio.
     * @return boolean indicating whether or not the specified groups contain audio
     */
    public boolean groupContainsAudio( Vector groupInfo ) {
        return groupContainsMediaType( 2, groupInfo );
    }

    /**
     * This method determines if the specified groups contain any video.
     * @return boolean indicating whether or not the specified groups contain video
     */
    public boolean groupContainsVideo( Vector groupInfo ) {
        return groupContainsMediaType( 3, groupInfo );
    }

    /**
     * This method determines if the specified groups contain any QTVR.
     * @return boolean indicating whether or not the specified groups contain QTVR
     */
    public boolean groupContainsQtvr( Vector groupInfo ) {
        return groupContainsMediaType( 4, groupInfo );
    }

    /**
     * This method determines if the specified groups contain any misc media.
     * @return boolean indicating whether or not the specified groups contain misc media
     */
    public boolean groupContainsMisc( Vector groupInfo ) {
        return groupContainsMediaType( 5, groupInfo );
    }

    /*
     * This method determines if the specified groups contain any media of type mediaType.
     * @return boolean indicating whether or not the specified groups contain media of type mediaType
     */
    public boolean groupContainsMediaType( int mediaType, Vector groupInfo ) {
        boolean has = false;

        try{
            GroupInformation group;

            for( int i=0; i < groupInfo.size(); i++ ) {

                group = (GroupInformation) groupInfo.get( i );

                CollectionConnection cc = getCollectionConnection( group.getTci() );
                InsightRequest req = InsightRequest.newRequest( 81, cc.tci, getLocalAddress() );

                req.addIntegerParam( "MEDIA_TYPE", mediaType );
                req.addIntegerParam( "GROUP_ID", group.getGroupID() );
                req.addIntegerParam( "PROFILE_ID", group.getTci().getProfileID() );
                req.addIntegerParam( "USER_COLLECTION", group.getTci().getUserCollection() );
                req.addBooleanParam( "EXCLUDE_SPS", false);
                cc.oos.writeObject( req );
                cc.oos.flush();

                // WAIT_FOR_INPUT
                debugOut( "Waiting for data." );

                if( waitForInput( cc ) > 0 ) {
                    if( cc.ois.readBoolean() ) {
                        return true;
                    }
                }
            }

            return has;
        }
        catch( Exception x ) {
            debugOut( "Exception in groupContainsMediaType(): " + x, 2 );
        }

        return has;
    }


//
// LINKS
//

    /**
     * Gets the links of a media object.
     * @param key The collection to query
     * @param mediaID The id of the requested media object
     * @param userGroupShells Sent with the request as the user group shells
     * @return A Vector of <code>LinkData</code> objects; image links are only kept if their collection's connection is good
     */
    public Vector getLinks( CollectionKey key, long mediaID, Vector userGroupShells ) {

        Vector links = new Vector();

        try {

            CollectionConnection cc = getCollectionConnection( key );
            InsightRequest req = InsightRequest.newRequest( 64, cc.tci, getLocalAddress() );

            req.addCollectionKeyParam( key );
            req.addObjectParam( "USER_GROUP_SHELLS", userGroupShells );
            req.addLongParam( "MEDIA_ID", mediaID );

            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            Vector ls = new Vector();
            debugOut( "Waiting for data." );
            if( waitForInput( cc ) > 0 ) {
                ls = (Vector) cc.ois.readObject();
            }

            // check each image link data object to see if its linked
            // collection has a good connection
            for( int c=0; c<ls.size(); c++ ) {

                LinkData ld = (LinkData) ls.get(c);

                if( ld instanceof ImageLinkData ) {

                    if( isConnectionGood( new CollectionKeyWrapper(((ImageLinkData) ld).getLinkedImageInstitutionID()
                                                                       ,((ImageLinkData) ld).getLinkedImageCollectionID()
                                                                       ,((ImageLinkData) ld).getLinkedImageVCID()) ) ) {

                        links.add( ld );
                    }
                }
                else {
                    // otherwise go ahead and add it
                    links.add( ld );
                }
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in getLinks(): " + x, 2 );
        }

        return links;
    }

    /**
     * Saves a link.
     * @param ld A <code>LinkData</code> object
     * @return <code>true</code> if the server reports the link saved; otherwise <code>false</code>
     */
    public boolean saveLink( LinkData ld ) {

        boolean saved = false;

        try {

            CollectionConnection cc = getCollectionConnection( ld );
            InsightRequest req = InsightRequest.newRequest( 65, cc.tci, getLocalAddress() );

            req.addObjectParam( "LINK_DATA", ld );

            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );
            if( waitForInput( cc ) > 0 ) {
                saved = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in saveLink(): " + x, 2 );
        }

        return saved;
    }

    /**
     * Removes a link.
     * @param ld A <code>LinkData</code> object
     * @return <code>true</code> if the server reports the link removed; otherwise <code>false</code>
     */
    public boolean removeLink( LinkData ld ) {

        boolean removed = false;

        try {

            CollectionConnection cc = getCollectionConnection( ld );
            InsightRequest req = InsightRequest.newRequest( 66, cc.tci, getLocalAddress() );

            req.addCollectionKeyParam( ld );
            req.addStringParam( "LINK_GROUP_NAME", ld.getGroupName() );
            req.addStringParam( "LINK_GROUP_CODE_KEY", ld.getGroupCodeKey() );
            req.addLongParam( "LINK_MEDIA_ID", ld.getImageID() );
            req.addObjectParam( "LINK_REGION", ld.getRegion() );
            req.addIntegerParam( "LINK_SAVE_LOCATION", ld.getSaveLocation() );

            cc.oos.writeObject( req );
            cc.oos.flush();

            // WAIT_FOR_INPUT
            debugOut( "Waiting for data." );
            if( waitForInput( cc ) > 0 ) {
                removed = cc.ois.readBoolean();
            }
        }
        catch( Exception x ) {
            debugOut( "Exception in removeLink(): " + x, 2 );
        }

        return removed;
    }


}
