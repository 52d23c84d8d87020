package com.talrabex.insight.server;

import java.util.List;
import java.util.Vector;

public class VirtualCollectionInfo extends TrinityCollectionInfo
{
    //used by serialization
    static final long serialVersionUID = 6443298765463618L;

    public static final String NO_VCID = "NA";

    //a list of TrinityCollectionInfo objects
    protected List collections = new Vector(0);

    /**  return a vector containing the real collections of a single info */
    public static Vector flattenSingleInfo(TrinityCollectionInfo tci) {
        Vector v = new Vector();
        flattenCollectionList( tci, v, true );
        return v;
    }

    /**
     * return a vector containing only the most basic real collections
     * (i.e. includes no VirtualCollectionInfos)
     */
    public static Vector flattenCollectionList(List collections) {
        // Defaults to keeping duplicates.
        return flattenCollectionList( collections, true );
    }
    public static Vector flattenCollectionList(List collections, boolean allowDups) {
        TrinityCollectionInfo tci;
        Vector flattened = new Vector();
        for( int i=0; i<collections.size(); i++ ) {
            tci = (TrinityCollectionInfo) collections.get( i );
            flattenCollectionList( tci, flattened, allowDups );
        }
        return flattened;
    }
    /**
     * Expands nested virtual infos depth-first in list order and appends only real collections to
     * v. For example, [A, VC[B, A]] gives [A, B, A]. Without dups it gives [A, B] when keysAgree
     * matches the two A's.
     */
    public static void flattenCollectionList(
        TrinityCollectionInfo tci, List v, boolean allowDups)
    {
        // A null entry is skipped without error.
        if( tci == null )        { }
        else if( tci instanceof VirtualCollectionInfo ) {
            List subCollections = ((VirtualCollectionInfo)tci).getCollections();
            for( int i = 0 ; i < subCollections.size(); i++ ) {
                flattenCollectionList((TrinityCollectionInfo) subCollections.get( i ), v, allowDups);
            }
        }
        else {
            boolean redundant = false;
            if( !allowDups ) {
            // Each real collection is compared with everything already in v, so cost grows with
            // the square of the count.
            for( int i = 0 ; i < v.size(); ++i ) {
                TrinityCollectionInfo thisTCI = (TrinityCollectionInfo) v.get( i );
                if( CollectionKeyDistributor.keysAgree( tci, thisTCI ) ) {
                    redundant = true;
                    break;
                }
            }
            }
            if( !redundant ) {
                v.add( tci );
            }
        }
    }

    public static String makeVCID( String instID, String collID ) {
        // For example, "inst" and "coll" give "inst-coll".
        return instID+'-'+collID;
    }

    public static String makeVCID( int serverInd ) {
        // For example, 3 gives "VirtualServer-3".
        return "VirtualServer-"+serverInd;
    }

    public VirtualCollectionInfo(
        int instInd, String instID, String instName, String instCode,
        String vcID,
        int collInd, String collID, String collName, int collPriv,
        String serverName, String serverURL, int serverPort)
    {
        super(instInd, instID, instName, instCode, collInd, collID, collName, collPriv, serverName, serverURL, serverPort);
        this.vcID = vcID;
        // This info records itself as its own virtual collection.
        setVirtualCollection( this );
    }

    /**
     * sets the List of TCI instances contained by this VCI
     */
    public void setCollections( List subCollections_in ) {
        this.collections = subCollections_in;
        // the list of sub collections could be null.
        // just make a fresh Vector in that case.
        List subCollections = subCollections_in;
        if( subCollections == null ) {
            subCollections = new Vector( 0 );
        }
        // The caller's list is stored, not copied, so later changes to it show through here. After
        // this call, collections is never null.
        this.collections = subCollections;
        if( !subCollections.isEmpty() ) {
        // set the parent pointer of all the contained TCI 's to this VCI
            for( int i=0; i<subCollections.size(); i++ ) {
                ((TrinityCollectionInfo)subCollections.get( i )).setVirtualCollection( this );
            }
        }
    }

    /** get the List of TCI instances contained by this VCI */
    public List getCollections() {
        return collections;
    }

    /**
     * replace the subCollection already in this VC that is equal to the one passed in
     * with the one passed in.
     */
    public void replaceCollection(TrinityCollectionInfo tci_in) {
        // Lookup uses the entries' equals(). When no equal entry exists, nothing changes.
        int newIndex = collections.indexOf(tci_in);

        if(newIndex > -1) {
            //some settings of the old tci need to be transferred over
            TrinityCollectionInfo oldTCI = (TrinityCollectionInfo)collections.get(newIndex);
            // Session results and user group shells carry over from the old entry, so replacing it
            // does not lose them.
            tci_in.sessionResults = oldTCI.sessionResults;
            tci_in.userGroupShells = oldTCI.userGroupShells;

            // Descriptions are copied only when the old entry had them, so the new entry's own
            // description is otherwise kept.
            if( oldTCI.isDescriptionDataDefined() )
            {
                tci_in.setShortDescription(oldTCI.getShortDescription());
                tci_in.setLongDescriptionURL(oldTCI.getLongDescriptionURL());
                tci_in.setDescriptionDataDefined();
            }
            //now save the new info
            collections.set(newIndex, tci_in);
        }
    }

