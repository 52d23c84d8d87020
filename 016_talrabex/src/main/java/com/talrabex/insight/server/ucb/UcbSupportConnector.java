/*
 * Serves an image collection held in a denormalized item table and its companion tables. It
 * answers searches, thumbnail pages, full record details, series and unique-value lists by
 * building SQL text over the inherited group, image-map and field tables plus four collection
 * tables whose names can be configured. Thesaurus hierarchies and multi-level tiled images go to
 * ThesaurusInsight and JtipInsight, and thumbnail queries go to JaguarInsight. A new instance of
 * each is built from mipProps on every call. The constructor resolves table names once, so every
 * query built later uses them. Other queries run on the DatabaseConnector from
 * getDatabaseConnector, which each method closes itself.
 */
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
 * Overrides the SQL-building hooks createCriteriaClause, convertFieldName, convertSortField and
 * createOrderBy. This class's own query builders call them, so criteria, select columns and sort
 * columns all resolve against the denormalized table.
 */
public class UcbSupportConnector extends InsightBackendConnector
{
    /**
     * Level passed to Debug.debugOut with every message this connector writes.
     */
    public static final int DEBUG_LEVEL = 3;
    /**
     * Instance field, so getVersionId returns this value. The constructor also copies it into the
     * inherited field of the same name.
     */
    public String VERSION_ID = "1.82 (09August2001)";
    /**
     * Prefix that debugOut puts before every message, so output from this connector can be told
     * apart.
     */
    public String COMPONENT_CODE = "UCBConnector";

    /**
     * Properties handed to each ThesaurusInsight, JtipInsight and JaguarInsight built here. When
     * null, most thesaurus, tile and thumbnail methods report no support or return empty or null
     * results without touching those classes.
     */
    protected Properties mipProps = null;
    /**
     * Optional overrides for the four collection table names. setTableNames reads them once, at
     * construction.
     */
    protected Properties ucbTableNames = null;
    /**
     * Defaults for the four collection table names. Each one is replaced when the matching key
     * (DenormTable, ItemDerivImgTable, DitLevel1Table, SubjectObjectTable) is present in
     * ucbTableNames.
     */
    public String UCB_TABLE_DENORM = "luci_denorm";
    public String UCB_TABLE_ITEM_DERIV_IMG = "item_deriv_img";
    public String UCB_TABLE_DIT_LEVEL1 = "dit_level1";
    public String UCB_TABLE_SUBJECT_OBJECT = "luci_subject_object";


    public UcbSupportConnector(Hashtable init_info, Properties mipProps, Properties ucbTableNames)
    {
        super(init_info);
        // The simple name VERSION_ID resolves to this class's field, which its initializer has
        // already set once super() returned. This chain therefore pushes this class's value into
        // the inherited field and leaves its own field unchanged; the next line does the same for
        // COMPONENT_CODE.
        this.VERSION_ID = super.VERSION_ID = VERSION_ID;
        this.COMPONENT_CODE = super.COMPONENT_CODE = COMPONENT_CODE;
        this.mipProps = mipProps;
        this.ucbTableNames = ucbTableNames;
        // Runs in the constructor body, after the field initializers have set the defaults.
        // Overrides applied here are therefore not overwritten by those initializers.
        setTableNames(this.ucbTableNames);
    }

    /**
     * Reports this class's own version string rather than the inherited one.
     */
    @Override
    public String getVersionId()
    {
        return VERSION_ID;
    }

    @Override
    public String getImplementationName()
    {
        // Built from the generator's connector type string, so a type string of "X" gives "UCB X
        // Insight Backend".
        return "UCB " + dbConnectorGenerator.getConnectorTypeString() + " Insight Backend";
    }

    //--------------------------------------------------------------------------------------------
    // Support for tableNames configurability
    //--------------------------------------------------------------------------------------------

    protected void setTableNames(Properties tableNames)
    {
        // A null table set keeps all four defaults. Otherwise getProperty falls back to the
        // current value for any key that is missing, so only the supplied names change.
        if (tableNames != null)
        {
            UCB_TABLE_DENORM = tableNames.getProperty("DenormTable", UCB_TABLE_DENORM);
            UCB_TABLE_ITEM_DERIV_IMG = tableNames.getProperty(
                "ItemDerivImgTable", UCB_TABLE_ITEM_DERIV_IMG);
            UCB_TABLE_DIT_LEVEL1 = tableNames.getProperty("DitLevel1Table", UCB_TABLE_DIT_LEVEL1);
            UCB_TABLE_SUBJECT_OBJECT = tableNames.getProperty(
                "SubjectObjectTable", UCB_TABLE_SUBJECT_OBJECT);
        }
    }

    //--------------------------------------------------------------------------------------------
    // Support for fuzzy dates
    //--------------------------------------------------------------------------------------------

    /**
     *  The "fuzzyDates" function.
     *
     *  <p>This method can be used to determine if the collection being accessed through this
     *  connector can support fuzzy date searching.</p>
     *
     *  @return    Always true; this connector supports fuzzy date searching.
     */
    @Override
    public boolean getFuzzyDateSupport()
    {
        // Unconditional: the result depends neither on the data nor on mipProps.
        return true;
    }

    /**
     * The "getFuzzyDateConversion" function.
     * This function can be used to transform a FieldCriterion containing a date search into an
     * equivalent pair of FieldCriterion's on the "_Start" and "_End" fields of the criterion's field.
     *
     *  @param fcriterion          The search criterion that contains the date to convert.
     *
     *  @param rawSearchValue      The raw date search value from the request.
     *
     *  @return                    The (start, end) pair of criteria equivalent to the date
     *                             contained in the FieldCriterion, or null.
     */
    public FieldCriterion[] getFuzzyDateConversion(FieldCriterion fcriterion, String rawSearchValue)
    {
        // Passes false, so the pair of criteria targets the criterion's own field name with
        // "_Start" and "_End" appended, not the Julian columns.
        return getFuzzyDateConversion(fcriterion, rawSearchValue, false);
    }

    /**
     * The "getFuzzyDateConversion" function.
     * This function can be used to transform a FieldCriterion containing a date search into an
     * equivalent pair of FieldCriterion's.
     *
     *  @param fcriterion          The search criterion that contains the date to convert.
     *
     *  @param rawSearchValue      The raw date search value from the request.
     *
     *  @param useJulianFieldNames A boolean that if <code>true</code>, the Julian date
     *                             field names (early_j and late_j) will be used in the
     *                             conversion, and if <code>false</code> the criterion's field
     *                             name with "_Start" and "_End" appended will be used.
     *
     *  @return                    The (start, end) pair of criteria equivalent to the date
     *                             contained in the FieldCriterion, or null.
     */
    public FieldCriterion[] getFuzzyDateConversion(FieldCriterion fcriterion,
        String rawSearchValue, boolean useJulianFieldNames)
    {
        // Stays null when the criterion has no field, its field isn't flagged as a date, the raw
        // value parses to no range, or any step throws.
        FieldCriterion[] criteria = null;

        if (fcriterion != null && fcriterion.field != null && fcriterion.field.date)
        {
            debugOut("in getFuzzyDateConversion().");

            try
            {
                // Parsing the raw text is left to UcbFuzzyDateMachine. An exception from it or
                // from the criteria built below is caught and only logged.
                FuzzyDateJulianRange fuzzy = UcbFuzzyDateMachine.getFuzzyDateJulianRange(rawSearchValue);

                if (fuzzy != null)
                {
                    // Julian column names are the defaults. The next branch swaps them for
                    // per-field names when useJulianFieldNames is false.
                    String fuzzyStart = "early_j";
                    String fuzzyEnd = "late_j";

                    if (!useJulianFieldNames)
                    {
                        // For a field named "Date" the criteria compare against columns
                        // "Date_Start" and "Date_End".
                        fuzzyStart = fcriterion.field.fieldName + "_Start";
                        fuzzyEnd = fcriterion.field.fieldName + "_End";
                    }

                    criteria = new FieldCriterion[2];

                    // The start bound keeps the caller's boolean operator, so the pair joins the
                    // preceding criteria the same way the single date criterion would have. Its
                    // value is the start Julian number converted to a string.
                    criteria[0] = new FieldCriterion(
                        fcriterion.booleanOperator, // overall boolean with previous in set
                        7,                          // SQL relationship
                        new StringCriterionValue("" + fuzzy.getStartJulian()),
                        1);

                    // A Field with id -1 carries the derived column name, because the target
                    // column is not the criterion's own field.
                    criteria[0].field = new Field(-1, fuzzyStart, 2);

                    // Operator 1 is the value that createCriteriaClause writes as " AND ", so a
                    // record must meet both the start and the end bound.
                    criteria[1] = new FieldCriterion(
                        1,                          // these guys should all be ANDed
                        8,
                        new StringCriterionValue("" + fuzzy.getEndJulian()),
                        2);

                    criteria[1].field = new Field(-1, fuzzyEnd, 2);
                }
            }
            catch (Exception e) {debugOut("Exception in getFuzzyDateConversion(): " + e); }
        }

        return criteria;
    }

    //--------------------------------------------------------------------------------------------
    // Lexicon tree support
    //--------------------------------------------------------------------------------------------

