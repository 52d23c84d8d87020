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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Main window for the Data Editor.
 * <p>
 * All actions are handled and distributed by the EditorWindow.
 *
 * @see EditorDialog
 * @see EditorField
 */
public class EditorWindow extends JFrame implements WindowListener, ActionListener
{

	/** The title for this window. */
	public static final String WINDOW_TITLE = "Insight Data Entry";
	/** The minimum size of this window. */
	public static final Dimension MINIMUM_SIZE = new Dimension(300, 250);
	/** Extra vertical pixels for the editor field border. */
	public static final int FIELD_HEIGHT_DELTA = 8;
	/** The prefered width of the edit fields. */
	public static final int FIELD_WIDTH = 140;
    /** Insets with all sides = 0 (used for button layout). */
	public static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
    /** Thin, black border. */
	public static final Border THIN_BLACK_BORDER = new MatteBorder(1, 1, 1, 1, Color.black);
    /** Empty border. */
	public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);


	/** Reference to the parent GroupWindow. */
	protected GroupWindow groupWindow;
	/** The objects who I want to be editing. */
	protected ObjectKey[] objectsToEdit = new ObjectKey[0];
	/** The current object to edit. */
	protected int currentRecord = 0;
	/** The imageID of the current object to edit. */
	protected long currentImageID = 0;
	/** The loaded lookup fields of the current object. */
	protected Field[] fields = new Field[0];
	/** The values for the loaded lookup fields. */
	protected String[] data = new String[0];
	/** The Data Editor's editor fields. */
	protected EditorField[] editorFields = new EditorField[0];
	/** Reference to the first visible editor field. */
	protected EditorField firstField = null;
	/** Reference to the last visible editor field. */
	protected EditorField lastField = null;
	/** The scroll pane that contains the editor fields. */
	protected JScrollPane scrollPane = new JScrollPane();
	/** The master panel that contains the editor fields. */
	protected JPanel editorPanel;
	/** The bottom area of the Data Editor (containing the major buttons and thumbnail). */
	protected NoLayoutPanel bottomPanel = null;
	/** Button to create a new entry */
	protected JButton buttonNewRecord;
	/** Button to save current entry */
	protected JButton buttonSave;
	/** Button to move to first record */
	protected JButton buttonFirst;
	/** Button to move to previous record */
	protected JButton buttonPrevious;
	/** Button to move to next record */
	protected JButton buttonNext;
	/** Button to move to last record */
	protected JButton buttonLast;
	/** The thumbnail label */
	protected JLabel thumbnailLabel;
	/** The editor tray that shows up in the Media Workspace. */
	protected JPanel mediaWorkspaceTrayPanel;
	/** Cache for all stored vocabularies. */
	protected Hashtable hashVocabs;
	/** Can I add vocabularies? */
	protected boolean addVocabPrivilege = false;
	/** Are we closed? */
	protected boolean closed = false;
	/** Are we adding a new record? */
	protected boolean newRecord = false;

	/**
	 * Construct a new EditorWindow.  This is automatically made visible upon instantiation.
	 *
	 * @param groupWindow The parent GroupWindow.
	 */
	public EditorWindow(GroupWindow groupWindow)
	{
		super(WINDOW_TITLE);

		this.groupWindow = groupWindow;

		addVocabPrivilege = CollectionConfiguration.VOCAB_EDITOR_PRIV;
		hashVocabs = new Hashtable();

		setResizable(true);
		addWindowListener(this);
		// Closing goes through windowClosing, so unsaved edits can stop the close.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Docked to the right edge of the screen: a 400-pixel-wide window with its right edge 40
		// pixels from the screen edge, 40 pixels from the top.
		setBounds(InsightConstants.screenSize.width - 440, 40, 400, InsightConstants.screenSize.height - 100);
		setIconImage(Toolkit.getDefaultToolkit().getImage("images/insight-editor-icon.gif"));

		scrollPane.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

	    getContentPane().setBackground(CollectionConfiguration.BACKGROUND_COLOR);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollPane, BorderLayout.CENTER);

			thumbnailLabel = new JLabel(InsightConstants.NO_IMAGE);
			thumbnailLabel.setBorder(THIN_BLACK_BORDER);
			Dimension thumbSize = new Dimension(98, 45);
			thumbnailLabel.setMinimumSize(thumbSize);

			buttonNewRecord = createButton("images/edit-passive-new-record.gif", "images/edit-rollover-new-record.gif", "images/edit-selected-new-record.gif", "new-record");
			buttonSave = createButton("images/edit-passive-save-record.gif", "images/edit-rollover-save-record.gif", "images/edit-selected-save-record.gif", "save-record");
			buttonFirst = createButton("images/edit-passive-first-record.gif", "images/edit-rollover-first-record.gif", "images/edit-selected-first-record.gif", "first-record");
			buttonLast = createButton("images/edit-passive-last-record.gif", "images/edit-rollover-last-record.gif", "images/edit-selected-last-record.gif", "last-record");
			buttonNext = createButton("images/edit-passive-next-record.gif", "images/edit-rollover-next-record.gif", "images/edit-selected-next-record.gif", "next-record");
			buttonPrevious = createButton("images/edit-passive-previous-record.gif", "images/edit-rollover-previous-record.gif", "images/edit-selected-previous-record.gif", "previous-record");

			bottomPanel = new NoLayoutPanel();
			bottomPanel.setPreferredSize(new Dimension(298, 55));
			getContentPane().add(bottomPanel, BorderLayout.SOUTH);
			bottomPanel.add(buttonNewRecord);
			bottomPanel.add(buttonSave);
			bottomPanel.add(buttonFirst);
			bottomPanel.add(buttonPrevious);
			bottomPanel.add(buttonNext);
			bottomPanel.add(buttonLast);
			// buttonSave is added a second time; adding a component to the same container again
			// does not duplicate it.
			bottomPanel.add(buttonSave);
			bottomPanel.add(thumbnailLabel);

		// The media workspace must exist before its status bar can hold the editor tray button.
		InsightConstants.main.createMediaWorkspace();
		StatusBar statusBar = InsightConstants.main.getMediaWorkspace().getStatusBar();
		CaptionListener captionListener = new CaptionListener(statusBar, "Focus the Data Editor");

		mediaWorkspaceTrayPanel = new JPanel();
		mediaWorkspaceTrayPanel.setOpaque(true);
		mediaWorkspaceTrayPanel.setSize(74, 18);
		mediaWorkspaceTrayPanel.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
		mediaWorkspaceTrayPanel.setLayout(new BorderLayout());
			JButton editorButton = new JButton("editor");
			editorButton.setMargin(new Insets(0, 0, 0, 0));
			editorButton.setBorder(null);
			editorButton.setActionCommand("switch-to-editor");
			editorButton.addActionListener(this);
			editorButton.setFocusPainted(false);
			editorButton.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
			editorButton.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
			editorButton.addMouseListener(captionListener);
			mediaWorkspaceTrayPanel.add(editorButton, BorderLayout.CENTER);
			statusBar.addControlPanel(mediaWorkspaceTrayPanel);

		// The window is shown before loading starts, so the user sees "Loading Objects..." while
		// the object list is fetched.
		setVisible(true);  //visible before retrieval of objects/vocab

		getObjectsToEdit();	//start a new thread to load all of my objects
	}

	//===================================================================
	/**
	 * Returns the current ObjectKey
	 *
	 * @return The current object.
	 */
	public ObjectKey getCurrentObjectKey()
	{
		// currentRecord counts from 1, with 0 meaning nothing is being edited, so record n maps to
		// array index n - 1.
		if (objectsToEdit != null && currentRecord > 0 && currentRecord <= objectsToEdit.length)
			return objectsToEdit[currentRecord - 1];

		return null;
	}

	//===================================================================

	public Dimension getMinimumSize()
	{ return MINIMUM_SIZE; }

	public void doLayout()
	{
		super.doLayout();
		layoutBottomPanel();
	}

	/**
	 * Lays out the major buttons depending on the size of the window.
	 * <p>
	 * Automatically called.
	 */
	public void layoutBottomPanel()
	{
		if (bottomPanel != null)
		{
			// Centers a 298-pixel row of controls; 8 pixels are taken off for the window frame.
			// With a width of 400, gutterSide is 196, so the row starts at x = 47.
			int gutterSide = (getWidth() - 8) / 2;
			int buttonStart = gutterSide - 149;

			buttonFirst.setBounds(buttonStart, 5, 45, 20);
			buttonPrevious.setBounds(buttonStart + 50, 5, 45, 20);
			buttonNewRecord.setBounds(buttonStart, 30, 95, 20);
			thumbnailLabel.setBounds(buttonStart + 100, 5, 98, 45);
			// The right-hand column starts at x = 203: the 98-pixel thumbnail at 100 ends at 198,
			// plus a 5-pixel gap. The last button ends at 253 + 45 = 298, the panel's preferred
			// width.
			buttonNext.setBounds(buttonStart + 203, 5, 45, 20);
			buttonLast.setBounds(buttonStart + 253, 5, 45, 20);
			buttonSave.setBounds(buttonStart + 203, 30, 95, 20);
		}
	}

	//===================================================================
	/**
	 * Updates the window's title.  If no title string is specified (ie- null or blank) then the title bar
	 * will be updated with the current status of the Data Editor.
	 *
	 * @param msg String to print on the title bar.
	 */
	protected void updateTitleBar(String msg)
	{
		if (msg == null || msg.equals(""))
			setTitle(WINDOW_TITLE + " - " + getRecordStatus());
		else
			setTitle(WINDOW_TITLE + " - " + msg);
	}

	//-------------------------------------------------------------------
	/**
	 * Resets the editor with the record specified (can initiate a new record if asked).
	 *
	 * @param record Int specifying what record to start editing.
	 * @param newRecord Boolean, true for adding a new record, false for editing an existing record.
	 */
	protected void beginEdit(int record, boolean newRecord)
	{
		// Positions outside 1..length, such as 1 when no objects were returned, leave the current
		// form in place and only update the title.
		if (record > 0 && record <= objectsToEdit.length)
		{
			Object[] tempValues = null;
			InsightSmartClient client = null;

			firstField = null;
			lastField = null;
			this.newRecord = newRecord;
			currentRecord = record;

			if (this.newRecord)
			{
				this.newRecord = true;
				updateTitleBar(null);
				thumbnailLabel.setIcon(InsightConstants.NO_IMAGE);
				// A new record keeps the Field array of the record last loaded, so the blank form
				// has the same fields; only the values are reset.
				data = new String[fields.length];
			}
			else
			{
				updateTitleBar("Loading record "+record+"...");
				client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, getCurrentObjectKey());
				tempValues = client.getObjectData(getCurrentObjectKey());
				// The server returns field/value pairs flattened into one array: field at even
				// index, value after it. Six entries give three fields, and an odd trailing entry
				// is dropped by the integer division.
				fields = new Field[tempValues.length / 2];
				data = new String[fields.length];
			}

			editorFields = new EditorField[fields.length];
			GridBagLayout gbag = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;

			JPanel masterEditPanel = new JPanel();
			masterEditPanel.setLayout(new BorderLayout());

				editorPanel = new JPanel();
				editorPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
				editorPanel.setLayout(gbag);

				masterEditPanel.add(editorPanel, BorderLayout.NORTH);
				masterEditPanel.add(Box.createVerticalGlue(), BorderLayout.CENTER);

			// The empty panel is put in the viewport right away, so the old fields are gone while
			// the new ones are built.
			scrollPane.setViewportView(masterEditPanel);

			for (int i=0; i < fields.length; i++)
			{
				if (this.newRecord)
					data[i] = "";
				else
				{
					// Pair i lives at indices 2i and 2i+1; for i = 2 the field is at index 4 and
					// its value at index 5.
					fields[i] = (Field)tempValues[i * 2];
					data[i] = (String)tempValues[(i * 2) + 1];
				}

				editorFields[i] = null;

				// field type 2: integer, field type 1: string
				if (fields[i].fieldType == Field.TYPE_INTEGER)
				{
					editorFields[i] = new EditorIntegerField(data[i], scrollPane);
					JComponent fieldComp = (JComponent)editorFields[i];
					fieldComp.setPreferredSize(new Dimension(fieldComp.getPreferredSize().width, 22));
				}
				else if (fields[i].fieldType == Field.TYPE_STRING)
				{
					if (fields[i].vocabulary)
					{
						Vector vocab = gatherVocabulary(client, fields[i].tableName, fields[i].fieldName, false);

						if (fields[i].multiValue)
						{
							editorFields[i] = new EditorFieldMultiValue(this, addVocabPrivilege, vocab, fields[i], data[i], scrollPane);
							JComponent fieldComp = (JComponent)editorFields[i];
						}
						else
						{
							editorFields[i] = new EditorVocabField(this, addVocabPrivilege, vocab, fields[i], data[i], scrollPane);
							JComponent fieldComp = (JComponent)editorFields[i];
							fieldComp.setPreferredSize(new Dimension(fieldComp.getPreferredSize().width, 22));
						}
					}
					else if (fields[i].stringType == Field.LONG_STRING)
					{
						editorFields[i] = new EditorLongStringField(data[i], scrollPane);
						JComponent fieldComp = (JComponent)editorFields[i];
						fieldComp.setPreferredSize(new Dimension(fieldComp.getPreferredSize().width, 85));
					}
					else if (fields[i].multiValue)
					{
						editorFields[i] = new EditorFieldMultiValue(this, false, null, fields[i], data[i], scrollPane);
						JComponent fieldComp = (JComponent)editorFields[i];
					}
					else
					{
						editorFields[i] = new EditorBasicField(data[i], scrollPane);
						JComponent fieldComp = (JComponent)editorFields[i];
						fieldComp.setPreferredSize(new Dimension(fieldComp.getPreferredSize().width, 22));
					}
				}

				// Fields with types other than 1 and 2 get no editor and no label, but their slot
				// in editorFields stays null.
				if (editorFields[i] != null)
				{
					if (firstField == null)
						firstField = editorFields[i];
					lastField = editorFields[i];

					JComponent fieldComp = (JComponent)editorFields[i];

					JLabel fieldLabel = new EditorFieldLabel(fields[i].fieldName + ":", editorFields[i]);
					fieldLabel.setOpaque(false);
					fieldLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
					fieldLabel.setFont(CollectionConfiguration.BUTTON_FONT);
					fieldLabel.setHorizontalAlignment(SwingConstants.LEFT);
					fieldLabel.setVerticalAlignment(SwingConstants.TOP);
					fieldLabel.setBorder(new EmptyBorder(8, 6, 0, 0));

					gbc.gridwidth = 1;
					gbc.weightx = 0;
					gbag.setConstraints(fieldLabel, gbc);
					editorPanel.add(fieldLabel);

					gbc.gridwidth = GridBagConstraints.REMAINDER;
					gbc.weightx = 1;
					gbag.setConstraints(fieldComp, gbc);
					editorPanel.add(fieldComp);
				}
			}

			// New records have no image yet; the thumbnail was already set to the placeholder
			// above.
			if (!this.newRecord)
				refreshThumbnail(client, getCurrentObjectKey());

			// This is null for a new record; gatherVocabulary then opens and closes its own
			// connection when it needs one.
			if (client != null)
				client.closeConnections();

			scrollPane.setViewportView(masterEditPanel);
			scrollPane.validate();

			// Closing the focus loop: tabbing from the last visible field goes back to the first.
			if (firstField != null)
			{
				((JComponent)firstField).requestFocus();
				if (lastField != null)
					((JComponent)lastField).setNextFocusableComponent(((JComponent)firstField));
			}

			// Runs for both new and existing records, so the key at currentRecord must exist; a
			// new record reuses the key of the record that was showing.
			currentImageID = getCurrentObjectKey().getImageID();
		}

		updateTitleBar(null);
	}

	/**
	 * Refreshes the thumbnail if the image has changed (or was never loaded).
	 * <p>
	 * Will also start a new JtipImageUpdater if necessary.
	 *
	 * @see JtipImageUpdater
	 */
	protected void refreshThumbnail(InsightSmartClient client, ObjectKey oKey)
	{
		// The server is contacted only when the image ID changed or no thumbnail has been loaded
		// yet, so paging between records that share an image keeps the thumbnail.
		if (oKey.getImageID() != currentImageID || thumbnailLabel.getIcon() == InsightConstants.NO_IMAGE)
		{
			thumbnailLabel.setIcon(InsightConstants.NO_IMAGE);

			ImageFile imageFile = client.getImageFile(oKey.getImageID(), oKey, 0);

			// format 2: Jtip image
			if (InsightConstants.main.serverSupportsJtips() && imageFile.format == 2)
			{
				debugOut(this+" starting JtipImageUpdater.");
				// Height 43 fits the image inside the 45-pixel label with its 1-pixel border; a
				// width of -1 is passed through to JtipImageUpdater unchanged.
				new JtipImageUpdater(thumbnailLabel, oKey.getImageID(), oKey, 0, new Dimension(-1, 43));
			}
			else if (imageFile.URL == null || imageFile.URL.length() <= 0)
				debugOut("in refreshThumbnail(): The image file url was not specified: "+imageFile.URL);
		}
	}

	/**
	 * Starts a new thread that gets the objects from the parent GroupWindow
	 * and then starts editing the first object.
	 */
	protected void getObjectsToEdit()
	{
		// Emptying the array first means any button pressed before loading finishes is ignored by
		// actionPerformed.
		objectsToEdit = new ObjectKey[0];

		updateTitleBar("Loading Objects...");
		Thread objectThread = new Thread()
		{
			public void run()
			{
				// Runs off the Swing thread, so a slow group query does not freeze the window;
				// objectsLoaded is posted back to the Swing thread because it builds components.
				objectsToEdit = groupWindow.getUniqueSelectedObjects();
				SwingUtilities.invokeLater(new Runnable()  //make sure this is executed by swing thread
				{
					public void run()
					{ objectsLoaded(); }
				});
			}
		};
		objectThread.setPriority(Thread.MIN_PRIORITY);  //give it a low priority
		objectThread.start();
	}

	/**
	 * Callback to initiate edit control.
	 */
	public void objectsLoaded()
	{
		beginEdit(1, false);  //start editing the first of the objects
	}

	//===================================================================
	/**
	 * Creates a button.
	 *
	 * @param passiveIconPath String path to regular icon.
	 * @param rolloverIconPath String path to rollover icon.
	 * @param pressedIconPath String path to pressed icon.
	 * @param action String of the action associated with the button.
	 * @return Reference to the new button.
	 */
	protected JButton createButton(String passiveIconPath, String rolloverIconPath, String pressedIconPath, String action)
	{
		ImageIcon passiveIcon = CoreUtilities.getIcon(passiveIconPath);
		ImageIcon rolloverIcon = CoreUtilities.getIcon(rolloverIconPath);
		ImageIcon pressedIcon = CoreUtilities.getIcon(pressedIconPath);

		JButton button = new JButton(passiveIcon);
			button.setRolloverIcon(rolloverIcon);
			button.setPressedIcon(pressedIcon);
			button.setMargin(NO_INSETS);
			button.setBorder(EMPTY_BORDER);
			button.setOpaque(true);
			button.setFocusPainted(false);
			button.setContentAreaFilled(false);
			button.setActionCommand(action);
			button.addActionListener(this);
			button.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
			button.setForeground(CollectionConfiguration.TEXT_COLOR);

		return button;
	}

	//-------------------------------------------------------------------
	/**
	 * Gets a string in the following format:
	 * <p>
	 * "Record 3 of 7"
	 * <br>
	 * "New record"
	 *
	 * @return Current status of the Data Editor and current record.
	 */
	protected String getRecordStatus()
	{
		if (newRecord)
			return "New record";
		else if (currentRecord > 0)
			return "Record "+currentRecord+" of "+objectsToEdit.length;
		else
			return "Not editing";
	}

	//===================================================================

	public boolean isClosed()
	{ return closed; }

	//-------------------------------------------------------------------
	/**
	 * Used to notify the Data Editor to perform actions.
	 *
	 * @param event ActionEvent from the object which needs to perform an action.
	 */
	public void actionPerformed(ActionEvent event)
	{
		String action = event.getActionCommand();
		debugOut("Received action: "+action);

		// Record buttons do nothing until objects have loaded; switch-to-editor below works at any
		// time.
		if (objectsToEdit.length > 0)
		{
			if (action.equals("next-record"))
			{
				adjustEditPosition(currentRecord + 1);
			}
			else if (action.equals("previous-record"))
			{
				adjustEditPosition(currentRecord - 1);
			}
			else if (action.equals("first-record"))
			{
				adjustEditPosition(1);
			}
			else if (action.equals("last-record"))
			{
				adjustEditPosition(objectsToEdit.length);
			}
			else if (action.equals("save-record"))
			{
				saveAndReload();
			}
			else if (action.equals("new-record"))
			{
				// New reuses currentRecord only to keep a valid key; the record stays in place
				// while it is being edited.
				if (checkForEdits(false))
					beginEdit(currentRecord, true);
			}
		}

		if (action.equals("switch-to-editor"))
			toFront();
	}

	/**
	 * Prompts the user, saves the edits, and resets the editor to the record specified.
	 * <p>
	 * User is prompted with an EditorDialog only if a field's data has changed and only if the user
	 * attempts to switch records without saving changes.
	 *
	 * @param newPos Int of the position to edit.
	 * @see EditorDialog
	 */
	protected void adjustEditPosition(int newPos)
	{
		// Out-of-range positions, such as Previous on record 1, are ignored without prompting the
		// user.
		if (newPos > 0 && newPos <= objectsToEdit.length)
		{
			if (checkForEdits(false))
				beginEdit(newPos, false);
		}
	}

	//-------------------------------------------------------------------
	/**
	 * Iterates through the editor fields and looks for changes in the data.
	 *
	 * @param automatic Boolean, true to only report whether any field has changed without asking to save.
	 * @return If automatic, whether any field has changed; otherwise true for fields being okay to blow away,
	 *         false to stay where we are.
	 */
	protected boolean checkForEdits(boolean automatic)
	{
		boolean fieldsDirty = false;

		// Slots in editorFields left null by a field type without an editor are skipped here and
		// in saveRecord.
		for (int i=0; i < editorFields.length; i++)
		{
			if (editorFields[i] != null && editorFields[i].hasValueChanged())
			{
				if (editorFields[i] instanceof EditorFieldMultiValue)
				{
					EditorFieldMultiValue myField = (EditorFieldMultiValue)editorFields[i];
					// Each value of a multi-value field is checked on its own, so one field can
					// raise several vocabulary prompts in turn.
					for (int n=0; n < myField.getValueLimit(); n++)
					{
						if (!myField.isSpecificValueAcceptable(n))
						{
							String newString = myField.getSpecificValue(n);

							EditorDialog dialog = new EditorDialog(this, "\""+newString+"\" for "+fields[i].fieldName,
								"You have entered a value that is not in the vocabulary list for the field "+fields[i].fieldName+".  Save this new term in the vocabulary list?");
							dialog.show();

							// result 0: cancel, result 2: save
							if (dialog.getResult() == 0)
								return false;
							else if (dialog.getResult() == 2)
								addVocabulary(fields[i].tableName, fields[i].fieldName, newString);
						}
					}
				}
				else if (!editorFields[i].isValueAcceptable())
				{
					if (editorFields[i] instanceof EditorVocabField)
					{
						EditorDialog dialog = new EditorDialog(this, "New Vocabulary Entry",
							"You have entered a value that is not in the vocabulary list for the field "+fields[i].fieldName+".  Save this new term in the vocabulary list?");
						dialog.show();

						if (dialog.getResult() == 0)
							return false;
						else if (dialog.getResult() == 2)
							addVocabulary(fields[i].tableName, fields[i].fieldName, editorFields[i].getValue());
					}
					else
					{
						// Fields without a vocabulary cannot be accepted as they are; the user
						// must correct them before leaving the record.
						EditorDialog dialog = new EditorDialog(this, "Invalid Data", "The data you have specified for the field "+fields[i].fieldName+" is not valid.", false);
						dialog.show();
						return false;
					}
				}

				// Reached only if no dialog returned early, so a field counts as dirty once it has
				// passed or accepted every prompt.
				fieldsDirty = true;
			}
		}

		// Automatic mode only reports whether any field changed; the final save prompt is skipped
		// and the caller decides what to do.
		if (automatic)
			return fieldsDirty;
		else if (fieldsDirty)
		{
			EditorDialog dialog = new EditorDialog(this, "Save Edits", "You have not yet saved your edits for this record.  Would you like to save now?");
			dialog.show();

			// Choosing save leaves the record only if the server accepted it; if saving fails, the
			// user stays on the record.
			if (dialog.getResult() == 0)
				return false;
			else if (dialog.getResult() == 2)
				return saveRecord();
		}

		// Reached when nothing changed, or when the user chose to discard changes, so the caller
		// may move on.
		return true;
	}

	/**
	 * Saves the record data, updates the server, and reloads the record into the editor fields.
	 */
	protected void saveAndReload()
	{
		// Saving is skipped when no field changed, so an unchanged record is not sent to the
		// server or reloaded.
		if (checkForEdits(true))
		{
			if (saveRecord())
				beginEdit(currentRecord, false);
		}
	}

	//-------------------------------------------------------------------
	/**
	 * Saves all of the data from the editor fields and initiates a database update on the server.
	 *
	 * @return Boolean: true for success updating server. false for failure.
	 */
	protected boolean saveRecord()
	{
		if (newRecord)
			updateTitleBar("Saving new record...");
		else
			updateTitleBar("Saving record "+currentRecord+"...");

		// Copies each field's current text into data by index, so data and editorFields must have
		// the same length as fields.
		for (int i=0; i < editorFields.length; i++)
			if (editorFields[i] != null)
				data[i] = editorFields[i].getValue();

		InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, getCurrentObjectKey());
		boolean clientSuccess = false;

		// Both calls pass the key of the record shown; for a new record this is the record that
		// was showing before New was pressed.
		if (newRecord)
			clientSuccess = client.addObject(fields, data, getCurrentObjectKey());
		else
			clientSuccess = client.editObject(fields, data, getCurrentObjectKey());

		client.closeConnections();

		if (clientSuccess)
			return true;
		else
		{
			EditorDialog dialog = new EditorDialog(this, "Cannot Save!", "The record data could not be saved to the server.", false);
			dialog.show();
			updateTitleBar(null);
		}

		return false;
	}

	//===================================================================
	//interested in window (WindowListener) events

	public void windowActivated(WindowEvent event)
	{ }

	public void windowDeactivated(WindowEvent event)
	{ }

	public void windowClosing(WindowEvent event)
	{
		// The window is disposed only if the user did not cancel at a prompt; otherwise it stays
		// open with the edits intact.
		if (checkForEdits(false))
		{
			closed = true;
			// The tray button is removed before dispose so the status bar no longer points to a
			// closed editor.
			InsightConstants.main.getMediaWorkspace().getStatusBar().removeControlPanel(mediaWorkspaceTrayPanel);
			dispose();
		}
	}

	public void windowClosed(WindowEvent event)
	{
		InsightConstants.main.getGroupWorkspace().editorWindowClosed(this);
	}

	public void windowOpened(WindowEvent event)
	{ }

	public void windowIconified(WindowEvent event)
	{ }

	public void windowDeiconified(WindowEvent event)
	{ }

	//===================================================================
	/**
	 * Gets a Vector of vocabulary terms from the hash.  Null if nothing found.
	 *
	 * @param fieldName String of the vocabulary field name to retrieve.
	 * @return The Vector of vocabulary terms,
	 */
	protected Vector getVocabulary(String fieldName)
	{
		return (Vector)hashVocabs.get(fieldName);
	}

	/**
	 * Gets a Vector of vocabulary terms from either the hash or the server.
	 * If we already have the vocab in the hash, we don't need the InsightSmartClient.
	 *
	 * @param client Possible InsightSmartClient
	 * @param tableName String of the vocab table.
	 * @param fieldName String of the vocabulary field name to retrieve.
	 * @param refresh Boolean: true to re-get the terms from the server.
	 * @return The Vector of vocabulary terms,
	 */
	protected Vector gatherVocabulary(InsightSmartClient client, String tableName, String fieldName, boolean refresh)
	{
		Vector vocab = getVocabulary(fieldName);
		boolean createdClient = false;

		// Vocabularies are cached by field name only, so two tables with the same field name share
		// one entry.
		if (vocab == null || refresh)
		{
			if (client == null)
			{
				client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, getCurrentObjectKey());
				createdClient = true;
			}

			vocab = client.getVocabulary(tableName, fieldName, getCurrentObjectKey());
			hashVocabs.put(fieldName, vocab);

			// Only a connection this method opened is closed; a connection passed in belongs to
			// the caller.
			if (createdClient)
				client.closeConnections();
		}

		return vocab;
	}

	/**
	 * Adds a new vocabulary term to the hash and the server.
	 *
	 * @param tableName String of the vocab table.
	 * @param fieldName String of the vocabulary field name.
	 * @param newVocab String of the new vocabulary term.
	 */
	protected void addVocabulary(String tableName, String fieldName, String newVocab)
	{
		Vector vocab = getVocabulary(fieldName);

		// The term is added only when the field's list is already cached; otherwise nothing is
		// sent to the server either.
		if (vocab != null)
		{
			vocab.addElement(newVocab);

			InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, getCurrentObjectKey());
			client.addVocabulary(tableName, fieldName, newVocab, getCurrentObjectKey());
			client.closeConnections();
		}
	}

	//===================================================================
    /**
     * Calls debugOut(String, int) with a default level of 2.
     *
     * @param msg The String to output.
     */
	public static void debugOut(String msg)
	{ debugOut(msg, 2); }

    /**
	 * Sends debug output to the debug stream.  All of the prefixed text are handled here.
	 *
	 * @param msg The String to output.
	 * @param lvl Internal level of the output (for multi-tiered debug levels).
	 * @see Debug
	 */
	public static void debugOut(String msg, int lvl)
	{
		Debug.debugOut("EditorWindow: "+msg, lvl);
	}

	//===================================================================
	//===================================================================
}
