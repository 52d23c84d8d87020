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
 * <p> This class isolates UCB Specific functionality from the rest of Insight Server.  It subclasses the
 * functional defaults provided by InsightBackendConnector in most cases, and overrides them to add UCB-specific
 * functionality. </p>
 */
public class UcbSupportConnector extends InsightBackendConnector
{
    //Constants
    public  static final    int                 DEBUG_LEVEL             = 3;
    public                  String              VERSION_ID              = "1.82 (09August2001)";
    public                  String              COMPONENT_CODE          = "UCBConnector";
    protected               Properties          mipProps                = null;

    // ucb.properties configurable table names
    protected               Properties          ucbTableNames           = null;
    // default values
    public                  String      UCB_TABLE_DENORM                = "luci_denorm";
    public                  String      UCB_TABLE_ITEM_DERIV_IMG        = "item_deriv_img";
    public                  String      UCB_TABLE_DIT_LEVEL1            = "dit_level1";
    public                  String      UCB_TABLE_SUBJECT_OBJECT        = "luci_subject_object";
    /**
     * Creates a new UcbSupportConnector.
     *
     * @param parameters The connector parameters passed to the superclass.
     * @param mipProps The MIP properties used to reach the UCB archive.
     * @param ucbTableNames The configured UCB table names, or null for the defaults.
     */
    public UcbSupportConnector(Hashtable parameters, Properties mipProps, Properties ucbTableNames)
    {
        // The superclass is set up before these fields are copied into it.
        super(parameters);
        // These instance fields shadow the superclass fields of the same name, so the values are
        // also written into the superclass copy for code that reads it there.
        super.VERSION_ID = VERSION_ID;
        super.COMPONENT_CODE = COMPONENT_CODE;
        this.mipProps = mipProps;
        this.ucbTableNames = ucbTableNames;
        // Runs after the defaults are assigned, so any name missing from the properties keeps its
        // default.
        setTableNames(ucbTableNames);
    }

    /**
     * Gets the version ID of this connector
     *
     * @returns The version ID of this connector
     */
    public String getVersionId()
    {
        return VERSION_ID;
    }

    /**
     * Gets the name of this implementation
     *
     * @returns The name of this implementation
     */
    public String getImplementationName()
    {
        // The label includes the database connector type reported by the generator.
        return "UCB " + dbConnectorGenerator.getConnectorTypeString() + " Insight Backend";
    }

    /**
     * Set table names from properties file
     */
    protected void setTableNames(Properties tableProps)
    {
        // With no properties, all four default table names stay in use.
        if (tableProps!=null)
        {
            // Each key falls back to the current value, so only the tables named in the file are
            // replaced.
            UCB_TABLE_DENORM = tableProps.getProperty("DenormTable", UCB_TABLE_DENORM);
            UCB_TABLE_ITEM_DERIV_IMG = tableProps.getProperty("ItemDerivImgTable", UCB_TABLE_ITEM_DERIV_IMG);
            UCB_TABLE_DIT_LEVEL1 = tableProps.getProperty("DitLevel1Table", UCB_TABLE_DIT_LEVEL1);
            UCB_TABLE_SUBJECT_OBJECT = tableProps.getProperty("SubjectObjectTable", UCB_TABLE_SUBJECT_OBJECT);
        }
    }

    /**
     * Returns true if this backend supports fuzzy dates
     *
     * @returns True if this backend supports fuzzy dates
     */
    public boolean getFuzzyDateSupport()
    {
        // Always true for this backend, so fuzzy-date criteria are converted.
        return true;
    }

    /**
     * Convert a fuzzy date search criterion for special handling.
     * The given fuzzy date criterion is transformed into a pair of julian
     * range criteria on the start and end date fields.
     *
     * @param fc A fuzzy date criterion to possibly convert
     * @param fuzzyDate A fuzzy date string to convert.
     */
    public FieldCriterion[] getFuzzyDateConversion(FieldCriterion fc, String fuzzyDate)
    {
        // This overload uses the field-derived _Start/_End column names rather than the UCB
        // early_j/late_j columns.
        return getFuzzyDateConversion(fc, fuzzyDate, false);
    }
    public FieldCriterion[] getFuzzyDateConversion(FieldCriterion fc, String fuzzyDate,
            boolean ucbFields)
    {
        FieldCriterion fc2[] = null;
        String fieldStart;
        String fieldEnd;
        FuzzyDateJulianRange range;
        
        if (fc != null && fc.field != null && fc.field.date) {
            debugOut("in getFuzzyDateConversion().");
            try {
                range = UcbFuzzyDateMachine.getFuzzyDateJulianRange(fuzzyDate);
                if (range != null) {
                    // In UCB mode the fixed early_j and late_j columns are used. Otherwise
                    // "<field>_Start" and "<field>_End" are derived from the field name, so "Date"
                    // becomes Date_Start and Date_End.
                    if (ucbFields) {
                        fieldStart = "early_j";
                        fieldEnd = "late_j";
                    }
                    else {
                        fieldStart = fc.field.fieldName + "_Start";
                        fieldEnd = fc.field.fieldName + "_End";
                    }
                    // The date criterion becomes two criteria: start on the early field and end on
                    // the late field. The pair keeps the caller's boolean operator for joining to
                    // earlier criteria.
                    fc2 = new FieldCriterion[2];
                    // Paren 1 opens a parenthesis before this criterion in createCriteriaClause,
                    // and paren 2 on the second criterion closes it. Together they group the pair
                    // as one unit.
                    fc2[0] = new FieldCriterion(fc.booleanOperator,
                            FieldCriterion.GREATER_THAN_EQUALTO,
                            new StringCriterionValue(""+range.getStartJulian()),
                            FieldCriterion.LEFT_PAREN);
                    // Field ID -1 marks a field that is not looked up in the field table. Only its
                    // name is used to build the column.
                    fc2[0].field = new Field(-1, fieldStart, Field.TYPE_INTEGER);
                    // Operator 1 is appended as AND by createCriteriaClause, so both bounds must
                    // match.
                    fc2[1] = new FieldCriterion(FieldCriterion.AND,
                            FieldCriterion.LESS_THAN_EQUALTO,
                            new StringCriterionValue(""+range.getEndJulian()),
                            FieldCriterion.RIGHT_PAREN);
                    fc2[1].field = new Field(-1, fieldEnd, Field.TYPE_INTEGER);
                }
            }
            catch (Exception e) {
                debugOut("Exception in getFuzzyDateConversion(): " + e);
            }
        }
        // Returns null when the criterion is not a date field, the string gives no range, or
        // conversion throws. Callers must treat null as no conversion.
        return fc2;
    }

    /**
     * Determines if the UCB archive supports lexicon trees.
     * This method tries the thesaurus list and a ThesaurusNodeData
     * object to test for support of lexicon trees.  If there is no
     * support for lexicon trees in UCB, this method returns false.
     *
     * @return  boolean indicating the level of support for lexicon trees.
     */
    public boolean getLexiconTreeSupport()
    {
        // Without MIP properties the archive cannot be reached, and lexicon trees are reported as
        // unsupported.
        if (mipProps != null)
        {
            try
            {
                // These two calls only probe whether the thesaurus library is present and working.
                // Their results are not used.
                ThesaurusInsight.getThesaurusList();
                new ThesaurusNodeData("test", 0, 0, 0, 0, 0, 0);
                return true;
            }
            catch (Error err)
            {
                debugOut("Lexicon trees not supported, err: " + err);
                return false;
            }
            catch (Exception exp)
            {
                debugOut("Lexicon trees not supported, exp: " + exp);
                return false;
            }
        }
        else
            return false;

    }

    /**
     * Returns a list of thesaurus names in the archive
     *
     * @return  A list of thesaurus names in the archive
     */
    public String[] getThesaurusList()
    {
        // Unlike the other thesaurus calls, this one does not check for MIP properties first.
        return ThesaurusInsight.getThesaurusList();
    }

    /**
     * Gets a list of top level nodes in a given lexicon hierarchical thesaurus
     *
     * @param thesaurusName  The name of the lexicon hierarchical thesaurus
     *
     * @return a list of top level nodes in a given lexicon hierarchical thesaurus
     */
    public Vector getTopLevelNodes(String thesaurusName)
    {
        // lTreeNodes variable is a list of UcbHierarchyNodeData objects, the actual return value
        Vector lTreeNodes = new Vector();
        // ThesaurusInsight object is a UCB object that does most of the lexicon tree functions
        ThesaurusInsight thesaurus;

        // if there are no mip properties then we obviously cannot contact
        // the UCB archive and execute commands on it...
        // make sure there are mip.properties available.
        if (mipProps != null)
        {
            // create our Thesaurus Insight object to handle all of our needs
            // on this search
            thesaurus = new ThesaurusInsight(thesaurusName, mipProps);
            // execute a tree top search on the UCB archive, this returns a list of
            // ThesaurusNodeData objects whose first element is the top level node
            Vector tNodeData = thesaurus.doTreePathSearch((ThesaurusNodeData)null);

            // the index 0 element is the top level node
            if (tNodeData != null)
            {
                // The first element is the top node, and the rest of the path vector is counted as
                // its children. A 5-element result gives a child count of 4.
                ThesaurusNodeData nodeData = (ThesaurusNodeData)tNodeData.firstElement();

                // Convert UCB's ThesaurusNodeData object to a UcbHierarchyNodeData
                // object that insight can actually use and display properly.
                lTreeNodes.addElement(
                    new UcbHierarchyNodeData(thesaurusName,
                        nodeData.string(),
                        nodeData.getNodeId(),
                        nodeData.getParentNodeId(),
                        nodeData.getLeftVisit(),
                        nodeData.getRightVisit(),
                        nodeData.getDepth(),
                        tNodeData.size() - 1));
            }
        }
        //return the results
        return lTreeNodes;
    }

