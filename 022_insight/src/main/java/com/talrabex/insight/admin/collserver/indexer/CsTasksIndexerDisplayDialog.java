package com.talrabex.insight.admin.collserver.indexer;

import com.talrabex.insight.admin.DisplayDialog;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.indexer.TrinityIndexer;
import com.talrabex.insight.server.indexer.TrinityIndexerProgressListener;
import com.talrabex.insight.server.inscribe.EntityIndexer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.Timer;

/**
 * Modal progress dialog for an indexing run. It shows one block of labels and progress bars for
 * each enabled indexing step, an elapsed-time clock, and an estimate of the time remaining. The
 * indexers feed it through the public setters.
 */
public class CsTasksIndexerDisplayDialog extends DisplayDialog implements TrinityIndexerProgressListener, ActionListener {

	private JFrame mainFrame 		= null;
	private CcTaskItem taskItem;
	
	// Private GUI variables
	// Value Indexing components
	private JLabel valueIndexingFieldLabel 		= new JLabel ("Indexing Value Field: ");
	private JLabel valueIndexingField			= new JLabel ("Not Started");
	private JLabel valueReadProgressLabel 		= new JLabel ("Read Progress: ");
	private JLabel valueWriteProgressLabel 		= new JLabel ("Write Progress: ");
	private JLabel valueTotalValueLabel			= new JLabel ("Value Indexing Progress:");
	/**
	 * Horizontal bars ranging from 0 to 100 until a setter changes the maximum.
	 */
	private JProgressBar valuePb1 				= new JProgressBar (0, 0, 100);
	private JProgressBar valuePb2 				= new JProgressBar (0, 0, 100);
	private JProgressBar valuePb3 				= new JProgressBar ();

	// Term Indexing components
	private JLabel termIndexingFieldLabel 		= new JLabel ("Indexing Term Field: ");
	private JLabel termIndexingField			= new JLabel ("Not Started");
	private JLabel termReadProgressLabel 		= new JLabel ("Read Progress: ");
	private JLabel termWriteProgressLabel 		= new JLabel ("Write Progress: ");
	private JLabel termTotalValueLabel			= new JLabel ("Term Indexing Progress: ");
	private JProgressBar termPb1 				= new JProgressBar (0, 0, 100);
	private JProgressBar termPb2 				= new JProgressBar (0, 0, 100);
	private JProgressBar termPb3 				= new JProgressBar ();

	// Incremental Indexing components
	private JLabel incrementalIndexingStatusLabel = new JLabel ("Incremental Indexing: ");
	private JLabel incrementalIndexingStatus	= new JLabel ("Not Started");
	private JLabel incrementalProgressLabel 		= new JLabel ("Incremental Indexing Progress: ");
	private JProgressBar incrementalPb1 			= new JProgressBar ();

	// Browser Indexing components
	private JLabel browserLabel 				= new JLabel ("Browser Indexing: ");
	private JLabel browserStatus				= new JLabel ("Not Started");
	private JLabel browserReadingObjectValues 	= new JLabel ("Reading Object Values: ");
	private JLabel browserSortingRecords 		= new JLabel ("Sorting Flat Object Records: ");
	private JLabel browserWritingRecords 		= new JLabel ("Writing Flat Object Records: ");
	private JProgressBar browserPb1 			= new JProgressBar ();
	private JProgressBar browserPb2 			= new JProgressBar ();
	private JProgressBar browserPb3 			= new JProgressBar ();

	// Hierarchy Indexing components
	private JLabel hierarchyLabel 				= new JLabel ("Indexing Hierarchies: ");
	private JLabel hierarchyStatus				= new JLabel ("Not Started");
	private JLabel hierarchyLoadingNames 		= new JLabel ("Loading Hierarchy Names: ");
	private JLabel hierarchyPopulatingTables 	= new JLabel ("Populating Hierarchy Tables: ");
	private JLabel hierarchyCreatingMappings 	= new JLabel ("Creating Hierarchy Mappings: ");
	private JProgressBar hierarchyPb1 			= new JProgressBar ();
	private JProgressBar hierarchyPb2 			= new JProgressBar ();
	private JProgressBar hierarchyPb3 			= new JProgressBar ();

	// Destination tables components
	private JLabel destinationTablesLabel 		= new JLabel ("Updating Destination Tables: ");
	private JLabel destinationTablesStatus		= new JLabel ("Not Started");
	private JLabel destinationIndexingStatus 	= new JLabel ("Destination Update Progress: ");
	private JProgressBar destinationPb1 		= new JProgressBar ();

