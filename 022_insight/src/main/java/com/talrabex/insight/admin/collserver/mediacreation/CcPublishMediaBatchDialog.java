package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.VerticalStackResizeWidthLayout;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.objectmediamap.ConfirmDialog;
import com.talrabex.insight.admin.collserver.sps.CcSpsData;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * <p>The CcPublishMediaBatchDialog allows the user to select the collection group
 * for a completed media batch.
 */
public class CcPublishMediaBatchDialog
	extends JInternalFrame
	implements KeyListener,
			FocusListener,
			ActionListener,
			DocumentListener
{
	/**
	 * Action command of the "Publish To Existing" button; actionPerformed dispatches on this exact
	 * string.
	 */
	public static final String COMMAND_PUBLISH_TO_EXISTING = "command-publish-to-existing";
	/**
	 * Action command of the "Publish To New" button; actionPerformed dispatches on this exact
	 * string.
	 */
	public static final String COMMAND_PUBLISH_TO_NEW = "command-publish-to-new";

	// The CS parent
	protected CollectionServer server;

 	/// The underlying CcMediaBatch
	protected CcMediaBatch batch;

	/**
	 * For debugging purposes
	 */
    public static void debugOut(String msg)
    {
        // Messages logged without an explicit level go out at level 2.
        debugOut(msg, 2);
    }
    /**
     * For debugging purposes
     */
    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("CcPublishMediaBatchDialog: " + msg, level);
    }

	/**
	* <p>Creates the publish batch dialog for the specified batch.
	* @param server The CollectionServer parent.
	* @param batch The CcMediaBatch to be published.
	*/
	public CcPublishMediaBatchDialog(CollectionServer server, CcMediaBatch batch)
	{
		// call super()
		super("Publish Batch \"" + batch.getBatchName() + "\"",
			false,	// resizable
			true,	// closable
			false,	// maximizable
			true);	// iconifiable


		///////////////////////////////////////////////////////////////
		// Set pointers to parent CollectionServer and underlying
		// CcMediaBatch.
		///////////////////////////////////////////////////////////////
		this.server = server;
		// The batch is required here: its name was already read for the title in the super() call,
		// so a null batch fails before this line.
		this.batch = batch;

		///////////////////////////////////////////////////////////////
		// Add an internal frame listener.
		///////////////////////////////////////////////////////////////
		this.addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosing(InternalFrameEvent e)
			{
				// Closing through the frame's close box takes the same path as ESC and a finished
				// publish, so the server is always told the dialog is gone.
				close();
			}
		});

		///////////////////////////////////////////////////////////////
		// Load the frame icon
		///////////////////////////////////////////////////////////////
		setFrameIcon(IconMaker.createImage(
        "images/cc-publish-media-batch-icon.gif"));

		///////////////////////////////////////////////////////////////
		// Set the content pane layout.
		// Create a scroll pane and add it to the content pane.
		///////////////////////////////////////////////////////////////
		getContentPane().setLayout(new BorderLayout());
		// Assigned before populateInternalPanel() runs, and the panel is placed in its viewport
		// right after.
		scroller = new JScrollPane();
		getContentPane().add(scroller, BorderLayout.CENTER);

		///////////////////////////////////////////////////////////////
		// Create and populate the interal panel.
		// Add internalPanel and validate the viewport.
		///////////////////////////////////////////////////////////////
		populateInternalPanel();
		// internalPanel exists only once populateInternalPanel() has run, so this has to come
		// after that call.
		scroller.getViewport().add(internalPanel);
		scroller.getViewport().doLayout();

		// Scrolls 10 pixels per arrow click instead of the default single pixel.
		scroller.getVerticalScrollBar().setUnitIncrement(10);
		scroller.getHorizontalScrollBar().setUnitIncrement(10);

		///////////////////////////////////////////////////////////////
		// Set a line border on the bottom of the scroller
		///////////////////////////////////////////////////////////////
		ColorUIResource borderColor = MetalLookAndFeel.getControlDarkShadow();
        // Only Metal themes are re-read; under any other look and feel the border keeps the colour
        // read just above.
        if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel)
        {
	        // This color resource changes based on the active theme, so it
			// is read again here.
            MetalLookAndFeel lf = (MetalLookAndFeel)UIManager.getLookAndFeel();
            borderColor = MetalLookAndFeel.getControlDarkShadow();
        }

		// Draws a 1-pixel line only along the bottom edge, which separates the scrolled content
		// from the frame edge.
		scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
			borderColor));

		///////////////////////////////////////////////////////////////
		// Pack the frame
		///////////////////////////////////////////////////////////////
		pack();

		///////////////////////////////////////////////////////////////
		// Set the preferred size, add the necessary space in order
		// for a vertical and horizontal scrollbar to appear.
		///////////////////////////////////////////////////////////////
		Dimension size = getPreferredSize();
		// Allows room for a scrollbar on each axis. For example, a packed size of 400x150 with a
		// 17-pixel scrollbar width becomes 417x167.
		int w = new JScrollBar().getPreferredSize().width;
		setPreferredSize(new Dimension(size.width + w, size.height + w));

		///////////////////////////////////////////////////////////////
		// Add key listener and focus listeners for this dialog.
		///////////////////////////////////////////////////////////////
		addKeyListener(this);
		// Key and focus events on the frame itself arrive here; setSelected() requests focus so
		// that they do.
		addFocusListener(this);
	}

	/**
	 * Create the internal panel and populate it
	 */
	protected void populateInternalPanel()
	{
		JLabel temp = null;
		JButton btn = null;
		JTextField tf = null;

		// The same 5-pixel step sets the panel gap, the outer border (10) and the row insets.
		final int borderPad = 5;
		final int indent = borderPad;

		///////////////////////////////////////////////////////////////
		// Set the internal panel layout manager to
		// VerticalStackResizeWidthLayout.
		///////////////////////////////////////////////////////////////
		internalPanel = new JPanel(new VerticalStackResizeWidthLayout(borderPad));

		///////////////////////////////////////////////////////////////
		// Set the internal panel border to an empty border
		///////////////////////////////////////////////////////////////
		internalPanel.setBorder(new EmptyBorder(borderPad * 2,
			borderPad * 2, borderPad * 2, borderPad * 2));

		///////////////////////////////////////////////////////////////
		// Add a label at the top of the dialog -- "Publish
		// [batch name]"
		///////////////////////////////////////////////////////////////
		temp = createLabel("Publish \"" + batch.getBatchName() + "\"");
		temp.setBorder(new EmptyBorder(0, indent, borderPad, 0));
		internalPanel.add(temp);

		///////////////////////////////////////////////////////////////
		// Create Panel #1 -- "To new collection group".
		//                    [text field]
		//					  [button]
		///////////////////////////////////////////////////////////////
		temp = createLabel("To new collection group");
		tf = createTextField();
		// The field is stored before the button, but the document listener already reads
		// pubToNewButton, which is set two lines further down.
		groupTextField = tf;

		btn = createButton("Publish To New", COMMAND_PUBLISH_TO_NEW);
		// Stays disabled until insertUpdate/removeUpdate see a non-empty field.
		btn.setEnabled(false);
		pubToNewButton = btn;

		///////////////////////////////////////////////////////////////
		// Create panel -- set border, set layout, add components at
		// this point.
		///////////////////////////////////////////////////////////////
		JPanel row = new JPanel(new GridLayout(1, 3, borderPad, borderPad));
		row.setBorder(new EmptyBorder(0, 2 * borderPad, 0, 2 * borderPad));
		row.add(temp);
		row.add(tf);
		row.add(btn);
		// Gives the row its preferred size before VerticalStackResizeWidthLayout stacks it.
		row.setSize(row.getPreferredSize());

		internalPanel.add(row);

		///////////////////////////////////////////////////////////////
		// If any media groups are already defined...
		///////////////////////////////////////////////////////////////
		mediaGroups = server.getCollectionServerConnector().
							getMediaGroupRecords(1);
		// The "existing group" row is built only when groups exist; with none, groupSelector and
		// pubToExistingButton stay null.
		if (mediaGroups != null && mediaGroups.size() > 0)
		{
			///////////////////////////////////////////////////////////
			// Create a new row to display the media groups list and
			// the publish to existing button.
			///////////////////////////////////////////////////////////
			row = new JPanel(new GridLayout(1, 3, borderPad, borderPad));
			// Top rule of one pixel that separates this row from the "new group" row above it.
			Border beveledBorder = BorderFactory.createMatteBorder(1, 0, 0, 0,
				MetalLookAndFeel.getPrimaryControl());
			Border pad = new EmptyBorder(borderPad + 1, 2 * borderPad,
				0, 2 * borderPad);

			Border compoundBorder = new CompoundBorder(beveledBorder, pad);
			row.setBorder(compoundBorder);

			///////////////////////////////////////////////////////////
			// Create components for the cells in this row
			///////////////////////////////////////////////////////////
			temp = createLabel("To existing collection group");
			// The combo box holds the CsMediaGroup objects themselves, so getSelectedItem()
			// returns a CsMediaGroup and its toString() is shown.
			JComboBox combo = new JComboBox(mediaGroups);
			groupSelector = combo;

			btn = createButton("Publish To Existing", COMMAND_PUBLISH_TO_EXISTING);
			pubToExistingButton = btn;

			groupSelector.doLayout();
			groupSelector.setSize(groupSelector.getPreferredSize());

			///////////////////////////////////////////////////////////
			// Add the components to the row panel -- add the row panel
			// to the interal panel.
			///////////////////////////////////////////////////////////
			row.add(temp);
			row.add(groupSelector);
			row.add(pubToExistingButton);
			row.setSize(row.getPreferredSize());

			internalPanel.add(row);
		}
	}

	/**
	 * Overridden to make sure that we're added to the desktop.
	 */
	public void show()
	{
		InsightAdministrator admin = InsightAdministrator.getInsightAdministrator();
		// Adds the frame to the desktop every time it is shown, so show() is the only entry point
		// needed.
		admin.getDesktop().add(this);
		super.show();
	}

	/**
	 * Overridden to also call requestFocus(), so that the keyboard
	 * handlers receive events.
	 */
	public void setSelected(boolean state)
	{
		// Selection can be vetoed (PropertyVetoException); a veto is ignored and focus is still
		// requested.
		try
		{
			super.setSelected(state);
		}
		catch(Exception ex)
		{
		}

		//
		// Request focus so our keyListener will get called.
		//
		requestFocus();
	}

	/**
	 * Tell the server we're closed and dispose.
	 */
	public void close()
	{
		// The frame is disposed before the server is notified, so the server sees a dialog that is
		// already closed.
		closeDialog(null);
		server.publishMediaBatchDialogClosed(batch);
	}


	/**
	 * Hides and disposes this dialog.
	 */
	protected void closeDialog(java.awt.event.WindowEvent e)
	{
		// set invisible
		setVisible(false);

		// dispose
		dispose();
	}

	/**
	 * Lookup and return a media group.
	 * @param groupName The name of the group to look for.
	 * @return The CsMediaGroup object.
	 */
	protected CsMediaGroup getMediaGroup(String groupName)
	{
		///////////////////////////////////////////////////////////////
		// For each item in the list of media groups...
		///////////////////////////////////////////////////////////////
		for (int i = 0; groupName != null && mediaGroups != null && i < mediaGroups.size(); i++)
		{
			// Every element of mediaGroups must be a CsMediaGroup, or this cast throws.
			CsMediaGroup group = (CsMediaGroup) mediaGroups.get(i);

			// The match is case-insensitive, so typing "Maps" for an existing "maps" publishes to
			// that existing group rather than creating a new one.
			if (group.getName() != null &&
				group.getName().equalsIgnoreCase(groupName))
			{
				return group;
			}
		}

		return null;
	}

	/**
	 * Ask the user to confirm the batch publication
	 * @param groupName The media group to publish to
	 * @return true if the user confirmed the publication, false otherwise.
	 */
	protected boolean isBatchPublicationConfirmed(String groupName)
	{
		// A null name, an empty name or a blank name never shows the dialog and counts as "not
		// confirmed".
		if (groupName == null || groupName.trim().length() <= 0)
		{
			return false;
		}

		String msg = "You are about to publish the media from batch \"" +
					 	batch.getBatchName() + "\"\n" +
					 "to collection group \"" + groupName + "\".\n" +
					 "Do you wish to proceed?";

		// The constructor is expected to block until the user answers, since isConfirmed() is read
		// right after.
		ConfirmDialog confirm = new ConfirmDialog(this, "Batch Publication Confirmation",
					msg, false /*allowDoNotAskAgain*/);

		// Only an explicit confirmation returns true.
		return confirm.isConfirmed();
	}

	/**
	 * Find the given media group, and if not found, create it.  Then,
	 * insert/publish all of the given batch's media objects into the specified
	 * media group.
	 * @param groupName The destination media group
	 */
	protected void publishToGroup(String groupName)
	{
		///////////////////////////////////////////////////////////////
		// Lookup the CsMediaGroup object for Groupname.
		///////////////////////////////////////////////////////////////
		CsMediaGroup mediaGroup = getMediaGroup(groupName);

		///////////////////////////////////////////////////////////////
		// If no CsMediaGroup is found...
		///////////////////////////////////////////////////////////////
		if (mediaGroup == null)
		{
			///////////////////////////////////////////////////////////////
			// Create a new CsMediaGroup with Groupname, then commit it
			// to the underlying database.
			///////////////////////////////////////////////////////////////
			mediaGroup = new CsMediaGroup(server, server.getCollectionServerConnector().
								getNextValidMediaGroupID(), groupName, 0,
								1, "NA");
			// The new group is committed first, so that publishMediaBatch receives a group that
			// already exists in the database.
			server.commitDataObject(mediaGroup);
		}

		///////////////////////////////////////////////////////////////
		// Forward the CsMediaGroup to publishToGroup(CsMediaGroup)
		///////////////////////////////////////////////////////////////
		publishToGroup(mediaGroup);
	}

	/**
	 * Publishes the underlying CcMediaBatch into the destination
	 * CsMediaGroup through the CS connector.
	 * @param group The destination CsMediaGroup object.
	 */
	protected void publishToGroup(CsMediaGroup group)
	{
		///////////////////////////////////////////////////////////////
		// Route the CsMediaGroup and underlying CcMediaBatch objects
		// to the underlying CollectionServerConnector.
		///////////////////////////////////////////////////////////////
		server.getCollectionServerConnector().publishMediaBatch(batch, group);

		///////////////////////////////////////////////////////////////
		// Invoke showBatchPublishingInstructions(), then close this dialog.
		///////////////////////////////////////////////////////////////
		showBatchPublishingInstructions();
		// The instructions dialog is a separate frame; closing this one does not dismiss it.
		close();
	}

	/**
	 * Show a list of all SPS directories/URLs so the
	 * user knows where he needs to copy the published batch to
	 * before continuing the rest of the Publishing process.
	 */
	protected void showBatchPublishingInstructions()
	{
		StringBuffer urlList = new StringBuffer();
		StringBuffer buf = new StringBuffer();

		// The StringBuffer allocated above is replaced here, and buf is never used.
		urlList = constructSpsList(server.getCollectionServerConnector().
								getSpsDataRecordsForPublishDialog());

		CcPublishMediaBatchUrlListDialog dialog =
			new CcPublishMediaBatchUrlListDialog(
					server.getInsightAdministrator());

		// The source location shown to the user is the batch's destination directory, wrapped in
		// quotes.
		dialog.getCurrentLocationLabel().setText("\"" + batch.getDestDir() + "\"");
		dialog.getUrlListTextArea().setText(urlList.toString());
		dialog.show();
	}

	/**
	 * Builds the text listing the SPS URLs, labelled by media type and format.
	 */
	protected static StringBuffer constructSpsList(Vector spsData)
	{
		// A null or empty list yields the placeholder text instead of an empty area.
		if (spsData == null || spsData.size() == 0)
		{
			return new StringBuffer("[None specified]");
		}

		StringBuffer sb = new StringBuffer();

		// Entries are assumed to be grouped by media type, and within type 1 by format and size. A
		// label is written only when the type, format or size changes; other lines get blank
		// padding.
		CcSpsData current;
		// Starts at -1 so that the first record always counts as a new media type and gets a
		// label.
		int currentMediaType = -1;
		String currentFormatType = "";
		int currentFormatSize = -1;
		int i = 0;

		for (i = 0; i < spsData.size(); i++)
		{
			current = (CcSpsData)spsData.elementAt(i);

			if (current.mediaType != currentMediaType)  // This means we encountered a new Media Type, prepend a label for that group
			{
				currentMediaType  = current.mediaType;
				currentFormatType = current.format;
				currentFormatSize = current.resolutionSize;

				// For type 1, JPEG gets a "Size N" label. For example, the first JPEG at size 3
				// prints "Size 3:   url".
				if (currentMediaType == 1 &&
					currentFormatType.equals("JPEG"))
				{
					// A type not handled by any branch gets no label and no padding, so its URL
					// starts at the left edge.
					sb.append("Size "+currentFormatSize+":   ");
				}
				else if (currentMediaType == 1 &&
					current.format.equals("SID"))
				{
					sb.append("SIDS:    ");
				}
				else if (currentMediaType == 2)
				{
					sb.append("AUDIO:   ");
				}
				else if (currentMediaType == 4)
				{
					sb.append("QTVR:    ");
				}
				else if (currentMediaType == 3)
				{
					sb.append("VIDEO:   ");
				}
			}
			else  // deal with format
			{
				// This branch applies to type 1 only: a format switch, such as JPEG to SID, prints
				// a new label.
				if (!current.format.equals(currentFormatType) &&
					currentMediaType == 1)
				{
					currentFormatType = current.format;
					currentFormatSize = current.resolutionSize;

					if (currentFormatType.equals("SID"))
					{
						sb.append("SIDS:    ");
					}
					else
					{
						sb.append("Size "+currentFormatSize+":   ");
					}
				}
				else if (current.resolutionSize != currentFormatSize &&
						currentMediaType == 1)
				{
					if (current.format.equals("JPEG"))
					{
						currentFormatSize = current.resolutionSize;
						sb.append("Size "+currentFormatSize+":   ");
					}
					else
					{
						sb.append("                ");
					}
				}
				else
				{
					// A repeated type/format/size is indented under the label above it.
					sb.append("                ");
				}
			}
			// Every record ends in its URL and a newline, labelled or not.
			sb.append(current.url+"\n");
		}
		return sb;
	}


	/**
	 * Scrolls the scroller so the component that got focus
     * is visible.
	 */
	public void focusGained(FocusEvent e)
	{
		Object source = e.getSource();

		///////////////////////////////////////////////////////////////
		// If the source of the event is a Component...
		///////////////////////////////////////////////////////////////
		if (source instanceof Component)
		{
			///////////////////////////////////////////////////////////
			// Convert the component region to JViewport coord space
			///////////////////////////////////////////////////////////
			Component c = (Component)source;
			Rectangle r1 = c.getBounds();
			// The bounds are given in the parent's coordinates, so the rectangle is converted from
			// the parent, not from c.
			Rectangle r2 = SwingUtilities.convertRectangle(c.getParent(),
												r1, scroller.getViewport());

			///////////////////////////////////////////////////////////
			// Scroll the rectangle into view.
			///////////////////////////////////////////////////////////
			scroller.getViewport().scrollRectToVisible(r2);
		}
	}

	/**
	 * Required by FocusListener
	 */
	public void focusLost(FocusEvent e) { }

	/**
	 * Required by KeyListener
	 */
	public void keyPressed(KeyEvent e) { }

	/**
	 * Required by KeyListener
	 */
	public void keyReleased(KeyEvent e)
	{
		///////////////////////////////////////////////////////////////
		// If the event represents the ESC key...
		///////////////////////////////////////////////////////////////
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			///////////////////////////////////////////////////////////
			// Close this dialog
			///////////////////////////////////////////////////////////
			close();
		}

		///////////////////////////////////////////////////////////////
		// Else if the text field for Publishing to a new media group
		// &
		// if the enter key was pressed...
		///////////////////////////////////////////////////////////////
		else if (e.getSource() == groupTextField)
		{
			// Enter only clicks the button, so while the field is empty the disabled button
			// ignores it.
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				///////////////////////////////////////////////////////
				// Simulate clicking on the PublishToNew button.
				///////////////////////////////////////////////////////
				pubToNewButton.doClick();
				e.consume();
			}
		}

		///////////////////////////////////////////////////////////////
		// Else if the mediaGroupSelector cmbobox
		// &
		// if the enter key was pressed...
		///////////////////////////////////////////////////////////////
		else if (e.getSource() == groupSelector)
		{
			// This branch is reached only when groupSelector exists, since a null selector never
			// equals an event source.
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				///////////////////////////////////////////////////////
				// Simulate clicking on the Publish-To-Existing button.
				///////////////////////////////////////////////////////
				pubToExistingButton.doClick();
				e.consume();
			}
		}
	}

	/**
	 * Required by KeyListener
	 */
	public void keyTyped(KeyEvent e) { }

	/**
	 * For processing ActionCommands
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		debugOut("Received command: " + cmd);

		///////////////////////////////////////////////////////////////
		// If the event represents pressing the "Publish To New" button...
		///////////////////////////////////////////////////////////////
		if (cmd.equals(COMMAND_PUBLISH_TO_NEW))
		{
            // The text is trimmed before the lookup, so surrounding spaces cannot create a
            // separate group.
            String groupName = groupTextField.getText().trim();

			///////////////////////////////////////////////////////////
			// If confirmation is needed, then show the confirm dialog.
			///////////////////////////////////////////////////////////
			if ( isBatchPublicationConfirmed(groupName) )
			{
                publishToGroup(groupName);
			}
		}

		///////////////////////////////////////////////////////////////
		// Else if for "Publish To Existing" button...
		///////////////////////////////////////////////////////////////
		else if (cmd.equals(COMMAND_PUBLISH_TO_EXISTING))
		{
			///////////////////////////////////////////////////////////
			// Get the CsMediaGroup from the mediaGroupSelector combobox
			///////////////////////////////////////////////////////////
            CsMediaGroup mediaGroup = (CsMediaGroup) groupSelector.getSelectedItem();

			///////////////////////////////////////////////////////////
			// If confirmation is needed, then show the confirm dialog.
			///////////////////////////////////////////////////////////
			if ( isBatchPublicationConfirmed(mediaGroup.getName()) )
			{
				///////////////////////////////////////////////////////////////
				// Route the media group to publishToGroup(CsMediaGroup);
				///////////////////////////////////////////////////////////////
				publishToGroup(mediaGroup);
			}
		}
	}

	/**
	 * Required by DocumentListener.  Since the JTextField
     * uses a PlainDocument, this will never be called.
	 */
	public void changedUpdate(DocumentEvent e) { }

	/**
	 * Required by DocumentListener.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		// The dialog listens to this one document only; the check keeps other documents from
		// toggling the button.
		if (e.getDocument() == groupTextField.getDocument())
		{
			// Any character, even whitespace alone, enables the button; a blank name is rejected
			// later at confirmation.
			pubToNewButton.setEnabled(groupTextField.getText().length() > 0);
		}
	}

	/**
	 * Required by DocumentListener.
	 */
	public void removeUpdate(DocumentEvent e)
	{
		if (e.getDocument() == groupTextField.getDocument())
		{
			pubToNewButton.setEnabled(groupTextField.getText().length() > 0);
		}
	}

	/**
	 * Used to create all of the dialog buttons.
	 * @param label The button label
	 * @param cmd The actionCommand
	 */
	protected JButton createButton(String label, String cmd)
	{
		JButton btn = new JButton(label);
		// The size is fixed to the preferred size at creation; layouts that honour preferred size
		// ignore this.
		btn.setSize(btn.getPreferredSize());
		btn.setActionCommand(cmd);
		btn.addActionListener(this);

		return btn;
	}

	/**
	 * Creates the label used to label the comboboxes and text fields.
	 */
	protected JLabel createLabel(String text)
	{
		JLabel temp = new JLabel(text);
		temp.setSize(temp.getPreferredSize());
		temp.setVerticalAlignment(JLabel.CENTER);

		return temp;
	}

	/**
	 * Creates the text fields used for the group fields.
	 */
    protected JTextField createTextField()
	{
		final JTextField tf = new JTextField();
		tf.setBorder(new CompoundBorder(
							BorderFactory.createLineBorder(Color.black),
							new EmptyBorder(0, 2, 0, 0)));
		// The dialog itself listens to every created field, which is what enables and disables
		// pubToNewButton.
		tf.getDocument().addDocumentListener(this);
		tf.addKeyListener(this);
		tf.addFocusListener(new FocusListener()
		{
			// Selecting all on focus lets a retyped name replace the old one.
			public void focusGained(FocusEvent e)
			{
				// Select all text the when the component gains focus.
				tf.selectAll();
			}

			public void focusLost(FocusEvent e)
			{ }
		});

		return tf;
	}

	/**
	 * Used to get layout to occur in the correct order.
	 */
    protected void refreshLayout()
 	{
		// The viewport is laid out both before and after the internal panel, so the viewport sees
		// the panel's new size.
		scroller.doLayout();
		scroller.getViewport().doLayout();
		internalPanel.doLayout();
		scroller.getViewport().doLayout();
		scroller.invalidate();
		scroller.validate();
		scroller.repaint();
		scroller.getVerticalScrollBar().repaint();
		scroller.getHorizontalScrollBar().repaint();
	}

	// The scroller that contains the internal panel.
	protected JScrollPane scroller = null;

	// The panel that is the viewport for the scroller.
	protected JPanel internalPanel = null;

	// Vector of CsMediaGroup objects.
	protected Vector mediaGroups;

	// Button that's disabled until a text field has text in it.
	protected JButton pubToNewButton = null;

	// Text field where the user enters the name of the CsMediaGroup
	// to create.
	protected JTextField groupTextField = null;

	// Button that's created if there are media groups (CsMediaGroup objects)
	// that are defined.
	protected JButton pubToExistingButton = null;

	// If there are media groups (CsMediaGroup objects) that are defined,
	// then all available groups are listed here.
	protected JComboBox groupSelector = null;
}
