package com.talrabex.insight.admin.collserver.indexer;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.VerticalStackResizeWidthLayout;
import com.talrabex.insight.admin.collserver.field.CollectionServerField;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.client.IntegerDocument;
import com.talrabex.insight.client.layouts.NoResizeCenterLayout;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * This class is an internal frame (window) that enables users to set properties
 * for the Indexer that the Collection Server will start.
 */

public class CsTasksInvokeIndexerDisplay extends JInternalFrame implements ActionListener, ItemListener{

    /** The client property key under which each field checkbox stores its CollectionServerField. */
    private static final String COLLECTION_SERVER_FIELD_KEY = "CollectionServerField";
    /** The main application */
    protected InsightAdministrator insightAdministrator = null;
    /** A Vector of CollectionServerMultipageDocuments to index */
    protected Vector mpdsToIndex = null;
    /** A Vector of CollectionServerFields to index */
    protected Vector fieldsToIndex = null;
    /** Indicates whether fields to index are static Inscribe system fields */
    protected boolean isInscribeSetting = false;
    /** Indicates indexing option to use value field */
    protected JCheckBox valueIndexingCheckBox;
    /** Indicates indexing option to use term fields */
    protected JCheckBox termIndexingCheckBox;
    /** Indicates indexing option to use incremental tables */
    protected JCheckBox incrementalIndexingCheckBox = new JCheckBox("Incremental");
    /** Indicates indexing option to browser indexing */
    protected JCheckBox browserIndexingCheckBox;
    /** Indicates indexing option to bulk load data into database */
    protected JCheckBox bulkLoadingCheckBox;
    /** Indicates indexing option to insert data into database */
    protected JCheckBox insertLoadingCheckBox;
    /** Indicates indexing option to update thumbnail caches */
    protected JCheckBox updateThumbnailCachesCheckBox;
    /** A Vector of JCheckBoxs to indicate which fields to index */
    protected Vector fieldsToIndexCheckBoxes = new Vector(0);
    /** The task item associated with this display, so that we can cancel it if the user hits the close button. */
    protected CcTaskItem taskItem;
    /** The file object for the diacritic mappings file */
    protected File diacriticsFile = null;
    /** The indexing option to indicate what fields to index */
    protected JCheckBox selectAllFieldsCheckBox = new JCheckBox("Select All");
    /** The hierarchy indexing option */
    protected JCheckBox hierarchyIndexingCheckBox;
    /** The normal indexing option */
    protected JCheckBox normalIndexingCheckBox = new JCheckBox("Normal Indexing");
    /** The multipage document generation option */
    protected JCheckBox mpdGenerationCheckBox;
    /** The server host label */
    protected JLabel serverHostLabel;
    /** The fuzzy date indexing option */
    protected JCheckBox fuzzyDateIndexingCheckBox;
    /** The server host field */
    protected JTextField serverHost;
    /** The server port field */
    protected JTextField serverPort;
    /** The server port label */
    protected JLabel serverPortLabel;
    /** The list of documents to generate for document generation task */
    protected JList mpdList;
    /** Label describing the documents list */
    protected JLabel selectDocsLabel;
    /** The option that indicates whether changes should automatically be posted or not */
    protected JCheckBox automaticallyPostChangesCheckBox;
    /** The option that indicates whether temporary tables should be saved or not */
    protected JCheckBox saveTemporaryTablesCheckBox;
    /** The field to display the diacritics file pathname */
    protected JTextField diacriticsFileTextField;
    /** The button to browse the diacritics file pathname */
    protected JButton browseDiacriticsButton;
    /** The label for the diacritics file pathname */
    protected JLabel diacriticsFileLabel;
    /** The start indexing button */
    protected JButton startButton;
    /** The label for the sorted field max characters field */
    protected JLabel maxCharsLabel;
    /** The max characters field */
    protected JTextField maxCharsField;
    /** The pathname of the bulk files directory */
    protected String bulkFilePathname = null;
    /** The path label */
    protected JLabel bulkFileLabel;
    /** The text field for the bulk files path */
    protected JTextField bulkFileField;
    /** The button to browse for the bulk files directory */
    protected JButton browseBulkButton;