	// MultipageDocument Indexing components
	private JLabel mpdIndexingLabel 			= new JLabel ("Indexing Multi-page Document: ");
	private JLabel mpdIndexingField 			= new JLabel ();
	private JLabel mpdProgressLabel 			= new JLabel ("MPD Indexing Progress: ");
	private JProgressBar mpdPb1 				= new JProgressBar ();

	// FuzzyDate Indexing components
	private JLabel fdIndexingLabel				= new JLabel ("Indexing Fuzzy Dates: ");
	private JLabel fdIndexingStatus				= new JLabel ("Not Started");
	private JLabel fdIndexingProgressLabel		= new JLabel ("Fuzzy Date Indexing Progress: ");
	private JProgressBar fdPb1 					= new JProgressBar ();

	// Update Thumbnails Indexing components
	private JLabel updateLabel 					= new JLabel ("Update Thumbnail Caches: ");
	private JLabel updateStatusLabel 			= new JLabel ("Update Progress: ");		
	private JLabel updateStatus					= new JLabel ("Not Started");
	private JProgressBar utcPb1 				= new JProgressBar ();

	// Timers and fields for elapsed time
	private Timer timer 						= null;
	private Timer remainingTimeTimer 			= null;
	private long timeSpent 						= 0;
	private long startTime 						= 0;
	private long startPause 					= 0;
	private long endPause 						= 0;
	private long totalPause 					= 0;

	private JLabel valueElapsedTimeLabel    	= new JLabel ("Elapsed Time: ");
	private JLabel valueElapsedTime     		= new JLabel ();
	private JLabel valueRemainingTimeLabel  	= new JLabel ("Remaining Time: ");
	private JLabel valueRemainingTime   		= new JLabel ();

	// JPanels
	private JLabel spaceLabel1 					= new JLabel ("");
	private JPanel spacePanel1 					= new JPanel ();
	private JPanel spacePanel2 					= new JPanel ();
	private JPanel spacePanel3 					= new JPanel ();
	private JPanel spacePanel4 					= new JPanel ();
	private JPanel spacePanel5 					= new JPanel ();
	private JPanel spacePanel6 					= new JPanel ();
	private JPanel spacePanel7 					= new JPanel ();
	private JPanel spacePanel8 					= new JPanel ();
	private JPanel spacePanel9 					= new JPanel ();

	// These are used to support the actions on the dialog
	private TrinityIndexer ti 					= null;
	private EntityIndexer mei 					= null;

	private boolean valueIndexing 				= false;
	private boolean termIndexing 				= false;
	private boolean incrementalIndexing 		= false;
	private boolean browserIndexing 			= false;
	private int maxChars;
	private boolean hierarchyIndexing 			= false;
	private boolean multipageDocumentIndexing 	= false;
	private boolean fuzzyDateIndexing 			= false;
	private boolean updateThumbnailCaches 		= false;

	private boolean cancelled = false;

	/**
	 * Constructor - initializes the GUI and shows the dialog
	 */
	public CsTasksIndexerDisplayDialog (JFrame mainFrame, boolean valueIndexingIn, 
								boolean termIndexingIn, boolean incrementalIndexingIn, 
								boolean browserIndexingIn, int maxCharsIn, 
								boolean hierarchyIndexingIn, boolean multipageDocumentIndexingIn, 
								boolean fuzzyDateIndexingIn, boolean updateThumbnailCachesIn, 
								TrinityIndexer tiIn, EntityIndexer meiIn) {
		super (mainFrame, "Indexer Progress", true);

		this.mainFrame = mainFrame;

		// Save the data
		valueIndexing 				= valueIndexingIn;
		termIndexing 				= termIndexingIn;
		incrementalIndexing 		= incrementalIndexingIn;
		browserIndexing 			= browserIndexingIn;
		maxChars 					= maxCharsIn;
		hierarchyIndexing 			= hierarchyIndexingIn;
		multipageDocumentIndexing 	= multipageDocumentIndexingIn;
		fuzzyDateIndexing 			= fuzzyDateIndexingIn;
		updateThumbnailCaches		= updateThumbnailCachesIn;

		if (incrementalIndexing) {
			int index = 0;
			int count = 0;
		}

		ti = tiIn;		// TrinityIndexer
		mei = meiIn;	// EntityIndexer

		// The start time is taken before the dialog is built and shown, so layout time counts
		// toward elapsed time.
		startTime 	= System.currentTimeMillis();
		totalPause	= 0;  

		// Start the timer
		timer = new Timer (1000, this);
		timer.start ();

		spacePanel1.add (spaceLabel1);
		spacePanel2.add (spaceLabel1);
		spacePanel3.add (spaceLabel1);
		spacePanel4.add (spaceLabel1);
		spacePanel5.add (spaceLabel1);
		spacePanel6.add (spaceLabel1);
		spacePanel7.add (spaceLabel1);
		spacePanel8.add (spaceLabel1);

		initComponents ();

		// Set the dialog size
		Dimension dim = getPreferredSize ();
		// Grows the preferred size by one scrollbar width in each direction so that scrollbars do
		// not cover the fields.
		JScrollBar jsb = new JScrollBar ();
		int sbSize = jsb.getPreferredSize().width;
		setPreferredSize (new Dimension (dim.width + sbSize, dim.height + sbSize));

		// Show the dialog
		show ();
	}	// end constructor