    /**
     * Performs a query on a given lexicon tree with a term, typically the
     * nodeData name value.
     *
     * @param thesaurusName  The name of the lexicon hierarchical thesaurus
     * @param term  The term to search on
     *
     * @return a list of nodes matching the search term in a given lexicon hierarchical thesaurus
     */
    public Vector doTermSearch(String thesaurusName, String term)
    {
        // lTreeNodes variable is a list of UcbHierarchyNodeData objects, the actual return value
        Vector lTreeNodes = new Vector();
        // ThesaurusInsight object is a UCB object that does most of the lexicon tree functions
        ThesaurusInsight thesaurus;

        // if there are no mip properties then we obviously cannot contact
        // the UCB archive and execute commands on it...
        // make sure there are mip.properties available.
        if (mipProps != null)
        {
            // create our Thesaurus Insight object to handle all of our needs
            // on this search
            thesaurus = new ThesaurusInsight(thesaurusName, mipProps);
            // execute a search on the UCB archive on a given term,
            // this returns a list of ThesaurusNodeData objects, this list
            // might contain multiple matches.
            Vector tNodeData = thesaurus.doTermSearch(term);

            // if we have at least one element then continue....
            if (tNodeData != null)
            {
                // Convert UCB's ThesaurusNodeData object to a UcbHierarchyNodeData
                // object that insight can actually use and display properly.
                for (int i=0; i<tNodeData.size(); i++)
                {
                    // Each match keeps its own total child count, unlike getTopLevelNodes.
                    ThesaurusNodeData nodeData = (ThesaurusNodeData)tNodeData.elementAt(i);

                    lTreeNodes.addElement(
                        new UcbHierarchyNodeData(thesaurusName,
                            nodeData.string(),
                            nodeData.getNodeId(),
                            nodeData.getParentNodeId(),
                            nodeData.getLeftVisit(),
                            nodeData.getRightVisit(),
                            nodeData.getDepth(),
                            nodeData.getTotalChildCount()));
                }
            }
        }
        //return the results
        return lTreeNodes;
    }

    /**
     * Searches for a node and path from the level 1 node to an arbitrary given node.
     * Inserts any ancestor nodes back to the top in the tree path.
     *
     * @param  ltnd  The node to search with.  This method assumes that the thesaurus
     * name is contained within the node data.  If this is not inteneded, then use the
     * overloaded equivalent of this method.
     *
     * @returns A list of nodes matching the search term in a given lexicon hierarchical thesaurus
     */
    public Vector doTreePathSearch(UcbHierarchyNodeData ltnd)
    {
        // Returns null for a null node. The two-argument form returns an empty vector instead.
        Vector toReturn = null;

        if (ltnd != null)
        {
            toReturn = doTreePathSearch(ltnd.getHierarchyName(), ltnd);
        }

        return toReturn;
    }

    /**
     * Searches for a node and path from the level 1 node to an arbitrary given node.
     * Inserts any ancestor nodes back to the top in the tree path.
     *
     * @param  thesaurusName  The name of the lexicon hierarchical thesaurus
     * @param  ltnd  The node to search with, or null for the top of the tree.
     *
     * @returns A list of nodes matching the search term in a given lexicon hierarchical thesaurus
     */
    public Vector doTreePathSearch(String thesaurusName, UcbHierarchyNodeData ltnd)
    {
        // lTreeNodes variable is a list of UcbHierarchyNodeData objects, the actual return value
        Vector lTreeNodes = new Vector();
        // ThesaurusInsight object is a UCB object that does most of the lexicon tree functions
        ThesaurusInsight thesaurus;

        // if there are no mip properties then we obviously cannot contact
        // the UCB archive and execute commands on it...
        // make sure there are mip.properties available.
        if (mipProps != null)
        {
            // create our Thesaurus Insight object to handle all of our needs
            // on this search
            thesaurus = new ThesaurusInsight(thesaurusName, mipProps);

            // execute a path search on the UCB archive for the given node,
            // this returns a list of ThesaurusNodeData objects.
            ThesaurusNodeData tnd = null;
            // A null node is passed through as null, which asks the library for the top of the
            // tree.
            if (ltnd != null)
            {
                tnd = new ThesaurusNodeData(ltnd.getNodeName(),
                    ltnd.getNodeID(), ltnd.getParentNodeID(),
                    ltnd.getLeftVisit(), ltnd.getRightVisit(),
                    ltnd.getDepth(), ltnd.getTotalChildCount());
            }
            Vector tNodeData = thesaurus.doTreePathSearch(tnd);

            // if we have at least one element then continue....
            if (tNodeData != null)
            {
                // Convert UCB's ThesaurusNodeData object to a UcbHierarchyNodeData
                // object that insight can actually use and display properly.
                for (int i=0; i<tNodeData.size(); i++)
                {
                    ThesaurusNodeData nodeData = (ThesaurusNodeData)tNodeData.elementAt(i);

                    lTreeNodes.addElement(
                        new UcbHierarchyNodeData(thesaurusName,
                            nodeData.string(),
                            nodeData.getNodeId(),
                            nodeData.getParentNodeId(),
                            nodeData.getLeftVisit(),
                            nodeData.getRightVisit(),
                            nodeData.getDepth(),
                            nodeData.getTotalChildCount()));
                }
            }
        }
        //return the results
        return lTreeNodes;
    }

    /**
     * Searches for a tree node children of a suplied tree node.
     * This gets the children for a certain parent.
     *
     * @param ltnd  The tree node to get the children of
     *
     * @returns A list of immediate children of the given parent node.
     */
    public Vector doTreeChildSearch(UcbHierarchyNodeData ltnd)
    {

        // Returns null for a null node or missing MIP properties, but an empty vector when the
        // search finds nothing.
        if (ltnd != null && mipProps != null)
        {
            String thesaurusName = ltnd.getHierarchyName();
            // ThesaurusInsight object is a UCB object that does most of the lexicon tree functions
            ThesaurusInsight thesaurus;
            // create our Thesaurus Insight object to handle all of our needs
            // on this search
            thesaurus = new ThesaurusInsight(thesaurusName, mipProps);

            // execute a child search on the UCB archive for the given node,
            // this returns a list of ThesaurusNodeData objects.
            ThesaurusNodeData tnd = null;
            // The node is rebuilt in the library's form with the same visit numbers, which the
            // library uses to find children.
            tnd = new ThesaurusNodeData(ltnd.getNodeName(),
                    ltnd.getNodeID(), ltnd.getParentNodeID(),
                    ltnd.getLeftVisit(), ltnd.getRightVisit(),
                    ltnd.getDepth(), ltnd.getTotalChildCount());
            
            Vector tNodeData = thesaurus.doTreeChildSearch(tnd);

            // lTreeNodes variable is a list of UcbHierarchyNodeData objects, the actual return value
           Vector lTreeNodes = new Vector();
            // if we have at least one element then continue....
            if (tNodeData != null)
            {
                // Convert UCB's ThesaurusNodeData object to a UcbHierarchyNodeData
                // object that insight can actually use and display properly.
                for (int i=0; i<tNodeData.size(); i++)
                {
                    ThesaurusNodeData nodeData = (ThesaurusNodeData)tNodeData.elementAt(i);

                    lTreeNodes.addElement(
                        new UcbHierarchyNodeData(thesaurusName,
                            nodeData.string(),
                            nodeData.getNodeId(),
                            nodeData.getParentNodeId(),
                            nodeData.getLeftVisit(),
                            nodeData.getRightVisit(),
                            nodeData.getDepth(),
                            nodeData.getTotalChildCount()));
                }
            }
            //return the results
            return lTreeNodes;
        }
        return null;
    }

    /**
     * Performs an ancillary search on a given tree node.
     *
     * @param ltnd  The tree node to do the ancillary search on.
     * @param relation  the relation name for this search
     *
     * @returns  The results of the UCB ancillary search.
     */
    public Vector doAncillarySearch(UcbHierarchyNodeData ltnd, String relation)
    {

        // Returns null for a null node or missing MIP properties.
        if (ltnd != null && mipProps != null)
        {
            String thesaurusName = ltnd.getHierarchyName();
            // ThesaurusInsight object is a UCB object that does most of the lexicon tree functions
            ThesaurusInsight thesaurus;
            // create our Thesaurus Insight object to handle all of our needs
            // on this search
            thesaurus = new ThesaurusInsight(thesaurusName, mipProps);

            ThesaurusNodeData tnd = null;
            tnd = new ThesaurusNodeData(ltnd.getNodeName(),
                    ltnd.getNodeID(), ltnd.getParentNodeID(),
                    ltnd.getLeftVisit(), ltnd.getRightVisit(),
                    ltnd.getDepth(), ltnd.getTotalChildCount());

            // The library results are returned unconverted, unlike the other tree searches.
            return thesaurus.doAncillarySearch(tnd, relation);
        }
        return null;
    }

    /**
     * Gets whether JTIP's are supported.
     *
     * Check for JTIP support via database check for JtipSupport=1
     * Then create a JtipInsight object inside a try/catch, and if no exception,
     *  we have JTIPS.
     * @return  Boolean indicating Jtip support
     */
    public boolean getJTIPSupport()
    {
        // 1. Check the database
        if (mipProps != null)
        {
            // Both checks must pass: the UCBSupports row must have JtipSupport 1, and a
            // JtipInsight must be constructible.
            DatabaseConnector dbConnector = getDatabaseConnector();
            try
            {
                dbConnector.setQuery("SELECT JtipSupport FROM UCBSupports;");
                dbConnector.runQuery();

                // If there are no records, we won't support JTIPS
                if (!dbConnector.more())
                {
                    dbConnector.close();
                    return false;
                }

                // If we are at a record, look at the JtipSupport field value
                if (dbConnector.getIntegerFieldByName("JtipSupport") != 1)
                {
                    dbConnector.close();
                    return false;
                }
            }
            catch (Exception exc)
            {
                // The connector is closed on the failure path too before returning.
                dbConnector.close();
                return false;
            }
            dbConnector.close();

            // 2. Create a JtipInsight object and see if any exceps are thrown.
            try
            {
                // The object is created only to see whether construction fails. It is not used
                // afterwards.
                new JtipInsight(mipProps);
            }
            catch (Error err)
            {
                debugOut("JTIPS not supported, err: " + err);
                return false;
            }
            catch (Exception exp)
            {
                debugOut("JTIPS not supported, exp: " + exp);
                return false;
            }
        }
        else
            return false;

        return true;
    }