  /**
   * Prints text out through the debug facility
   *
   * @param text A message to print out
   *
   * Used for debugging only
   *
   * @see Debug
   */
    public static void debugOut(String text){
        debugOut(text, Debug.MEDIUM);
    }

  /**
   * Prints text out through the debug facility
   *
   * @param text A message to print out
   * @param mode An integer mode
   *
   * Used for debugging only
   *
   * @see Debug
   */
    public static void debugOut(String text, int mode){
        Debug.debugOut("CsTasksInvokeIndexerDisplay: "+text, mode);
    }

  /**
   * Constructs a CsTasksInvokeIndexerDisplay with its main application, Vector
   * of Multipage Documents to Index, Vector of fields to Index and Inscribe flag.
   */
    public CsTasksInvokeIndexerDisplay(InsightAdministrator insightAdmin, Vector mpdsToIndex, Vector fieldsToIndex, boolean isInscribeSetting){
        super(isInscribeSetting?"InScribe Indexer Setup":"Insight Indexer Setup",true,true,true,true);
        this.insightAdministrator = insightAdmin;
        this.mpdsToIndex = mpdsToIndex;
        this.fieldsToIndex = fieldsToIndex;
        this.isInscribeSetting = isInscribeSetting;
        initComponents();
    }

  /**
   * Sets the Cc task item associated with this indexer display.
   */
    public void setTaskItem(CcTaskItem taskItem){
        this.taskItem = taskItem;
    }

  /**
   * Disposes of this swing internal frame component.
   */
    public void dispose(){
        // Runs the frame teardown first, then marks any attached task item cancelled. Closing the
        // frame disposes it by default for JInternalFrame, so the close button cancels the task.
        // Every dispose call does the same.
        super.dispose();
        if(taskItem != null){
            taskItem.setTaskItemCancelled();
        }
    }