    public boolean getLexiconTreeSupport()
    {
        // Support is probed by actually listing thesauri and building a node. Catching Error as
        // well as Exception makes a linkage failure in those classes yield false instead of
        // escaping to the caller.
        if (mipProps != null)
        {
            try
            {
                ThesaurusInsight.getThesaurusList();
                // The node is built only to prove the class can be created; it is discarded.
                ThesaurusNodeData n = new ThesaurusNodeData("test", 0, 0, 0, 0, 0, 0);
                return true;
            }
            catch (Error e)
            {
                debugOut("Lexicon trees not supported, err: " + e);
                return false;
            }
            catch (Exception e)
            {
                debugOut("Lexicon trees not supported, exp: " + e);
                return false;
            }
        }
        else
            return false;
    }

    /**
     * Unlike the other thesaurus methods, this one does not check mipProps; it passes through
     * whatever ThesaurusInsight returns.
     */
    public String[] getThesaurusList()
    {
        return ThesaurusInsight.getThesaurusList();
    }

    /**
     * A tree path search from no node treats the first returned element as the top node. Every
     * other returned node counts towards its child total: five nodes give one top node with a
     * count of 4.
     */
    public Vector getTopLevelNodes(String hName)
    {
        Vector topLevelNodes = new Vector();

        if (mipProps != null)
        {
            ThesaurusInsight thesaurus = new ThesaurusInsight(hName, mipProps);
            Vector treeNodes = thesaurus.doTreePathSearch(null);

            // A null search result leaves the returned Vector empty rather than null.
            if (treeNodes != null)
            {
                ThesaurusNodeData topLevelNode = (ThesaurusNodeData) treeNodes.firstElement();

                // The hierarchy name is stored on the node. The one-argument doTreePathSearch,
                // doTreeChildSearch and doAncillarySearch can then rebuild the thesaurus from the
                // node alone.
                topLevelNodes.addElement(new UcbHierarchyNodeData(hName,
                        topLevelNode.string(),       // Node name
                        topLevelNode.getNodeId(),    // Node ID
                        topLevelNode.getParentNodeId(), // Parent nodeID
                        topLevelNode.getLeftVisit(),    // L-bound
                        topLevelNode.getRightVisit(),   // R-bound
                        topLevelNode.getDepth(),        // Depth
                        treeNodes.size() - 1));     // Total child count
            }

        }

        return topLevelNodes;
    }

    /**
     * Each match is rewrapped as a UcbHierarchyNodeData tagged with hName. The Vector is empty,
     * never null, when mipProps is missing or nothing matches.
     */
    public Vector doTermSearch(String hName, String term)
    {
        Vector nodeVector = new Vector();

        if (mipProps != null)
        {
            ThesaurusInsight thesaurusInstance = new ThesaurusInsight(hName, mipProps);
            Vector results = thesaurusInstance.doTermSearch(term);

            if (results != null)
            {
                for (int i = 0; i < results.size(); i++)
                {
                    ThesaurusNodeData tempNode = (ThesaurusNodeData) results.elementAt(i);
                    nodeVector.addElement(new UcbHierarchyNodeData(hName, tempNode.string(),
                            tempNode.getNodeId(), tempNode.getParentNodeId(), tempNode.getLeftVisit(),
                            tempNode.getRightVisit(), tempNode.getDepth(), tempNode.getTotalChildCount()));
                }
            }
        }

        return nodeVector;
    }

    /**
     * Takes the hierarchy name from the node itself. A null node returns null here, while the
     * two-argument form treats a null node as a search from the top.
     */
    public Vector doTreePathSearch(UcbHierarchyNodeData hnd)
    {
        if (hnd != null)
            return doTreePathSearch(hnd.getHierarchyName(), hnd);
        else
            return null;
    }

    /**
     * Returns an empty Vector, not null, when mipProps is missing or the search returns nothing.
     */
    public Vector doTreePathSearch(String hName, UcbHierarchyNodeData hnd)
    {
        Vector nodeVector = new Vector();

        if (mipProps != null)
        {
            ThesaurusInsight thesaurusInstance = new ThesaurusInsight(hName, mipProps);

            ThesaurusNodeData nodeData = null;

            // The node's fields are copied one to one into a ThesaurusNodeData. A null hnd leaves
            // nodeData null, the same call getTopLevelNodes makes.
            if (hnd != null)
                nodeData = new ThesaurusNodeData(hnd.getNodeName(), hnd.getNodeID(),
                    hnd.getParentNodeID(), hnd.getLeftVisit(), hnd.getRightVisit(), hnd.getDepth(),
                    hnd.getTotalChildCount());

            // Each result is converted back, keeping node id, parent id, visit bounds, depth and
            // child count, so the caller can pass any of them into a further search.
            Vector results = thesaurusInstance.doTreePathSearch(nodeData);

            if (results != null)
            {
                for (int i = 0; i < results.size(); i++)
                {
                    ThesaurusNodeData tempNode = (ThesaurusNodeData) results.elementAt(i);
                    nodeVector.addElement(new UcbHierarchyNodeData(hName, tempNode.string(),
                            tempNode.getNodeId(), tempNode.getParentNodeId(), tempNode.getLeftVisit(),
                            tempNode.getRightVisit(), tempNode.getDepth(), tempNode.getTotalChildCount()));
                }
            }
        }

        return nodeVector;
    }

    /**
     * Returns null when the node or mipProps is missing. A null child search result gives an empty
     * Vector instead.
     */
    public Vector doTreeChildSearch(UcbHierarchyNodeData hnd)
    {
        if (hnd != null && mipProps != null)
        {
            String hName = hnd.getHierarchyName();

            ThesaurusInsight thesaurusInstance = new ThesaurusInsight(hName, mipProps);
            Vector results = null;

            ThesaurusNodeData nodeData = new ThesaurusNodeData(hnd.getNodeName(), hnd.getNodeID(),
                hnd.getParentNodeID(), hnd.getLeftVisit(), hnd.getRightVisit(), hnd.getDepth(), hnd.getTotalChildCount());
            Vector resultVector = thesaurusInstance.doTreeChildSearch(nodeData);
            results = new Vector();


            if (resultVector != null)
            {
                for (int i = 0; i < resultVector.size(); i++)
                {
                    ThesaurusNodeData tempNode = (ThesaurusNodeData) resultVector.elementAt(i);
                    results.addElement(new UcbHierarchyNodeData(hName, tempNode.string(),
                            tempNode.getNodeId(), tempNode.getParentNodeId(), tempNode.getLeftVisit(),
                            tempNode.getRightVisit(), tempNode.getDepth(), tempNode.getTotalChildCount()));
                }
            }

            return results;
        }
        else
            return null;
    }

    /**
     * Unlike the other searches, the result comes back exactly as ThesaurusInsight returns it,
     * with no conversion of its elements.
     */
    public Vector doAncillarySearch(UcbHierarchyNodeData hnd, String ancillaryType)
    {
        if (hnd != null && mipProps != null)
        {
            String hName = hnd.getHierarchyName();

            ThesaurusInsight thesaurusInstance = new ThesaurusInsight(hName, mipProps);
            Vector results = null;

            ThesaurusNodeData nodeData = new ThesaurusNodeData(hnd.getNodeName(),
                hnd.getNodeID(), hnd.getParentNodeID(), hnd.getLeftVisit(), hnd.getRightVisit(),
                hnd.getDepth(), hnd.getTotalChildCount());

            results = thesaurusInstance.doAncillarySearch(nodeData, ancillaryType);

            return results;
        }
        else
            return null;
    }

    //--------------------------------------------------------------------------------------------
    // JTIPS support
    //--------------------------------------------------------------------------------------------

