package com.talrabex.insight.server.ucb;

import InsightMIP.JaguarInsight;
import InsightMIP.JtipInsight;
import InsightMIP.JtipLevelDescriptor;
import InsightMIP.JtipTile;
import InsightMIP.ThesaurusInsight;

import com.talrabex.insight.server.AudioFieldCriterion;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightJtipImage;
import com.talrabex.insight.server.InsightJtipTile;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.ObjectDimension;
import com.talrabex.insight.server.QtvrFieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.VideoFieldCriterion;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.links.LinkFieldCriterion;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.mpd.MpdFieldCriterion;
import com.talrabex.insight.server.mvi.MviFieldCriterion;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import edu.berkeley.mip.thesaurus.ThesaurusNodeData;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Description: This is the UCB specific extension to the Insight backend
 * connector. Lexicon trees come from the MIP thesaurus, images from JTIP tile
 * pyramids, and thumbnail queries are run through Jaguar.
 */

public class UcbSupportConnector extends InsightBackendConnector
{
    /** what level to print debug info at */
    public static final int DEBUG_LEVEL = 3;

    /** version id */
    public String VERSION_ID = "1.82 (09August2001)";

    /** used for Debugging syntax */
    public String COMPONENT_CODE = "UCBConnector";

    /** UCB MIP Properties file, used for the thesaurus, JTIPs and jaguar */
    protected Properties mipProps = null;

    /** the names of all the ucb specific tables, updated after object is constructed **/
    protected Properties ucbTableNames = null;

    /** denormalized table name **/
    public String UCB_TABLE_DENORM = "luci_denorm";

    /** item_deriv_img table **/
    public String UCB_TABLE_ITEM_DERIV_IMG = "item_deriv_img";

    /** dit_level1 table **/
    public String UCB_TABLE_DIT_LEVEL1 = "dit_level1";

    public String UCB_TABLE_SUBJECT_OBJECT = "luci_subject_object";

    /**
     * This creates a new instance of UcbSupportConnector with the connection parameters passed in.
     * Table names found in ucbTableNames replace the default ones.
     * @param parameters the parameters need to talk to the DB
     * @param mipProps the MIP properties
     * @param ucbTableNames the UCB table names, may be null
     */
    public UcbSupportConnector(Hashtable parameters, Properties mipProps, Properties ucbTableNames)
    {
        super(parameters);
        // Field initializers in this class run only after super(parameters) returns, so the base
        // class sees these values only once they are copied here.
        super.VERSION_ID=VERSION_ID;
        super.COMPONENT_CODE=COMPONENT_CODE;

        this.mipProps=mipProps;
        this.ucbTableNames=ucbTableNames;

        // Overrides must be applied before any query is built, because every query reads these
        // fields when it is assembled.
        setTableNames(ucbTableNames);
    }

    public String getVersionId(){ return VERSION_ID; }
    public String getImplementationName(){ return "UCB " + dbConnectorGenerator.getConnectorTypeString() + " Insight Backend"; }

    /********  BACKEND BEHAVIOR SETTINGS  ************/

    /**
     * Update the table names used if the table name properties object is not null
    **/
    protected void setTableNames(Properties tableProps) {
        if (tableProps != null) {
            // A key missing from the properties keeps the current default. A null properties
            // object leaves all four names unchanged.
            UCB_TABLE_DENORM = tableProps.getProperty("DenormTable", UCB_TABLE_DENORM);
            UCB_TABLE_ITEM_DERIV_IMG = tableProps.getProperty("ItemDerivImgTable", UCB_TABLE_ITEM_DERIV_IMG);
            UCB_TABLE_DIT_LEVEL1 = tableProps.getProperty("DitLevel1Table", UCB_TABLE_DIT_LEVEL1);
            UCB_TABLE_SUBJECT_OBJECT = tableProps.getProperty("SubjectObjectTable", UCB_TABLE_SUBJECT_OBJECT);
        }
    }

    /** Does this backend support fuzzy date searches? */
    public boolean getFuzzyDateSupport() { return true; }

    /**
     * This method is passed a field criterion and the fuzzy date value and converts the two
     * into an array of field criterion which will have the same result.  For UCB, it
     * uses the fuzzy date machine to determine the Julian numbers to search by, this method does
     * not append more fuzzyDate criterion, only core field stuff - it also calls the version
     * of getFuzzyDateConversion which passes a false passed into the ucbFields parameter.
     * @param fc original FieldCriterion that is being converted
     * @param fuzzyDate String fuzzy date that is being converted
     * @return two FieldCriterion which search Julian_Start and Julian_End (at least for UCB version)
    **/
    public FieldCriterion[] getFuzzyDateConversion(FieldCriterion fc, String fuzzyDate) {
        return getFuzzyDateConversion(fc, fuzzyDate, false);
    }