  /**
   * Initializes all the GUI components
   */
    protected void initComponents(){
        // Builds every control in a fixed order, since the vertical stack layout set near the end
        // places children in the order they were added. Listeners are attached before the initial
        // setSelected calls, so those calls run the coupling rules in itemStateChanged.
        JPanel overallPanel;
        JScrollPane mpdListPane;
        JScrollPane fieldsListPane;
        JScrollPane overallScrollPane;
        JPanel filePanel;

        // instantiate the index options panel
        overallPanel = new JPanel(null);
        overallPanel.setBorder(new EmptyBorder(5,5,5,5));

        JPanel topPanel = new JPanel(new GridLayout(1, 2));
        JPanel innerPanel = null;

        JPanel leftPanel = null;
        leftPanel = new JPanel(new GridLayout(2, 1));
        // The Inscribe setting only changes the titles here. The value and term boxes are still
        // built, but they start unselected further down.
        leftPanel.setBorder(BorderFactory.createTitledBorder(isInscribeSetting?"Record Indexing":"Full Indexing"));
        valueIndexingCheckBox = new JCheckBox("Value Indexing");
        termIndexingCheckBox = new JCheckBox("Term Indexing");
        leftPanel.add(valueIndexingCheckBox);
        leftPanel.add(termIndexingCheckBox);
        leftPanel.setSize(leftPanel.getPreferredSize());
        topPanel.add(leftPanel, "West");

        JLabel orLabel= new JLabel("- OR -");
        orLabel.setHorizontalAlignment(JLabel.CENTER);
        orLabel.setVerticalAlignment(JLabel.CENTER);
        orLabel.setSize(orLabel.getPreferredSize());
        // The Inscribe setting has no incremental panel, so the top grid has just one filled cell.
        if (!isInscribeSetting) {
            JPanel rightPanel = null;
            rightPanel = new JPanel(new GridLayout(1, 1));
            rightPanel.setBorder(BorderFactory.createTitledBorder("Incremental Indexing"));
            rightPanel.add(incrementalIndexingCheckBox);
            rightPanel.setSize(rightPanel.getPreferredSize());
            topPanel.add(rightPanel, "East");
        }
        topPanel.setSize(topPanel.getPreferredSize());
        overallPanel.add(topPanel);

        JSeparator sep = new JSeparator();
        sep.setSize(sep.getPreferredSize());
        overallPanel.add(sep);

        // load options
        JPanel loadPanel = new JPanel(new BorderLayout(0, 0));
        insertLoadingCheckBox = new JCheckBox("Insert Data Into Database");
        // Both load boxes go to "West". The second add takes the BorderLayout slot, but both stay
        // children of the panel, so the GridLayout set below still stacks all of them.
        loadPanel.add(insertLoadingCheckBox, "West");
        bulkLoadingCheckBox = new JCheckBox("Create Files For Bulk Loading");
        loadPanel.add(bulkLoadingCheckBox, "West");

        JPanel labelPanel = new JPanel(new BorderLayout(5, 5));
        bulkFileLabel = new JLabel("File Path: ");
        labelPanel.add(bulkFileLabel, "West");
        bulkFileField = new JTextField();
        labelPanel.add(bulkFileField, "Center");
        browseBulkButton = new JButton("Browse");
        labelPanel.add(browseBulkButton, "East");
        loadPanel.add(labelPanel);

        // Rows come from the child count. Here that is 3 (insert, bulk, path row), one row each.
        loadPanel.setLayout(new GridLayout(loadPanel.getComponentCount(),1,3,3));
        loadPanel.setSize(loadPanel.getPreferredSize());
        overallPanel.add(loadPanel);

        sep = new JSeparator();
        sep.setSize(sep.getPreferredSize());
        overallPanel.add(sep);

        if (!isInscribeSetting) {
            JLabel selectFieldsLabel= new JLabel("Select fields to index:");
            selectFieldsLabel.setSize(selectFieldsLabel.getPreferredSize());
            fieldsListPane = null;
            selectAllFieldsCheckBox.setSize(selectAllFieldsCheckBox.getPreferredSize());
            innerPanel = new JPanel(null);
            // Null fieldsToIndex is treated as empty. Each checkbox carries its
            // CollectionServerField as a client property, which getSelectedFieldIDs reads back.
            for(int i=0; fieldsToIndex!=null && i<fieldsToIndex.size(); i++){
                CollectionServerField collField = (CollectionServerField)fieldsToIndex.get(i);
                JCheckBox checkBox = new JCheckBox(collField.getDisplayName());
                checkBox.putClientProperty(COLLECTION_SERVER_FIELD_KEY, collField);
                fieldsToIndexCheckBoxes.add(checkBox);
                innerPanel.add(checkBox);
            }
            // With no fields this is GridLayout(0,1), which GridLayout accepts. The panel is then
            // never shown, because the pane is added only when at least one checkbox exists.
            innerPanel.setLayout(new GridLayout(innerPanel.getComponentCount(),1,3,3));
            innerPanel.setSize(innerPanel.getPreferredSize());
            // The listener must be in place before setSelected(true). That call then fires
            // itemStateChanged, which checks every field box, so all fields start selected.
            selectAllFieldsCheckBox.addItemListener(this);
            selectAllFieldsCheckBox.setSelected(true);
            if (fieldsToIndexCheckBoxes.size() > 0) {
                fieldsListPane = new JScrollPane(innerPanel);
                fieldsListPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                fieldsListPane.setSize(100,100);
                overallPanel.add(selectFieldsLabel);
                overallPanel.add(selectAllFieldsCheckBox);
                overallPanel.add(fieldsListPane);
            }
        }

        sep = new JSeparator();
        sep.setSize(sep.getPreferredSize());
        overallPanel.add(sep);

        updateThumbnailCachesCheckBox = new JCheckBox("Update Thumbnail Caches");
        updateThumbnailCachesCheckBox.setSize(updateThumbnailCachesCheckBox.getPreferredSize());
        overallPanel.add(updateThumbnailCachesCheckBox);

        innerPanel = new JPanel();
        serverHostLabel = new JLabel("Server Host: ");
        innerPanel.add(serverHostLabel);
        serverHost = new JTextField(10);
        innerPanel.add(serverHost);
        serverPortLabel = new JLabel("Server Port: ");
        innerPanel.add(serverPortLabel);
        serverPort = new JTextField(4);
        innerPanel.add(serverPort);
        // IntegerDocument is installed on the port field. The host and port stay disabled until
        // "Update Thumbnail Caches" is checked.
        serverPort.setDocument(new IntegerDocument());
        serverHost.setEnabled(false);
        serverPort.setEnabled(false);
        innerPanel.setSize(innerPanel.getPreferredSize());
        overallPanel.add(innerPanel);

        sep = new JSeparator();
        sep.setSize(sep.getPreferredSize());
        overallPanel.add(sep);

        innerPanel = new JPanel(new BorderLayout(0, 0));
        browserIndexingCheckBox = new JCheckBox("Browser Indexing");
        innerPanel.add(browserIndexingCheckBox, "West");
        maxCharsLabel = new JLabel("Sort field max chars: ");
        innerPanel.add(maxCharsLabel, "Center");
        maxCharsField = new JTextField(6);
        innerPanel.add(maxCharsField, "East");

        maxCharsLabel.setHorizontalAlignment(JLabel.RIGHT);
        maxCharsField.setDocument(new IntegerDocument());
        // Starts at 100, the same fallback getMaxChars uses. It stays disabled until browser
        // indexing is checked.
        maxCharsField.setText("100");
        maxCharsField.setEnabled(false);
        innerPanel.setSize(innerPanel.getPreferredSize());
        overallPanel.add(innerPanel);

        sep = new JSeparator();
        sep.setSize(sep.getPreferredSize());
        overallPanel.add(sep);

        hierarchyIndexingCheckBox = new JCheckBox("Hierarchy Indexing");
        hierarchyIndexingCheckBox.setSize(hierarchyIndexingCheckBox.getPreferredSize());
        overallPanel.add(hierarchyIndexingCheckBox);

        fuzzyDateIndexingCheckBox = new JCheckBox("Fuzzy Date Indexing");
        fuzzyDateIndexingCheckBox.setSize(fuzzyDateIndexingCheckBox.getPreferredSize());
        overallPanel.add(fuzzyDateIndexingCheckBox);

        mpdGenerationCheckBox = new JCheckBox("Multi-page Document Generation");
        mpdGenerationCheckBox.setSize(mpdGenerationCheckBox.getPreferredSize());
        overallPanel.add(mpdGenerationCheckBox);

        selectDocsLabel =  new JLabel("Select documents to generate: ");
        selectDocsLabel.setSize(selectDocsLabel.getPreferredSize());
        overallPanel.add(selectDocsLabel);

        // list of multipage documents
        mpdListPane = null;
        mpdList = new JList();
        mpdList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With a null or empty list, document generation cannot be chosen. Its checkbox, label and
        // list are disabled or greyed, and the list is given no data.
        if(mpdsToIndex!=null && mpdsToIndex.size()>0) {
            mpdList.setListData(mpdsToIndex);
        }
        else {
            mpdGenerationCheckBox.setEnabled(false);
            mpdGenerationCheckBox.setSelected(false);
            selectDocsLabel.setForeground(Color.gray);
            mpdList.setEnabled(false);
        }
        mpdList.doLayout();
        mpdListPane = new JScrollPane(mpdList);
        mpdListPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        mpdListPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        mpdListPane.setPreferredSize(new Dimension(100, 100));
        mpdListPane.setSize(100, 100);
        overallPanel.add(mpdListPane);

        sep = new JSeparator();
        sep.setSize(sep.getPreferredSize());
        overallPanel.add(sep);

        innerPanel = new JPanel(null);
        innerPanel.setBorder(BorderFactory.createTitledBorder("Configuration Settings"));
        filePanel = new JPanel(new BorderLayout(5, 5));
        diacriticsFileLabel = new JLabel("Diacritics File:");
        filePanel.add(diacriticsFileLabel, "West");
        diacriticsFileTextField = new JTextField();
        filePanel.add(diacriticsFileTextField, "Center");
        browseDiacriticsButton = new JButton("Browse");
        filePanel.add(browseDiacriticsButton, "East");
        innerPanel.add(filePanel);
        automaticallyPostChangesCheckBox = new JCheckBox("Automatically Post Changes Without Confirmation");
        innerPanel.add(automaticallyPostChangesCheckBox);
        saveTemporaryTablesCheckBox = new JCheckBox("Save Temporary Tables");
        innerPanel.add(saveTemporaryTablesCheckBox);
        // Three rows: the diacritics file row and the two option checkboxes.
        innerPanel.setLayout(new GridLayout(innerPanel.getComponentCount(),1,3,3));
        innerPanel.setSize(innerPanel.getPreferredSize());
       overallPanel.add(innerPanel);

        // set up the scrollpane and add the overall panel in
        overallPanel.setLayout(new VerticalStackResizeWidthLayout(3));
        overallScrollPane = new JScrollPane(overallPanel);
        // The vertical bar is always shown, so the content width does not change when the options
        // outgrow the frame.
        overallScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        overallScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // set up the layout of the overall component and add
        // the scrollpane and start buttons to it
        this.getContentPane().setLayout( new BorderLayout());
        startButton = new JButton("Start Indexing");
        startButton.setSize(startButton.getPreferredSize());

        // set up the start button panel with a centered layout
        JPanel startButtonPanel = new JPanel(new NoResizeCenterLayout());
        startButtonPanel.add(startButton);

        // add the options panel scroll pane and start button panel
        this.getContentPane().add(overallScrollPane, BorderLayout.CENTER);
        this.getContentPane().add(startButtonPanel, BorderLayout.SOUTH);

        // The normal indexing box gets a listener and a starting state but is not placed in any
        // panel. It acts as the shared state that links the value/term boxes with the incremental
        // box.
        normalIndexingCheckBox.addItemListener(this);
        valueIndexingCheckBox.addItemListener(this);
        termIndexingCheckBox.addItemListener(this);
        updateThumbnailCachesCheckBox.addItemListener(this);
        browserIndexingCheckBox.addItemListener(this);
        insertLoadingCheckBox.addItemListener(this);
        bulkLoadingCheckBox.addItemListener(this);
        incrementalIndexingCheckBox.addItemListener(this);
        mpdGenerationCheckBox.addItemListener(this);

        // Normal indexing starts unselected, so this fires the handler, which enables value and
        // term and clears incremental.
        normalIndexingCheckBox.setSelected(true);
        // Selecting value or term fires their handlers. These set normal to true, which is already
        // true here, so no further event follows.
        valueIndexingCheckBox.setSelected((isInscribeSetting)?false:true);
        termIndexingCheckBox.setSelected((isInscribeSetting)?false:true);
        // Selecting insert fires its handler. Bulk is already off, so nothing else changes. Bulk
        // is already false, so the next line fires no event, and the bulk path controls are
        // disabled by hand just after.
        insertLoadingCheckBox.setSelected(true);
        bulkLoadingCheckBox.setSelected(false);
        bulkFileField.setEnabled(false);
        browseBulkButton.setEnabled(false);
        mpdGenerationCheckBox.setSelected(false);
        browseDiacriticsButton.addActionListener(this);
        browseBulkButton.addActionListener(this);
    }

