/*
 * Builds the advanced search form: one SearchTabFieldElementPanel per searchable entity field,
 * stacked top to bottom with no layout manager. Each panel's input reports edits to
 * SearchView.searchCriteriaChanged and the Enter key to SearchView.advancedSearch through this
 * class's listener methods. Queries flow both ways: createQuery gathers the non-null criteria of
 * the panels into a query built by the SearchView, while populateFields fills the panels from a
 * saved query, matched by field ID, or clears them when given null. Column widths are aligned
 * across panels on every layout, and the preferred size is cached per width until invalidate runs.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntitySearchController;
import com.talrabex.insight.inscribe.EntitySearchQueryFileManager;
import com.talrabex.insight.inscribe.MedeTabFocusManager;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchAdvancedTabPanel extends JPanel implements ActionListener, DocumentListener, KeyListener {

    protected static final int SPACING = 0;

    /**
     * Gap added once above the first field panel, in both sizing and layout.
     */
    protected static final int ROW_SPACING = 12;

    protected static final int TOP_BUTTON_HEIGHT = 20;

    protected static final int TOP_BUTTON_CENTER_SPACE = 10;

    protected static final int TOP_BUTTON_WIDTH = 60;

    protected static final int ELEMENT_MIN_WIDTH = 100;

    protected static final int COMPONENT_MIN_X_SPACE = 5;

    protected static final int SEPERATOR_HEIGHT = 5;

    /**
     * Must be non-null and a Vector of EntityField, since it is sized and cast when fields are
     * added.
     */
    protected List entityFields = null;

    protected SearchView searchView;

    protected MedeTabFocusManager tabManager;

    protected Vector fieldCriterionList;

    protected EntitySearchQueryFileManager entitySearchQueryFileManager = null;

    protected EntityType entityType = null;

    /**
     * Last query set by populateFields or runSearch, or built lazily by getEntitySearchQuery.
     */
    protected EntitySearchQuery entitySearchQuery;

    protected EntitySearchController entitySearchController;

    /**
     * Cache for getPreferredSize, keyed only on width and dropped by invalidate.
     */
    protected Dimension lastPreferredSize = null;

    //############################################

    public static void debugOut(String s){
        debugOut(s, Debug.MEDIUM);
    }

    //############################################

    public static void debugOut(String s, int verboseLevel){
        Debug.debugOut("SearchAdvancedTabPanel: " + s, verboseLevel);
    }

    //############################################

    public SearchAdvancedTabPanel(EntityType et, List efs, SearchView sv)
    {
        // Null layout, so panel bounds are set only in doLayout.
        super(null);

        searchView = sv;
        entityType = et;
        // The SearchView is used here at once, so it must be non-null.
        entitySearchQueryFileManager = searchView.getEntitySearchQueryFileManager();

        //store the incoming list of entity fields
        entityFields = efs;

        tabManager = searchView.getTabManager();

        entitySearchController = new EntitySearchController();

        setBorder(new EmptyBorder(5, 5, 5, 5));

        // The field panels are created once here; later calls only fill or clear them.
        addAdvancedSearchFields();
    }

    //############################################

    private void setAdvancedSearchFieldSpacing()
    {
        // Two passes: first the widest field name label and widest constraint among all field
        // panels, then both widths applied to every panel so the columns line up.
        Component[] components = getComponents();
        int nameWidth = 0;
        int constraintWidth = 0;
        for(int i=0; i<components.length; i++)
        {
            if(components[i] instanceof SearchTabFieldElementPanel)
            {
                if(((SearchTabFieldElementPanel)components[i]).fieldNameLabel.getPreferredSize().width >
                   nameWidth)
                    nameWidth = ((SearchTabFieldElementPanel)components[i]).fieldNameLabel.getPreferredSize().width;

                if(((SearchTabFieldElementPanel)components[i]).fieldConstraint.getPreferredSize().width >
                   constraintWidth)
                    constraintWidth = ((SearchTabFieldElementPanel)components[i]).fieldConstraint.getPreferredSize().width;
            }
        }

        for(int i=0; i<components.length; i++)
        {
            if(components[i] instanceof SearchTabFieldElementPanel)
            {
                ((SearchTabFieldElementPanel)components[i]).setLabelWidth(nameWidth);
                ((SearchTabFieldElementPanel)components[i]).setConstraintWidth(constraintWidth);
            }
        }
    }

    //############################################

    /** Computes the preferred size from the heights of the field panels. */
    public Dimension getPreferredSize() {

        Dimension d = getSize();

        //If in a viewport, use visible window size;
        if(getParent() instanceof JViewport)
            d.width = ((JViewport)getParent()).getExtentSize().width;

        //if we don't think the width changed return our last value
        if((lastPreferredSize != null) && d.width == lastPreferredSize.width)
            return lastPreferredSize;

        //Add insets
        Insets insets = getInsets();
        d.height = insets.top + insets.bottom;
        int innerWidth = d.width-insets.left-insets.right;

        //compensate for required spacing
        d.height += ROW_SPACING;

        //Add on dimension of each component
        Component[] components = getComponents();
        for(int i=0; i<components.length; i++) {

            //Add height
            if(components[i] instanceof SearchTabFieldElementPanel){
                //Constrain component
                components[i].setSize(innerWidth,0);

                //Have component update it's height
                components[i].doLayout();

                // Example: insets 5 + 5, row spacing 12 and three panels 30 high give 10 + 12 + 90
                // = 112; other child components add nothing.
                d.height += components[i].getHeight() + SPACING;
            }
        }

        lastPreferredSize = d;

        return d;
    }

    //############################################

    public void invalidate(){
        // Dropping the cache here makes the next getPreferredSize measure again after fields or
        // sizes change.
        lastPreferredSize = null;
        super.invalidate();
    }

    //############################################

    /** Lays out the field panels from top to bottom. */
    public void doLayout()
    {

        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int width = getWidth()-insets.left-insets.right;
        int height = getHeight()-insets.top-insets.bottom;

        //add in some row spacing
        y += ROW_SPACING;

        int componentWidth = width-SPACING-40;

        //allow at least 100 for field name and field constraint
        if(componentWidth < ELEMENT_MIN_WIDTH)
           componentWidth = ELEMENT_MIN_WIDTH;

        // Aligns the name and constraint columns before the panels are placed, so each panel lays
        // out with the shared widths.
        setAdvancedSearchFieldSpacing();

        //Layout each component (0,0) at top
        Component[] components = getComponents();
        for(int i=0; i<components.length; i++)
        {
            if(components[i] instanceof SearchTabFieldElementPanel)
            {
                //Resize, relocate panel
                components[i].setBounds(x, y, width,
                            components[i].getPreferredSize().height);
                //make sure we lay it out
                components[i].doLayout();

                //Add height
                y += components[i].getHeight() + SPACING;
            }
        }
    }

    //############################################

    public Vector getFieldCriterionList()
    {
        // A fresh Vector on each call, in the order the panels were added; panels that return no
        // criterion are left out.
        fieldCriterionList = new Vector();

        FieldCriterion fieldCritn = null;
        Component[] components = getComponents();
        for(int i=0; i<components.length; i++)
        {
            if(components[i] instanceof SearchTabFieldElementPanel)
            {
                fieldCritn = ((SearchTabFieldElementPanel)components[i]).getFieldCriterion();
                if(fieldCritn != null)
                    fieldCriterionList.add(fieldCritn);
            }
        }
        return fieldCriterionList;
    }

    //############################################

    private void addAdvancedSearchFields()
    {   //build a blank searchTabFieldElementPanel for each field

        if(entityFields.size() > 0)
        {
            Vector fields = (Vector)entityFields;
            for(int i=0; i<fields.size(); i++)
            {
                Field field = ((EntityField)fields.get(i)).getField();
                // Fields of TYPE_UNSEARCHABLE get no panel at all.
                if(field.fieldType != Field.TYPE_UNSEARCHABLE)
                {
                    String fieldName = field.fieldName;

                    SearchTabFieldElementPanel fieldPanel = new SearchTabFieldElementPanel(field, searchView);

                    // This class listens on every input so typing and Enter reach the SearchView.
                    fieldPanel.getInputComponent().addKeyListener(this);
                    fieldPanel.getInputComponent().getDocument().addDocumentListener(this);

                    add(fieldPanel);
                }
            }
        }
    }

    //############################################

    private void populateAdvancedSearchFields(EntitySearchQuery esq)
    {   //for each search field panel find the matching field criterion
        //in the search query and let the panel populate itself from it.

        if(entityFields.size() > 0)
        {
            Vector fields = (Vector)entityFields;

            Component[] components = getComponents();
            for(int i=0; i<components.length; i++)
            {
                if(components[i] instanceof SearchTabFieldElementPanel)
                {
                    SearchTabFieldElementPanel fieldPanel = (SearchTabFieldElementPanel)components[i];
                    Field field = fieldPanel.getField();
                    String fieldName = field.fieldName;

                    //get the matching fieldCritition
                    FieldCriterion fieldCrit = esq.getFieldCriterionByID(field.fieldID);
                    fieldPanel.populateFields(fieldCrit);
                }
            }
        }
    }

    //############################################

    public void clear()
    {
        Component[] components = getComponents();
        for(int i=0; i<components.length; i++)
        {
            if(components[i] instanceof SearchTabFieldElementPanel)
                ((SearchTabFieldElementPanel)components[i]).clearFields();
        }
    }

    //############################################

    public void populateFields()
    {
    }

    //############################################

    public void populateFields(EntitySearchQuery query)
    {
        // A null query clears the panels and keeps the query stored before.
        if(query != null)
        {
            entitySearchQuery = query;
            populateAdvancedSearchFields(entitySearchQuery);
        }
        else
            clear();
    }

    //############################################

    public void runSearch()
    {
        // The query built is also stored, so getEntitySearchQuery returns the one last searched.
        entitySearchQuery = createQuery();
        searchView.executeSearch(false, entitySearchQuery);
    }

    //############################################

    public EntitySearchQuery createQuery()
    {   //get the field criterion list and pass it off to the search view
        EntitySearchQuery esq = searchView.buildEntitySearchQuery(getFieldCriterionList());
        // The query is named after the query selected in the SearchView.
        esq.setName(searchView.getSelectedQueryName());
        return esq;
    }

    //############################################

    private void setRecordsFoundLabel(String s)
    {
        searchView.setRecordsFoundLabel(s);
        // Lays out again right away so the new label text takes effect.
        doLayout();
    }

    //############################################

    protected boolean checkSearchCriteriaChanged()
    {
        Component[] components = getComponents();
        for(int i=0; i<components.length; i++)
        {
            if(components[i] instanceof SearchTabFieldElementPanel)
            {
                // Returns at the first panel with criteria; with no such panel, or no panels at
                // all, the answer is false.
                if(((SearchTabFieldElementPanel)components[i]).haveSearchCriteria())
                    return true;
            }
        }

        return false;
    }

    //############################################

    public void actionPerformed(ActionEvent e){
        String command = e.getActionCommand();
    }

    //############################################

    public void insertUpdate(DocumentEvent e){
        // Insertions, removals and attribute changes all report the same change to the SearchView.
        searchView.searchCriteriaChanged();
    }

    //############################################

    public void removeUpdate(DocumentEvent e){
        searchView.searchCriteriaChanged();
    }

    //############################################

    public void changedUpdate(DocumentEvent e){
        searchView.searchCriteriaChanged();
    }

    //############################################

    public EntitySearchQuery getEntitySearchQuery()
    {
        if(entitySearchQuery == null)
            entitySearchQuery = searchView.buildEntitySearchQuery(null);

        return entitySearchQuery;
    }

    //############################################

    public void keyPressed(KeyEvent ke)
    {
        // run the search on enter
        if(ke.getKeyChar() == KeyEvent.VK_ENTER)
        {
            searchView.advancedSearch();
            ke.consume();
        }
    }

    //############################################

    public void keyReleased(KeyEvent ke){}

    //############################################

    public void keyTyped(KeyEvent ke){}

    //############################################

}
