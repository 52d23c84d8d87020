package com.talrabex.insight.client.dataeditor;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.media.JtipImageUpdater;
import com.talrabex.insight.client.mediaworkspace.CaptionListener;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.ObjectKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class EditorWindow
	extends JFrame
	implements WindowListener, ActionListener
{
	public static final String	WINDOW_TITLE = "Insight Data Entry";				// Title of the window
	public static final Dimension MINIMUM_SIZE = new Dimension(300, 250);			// Minimum size of the window
	public static final int FIELD_HEIGHT_DELTA = 8;
	public static final int FIELD_WIDTH = 140;
	public static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
	public static final Border THIN_BLACK_BORDER = new MatteBorder(1, 1, 1, 1, Color.black);
	public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);


	protected GroupWindow groupWindow;												// GroupWindow this EditorWindow is based off
	protected ObjectKey [] objectsToEdit = new ObjectKey[0];						// All of the keys for objects to edit
	protected int currentRecord = 0;												// Position in objectsToEdit of the record we're editing
	protected long currentImageID = 0;
	protected Field [] fields = new Field[0];										// All of the Fields for the currently-editing object
	protected String [] data = new String[0];										// All of the data for the currently-editing object
	protected EditorField [] editorFields = new EditorField[0];						// The EditorFields for each Field (fields[x] matches editorFields[x])
	protected EditorField firstField = null;										// The first field in the list
	protected EditorField lastField = null;											// The last field in the list
	protected JScrollPane scrollPane = new JScrollPane();							// Scroll pane for the entire window
	protected JPanel editorPanel;													// Panel for editing all EditorFields
	protected NoLayoutPanel bottomPanel = null;										// Panel along the bottom for the buttons and thumbnail
	protected JButton buttonNewRecord;												// Button to create a new record
	protected JButton buttonSave;													// Button to save edit(s)
	protected JButton buttonFirst;													// Button to go to the first record
	protected JButton buttonPrevious;												// Button to go to the previous record
	protected JButton buttonNext;													// Button to go to the next record
	protected JButton buttonLast;													// Button to go to the last record
	protected JLabel thumbnailLabel;												// Holds the thumbnail of the record being edited
	protected JPanel mediaWorkspaceTrayPanel;
	protected Hashtable hashVocabs;													// Stores the vocabularies that have been looked up already
	protected boolean addVocabPrivilege = false;									// Does this user have privilege to add to vocabularies?
	protected boolean closed = false;												// Is this window closed?
	protected boolean newRecord = false;											// Are we creating a new record?



	public EditorWindow(GroupWindow groupWindow)
	{
		super(WINDOW_TITLE);

		this.groupWindow = groupWindow;
		addVocabPrivilege = CollectionConfiguration.VOCAB_EDITOR_PRIV;
		hashVocabs = new Hashtable();

		setResizable(true);
		addWindowListener(this);
		// Closing is routed through windowClosing, which can veto the close when the user cancels
		// the unsaved-edits prompt.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBounds(InsightConstants.screenSize.width - 440, 40, 400, InsightConstants.screenSize.height - 100);
		Image insightIcon = Toolkit.getDefaultToolkit().getImage("images/insight-editor-icon.gif");		//$NON-NLS-1$
		setIconImage(insightIcon);

		// Set up the scroll pane
		scrollPane.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);
		getContentPane().setBackground(CollectionConfiguration.BACKGROUND_COLOR);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		// Set up the matte border surrounding the thumbnail
		thumbnailLabel = new JLabel(InsightConstants.NO_IMAGE);
		thumbnailLabel.setBorder(THIN_BLACK_BORDER);
		// Matches the 98 x 45 bounds the thumbnail gets in layoutBottomPanel.
		Dimension thumbnailSize = new Dimension(98, 45);
		thumbnailLabel.setMinimumSize(thumbnailSize);

		// Buttons
		buttonNewRecord = createButton("images/edit-passive-new-record.gif", "images/edit-rollover-new-record.gif", "images/edit-selected-new-record.gif", "new-record");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
		buttonSave = createButton("images/edit-passive-save-record.gif", "images/edit-rollover-save-record.gif", "images/edit-selected-save-record.gif", "save-record");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
		buttonFirst = createButton("images/edit-passive-first-record.gif", "images/edit-rollover-first-record.gif", "images/edit-selected-first-record.gif", "first-record");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
		buttonLast = createButton("images/edit-passive-last-record.gif", "images/edit-rollover-last-record.gif", "images/edit-selected-last-record.gif", "last-record");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
		buttonNext = createButton("images/edit-passive-next-record.gif", "images/edit-rollover-next-record.gif", "images/edit-selected-next-record.gif", "next-record");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
		buttonPrevious = createButton("images/edit-passive-previous-record.gif", "images/edit-rollover-previous-record.gif", "images/edit-selected-previous-record.gif", "previous-record");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$

		// Lay out the bottom buttons and thumbnail
		bottomPanel = new NoLayoutPanel();
		bottomPanel.setPreferredSize(new Dimension(298, 55));
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.add(buttonNewRecord);
		bottomPanel.add(buttonSave);
		bottomPanel.add(buttonFirst);
		bottomPanel.add(buttonPrevious);
		bottomPanel.add(buttonNext);
		bottomPanel.add(buttonLast);
		bottomPanel.add(buttonSave);
		bottomPanel.add(thumbnailLabel);

		// Construct the tray panel
		InsightConstants.main.createMediaWorkspace();
		StatusBar statusBar = InsightConstants.main.getMediaWorkspace().getStatusBar();
		CaptionListener cl = new CaptionListener(statusBar, "Focus the Data Editor");  //$NON-NLS-1$
		mediaWorkspaceTrayPanel = new JPanel();
		mediaWorkspaceTrayPanel.setOpaque(true);
		mediaWorkspaceTrayPanel.setSize(74, 18);
		mediaWorkspaceTrayPanel.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		mediaWorkspaceTrayPanel.setLayout(new BorderLayout());
		JButton switchToEditorButton = new JButton("editor");  //$NON-NLS-1$
		switchToEditorButton.setMargin(new Insets(0, 0, 0, 0));
		switchToEditorButton.setBorder(null);
		switchToEditorButton.setActionCommand("switch-to-editor");  //$NON-NLS-1$
		switchToEditorButton.addActionListener(this);
		switchToEditorButton.setFocusPainted(false);
		switchToEditorButton.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		switchToEditorButton.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		switchToEditorButton.addMouseListener(cl);
		mediaWorkspaceTrayPanel.add(switchToEditorButton, BorderLayout.CENTER);

		// Add control panel to the status bar
		statusBar.addControlPanel(mediaWorkspaceTrayPanel);

		// The window is shown before the objects load, so the "Loading Objects..." title is
		// visible while the background thread runs.
		setVisible(true);

		// Just get the objects and start the editing afterwards
		getObjectsToEdit();
	}


	public ObjectKey getCurrentObjectKey()
	{
		// currentRecord is 1-based. Zero means no record is loaded, so this returns null before
		// loading finishes. Position n maps to objectsToEdit[n - 1].
		if ((objectsToEdit != null) && (currentRecord > 0) && (currentRecord <= objectsToEdit.length))
		{
			return objectsToEdit[currentRecord -1];
		}
		else
		{
			return null;
		}
	}


	/**
	 * Gets the minimum size of this EditorWindow
	 * @return the minimum size of this EditorWindow
	 */
	public Dimension getMinimumSize()
	{
		return MINIMUM_SIZE;
	}


	/**
	 * The bottom panel is a NoLayoutPanel, so its children are positioned by hand each time the
	 * frame lays out. That way the button group stays centered after a resize.
	 */
	public void doLayout()
	{
		super.doLayout();
		layoutBottomPanel();
	}


	public void layoutBottomPanel()
	{
		// The constructor creates bottomPanel only after the frame exists, so a layout pass can
		// arrive while it is still null.
		if (bottomPanel != null)
		{
			// Centers the 298-pixel button group (the last button ends at xOffset + 253 + 45) in
			// the window. For example, a width of 400 gives (400 - 8) / 2 - 149 = 47.
			int xOffset = (this.getWidth() - FIELD_HEIGHT_DELTA) / 2 - 149;

			buttonFirst.setBounds(xOffset, 5, 45, 20);
			buttonPrevious.setBounds(xOffset + 50, 5, 45, 20);
			buttonNewRecord.setBounds(xOffset, 30, 95, 20);
			thumbnailLabel.setBounds(xOffset + 100, 5, 98, 45);
			buttonNext.setBounds(xOffset + 203, 5, 45, 20);
			buttonLast.setBounds(xOffset + 253, 5, 45, 20);
			buttonSave.setBounds(xOffset + 203, 30, 95, 20);
		}
	}


	protected void updateTitleBar(String status)
	{
		// A null or empty status falls back to the record position text from getRecordStatus.
		if ((status == null) || (status.equals("")))  //$NON-NLS-1$
		{
			// There's no status, so set up the default "status"
			setTitle(WINDOW_TITLE + " - " + getRecordStatus());  //$NON-NLS-1$
		}
		else
		{
			// There is a status, so use it
			setTitle(WINDOW_TITLE + " - " + status);  //$NON-NLS-1$
		}
	}


	protected void beginEdit(int position, boolean isNewRecord)
	{
		Object [] fieldValuePairs = null;
		EditorVocabField evf = null;
		EditorIntegerField eif = null;
		EditorBasicField ebf = null;
		EditorLongStringField elsf = null;
		InsightSmartClient isc = null;

		if ((position > 0) && (position <= objectsToEdit.length))
		{
			firstField = null;
			lastField = null;
			newRecord = isNewRecord;
			currentRecord = position;

			// A new record keeps the fields array and the object key of the record that was on
			// screen. Only the data is blanked, so the new record uses that record's field layout.
			if (newRecord)
			{
				// Set up the objects for creating a new object
				newRecord = true;
				updateTitleBar(null);
				thumbnailLabel.setIcon(InsightConstants.NO_IMAGE);
				// Sized from the previous fields, because the fields array is reused rather than
				// reloaded.
				data = new String[fields.length];
			}
			else
			{
				// Populate the fields and data
				updateTitleBar("Loading record " + position + "...");  //$NON-NLS-1$  //$NON-NLS-2$
				isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, getCurrentObjectKey());
				fieldValuePairs = isc.getObjectData(getCurrentObjectKey());
				// getObjectData returns Field and String values interleaved, so the field count is
				// half the array length. For example, 6 entries give 3 fields: fieldValuePairs[0] and
				// fieldValuePairs[1] form the first pair, and so on.
				fields = new Field[fieldValuePairs.length / 2];
				data = new String[fields.length];
			}
             editorFields = new EditorField[fields.length];

			// Create the editor panel and its layout
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();
			cons.fill = GridBagConstraints.HORIZONTAL;
			JPanel panelHolder = new JPanel();
			panelHolder.setLayout(new BorderLayout());
			editorPanel = new JPanel();
			editorPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			editorPanel.setLayout(layout);

			// Add the panels to the scroll pane
			panelHolder.add(editorPanel, BorderLayout.NORTH);
			// The editor panel sits in NORTH with glue below it, so a short list of fields stays
			// at the top instead of stretching to fill the viewport.
			panelHolder.add(Box.createVerticalGlue(), BorderLayout.CENTER);
			scrollPane.setViewportView(panelHolder);

			// Go through all fields, and add EditorFields for all typical data fields
			for (int i = 0; i < fields.length; i++)
			{
				// Fill in the data if this is not a new record
				if (newRecord)
				{
					data[i] = "";
				}
				else
				{
					fields[i] = (Field)fieldValuePairs[i * 2];
					data[i] = (String)fieldValuePairs[i * 2 + 1];
				}

				editorFields[i] = null;

				// Create a field for the field, based on the field's type
				if (fields[i].fieldType == Field.TYPE_INTEGER)
				{
					editorFields[i] = eif = new EditorIntegerField(data[i], scrollPane);
	 				eif.setPreferredSize(new Dimension(eif.getPreferredSize().width, 22));
				}
				else if (fields[i].fieldType == Field.TYPE_STRING)
				{
					// Vocabulary fields get vocabulary-aware editors; other string fields get long, multi-value or basic editors
					if (fields[i].vocabulary == true)
					{
						Vector vocab = gatherVocabulary(isc, fields[i].tableName, fields[i].fieldName, false);
						if (fields[i].multiValue == true)
						{
							editorFields[i] = new EditorFieldMultiValue(this, addVocabPrivilege, vocab, fields[i], data[i], scrollPane);
						}
						else
						{
							editorFields[i] = evf = new EditorVocabField(this, addVocabPrivilege, vocab, fields[i], data[i], scrollPane);
							evf.setPreferredSize(new Dimension(evf.getPreferredSize().width, 22));
						}
					}
					else if (fields[i].stringType == Field.LONG_STRING)
					{
						editorFields[i] = elsf = new EditorLongStringField(data[i], scrollPane);
						elsf.setPreferredSize(new Dimension(elsf.getPreferredSize().width, 85));
					}
					else if (fields[i].multiValue == true)
					{
						editorFields[i] = new EditorFieldMultiValue(this, false, null, fields[i], data[i], scrollPane);
					}
					else
					{
						editorFields[i] = ebf = new EditorBasicField(data[i], scrollPane);
						ebf.setPreferredSize(new Dimension(ebf.getPreferredSize().width, 22));
					}
				}

				if (editorFields[i] != null)
				{
					// Keep track of the first and last fields
					if (firstField == null)
					{
						firstField = editorFields[i];
					}
					lastField = editorFields[i];

				    // Create a label for the field
				    JComponent editorField = (JComponent)editorFields[i];
				    JLabel fieldLabel = new EditorFieldLabel(fields[i].fieldName + ":", editorFields[i]);
					fieldLabel.setOpaque(false);
	                fieldLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
				    fieldLabel.setFont(CollectionConfiguration.BUTTON_FONT);
				    fieldLabel.setHorizontalAlignment(JLabel.LEFT);
				    fieldLabel.setVerticalAlignment(JLabel.TOP);
				    fieldLabel.setBorder(new EmptyBorder(8, 6, 0, 0));

					// Add the label
					cons.gridwidth = 1;
					cons.weightx = 0.0;
					layout.setConstraints(fieldLabel, cons);
					editorPanel.add(fieldLabel);

					// Add the field itself after the label
					cons.gridwidth = GridBagConstraints.REMAINDER;
					cons.weightx = 1.0;
					layout.setConstraints(editorField, cons);
					editorPanel.add(editorField);
				}
			}

			// Refresh the thumbnail
			if (newRecord == false)
			{
				refreshThumbnail(isc, getCurrentObjectKey());
			}

			// Close the connection if it was opened
			if (isc != null)
			{
				// isc is null for a new record, because no connection is opened in that case.
				isc.closeConnections();
			}

			// Add all field panels to the holding panel
			scrollPane.setViewportView(panelHolder);
			scrollPane.validate();

			// Correct the focus traversal
			if (firstField != null)
			{
				((JComponent)firstField).requestFocus();
				// Linking the last field back to the first makes Tab cycle within the fields
				// instead of leaving for the buttons.
				if (lastField != null)
				{
					((JComponent)lastField).setNextFocusableComponent((JComponent)firstField);
				}
			}
			// Recorded after refreshThumbnail runs, so the next refresh compares against the image
			// of the record shown before it.
			currentImageID = getCurrentObjectKey().getImageID();
		}

		// Update the titlebar accordingly
		updateTitleBar(null);
	}


	protected void refreshThumbnail(InsightSmartClient isc, ObjectKey key)
	{
		// The thumbnail is refetched only when the image ID differs from the previous record's, or
		// when no thumbnail is shown yet. Consecutive records that share an image keep their
		// thumbnail without a server call.
		if ((key.getImageID() != currentImageID) || (thumbnailLabel.getIcon() == InsightConstants.NO_IMAGE))
		{
			// Get the thumbnail for the current object
			thumbnailLabel.setIcon(InsightConstants.NO_IMAGE);
			ImageFile imageFile = isc.getImageFile(key.getImageID(), key, 0);
			if ((InsightConstants.main.serverSupportsJtips() == true) && (imageFile.format == ImageFile.IMAGE_TYPE_JTIP))
			{
				// If the server supports jtips and the image is a jtip, get the thumbnail via jtip
				EditorWindow.debugOut(this + " starting JtipImageUpdater.");  //$NON-NLS-1$
				// A height of 43 fits the 45-pixel label inside its 1-pixel border on each side. A
				// width of -1 is passed along with it.
				new JtipImageUpdater(thumbnailLabel, key.getImageID(), key, 0, new Dimension(-1, 43));
			}
			else if ((imageFile.URL == null) || (imageFile.URL.length() <= 0))
			{
				// No valid url (0 length or null), so the "no image" icon stays
				EditorWindow.debugOut("in refreshThumbnail(): The image file url was not specified: " + imageFile.URL);  //$NON-NLS-1$
			}
		}
	}


	protected void getObjectsToEdit()
	{
		// Emptying the array first makes actionPerformed ignore navigation and save buttons until
		// the background load completes.
		objectsToEdit = new ObjectKey[0];
		updateTitleBar("Loading Objects...");

		// Start up the objects loader within a thread of lower priority
		Thread thread = new Thread()
		{
			public void run()
			{
				// Runs off the event thread. beginEdit touches Swing components, so it is handed
				// back to the event thread through invokeLater.
				objectsToEdit = groupWindow.getUniqueSelectedObjects();

				Runnable runnable = new Runnable()
				{
					public void run()
					{
						objectsLoaded();
					}
				};

				// Invoke the objectsLoaded() method on the Swing/AWT EDT
				SwingUtilities.invokeLater(runnable);
			}
		};
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}


	public void objectsLoaded()
	{
		// Begin the editing session at the first position
		beginEdit(1, false);
	}


	protected JButton createButton(String passiveImage, String rolloverImage, String pressedImage, String action)
	{
		ImageIcon passiveIcon = CoreUtilities.getIcon(passiveImage);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rolloverImage);
		ImageIcon pressedIcon = CoreUtilities.getIcon(pressedImage);

		JButton aButton = new JButton(passiveIcon);
		aButton.setRolloverIcon(rolloverIcon);
		aButton.setPressedIcon(pressedIcon);
		aButton.setMargin(NO_INSETS);
		aButton.setBorder(EMPTY_BORDER);
		aButton.setOpaque(true);
		aButton.setFocusPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(this);
		aButton.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		aButton.setForeground(CollectionConfiguration.TEXT_COLOR);

		return aButton;
	}


	protected String getRecordStatus()
	{
		if (newRecord)
		{
			return "New record";
		}
		else if (currentRecord > 0)
		{
			// currentRecord is 1-based, so the last record reads "Record n of n".
			return "Record " + currentRecord + " of " + objectsToEdit.length;  //$NON-NLS-1$  //$NON-NLS-2$
		}
		else
		{
			return "Not editing";
		}
	}


	public boolean isClosed()
	{
		return closed;
	}


    public void actionPerformed(ActionEvent e)
    {
    	String command = e.getActionCommand();
		debugOut("Received action: " + command);  //$NON-NLS-1$

     	if (objectsToEdit.length > 0)
     	{
     		if (command.equals("next-record"))  //$NON-NLS-1$
     		{
     			adjustEditPosition(currentRecord + 1);
     		}
     		else if (command.equals("previous-record"))  //$NON-NLS-1$
     		{
     			adjustEditPosition(currentRecord - 1);
     		}
     		else if (command.equals("first-record"))  //$NON-NLS-1$
     		{
     			adjustEditPosition(1);
     		}
     		else if (command.equals("last-record"))  //$NON-NLS-1$
     		{
     			adjustEditPosition(objectsToEdit.length);
     		}
     		else if (command.equals("save-record"))  //$NON-NLS-1$
     		{
     			saveAndReload();
     		}
     		else if (command.equals("new-record"))  //$NON-NLS-1$
     		{
				// Check if the current record should be saved
				if (checkForEdits(false))
				{
					// Begin editing a new record
					beginEdit(currentRecord, true);
				}
     		}
		}
     	// Handled outside the length check, so the tray button can raise the window even while the
     	// objects are still loading.
     	if (command.equals("switch-to-editor"))  //$NON-NLS-1$
     	{
     		toFront();
     	}
	}


	protected void adjustEditPosition(int newPosition)
	{
		if ((newPosition > 0) && (newPosition <= objectsToEdit.length))
		{
			// Check if the current record should be saved
			if (checkForEdits(false))
			{
				// Begin editing the next record
				beginEdit(newPosition, false);
			}
		}
	}


	/**
	 * Checks for changes, prompting the user to save them.
	 * If the data has changed, the user is asked to save, ignore the edits, or cancel the operation.
	 * @param saving true if this method is being called by the saved routine (to avoid double-save), or false otherwise
	 * @return true if the operation should continue, or false if it has been canceled
	 */
	protected boolean checkForEdits(boolean saving)
	{
		boolean edits = false;

		// Loop through all data fields
		for (int i = 0; i < editorFields.length; i++)
		{
			// Check if the field has changed
			if (editorFields[i] != null && editorFields[i].hasValueChanged() == true)
			{
				// Check if the field is a multivalue
				if (editorFields[i] instanceof EditorFieldMultiValue)
				{
					EditorFieldMultiValue efmv = (EditorFieldMultiValue)editorFields[i];
					// Go through all values, checking if each value are acceptable
					for (int valueIndex = 0; valueIndex < efmv.getValueLimit(); valueIndex++)
					{
						if (efmv.isSpecificValueAcceptable(valueIndex) == false)
						{
							// Found an unacceptable value, see if we can add it to the vocabulary
							String value = efmv.getSpecificValue(valueIndex);
							EditorDialog ed = new EditorDialog(this, "\"" + value + "\" for " + fields[i].fieldName, "You have entered a value that is not in the vocabulary list for the field " + fields[i].fieldName + ".  Save this new term in the vocabulary list?");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
							ed.show();
							// Dialog result 0 cancels the whole operation, 2 accepts the new term,
							// and any other result leaves the value as it is and continues.
							if (ed.getResult() == EditorDialog.RESULT_CANCEL)
							{
								return false;
							}
							else if (ed.getResult() == EditorDialog.RESULT_YES)
							{
								// Okay to add to vocabs, so add it
								addVocabulary(fields[i].tableName, fields[i].fieldName, value);
							}
						}
					}
				}
				// Not a multivalue, check if the value is acceptable
				else if (editorFields[i].isValueAcceptable() == false)
				{
					// Check if this is a vocabulary field, so we can let the user add it to the vocab list
					if (editorFields[i] instanceof EditorVocabField)
					{
						EditorDialog ed = new EditorDialog(this, "New Vocabulary Entry", "You have entered a value that is not in the vocabulary list for the field " + fields[i].fieldName + ".  Save this new term in the vocabulary list?");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
						ed.show();
						if (ed.getResult() == EditorDialog.RESULT_CANCEL)
						{
							return false;
						}
						else if (ed.getResult() == EditorDialog.RESULT_YES)
						{
							// Okay to add to vocabs, so add it
							addVocabulary(fields[i].tableName, fields[i].fieldName, editorFields[i].getValue());
						}
					}
					else
					{
						// This is not a vocabulary control, so just notify the user of the specified data
						EditorDialog ed = new EditorDialog(this, "Invalid Data", "The data you have specified for the field " + fields[i].fieldName + " is not valid.", false);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
						ed.show();
						// An invalid non-vocabulary value always stops the operation, because the
						// user has no option to save it.
						return false;
					}
				}
				edits = true;
			}
		}
		// When called from the save path, this only reports whether anything changed.
		// saveAndReload then skips the server call when no field was edited.
		if (saving == true)
		{
			return edits;
		}
		else if (edits == true)
		{
			EditorDialog ed = new EditorDialog(this, "Save Edits", "You have not yet saved your edits for this record.  Would you like to save now?");  //$NON-NLS-1$  //$NON-NLS-2$
			ed.show();
			// Result 0 cancels, 2 saves, and any other result falls through to true, discarding
			// the edits.
			if (ed.getResult() == EditorDialog.RESULT_CANCEL)
			{
				// User chose "Cancel"
				return false;
			}
			else if (ed.getResult() == EditorDialog.RESULT_YES)
			{
				// User chose "Save"
				return saveRecord();
			}
		}

		// No editing done or user chose ignore
		return true;
	}


	protected void saveAndReload()
	{
		if (checkForEdits(true))
		{
			if (saveRecord())
			{
				// Reloads the same position from the server, so the fields show the stored values
				// and their changed state resets.
				beginEdit(currentRecord, false);
			}
		}
	}


	protected boolean saveRecord()
	{
		boolean success = false;

		// Update the titlebar accordingly
		if (newRecord)
		{
			updateTitleBar("Saving new record...");
		}
		else
		{
			updateTitleBar("Saving record " + currentRecord + "...");
		}

		// Gather the data from all fields before saving
		for (int i = 0; i < editorFields.length; i++)
		{
			// Each editor's current value is copied into data before sending, since data[i] still
			// holds the loaded value.
			if (editorFields[i] != null)
				data[i] = editorFields[i].getValue();
		}

		// Save the data now
		InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, getCurrentObjectKey());
		// A new record is sent with the key of the record it was started from.
		if (newRecord)
		{
			success = isc.addObject(fields, data, getCurrentObjectKey());
		}
		else
		{
			success = isc.editObject(fields, data, getCurrentObjectKey());
		}
		isc.closeConnections();

		// Display an error message if the data was not saved
		if (success == false)
		{
			EditorDialog ed = new EditorDialog(this, "Cannot Save!", "The record data could not be saved to the server.", false);  //$NON-NLS-1$  //$NON-NLS-2$
			ed.show();
			// Puts back the default status, because the "Saving..." title would otherwise remain.
			updateTitleBar(null);
			return false;
		}

		return true;
	}


	/**
	 * ignored
	 */
	public void windowActivated (WindowEvent e)
	{}
	/**
	 * ignored
	 */
	public void windowDeactivated (WindowEvent e)
	{}

	/**
	 * Dispose this EditorWindow when it is closing, unless the user cancels.
	 */
	public void windowClosing (WindowEvent e)
	{
		// Check if the current record should be saved
		if (checkForEdits(false) == true)
		{
			// The tray panel is removed from the shared status bar before dispose. Otherwise its
			// "editor" button would keep pointing at a closed window.
			closed = true;
			InsightConstants.main.getMediaWorkspace().getStatusBar().removeControlPanel(mediaWorkspaceTrayPanel);
			dispose();
		}
	}


	/**
	 * Notify the group workspace that this EditorWindow has closed.
	 */
	public void windowClosed (WindowEvent e)
	{
		// Called after dispose, to tell the group workspace that this editor is gone.
		InsightConstants.main.getGroupWorkspace().editorWindowClosed(this);
	}
	/**
	 * ignored
	 */
	public void windowOpened (WindowEvent e)
	{}
	/**
	 * ignored
	 */
	public void windowIconified (WindowEvent e)
	{}
	/**
	 * ignored
	 */
	public void windowDeiconified (WindowEvent e)
	{}


	protected Vector getVocabulary(String field)
	{
		return (Vector)hashVocabs.get(field);
	}


	/**
	 * Vocabularies are cached by field name alone, so a second field with the same name reuses the
	 * cached list. Set forceGather to refetch.
	 */
	protected Vector gatherVocabulary(InsightSmartClient isc, String table, String field, boolean forceGather)
	{
		Vector vocabulary = getVocabulary(field);
		if ((vocabulary == null) || (forceGather == true))
		{
			boolean createdISC = false;
			// If this method opens its own connection, it closes it afterwards. A connection
			// passed in by the caller is left open.
			if (isc == null)
			{
				// Create a connection if one has not been created yet
				isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, getCurrentObjectKey());
				createdISC = true;
			}
			vocabulary = isc.getVocabulary(table, field, getCurrentObjectKey());
			hashVocabs.put(field, vocabulary);
			if (createdISC == true)
			{
				isc.closeConnections();
			}
		}
		return vocabulary;
	}


	protected void addVocabulary(String table, String field, String value)
	{
		Vector vocabulary = getVocabulary(field);
		// A term is added only when the field's vocabulary is already cached. The local list is
		// updated first so the new term is accepted right away, and then the server is told.
		if (vocabulary != null)
		{
			vocabulary.addElement(value);
			InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, getCurrentObjectKey());
			isc.addVocabulary(table, field, value, getCurrentObjectKey());
			isc.closeConnections();
		}
	}


	/**
	 * Route the debugging to the Debug class
	 * @param s the debug String
	 */
	public static void debugOut(String s)
	{
		// Level 2 is the default debug level for this window's messages.
		debugOut(s, Debug.MEDIUM);
	}


	public static void debugOut(String s, int level)
	{
		Debug.debugOut("EditorWindow: " + s, level);  //$NON-NLS-1$
	}
}