  /**
   * Displays this internal frame as a window in the application.
   */
    public void show(){
        // Adds the frame to the shared desktop each time it is shown, before making it visible.
        InsightAdministrator.getInsightAdministrator().getDesktop().add(this);
        super.show();
    }

  /**
   * Returns the normal indexing checkbox
   */
    public JCheckBox getNormalIndexingCheckBox(){
        return (normalIndexingCheckBox);
    }

  /**
   * Returns the value indexing checkbox
   */
    public JCheckBox getValueIndexingCheckBox(){
        return (valueIndexingCheckBox);
    }

  /**
   * Returns the term indexing checkbox
   */
    public JCheckBox getTermIndexingCheckBox(){
        return (termIndexingCheckBox);
    }

  /**
   * Returns the incremental indexing checkbox
   */
    public JCheckBox getIncrementalIndexingCheckBox(){
        return (incrementalIndexingCheckBox);
    }

  /**
   * Returns the browser indexing checkbox
   */
    public JCheckBox getBrowserIndexingCheckBox(){
        return (browserIndexingCheckBox);
    }

  /**
   * Returns the insert loading checkbox
   */
    public JCheckBox getInsertLoadingCheckBox(){
        return (insertLoadingCheckBox);
    }

  /**
   * Returns the bulk loading checkbox
   */
    public JCheckBox getBulkLoadingCheckBox(){
        return (bulkLoadingCheckBox);
    }