    /**
     * Get the number of levels available for an imageID.
     * @param imageID  The ID of the image for which to list image file levels.
     * @return  Number of levels.
     */
    public int getJtipLevelCount(String imageID)
    {
        // The level count is 0 for a null ID, no MIP properties, or any failure, so 0 cannot tell
        // "no levels" apart from "failed".
        if (imageID != null && mipProps != null)
            try
            {
                JtipInsight jtipInsight = new JtipInsight(mipProps);
                return jtipInsight.getLevelCount(imageID);
            }
            catch (Exception exc)
            {
                debugOut("Exception in getJtipLevelCount, e: " + exc);
                return 0;
            }

        return 0;
    }

    /**
     * Get the descriptor for a level.
     * @param imageID - The ID of the image for which to get a level.
     * @param resolution - The resolution level of the image.
     * @return  Descriptor of the level of the image, with all tiles. Tile jpeg data not provided.
     */
    public InsightJtipImage getJtipImage(long imageID, int resolution)
    {
        InsightJtipImage ijImage = null;
        if (mipProps != null)
            try
            {
                // Callers pass a 0-based resolution, while JTIP levels start at 1. Resolution 0
                // asks for level 1 and resolution 2 asks for level 3.
                int level = resolution + 1;
                JtipInsight jtipInsight = new JtipInsight(mipProps);
                JtipLevelDescriptor jtipLevel =
                        jtipInsight.getLevelDescriptor(imageID+"", level);
                // Convert to InsightJtipImage
                if (jtipLevel == null)
                    return null;
                ijImage = convertToInsightJtipImage(jtipLevel);
            }
            catch (Exception exc)
            {
                debugOut("Exception in getJtipImage, e: " + exc);
            }

        return ijImage;
    }

    /**
     * Get the descriptors for all levels of an image.
     * @param imageID - The ID of the image for which to get the levels.
     * @return  Vector of Descriptors of the level of the image, with all tiles.
     * Tile jpeg data not provided.
     */
    public Vector getJtipImages(long imageID)
    {
        // An image ID of 0 counts as no image and gives null. An empty vector instead means the
        // image has no readable levels.
        if (imageID != 0 && mipProps != null)
        {
            try
            {
                JtipInsight jtipInsight = new JtipInsight(mipProps);

                // Get the number of levels available
                int levelCount = jtipInsight.getLevelCount(imageID+"");
                Vector insightJtips = new Vector();

                JtipLevelDescriptor jtipLevel = null;
                // JTIP levels run from 1 to levelCount inclusive. A level that fails or returns
                // null is skipped silently, so the vector can hold fewer entries than levelCount,
                // and positions in it do not always match level numbers.
                for (int level = 1; level <= levelCount; level++)
                {
                    try
                    {
                        jtipLevel = jtipInsight.getLevelDescriptor(imageID+"", level);
                        // Convert to InsightJtipImage
                        if (jtipLevel != null)
                            insightJtips.addElement(convertToInsightJtipImage(jtipLevel));
                    }
                    catch (Exception exc) { }
                }
                return insightJtips;
            }
            catch (Exception exc)
            {
                debugOut("Exception in getJtipImage, e: " + exc);
            }
        }
        // null is returned when the ID is 0, there are no MIP properties, or setting up
        // JtipInsight fails.
        return null;
    }

    /**
     * Gets the real data for a list of tiles.
     * @param insightTiles  The vector of InsightJtipTile objects that are to be filled with real
     *                             jpeg data.
     * @return  A vector of InsightJtipTile objects, each filled with the tile data.
     *          It does this by converting the incoming tiles into JtipTile objects,
     *          creating a JtipInsight object and calling its fetchJpegData method,
     *          then converting the filled JtipTile's back.
     */
    public Vector getJtipImageData(Vector insightTiles)
    {
        Vector filledTiles = new Vector();
        if (insightTiles != null && mipProps != null)
        {
            try
            {
                // The tiles are sent in the library's form, and the filled results are read back
                // from that same vector after fetchJpegData.
                Vector ucbTiles = convertToUcbTiles(insightTiles);
                JtipInsight jtipInsight = new JtipInsight(mipProps);
                jtipInsight.fetchJpegData(ucbTiles);
                // Now derive a filled vector of InsightJtipTile's from the filled
                // Vector of JtipTile's in ucbTiles
                filledTiles = convertToInsightTiles(ucbTiles);
            }
            catch (Exception exc)
            {
                debugOut("Exception in getJtipImageData(), e: " + exc);
            }
        }
        // The result is an empty vector, never null, when the input is null, there are no MIP
        // properties, or the fetch fails.
        return filledTiles;
    }
    ///////////////////////////////////////////////////////////////////////////
    ///////                                          ////////////////////////
    ///////    helper methods for the Jtip Methods   ////////////////////////
    ///////                                          ////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Converts a ucb level descriptor into an InsightJtipImage
     * @param ucbJtipLevel a JtipLevelDescriptor from the Ucb library.
     * @return a InsightJtipImage equivalent to the JtipLevelDescriptor
     */
    public InsightJtipImage convertToInsightJtipImage(JtipLevelDescriptor ucbJtipLevel)
    {
        if (ucbJtipLevel != null)
        {
            JtipTile[][] ucbTileArray = ucbJtipLevel.tiles;
            if (ucbTileArray != null)
            {
                Vector ucbTiles = new Vector();
                // The tile grid is flattened with the first index as the outer loop. A 2x3 grid
                // becomes [0][0], [0][1], [0][2], [1][0], [1][1], [1][2].
                for (int i = 0; i < ucbTileArray.length; i++)
                    for (int j = 0; j < ucbTileArray[i].length; j++)
                        ucbTiles.addElement(ucbTileArray[i][j]);
                Vector insightTiles = convertToInsightTiles(ucbTiles);
                // Now create an full InsightJtipImage object.
                return new InsightJtipImage(ucbJtipLevel.strImageID,
                        ucbJtipLevel.nLevel,
                        ucbJtipLevel.nRows,
                        ucbJtipLevel.nColumns,
                        ucbJtipLevel.rectSize,
                        insightTiles);
            }
        }
        return null;
    }

    /**
     * Converts ucb JtipTile's into InsightJtipTile's.
     * @param ucbTiles a Vector of JtipTile's from the Ucb library.
     * @return a Vector of InsightJtipTile's equivalent to the ucbTiles
     */
    public Vector convertToInsightTiles(Vector ucbTiles)
    {
        if (ucbTiles != null)
        {
            Vector insightTiles = new Vector();
            for (int i = 0; i < ucbTiles.size(); i++)
            {
                JtipTile ucbTile = (JtipTile)ucbTiles.elementAt(i);
                // JPEG data is passed through as given. For level descriptors it is not filled
                // yet; it is only filled after fetchJpegData.
                insightTiles.addElement(new InsightJtipTile(ucbTile.strImageID,
                                                    ucbTile.nLevel,
                                                    ucbTile.nRow,
                                                    ucbTile.nColumn,
                                                    ucbTile.rectCoverage,
                                                    ucbTile.jpegData));
            }
            return insightTiles;
        }
        return null;
    }