	public void setTaskItem(CcTaskItem ti)
	{
		this.taskItem = ti;
	}
	
	/**
	 * Flags both indexers as cancelled before closing the dialog, then marks the task item
	 * cancelled. Either indexer or the task item may be null.
	 */
	public void cancel() {
		cancelled = true;
		
		if (null != mei)
			mei.setIndexCancelled(true);
		
		if (null != ti)
			ti.setIndexCancelled(true);
		
		closeDialog(null);
		
		if (null != taskItem)
			taskItem.setTaskItemCancelled();
		
	}
	
	protected void handleCancellation() {
		if (cancelled) {
		}
	}
	
	
	/**
	 * If we have an indexer failure, we want to display a message to the user.
	 * 
	 * Otherwise, if a user cancels an indexer, we really have no way of canceling the indexer job itself.
	 * But we can at least stop the TrinityIndexer or EntityIndexer.
	 */
	public void indexerFailure(String msg) {
		// A failure after a user cancel is expected, so the warning is only shown when the run was
		// not cancelled. The indexers are flagged as cancelled in both cases.
		if (!cancelled) {
			InsightAdministrator.getInsightAdministrator().showWarningDialog(msg, "Indexer Failure");
		}
		if (null != mei)
			mei.setIndexCancelled(true);
		
		if (null != ti)
			ti.setIndexCancelled(true);
	}
	
	/**
	* Returns the window title
	*/
	public String getDisplayWindowTitle () {
		return (new String ("Indexer Progress"));
	}	//end getDisplayWindowTitle

	/**
	* Returns the dialog's icon
    *
    * @return ImageIcon
	*/
	public ImageIcon getEditWindowIcon () {
		return (IconMaker.createImage ("images/collection-creation-indexer-icon.gif"));
	}	// end getEditWindowIcon