  /**
   * Returns the file path text field
   */
    public JTextField getBulkFileField(){
        return (bulkFileField);
    }

  /**
   * Returns the pathname of the bulk file directory
   */
    public String getBulkFilePathname(){
        return (bulkFilePathname);
    }

  /**
   * Returns the browse bulk files button
   */
    public JButton getBrowseBulkButton(){
        return (browseBulkButton);
    }

  /**
   * Returns the hierarchy indexing checkbox
   */
    public JCheckBox getHierarchyIndexingCheckBox(){
        return hierarchyIndexingCheckBox;
    }

  /**
   * Returns the multipage document generation checkbox
   */
    public JCheckBox getMultipageDocumentGenerationCheckBox(){
        return mpdGenerationCheckBox;
    }

  /**
   * Returns the fuzzy date indexing checkbox
   */
    public JCheckBox getFuzzyDateIndexingCheckBox(){
        return fuzzyDateIndexingCheckBox;
    }

  /**
   * Returns the update thumbnail caches checkbox
   */
    public JCheckBox getUpdateThumbnailCachesCheckBox(){
        return updateThumbnailCachesCheckBox;
    }

  /**
   * Returns the select document generation task label
   */
    public JLabel getSelectDocsLabel(){
        return selectDocsLabel;
    }