    /**
     * Converts insight tiles into JtipTile's.
     * @param insightTiles a Vector of InsightJtipTile's from the insight backend connector.
     * @return a Vector of JtipTile's equivalent to the insightTiles Vector.
     */
    public Vector convertToUcbTiles(Vector insightTiles)
    {
        if (insightTiles != null)
        {
            Vector ucbTiles = new Vector();
            for (int i = 0; i < insightTiles.size(); i++)
            {
                InsightJtipTile insightTile = (InsightJtipTile)insightTiles.elementAt(i);
                // Only the tile's position and coverage are copied. The JPEG data is left for
                // fetchJpegData to fill in.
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
    ///////////////////////////////////////////////////////////////////////////
    ///////                                          ////////////////////////
    ///////    end helper methods for JtipInsight    ////////////////////////
    ///////                                          ////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns a Vector of ImageFile objects.
     *
     * @param imageID the id of the image you want the ImageFiles for.
     */
    public Vector getImageFiles(long imageID, int profileID, int userCollection)
    {
        // Files are served as JTIP level images, and the profile and collection arguments are not
        // used.
        return getJtipImages(imageID);
    }

    /**
     * Returns an ImageFile object with the requested resolution.
     *
     * @param imageId the id of the image you want an ImageFile for.
     * @param resolution the requested resolution for the image.
     */
    public ImageFile getImageFile(long imageId, int resolution, int profileID,
        int userCollection)
    {
        // The profile and collection arguments are not used. Resolution is converted to a JTIP
        // level inside getJtipImage.
        return getJtipImage(imageId, resolution);
    }

    /**
     * Returns the full dimension of the given image id.
     *
     * @param imageID - The wanted image.
     * @return  The full dimension of the given image id.
     */
    public ObjectDimension getObjectDimension(Integer uniqueCollectionID, long imageID)
    {
        debugOut("getObjectDimension(), image ID: " + imageID);
        ObjectDimension objectDimension = new ObjectDimension(imageID);

        DatabaseConnector dbConnect = getDatabaseConnector();
        try
        {
            // The dimension settings are looked up per collection. Only the first matching row is
            // used.
            String dimQuery = "SELECT * FROM IROBJECTDIMENSION WHERE UniqueCollectionID = " + uniqueCollectionID;

            dbConnect.setQuery(dimQuery);
            dbConnect.runQuery();
            // If there is a record
            if (dbConnect.more())
            {
                int widthFieldID = dbConnect.getIntegerFieldByName("WidthFieldID");
                int heightFieldID = dbConnect.getIntegerFieldByName("HeightFieldID");
                int metric = dbConnect.getIntegerFieldByName("Metric");
                // The metric is set before the field lookups, so it is kept even if later steps
                // find nothing.
                objectDimension.metric = metric;
                // The connector is closed before it is reused for the next query.
                dbConnect.close();

                // Now get the fieldnames
                dbConnect.setQuery("SELECT FieldId, FieldName FROM " + IG_TABLE_FIELDS +
                     " WHERE (FieldId = " + widthFieldID + " OR FieldId = " + heightFieldID + ")");
                debugOut("Query: \n" + dbConnect.getQuery());
                dbConnect.runQuery();

                String widthFieldName = null;
                String heightFieldName = null;
                if (dbConnect.more())
                {
                    while (dbConnect.more())
                    {
                        int fieldID = dbConnect.getIntegerFieldByName("FieldId");
                        // A single field can fill both names if the width and height IDs are the
                        // same.
                        if (fieldID == widthFieldID)
                            widthFieldName = underscoreFieldName(dbConnect.getFieldByName("FieldName"));
                        if (fieldID == heightFieldID)
                            heightFieldName = underscoreFieldName(dbConnect.getFieldByName("FieldName"));
                        dbConnect.next();
                    }

                    // If we have both field names then we can query
                    // these columns for the image's object.
                    dbConnect.close();
                    // If either name is missing, the dimension keeps only its image ID and metric.
                    if (widthFieldName != null && heightFieldName != null)
                    {
                        dimQuery = "SELECT " + UCB_TABLE_DENORM + ".item_id, " +
                                UCB_TABLE_DENORM + "." + widthFieldName + ", " +
                                UCB_TABLE_DENORM + "." + heightFieldName +
                                " FROM (" + IG_TABLE_OBJECT_IMAGE_MAP +
                                " INNER JOIN " + UCB_TABLE_DENORM +
                                " ON " + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " +
                                UCB_TABLE_DENORM + ".item_id)" +
                                " WHERE (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = " + imageID + ")";

                        dbConnect.setQuery(dimQuery);
                        debugOut("Query: \n" + dbConnect.getQuery());
                        dbConnect.runQuery();

                        if (dbConnect.more())
                        {
                            // Only the first object mapped to the image supplies the dimensions.
                            objectDimension.objectID = dbConnect.getLongField("item_id");
                            objectDimension.convertDimension(dbConnect.getFieldByName(widthFieldName),
                                dbConnect.getFieldByName(heightFieldName));
                        }
                        dbConnect.close();
                    }
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getObjectDimension: " + exc);
        }
        dbConnect.close();

        // Always returns an object, even on failure. Callers see defaults for whatever was not
        // found.
        return objectDimension;
    }

    /**
     * Returns a full array of known information about an object.
     *
     * @param objectID - The wanted object.
     * @return An array of fieldName-fieldData pairs representing all known data about an object.
     */
    public FieldValue[] getFullInformation(long objectID)
    {
        // Without a connect string, the result is an empty array rather than null.
        if (connectString != null)
        {
            debugOut("In getFullInformation(), objectID: " + objectID);
            // Construct a query that will give the displayed column names in order.
            String fieldQuery = "SELECT " + IG_TABLE_FIELDS + ".FieldID, " +
                IG_TABLE_FIELDS + ".FieldName, " + IG_TABLE_FIELDS +
                ".TableName, " + IG_TABLE_FIELDS + ".DisplayOrder, " +
                IG_TABLE_FIELDS + ".FieldType" +
                " FROM " + IG_TABLE_FIELDS + " WHERE " + IG_TABLE_FIELDS + ".Displayed = 1 AND " + IG_TABLE_FIELDS + ".FieldType <> 0" +
                " ORDER BY " + IG_TABLE_FIELDS + ".DisplayOrder;";
            DatabaseConnector connector = getDatabaseConnector();
            connector.setQuery(fieldQuery);
            connector.runQuery();
            Vector fieldsVector = new Vector();
            Vector fieldIDsVector = new Vector();

            while (connector.more())
            {
                try
                {
                    // Spaces are turned into underscores to match the denormalized column names.
                    // They are turned back for display below.
                    fieldsVector.addElement(connector.getFieldByName("FieldName").replace(' ', '_'));
                    // A row that fails is skipped, but fieldsVector and fieldIDsVector can drift
                    // out of step if it fails after the name has already been added.
                    fieldIDsVector.addElement(new Integer(connector.getIntegerField("FieldID")));
                }
                catch (Exception exc)
                {
                    debugOut("Exception in getFullInformation(): " + exc);
                }

                connector.next();
            }
            connector.close();

            int fieldCount = fieldsVector.size();
            String[] gatherFields = new String[fieldCount];
            Integer[] gatherFieldIDs = new Integer[fieldCount];
            fieldsVector.copyInto(gatherFields);
            fieldIDsVector.copyInto(gatherFieldIDs);

            String select = "SELECT " + UCB_TABLE_DENORM + ".*";
            String from = " FROM (" +
                IG_TABLE_OBJECT_IMAGE_MAP + " INNER JOIN " + UCB_TABLE_DENORM +
                " ON " + UCB_TABLE_DENORM + ".item_id = " + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID)";
            String where = " WHERE (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + objectID + ");";
            String query = select + from + where;

            debugOut("getFullInformation(), full info query is...\n" + query);
            connector.setQuery(query);
            connector.runQuery();

            if (connector.more())
            {
                debugOut("At least one element found.");

                //Now, based on the contents of String[] gatherFields, create a results vector.
                int fullInfoSize = fieldCount * 2;
                Vector bufferResults = new Vector(fullInfoSize);
                for (int i = 0; i < fieldCount; i++)
                {
                    String result = "";
                    try
                    {
                        result = connector.getFieldByName(gatherFields[i]);
                        // Null column values are left out, so the result can be shorter than the
                        // field count.
                        if (result != null)
                            bufferResults.addElement(new FieldValue(gatherFieldIDs[i].intValue(), gatherFields[i].replace('_', ' '), result, false));
                    }
                    catch (Exception exc)
                    {
                        debugOut("Exception while attempting to gather data from field " + gatherFields[i]);
                        debugOut(exc.toString());
                    }
                }
                FieldValue[] results = new FieldValue[bufferResults.size()];
                bufferResults.copyInto(results);
                connector.close();

                return results;
            }
            else
            {
                debugOut("No matching elements.");
                connector.close();
                // No mapped object gives an empty array, never null.
                return new FieldValue[0];
            }
        }
        else
        {
            debugOut("Database connect string not specified.");
            return new FieldValue[0];
        }
    }


    /**
     * Executes a query on the database server and returns an array of InsightSmartClientResults objects.
     * This is the thumbnail equivalent of executeQuery().
     *
     * @param groupID The collection the query should be performed on.
     * @param theFields The fields from the database whose information should be returned in each InsightSmartClientResults.
     * @param searchCriteria The criteria by which objects in the collection should be evaluated.
     * @param sortFields Indicates how the returned results should be sorted.
     * @param start The starting index within the query results.  For example, you migh want to get only queries 11-20.
     * @param length How many results to return after start.
     *
     * @return An array of InsightSmartClientResults matching the criteria passed in.
     */
    public Vector doThumbnailQuery(int groupID, String[] theFields, FieldCriterion[] searchCriteria, String[] sortFields, int start, int length)
    {
        Vector results = new Vector();

        if (mipProps!=null) {
            try {
                String from = " FROM " +
                        IG_TABLE_GROUPS + ", " + IG_TABLE_GROUP_IMAGE_MAP + ", " +
                        IG_TABLE_OBJECT_IMAGE_MAP + ", " + UCB_TABLE_DENORM + ", " +
                        UCB_TABLE_ITEM_DERIV_IMG + ", " + UCB_TABLE_DIT_LEVEL1;
    
                // The WHERE clause links group, group-image map, object-image map, denormalized
                // item, derived image and level-1 image. Only objects that have a level-1 image
                // can appear.
                String where = "";
                where += " WHERE ((" + IG_TABLE_GROUPS + ".GroupID = " + groupID + ")";
                where += " AND (" + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)";
                where += " AND (" + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID = " + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID)";
                where += " AND (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + UCB_TABLE_DENORM + ".item_id)";
                where += " AND (" + UCB_TABLE_DENORM + ".item_id = " + UCB_TABLE_ITEM_DERIV_IMG + ".item_id)";
                where += " AND (" + UCB_TABLE_ITEM_DERIV_IMG + ".image_id = " + UCB_TABLE_DIT_LEVEL1 + ".image_id)";
    
                // A null or empty criteria array adds no condition, and the query returns the
                // whole group.
                if (searchCriteria != null && searchCriteria.length > 0) {
                    String criteriaString = createCriteriaClause(searchCriteria);
                    debugOut("Criteria string: " + criteriaString);
                    if (!criteriaString.equals(""))
                        where += " AND (" + criteriaString + ")";
                }
    
                where += ")";
    
                String prologue = "";
                // Sort names are underscored before being checked and converted.
                String sorts = createOrderBy(underscoreFields(sortFields));
                if (sorts.length() > 0)
                    prologue = " ORDER BY " + sorts;
    
                String fields[];
                // Null and empty names are removed before underscoring, which would fail on null,
                // and before the field check.
                if (theFields != null) {
                    // Drop null and empty field names so they don't shift the
                    // result columns.
                    Vector fieldsVector = new Vector();
                    for (int i=0; i<theFields.length; i++)
                        if (theFields[i] != null && theFields[i].length() > 0)
                            fieldsVector.addElement(theFields[i]);
                    fields = new String[fieldsVector.size()];
                    fieldsVector.copyInto(fields);
                    
                    fields = underscoreFields(fields);
                    // Unknown field names throw here, and the catch below returns an empty vector.
                    checkFieldNames(fields);
                }
                else
                    fields = new String[0];
    
                // skip null/empty field names like getFullInformation() does
                int fieldCount = 0;
                String select = "SELECT ";
                for (int i=0; i<fields.length; i++)
                {
                    if ( fields[i]!=null && fields[i].length() > 0 )
                    {
                        select += ( convertFieldName(fields[i]) + ", " );
                        ++fieldCount;
                    }
                }
                
                select +=
                    (
                        UCB_TABLE_DENORM + "." + "item_id, " +
                        UCB_TABLE_DIT_LEVEL1 + "." + "image_id, " +
                        UCB_TABLE_DIT_LEVEL1 + "." + "tile_width, " +
                        UCB_TABLE_DIT_LEVEL1 + "." + "tile_height"
                    );
    
                // Sort columns are added after the four fixed columns so they never shift the
                // positions processThumbnailResults reads. They are also listed in the SELECT
                // because they appear in the ORDER BY.
                if (sorts.length() > 0)
                    select += (", " + sorts);
    
                // Logged as one string so the exact SQL sent can be copied from the log.
                debugOut("Thumbnail query:\n '" + select + from + where + prologue + "'");
    
                results = processThumbnailResults(fieldCount, select, from, where, prologue, start, length);
            } catch (Exception e) {
                debugOut("Exception in doThumbnailQuery(), e: " + e);
                // Any failure while building or running the query gives an empty vector, never
                // null.
                results = new Vector(0);
            }
        } // end if mipProps were loaded
        return results;
    } // done doThumbnailQuery()

    /**
     * Executes a free text query on the database server and returns an array of InsightSmartClientResults objects.
     * This is the free text equivalent of doThumbnailQuery().
     *
     * @param groupID The collection the query should be performed on.
     * @param theFields The fields from the database whose information should be returned in each InsightSmartClientResults.
     * @param freeText Each element in this array represents a collection of space-delimited terms.
     * @param sortFields Indicates how the returned results should be sorted.
     * @param start The starting index within the query results.  For example, you migh want to get only queries 11-20.
     * @param length How many results to return after start.
     *
     * @return An array of InsightSmartClientResults matching the criteria passed in.
     */
    public Vector doFreeTextThumbnailQuery(int groupID, String[] theFields, String[] freeText, String[] sortFields, int start, int length)
    {
        Vector results = new Vector();

        if (mipProps!=null) {
            try {
                String from = " FROM " +
                        IG_TABLE_GROUPS + ", " + IG_TABLE_GROUP_IMAGE_MAP + ", " +
                        IG_TABLE_OBJECT_IMAGE_MAP + ", " + UCB_TABLE_DENORM + ", " +
                        UCB_TABLE_ITEM_DERIV_IMG + ", " + UCB_TABLE_DIT_LEVEL1;
    
                String where = "";
                where += " WHERE ((" + IG_TABLE_GROUPS + ".GroupID = " + groupID + ")";
                where += " AND (" + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)";
                where += " AND (" + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID = " + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID)";
                where += " AND (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + UCB_TABLE_DENORM + ".item_id)";
                where += " AND (" + UCB_TABLE_DENORM + ".item_id = " + UCB_TABLE_ITEM_DERIV_IMG + ".item_id)";
                where += " AND (" + UCB_TABLE_ITEM_DERIV_IMG + ".image_id = " + UCB_TABLE_DIT_LEVEL1 + ".image_id)";
    
                if (freeText != null && freeText.length > 0)
                {
                    where += " AND (";
    
                    // Tracks the first term across all array elements, so AND is only put between
                    // terms and never before the first.
                    boolean firstFreeText = true;
    
                    // Each element in freeText[] represents a collection of space-delimited term
                    for (int i = 0; i < freeText.length; i++)
                    {
                        // tokenize the freetext item by spaces
                        StringTokenizer tokenizer = new StringTokenizer(freeText[i]);
                        // run through the tokens adding each to the query
                        while (tokenizer.hasMoreTokens())
                        {
                            if (!firstFreeText)
                                where += " AND ";
                            // Each term must match a keyword of the object.
                            where += "(" + UCB_TABLE_DENORM + ".item_id = " +
                                    "ANY (SELECT " + UCB_TABLE_DENORM + ".item_id FROM" +
                                    " (ReverseLookup INNER JOIN Keywords ON ReverseLookup.ValueID = Keywords.ValueID)" +
                                    " INNER JOIN " + UCB_TABLE_DENORM + " ON ReverseLookup.ObjectID = " + UCB_TABLE_DENORM + ".item_id " +
                                    "WHERE ";
                            where += "(Keywords.ValueText = '" + tokenizer.nextToken().replace("'", "''") + "')))";
                            firstFreeText = false;
                        }
                        }
                    where += ")";
                }
    
                where += ")";
    
                String prologue = "";
                String sorts = createOrderBy(underscoreFields(sortFields));
                if (sorts.length() > 0)
                    prologue = " ORDER BY " + sorts;
    
                String fields[];
                if (theFields != null) {
                    // Drop null and empty field names so they don't shift the
                    // result columns.
                    Vector fieldsVector = new Vector();
                    for (int i=0; i<theFields.length; i++)
                        if (theFields[i] != null && theFields[i].length() > 0)
                            fieldsVector.addElement(theFields[i]);
                    fields = new String[fieldsVector.size()];
                    fieldsVector.copyInto(fields);
                    fields = underscoreFields(fields);
                    checkFieldNames(fields);
                }
                else
                    fields = new String[0];
    
                // skip null/empty field names
                int fieldCount = 0;
                String select = "SELECT ";
                for (int i=0; i<fields.length; i++)
                {
                    if ( fields[i]!=null && fields[i].length() > 0 ) {
                        select += ( convertFieldName(fields[i]) + ", " );
                        ++fieldCount;
                    }
                }
    
                select +=
                (
                    UCB_TABLE_DENORM + "." + "item_id, " +
                    UCB_TABLE_DIT_LEVEL1 + "." + "image_id, " +
                    UCB_TABLE_DIT_LEVEL1 + "." + "tile_width, " +
                    UCB_TABLE_DIT_LEVEL1 + "." + "tile_height"
                );
    
                // Sort columns go after the fixed columns, so the positional reads in
                // processThumbnailResults stay valid.
                if (sorts.length() > 0)
                    select += (", " + sorts);
                debugOut("Free text thumbnail query:\n '" + select + from + where + prologue + "'");
    
                results = processThumbnailResults(fieldCount, select, from, where, prologue, start, length);
            } catch (Exception e) {
                debugOut("Exception in doThumbnailQuery(), e: " + e);
                results = new Vector(0);
            }
        } // end if mipProps were loaded
        return results;
    } // end doFreeTextThumbnailQuery()

    /**
     * Common code for the 'ThumbnailQuery' actions: queries array, freetext array
     */
    protected Vector processThumbnailResults(int includedFieldCount, String select,
            String from, String where, String prologue, int start, int length)
    {
        Vector results = new Vector();
        //  Submit the query and get the results
        try
        {
            // A new JaguarInsight is created for each query. It needs the MIP properties checked
            // by the callers.
            JaguarInsight jagInsight = new JaguarInsight(mipProps);

            Vector jagResults = jagInsight.doSimpleQuery(select, from, where, prologue);

            // Create a UcbResultSet from the jagResults
            UcbResultSet ucbResults = new UcbResultSet(jagResults);
    
            // The total is taken before skipping, so it counts every matching record and not only
            // the returned page.
            totalRecords = ucbResults.getRecordCount();
    
            // Skip the appropriate number of queries
            debugOut("Skipping " + start + " items.");
            // start is the number of records skipped. For example, start 10 with length 10 returns
            // records 11-20.
            ucbResults.advanceToRecord(start);
            debugOut("Retrieving items.");
    
            InsightSmartClientResults iscr;
            int numberRead = 0;
            // The loop stops at length items or when the result set runs out, whichever comes
            // first. A short last page is returned as is.
            for (int i = 0; i < length && ucbResults.more(); i++)
            {
                debugOut("Retreiving item " +i);
                iscr = new InsightSmartClientResults();
    
                // Retrieve and add the specified fields, as strings.
                // We need the included field count in order to get
                // the ID and image ID out of the resultset.
                iscr.fieldData = new String[includedFieldCount];
                for (int field=0; field<includedFieldCount; ++field)
                {
                    iscr.fieldData[field] = ucbResults.getColumnValueString(field);
                }
    
                // Retrieve the ID and thumb dimension columns appended after the fields
                iscr.objectID = ucbResults.getColumnValueLong(includedFieldCount);
                // The image ID comes from the level-1 table column selected second among the fixed
                // columns.
                iscr.imageID = ucbResults.getColumnValueLong(includedFieldCount + 1);
                iscr.thumbDimension = new Dimension(
                                            ucbResults.getColumnValueInt(includedFieldCount + 2),
                                            ucbResults.getColumnValueInt((includedFieldCount + 3))
                                        );
                // Media type 1 is set for every row, because these results come only from level-1
                // images.
                iscr.mediaType = ImageFile.MEDIA_TYPE_IMAGE;
    
                // This fixed marker stands in for a real URL. Thumbnail data is reached through
                // the image ID and tile dimensions instead.
                iscr.thumbnailURL = "UCB THUMBNAIL";

                iscr.iscrLocale = collectionLocale;
                results.addElement(iscr);
    
                ucbResults.next();
                numberRead++;
            }
    
        }
        catch (Exception exc)
        {
            debugOut("Exception in processThumbnailResults(): " + exc);
            results = new Vector(0);
        }
        // Sort the results
        Collections.sort(results);
    
        return results;
    } // end processThumbnailResults()


    /**
     * Gets an array of CriterionValues corresponding to distinct values present in the archive for the fieldName passed in.
     * Apart from wildcard and special character substitution, processing of outgoing strings is not done by this implementation.
     *
     * @param fieldName - The name of the field that should be searched
     * @param groupID - The collection ID whose images should be searched by
     * @param relationship - An Equivalence token representing how the comparator should be used
     *                       (i.e - EQUALS, STARTS_WITH, etc).
     * @param comparator - A string by which the returned list should be restricted.  Can be null.
     * @param threshold - The maximum number of unique values that should be returned.  If this field is exceeded,
     *                      then this method should return null.
     * @param linkCodes - a list of link codes to use when searching the link repository
     * @return - An array of CriterionValue objects corresponding to each of the unique elements.
     **/
    public CriterionValue[] getUniqueList(String fieldName, int groupID, int relationship, String comparator, int threshold, Vector linkCodes)
    {
        // Field names are stored with spaces but the denormalized columns use underscores, so
        // "Date Made" is queried as Date_Made.
        String underscoredFieldName = fieldName.replace(' ', '_');
        CriterionValue toReturn[] = new CriterionValue[0];

        debugOut("In getUniqueList() with fieldName = " + fieldName);

        DatabaseConnector databaseConnector = getDatabaseConnector();
        try
        {
            // An unknown field name throws here. The catch below then leaves the empty array as
            // the result.
            checkFieldNames(new String[] { underscoredFieldName });

            String fieldQuery =  "SELECT DISTINCT " + UCB_TABLE_DENORM + "." + underscoredFieldName +
                " FROM " + IG_TABLE_GROUPS + ", " + IG_TABLE_GROUP_IMAGE_MAP + ", " + IG_TABLE_OBJECT_IMAGE_MAP + ", " +
                               UCB_TABLE_DENORM + ", " + UCB_TABLE_ITEM_DERIV_IMG + ", " + UCB_TABLE_DIT_LEVEL1 +
                " WHERE (((" + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)=" + groupID +
                ") AND (" + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_GROUP_IMAGE_MAP + ".GroupID)" +
                " AND (" + IG_TABLE_GROUP_IMAGE_MAP + ".ImageID = " + IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID)" +
                " AND (" + IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + UCB_TABLE_DENORM + ".item_id)" +
                " AND (" + UCB_TABLE_DENORM + ".item_id = " + UCB_TABLE_ITEM_DERIV_IMG + ".item_id)" +
                " AND (" + UCB_TABLE_ITEM_DERIV_IMG + ".image_id = " + UCB_TABLE_DIT_LEVEL1 + ".image_id)";

            // A relationship of 0 or a null comparator means no filter, and every distinct value
            // of the group is listed.
            if (relationship != FieldCriterion.NO_RELATIONSHIP && comparator != null)
            {
                // build up a convertedFieldName based on case independence
                String convertedFieldName = UCB_TABLE_DENORM + "." + underscoredFieldName;
                // When the backend compares in lower case, the column is wrapped in LOWER. The
                // search value is then either lowered here in Java or flagged so the clause
                // builder wraps it too.
                if ( useLowerCaseCommand )
                    convertedFieldName = "LOWER(" + convertedFieldName + ")";

                // convert properly for case
                boolean useLowerOnSearchValue = false;
                // The comparator is escaped before any lower-casing is applied.
                String searchValue = escapeSpecialCharacters(comparator);
                if ( useLowerCaseCommand )
                {
                    if ( searchValue==null )
                        searchValue = "LOWER('" + searchValue + "')";
                    else
                    {
                        // need to do conversion now?
                        if ( useLowerCaseCommandOnSearchValue )
                            useLowerOnSearchValue = true;
                        else
                            searchValue = searchValue.toLowerCase();
                    }
                }

                // The relationship clause is joined with AND inside the group condition.
                fieldQuery += " AND " +
                    createEquivalenceRelationshipClause(
                        convertedFieldName, 1, relationship,
                        searchValue, useLowerOnSearchValue
                );
            } // ends we need a search criteria?

            // This closes the parenthesis opened at the start of the WHERE clause. Any
            // relationship clause is added inside it first.
            fieldQuery +=
                ") ORDER BY " + UCB_TABLE_DENORM + "." + underscoredFieldName + ";";

            debugOut("getUniqueList query is:\n" + fieldQuery);

            databaseConnector.setQuery(fieldQuery);
            databaseConnector.runQuery();

            CriterionValue value;
            if (databaseConnector.more())
            {
                Vector recordsVector = new Vector();
                int recordCount = 0;

                while (databaseConnector.more())
                {
                    value = new StringCriterionValue(databaseConnector.getFieldByName(underscoredFieldName));

                    // Empty values are dropped, so the array can be shorter than the number of
                    // distinct rows. The threshold applies to this filtered count.
                    if (value != null && !value.isEmpty())
                    {
                        recordsVector.addElement(value);
                        ++recordCount;
                    }
                    databaseConnector.next();
                }

                debugOut(recordCount + " elements found.");
                toReturn = new CriterionValue[recordCount];

                for (int i=0; i<recordCount; i++) {
                    toReturn[i] = (CriterionValue)recordsVector.elementAt(i);
                }
            }
        }
        catch (Exception exc)
        {
            debugOut("Exception in getUniqueList(): " + exc);
        }
        // Closed whether or not the query succeeded.
        databaseConnector.close();

        // A threshold of -1 or lower turns off the limit. Above the threshold the result is null
        // rather than a truncated list; a count exactly equal to the threshold is still returned.
        if ( threshold > -1 )
        {
            if ( toReturn.length > threshold )
                return null;
            else
                return toReturn;
        }

        return toReturn;
    }

    /**
     * Gets all images (object IDs, image IDs) that correspond to a given collection.
     *
     * @param groupID  The Collection ID you want images for.
     * @param profileID  The Profile ID to use for retrieval of files
     * @return  A Vector of ImageInGroup objects containing the pertinent information.
     */
    public Vector getImagesInGroup(int groupID, int profileID, int userCollection,
    CollectionKey key)
    {
        debugOut("In getImagesInGroup.");
        Vector results = new Vector();

        // Without MIP properties the result is an empty vector.
        if (mipProps!=null) {
            DatabaseConnector databaseConnector = getDatabaseConnector();

            try
            {
                //  Select all group image map entries of the group
                databaseConnector.setQuery(
                    "SELECT DISTINCT " +
                        IG_TABLE_GROUP_IMAGE_MAP +".* FROM " +
                        IG_TABLE_GROUP_IMAGE_MAP +", " +
                        IG_TABLE_PROFILE +" " +
                        "WHERE (" +
                            IG_TABLE_GROUP_IMAGE_MAP +".GroupID = " +
                            groupID +
                        ") AND (" +
                            IG_TABLE_PROFILE +".ProfileID = " +
                            profileID +
                        ") AND (" +
                            IG_TABLE_PROFILE +".CollectionID = " +
                            userCollection +
                        ")" +
                        " ORDER BY " +
                            IG_TABLE_GROUP_IMAGE_MAP +".ImageID"
                );

                debugOut("Query is:\n" + databaseConnector.getQuery());
                //Execute the prepared query.
                databaseConnector.runQuery();
    
                long objectID;
                long imageID;
                boolean hasMpd;
    
                while (databaseConnector.more())
                {
                    objectID = databaseConnector.getLongField("ObjectID");
                    imageID = databaseConnector.getLongField("ImageID");
                    // A missing or unreadable MpdSeries column counts as no MPD series.
                    try
                    {
                        hasMpd = databaseConnector.getBooleanField("MpdSeries");
                    }
                    catch (Exception exc)
                    {
                        hasMpd = false;
                    }

                    // Fetch the JTIP images of this image
                    Vector jtipImages = getJtipImages(imageID);
                    results.addElement(new ImageInGroup(objectID, imageID, hasMpd, key, jtipImages));
                    databaseConnector.next();
                }
            } catch (Exception exc) {
                debugOut("Exception in getImagesInGroup(): " + exc);
            }
            databaseConnector.close();
        } // end if mipProps were loaded
        return results;
    }

    /**
     * Returns the image series whose ID is requested.
     *
     * @param seriesID The ID of the image series requested.
     * @param profileID The ID of the profile requeting the image series
     * @param thumbnailSize The thumbnail size that will be used when performing image material
     *      lookups on image files.  Depending on the backend supported, this parameter may or
     *      may not be used when performing this lookup.
     *
     * @return The image series requested, or null if the query was unsuccessful, or no records
     *      with the ID exist.
     */
    public ImageSeries getImageSeries(int seriesID, int profileID, int thumbnailSize)
    {
        debugOut("In getImageSeries(" + seriesID + ", " + profileID + ")");
        ImageSeries imageSeries = null;
        DatabaseConnector databaseConnector = getDatabaseConnector();
        try
        {
            // Query for the series
            databaseConnector.setQuery(
                "SELECT " +
                    IG_TABLE_IMAGE_SERIES +".*, " +
                    IG_TABLE_GROUPS +".Name" +
                " FROM " +
                    IG_TABLE_GROUPS +" " +
                "INNER JOIN " +
                    IG_TABLE_IMAGE_SERIES +" " +
                "ON " +
                    IG_TABLE_GROUPS +".GroupID = " +
                    IG_TABLE_IMAGE_SERIES +".GroupID" +
                " WHERE (ImageSeriesID = " + seriesID + ");"
                );

            databaseConnector.runQuery();
    
            // If there is a record
            if (databaseConnector.more())
            {
                String seriesName = databaseConnector.getFieldByName("SeriesName");
                imageSeries = new ImageSeries(seriesName, seriesID);
    
                // Get a reference to the series vector and add the slides directly into it.
                Vector slideVector = imageSeries.getSlideVector();

                // Clean up old query
		        databaseConnector.close();
                databaseConnector.setQuery(
                    "SELECT " +
                    IG_TABLE_IMAGE_SERIES_SLIDES +".*, " +
                    IG_TABLE_IMAGE_SERIES_SLIDES +".DisplayOrder" +
                    " FROM " + IG_TABLE_IMAGE_SERIES_SLIDES +
                    " WHERE (" + IG_TABLE_IMAGE_SERIES_SLIDES + ".ImageSeriesID = " + seriesID + ")" +
                    " ORDER BY " + IG_TABLE_IMAGE_SERIES_SLIDES + ".DisplayOrder;"
                );
                
                debugOut("Query is: " + databaseConnector.getQuery());
                databaseConnector.runQuery();
                
                // Rows come sorted by DisplayOrder, and only the first row for each order value is
                // kept. Starting at -1 lets order 0 through.
                int previousDisplayOrder = -1;
                int displayOrder;
                // Retrieve results from the query, skipping repeated display orders
                while (databaseConnector.more())
                {
                    displayOrder = databaseConnector.getIntegerFieldByName("DisplayOrder");
                    if (displayOrder > previousDisplayOrder)
                    {
                        previousDisplayOrder = displayOrder;

                        long objectID = databaseConnector.getLongField("ObjectID");
                        long imageID = databaseConnector.getLongField("ImageID");
                        int resolution = databaseConnector.getIntegerFieldByName("Resolution");
                        Rectangle windowRect = new Rectangle(databaseConnector.getIntegerFieldByName("XPosition"),
                                                databaseConnector.getIntegerFieldByName("YPosition"),
                                                databaseConnector.getIntegerFieldByName("Width"),
                                                databaseConnector.getIntegerFieldByName("Height"));

                        // -1 in both width and height means no stored window, so the slide gets
                        // null instead.
                        if (windowRect.width == -1 && windowRect.height == -1)
                            windowRect = null;
                        
                        Point viewportPoint = new Point (databaseConnector.getIntegerFieldByName("ViewLeft"),
                                                databaseConnector.getIntegerFieldByName("ViewTop")); 
                        
                        // -1 in both coordinates means no stored viewport point.
                        if (viewportPoint.x == -1 && viewportPoint.y == -1)
                            viewportPoint = null;
                                                
                        Dimension totalSize = new Dimension(databaseConnector.getIntegerFieldByName("TotalWidth"),
                                                 databaseConnector.getIntegerFieldByName("TotalHeight")); 
                        // -1 in both sizes means no stored total size.
                        if (totalSize.width == -1 && totalSize.height == -1)
                            totalSize = null;
                        
                        
                        // Flags are stored as integers, and only the value 1 counts as true.
                        boolean enabled = databaseConnector.getIntegerFieldByName("Enabled") == 1;
                        int linkage = databaseConnector.getIntegerFieldByName("LinkCount");
                        boolean maximized = databaseConnector.getIntegerFieldByName("Maximized") == 1;
                        boolean minimized = databaseConnector.getIntegerFieldByName("Minimized") == 1;

                        ImageSeriesSlide slide = new ImageSeriesSlide(
                                seriesID, objectID, imageID,
                                new CollectionKeyWrapper("", "", null),
                                resolution, windowRect, viewportPoint, totalSize,
                                enabled, linkage, null,
                                maximized, minimized);

                        debugOut("Adding: " + slide);
                        slideVector.addElement(slide);
                    }

                    databaseConnector.next();
                }
            }
        } catch (Exception exc) {
            debugOut("Exception in getImageSeries: " + exc);
        }
        
        // The connector is closed on every path, including after an exception.
        databaseConnector.close();
        return imageSeries;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    ///////    The rest of the implementation is protected helper methods/////////////
    ////////////////////////////////////////////////////////////////////////////////////

    // ############################## protected debug methods ##############################
    protected void debugOut(String s) { Debug.debugOut(COMPONENT_CODE+": "+s, DEBUG_LEVEL); }

    // ############################## internal helper methods ##############################

    private void checkFieldNames(String[] names)
    {
        // Known names are stored with spaces turned to underscores and in lower case, so "Date
        // Made", "date_made" and "DATE MADE" all match the same entry.
        Vector known = new Vector();
        DatabaseConnector connector = getDatabaseConnector();
        try
        {
            connector.setQuery("SELECT FieldName FROM " + IG_TABLE_FIELDS);
            connector.runQuery();
            while (connector.more())
            {
                String name = connector.getFieldByName("FieldName");
                if (name != null)
                    known.addElement(name.replace(' ', '_').toLowerCase());
                connector.next();
            }
        }
        catch (Exception exc)
        {
            // If the name query fails, the known list stays empty, and every name checked below
            // except ImageID is rejected.
            debugOut("Exception in checkFieldNames(): " + exc);
        }
        connector.close();

        for (int i = 0; i < names.length; i++)
        {
            // Null and empty names are passed over, and ImageID is always accepted because it maps
            // to the image table rather than a field.
            if (names[i] == null || names[i].length() == 0 || names[i].equalsIgnoreCase("ImageID"))
                continue;
            // An unknown name stops the whole query with IllegalArgumentException. The callers'
            // catch blocks turn that into an empty result.
            if (!known.contains(names[i].replace(' ', '_').toLowerCase()))
                throw new IllegalArgumentException("Unknown field name: " + names[i]);
        }
    }

    /**
     * The array is changed in place and the same array is returned, so callers' arrays end up
     * holding underscored names.
     */
    protected String[] underscoreFields(String[] fields)
    {
        if (fields == null)
            return null;
        for (int i=0; i<fields.length; i++)
        {
            // A null element is left as null. The thumbnail queries strip null names from the
            // requested fields before calling this.
            if (fields[i] != null)
                fields[i] = fields[i].replace(' ', '_');
        }
        return fields;
    }

    /**
     * Creates a boolean expression of clauses from a FieldCriterion[]
     *
     * @param criteria - The FieldCriterion[] to parse into the string
     * @return - The string representation of the criteria
     */
    protected String createCriteriaClause(FieldCriterion criteria[])
    {
        StringBuffer criteriaString = new StringBuffer();

        if (criteria != null)
        {
            for (int i = 0;i < criteria.length; i++)
            {
                FieldCriterion fc = criteria[i];
                // A tree node matches objects with any subject whose left visit falls between the
                // node's left and right visit numbers, which covers the node and its whole
                // subtree. Left 10 and right 20 match subjects visited at 10 through 20.
                if(fc != null && fc instanceof UcbTreeNodeFieldCriterion)
                {
                    UcbTreeNodeFieldCriterion treeNodeFC = (UcbTreeNodeFieldCriterion)fc;
                    // booleanOperator 1 means AND and any other value means OR. The joiner is
                    // added before every criterion except the first in the array.
                    if (i>0)
                        if (treeNodeFC.booleanOperator == FieldCriterion.AND)
                            criteriaString.append(" AND ");
                        else
                            criteriaString.append(" OR ");

                    criteriaString.append("(");
                        // objects with a subject inside the node's visitation range
                        criteriaString.append(
                            "EXISTS (SELECT * FROM " +
                            UCB_TABLE_SUBJECT_OBJECT + " " +
                            "WHERE" +
                            " left_v BETWEEN " + treeNodeFC.leftVisitation +
                            " AND " +
                            treeNodeFC.rightVisitation +
                            " AND " + UCB_TABLE_SUBJECT_OBJECT + ".item_id = " + UCB_TABLE_DENORM + ".item_id)");

                    criteriaString.append(")");
                }
                else if(fc != null && fc instanceof MviFieldCriterion)
                {
                    MviFieldCriterion mviFC = (MviFieldCriterion)fc;

                    if (i>0)
                        if (mviFC.booleanOperator == FieldCriterion.AND)
                            criteriaString.append(" AND ");
                        else
                            criteriaString.append(" OR ");
                    criteriaString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MviSeries = 1)");
                }
                else if(fc != null && fc instanceof MpdFieldCriterion)
                {
                    MpdFieldCriterion mpdFC = (MpdFieldCriterion)fc;

                    if (i>0)
                        if (mpdFC.booleanOperator == FieldCriterion.AND)
                            criteriaString.append(" AND ");
                        else
                            criteriaString.append(" OR ");
                    criteriaString.append("(" + IG_TABLE_GROUP_IMAGE_MAP + ".MpdSeries = 1)");
                }
                else if(fc != null && fc instanceof AudioFieldCriterion)
                {
                    AudioFieldCriterion audioFC = (AudioFieldCriterion)fc;

                    // Media criteria decide whether to add a joiner from whether any text was
                    // written yet, not from their array position.
                    if (criteriaString.length() > 0)
                        if (audioFC.booleanOperator == FieldCriterion.AND)
                            criteriaString.append(" AND ");
                        else
                            criteriaString.append(" OR ");                    
                    // The media type numbers 2, 3 and 4 are used as given for the audio, video and
                    // QTVR tests on the image file table.
                    criteriaString.append(
                        "("+IG_TABLE_IMAGE_FILES+".MediaType = "+2+")"
                    );
                }
                else if(fc != null && fc instanceof VideoFieldCriterion)
                {
                    VideoFieldCriterion videoFC = (VideoFieldCriterion)fc;

                    if (criteriaString.length() > 0)
                        if (videoFC.booleanOperator == FieldCriterion.AND)
                            criteriaString.append(" AND ");
                        else
                            criteriaString.append(" OR ");
                    criteriaString.append(
                        "("+IG_TABLE_IMAGE_FILES+".MediaType = "+3+")"
                    );
                }
                else if(fc != null && fc instanceof QtvrFieldCriterion)
                {
                    QtvrFieldCriterion qtvrFC = (QtvrFieldCriterion)fc;

                    if (criteriaString.length() > 0)
                        if (qtvrFC.booleanOperator == FieldCriterion.AND)
                            criteriaString.append(" AND ");
                        else
                            criteriaString.append(" OR ");
                    criteriaString.append(
                        "("+IG_TABLE_IMAGE_FILES+".MediaType = "+4+")"
                    );
                }

                else if( fc!=null &&
                         fc instanceof FuzzyDateFieldCriterion &&
                         fc.fieldMapping!=null )
                 {
                    // Without backend fuzzy-date support, the criterion is left out entirely
                    // rather than causing an error.
                    if ( supportsFuzzyDates )
                    {
                        FuzzyDateFieldCriterion fuzzyFC = (FuzzyDateFieldCriterion) fc;
                        // The object's whole known date span must lie inside the requested range:
                        // the early date on or after the start, and the late date on or before the
                        // end.
                        String fuzzyStr = "(" +
                                convertFieldName("early_j") + " >= " + fuzzyFC.getStartJulian() +
                                " AND " + convertFieldName("late_j") + " <= " + fuzzyFC.getEndJulian() + ")";

                        if ( fuzzyStr.length() > 0 )
                        {
                            if (criteriaString.length() > 0)
                                if (fuzzyFC.booleanOperator == FieldCriterion.AND)
                                    criteriaString.append(" AND ");
                                else
                                    criteriaString.append(" OR ");
                            criteriaString.append("(" + fuzzyStr + ")");
                        }
                    }
                }

                else if(fc != null && fc instanceof LinkFieldCriterion &&
                (
                    fc.relationship!=FieldCriterion.NO_RELATIONSHIP ||
                    ((LinkFieldCriterion)fc).getFuzzyDateJulianRange()!=null
                ) && fc.fieldMapping!=null &&
                    fc.fieldMapping instanceof LinkFieldMapping)
                {
                    LinkFieldCriterion linkFC = (LinkFieldCriterion)fc;

                    String searchValue,
                        linkFCStr;
                    boolean useLowerOnSearchValue;

                    linkFCStr = "";

                    // $ special of fuzzy date? or normal search?
                    if ( linkFC.getFuzzyDateJulianRange() != null )
                    {
                        // can do fuzzy search on fuzzy search compatible field?
                        if ( linkFC.fieldMapping.isFuzzyDateSearchable() )
                        {
                            // build fuzzy date criteria for link repository
                            String fieldName = underscoreFieldName(fc.fieldMapping.fieldName);
                            // Matching images are taken from the link repository, limited to the
                            // link codes for this collection, client and user groups. The date
                            // check uses the _Start/_End pair of the mapped field.
                            linkFCStr =
                                "(" +
                                IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = ANY (" +
                                "SELECT ImageID FROM " + "IRLINKREPOSITORY" +
                                    " WHERE " +
                                    createLinkCodeClause(
                                        linkFC.getCollectionKey(),
                                        linkFC.getClientIP(),
                                        linkFC.getLocalClientIP(),
                                        linkFC.getUserGroupShells()
                                    ) +
                                    " AND " +
                            // range check on the start and end julian fields
                                fieldName +"_Start >= " + linkFC.getFuzzyDateJulianRange().getStartJulian() +
                                " AND " +
                                fieldName +"_End <= " + linkFC.getFuzzyDateJulianRange().getEndJulian() +
                            ")" +
                            ")";
                        }
                    } // ends special fuzzy date search?
                    else
                    {
                        // build equivalence criteria for link repository

                        // preparing field name
                        String fieldName;
                        // Lower-casing is applied to the link field here, in the same way as for
                        // ordinary fields below.
                        if ( useLowerCaseCommand )
                        {
                            fieldName = "(LOWER(" + underscoreFieldName(fc.fieldMapping.fieldName) + "))";
                        }
                        else
                        {
                            fieldName = "(" + underscoreFieldName(fc.fieldMapping.fieldName) + ")";
                        }

                        // prepare search value
                        useLowerOnSearchValue = false;
                        searchValue = escapeSpecialCharacters(fc.equivalence.getSearchValue());
                        if ( useLowerCaseCommand )
                        {
                            if ( searchValue==null )
                                searchValue = "LOWER('" + searchValue + "')";
                            else
                            {
                                // need to do conversion now?
                                if ( useLowerCaseCommandOnSearchValue )
                                    useLowerOnSearchValue = true;
                                else
                                    searchValue = searchValue.toLowerCase();
                            }
                        }

                        linkFCStr =
                            "(" +
                            IG_TABLE_OBJECT_IMAGE_MAP + ".ImageID = ANY (" +
                                "SELECT ImageID FROM " + "IRLINKREPOSITORY" +
                                        " WHERE " +
                                        createLinkCodeClause(
                                            linkFC.getCollectionKey(),
                                            linkFC.getClientIP(),
                                            linkFC.getLocalClientIP(),
                                            linkFC.getUserGroupShells()
                                        ) +
                                        " AND " +
                                        createEquivalenceRelationshipClause(
                                            fieldName,
                                            1,
                                            fc.relationship,
                                            searchValue,
                                            useLowerOnSearchValue
                                            ) +
                            "))";

                    } // ends normal search

                    // An empty string means this criterion produced no condition, and it is
                    // skipped without a joiner.
                    if (linkFCStr.length() > 0)
                    {
                        if (criteriaString.length() > 0)
                            if (linkFC.booleanOperator == FieldCriterion.AND)
                                criteriaString.append(" AND ");
                            else
                                criteriaString.append(" OR ");

                        criteriaString.append(linkFCStr);
                    }
                }
                else if(fc != null && fc.field != null && fc.relationship != FieldCriterion.NO_RELATIONSHIP
                    && fc.field.fieldType != Field.TYPE_UNSEARCHABLE)
                {
                    if (criteriaString.length() > 0)
                        if (fc.booleanOperator == FieldCriterion.AND)
                            criteriaString.append(" AND ");
                        else
                            criteriaString.append(" OR ");
                    // Paren 1 opens a group before the criterion and paren 2 closes it after, as
                    // set up by getFuzzyDateConversion.
                    if (fc.paren == 1)
                        criteriaString.append("(");
                    criteriaString.append("(");

                    // build up a convertedFieldName based on case
                    String convertedFieldName;
                    if ( useLowerCaseCommand )
                        convertedFieldName = "LOWER(" + convertFieldName(fc.field.fieldName) + ")";
                    else
                        convertedFieldName = convertFieldName(fc.field.fieldName);

                    // convert properly for case
                    boolean useLowerOnSearchValue = false;
                    // Special characters are escaped before the value is put into the SQL text.
                    String searchValue = escapeSpecialCharacters(fc.equivalence.getSearchValue());
                    if ( useLowerCaseCommand )
                    {
                        if ( searchValue==null )
                            searchValue = "LOWER('" + searchValue + "')";
                        else
                        {
                            // need to do conversion now?
                            if ( useLowerCaseCommandOnSearchValue )
                                useLowerOnSearchValue = true;
                            else
                                searchValue = searchValue.toLowerCase();
                        }
                    }

                    criteriaString.append(
                        createEquivalenceRelationshipClause(
                            convertedFieldName,
                            1,
                            fc.relationship,
                            searchValue,
                            useLowerOnSearchValue
                        ) );
                    criteriaString.append(")");
                    if (fc.paren == 2)
                        criteriaString.append(")");
                }
            }
        }
        // An empty string means no usable criteria. doThumbnailQuery then adds no extra AND.
        return criteriaString.toString();
    }

    /**
     * Converts a sort field to a database field name.
     *
     * @param sort The sort field to convert
     * @return The converted field
     */
    protected String convertSortField(String sort)
    {
        // ImageID sorts on the level-1 image table, and every other name sorts on a denormalized
        // column with the name used as given.
        if(sort.equalsIgnoreCase("ImageID"))
            return UCB_TABLE_DIT_LEVEL1 + ".image_id";
        else
            return UCB_TABLE_DENORM + "." + sort;
    }

    /**
     * Converts a field name into a database field name.
    *
    * @param fieldName The field to convert
    * @return The converted field
    */
    protected String convertFieldName(String fieldName)
    {
        // An empty name maps to an empty string, so callers must skip such names or the SQL text
        // gets a stray separator.
        if(fieldName == null || fieldName.length() == 0)
        {
            return "";
        }
        else if(fieldName.equalsIgnoreCase("ImageID"))
        {
            // ImageID is the one name served from the level-1 table instead of the denormalized
            // table.
            return UCB_TABLE_DIT_LEVEL1 + ".image_id";
        }
        else
        {
            return UCB_TABLE_DENORM + "." + underscoreFieldName(fieldName);
        }
    }

    /**
     * Order by clause generation function
     *
     * @param sortFields - The fields to sort by
     */
    protected String createOrderBy(String[] sortFields)
    {
        // Duplicates are dropped by exact, case-sensitive string match, keeping the first
        // occurrence and the given order. {"Title","Date","Title"} gives "luci_denorm.Title,
        // luci_denorm.Date" with the default table name.
        String ret = "";

        int count=0;

        if (sortFields!=null)
        {
            // Every sort name must be a known field or ImageID before any ORDER BY text is built.
            checkFieldNames(sortFields);
            for (int i=0; i < sortFields.length; i++)
                if (sortFields[i]!=null && !sortFields[i].equals(""))
                {
                    // Check to see that we haven't already added this field
                    boolean uniqueField = true;
                    for(int j = 0; j < i; j++)
                        if(sortFields[j] != null && sortFields[i].equals(sortFields[j]))
                        {
                            uniqueField = false;
                            break;
                        }

                    if(!uniqueField)
                        continue;

                    if(count > 0)
                        ret += ", ";

                    ret += convertSortField(sortFields[i]);
                    ++count;
                } // ends not null or empty, no duplicate
        } // ends sort fields not null

        return ret;
    }
} // ends class UcbSupportConnector