	/**
	 * initComponents
	 */
	public void initComponents() {

		fieldsPanel.setBorder(BorderFactory.createTitledBorder ("Starting Indexer"));

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
        fieldsPanel.setLayout(layout);
		int x = 0;
		int y = 0;
		gbc.anchor = GridBagConstraints.WEST;

		// Value Indexing Components
		if (valueIndexing) {
			// Labels span columns 0–1 and the status or bar starts at column 2. gridwidth carries
			// over between adds unless it is reset, and y advances one row for each line.
			gbc.gridx = x;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (valueIndexingFieldLabel, gbc);

			gbc.gridx = 2;
			gbc.gridwidth = 2;
			fieldsPanel.add (valueIndexingField, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (valueReadProgressLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (valuePb1, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (valueWriteProgressLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (valuePb2, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (valueTotalValueLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (valuePb3, gbc);

			// A spacer row separates this block from the next one.
			gbc.gridx = 0;
			gbc.gridy = y++;
			fieldsPanel.add (spacePanel1, gbc);

		}	// end value indexing

		// Term Indexing Components
		if (termIndexing) {
			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (termIndexingFieldLabel, gbc);

			gbc.gridx = 2;
			gbc.gridwidth = 2;
			fieldsPanel.add (termIndexingField, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (termReadProgressLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (termPb1, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (termWriteProgressLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (termPb2, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (termTotalValueLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (termPb3, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			fieldsPanel.add (spacePanel2, gbc);

		}	// end term indexing

		// Incremental indexing components
		if (incrementalIndexing) {
			
			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (incrementalIndexingStatusLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (incrementalIndexingStatus, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (incrementalProgressLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (incrementalPb1, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			fieldsPanel.add (spacePanel3, gbc);

		}	// end incremental indexing

		if (browserIndexing) {
			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (browserLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (browserStatus, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (browserReadingObjectValues, gbc);

			gbc.gridx = 2;
			gbc.gridwidth = 2;
			fieldsPanel.add (browserPb1, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (browserSortingRecords, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (browserPb2, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (browserWritingRecords, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (browserPb3, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			fieldsPanel.add (spacePanel9, gbc);

		}	// end Browser Indexing

		if (hierarchyIndexing) {
			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (hierarchyLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (hierarchyStatus, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (hierarchyLoadingNames, gbc);

			gbc.gridx = 2;
			gbc.gridwidth = 2;
			fieldsPanel.add (hierarchyPb1, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (hierarchyPopulatingTables, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (hierarchyPb2, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (hierarchyCreatingMappings, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (hierarchyPb3, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			fieldsPanel.add (spacePanel4, gbc);

		}	// end Hierarchy Indexing

		// The logic here is only to display the "Updating Destination Tables" if
		// one of the other indexing methods is executed.
		if (valueIndexing || termIndexing || incrementalIndexing) {
			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (destinationTablesLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (destinationTablesStatus, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			fieldsPanel.add (destinationIndexingStatus, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (destinationPb1, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			fieldsPanel.add (spacePanel5, gbc);

		}	// end destination tables

        if (updateThumbnailCaches) {
            
			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (updateLabel, gbc);

			gbc.gridx = 2;
			gbc.gridwidth = 2;
			fieldsPanel.add (updateStatus, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (updateStatusLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (utcPb1, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			fieldsPanel.add (spacePanel8, gbc);

            
        }
        
		// FUZZY DATE INDEXING
		if (fuzzyDateIndexing) {
			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (fdIndexingLabel, gbc);

			gbc.gridx = 2;
			gbc.gridwidth = 2;
			fieldsPanel.add (fdIndexingStatus, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (fdIndexingProgressLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (fdPb1, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			fieldsPanel.add (spacePanel7, gbc);

		}	// end Fuzzy Date Indexing
		

		// Multipage Document Indexing Components
		if (multipageDocumentIndexing) {
			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (mpdIndexingLabel, gbc);

			gbc.gridx = 2;
			gbc.gridwidth = 2;
			fieldsPanel.add (mpdIndexingField, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 2;
			fieldsPanel.add (mpdProgressLabel, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (mpdPb1, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
			fieldsPanel.add (spacePanel6, gbc);

		}	// end MultipageDocument Indexing

		// The elapsed and remaining time row uses all four columns, one cell each. It appears only
		// with value or term indexing, although the elapsed timer runs in every case.
		if (valueIndexing || termIndexing) {
			gbc.gridx = 0;
			gbc.gridy = y++;
			gbc.gridwidth = 1;
			fieldsPanel.add (valueElapsedTimeLabel, gbc);

			gbc.gridx = 1;
			fieldsPanel.add (valueElapsedTime, gbc);

			gbc.gridx = 2;
			fieldsPanel.add (valueRemainingTimeLabel, gbc);

			gbc.gridx = 3;
			fieldsPanel.add (valueRemainingTime, gbc);

			gbc.gridx = 0;
			gbc.gridy = y++;
		}	// end elapsed time
	}	// end initComponents

	/**
	 * Returns the JPanel used to hold the dialog fields. 
	 *
	 * @return				JPanel
	 */
	public JPanel getFieldsPanel() {
		return (fieldsPanel);
	}	// end getFieldsPanel

	/**
	 * setBorderTitle
	 *
	 * @input String border
	 */
	public void setBorderTitle (String border) {
		fieldsPanel.setBorder(BorderFactory.createTitledBorder (border));
	}	// end setBorderTitle

	/**
	 * Shows a yes/no confirmation dialog and returns the chosen option.
	 *
	 * @return int
	 */
	public int showJOptionPaneConfirmDialog(String msg, String title) {
		return(JOptionPane.showConfirmDialog(mainFrame, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
		
	}	// end showJOptionPaneConfirmDialog

	public void setValueIndexingFieldText(String text) {
		handleCancellation();
		valueIndexingField.setText(text);
	}	// end setValueIndexingFieldText

	public void setValuePb3Maximum(int max) {
		handleCancellation();
		valuePb3.setMaximum(max);
	}	// end setValuePb3Maximum

	public void setValuePb1Value(int val) {
		handleCancellation();
		valuePb1.setValue(val);
	}	// end setValuePb1Value

	public void setValuePb1Maximum(int max) {
		handleCancellation();
		valuePb1.setMaximum(max);
	}	// end setValuePb1Maximum

	public void setValuePb2Value(int val) {
		handleCancellation();
		valuePb2.setValue(val);
	}	// end setValuePb2Value

	public void setValuePb3Value(int val) {
		handleCancellation();
		valuePb3.setValue(val);
	}	// end setValuePb3Value

	public void setTermIndexingFieldText(String text) {
		handleCancellation();
		termIndexingField.setText(text);
	}	// end setTermIndexingFieldText

	public void setTermPb3Maximum(int max) {
		handleCancellation();
		termPb3.setMaximum(max);
	}	// end setTermPb3Maximum

	public void setTermPb1Value(int val) {
		handleCancellation();
		termPb1.setValue(val);
	}	// end setTermPb1Value

	public void setTermPb2Value(int val) {
		handleCancellation();
		termPb2.setValue(val);
	}	// end setTermPb2Value

	public void setTermPb3Value(int val) {
		handleCancellation();
		termPb3.setValue(val);
	}	// end setTermPb3Value

	public void setDestinationTablesStatusText(String text) {
		handleCancellation();
		destinationTablesStatus.setText(text);
	}	// end setDestinationTablesStatusText

	public void setDestinationPb1Value(int val) {
		handleCancellation();
		destinationPb1.setValue(val);
	}	// end setDestinationPb1Value

	public void setDestinationPb1Maximum(int max) {
		handleCancellation();
		destinationPb1.setMaximum(max);
	}	// end setDestinationPb1Maximum

	public void setBrowserStatusText(String text) {
		handleCancellation();
		browserStatus.setText(text);
	}	// end setBrowserStatusText

	public void setBrowserPb1Maximum(int max) {
		handleCancellation();
		browserPb1.setMaximum(max);
	}	// end setBrowserPb1Maximum

	public void setBrowserPb2Maximum(int max) {
		handleCancellation();
		browserPb2.setMaximum(max);
	}	// end setBrowserPb2Maximum

	public void setBrowserPb3Maximum(int max) {
		handleCancellation();
		browserPb3.setMaximum(max);
	}	// end setBrowserPb3Maximum

	public void setBrowserPb1Value(int val) {
		handleCancellation();
		browserPb1.setValue(val);
	}	// end setBrowserPb1Value

	public void setBrowserPb2Value(int val) {
		handleCancellation();
		browserPb2.setValue(val);
	}	// end setBrowserPb2Value

	public void setBrowserPb3Value(int val) {
		handleCancellation();
		browserPb3.setValue(val);
	}	// end setBrowserPb3Value

	public String getBrowserStatusText() {
		handleCancellation();
		return (browserStatus.getText());
	}	// end getBrowserStatusText

	public void setHierarchyStatusText(String text) {
		handleCancellation();
		hierarchyStatus.setText(text);
	}	// end setHierarchyStatusText

	public void setHierarchyPb1Maximum(int max) {
		handleCancellation();
		hierarchyPb1.setMaximum(max);
	}	// end setHierarchyPb1Maximum

	public void setHierarchyPb2Maximum(int max) {
		handleCancellation();
		hierarchyPb2.setMaximum(max);
	}	// end setHierarchyPb2Maximum

	public void setHierarchyPb3Maximum(int max) {
		handleCancellation();
		hierarchyPb3.setMaximum(max);
	}	// end setHierarchyPb3Maximum

	public void setHierarchyPb1Value(int val) {
		handleCancellation();
		hierarchyPb1.setValue(val);
	}	// end setHierarchyPb1Value

	public void setHierarchyPb2Value(int val) {
		handleCancellation();
		hierarchyPb2.setValue(val);
	}	// end setHierarchyPb2Value

	public void setHierarchyPb3Value(int val) {
		handleCancellation();
		hierarchyPb3.setValue(val);
	}	// end setHierarchyPb3Value

	public String getHierarchyStatusText() {
		handleCancellation();
		return (hierarchyStatus.getText());
	}	// end getHierarchyStatusText
	
	public int getHierarchyPb2Value() {
		handleCancellation();
		return (hierarchyPb2.getValue());
	}	// end getHierarchyPb2Value

	public int getHierarchyPb3Value() {
		handleCancellation();
		return (hierarchyPb3.getValue());
	}	// end getHierarchyPb3Value

	public void setMpdIndexingFieldText(String text) {
		handleCancellation();
		mpdIndexingField.setText(text);

	}	// end setMpdIndexingFieldText

	public void setMpdPb1Maximum(int max) {
		handleCancellation();
		mpdPb1.setMaximum(max);
	}	// end setMpdPb1Maximum

	public void setMpdPb1Value(int val) {
		handleCancellation();
		mpdPb1.setValue(val);
	}	// end setMpdPb1Value

	// Fuzzy Date Indexing methods

	public void setFdIndexingStatusText(String text) {
		handleCancellation();
		fdIndexingStatus.setText(text);
	}	// end setFdIndexingStatusText

	public void setFdPb1Value(int val) {
		handleCancellation();
		fdPb1.setValue(val);
	}	// end setFdPb1Value

	public void setFdPb1Maximum(int max) {
		handleCancellation();
		fdPb1.setMaximum(max);
	}	// end setFdPb1Maximum

	public String getFdIndexingStatusText() {
		handleCancellation();
		return (fdIndexingStatus.getText());
	}	// end getFdIndexingStatusText

	// Update Thumbnail Caches methods

	public void setUpdateStatusText(String text) {
		handleCancellation();
		updateStatus.setText(text);
	}	// end setUpdateStatusText

	public void setUtcPb1Maximum(int max) {
		handleCancellation();
		utcPb1.setMaximum(max);
	}	// end setUtcPb1Maximum

	public void setUtcPb1Value(int val) {
		handleCancellation();
		utcPb1.setValue(val);
	}	// end setUtcPb1Value

	public String getUpdateStatusText() {
		handleCancellation();
		return (updateStatus.getText());
	}	// end getUpdateStatusText

	public void setIncrementalIndexingText(String text) {		
		handleCancellation();
		incrementalIndexingStatus.setText(text);
	}	// end setIncrementalIndexingText

	public void setIncrementalPb1Maximum(int max) {
		handleCancellation();
		incrementalPb1.setMaximum(max);
	}	// end setIncrementalPb1Maximum

	public void setIncrementalPb1Value(int val) {
		handleCancellation();
		incrementalPb1.setValue(val);
	}	// end setIncrementalPb1Value

	/**
	 * Method to set the text on the cancel button
	 *
	 * @param text - String
	 */
	public void setCancelButtonText(String text) {
		// Setting the cancel button text is treated as the signal that the run has finished, so
		// the task item, if any, is marked complete here.
		handleCancellation();
		cancelButton.setText(text);
		//In this case, the task is finished - so we will mark it as complete
		if (null != taskItem)
			taskItem.setTaskItemComplete();
		
	}	// end setCancelButtonText

	/**
	 * Method to stop the timer.
	 */
	public void stopTimer() {
		handleCancellation();
		if (timer != null) {
			if (timer.isRunning())
				timer.stop();
		}//end if
	}	// end stopTimer

	/**
	 * Method to stop the remainingTime timer.
	 */
	public void stopRemainingTimeTimer() {
		handleCancellation();
		if (remainingTimeTimer != null) {
			if (remainingTimeTimer.isRunning())
				remainingTimeTimer.stop();
		}//end if
	}	// end stopRemainingTimeTimer
	
	/**
	 * Stops the timer and records the start of the pause
	 */
	public void pauseTimer() {
		handleCancellation();
		// Records when the pause began. restartTimer measures the pause from this value.
		startPause = System.currentTimeMillis();
		if (timer != null) {
			if (timer.isRunning())
				timer.stop();
		}//end if
	}	// end pauseTimer

	/**
	 * Restarts the timer and adds the pause to the total paused time
	 */
	public void restartTimer() {
		handleCancellation();

		endPause = System.currentTimeMillis();
		// Each pause/restart pair adds its length to totalPause, which both the elapsed and
		// remaining readouts subtract or add back.
		totalPause += (endPause-startPause);

		if (timer != null) {
			if (!timer.isRunning())
				timer.start();
		}//end if
	}	// end restartTimer

	/**
	 * Method to pause the remainingTime Timer.
	 */
	public void pauseRemainingTimeTimer(){
		handleCancellation();
		if (remainingTimeTimer != null) {
			if (remainingTimeTimer.isRunning())
				remainingTimeTimer.stop();
		}//end if
	}	// end pauseRemainingTimeTimer

	/**
	 * Method to restart the remainingTime Timer.
	 */
	public void restartRemainingTimeTimer(){
		handleCancellation();
		if (remainingTimeTimer != null) {
			if (!remainingTimeTimer.isRunning())
				remainingTimeTimer.start();
		}//end if
	}	// end restartRemainingTimeTimer

	/**
	 * Action Listener for the timer.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource ().equals (timer)) {
			// Elapsed time leaves out every paused interval, so the clock does not advance while
			// the indexer is paused.
			timeSpent = System.currentTimeMillis()-startTime-totalPause;
			valueElapsedTime.setText(elapsedTime(timeSpent));
		}//end if

		if (e.getSource().equals (remainingTimeTimer)) {
			// Remaining time is the projected end minus now. Adding totalPause moves the projected
			// end later by the time spent paused.
			timeRemaining = startTime + expectedTotalTime - System.currentTimeMillis() + totalPause;
			valueRemainingTime.setText (elapsedTime (timeRemaining));
		}//end if

	}	// end actionPerformed

	// Attributes for estimating time remaining

	private int reportTimeIncrement = 0;
	private long field1StartTime = 0;
	private long field2StartTime = 0;
	private long field4StartTime = 0;
	private int numberOfFields = 0;
	private long expectedTotalTime = 0;
	private long timeRemaining = 0;

	// Relative weights of the indexing steps

	private int weightValue 				= 0;
	private int weightTerm 					= 0;
	private int weightDest 					= 0;
	private int weightBrowser 				= 0;
	private int weightHierarchy 			= 0;
	private int weightMpd 					= 0;
	private int weightFuzzyDate 			= 0;
	private int weightUtc 					= 0;

	/**
	 * timeRemaining stays 0 until the first estimate is computed, so 0 means that no estimate
	 * exists yet.
	 */
	public boolean isTimeRemainingEstimated() {
		if (timeRemaining == 0)
			return (false);
		return (true);
	}	// end isTimeRemainingEstimated

	/**
	 * reportTime
	 */
	public void reportTime(long currentTime, int numberOfObjects) {
		handleCancellation();
		// The latest report's count overwrites numberOfFields and is used as the number of fields
		// in the projection.
		numberOfFields = numberOfObjects;

		// The first report marks the start of the first field, and the second report triggers the
		// one-time estimate. Later reports only advance the counter, so the estimate is never
		// refreshed.
		if (reportTimeIncrement == 0) {		// Hit before the second field

			field1StartTime = currentTime;
			reportTimeIncrement++;

		} else if (reportTimeIncrement == 1) {	// Second field

			field2StartTime = currentTime;
			reportTimeIncrement++;
			estimateTimeToCompletionRound1();

		} else {
			reportTimeIncrement++;
		}	// end else
	}	// end reportTime

	/**
	 * First round estimate - could be terribly wrong, but we want to display 
	 * some estimate as quickly as possible.
	 */
	private void estimateTimeToCompletionRound1() {

		assignWeights();						// First, assign the weights

		long totalTimeSpentCalculation1 = (field2StartTime - field1StartTime) * numberOfFields;

		// This is the weighted percent of our total task
		double weightedPercentOfEntireTask = 0.0;

		// The first step is value indexing when it is enabled, so its weight sets the share.
		if (valueIndexing)
			weightedPercentOfEntireTask = (double)weightValue/(double)100;

		// Term indexing sets the share only when value indexing is off, because then it is the
		// first step.
		if (!valueIndexing && termIndexing)
			weightedPercentOfEntireTask = (double)weightTerm/(double)100;

		// Projects the total run time from the gap between the first two reports, scaled by the
		// share of the whole task that the first step is worth. For example, with only value
		// indexing the weights become value 57 and destination 42. If the reports are 2000 ms
		// apart and there are 10 fields, the step takes about 20000 ms, so the expected total is
		// 20000 / 0.57 = 35087 ms.
		expectedTotalTime = (int)(totalTimeSpentCalculation1/weightedPercentOfEntireTask);

		timeRemaining = startTime + expectedTotalTime - System.currentTimeMillis ();

		// The remaining-time timer only exists from the second report onward. Until then it is
		// null, which is why the stop, pause and restart methods check for null first.
		remainingTimeTimer = new Timer (1000, this);
		remainingTimeTimer.start ();
	}	// end estimateTimeToCompletionRound1

	/**
	 * This is a very simple weighting algorithm.  It is really not too crucial
	 * that it be spot-on.
	 */
	private void assignWeights() {

		// The base weights are 25 each for value, term and hierarchy, 10 for destination and 5 for
		// each of the other steps. A step that is disabled keeps weight 0.
		if (valueIndexing) 
			weightValue = 25;

		if (termIndexing)
			weightTerm = 25;

		if (valueIndexing || termIndexing)
			weightDest = 10;

		if (browserIndexing)
			weightBrowser = 5;

		if (hierarchyIndexing)
			weightHierarchy = 25;

		if (multipageDocumentIndexing)
			weightMpd = 5;

		if (fuzzyDateIndexing)
			weightFuzzyDate = 5;

		if (updateThumbnailCaches)
			weightUtc = 5;

		// If the enabled weights already reach 100, for example value + term + destination +
		// hierarchy = 85 plus three of the 5s, they are left as they are.
		int sum = sumOfWeights();
		if (sum < 100)
			performWeightCalculation();

	}	// end assignWeights

	private int sumOfWeights() {
		return weightValue + weightTerm + weightDest + 
				  weightBrowser + weightHierarchy + weightMpd + 
				  weightFuzzyDate + weightUtc;
	}	// end sumOfWeights

	/**
	 * This method performs the actual value recalculation.
	 */
	private void performWeightCalculation() {
		// The remainder up to 100 is split evenly across the steps with a nonzero weight, and
		// integer division drops any leftover. With value only, 100 - 35 = 65 and 65 / 2 = 32
		// gives value 57 and destination 42, a sum of 99.
		int diff = 100 - sumOfWeights();

		int numberOfNonZero = 0;
		numberOfNonZero += (weightValue 				== 0) ? 0 : 1;
		numberOfNonZero += (weightTerm 					== 0) ? 0 : 1;
		numberOfNonZero += (weightDest 					== 0) ? 0 : 1;
		numberOfNonZero += (weightBrowser 				== 0) ? 0 : 1;
		numberOfNonZero += (weightHierarchy 			== 0) ? 0 : 1;
		numberOfNonZero += (weightMpd 					== 0) ? 0 : 1;
		numberOfNonZero += (weightFuzzyDate 			== 0) ? 0 : 1;
		numberOfNonZero += (weightUtc 					== 0) ? 0 : 1;

		if (valueIndexing) 
			weightValue += (diff/numberOfNonZero);

		if (termIndexing)
			weightTerm += (diff/numberOfNonZero);

		weightDest += (diff/numberOfNonZero);

		if (browserIndexing)
			weightBrowser += (diff/numberOfNonZero);

		if (hierarchyIndexing)
			weightHierarchy += (diff/numberOfNonZero);

		if (multipageDocumentIndexing)
			weightMpd += (diff/numberOfNonZero);

		if (fuzzyDateIndexing)
			weightFuzzyDate += (diff/numberOfNonZero);

		if (updateThumbnailCaches)
			weightUtc += (diff/numberOfNonZero);

	}	// end performWeightCalculation

	/**
	 * Returns a String representation of the elapsed time.
	 *
	 * @param time	long
	 * @return 		String
	 */
	protected String elapsedTime (long time) {
		// Converts milliseconds to whole seconds, truncating, so 1999 ms shows as 1 second.
		int elapsedSeconds = (int)(time/1000);

		return (TrinityIndexer.formatTimeString(elapsedSeconds));
	}	// end elapsedTime

	/**
    * Sends debugging text to the Debug class
    *
    * @param msg - String
    */
    public static void debugOut (String msg) {
      
        // Uses debug level 2 by default.
        debugOut (msg, 2);
    }   // end debugOut
    
    /**
    * Sends debugging text to the Debug class
    *
    * @param msg - String
    * @param debugLevel - Integer
    */
    public static void debugOut (String msg, int debugLevel) {

        // Prefixes each message with the class name so it can be identified in the debug output.
        Debug.debugOut (new StringBuffer ("CsTasksIndexerDisplayDialog: ").append(msg).toString (), debugLevel);
    }   // end debugOut
    
}	// end CsTasksIndexerDisplayDialog