  /**
   * Returns the multipage document list
   */
    public JList getMultipageDocumentsList(){
        return mpdList;
    }

  /**
   * Returns the automatically post changes checkbox
   */
    public JCheckBox getAutomaticallyPostChangesCheckBox(){
        return automaticallyPostChangesCheckBox;
    }

  /**
   * Returns the save temporary tables checkbox
   */
    public JCheckBox getSaveTemporaryTablesCheckBox(){
        return saveTemporaryTablesCheckBox;
    }

  /**
   * Returns the server host field
   */
    public JTextField getServerHost(){
        return serverHost;
    }

  /**
   * Returns the server port field
   */
    public JTextField getServerPort(){
        return serverPort;
    }

  /**
   * Returns the start indexing button
   */
    public JButton getStartButton(){
        return startButton;
    }

  /**
   * Returns the diacritics file textfield
   */
    public JTextField getDiacriticsFileTextField(){
        return diacriticsFileTextField;
    }

  /**
   * Returns the diacritics file
   */
    public File getDiacriticsFile(){
        return diacriticsFile;
    }

  /**
   * Returns the browse diacritics button
   */
    public JButton getBrowseDiacriticsButton(){
        return browseDiacriticsButton;
    }

  /**
   * Gets the max characters setting.
   */
    public int getMaxChars(){
        // Falls back to 100 when the text is empty, is not a number, or overflows an int. For
        // example, "" or "99999999999" both give 100.
        int maxChars = 100;

        try{
            maxChars = Integer.parseInt(maxCharsField.getText());
        }
        catch(Exception e){
            // Don't need to print the stack. Just use 100 as a default.
        }

        return maxChars;
    }