    /**
     * Copies the configuration from the first sub collection
     * whose info is complete.
     * If no sub collection has complete info,
     * then no info will be copied in.
     */
    public void combineCollectionConfig()
    {
        TrinityCollectionInfo fullInfo = null;
        for( int i=0; i<collections.size(); i++ ) {
            // Only the first complete sub collection is used; later ones are ignored even if they
            // differ.
            fullInfo = (TrinityCollectionInfo) collections.get( i );
            //get the collection with info (if any)
            if( fullInfo.isInfoComplete() ) {
                break;
            }
            else {
                fullInfo = null;
            }
        }
        //if no info found, return
        if( fullInfo == null ) {
            // With an empty list or no complete entry, nothing is copied and this info is not
            // marked complete.
            return;
        }

        //go through all the information in the TCI data
        //fields and copy them across
        setInitialActivity( fullInfo.getInitialActivity() );
        setInitialGroupOpen( fullInfo.getInitialGroupOpen() );
        setDisplayArtistStories( fullInfo.getDisplayArtistStories() );
        setVerticalBarX( fullInfo.getVerticalBarX() );
        setHorizontalBarY( fullInfo.getHorizontalBarY() );
        setBackgroundColor( fullInfo.getBackgroundColor() );
        setUserCollection( fullInfo.getUserCollection() );
        setLargeThumbnailThreshold( fullInfo.getLargeThumbnailThreshold() );
        setDefaultViewResolution( fullInfo.getDefaultViewResolution() );
        setGroupTopInset( fullInfo.getGroupTopInset() );
        setGroupLeftInset( fullInfo.getGroupLeftInset() );
        setGroupSpacingH( fullInfo.getGroupSpacingH() );
        setGroupSpacingV( fullInfo.getGroupSpacingV() );
        setMenuXPosition( fullInfo.getMenuXPosition() );
        setMaximumWindows( fullInfo.getMaximumWindows() );
        setInterWindowSpacing( fullInfo.getInterWindowSpacing() );
        setMinImageWindowSize( fullInfo.getMinImageWindowSize() );
        setDragSpeedCoeffecient( fullInfo.getDragSpeedCoeffecient() );
        setInitialGroupROnly( fullInfo.getInitialGroupROnly() );
        setHelpGroup( fullInfo.getHelpGroup() );
        setHelpImage( fullInfo.getHelpImage() );
        setSimultaneousIWLoads( fullInfo.getSimultaneousIWLoads() );
        setSimultaneousGWLoads( fullInfo.getSimultaneousGWLoads() );
        setMacWidthAdjustment( fullInfo.getMacWidthAdjustment() );
        setBGURL( fullInfo.getBGURL() );
        setScaleFast( fullInfo.getScaleFast() );
        setServerVersion( fullInfo.getServerVersion() );
        setRemoteLaunchBaseUrl( fullInfo.getRemoteLaunchBaseUrl() );
        setSearchCriteria( fullInfo.getSearchCriteria() );
        // The field mapping objects are shared with the sub collection, not copied.
        this.dataFieldMappings = fullInfo.dataFieldMappings;
        this.sortFieldMappings = fullInfo.sortFieldMappings ;
        // all relevant info has been copied, remember that this TCI is complete
        setInfoComplete( );
    }

    /**
     * The user's privileges are limited
     * to the "agreed" privileges over the collections:
     * only what is allowed across all
     * of the collections
     */
    public void setMinimumAgreedPrivileges()
    {
        // With an empty list nothing changes and the current values stay. Numeric limits take the
        // smallest value; for example, 1024 and 800 give 800.
        TrinityCollectionInfo tci = null;
        for( int i=0; i<collections.size(); i++ ) {
            tci = (TrinityCollectionInfo)collections.get( i );
            //take the first values as the min
            if( i==0 ) {
                // The first collection seeds all values, so the later comparisons only ever lower
                // a limit or revoke a privilege.
                this.exportMaxResolution = tci.exportMaxResolution;
                this.printResolution = tci.printResolution;
                this.maxViewableSize = tci.maxViewableSize;
                this.objectEditorPriv = tci.objectEditorPriv;
                this.vocabEditorPriv = tci.vocabEditorPriv;
                this.htmlExportPriv = tci.htmlExportPriv;
                this.saveDBGroupsPriv = tci.saveDBGroupsPriv;
                this.deleteDBGroupsPriv = tci.deleteDBGroupsPriv;
                this.mviPriv = tci.mviPriv;
                this.linkPriv = tci.linkPriv;
                this.presentationExportMaxResolution = tci.presentationExportMaxResolution;
            }
            else {
                if( tci.exportMaxResolution < this.exportMaxResolution ) {
                    this.exportMaxResolution = tci.exportMaxResolution;
                }
                if( tci.printResolution < this.printResolution ) {
                    this.printResolution = tci.printResolution;
                }
                if( tci.maxViewableSize < this.maxViewableSize ) {
                    this.maxViewableSize = tci.maxViewableSize;
                }
                if ( tci.presentationExportMaxResolution < this.presentationExportMaxResolution ) {
                    this.presentationExportMaxResolution = tci.presentationExportMaxResolution;
                }
                //a privilege is kept only if every collection grants it
                if( tci.objectEditorPriv == false ) {
                    this.objectEditorPriv = false;
                }
                if( tci.vocabEditorPriv == false ) {
                    this.vocabEditorPriv = false;
                }
                if( tci.htmlExportPriv == false ) {
                    this.htmlExportPriv = false;
                }
                if( tci.saveDBGroupsPriv == false ) {
                    this.saveDBGroupsPriv = false;
                }
                if( tci.deleteDBGroupsPriv == false ) {
                    this.deleteDBGroupsPriv = false;
                }
                if( tci.mviPriv == false ) {
                    this.mviPriv = false;
                }
                if( tci.linkPriv == false ) {
                    this.linkPriv = false;
                }
            }
        }
    }

    public static void debugOut(String msg) { debugOut(msg, Debug.MEDIUM); }
    public static void debugOut(String msg, int info) { Debug.debugOut("VCI: "+ msg, info); }
}