    /**
     *  Detects if this connector can support JTIP images.  Returns true if the MIP
     *  properties are specified, the UCBSupports table enables JTIP support and a
     *  JtipInsight instance can be created.
     *
     *  @return  Whether or not JTIP images are supported.
     */
    public boolean getJTIPSupport()
    {
        // Three conditions must hold in order. mipProps is set, the first row of UCBSupports has
        // JtipSupport equal to 1, and JtipInsight can be constructed.
        if (mipProps != null)
        {
            DatabaseConnector dc = getDatabaseConnector();
            try
            {
                dc.setQuery("SELECT JtipSupport FROM UCBSupports;");
                dc.runQuery();

                // An empty UCBSupports table means no support. Only the first row is read when
                // rows exist.
                if (!dc.more())
                {
                    dc.close();
                    return false;
                }
                else
                {
                    if (dc.getIntegerFieldByName("JtipSupport") != 1)
                    {
                        dc.close();
                        return false;
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure reading the flag, including a missing table or column, closes the
                // connector and reports no support.
                dc.close();
                return false;
            }
            dc.close();

            try
            {
                // The instance is only a probe. Catching Error covers a JtipInsight class that
                // fails to load.
                JtipInsight jt = new JtipInsight(mipProps);
                return true;
            }
            catch (Error e)
            {
                debugOut("JTIPS not supported, err: " + e);
                return false;
            }
            catch (Exception e)
            {
                debugOut("JTIPS not supported, exp: " + e);
                return false;
            }
        }
        else
            return false;
    }

    /**
     * Gets the number of JTIP levels available for this image.
     */
    public int getJtipLevelCount(String imageId)
    {
        // The image id is passed as a string. A null id, missing mipProps or any exception all
        // yield 0 levels.
        if (imageId != null && mipProps != null)
        {
            try
            {
                JtipInsight jt = new JtipInsight(mipProps);
                return (jt.getLevelCount(imageId));
            }
            catch (Exception e)
            {
                debugOut("Exception in getJtipLevelCount, e: " + e);
                return 0;
            }
        }
        else
            return 0;
    }

    /**
     * Gets the specified JTIP image.
     */
    public InsightJtipImage getJtipImage(long imageId, int level)
    {
        if (mipProps != null)
        {
            try
            {
                JtipInsight jt = new JtipInsight(mipProps);
                // The caller's level is zero-based and the descriptor level is one higher, so
                // level 0 asks for descriptor level 1, the first level getJtipImages reads.
                JtipLevelDescriptor jld = jt.getLevelDescriptor(imageId + "", level + 1);

                if (jld == null)
                    return null;
                else
                    return (convertToInsightJtipImage(jld));
            }
            catch (Exception e)
            {
                debugOut("Exception in getJtipImage, e: " + e);
                return null;
            }
        }
        else
            return null;
    }

    /**
     * Gets all available JTIP images
     */
    public Vector getJtipImages(long imageId)
    {
        // An image id of 0 is treated as no image and returns null, as do missing mipProps and a
        // failure getting the level count.
        if (imageId != 0 && mipProps != null)
        {
            try
            {
                JtipInsight jt = new JtipInsight(mipProps);
                JtipLevelDescriptor jld;

                int levels = jt.getLevelCount(imageId + "");
                Vector imageVector = new Vector();

                // Descriptor levels run from 1 to the count inclusive, so 3 levels fetch 1, 2 and
                // 3 in that order. A level that returns null or throws is skipped, so the Vector
                // can hold fewer images than the count.
                for (int i = 1; i <= levels; i++)
                {
                    try
                    {
                        jld = jt.getLevelDescriptor(imageId + "", i);

                        if (jld != null)
                        {
                            imageVector.addElement(convertToInsightJtipImage(jld));
                        }
                    }
                    catch (Exception e) {}
                }

                return imageVector;
            }
            catch (Exception e)
            {
                debugOut("Exception in getJtipImage, e: " + e);
                return null;
            }
        }
        else
            return null;
    }

    /**
     * Gets the data for the specified JTIP Tiles
     */
    public Vector getJtipImageData(Vector tiles)
    {
        // Returns an empty Vector, not null, when tiles or mipProps is missing or the fetch
        // throws.
        Vector tileVector = new Vector();

        if (tiles != null && mipProps != null)
        {
            try
            {
                // The converted tiles go to fetchJpegData, and that same Vector is converted back
                // afterwards. Whatever the fetch sets on those tile objects, including jpegData,
                // is what reaches the caller.
                Vector ucbTiles = convertToUcbTiles(tiles);
                JtipInsight jt = new JtipInsight(mipProps);
                jt.fetchJpegData(ucbTiles);
                tileVector = convertToInsightTiles(ucbTiles);
            }
            catch (Exception e) {debugOut("Exception in getJtipImageData(), e: " + e); }
        }

        return tileVector;
    }

    /**
     * Converts a JtipLevelDescriptor to an InsightJtipImage
     */
    public InsightJtipImage convertToInsightJtipImage(JtipLevelDescriptor jld)
    {
        // Flattens the tile grid row by row: a 2x3 grid gives [0][0], [0][1], [0][2], [1][0] and
        // so on. The descriptor's row and column counts travel with the image so the grid can be
        // rebuilt.
        if (jld != null && jld.tiles != null)
        {
            JtipTile[][] tile2d = jld.tiles;

            Vector insightTiles;
            Vector allTiles = new Vector();
            for (int i = 0; i < tile2d.length; i++)
            {
                for (int j = 0; j < tile2d[i].length; j++)
                {
                    allTiles.addElement(tile2d[i][j]);
                }
            }

            insightTiles = convertToInsightTiles(allTiles);

            return new InsightJtipImage(jld.strImageID, jld.nLevel, jld.nRows, jld.nColumns, jld.rectSize, insightTiles);
        }
        else
            return null;
    }

    /**
     * Converts a Vector of JtipTile's to InsightJtipTile's
     */
    public Vector convertToInsightTiles(Vector tileVector)
    {
        // Null input returns null. Every element must be a JtipTile, or the cast throws.
        if (tileVector != null)
        {
            Vector insightVector = new Vector();
            JtipTile jt;

            for (int i = 0; i < tileVector.size(); i++)
            {
                jt = (JtipTile)tileVector.elementAt(i);
                insightVector.addElement(new InsightJtipTile(jt.strImageID, jt.nLevel, jt.nRow,
                        jt.nColumn, jt.rectCoverage, jt.jpegData));
            }

            // The parameter is rebound to the new Vector, so the caller's Vector is left as it
            // was.
            tileVector = insightVector;
        }

        return tileVector;
    }

    /**
     * Converts a Vector of InsightJtipTile's to JtipTile's
     */
    public Vector convertToUcbTiles(Vector tileVector)
    {
        // Each tile is rebuilt from its id, level, row, column and coverage only. No image bytes
        // go into the JtipTile, which is why getJtipImageData fetches them afterwards.
        if (tileVector != null)
        {
            Vector ucbVector = new Vector();
            InsightJtipTile ijt;

            for (int i = 0; i < tileVector.size(); i++)
            {
                ijt = (InsightJtipTile)tileVector.elementAt(i);
                ucbVector.addElement(new JtipTile(ijt.getImageId(), ijt.getLevel(), ijt.getRow(),
                        ijt.getCol(), ijt.getCoverage()));
            }

            tileVector = ucbVector;
        }

        return tileVector;
    }

    //--------------------------------------------------------------------------------------------
    // ImageFile retrieval methods
    //--------------------------------------------------------------------------------------------

    public Vector getImageFiles(long imageId, int metric, int transformId)
    {
        // metric and transformId are ignored. The result is every JTIP level of the image, or null
        // in the cases getJtipImages lists.
        return getJtipImages(imageId);
    }

    @Override
    public ImageFile getImageFile(long imageId, int level, int metric, int transformId)
    {
        // level is the zero-based value that getJtipImage shifts by one. metric and transformId
        // are ignored.
        return getJtipImage(imageId, level);
    }


    //--------------------------------------------------------------------------------------------
    // ObjectDimension methods.
    //--------------------------------------------------------------------------------------------

    @Override
    public ObjectDimension getObjectDimension(Integer collectionId, long imageId)
     {
         // Three queries run in sequence on one connector. The first gets the collection's width
         // and height field ids and metric, the second gets those fields' column names, and the
         // third reads the object's two dimension values.
         debugOut("getObjectDimension(), image ID: " + imageId);

         // Returned in every case. If any step finds nothing or throws, only the image id and
         // whatever was already set are filled in.
         ObjectDimension objectDim = new ObjectDimension(imageId);
         int widthID, heightID;
         String widthFIN = null,
             heightFIN = null;

         DatabaseConnector dc = getDatabaseConnector();

         try
         {
             // Only the first configuration row for the collection is used.
             dc.setQuery("SELECT * FROM IROBJECTDIMENSION " +
                         "WHERE UniqueCollectionID = " + collectionId);
             dc.runQuery();

             if (dc.more())
             {
                 widthID = dc.getIntegerFieldByName("WidthFieldID");
                 heightID = dc.getIntegerFieldByName("HeightFieldID");
                 objectDim.metric = dc.getIntegerFieldByName("Metric");
                 // Closed before the connector is reused for the field-name query.
                 dc.close();

                 // Get the two FieldNames out of the tables.
                 dc.setQuery("SELECT FieldId, FieldName FROM " + IG_TABLE_FIELDS +
                             " WHERE (FieldId = " + widthID +
                             " OR FieldId = " + heightID + ")");
                 debugOut("Query: \n" + dc.getQuery());
                 dc.runQuery();

                 // Each returned field id is matched against both ids. If width and height share
                 // one field id, both names come from the same row.
                 if (dc.more())
                 {
                     while (dc.more())
                     {
                         int temp = dc.getIntegerFieldByName("FieldId");
                         if (temp == widthID)
                             widthFIN = underscoreFieldName(dc.getFieldByName("FieldName"));
                         if (temp == heightID)
                             heightFIN = underscoreFieldName(dc.getFieldByName("FieldName"));
                         dc.next();
                     }
                     dc.close();

                     // Both column names must be found; with either one missing, no value query is
                     // made and the dimension stays unset.
                     if ((widthFIN != null) && (heightFIN != null))
                     {
                         // Joins the object-image map to the denormalized table on ObjectID =
                         // item_id. The join is limited to this image, selecting the item id and
                         // the two dimension columns.
                         dc.setQuery("SELECT " + UCB_TABLE_DENORM + ".item_id, " +
                                     UCB_TABLE_DENORM + "." + widthFIN + ", " +
                                     UCB_TABLE_DENORM + "." + heightFIN +
                                     " FROM (" + IG_TABLE_OBJECT_IMAGE_MAP + " INNER JOIN " + UCB_TABLE_DENORM +
                                     " ON " + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + UCB_TABLE_DENORM + ".item_id) " +
                                     "WHERE (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = " + imageId + ")");
                         debugOut("Query: \n" + dc.getQuery());
                         dc.runQuery();

                         if (dc.more())
                         {
                             // Only the first joined row is read. The raw column strings are given
                             // to convertDimension to interpret.
                             objectDim.objectID = dc.getLongField("item_id");
                             objectDim.convertDimension(dc.getFieldByName(widthFIN),
                                                        dc.getFieldByName(heightFIN));
                         }
                         dc.close();
                     }
                 }
             }
     }
         catch(Exception e) { debugOut("Exception in getObjectDimension: " + e); }

         // This close also runs after an exception, so the connector is released whichever step
         // failed.
         dc.close();
         return objectDim;
     }

    //--------------------------------------------------------------------------------------------
    // Full information methods
    //--------------------------------------------------------------------------------------------

    /*
     * Grabs all displayed fields from the UCB database for a given object
     * and creates an array of FieldValue objects that the
     * client will display in a data display.
     * @param	renderedImage	the object ID whose data is to be fetched.
     * @return	an array of FieldValue objects with the non-null
     * field value information for that object.
     */
    @Override
    public FieldValue[] getFullInformation(long renderedImage)
    {
        // Without a connect string the result is an empty array, never null.
        if (connectString != null)
        {
            debugOut("In getFullInformation(), objectID: " + renderedImage);

            // Lists displayed fields of non-zero type in DisplayOrder. That order becomes the
            // order of the returned FieldValues.
            String fullImageQuery = "SELECT " + IG_TABLE_FIELDS + ".FieldID" +
                ", " + IG_TABLE_FIELDS + ".FieldName" +
                ", " + IG_TABLE_FIELDS + ".TableName" +
                ", " + IG_TABLE_FIELDS + ".DisplayOrder" +
                ", " + IG_TABLE_FIELDS + ".FieldType" +
                " FROM " + IG_TABLE_FIELDS +
                " WHERE " + IG_TABLE_FIELDS + ".Displayed = 1 AND " +
                IG_TABLE_FIELDS + ".FieldType <> 0" +
                " ORDER BY " + IG_TABLE_FIELDS + ".DisplayOrder;";

            DatabaseConnector dc = getDatabaseConnector();
            dc.setQuery(fullImageQuery);
            dc.runQuery();

            Vector tempFieldNameList = new Vector();
            Vector tempFieldIDList = new Vector();
            while (dc.more())
            {
                try
                {
                    // Spaces become underscores to match the column names, so "Project Name" is
                    // read from column Project_Name.
                    tempFieldNameList.addElement(dc.getFieldByName("FieldName").replace(' ', '_'));
                    // A row that throws is logged and skipped. The loop still advances because
                    // next() is outside the try.
                    tempFieldIDList.addElement(new Integer(dc.getIntegerField("FieldID")));
                }
                catch (Exception e) { debugOut("Exception in getFullInformation(): " + e);}
                dc.next();
            }
            dc.close();

            // convert the vectors to arrays
            int nFields = tempFieldNameList.size();
            // Names and ids are parallel arrays: index i of each describes the same field.
            String[] fieldNameList = new String[nFields];
            Integer[] fieldIDList = new Integer[nFields];
            tempFieldNameList.copyInto(fieldNameList);
            tempFieldIDList.copyInto(fieldIDList);

            //build it...
            // "SELECT UCB_TABLE_DENORM.* FROM ..."
            String fieldClause = "SELECT " + UCB_TABLE_DENORM + ".*";

            // FROM IG_TABLE_OBJECT_IMAGE_MAP INNER JOIN UCB_TABLE_DENORM ON
            // UCB_TABLE_DENORM.item_id = IG_TABLE_OBJECT_IMAGE_MAP.ObjectID
            String tableClause = " FROM (" +
                IG_TABLE_OBJECT_IMAGE_MAP + " INNER JOIN " +
                UCB_TABLE_DENORM + " ON " +
                UCB_TABLE_DENORM + ".item_id = " + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID)";

            // WHERE IG_TABLE_OBJECT_IMAGE_MAP.ObjectID = renderedImage;
            String wClause = " WHERE (" +
                IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + renderedImage + ");";

            // Selects every column of the denormalized row for this object. Only the first
            // matching row is read below.
            String fullImageQuery2 = fieldClause + tableClause + wClause;
            debugOut("getFullInformation(), full info query is...\n" + fullImageQuery2);

            dc.setQuery(fullImageQuery2);
            dc.runQuery();

            Vector returnList;

            if (dc.more())
            {
                debugOut("At least one element found.");
                // The size given here is only an initial capacity. The array built later holds
                // exactly the values found.
                returnList = new Vector(nFields*2);

                // build a FieldValue for each displayed field
                for (int i = 0; i < nFields; i++)
                {
                    try
                    {
                        // A column that is null is left out. A column that is absent throws, is
                        // logged, and the remaining fields are still read.
                        String returnValue = dc.getFieldByName(fieldNameList[i]);
                        if (returnValue != null) // only show those with some value...
                        {
                            // The label turns every underscore back into a space, so a column
                            // literally named "item_no" is shown as "item no".
                            returnList.addElement(new FieldValue(fieldIDList[i].intValue(),
                                fieldNameList[i].replace('_',' '), returnValue, false));
                        }
                    } catch (Exception e)
                    {
                        debugOut("Exception while attempting to gather data from field " + fieldNameList[i]);
                        debugOut (e.toString());
                    }
                }

                FieldValue[] r = new FieldValue[returnList.size()];
                returnList.copyInto(r);

                dc.close();
                return r;
            }
            else
            {
                debugOut("No matching elements.");
                dc.close();
                // No matching object gives an empty array, not null.
                return new FieldValue[0];
            }
        }
        else
        {
            debugOut("Database connect string not specified.");
            return new FieldValue[0];
        }
    }

    //--------------------------------------------------------------------------------------------
    // ThumbnailQueryResults methods
    //--------------------------------------------------------------------------------------------

    public Vector doThumbnailQuery(int groupID, String[] fields, FieldCriterion[] criteria,
                                   String[] sortFieldList, int firstThumb, int maxThumbs)
    {
        // Stays empty when mipProps is missing, and is replaced by an empty Vector on any failure.
        Vector returnRecords = new Vector();

        if (mipProps != null)
        {
            try
            {
                // Assemble the dots...
                String fromClause = " FROM " + IG_TABLE_GROUPS + ", " +
                    IG_TABLE_GROUP_IMAGE_MAP + ", " + IG_TABLE_OBJECT_IMAGE_MAP + ", " +
                    UCB_TABLE_DENORM + ", " + UCB_TABLE_ITEM_DERIV_IMG + ", " + UCB_TABLE_DIT_LEVEL1;

                // Links the group to the group-image map, the object-image map, the denormalized
                // item, the derived-image row and its level-one tile row. The listed tables are
                // joined by these equalities only.
                String whereClause = "";
                // Opens two parentheses. The outer one is closed after the optional criteria are
                // appended.
                whereClause += " WHERE (("  + IG_TABLE_GROUPS + ".GroupID = " + groupID + ")";
                whereClause += " AND (" + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)"; // group to GroupImageMap
                whereClause += " AND (" + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID = " + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID)"; // ...to ObjectImageMap
                whereClause += " AND (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + UCB_TABLE_DENORM + ".item_id)"; // ...to TABLE_DENORM
                whereClause += " AND (" + UCB_TABLE_DENORM + ".item_id = " + UCB_TABLE_ITEM_DERIV_IMG + ".item_id)";
                whereClause += " AND (" + UCB_TABLE_ITEM_DERIV_IMG + ".image_id = " + UCB_TABLE_DIT_LEVEL1 + ".image_id)";

                // An empty criteria string, for example when every criterion was skipped, adds
                // nothing to the where clause.
                if (criteria != null && criteria.length > 0)
                {
                    String tempCriteria = createCriteriaClause(criteria);
                    debugOut("Criteria string: " + tempCriteria);

                    if (!tempCriteria.equals(""))
                        whereClause += " AND (" + tempCriteria + ")";
                }

                // Closes the outer parenthesis opened at the start of the where clause.
                whereClause += ")"; // close the main parenthesis

                // build order by string
                String orderBy = "";

                // underscoreFields rewrites the caller's array in place and needs a non-null array
                // with non-null entries.
                sortFieldList = underscoreFields(sortFieldList);
                // createOrderBy drops empty and repeated names, so orderByFields can be empty and
                // then no ORDER BY is added.
                String orderByFields = createOrderBy(sortFieldList);

                if (orderByFields.length() > 0)
                    orderBy += " ORDER BY " + orderByFields;

                // Create the fieldString
                if (fields != null)
                {
                    // Null and empty names are dropped into a fresh array. Underscoring below
                    // therefore changes this copy, not the caller's fields.
                    Vector tempVector = new Vector();

                    for (int i = 0; i < fields.length; i++)
                    {
                        if (fields[i] != null && fields[i].length() > 0)
                            tempVector.addElement(fields[i]);
                    }

                    fields = new String[tempVector.size()];
                    tempVector.copyInto(fields);
                }
                else
                    fields = new String[0];

                fields = underscoreFields(fields);

                String fieldClause = "SELECT ";

                // Counts the requested columns, which tells processThumbnailResults where the
                // fixed columns begin.
                int fieldClauseLength = 0;
                for (int i = 0; i < fields.length; i++)
                {
                    if ((fields[i]) != null && (fields[i].length() > 0))
                    {
                        fieldClause += convertFieldName(fields[i]) + ", ";
                        fieldClauseLength++;
                    }
                }

                // Four fixed columns follow the requested ones. With two requested fields they sit
                // at indexes 2 (item_id), 3 (image_id), 4 (tile_width) and 5 (tile_height).
                fieldClause += UCB_TABLE_DENORM + ".item_id, " + UCB_TABLE_DIT_LEVEL1 + ".image_id, "
                    + UCB_TABLE_DIT_LEVEL1 + ".tile_width, " + UCB_TABLE_DIT_LEVEL1 + ".tile_height";

                // Sort columns are selected too, but after the fixed four, so they don't shift the
                // indexes processThumbnailResults reads.
                if (orderByFields.length() > 0)
                    fieldClause += ", " + orderByFields;

                debugOut("Thumbnail query:\n '" + fieldClause + fromClause + whereClause + orderBy + "'");

                // query the database
                returnRecords = processThumbnailResults(fieldClauseLength, fieldClause, fromClause,
                    whereClause, orderBy, firstThumb, maxThumbs);
            }
            catch (Exception e)
            {
                debugOut("Exception in doThumbnailQuery(), e: " + e);
                returnRecords = new Vector(0);
            }
        }