  /**
   * Gets the selected CollectionServerField IDs to use in the indexing
   */
    public List getSelectedFieldIDs(){
        // Returns the field IDs, boxed as Integer, of the checked boxes, in the same order as
        // fieldsToIndex. The list is empty in the Inscribe setting, because no field boxes are
        // built there. Boxes without a stored field are skipped.
        List fieldIDs = new Vector(0);
        JCheckBox fieldCheckBox;
        CollectionServerField collField;
        int i;

        for(i=0; fieldsToIndexCheckBoxes!=null && i<fieldsToIndexCheckBoxes.size(); i++){
            fieldCheckBox = (JCheckBox)fieldsToIndexCheckBoxes.get(i);
            if(fieldCheckBox.isSelected()){
                collField = (CollectionServerField)fieldCheckBox.getClientProperty(COLLECTION_SERVER_FIELD_KEY);
                if(collField != null){
                    fieldIDs.add(new Integer(collField.getFieldId()));
                }
            }
        }

        return fieldIDs;
    }

  /**
   * Handles action events from the browseDiacriticsButton and the
   * browseBulkButton
   */
    public void actionPerformed(ActionEvent evt){

        if(evt.getSource() == browseDiacriticsButton){
            JFileChooser fileChooser;

            // Set up the beginning directory to be the same as the directory in the
            // last file chooser dialog box
            fileChooser = new JFileChooser((diacriticsFileTextField.getText().length() > 0)
                                    ? diacriticsFileTextField.getText()
                                    : InsightAdministrator.FC_DIRECTORY_PATH);

            // Set file filter
            fileChooser.setFileFilter(new FileFilter() {
                public boolean accept(File file) {
                    // Accepts directories so the user can navigate, plus any name ending in
                    // ".dat". The check is case-sensitive, so ".DAT" is hidden.
                    if (file != null && (file.isDirectory() || file.getName().endsWith(".dat"))) {
                        return true;
                    }
                    return false;
                }

                public String getDescription() {
                    return "DiacriticMappings.dat File";
                }
            });

            // Show the open dialog and return the selected file
            if(fileChooser.showOpenDialog(insightAdministrator.getDesktop()) == fileChooser.APPROVE_OPTION){
                // Records the chooser's current directory in the shared static path, so later
                // choosers anywhere in the application open there.
                InsightAdministrator.FC_DIRECTORY_PATH = fileChooser.getCurrentDirectory().getAbsolutePath();
                diacriticsFile = fileChooser.getSelectedFile();
                debugOut("diacriticsFile is: "+diacriticsFile);
            }

            // update the directory path text box
            if(diacriticsFile != null){
                diacriticsFileTextField.setText(diacriticsFile.getAbsolutePath());
            }
        }

        if(evt.getSource() == browseBulkButton){
            File bulkFile;
            JFileChooser fileChooser;

            // Pre-selects the typed path, or the shared last directory, so the chooser opens at
            // that location.
            bulkFile = new File(bulkFileField.getText().length()>0?bulkFileField.getText():InsightAdministrator.FC_DIRECTORY_PATH);
            fileChooser = new JFileChooser();

            // Set the dialog properties and show it
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setSelectedFile(bulkFile);

            // Show the open dialog and return the selected file
            if(fileChooser.showOpenDialog(insightAdministrator.getDesktop()) == fileChooser.APPROVE_OPTION){
                // Only directories can be chosen, so the shared path becomes the chosen directory
                // itself, not its parent. bulkFilePathname is set only through this chooser, never
                // from text typed into the field.
                InsightAdministrator.FC_DIRECTORY_PATH = fileChooser.getSelectedFile().getAbsolutePath();
                bulkFilePathname = InsightAdministrator.FC_DIRECTORY_PATH;
            }

            if (bulkFilePathname != null) {
                bulkFileField.setText(bulkFilePathname);
            }
        }
    }