    /**
     * This method is passed a field criterion and the fuzzy date value and converts the two
     * into an array of field criterion which will have the same result.  For UCB, it
     * uses the fuzzy date machine to determine the Julian numbers to search by, this method does
     * not append more fuzzyDate criterion, only core field stuff. The third parameter is for UCB fields.
     * Whereas the field name would be the field name plus _Start, the UCB fields are
     * named early_j and late_j.
     * @param fc original FieldCriterion that is being converted
     * @param fuzzyDate String fuzzy date that is being converted
     * @param ucbFields when true the field names are early_j and late_j instead of fieldName_Start and fieldName_End
     * @return two FieldCriterion which search Julian_Start and Julian_End (at least for UCB version)
    **/
    public FieldCriterion[] getFuzzyDateConversion(FieldCriterion fc, String fuzzyDate, boolean ucbFields) {
        FieldCriterion[] criteria = null;

        // make sure the field in here is a date field before attempting a search
        if ((fc != null) && (fc.field != null) && (fc.field.date)) {
            debugOut("in getFuzzyDateConversion().");
            try {
                // Any exception while ranging is only logged, so a fuzzy date that cannot be
                // parsed yields null, the same as a non-date field.
                FuzzyDateJulianRange range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDate);
                if (range != null){
                    String fieldStart="";
                    String fieldEnd="";

                    if(ucbFields){
                        fieldStart="early_j";
                        fieldEnd="late_j";
                    }else{
                        // For a field named "Date" this gives "Date_Start" and "Date_End". The
                        // start bound goes on the first criterion and the end bound on the second.
                        fieldStart=fc.field.fieldName + "_Start";
                        fieldEnd=fc.field.fieldName + "_End";
                    }

                    criteria = new FieldCriterion[2];
                    // The first criterion takes the caller's boolean operator and paren 1, which
                    // opens a parenthesis in createCriteriaClause. The second uses operator 1
                    // (AND) and paren 2, which closes it, so the pair stays one group however it
                    // is joined to earlier criteria.
                    criteria[0] = new FieldCriterion(fc.booleanOperator, 7,
                                                     new StringCriterionValue(range.getStartJulian()+""), 1);
                    criteria[0].field=new Field(-1, fieldStart, 2);
                    criteria[1] = new FieldCriterion(1, 8,
                                                     new StringCriterionValue(range.getEndJulian()+""), 2);
                    criteria[1].field = new Field(-1, fieldEnd, 2);
                }
            } catch (Exception e) { debugOut("Exception in getFuzzyDateConversion(): " + e); }
        }
        return criteria;
    }

    /**
     * Does this backend support lexicon trees?  Checks to make sure properties were set.
     */
    public boolean getLexiconTreeSupport() {
        if (mipProps != null) {
            try {
                ThesaurusInsight.getThesaurusList();
                // Try the constructor too, since missing library errors may only show up there
                new ThesaurusNodeData("test", 0, 0, 0, 0, 0,0);
                return true;
            } catch (Error err) { debugOut("Lexicon trees not supported, err: " + err); }
              catch (Exception exp) { debugOut("Lexicon trees not supported, exp: " + exp); }
        }
        return false;
    }

    /*************  LEXICON TREE METHODS  **************/

    /**
     * Returns a string array with the thesaurus names.
     * @return Strings representing names of the thesaurii
     */
    public String[] getThesaurusList() {
       return ThesaurusInsight.getThesaurusList();
    }

    /** Get the top level node given a thesaurus name **/
    public Vector getTopLevelNodes(String thesaurusName){
        Vector lTreeNodes = new Vector();
        if (mipProps != null) {
            ThesaurusInsight thesaurus = new ThesaurusInsight(thesaurusName, mipProps);
            // A null node asks for the path from the root. Its first element is taken as the top
            // level node.
            Vector tNodeData = thesaurus.doTreePathSearch((ThesaurusNodeData)null);

            // A null vector from the thesaurus yields an empty vector, not null.
            if (tNodeData != null) {
                ThesaurusNodeData nodeData = (ThesaurusNodeData)tNodeData.firstElement();
                // The child count passed here is the number of path elements after the first, not
                // the node's own total child count.
                lTreeNodes.addElement(new UcbHierarchyNodeData(
                    thesaurusName, nodeData.string(), nodeData.getNodeId(),
                    nodeData.getParentNodeId(), nodeData.getLeftVisit(),
                    nodeData.getRightVisit(),nodeData.getDepth(), (tNodeData.size() - 1)
                ));
            }
        }
        return lTreeNodes;
    }

    /** Do a term level search given the thesaurus and a term - returns UcbHierarchyNodeData objects in Vector **/
    public Vector doTermSearch(String thesaurusName, String term){
        Vector lTreeNodes = new Vector();
        if (mipProps != null) {
            ThesaurusInsight thesaurus = new ThesaurusInsight(thesaurusName, mipProps);
            Vector tNodeData = thesaurus.doTermSearch(term);

            if (tNodeData != null) {
                for (int i = 0; i < tNodeData.size(); i++) {
                    ThesaurusNodeData nodeData = (ThesaurusNodeData) tNodeData.elementAt(i);
                    lTreeNodes.addElement(new UcbHierarchyNodeData(
                        thesaurusName, nodeData.string(), nodeData.getNodeId(),
                        nodeData.getParentNodeId(), nodeData.getLeftVisit(),
                        nodeData.getRightVisit(),nodeData.getDepth(), nodeData.getTotalChildCount()
                    ));
                }
            }
        }
        return lTreeNodes;
    }

    /** Do a tree path search given a UcbHierarchyNodeData object, returns UcbHierarchyNodeData objects in vector**/
    public Vector doTreePathSearch(UcbHierarchyNodeData ltnd){
        // A null node returns null, while the two-argument overload accepts a null node and
        // searches from the root.
        if(ltnd!=null){
            return doTreePathSearch(ltnd.getHierarchyName(), ltnd);
        }
        return null;
    }

    /**
     * Do a tree path search given a thesaurus name and a UcbHierarchyNodeData
     * object.
     * @see also doTreePathSearch(ThesaurusNodeData tnd) in ThesaurusInsight
     * @param thesaurusName String name of the thesaurus to load
     * @param ltnd UcbHierarchyNodeData object to search the path of, may be null
     * @return Vector with UcbHierarchyNodeData objects
     */
    public Vector doTreePathSearch(String thesaurusName, UcbHierarchyNodeData ltnd) {
        Vector lTreeNodes = new Vector();
        if (mipProps != null) {
            ThesaurusInsight thesaurus = new ThesaurusInsight(thesaurusName, mipProps);
            ThesaurusNodeData tnd = null;
            // A null ltnd leaves tnd null, which asks the thesaurus for the root path, as in
            // getTopLevelNodes.
            if (ltnd != null)
            {
                tnd = new ThesaurusNodeData(ltnd.getNodeName(), ltnd.getNodeID(),
                                          ltnd.getParentNodeID(), ltnd.getLeftVisit(),
                                          ltnd.getRightVisit(), ltnd.getDepth(),
                                          ltnd.getTotalChildCount());
            }
            Vector tNodeData = thesaurus.doTreePathSearch(tnd);

            if (tNodeData != null) {
                for (int i = 0; i < tNodeData.size(); i++) {
                    ThesaurusNodeData nodeData = (ThesaurusNodeData) tNodeData.elementAt(i);
                    lTreeNodes.addElement(new UcbHierarchyNodeData(
                        thesaurusName, nodeData.string(), nodeData.getNodeId(),
                        nodeData.getParentNodeId(), nodeData.getLeftVisit(),
                        nodeData.getRightVisit(),nodeData.getDepth(), nodeData.getTotalChildCount()
                    ));
                }
            }
        }
        return lTreeNodes;
    }

    /** Do a tree child search given a UcbHierarchyNodeData object, returns UcbHierarchyNodeData objects in vector**/
    public Vector doTreeChildSearch(UcbHierarchyNodeData ltnd){
        // Returns null when the node or the MIP properties are missing, unlike the term and path
        // searches, which return an empty vector.
        if(ltnd!=null && mipProps!=null) {
            String thesaurusName=ltnd.getHierarchyName();
            ThesaurusInsight thesaurus = new ThesaurusInsight(thesaurusName, mipProps);
            ThesaurusNodeData tnd = null;
                tnd = new ThesaurusNodeData(ltnd.getNodeName(), ltnd.getNodeID(),
                                          ltnd.getParentNodeID(), ltnd.getLeftVisit(),
                                          ltnd.getRightVisit(), ltnd.getDepth(),
                                          ltnd.getTotalChildCount());

            Vector tNodeData = thesaurus.doTreeChildSearch(tnd);
            Vector lTreeNodes = new Vector();

            if (tNodeData != null) {
                for (int i = 0; i < tNodeData.size(); i++) {
                    ThesaurusNodeData nodeData = (ThesaurusNodeData) tNodeData.elementAt(i);
                    lTreeNodes.addElement(new UcbHierarchyNodeData(
                        thesaurusName, nodeData.string(), nodeData.getNodeId(),
                        nodeData.getParentNodeId(), nodeData.getLeftVisit(),
                        nodeData.getRightVisit(),nodeData.getDepth(), nodeData.getTotalChildCount()
                    ));
                }
            }
            return lTreeNodes;
        }

        return null;
    }

    /**
     * Do an ancillary search (BT/NT/RT) given a UcbHierarchyNodeData object.
     * @param ltnd UcbHierarchyNodeData the node searching on
     * @param relation String constant denoting which BT, NT, RT search to do
     * @return Vector of results as returned by the thesaurus
     */
    public Vector doAncillarySearch(UcbHierarchyNodeData ltnd, String relation) {
        if(ltnd!=null && mipProps!=null) {
            String thesaurusName=ltnd.getHierarchyName();
            ThesaurusInsight thesaurus = new ThesaurusInsight(thesaurusName, mipProps);
            ThesaurusNodeData tnd = null;
                tnd = new ThesaurusNodeData(ltnd.getNodeName(), ltnd.getNodeID(),
                                          ltnd.getParentNodeID(), ltnd.getLeftVisit(),
                                          ltnd.getRightVisit(), ltnd.getDepth(),
                                          ltnd.getTotalChildCount());

            // The thesaurus results are returned as they come, without conversion to
            // UcbHierarchyNodeData, unlike the other searches.
            Vector searchResults=thesaurus.doAncillarySearch(tnd, relation);
            return searchResults;
        }

        return null;
    }

    /***********  JTIP METHODS  *************************/

    /** Does this backend have JTIP support? */
    public boolean getJTIPSupport() {
        if(mipProps != null) {
            //See if it is supported in the DB, if not return false;
            DatabaseConnector dbConnector = getDatabaseConnector();
            try {
                // JTIP support needs both a first row whose JtipSupport is exactly 1 and a
                // JtipInsight that can be constructed. An empty table counts as unsupported.
                dbConnector.setQuery("SELECT JtipSupport FROM UCBSupports;");
                dbConnector.runQuery();
                if (dbConnector.more()) {
                    if (!(dbConnector.getIntegerFieldByName("JtipSupport") == 1)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            } catch (Exception exc) { dbConnector.close(); return false; }
            dbConnector.close();

            //Now see if the JTIP library can be loaded
            try {
                // The library check comes only after the database flag. Errors are caught so that
                // a missing library reports false.
                new JtipInsight(mipProps);
                return true;
            } catch (Error err) { debugOut("JTIPS not supported, err: " + err); }
              catch (Exception exp) { debugOut("JTIPS not supported, exp: " + exp); }

        }
        return false;
    }

    /** Gets the number of zoom levels supported for given low res image id */
    public int getJtipLevelCount(String imageId) {
        // Returns 0 for a null id, missing MIP properties, or any failure, so 0 does not
        // distinguish "no levels" from "lookup failed".
        if(imageId != null && mipProps != null) try {
            JtipInsight jtipInsight = new JtipInsight(mipProps);
            return jtipInsight.getLevelCount(imageId);
        } catch (Exception e) { debugOut("Exception in getJtipLevelCount, e: " + e); }

        return 0;
    }

    /** Returns an InsightJtipImage given an image id and a resolution, now the tile data is in this call **/
    public InsightJtipImage getJtipImage(long imageID, int resolution) {
        if(mipProps!=null) try{
            //MIP levels start at 1, resolutions start at 0
            int level=resolution+1;
            JtipInsight jtipInsight = new JtipInsight(mipProps);
            JtipLevelDescriptor jtipLevel = jtipInsight.getLevelDescriptor(""+imageID, level);

            // A level the library does not know gives null rather than an exception.
            if (jtipLevel == null) return null;
            //convert returns an InsightJtipImage with tile data
            return convertToInsightJtipImage(jtipLevel);
        }catch(Exception e){debugOut("Exception in getJtipImage, e: " + e);}

        return null;
    }

    /** returns a Vector of the InsightJtipImage objects, one per level **/
    public Vector getJtipImages(long imageID) {
        // An image id of 0 returns null without querying. Callers must handle null as well as an
        // empty vector.
        if(imageID != 0 && mipProps!=null) try{
            JtipInsight jtipInsight = new JtipInsight(mipProps);
            int levelCount = jtipInsight.getLevelCount(""+imageID);
            Vector insightJtips = new Vector();
            // Levels run from 1 to levelCount inclusive. A level that throws or is missing is
            // skipped without logging, so the vector can hold fewer entries than levelCount, and
            // its indexes then do not map to level - 1.
            for(int level=1; level<=levelCount; level++) try{
                JtipLevelDescriptor jtipLevel = jtipInsight.getLevelDescriptor(""+imageID, level);
                if (jtipLevel != null) insightJtips.addElement(convertToInsightJtipImage(jtipLevel));
            } catch(Exception levelEx){}
            return insightJtips;
        }catch(Exception e){debugOut("Exception in getJtipImage, e: " + e);}

        return null;
    }

    /**
     * Now, given a Vector of InsightJtipTile's, fill in their jpeg data
     * @param insightTiles Vector of all the tiles to fill the jpeg data for
     * @return the tiles with data filled in
    **/
    public Vector getJtipImageData(Vector insightTiles) {
        Vector filledTiles = new Vector();

        // A null tile vector, missing MIP properties or any failure returns an empty vector, never
        // null.
        if (insightTiles != null && mipProps!=null) try {
            // The tiles are rebuilt as new library tiles without jpeg data, filled by
            // fetchJpegData, then rebuilt again. The returned tiles are new objects, and the input
            // vector is left unfilled.
            Vector ucbTiles = convertToUcbTiles(insightTiles);
            JtipInsight jtipInsight = new JtipInsight(mipProps);
            jtipInsight.fetchJpegData(ucbTiles);
            filledTiles = convertToInsightTiles(ucbTiles);
        } catch (Exception e) { debugOut("Exception in getJtipImageData(), e: " + e); }
        return filledTiles;
    }

    /** Converts a UCB JTIP Image to an InsightJTIPImage **/
    public InsightJtipImage convertToInsightJtipImage(JtipLevelDescriptor ucbJtipLevel)
    {
        if (ucbJtipLevel != null) {
            // Tiles are flattened with the outer index first. For a 2 by 3 array the order is
            // [0][0], [0][1], [0][2], [1][0], [1][1], [1][2].
            JtipTile[][] ucbTileArray = ucbJtipLevel.tiles;
            // A level without a tile array yields null, not an image with no tiles.
            if (ucbTileArray != null) {
                Vector ucbTiles = new Vector();

                //Create a 1-D Vector of JtipTiles
                for (int i = 0; i < ucbTileArray.length; i++)
                    for (int j = 0; j < ucbTileArray[i].length; j++)
                        ucbTiles.addElement(ucbTileArray[i][j]);

                //Convert the 1-D Vector of jtip tiles to Insight JTIP Tiles
                Vector insightTiles = convertToInsightTiles(ucbTiles);

                //Create the InsightJtipImage
                InsightJtipImage insightImage = new InsightJtipImage(ucbJtipLevel.strImageID,
                                                                     ucbJtipLevel.nLevel,
                                                                     ucbJtipLevel.nRows,
                                                                     ucbJtipLevel.nColumns,
                                                                     ucbJtipLevel.rectSize,
                                                                     insightTiles);
                return insightImage;
            }
        }
        return null;
    }

    /** Converts a Vector of UCB JtipTiles to a Vector of Insight JTIP's **/
    public Vector convertToInsightTiles(Vector ucbTiles)
    {
        if (ucbTiles != null) {
            Vector insightTiles = new Vector();
            JtipTile ucbTile;
            for (int i = 0; i < ucbTiles.size(); i++) {
                ucbTile = (JtipTile) ucbTiles.elementAt(i);
                insightTiles.addElement(new InsightJtipTile(ucbTile.strImageID, ucbTile.nLevel, ucbTile.nRow,
                                                            ucbTile.nColumn, ucbTile.rectCoverage, ucbTile.jpegData));
            }
            return insightTiles;
        }
        return null;
    }

    /** Converts a Vector of Insight Tiles to UCB Jtip Tiles **/
    public Vector convertToUcbTiles(Vector insightTiles)
    {
        if (insightTiles != null) {
            Vector ucbTiles = new Vector();
            InsightJtipTile insightTile;
            for (int i = 0; i<insightTiles.size(); i++) {
                insightTile = (InsightJtipTile) insightTiles.elementAt(i);
                // Only id, level, position and coverage are carried over, so any jpeg data on the
                // Insight tile is not passed to the library tile.
                ucbTiles.addElement(new JtipTile(insightTile.getImageId(),
                                                 insightTile.getLevel(),
                                                 insightTile.getRow(),
                                                 insightTile.getCol(),
                                                 insightTile.getCoverage()));
            }
            return ucbTiles;
        }
        return null;
    }

    /** Uses JTIPS for UCB **/
    public Vector getImageFiles(long imageID, int profileID, int userCollection) {
        // Profile and user collection are ignored. Images come only from the JTIP pyramids.
        return getJtipImages(imageID);
    }

    /** Uses JTIPS for UCB  **/
    public ImageFile getImageFile(long imageId, int resolution, int profileID, int userCollection) {
        return getJtipImage(imageId, resolution);
    }

    /****************  ITEM INFORMATION METHODS  ****************/

    /**
     * UCB stores off object dimensions.  This looks them up by image id.
     * @param uniqueCollectionID Integer with the unique collection ID
     * @param imageID long with the image id to lookup
     * @return an instance of ObjectDimension filled in based on the lookup
     */
    public ObjectDimension getObjectDimension(Integer uniqueCollectionID, long imageID) {
        debugOut("getObjectDimension(), image ID: " + imageID);

        // The returned object is never null. If any lookup finds nothing, it keeps only the image
        // id and whatever metric was already read.
        ObjectDimension objectDimension = new ObjectDimension(imageID);
        DatabaseConnector dbConnect = getDatabaseConnector();

        try {
            // first find out which fields to use as width/height for this collection
            String dimQuery = "SELECT * FROM IROBJECTDIMENSION"
                            + " WHERE UniqueCollectionID = " + uniqueCollectionID;

            dbConnect.setQuery(dimQuery);
            dbConnect.runQuery();
            if (dbConnect.more()) {
                // IROBJECTDIMENSION names, per collection, which field ids hold width and height.
                // The first row is used.
                int widthFieldID = dbConnect.getIntegerFieldByName("WidthFieldID");
                int heightFieldID = dbConnect.getIntegerFieldByName("HeightFieldID");
                int metric = dbConnect.getIntegerFieldByName("Metric");

                objectDimension.metric = metric;

                dbConnect.close();

                // now figure out what those fields are
                dbConnect.setQuery("SELECT FieldId, FieldName FROM " + IG_TABLE_FIELDS + " WHERE "
                                   + "(FieldId = " + widthFieldID + " OR FieldId = "
                                   + heightFieldID + ")");
                debugOut("Query: \n" + dbConnect.getQuery());
                dbConnect.runQuery();

                if (dbConnect.more()) {
                    String widthFieldName = null;
                    String heightFieldName = null;

                    // Width and height may be the same field id, in which case both names come
                    // from the same row.
                    while (dbConnect.more()) {
                        int fieldID = dbConnect.getIntegerFieldByName("FieldId");

                        if (fieldID == widthFieldID)
                            widthFieldName = underscoreFieldName(dbConnect.getFieldByName("FieldName"));
                        if (fieldID == heightFieldID)
                            heightFieldName = underscoreFieldName(dbConnect.getFieldByName("FieldName"));

                        dbConnect.next();
                    }

                    dbConnect.close();

                    // finally, get the object dimensions from the data
                    if (widthFieldName != null && heightFieldName != null) {
                        dimQuery = "SELECT " + UCB_TABLE_DENORM + ".item_id, "
                                  + UCB_TABLE_DENORM + "." + widthFieldName + ", "
                                  + UCB_TABLE_DENORM + "." + heightFieldName + " FROM "
                                  + "(" + IG_TABLE_OBJECT_IMAGE_MAP + " INNER JOIN "
                                  + UCB_TABLE_DENORM + " ON "
                                  + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = "
                                  + UCB_TABLE_DENORM + ".item_id)"
                                  + " WHERE (" + IG_TABLE_OBJECT_IMAGE_MAP
                                  + ".ImageID = " + imageID + ")";

                        dbConnect.setQuery(dimQuery);
                        debugOut("Query: \n" + dbConnect.getQuery());
                        dbConnect.runQuery();
                        // Only the first object mapped to the image supplies the dimensions.
                        if (dbConnect.more()) {
                            objectDimension.objectID = dbConnect.getLongField("item_id");
                            objectDimension.convertDimension(dbConnect.getFieldByName(widthFieldName),
                                                             dbConnect.getFieldByName(heightFieldName));
                        }
                        dbConnect.close();
                    }
                }
            }
        } catch (Exception exc) { debugOut("Exception in getObjectDimension: " + exc); }

        // The connector is closed again here so that it is released even when a step above throws.
        dbConnect.close();
        return objectDimension;
    }

    /** getFullInformation(), given an object id, this gets the values of the displayed
    *   fields from the denormalized table.
    */
    public FieldValue[] getFullInformation(long objectID) {
        // Make sure we have a valid connection string.
        if (connectString != null) {
            debugOut("In getFullInformation(), objectID: " + objectID);

            // Get a list of the fields the search against.
            String fieldQuery = "SELECT " + IG_TABLE_FIELDS + ".FieldID, "
                                + IG_TABLE_FIELDS + ".FieldName, "
                                + IG_TABLE_FIELDS + ".TableName, "
                                + IG_TABLE_FIELDS + ".DisplayOrder, "
                                + IG_TABLE_FIELDS + ".FieldType"
                                + " FROM " + IG_TABLE_FIELDS
                                + " WHERE " + IG_TABLE_FIELDS + ".Displayed = 1 AND "
                                            + IG_TABLE_FIELDS + ".FieldType <> 0"
                                + " ORDER BY " + IG_TABLE_FIELDS + ".DisplayOrder;";

            DatabaseConnector connector = getDatabaseConnector();

            // Set the query and run it on the connector.
            connector.setQuery(fieldQuery);
            connector.runQuery();

            // Build the field name vectors and array, storing a lookup of the field IDs as well.
            Vector fieldsVector = new Vector();
            Vector fieldIDsVector = new Vector();

            while (connector.more()) {
                try {
                    fieldsVector.addElement(connector.getFieldByName("FieldName").replace(' ', '_'));
                    fieldIDsVector.addElement(new Integer(connector.getIntegerField("FieldID")));
                } catch (Exception exc) { debugOut("Exception in getFullInformation(): " + exc); }

                connector.next();
            }

            connector.close();

            // UCB: convert the above vectors to fixed arrays
            int fieldCount = fieldsVector.size();
            String[] fields = new String[fieldCount];
            Integer[] fieldIDs = new Integer[fieldCount];
            fieldsVector.copyInto(fields);
            fieldIDsVector.copyInto(fieldIDs);

            String gatherFields[] = fields;
            Integer gatherFieldIDs[] = fieldIDs;

            // Build and execute the query for full item info
            String select;
            String from;
            String where;
            String query;

            select = "SELECT " + UCB_TABLE_DENORM + ".*";
            from = " FROM (" + IG_TABLE_OBJECT_IMAGE_MAP + " INNER JOIN "
                             + UCB_TABLE_DENORM + " ON " + UCB_TABLE_DENORM + ".item_id = "
                             + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID)";

            where = " WHERE (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + objectID + ");";

            query = select + from + where;
            debugOut("getFullInformation(), full info query is...\n" + query);

            // Run the query.
            connector.setQuery(query);
            connector.runQuery();

            // Check results
            if (connector.more()) {
                debugOut("At least one element found.");

                // Set up for a maximum of one repeat of each field.
                Vector bufferResults = new Vector(fieldCount * 2);

                for (int i = 0; i < fieldCount; i++) {
                    try {
                        String result = connector.getFieldByName(gatherFields[i]);
                        if (result != null) {
                            bufferResults.addElement(new FieldValue(gatherFieldIDs[i].intValue(),
                                                                    gatherFields[i].replace('_', ' '),
                                                                    result, false));
                        }
                    } catch (Exception exc) {
                        debugOut("Exception while attempting to gather data from field " + gatherFields[i]);
                        debugOut(exc.toString());
                    }
                }

                FieldValue[] results = new FieldValue[bufferResults.size()];
                bufferResults.copyInto(results);

                connector.close();
                return results;
            } else {
                debugOut("No matching elements.");
                connector.close();
                // An object with no mapped row, or a missing connect string, yields an empty array
                // rather than null.
                return new FieldValue[0];
            }
        } else {
            debugOut("Database connect string not specified.");
            return new FieldValue[0];
        }
    }

    /** Runs a thumbnail query for a group through Jaguar **/
    public Vector doThumbnailQuery(int groupID, String[] theFields, FieldCriterion[] searchCriteria,
                                   String[] sortFields, int start, int length) {
        Vector results = new Vector();
        if(mipProps!=null) try{
            // Order is important here.
            String from;
            String where;
            String prologue;
            String[] fields;

            // Create the from part of the query.
            from = " FROM " + IG_TABLE_GROUPS
                            + ", " + IG_TABLE_GROUP_IMAGE_MAP
                            + ", " + IG_TABLE_OBJECT_IMAGE_MAP
                            + ", " + UCB_TABLE_DENORM
                            + ", "  + UCB_TABLE_ITEM_DERIV_IMG
                            + ", "  + UCB_TABLE_DIT_LEVEL1;

            // Create the where part.  First the joins.
            where = "";
            where += " WHERE ((" + IG_TABLE_GROUPS + ".GroupID = " + groupID + ")";
            where += " AND (" + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)";
            where += " AND (" + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID = " + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID)";
            where += " AND (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + UCB_TABLE_DENORM + ".item_id)";
            where += " AND (" + UCB_TABLE_DENORM + ".item_id = " + UCB_TABLE_ITEM_DERIV_IMG + ".item_id)";
            where += " AND (" + UCB_TABLE_ITEM_DERIV_IMG + ".image_id = " + UCB_TABLE_DIT_LEVEL1 + ".image_id)";

            // Add on the criteria, if given
            if (searchCriteria != null && searchCriteria.length > 0) {
                // The criteria clause is wrapped in its own parentheses and ANDed with the join
                // conditions. An OR inside the criteria therefore cannot escape the group
                // restriction.
                String criteriaString = createCriteriaClause(searchCriteria);
                debugOut("Criteria string: " + criteriaString);
                if (!criteriaString.equals(""))
                    where += " AND (" + criteriaString + ")";
            }
            where += ")";

            // Create the ORDER BY, if there are fields to order by in the given array.
            prologue = "";
            // underscoreFields rewrites sortFields in place, so the caller's array comes back with
            // spaces replaced by underscores.
            String sorts = createOrderBy(underscoreFields(sortFields));
            if (sorts.length() > 0)
                prologue = " ORDER BY " + sorts;

            // Create the list of additional fields to return.

            if (theFields != null) {
                // See if there was an entry.
                Vector fieldsVector = new Vector();
                for (int i = 0; i < theFields.length; i++)
                    if (theFields[i] != null && theFields[i].length() > 0)
                        fieldsVector.addElement(theFields[i]);

                // Null and empty entries are dropped here, so positions in fieldData follow the
                // non-empty requested fields, not the indexes of theFields.
                fields = new String[fieldsVector.size()];
                fieldsVector.copyInto(fields);
                // Replace any spaces with underscores.
                fields = underscoreFields(fields);
            } else {
                fields = new String[0];
            }

            // create the select part of the statement
            String select = "SELECT ";
            int includedFieldCount = 0;
            // includedFieldCount counts only the fields actually written into the SELECT.
            // processThumbnailResults uses it to find where the fixed columns start.
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null && fields[i].length() > 0) {
                    select += convertFieldName(fields[i]) + ", ";
                    includedFieldCount++;
                }
            }

            // UCB: ItemId, image ID, and dimensions
            select += UCB_TABLE_DENORM + ".item_id, "
                    + UCB_TABLE_DIT_LEVEL1 + ".image_id, "
                    + UCB_TABLE_DIT_LEVEL1 + ".tile_width, "
                    + UCB_TABLE_DIT_LEVEL1 + ".tile_height";

            // Sort columns go after the four fixed columns so item_id, image_id and the tile sizes
            // keep their positions at includedFieldCount through includedFieldCount + 3.
            if (sorts.length() > 0)
                select += ", " + sorts;

            debugOut("Thumbnail query:\n '" + select + from + where + prologue + "'");

            results = processThumbnailResults(includedFieldCount, select, from, where, prologue, start, length);
        } catch (Exception e) {debugOut("Exception in doThumbnailQuery(), e: " + e); results = new Vector(0);}

        return results;
    }

    /*  UCB: handles a free text search, each token must match a keyword **/
    public Vector doFreeTextThumbnailQuery(int groupID, String[] theFields, String[] freeText, String[] sortFields,
                                           int start, int length) {
        Vector results = new Vector();
        if(mipProps != null) try{
            // Order is important here.
            String from;
            String where;
            String prologue;
            String[] fields;

            // Create the from part of the query.
            from = " FROM " + IG_TABLE_GROUPS
                            + ", " + IG_TABLE_GROUP_IMAGE_MAP
                            + ", " + IG_TABLE_OBJECT_IMAGE_MAP
                            + ", " + UCB_TABLE_DENORM
                            + ", "  + UCB_TABLE_ITEM_DERIV_IMG
                            + ", "  + UCB_TABLE_DIT_LEVEL1;

            // Create the where part.  First the joins.
            where = "";
            where += " WHERE ((" + IG_TABLE_GROUPS + ".GroupID = " + groupID + ")";
            where += " AND (" + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)";
            where += " AND (" + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID = " + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID)";
            where += " AND (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + UCB_TABLE_DENORM + ".item_id)";
            where += " AND (" + UCB_TABLE_DENORM + ".item_id = " + UCB_TABLE_ITEM_DERIV_IMG + ".item_id)";
            where += " AND (" + UCB_TABLE_ITEM_DERIV_IMG + ".image_id = " + UCB_TABLE_DIT_LEVEL1 + ".image_id)";

            // UCB: convert the free text into search criterion
            if ((freeText != null) && (freeText.length>0)){
                where += " AND (";
                boolean firstFreeText=true;
                for(int i=0; i<freeText.length; i++){
                    // Each freeText entry is split on whitespace, and every token across all
                    // entries is ANDed. {"red vase"} needs an item with a keyword equal to "red"
                    // and another equal to "vase".
                    StringTokenizer tokenizer = new StringTokenizer(freeText[i]);
                    while(tokenizer.hasMoreTokens()){
                        if(!firstFreeText) where += " AND ";
                        // in general we are looking for an item_id in an Any subselect
                        where += "(" + UCB_TABLE_DENORM + ".item_id = ANY" +
                            " (SELECT " + UCB_TABLE_DENORM +
                            ".item_id FROM (ReverseLookup" +
                            " INNER JOIN Keywords ON ReverseLookup.ValueID = Keywords.ValueID)" +
                            " INNER JOIN " + UCB_TABLE_DENORM + " ON ReverseLookup.ObjectID = " + UCB_TABLE_DENORM +
                            ".item_id WHERE ";
                        // the item matches if one of its keywords equals the token
                        where += "(Keywords.ValueText = '" + tokenizer.nextToken().replace("'", "''") + "')))";
                        // After the first token, each later subselect is prefixed with AND,
                        // whichever freeText entry it came from.
                        firstFreeText = false;
                    }
                }
                where += ")";
            }
            where += ")";

            // Create the ORDER BY, if there are fields to order by in the given array.
            prologue = "";
            String sorts = createOrderBy(underscoreFields(sortFields));
            if (sorts.length() > 0)
                prologue = " ORDER BY " + sorts;

            // Create the list of additional fields to return.
            if (theFields != null) {
                // See if there was an entry.
                Vector fieldsVector = new Vector();
                for (int i = 0; i < theFields.length; i++)
                    if (theFields[i] != null && theFields[i].length() > 0)
                        fieldsVector.addElement(theFields[i]);

                fields = new String[fieldsVector.size()];
                fieldsVector.copyInto(fields);
                // Replace any spaces with underscores.
                fields = underscoreFields(fields);
            } else {
                fields = new String[0];
            }

            // create the select part of the statement
            String select = "SELECT ";
            int includedFieldCount = 0;
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null && fields[i].length() > 0) {
                    select += convertFieldName(fields[i]) + ", ";
                    includedFieldCount++;
                }
            }

            // UCB: ItemId, image ID, and dimensions
            select += UCB_TABLE_DENORM + ".item_id, "
                    + UCB_TABLE_DIT_LEVEL1 + ".image_id, "
                    + UCB_TABLE_DIT_LEVEL1 + ".tile_width, "
                    + UCB_TABLE_DIT_LEVEL1 + ".tile_height";

            if (sorts.length() > 0)
                select += ", " + sorts;

            debugOut("Free text thumbnail query:\n '" + select + from + where + prologue + "'");

            results = processThumbnailResults(includedFieldCount, select, from, where, prologue, start, length);
        } catch (Exception e) {debugOut("Exception in doThumbnailQuery(), e: " + e); results = new Vector(0);}

            return results;
    }

    /** process the thumbnail query **/
    protected Vector processThumbnailResults(
        int includedFieldCount, String select, String from, String where,
        String prologue, int start, int length
    ) {
        Vector results = new Vector();
        try{
            JaguarInsight jagInsight = new JaguarInsight(mipProps);
            Vector jagResults = jagInsight.doSimpleQuery(select, from, where, prologue);
            UcbResultSet ucbResults = new UcbResultSet(jagResults);
            // The total is the full match count, taken before skipping to start, so callers can
            // page through it.
            totalRecords = ucbResults.getRecordCount();
            debugOut("Skipping " + start + " items.");
            ucbResults.advanceToRecord(start);
            debugOut("Retrieving items.");
            // The loop stops at length rows or at the end of the result set. Asking for start 20
            // and length 10 from 25 matching records returns the 5 records from 20 to 24.
            for (int i = 0, numberRead = 0; i < length && ucbResults.more(); i++) {
                debugOut("Retreiving item " + i);

                InsightSmartClientResults iscr = new InsightSmartClientResults();
                // Columns are read by position. The first includedFieldCount columns are the
                // requested fields, followed by item_id, image_id, tile_width and tile_height in
                // that order. This must match the SELECT built in doThumbnailQuery and
                // doFreeTextThumbnailQuery.
                iscr.fieldData = new String[includedFieldCount];
                for (int field = 0; field < includedFieldCount; field++)
                    iscr.fieldData[field] = ucbResults.getColumnValueString(field);

                iscr.objectID = ucbResults.getColumnValueLong(includedFieldCount);
                iscr.imageID = ucbResults.getColumnValueLong(includedFieldCount + 1);
                iscr.thumbDimension = new Dimension(
                    ucbResults.getColumnValueInt(includedFieldCount + 2),
                    ucbResults.getColumnValueInt(includedFieldCount + 3)
                );
                iscr.mediaType = ImageFile.MEDIA_TYPE_IMAGE;
                iscr.thumbnailURL = "UCB THUMBNAIL";
                iscr.iscrLocale = collectionLocale;
                results.addElement(iscr);
                ucbResults.next();
                numberRead++;
            }
        } catch (Exception exc) { debugOut("Exception in processThumbnailResults(): " + exc); results = new Vector(0); }

        // The page is re-sorted by the natural ordering of InsightSmartClientResults after it is
        // read. The returned order therefore follows that ordering rather than only the SQL ORDER
        // BY.
        Collections.sort(results);
        return results;
    }

    /**
     * Returns the distinct values of a field within a group.
     * This plops underscores into the field name for use in the DB
     * @param fieldName String with the name of the field to be searched.
     * @param groupID int the group the user is viewing
     * @param relationship the search type, used for equivalence relationship
     * @param comparator string to be matched on the field
     * @param threshold int maximum number of values to return, null is returned above it.  No max if -1
     * @param linkCodes IrLinks filter codes
     * @return array of CriterionValue objects
     */
    public CriterionValue[] getUniqueList(String fieldName, int groupID, int relationship,
                                    String comparator, int threshold, Vector linkCodes)
    {
        // Spaces become underscores in the column name, for both the SELECT and the value lookup.
        String underscoredFieldName = fieldName.replace(' ', '_');
        CriterionValue[] toReturn = new CriterionValue[0];
        CriterionValue value;
        String fieldQuery;
        Vector fieldsVector;
        int recordCount;
        debugOut("In getUniqueList() with fieldName = " + fieldName);

        DatabaseConnector databaseConnector = getDatabaseConnector();
        String convertedFieldName;

        try{

            // The query for the list of unique values.
            fieldQuery = "SELECT DISTINCT " + UCB_TABLE_DENORM + "." + underscoredFieldName
                                + " FROM " + IG_TABLE_GROUPS
                                + ", " + IG_TABLE_GROUP_IMAGE_MAP
                                + ", " + IG_TABLE_OBJECT_IMAGE_MAP
                                + ", " + UCB_TABLE_DENORM
                                + ", " + UCB_TABLE_ITEM_DERIV_IMG
                                + ", " + UCB_TABLE_DIT_LEVEL1
                            + " WHERE (((" + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)="
                                + groupID + ")"
                                + " AND (" + IG_TABLE_GROUPS + ".GroupID = "
                                + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)"
                                + " AND (" + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID = "
                                + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID)"
                                + " AND (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = "
                                + UCB_TABLE_DENORM + ".item_id)"
                                + " AND (" + UCB_TABLE_DENORM + ".item_id = "
                                + UCB_TABLE_ITEM_DERIV_IMG + ".item_id)"
                                + " AND (" + UCB_TABLE_ITEM_DERIV_IMG + ".image_id = "
                                + UCB_TABLE_DIT_LEVEL1 + ".image_id)";

            // Add on the comparator if there is one.
            if (relationship != 0 && comparator != null) {
                convertedFieldName = UCB_TABLE_DENORM + "." + underscoredFieldName;
                if (useLowerCaseCommand) convertedFieldName = "LOWER(" + convertedFieldName + ")";

                boolean useLowerOnSearchValue=false;
                String searchValue=escapeSpecialCharacters(comparator);
                 if (useLowerCaseCommand) {
                     if (searchValue== null) {
                         searchValue="LOWER('" + searchValue + "')";
                     }
                     else {
                         if (useLowerCaseCommandOnSearchValue) {
                             useLowerOnSearchValue=true;
                         }
                         else {
                             searchValue=searchValue.toLowerCase();
                         }
                     }
                 }

                fieldQuery += " AND " + createEquivalenceRelationshipClause(convertedFieldName,
                                                                            1,
                                                                            relationship,
                                                                            searchValue,
                                                                            useLowerOnSearchValue);
            }
            fieldQuery += ") ORDER BY " + UCB_TABLE_DENORM + "." + underscoredFieldName + ";";

            debugOut("getUniqueList query is:\n" + fieldQuery);

            // Run the query.
            databaseConnector.setQuery(fieldQuery);
            databaseConnector.runQuery();

            // Step through the results, adding them to the vector.
            if (databaseConnector.more()) {
                fieldsVector = new Vector();
                recordCount = 0;

                // Add all the different kinds of values to the vector.
                while (databaseConnector.more()) {
                    value = new StringCriterionValue(databaseConnector.getFieldByName(underscoredFieldName));

                    // Empty values are dropped and not counted toward the threshold.
                    if (value != null && !value.isEmpty()) {
                        // add the value and increment our number of records.
                        fieldsVector.addElement(value);
                        recordCount++;
                    }

                    databaseConnector.next();
                }
                debugOut(recordCount + " elements found.");

                // convert the vector into the array to return.
                toReturn = new CriterionValue[recordCount];
                for (int i = 0; i < recordCount; i++) {
                    toReturn[i] = (CriterionValue)fieldsVector.elementAt(i);
                }
            }
        } catch (Exception exc) { debugOut("Exception in getUniqueList(): " + exc); }

        // Close the database connection.
        databaseConnector.close();

        // Return the result of the query.
        if (threshold > -1) {
            // a maximum was given.
            if (toReturn.length > threshold) {
                // The array is too big, so return null.
                return null;
            } else {
                // return the array.
                return toReturn;
            }
        } else {
            // return the array.
            return toReturn;
        }
    }

    /***********  WEB PRESENTATION METHODS ************/

    /**
     * Returns the images of a group
     * @param groupID int id of the group the user is viewing
     * @param profileID int id of the users' profile
     * @param userCollection int id of the User's collection
     * @param key CollectionKey to be a part of the link code
     * @return Vector of ImageInGroup
     */
    public Vector getImagesInGroup(int groupID, int profileID, int userCollection, CollectionKey key){
        debugOut("In getImagesInGroup.");

        Vector results = new Vector();
        // Without MIP properties the group is reported as empty.
        if(mipProps != null)
        {
            DatabaseConnector databaseConnector = getDatabaseConnector();

            try {
                 // Perform the query on the group ImageID.
                 databaseConnector.setQuery("SELECT DISTINCT " + IG_TABLE_GROUP_IMAGE_MAP + ".*"
                                            + " FROM " + IG_TABLE_GROUP_IMAGE_MAP + ", " + IG_TABLE_PROFILE
                                            + " WHERE (" + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID = "
                                            + groupID + ") AND (" + IG_TABLE_PROFILE + ".ProfileID = "
                                            + profileID + ") AND (" + IG_TABLE_PROFILE + ".CollectionID = "
                                            + userCollection + ")" + " ORDER BY "
                                            + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID");
                 debugOut("Query is:\n" + databaseConnector.getQuery());
                 databaseConnector.runQuery();

                 // Add all of the items in the group to the ImageInGroup vector.
                 while (databaseConnector.more()) {
                    long objectID = databaseConnector.getLongField("ObjectID");
                    long imageID = databaseConnector.getLongField("ImageID");
                    boolean hasMpd;
                    try {
                        // A missing or unreadable MpdSeries column counts as no MPD series rather
                        // than failing the whole row.
                        hasMpd = databaseConnector.getBooleanField("MpdSeries");
                    } catch (Exception exc) {
                        hasMpd = false;
                    }

                    // Get the JTIP image list for the image ID.
                    Vector jtipImages = getJtipImages(imageID);

                    // Create a ImgInGroup object with the data and add it to the vector.
                    ImageInGroup inGroup = new ImageInGroup(objectID, imageID, hasMpd, key, jtipImages);
                    results.addElement(inGroup);

                    // Advance to the next result.
                    databaseConnector.next();
                 }
            } catch (Exception exc) { debugOut("Exception in getImagesInGroup(): " + exc); }

            // Close the database connection.
            databaseConnector.close();
        }

        // Return the list.
        return results;
    }

    /**
     * Loads an image series and its slides.
     * @param seriesID int id of the image series
     * @param profileID int  id of the users' profile
     * @param thumbnailSize int thumbnail size, not used here
     * @return ImageSeries for the image series, null if it was not found
     */
    public ImageSeries getImageSeries(int seriesID, int profileID, int thumbnailSize) {
        debugOut("In getImageSeries(" + seriesID + ", " + profileID + ")");
        ImageSeries imageSeries = null;
        DatabaseConnector databaseConnector = getDatabaseConnector();

        try {
            databaseConnector.setQuery("SELECT " + IG_TABLE_IMAGE_SERIES + ".*, " + IG_TABLE_GROUPS + ".Name"
                                           + " FROM " + IG_TABLE_GROUPS + " INNER JOIN "
                                           + IG_TABLE_IMAGE_SERIES + " ON " + IG_TABLE_GROUPS
                                           + ".GroupID = " + IG_TABLE_IMAGE_SERIES + ".GroupID"
                                           + " WHERE (ImageSeriesID = " + seriesID + ");");
            databaseConnector.runQuery();

            // A series id that is not found leaves imageSeries null. The slide query runs only for
            // a found series.
            if (databaseConnector.more()) {
                // Get the name and put it into the ImageSeries to use.
                String seriesName = databaseConnector.getFieldByName("SeriesName");
                imageSeries = new ImageSeries(seriesName, seriesID);
                Vector slideVector = imageSeries.getSlideVector();

                // Perform the query on the series slides.
                databaseConnector.close();
                databaseConnector.setQuery("SELECT " + IG_TABLE_IMAGE_SERIES_SLIDES + ".*, "
                                           + IG_TABLE_IMAGE_SERIES_SLIDES + ".DisplayOrder FROM "
                                           + IG_TABLE_IMAGE_SERIES_SLIDES + " WHERE ("
                                           + IG_TABLE_IMAGE_SERIES_SLIDES + ".ImageSeriesID = "
                                           + seriesID + ")"
                                           + " ORDER BY " + IG_TABLE_IMAGE_SERIES_SLIDES + ".DisplayOrder;");
                debugOut("Query is: " + databaseConnector.getQuery());
                databaseConnector.runQuery();

                // Add all of the items in the group to the image vector
                int previousDisplayOrder = -1;
                while (databaseConnector.more()) {
                    // Only add if the display order (position in slide show) has changed.
                    int displayOrder = databaseConnector.getIntegerFieldByName("DisplayOrder");
                    // Rows are ordered by DisplayOrder, so only the first row for each
                    // DisplayOrder value becomes a slide. Later rows with the same position are
                    // skipped.
                    if (displayOrder > previousDisplayOrder) {
                        previousDisplayOrder = displayOrder;

                        // Read the slide's object, image and resolution.
                        long objectID = databaseConnector.getLongField("ObjectID");
                        long imageID = databaseConnector.getLongField("ImageID");
                        int resolution = databaseConnector.getIntegerFieldByName("Resolution");

                        // Extract the window layout information.
                        Rectangle windowRect = new Rectangle(databaseConnector.getIntegerFieldByName("XPosition"),
                                                             databaseConnector.getIntegerFieldByName("YPosition"),
                                                             databaseConnector.getIntegerFieldByName("Width"),
                                                             databaseConnector.getIntegerFieldByName("Height"));
                        // If this is the marker for no data, set to null.
                        if (windowRect.width == -1 && windowRect.height == -1) {
                            windowRect = null;
                        }

                        // Extract the viewport information.
                        Point viewportPoint = new Point(databaseConnector.getIntegerFieldByName("ViewLeft"),
                                                        databaseConnector.getIntegerFieldByName("ViewTop"));

                        // If this is the indicator to not use it, set to null.
                        if (viewportPoint.x == -1 && viewportPoint.y == -1) {
                            viewportPoint = null;
                        }

                        // Extract the total (non-scaled) image size information.
                        Dimension totalSize = new Dimension(databaseConnector.getIntegerFieldByName("TotalWidth"),
                                                            databaseConnector.getIntegerFieldByName("TotalHeight"));
                        // If this is the indicator to not use data, set to null.
                        if (totalSize.width == -1 && totalSize.height == -1) {
                            totalSize = null;
                        }

                        // Is this slide enabled?
                        boolean enabled = (databaseConnector.getIntegerFieldByName("Enabled") == 1);

                        // Extract linkage information.
                        int linkage = databaseConnector.getIntegerFieldByName("LinkCount");

                        // Are we maximized or minimized?
                        boolean maximized = (databaseConnector.getIntegerFieldByName("Maximized") == 1);
                        boolean minimized = (databaseConnector.getIntegerFieldByName("Minimized") == 1);

                        // Create the slide to add.
                        ImageSeriesSlide slide = new ImageSeriesSlide(seriesID, objectID, imageID, new CollectionKeyWrapper("", "", null) , resolution,
                                      windowRect, viewportPoint, totalSize, enabled, linkage, null,
                                      maximized, minimized);

                        // Add the slide.
                        debugOut("Adding: " + slide);
                        slideVector.addElement(slide);
                    }

                    // Advance to the next result.
                    databaseConnector.next();
                }
            }
        } catch (Exception exc) { debugOut("Exception in getImageSeries: " + exc); }

        databaseConnector.close();
        return imageSeries;
    }

    /****************  OTHER SUPPORTING METHODS  **************/

    protected void debugOut(String s) {
        // Every message from this connector goes out at DEBUG_LEVEL and is prefixed with
        // COMPONENT_CODE.
        Debug.debugOut(COMPONENT_CODE + ": " + s, DEBUG_LEVEL);
    }

    protected String[] underscoreFields(String[] fields) {
        // The array is changed in place and also returned, so callers that keep the original array
        // see the underscored names.
        if (fields == null) return null;
        for (int i = 0; i < fields.length; i++)
            fields[i] = fields[i].replace(' ', '_');

        return fields;
    }

    // Take an array of FieldCriterion objects and turn it into a string to
    // append to the where clause for a query.
    // UCB: handles tree node, media type, fuzzy date and link criteria as well
    protected String createCriteriaClause(FieldCriterion[] criteria) {
        // Tree node, MVI and MPD criteria choose their connector by array index (i > 0). The other
        // kinds choose it by whether anything has been written yet. Mixing kinds relies on this
        // difference in how the first clause is detected.
        StringBuffer criteriaString = new StringBuffer();

        if (criteria != null) {
            // Iterate over the criteria.
            for (int i = 0; i < criteria.length; i++) {
                FieldCriterion fc = criteria[i];

                // special case for ucb keyword support.
                if (fc != null && fc instanceof UcbTreeNodeFieldCriterion) {
                    UcbTreeNodeFieldCriterion treeNodeFC = (UcbTreeNodeFieldCriterion)fc;

                    // tree node criteria ignore the paren settings, the visitation range bounds the match
                    if (i > 0) {
                        // booleanOperator 1 joins with AND. Every other value joins with OR.
                        if (treeNodeFC.booleanOperator == 1) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }

                    criteriaString.append("(");
                    // match items that have a subject within the node's visitation range
                    criteriaString.append(
                            "EXISTS (SELECT * FROM " + UCB_TABLE_SUBJECT_OBJECT
                            + " WHERE left_v BETWEEN " + treeNodeFC.leftVisitation
                            + " AND " + treeNodeFC.rightVisitation + " AND " + UCB_TABLE_SUBJECT_OBJECT
                            + ".item_id = " + UCB_TABLE_DENORM + ".item_id)");
                    criteriaString.append(")");
                } else if (fc != null && fc instanceof MviFieldCriterion) {
                    MviFieldCriterion mviFC = (MviFieldCriterion)fc;

                    // Check to see if we should AND or OR in this criterion.
                    if (i > 0) {
                        if (mviFC.booleanOperator == 1) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }

                    criteriaString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries = 1)");

                } else if (fc != null && fc instanceof MpdFieldCriterion) {
                    MpdFieldCriterion mpdFC = (MpdFieldCriterion)fc;

                    // Check to see if we should AND or OR in this criterion.
                    if (i > 0) {
                        if (mpdFC.booleanOperator == 1) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }

                    criteriaString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries = 1)");

                    // On a image file search for AUDIO media type.
                } else if (fc != null && fc instanceof AudioFieldCriterion) {
                    // Matches the audio media type
                    AudioFieldCriterion audioFC = (AudioFieldCriterion)fc;

                        // Check to see if we should AND or OR in this criterion.
                        if (criteriaString.length() > 0) {
                            if (audioFC.booleanOperator == 1) {
                                criteriaString.append(" AND ");
                            } else {
                                criteriaString.append(" OR ");
                            }
                        }
                        criteriaString.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 2 + ")");

                } else if (fc != null && fc instanceof VideoFieldCriterion) {
                    // Matches the video media type
                    VideoFieldCriterion videoFC = (VideoFieldCriterion)fc;

                        // Check to see if we should AND or OR in this criterion.
                        if (criteriaString.length() > 0) {
                            if (videoFC.booleanOperator == 1) {
                                criteriaString.append(" AND ");
                            } else {
                                criteriaString.append(" OR ");
                            }
                        }
                        criteriaString.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 3 + ")");

                } else if (fc != null && fc instanceof QtvrFieldCriterion) {
                    // Matches the QTVR media type
                    QtvrFieldCriterion qtvrFC = (QtvrFieldCriterion)fc;

                        // Check to see if we should AND or OR in this criterion.
                        if (criteriaString.length() > 0) {
                            if (qtvrFC.booleanOperator == 1) {
                                criteriaString.append(" AND ");
                            } else {
                                criteriaString.append(" OR ");
                            }
                        }
                        criteriaString.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " + 4 + ")");

                    // if the field was of a date type, it is assumed it may have expandable properties.
                } else if ((fc instanceof FuzzyDateFieldCriterion) && (fc.fieldMapping != null)) {
                    // okay, apparently this backend can do fuzzy dates
                    if (supportsFuzzyDates) {
                        FuzzyDateFieldCriterion fuzzyFC = (FuzzyDateFieldCriterion)fc;
                        String fuzzyStr = "";
                        // the early and late fields are ANDed together
                        fuzzyStr = "(" + convertFieldName("early_j") + " >= " + fuzzyFC.getStartJulian() + " AND "
                                + convertFieldName("late_j") + " <= " + fuzzyFC.getEndJulian() + ")";
                        if (fuzzyStr.length() > 0) {
                            // Check to see if we should AND or OR in this criterion.
                            if (criteriaString.length() > 0) {
                                if (fuzzyFC.booleanOperator == 1) {
                                    criteriaString.append(" AND ");
                                } else {
                                    criteriaString.append(" OR ");
                                }
                            }

                            criteriaString.append("(" + fuzzyStr + ")");
                        }
                    }

                } else if ( (fc != null) && (fc instanceof LinkFieldCriterion)
                        && (fc.relationship != 0 || ((LinkFieldCriterion)fc).getFuzzyDateJulianRange() != null)
                        && (fc.fieldMapping != null) && (fc.fieldMapping instanceof LinkFieldMapping) ) {
                    // UCB: look up the ImageID's from IRLINKREPOSITORY instead of using the normal fields,
                    // using an Any subselect
                    LinkFieldCriterion linkFC = (LinkFieldCriterion)fc;
                    String linkFCStr = "";

                    // check to see if there was a fuzzy expression, then check to see if we can do fuzzy dates
                    if ((linkFC.getFuzzyDateJulianRange() != null)) { // we have fuzzy expressions
                        // If the mapping is not fuzzy searchable, linkFCStr stays empty and the
                        // criterion adds nothing.
                        if (linkFC.fieldMapping.isFuzzyDateSearchable()) {
                            String fieldName = underscoreFieldName(fc.fieldMapping.fieldName);
                            linkFCStr = "(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = ANY (";
                            linkFCStr += "SELECT ImageID"
                                    + " FROM IRLINKREPOSITORY WHERE "
                                    + createLinkCodeClause(linkFC.getCollectionKey(), linkFC.getClientIP(),linkFC.getLocalClientIP(), linkFC.getUserGroupShells())
                                    + " AND " + fieldName  + "_Start" + " >= "
                                    + linkFC.getFuzzyDateJulianRange().getStartJulian()
                                    + " AND " + fieldName + "_End" + " <= "
                                    + linkFC.getFuzzyDateJulianRange().getEndJulian() + ")";
                            linkFCStr += ")";
                        }
                    }

                    else {
                        String fieldName;
                         if (useLowerCaseCommand) {
                             fieldName="(LOWER(" + underscoreFieldName(fc.fieldMapping.fieldName) + "))";
                        }
                        else {
                            fieldName="(" + underscoreFieldName(fc.fieldMapping.fieldName) + ")";
                        }

                        boolean useLowerOnSearchValue=false;
                        String searchValue=escapeSpecialCharacters(fc.equivalence.getSearchValue());
                         if (useLowerCaseCommand) {
                             if (searchValue == null) {
                                 searchValue="LOWER('" + searchValue + "')";
                             }
                             else {
                                 if (useLowerCaseCommandOnSearchValue) {
                                     useLowerOnSearchValue=true;
                                 }
                                 else {
                                     searchValue = searchValue.toLowerCase();
                                 }
                             }
                         }

                        linkFCStr = "(" + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = ANY (";
                        linkFCStr += "SELECT ImageID"
                                + " FROM IRLINKREPOSITORY WHERE "
                                + createLinkCodeClause(linkFC.getCollectionKey(), linkFC.getClientIP(), linkFC.getLocalClientIP(), linkFC.getUserGroupShells())
                                + " AND " + createEquivalenceRelationshipClause(fieldName, 1,
                                                                                linkFC.relationship, searchValue, useLowerOnSearchValue);
                        linkFCStr += "))";
                    }

                    if (linkFCStr.length() > 0) {
                        // Check to see if we should AND or OR in this criterion.
                        if (criteriaString.length() > 0) {
                            if (linkFC.booleanOperator == 1) {
                                criteriaString.append(" AND ");
                            } else {
                                criteriaString.append(" OR ");
                            }
                        }

                        criteriaString.append(linkFCStr);
                    }
                    // The actual field criterion
                } else if (fc != null && fc.field != null && fc.relationship != 0 && fc.field.fieldType != 0) {
                    // Check to see if we should AND or OR in this criterion.
                    if (criteriaString.length() > 0) {
                        if (fc.booleanOperator == 1) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" OR ");
                        }
                    }

                    // paren 1 opens a group before this criterion and paren 2 closes it after.
                    // Criteria between them inherit the grouping.
                    if (fc.paren == 1) {
                        // Left Parenthesis.
                        criteriaString.append("(");
                    }

                    // This field and criterion need to be matched, so add them.
                    criteriaString.append("(");

                    // Get the lowercase versions of the needed values.
                    String convertedFieldName;

                    // With useLowerCaseCommand the column is wrapped in LOWER(). The search value
                    // is then lowered either in SQL (useLowerCaseCommandOnSearchValue) or here in
                    // Java, so both sides compare in lower case.
                    if (useLowerCaseCommand)
                        convertedFieldName = "LOWER(" + convertFieldName(fc.field.fieldName) + ")";
                    else
                        convertedFieldName = convertFieldName(fc.field.fieldName);

                    boolean useLowerOnSearchValue = false;
                    String searchValue = escapeSpecialCharacters(fc.equivalence.getSearchValue());

                    if (useLowerCaseCommand) {
                        if (searchValue == null) {
                            searchValue = "LOWER('" + searchValue + "')";
                        } else {
                            if (useLowerCaseCommandOnSearchValue)
                                useLowerOnSearchValue = true;
                            else
                                searchValue = searchValue.toLowerCase();
                        }
                    }

                    criteriaString.append(createEquivalenceRelationshipClause(convertedFieldName,
                                                                              1,
                                                                              fc.relationship,
                                                                              searchValue, useLowerOnSearchValue));
                    criteriaString.append(")");

                    if (fc.paren == 2) {
                        // Right Parenthesis.
                        criteriaString.append(")");
                    }
                }
            }
        }

        return criteriaString.toString();
    }

    ///////////////
    // UCB: Converts a sort field name into a query string, this is needed for checking
    // for the special names
    //
    protected String convertSortField(String sort) {
        // ImageID, in any case, lives in the level 1 table rather than the denormalized table, so
        // it is qualified with that table.
        if (sort.equalsIgnoreCase("ImageID")){
            return UCB_TABLE_DIT_LEVEL1 + ".image_id";
        }else{
            return UCB_TABLE_DENORM + "." + sort;
        }
    }

    // Convert the name of a field to the name used in the query and return it.
    protected String convertFieldName(String fieldName)
    {
        // Make sure the field name isn't null or empty.
        if (fieldName == null || fieldName.length() == 0) {
            // An empty result lets callers skip the field.
            return "";
        }

        // Convert image ID requests since they are not stored in the
        // tables we choose to search by default.
        if (fieldName.equalsIgnoreCase("ImageID")){
            return UCB_TABLE_DIT_LEVEL1 + ".image_id";
        }else{
            return UCB_TABLE_DENORM + "." + underscoreFieldName(fieldName);
        }
    }

    /**
     * Create Order By Clause
     * @param sortFields String[] of fields to sort by
     * @return String containing the Order By fields
     */
    protected String createOrderBy(String[] sortFields)
    {
        String ret = "";
        int count = 0;

        if (sortFields != null) {
            for (int i = 0; i < sortFields.length; i++) {
                // boolean used to determine if the field should be added to the final query.
                boolean addThisField = sortFields[i] != null && !sortFields[i].equals("");

                // Duplicates are detected by exact, case-sensitive string equality against earlier
                // entries, and only the first occurrence is kept. {"Title", "", "Title",
                // "ImageID"} gives "luci_denorm.Title, dit_level1.image_id" with the default table
                // names.
                if (addThisField) {
                    // Field passed the initial check
                    // Search through the previous fields, if the sort field is in
                    // a previous field, do not add it.
                    for (int uniqueCheck = 0; uniqueCheck < i; uniqueCheck++) {
                        if (sortFields[uniqueCheck] != null && sortFields[i].equals(sortFields[uniqueCheck])) {
                            // The field was found to be a duplicate of another,
                            // do not add it.
                            addThisField = false;
                            break;
                        }
                    }

                    // If we pass all of the tests, add it.
                    if (addThisField) {
                        if (count > 0) {
                            ret += ", ";
                        }

                        // UCB
                        ret += convertSortField(sortFields[i]);
                        count++;
                    }
                }
            }
        }

        return ret;
    }
}