        return returnRecords;
    }

    public Vector doFreeTextThumbnailQuery(int groupID, String[] fields,
                                           String[] textStrings, String[] sortFieldList,
                                           int firstThumb, int maxThumbs)
    {
        // Same result rules as doThumbnailQuery: empty without mipProps or on failure.
        Vector returnRecords = new Vector();

        if (mipProps != null)
        {
            try
            {
                // Assemble the dots...
                String fromClause = " FROM " + IG_TABLE_GROUPS + ", " +
                    IG_TABLE_GROUP_IMAGE_MAP + ", " + IG_TABLE_OBJECT_IMAGE_MAP + ", " +
                    UCB_TABLE_DENORM + ", " + UCB_TABLE_ITEM_DERIV_IMG + ", " + UCB_TABLE_DIT_LEVEL1;

                String whereClause = "";
                whereClause += " WHERE (("  + IG_TABLE_GROUPS + ".GroupID = " + groupID + ")";
                whereClause += " AND (" + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)"; // group to GroupImageMap
                whereClause += " AND (" + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID = " + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID)"; // ...to ObjectImageMap
                whereClause += " AND (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + UCB_TABLE_DENORM + ".item_id)"; // ...to TABLE_DENORM
                whereClause += " AND (" + UCB_TABLE_DENORM + ".item_id = " + UCB_TABLE_ITEM_DERIV_IMG + ".item_id)";
                whereClause += " AND (" + UCB_TABLE_ITEM_DERIV_IMG + ".image_id = " + UCB_TABLE_DIT_LEVEL1 + ".image_id)";

                // Each whitespace-separated token of every string adds one ANY subquery. It
                // matches items linked through ReverseLookup to a Keywords row with exactly that
                // ValueText.
                if (textStrings != null && textStrings.length > 0)
                {
                    // Built on a copy of the whole where clause, which replaces whereClause once
                    // all tokens are added.
                    String keywordClause = whereClause + " AND (";

                    // Shared across all strings, so tokens from different strings are joined with
                    // AND as well: {"red barn", "oak"} needs all three keywords.
                    boolean first = true;
                    for (int i = 0; i < textStrings.length; i++)
                    {
                        StringTokenizer tk = new StringTokenizer(textStrings[i]);
                        while (tk.hasMoreTokens())
                        {
                            if (!first)
                                keywordClause += " AND ";

                            // single quotes in the keyword are doubled to keep it inside the SQL literal
                            keywordClause += "(" + UCB_TABLE_DENORM +
                            ".item_id = ANY (SELECT " + UCB_TABLE_DENORM + ".item_id FROM " +
                            "(ReverseLookup INNER JOIN Keywords ON ReverseLookup.ValueID = " +
                            "Keywords.ValueID) INNER JOIN " + UCB_TABLE_DENORM + " ON " +
                            "ReverseLookup.ObjectID = " + UCB_TABLE_DENORM + ".item_id WHERE " +
                            "(Keywords.ValueText = '" + tk.nextToken().replace("'", "''") + "')))";

                            first = false;
                        }
                    }

                    whereClause = keywordClause + ")";
                }

                // Closes the outer parenthesis opened at the start of the where clause.
                whereClause += ")"; // close the main parenthesis

                // build order by string
                String orderBy = "";

                // The caller's sort array is rewritten in place, as in doThumbnailQuery.
                sortFieldList = underscoreFields(sortFieldList);
                String orderByFields = createOrderBy(sortFieldList);

                if (orderByFields.length() > 0)
                    orderBy += " ORDER BY " + orderByFields;

                // Create the fieldString
                if (fields != null)
                {
                    // Null and empty names are dropped into a fresh array before underscoring, as
                    // in doThumbnailQuery.
                    Vector tempVector = new Vector();

                    for (int i = 0; i < fields.length; i++)
                    {
                        if (fields[i] != null && fields[i].length() > 0)
                            tempVector.addElement(fields[i]);
                    }

                    fields = new String[tempVector.size()];
                    tempVector.copyInto(fields);
                }
                else
                    fields = new String[0];

                fields = underscoreFields(fields);

                String fieldClause = "SELECT ";

                int fieldClauseLength = 0;
                for (int i = 0; i < fields.length; i++)
                {
                    if ((fields[i]) != null && (fields[i].length() > 0))
                    {
                        fieldClause += convertFieldName(fields[i]) + ", ";
                        fieldClauseLength++;
                    }
                }

                // The same four fixed columns follow the requested ones, at the offsets
                // processThumbnailResults expects.
                fieldClause += UCB_TABLE_DENORM + ".item_id, " + UCB_TABLE_DIT_LEVEL1 + ".image_id, "
                    + UCB_TABLE_DIT_LEVEL1 + ".tile_width, " + UCB_TABLE_DIT_LEVEL1 + ".tile_height";

                if (orderByFields.length() > 0)
                    fieldClause += ", " + orderByFields;

                debugOut("Free text thumbnail query:\n '" + fieldClause + fromClause + whereClause + orderBy + "'");

                // query the database
                returnRecords = processThumbnailResults(fieldClauseLength, fieldClause, fromClause,
                    whereClause, orderBy, firstThumb, maxThumbs);
            }
            catch (Exception e)
            {
                debugOut("Exception in doThumbnailQuery(), e: " + e);
                returnRecords = new Vector(0);
            }
        }

        return returnRecords;
    }

    /**
     * Runs the assembled clause pieces through JaguarInsight, wraps the rows in a UcbResultSet and
     * reads one page. It depends on the column layout both thumbnail queries build:
     * fieldClauseLength requested columns, then item_id, image_id, tile_width and tile_height.
     */
    protected Vector processThumbnailResults(int fieldClauseLength, String fieldClause,
                                                String fromClause, String whereClause,
                                             String orderBy, int firstThumb, int maxThumbs)
    {
        Vector returnRecords = new Vector();

        try
        {
            JaguarInsight jaguarInstance = new JaguarInsight(mipProps);

            Vector queryResults = jaguarInstance.doSimpleQuery(fieldClause, fromClause,
                whereClause, orderBy);

            UcbResultSet ucbRs = new UcbResultSet(queryResults);

            InsightSmartClientResults sclient = null;

            // Update total Records count
            totalRecords = ucbRs.getRecordCount();

            // Skip top results
            debugOut("Skipping " + firstThumb + " items.");
            // totalRecords, set just above from the whole result, reports the full match count,
            // not the page size. The result set is then positioned past firstThumb records before
            // reading.
            ucbRs.advanceToRecord(firstThumb);

            // build a vector of results
            int counter = 0;
            debugOut("Retrieving items.");
            // At most maxThumbs records are read, fewer if the results run out. A maxThumbs of 0
            // or less gives an empty page.
            while ((counter < maxThumbs) && (ucbRs.more()))
            {
                debugOut("Retreiving item " + counter);
                sclient = new InsightSmartClientResults();
                // Holds only the requested columns, in the order they were selected.
                sclient.fieldData = new String[fieldClauseLength];

                // store the requested fields
                for (int i = 0; i < fieldClauseLength; i++)
                    sclient.fieldData[i] = ucbRs.getColumnValueString(i);

                // The object and image ids come from the first two fixed columns; the thumbnail
                // size comes from the two tile columns after them.
                sclient.objectID = ucbRs.getColumnValueLong(fieldClauseLength);
                sclient.imageID = ucbRs.getColumnValueLong(fieldClauseLength + 1);
                // thumbnail size from the tile width and height columns
                sclient.thumbDimension = new Dimension(ucbRs.getColumnValueInt(fieldClauseLength + 2),
                    ucbRs.getColumnValueInt(fieldClauseLength + 3));

                // UCB collections are all still images
                sclient.mediaType = 1;

                // this thumbnail file is a special name
                sclient.thumbnailURL = "UCB THUMBNAIL";

                // Each result carries the connector's inherited collection locale.
                sclient.iscrLocale = collectionLocale;

                // increment the counters
                returnRecords.addElement(sclient);
                ucbRs.next();
                counter++;
            }
        }
        catch (Exception e)
        {
            debugOut("Exception in processThumbnailResults(): " + e);
            // Any failure discards the records already read and returns an empty Vector.
            returnRecords = new Vector(0);
        }

        // Sorting uses the natural order of the result objects, after paging. ORDER BY decides
        // which records fall in the page; compareTo decides their final order.
        Collections.sort(returnRecords);

        return returnRecords;
    }

    //--------------------------------------------------------------------------------------------
    // CriterionValue[] methods
    //--------------------------------------------------------------------------------------------

    /**
     *  Fetches a list of the values in one particular field in the database.
     *
     *  @param  fieldName     The field whose values are to be retrieved.
     *  @param  groupID       The ID of the image group to restrict the values to.
     *  @param  equivType     The type of equivalence relationship search to use (0 == no search,
     *                        retrieve all).
     *  @param  equivSearchValue
     *                        The value to use in the equivalence search to filter the results.
     *  @param  numRecords    The maximum number of unique values; if more are found, null is
     *                        returned (-1 == no limit).
     *  @param  clause        Not used.
     *
     *  @return A (CriterionValue[]) array ordered by the field, containing the unique non-empty
     *          values found in the specified field.
     */
    @Override
    public CriterionValue[] getUniqueList(String fieldName, int groupID, int equivType,
                                            String equivSearchValue, int numRecords, Vector clause)
     {
         // fieldName is used before the try block, so a null name throws to the caller instead of
         // returning an empty array.
         debugOut("In getUniqueList() with fieldName = " + fieldName);
         fieldName = fieldName.replace(' ', '_');
         // Returned as is when the query finds no rows or throws.
         CriterionValue[] uniqueList = new CriterionValue[0];
         DatabaseConnector dc = getDatabaseConnector();

         try
         {
             // build it...  "SELECT DISTINCT ... FROM ..."
             String equivalenceClause = "SELECT DISTINCT " + UCB_TABLE_DENORM + "." + fieldName;

             // Same table list and join chain as the thumbnail queries, so only values of items in
             // the group that have a level-one tile row are listed.
             String tableClause = " FROM " + IG_TABLE_GROUPS + ", " +
                 IG_TABLE_GROUP_IMAGE_MAP + ", " + IG_TABLE_OBJECT_IMAGE_MAP + ", " +
                 UCB_TABLE_DENORM + ", " + UCB_TABLE_ITEM_DERIV_IMG + ", " + UCB_TABLE_DIT_LEVEL1;

             // now add the group and join info
             String wClause = " WHERE (((" + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)=" +
                 groupID + ") AND (" + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)" +
                 " AND (" + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID = " + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID)" +
                 " AND (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + UCB_TABLE_DENORM + ".item_id)" +
                 " AND (" + UCB_TABLE_DENORM + ".item_id = " + UCB_TABLE_ITEM_DERIV_IMG + ".item_id)" +
                 " AND (" + UCB_TABLE_ITEM_DERIV_IMG + ".image_id = " + UCB_TABLE_DIT_LEVEL1 + ".image_id)";

             // The where clause is left with one parenthesis open so the optional equivalence
             // condition can go inside it; it is closed after that condition.
             equivalenceClause += tableClause + wClause;

             // add the equivalence search string, if specified
             if (equivType != 0 && equivSearchValue != null)
             {
                 String criteriaField = UCB_TABLE_DENORM + "." + fieldName;
                 // With lowercase mode on, the column is wrapped in LOWER. The value is then
                 // either lowercased here or flagged for createEquivalenceRelationshipClause to
                 // lowercase in SQL, as useLowerCaseCommandOnSearchValue chooses.
                 if (useLowerCaseCommand)
                    criteriaField = "LOWER(" + criteriaField + ")";

                 boolean searchValToLC = false;

                 // The search value is escaped before any case change, and is also escaped when
                 // lowercase mode is off.
                 String val = escapeSpecialCharacters(equivSearchValue);
                 if (useLowerCaseCommand)
                 {
                    if (val == null)
                        val = "LOWER('" + val + "')";
                    else if (useLowerCaseCommandOnSearchValue)
                        searchValToLC = true;
                    else
                        val = val.toLowerCase();
                 }

                 String equivClause = createEquivalenceRelationshipClause(criteriaField,
                     1, equivType, val, searchValToLC);

                 equivalenceClause += " AND " + equivClause;
             }

             equivalenceClause += ")";  // end inner parenthesis...

             // build it...  " ORDER BY field;"
             equivalenceClause += " ORDER BY " + UCB_TABLE_DENORM + "." + fieldName + ";";
             debugOut("getUniqueList query is:\n" + equivalenceClause);
             dc.setQuery(equivalenceClause);
             dc.runQuery();

             if (dc.more())
             {
                 Vector retValue = new Vector();
                 int uniqueCounter = 0;
                 while (dc.more())
                 {
                     // Read back by the underscored name, because the select list names the column
                     // without its table prefix.
                     CriterionValue cv = new StringCriterionValue(dc.getFieldByName(fieldName));

                     // Empty values are skipped, so the count can be smaller than the number of
                     // distinct rows.
                     if (cv != null && !cv.isEmpty())
                     {
                         retValue.addElement(cv);
                         uniqueCounter++;
                     }
                     dc.next();
                 }
                 debugOut(uniqueCounter + " elements found.");

                 // convert vector to a CriterionValue[]
                 uniqueList = new CriterionValue[uniqueCounter];

                 for (int i = 0; i < uniqueCounter; i++)
                     uniqueList[i] = (CriterionValue)retValue.elementAt(i);
             }
         }
         catch(Exception e) {debugOut("Exception in getUniqueList(): " + e);}
         dc.close();

         // -1, or any other negative value, means no limit. Otherwise exceeding the limit returns
         // null instead of a trimmed list: a limit of 50 with 51 values gives null, while a limit
         // of 0 with no values gives an empty array.
         if (numRecords > -1)
         {
             if (uniqueList.length > numRecords)
                 return null;    // too many unique values...
             else
                  return uniqueList;
         }
         else
             return uniqueList;
     }

    //--------------------------------------------------------------------------------------------
    // QueryResults methods
    //--------------------------------------------------------------------------------------------

    /**
     * Fetches a Vector of ImageInGroup objects from a group specified by groupID.
     *
     * @param   groupID           The ID of the image group who's images are to be fetched.
     * @param   sportsImageOrder  The profile ID.
     * @param   sportsGroupID     The collection ID.
     * @param   ck                The collection key given to each ImageInGroup.
     *
     * @return  A Vector of ImageInGroup objects.  This Vector is empty if no records could
     *          be retrieved (or if the query failed in some way).
     */
    @Override
    public Vector getImagesInGroup(int groupID, int sportsImageOrder, int sportsGroupID, CollectionKey ck)
    {
        // Returns an empty Vector when mipProps is missing or the query fails; rows read before a
        // failure are kept.
        debugOut("In getImagesInGroup.");
        Vector imageResults = new Vector();

        if (mipProps != null)
        {
            DatabaseConnector dc = getDatabaseConnector();

            try
            {
            // The profile table shares no join condition with the group-image map. Its conditions
            // only decide whether any rows come back, and DISTINCT removes the repeats that
            // joining the two tables produces.
            String tableClause = "SELECT DISTINCT " + IG_TABLE_GROUP_IMAGE_MAP + ".*" +
                " FROM " + IG_TABLE_GROUP_IMAGE_MAP +
                ", " + IG_TABLE_PROFILE +
                " WHERE (" + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID = " + groupID + ")" +
                " AND (" + IG_TABLE_PROFILE + ".ProfileID = " + sportsImageOrder + ")" +
                " AND (" + IG_TABLE_PROFILE + ".CollectionID = " + sportsGroupID + ")" +
                " ORDER BY " + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID";

            dc.setQuery(tableClause);
            debugOut("Query is:\n" + dc.getQuery());
            dc.runQuery();

            while (dc.more())
            {
                long objID = dc.getLongField("ObjectID");
                boolean mpdSeries = false;

                long imID = dc.getLongField("ImageID");
                // The MpdSeries column is optional: if reading it fails for any reason, the image
                // is treated as not part of such a series.
                try {mpdSeries = dc.getBooleanField("MpdSeries"); }
                catch(Exception e) {mpdSeries = false;}

                // One JTIP lookup per image, which can be null (for example for image id 0), is
                // attached to each ImageInGroup.
                Vector jtipVector = getJtipImages(imID);
                ImageInGroup oct = new ImageInGroup(objID, imID, mpdSeries, ck, jtipVector);
                imageResults.addElement(oct);
                dc.next();
            }
            }
            catch (Exception e) {debugOut("Exception in getImagesInGroup(): " + e);}

            dc.close();
        }

        return imageResults;
    }

    //--------------------------------------------------------------------------------------------
    // ImageSeries method
    //--------------------------------------------------------------------------------------------

    /**
     * This function can be used to retrieve an ImageSeries object with its slides.
     *
     * @param   seriesID    The ID of the series to retrieve.
     */
    @Override
    public ImageSeries getImageSeries(int seriesID, int maxRecordsToReturn,
        int firstRecordIndex)
    {
        debugOut("In getImageSeries(" + seriesID + ", " + maxRecordsToReturn + ")");
        // Stays null when no series row matches or the first query fails.
        ImageSeries imageSeriesObject = null;
        DatabaseConnector dc = getDatabaseConnector();

        try
        {
            String query = "SELECT " + IG_TABLE_IMAGE_SERIES + ".*, " + IG_TABLE_GROUPS + ".Name" +
                " FROM " + IG_TABLE_GROUPS + " INNER JOIN " + IG_TABLE_IMAGE_SERIES +
                " ON " + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_IMAGE_SERIES + ".GroupID" +
                " WHERE (ImageSeriesID = " + seriesID + ");";
            dc.setQuery(query);
            dc.runQuery();

            // Only the first series row is used.
            if (dc.more())
            {
                String seriesName = dc.getFieldByName("SeriesName");

                imageSeriesObject = new ImageSeries(seriesName, seriesID);
                // Slides are added to the Vector returned by getSlideVector; nothing else attaches
                // them to the series.
                Vector slideVector = imageSeriesObject.getSlideVector();
                // Closed before the connector is reused for the slide query.
                dc.close();

                // build and issue a second query for the slides in the image series...
                query = "SELECT " + IG_TABLE_IMAGE_SERIES_SLIDES + ".*, " +
                    IG_TABLE_IMAGE_SERIES_SLIDES + ".DisplayOrder" +
                    " FROM " + IG_TABLE_IMAGE_SERIES_SLIDES +
                    " WHERE (" + IG_TABLE_IMAGE_SERIES_SLIDES + ".ImageSeriesID = " + seriesID + ")" +
                    " ORDER BY " + IG_TABLE_IMAGE_SERIES_SLIDES + ".DisplayOrder;";
                dc.setQuery(query);
                debugOut("Query is: " + dc.getQuery());
                dc.runQuery();

                // get the slide information
                int temp = -1;
                // Keeps only rows whose DisplayOrder is higher than every one before it. Orders 1,
                // 2, 2, 3 give three slides, and a first row with order -1 or lower is skipped.
                while (dc.more())
                {
                    int thisDisplayOrder = dc.getIntegerFieldByName("DisplayOrder");

                    if (thisDisplayOrder > temp)
                    {
                        temp = thisDisplayOrder;

                        long objectID = dc.getLongField("ObjectID");
                        long imageID = dc.getLongField("ImageID");
                        int resolution = dc.getIntegerFieldByName("Resolution");
                        Rectangle ROI = new Rectangle(dc.getIntegerFieldByName("XPosition"),
                            dc.getIntegerFieldByName("YPosition"),
                            dc.getIntegerFieldByName("Width"),
                            dc.getIntegerFieldByName("Height"));

                        // Width and height both -1 mean no region, so ROI becomes null. Only one
                        // of them being -1, for example width -1 with height 50, keeps the
                        // rectangle.
                        if (ROI.width == -1 && ROI.height == -1)
                            ROI = null;

                        Point topLeft = new Point(dc.getIntegerFieldByName("ViewLeft"),
                            dc.getIntegerFieldByName("ViewTop"));

                        // Both coordinates -1 mean no view position; a single -1 keeps the point.
                        if (topLeft.x == -1 && topLeft.y == -1)
                            topLeft = null;

                        Dimension totalSize = new Dimension(
                            dc.getIntegerFieldByName("TotalWidth"),
                            dc.getIntegerFieldByName("TotalHeight"));

                        // Both sizes -1 mean no total size; a single -1 keeps the dimension.
                        if (totalSize.width == -1 && totalSize.height == -1)
                            totalSize = null;

                        // Only a stored 1 counts as true, here and for the maximized and minimized
                        // flags; any other number is false.
                        boolean enabled = (dc.getIntegerFieldByName("Enabled") == 1);
                        int linkCount = dc.getIntegerFieldByName("LinkCount");
                        boolean maximized = (dc.getIntegerFieldByName("Maximized") == 1);
                        boolean minimized = (dc.getIntegerFieldByName("Minimized") == 1);

                        // Each slide gets an empty collection key wrapper and a null for the
                        // argument after linkCount, whatever the stored row holds.
                        ImageSeriesSlide thisSlide = new ImageSeriesSlide(seriesID,
                            objectID, imageID, new CollectionKeyWrapper("", "", null), resolution,
                            ROI, topLeft, totalSize, enabled, linkCount, null, maximized, minimized);

                        debugOut("Adding: " + thisSlide);
                        slideVector.addElement(thisSlide);
                    }

                    // if we got this far, the slide information was retrieved successfully.
                    dc.next();
                }
            }
        }
        catch (Exception e) {debugOut("Exception in getImageSeries: " + e);}
        dc.close();

        return imageSeriesObject;
    }

    //--------------------------------------------------------------------------------------------
    // Utilities
    //--------------------------------------------------------------------------------------------

    /**
     *  A utility function used by the classes in this package to display
     *  debug output, if needed.
     *
     *  @param  output  The String to be output.
     */
    @Override
    protected void debugOut(String output)
    {
        // Every message is prefixed with COMPONENT_CODE, for example "UCBConnector: in
        // getFuzzyDateConversion().", and sent at DEBUG_LEVEL.
        Debug.debugOut(COMPONENT_CODE + ": " + output, DEBUG_LEVEL);
    }

    /**
     *  Utility routine for converting a String[] of field names from UCB format
     *  "Project Name" to DB format "Project_Name".
     *
     *  @param  fields     The field names that need underscores applied.
     *
     *  @return The same array (operated on "in place") whose field names have been
     *          underscored.
     */
    protected String[] underscoreFields(String[] fields)
    {
    // Precondition: the array and each entry are non-null, or a NullPointerException follows.
    for (int i=0; i < fields.length; i++)
        fields[i] = fields[i].replace(' ', '_');

    return fields;
    }

    /**
     * Builds the SQL criteria clause for the given criteria.
     */
    @Override
    protected String createCriteriaClause(FieldCriterion[] criteria)
    {
        // Criteria are written in array order, each branch keyed on the criterion's class. A
        // criterion that matches no branch, or whose branch produces nothing, adds no text.
        StringBuffer retString = new StringBuffer();

        if (criteria != null)
        {
            UcbTreeNodeFieldCriterion utnfc;
            for (int i = 0; i < criteria.length; i++)
            {
                FieldCriterion fc = criteria[i];

                if (fc != null && fc instanceof UcbTreeNodeFieldCriterion)
                {
                    // Tree, Mvi and Mpd criteria get an operator whenever they are not first in
                    // the array. The later branches add one only when text has already been
                    // written.
                    utnfc = (UcbTreeNodeFieldCriterion)fc;

                    // add the appropriate boolean operator

                    if (i > 0)
                    {
                        // Operator 1 is written as AND; any other value becomes OR.
                        if (utnfc.booleanOperator == 1)
                            retString.append(" AND ");
                        else
                            retString.append(" OR ");
                    }

                    // put the relevant info in here to fetch the images...
                    // ...between the L and R bounds on a given field.
                    retString.append("(");

                    // Matches items linked to any subject whose left_v lies within the node's
                    // visit bounds. BETWEEN is inclusive, so bounds 10 and 25 match left_v 10
                    // through 25.
                    retString.append("EXISTS (SELECT * FROM " + UCB_TABLE_SUBJECT_OBJECT +
                        " WHERE left_v BETWEEN " + utnfc.leftVisitation + " AND " +
                        utnfc.rightVisitation + " AND " + UCB_TABLE_SUBJECT_OBJECT + ".item_id = " +
                        UCB_TABLE_DENORM + ".item_id)");

                    retString.append(")");
                }

                else if (fc != null && fc instanceof MviFieldCriterion)
                {
                    // Only the criterion's type and operator matter here; the condition tests the
                    // map's MviSeries flag.
                    MviFieldCriterion mfc = (MviFieldCriterion) fc;

                    if (i > 0)
                    {
                        if (mfc.booleanOperator == 1)
                            retString.append(" AND ");
                        else
                            retString.append(" OR ");
                    }

                    retString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries = 1)");
                }

                else if (fc != null && fc instanceof MpdFieldCriterion)
                {
                    // Like the Mvi branch, this tests a series flag, here MpdSeries, and ignores
                    // any field or value.
                    MpdFieldCriterion mfc = (MpdFieldCriterion) fc;

                    if (i > 0)
                    {
                        if (mfc.booleanOperator == 1)
                            retString.append(" AND ");
                        else
                            retString.append(" OR ");
                    }

                    retString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries = 1)");
                }

                else if (fc != null && fc instanceof AudioFieldCriterion)
                {
                    // Audio, video and QTVR criteria each map to a fixed MediaType value on the
                    // image files table: 2, 3 and 4.
                    AudioFieldCriterion afc = (AudioFieldCriterion) fc;

                    if (retString.length() > 0)
                    {
                        if (afc.booleanOperator == 1)
                            retString.append(" AND ");
                        else
                            retString.append(" OR ");
                    }

                    retString.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " +
                        2 + ")");
                }

                else if (fc != null && fc instanceof VideoFieldCriterion)
                {
                    VideoFieldCriterion vfc = (VideoFieldCriterion) fc;

                    if (retString.length() > 0)
                    {
                        if (vfc.booleanOperator == 1)
                            retString.append(" AND ");
                        else
                            retString.append(" OR ");
                    }

                    retString.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " +
                        3 + ")");
                }

                else if (fc != null && fc instanceof QtvrFieldCriterion)
                {
                    QtvrFieldCriterion qfc = (QtvrFieldCriterion) fc;

                    if (retString.length() > 0)
                    {
                        if (qfc.booleanOperator == 1)
                            retString.append(" AND ");
                        else
                            retString.append(" OR ");
                    }

                    retString.append("(" + IG_TABLE_IMAGE_FILES + ".MediaType = " +
                        4 + ")");
                }

                // handle fuzzy date criteria
                else if (fc != null && fc instanceof FuzzyDateFieldCriterion && fc.fieldMapping != null)
                {
                    // Requires a non-null field mapping (checked in the branch test) and the
                    // inherited supportsFuzzyDates flag. When the flag is off, the criterion is
                    // dropped without adding anything.
                    if (supportsFuzzyDates)
                    {
                        FuzzyDateFieldCriterion ffc = (FuzzyDateFieldCriterion) fc;

                        // The record's whole range must lie inside the searched range: with start
                        // 100 and end 200, early_j 120 and late_j 180 match, while early_j 90 does
                        // not.
                        String newCriteria = "(" +
                            convertFieldName("early_j") + " >= " +
                            ffc.getStartJulian() +
                                " AND " +
                             convertFieldName("late_j") + " <= " +
                            ffc.getEndJulian() + ")";

                        if (newCriteria.length() > 0)
                        {
                            if (retString.length() > 0)
                            {
                                if (ffc.booleanOperator == 1)
                                    retString.append(" AND ");
                                else
                                    retString.append(" OR ");
                            }

                            retString.append("(" + newCriteria + ")");
                        }
                    }
                }

                // handle link field criteria... try to exclude those with no relationship
                // unless they carry a fuzzy date range.
                else if (fc != null && fc instanceof LinkFieldCriterion &&
                 (fc.relationship != 0 ||
                    ((LinkFieldCriterion) fc).getFuzzyDateJulianRange() != null) &&
                    fc.fieldMapping != null && fc.fieldMapping instanceof LinkFieldMapping)
                {
                    // Link criteria apply when they have a relationship or a fuzzy date range, and
                    // their mapping is a LinkFieldMapping. Both forms match images through an ANY
                    // subquery on IRLINKREPOSITORY, limited by createLinkCodeClause to the
                    // criterion's collection key, client addresses and user group shells.
                    LinkFieldCriterion lfc = (LinkFieldCriterion) fc;
                    String newCriteria = "";

                    // if it is a fuzzy date criterion check if it is fuzzy date searchable...
                    if (lfc.getFuzzyDateJulianRange() != null)
                    {
                        // A date range on a mapping that isn't fuzzy-date searchable leaves
                        // newCriteria empty, so the criterion adds nothing.
                        if (lfc.fieldMapping.isFuzzyDateSearchable())
                        {
                            // The range columns use the same "_Start" and "_End" suffixes that
                            // getFuzzyDateConversion produces for non-Julian names.
                            String tempCriterion = underscoreFieldName(fc.fieldMapping.fieldName);

                            newCriteria = "(" + IG_TABLE_OBJECT_IMAGE_MAP +
                            ".ImageID = ANY (" +
                                "SELECT ImageID FROM " +
                                "IRLINKREPOSITORY" +
                                " WHERE " +
                                createLinkCodeClause(lfc.getCollectionKey(), lfc.getClientIP(),
                                lfc.getLocalClientIP(), lfc.getUserGroupShells()) +
                                    " AND " +
                                tempCriterion + "_Start >= " +
                                lfc.getFuzzyDateJulianRange().getStartJulian() +
                                    " AND " +
                                tempCriterion + "_End <= " +
                                lfc.getFuzzyDateJulianRange().getEndJulian() + "))";
                        }
                    }
                    // if it is not a fuzzy date criterion it must be a textual criterion...
                    else
                    {
                        // Text link criteria go through the same lowercase handling as the general
                        // branch below, so both compare values alike.
                        String tempCriterion;
                        if (useLowerCaseCommand)
                            tempCriterion = "(LOWER(" + underscoreFieldName(fc.fieldMapping.fieldName) + "))";
                        else
                            tempCriterion = "(" + underscoreFieldName(fc.fieldMapping.fieldName) + ")";

                        boolean searchValToLC = false;

                        String val = escapeSpecialCharacters(fc.equivalence.getSearchValue());
                        if (useLowerCaseCommand)
                        {
                            if (val == null)
                                val = "LOWER('" + val + "')";
                            else if (useLowerCaseCommandOnSearchValue)
                                searchValToLC = true;
                            else
                                val = val.toLowerCase();
                        }

                        newCriteria = "(" + IG_TABLE_OBJECT_IMAGE_MAP +
                            ".ImageID = ANY (" +
                            "SELECT ImageID FROM " +
                            "IRLINKREPOSITORY" +
                            " WHERE " +
                            createLinkCodeClause(lfc.getCollectionKey(), lfc.getClientIP(),
                            lfc.getLocalClientIP(), lfc.getUserGroupShells()) +
                                " AND " +
                            createEquivalenceRelationshipClause(tempCriterion,
                            1,
                            fc.relationship, val, searchValToLC) + "))";
                    }

                    // Empty text is skipped, and an operator is added only when something was
                    // already written.
                    if (newCriteria.length() > 0)
                    {
                        if (retString.length() > 0)
                        {
                            if (lfc.booleanOperator == 1)
                                retString.append(" AND ");
                            else
                                retString.append(" OR ");
                        }

                        retString.append(newCriteria);
                    }
                }
                // all other criteria
                else if (fc != null && fc.field != null && fc.relationship != 0 &&
                    fc.field.fieldType!= 0)
                {
                    // add the appropriate boolean operator
                    if (retString.length() > 0)
                    {
                        // General criteria need a field whose type is not 0 and a relationship
                        // that is not 0. The first written condition gets no operator, even if
                        // earlier criteria were skipped.
                        if (fc.booleanOperator == FieldCriterion.AND)
                            retString.append(" AND ");
                        else
                            retString.append(" OR ");
                    }
                    // paren values group neighbouring criteria: A with paren 1 followed by B with
                    // paren 2 gives "((A) OR (B))" when B's operator is OR.
                    if (fc.paren == 1)
                        retString.append("(");

                    retString.append("(");

                    String queryRestriction;
                    if (useLowerCaseCommand)
                        queryRestriction = "LOWER(" + convertFieldName(fc.field.fieldName) + ")";
                    else
                        queryRestriction = convertFieldName(fc.field.fieldName);

                    boolean searchValToLC = false;

                    // Escaped first, then lowercased in Java or flagged for SQL-side lowercasing,
                    // as in getUniqueList.
                    String val = escapeSpecialCharacters(fc.equivalence.getSearchValue());
                    if (useLowerCaseCommand)
                    {
                        if (val == null)
                            val = "LOWER('" + val + "')";
                        else if (useLowerCaseCommandOnSearchValue)
                            searchValToLC = true;
                        else
                            val = val.toLowerCase();
                    }

                    retString.append(createEquivalenceRelationshipClause(queryRestriction,
                        1, fc.relationship, val, searchValToLC));

                    retString.append(")");

                    if (fc.paren == 2)
                        retString.append(")");
                }
            }
        }

        return retString.toString();
    }

    /**
     * Maps a sort field to its column; ImageID sorts on the dit_level1 image_id.
     *
     */
    @Override
    protected String convertSortField(String sortField)
    {
        // The ImageID match ignores case. Other names are prefixed with the denormalized table
        // without underscoring, so callers underscore them first, as both thumbnail queries do.
        if (sortField.equalsIgnoreCase("ImageID"))
            return UCB_TABLE_DIT_LEVEL1 + ".image_id";

        return UCB_TABLE_DENORM + "." + sortField;
    }

    /**
     * Maps the fieldName to its corresponding field in the database... through connector interface.
     */
    @Override
    protected String convertFieldName(String fieldName)
    {
        // Null or empty names map to an empty string. Other names except ImageID pass through
        // underscoreFieldName and get the denormalized table prefix.
        if (fieldName == null || fieldName.length() == 0)
            return "";

        if (fieldName.equalsIgnoreCase("ImageID"))
            return UCB_TABLE_DIT_LEVEL1 + ".image_id";

        return UCB_TABLE_DENORM + "." + underscoreFieldName(fieldName);
    }

    /**
     * Creates UCB specific sort field list, skipping empty and duplicate fields.
     */
    @Override
    protected String createOrderBy(String[] sortFieldList)
    {
        // Returns an empty string for a null or empty list, and callers then omit ORDER BY.
        // Duplicates are detected by exact, case-sensitive comparison with earlier entries:
        // {"Title", "", "Title", "Date"} yields the denormalized Title column, then Date.
        String temp1 = "";
        int fieldCounter = 0;

        if (sortFieldList != null)
        {
            for (int i = 0; i < sortFieldList.length; i++)
            {
                // double check to see if it is a valid field name.
                boolean validFieldName = true;
                if (sortFieldList[i] == null || sortFieldList[i].equals(""))
                    validFieldName = false;
                else
                {
                    for (int j = 0; j < i; j++)
                    {
                        if (sortFieldList[j] != null)
                        {
                            if (sortFieldList[i].equals(sortFieldList[j]))
                                validFieldName = false;
                        }
                    }

                    if (validFieldName)
                    {
                        if (fieldCounter > 0)
                            temp1 += ", ";

                        temp1 += convertSortField(sortFieldList[i]);
                        fieldCounter++;
                    }
                }
            }

        }

        return temp1;
    }

}