  /**
   * Handles item events from the various check boxes.
   * 
   * @param evt An ItemEvent object.
   */
    public void itemStateChanged(ItemEvent evt){
        // Select All pushes its state onto every field box. Unchecking it clears them all, and
        // individual boxes can still be changed afterwards.
        if(evt.getSource() == selectAllFieldsCheckBox){
            for(int i=0;i<fieldsToIndexCheckBoxes.size();i++) {
                ((JCheckBox)fieldsToIndexCheckBoxes.get(i)).setSelected(selectAllFieldsCheckBox.isSelected());
            }
        }
        else if (evt.getSource() == mpdGenerationCheckBox) {
            mpdList.setEnabled(mpdGenerationCheckBox.isSelected());
        }
        else if (evt.getSource() == normalIndexingCheckBox) {
            // Normal and incremental exclude each other. Clearing normal also clears value and
            // term. The setSelected(false) on incremental fires its own handler, which re-enables
            // value and term.
            if (normalIndexingCheckBox.isSelected()) {
                valueIndexingCheckBox.setEnabled(true);
                termIndexingCheckBox.setEnabled(true);
                incrementalIndexingCheckBox.setSelected(false);
            }
            else {
                valueIndexingCheckBox.setSelected(false);
                termIndexingCheckBox.setSelected(false);
            }
        }
        else if (evt.getSource() == incrementalIndexingCheckBox) {
            // Checking incremental clears normal, which in turn clears value and term through the
            // normal branch. Both are then disabled until incremental is unchecked.
            if (incrementalIndexingCheckBox.isSelected()) {
                normalIndexingCheckBox.setSelected(false);
                valueIndexingCheckBox.setEnabled(false);
                termIndexingCheckBox.setEnabled(false);
            }
            else {
                valueIndexingCheckBox.setEnabled(true);
                termIndexingCheckBox.setEnabled(true);
            }
        }
        else if (evt.getSource() == valueIndexingCheckBox) {
            // Checking value or term forces normal on. Through the normal branch this clears
            // incremental, so picking full indexing always cancels incremental.
            if (valueIndexingCheckBox.isSelected()) {
                normalIndexingCheckBox.setSelected(true);
            }
        }
        else if (evt.getSource() == termIndexingCheckBox) {
            if (termIndexingCheckBox.isSelected()) {
                normalIndexingCheckBox.setSelected(true);
            }
        }
        else if (evt.getSource() == browserIndexingCheckBox) {
            maxCharsField.setEnabled(browserIndexingCheckBox.isSelected());
        }
        else if (evt.getSource() == insertLoadingCheckBox) {
            // Exactly one of insert and bulk stays selected. Changing one flips the other. The
            // nested setSelected fires the other box's handler, but its guard is already false, so
            // there is no loop. The bulk path controls are enabled only while bulk is selected.
            if (insertLoadingCheckBox.isSelected()) {
                if (bulkLoadingCheckBox.isSelected()) {
                    bulkLoadingCheckBox.setSelected(false);
                    bulkFileField.setEnabled(false);
                    browseBulkButton.setEnabled(false);
                }
            }
            else {
                if (!bulkLoadingCheckBox.isSelected()) {
                    bulkLoadingCheckBox.setSelected(true);
                    bulkFileField.setEnabled(true);
                    browseBulkButton.setEnabled(true);
                }
            }
        }
        else if (evt.getSource() == bulkLoadingCheckBox) {
            // Mirror of the insert branch. Checking bulk turns insert off and enables the path
            // controls. Unchecking bulk forces insert back on and disables them.
            if (bulkLoadingCheckBox.isSelected()) {
                if (insertLoadingCheckBox.isSelected()) {
                    insertLoadingCheckBox.setSelected(false);
                    bulkFileField.setEnabled(true);
                    browseBulkButton.setEnabled(true);
                }
            }
            else {
                if (!insertLoadingCheckBox.isSelected()) {
                    insertLoadingCheckBox.setSelected(true);
                    bulkFileField.setEnabled(false);
                    browseBulkButton.setEnabled(false);
                }
            }
        }
        else if (evt.getSource() == updateThumbnailCachesCheckBox) {
            // The host and port are editable only while thumbnail cache updating is checked.
            serverHost.setEnabled(updateThumbnailCachesCheckBox.isSelected());
            serverPort.setEnabled(updateThumbnailCachesCheckBox.isSelected());
        }
    }
}
