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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Internal frame for publishing one media batch, either to a new collection group named by the
 * user or to one the server already has. It listens to its own buttons, keys, focus and the group
 * name field.
 */
public class CcPublishMediaBatchDialog extends JInternalFrame implements KeyListener, FocusListener, ActionListener, DocumentListener
{
	//############################### CLASS VARIABLES ###############################


	public static final String COMMAND_PUBLISH_TO_EXISTING = "command-publish-to-existing";
	public static final String COMMAND_PUBLISH_TO_NEW = "command-publish-to-new";


	//############################### INSTANCE VARIABLES ###############################


	/**
	 * CollectionServer for this dialog.
	 */

	protected CollectionServer server;


	/**
	 * The Batch for this dialog.
	 */

	protected CcMediaBatch batch;


	//############################### GUI VARIABLES ###############################


	/**
	 * main GUI components
	 */

	protected JScrollPane scroller = null;
	protected JPanel internalPanel = null;
	protected JButton pubToNewButton = null;
	protected JTextField groupTextField = null;  //the user-entry TextField for the name of a new Group
	protected JButton pubToExistingButton = null;
	protected JComboBox groupSelector = null;
	protected Vector mediaGroups;


	//############################### INSTANCE METHODS ###############################


	/**
	 * Constructs a new CcPublishMediaBatchDialog.
	 *
	 * @param CollectionServer server -- the CollectionServer which creates this dialog.
	 * @param CcMediaBatch batch -- the CcMediaBatch which this dialog will publish.
	 */

	public CcPublishMediaBatchDialog(CollectionServer server, CcMediaBatch batch)
	{
		// The frame is resizable and closable but not maximizable, and it can be iconified.
		super("Publish Batch \"" + batch.getBatchName() + "\"", false, true, false, true);  //title, resizeable, closeable, maximizable, iconable

		this.server = server;
		this.batch = batch;

		// The closure listener is added before any content so that a window close is handled from
		// the start.
		this.addInternalFrameListener(new CcPublishMediaBatchDialogClosure(this));

		this.setFrameIcon(IconMaker.createImage("images/cc-publish-media-batch-icon.gif"));
		this.getContentPane().setLayout(new BorderLayout());

		scroller = new JScrollPane();
		this.getContentPane().add(scroller, BorderLayout.CENTER);

		// internalPanel is built here and must exist before it goes into the viewport.
		populateInternalPanel();
		scroller.getViewport().add(internalPanel);
		scroller.getViewport().doLayout();
		scroller.getVerticalScrollBar().setUnitIncrement(10);
		scroller.getHorizontalScrollBar().setUnitIncrement(10);

		ColorUIResource color = MetalLookAndFeel.getControlDarkShadow();
		if(UIManager.getLookAndFeel() instanceof MetalLookAndFeel)
		{
			color = MetalLookAndFeel.getControlDarkShadow();
		}
		// A bottom rule only, so the scroller is set apart from anything below it.
		scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, color));


		//establish proper dialog size...

		this.pack();
		Dimension internalSize = this.getPreferredSize();
		JScrollBar tempBar = new JScrollBar();
		// One scroll bar's width is added to both sides, so a bar that appears does not cover the
		// content. For example, a 400x120 content with a 16-pixel bar becomes 416x136.
		int buffer = tempBar.getPreferredSize().width;
		this.setPreferredSize(new Dimension(internalSize.width + buffer, internalSize.height + buffer));

		//initialize key commands... (monitor keystrokes heard only within the dialog)
		this.addKeyListener(this);
		this.addFocusListener(this);
	}


	/**
	 * Adds the contents of the upper part of the dialog.
	 */

	protected void populateInternalPanel()
	{
		final int LABEL_LEFT_INDENT = 5;
		final int CONTROL_INDENT = 10;

		internalPanel = new JPanel(new VerticalStackResizeWidthLayout(5));
		internalPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		JLabel mainObjectLabel = createLabel("Publish \"" + batch.getBatchName() + "\"");
		mainObjectLabel.setBorder(new EmptyBorder(0, LABEL_LEFT_INDENT, 5, 0));
		internalPanel.add(mainObjectLabel);

		JLabel groupToNewLabel = createLabel("To new collection group");
		groupTextField = createTextField();
		pubToNewButton = createButton("Publish To New", COMMAND_PUBLISH_TO_NEW);
		// Starts disabled because the name field is empty. insertUpdate and removeUpdate keep it
		// in step with the field.
		pubToNewButton.setEnabled(false);
		JPanel groupToNewPanel = new JPanel(new GridLayout(1, 3, 5, 5));
		groupToNewPanel.setBorder(new EmptyBorder(0, CONTROL_INDENT, 0, CONTROL_INDENT));
		groupToNewPanel.add(groupToNewLabel);
		groupToNewPanel.add(groupTextField);
		groupToNewPanel.add(pubToNewButton);
		groupToNewPanel.setSize(groupToNewPanel.getPreferredSize());
		internalPanel.add(groupToNewPanel);

		// The existing-group row is built only when the server returns at least one group.
		// Otherwise groupSelector and pubToExistingButton stay null.
		mediaGroups = server.getCollectionServerConnector().getMediaGroupRecords(batch.getUniqueCollectionID(), 1);
		if((mediaGroups != null) && (mediaGroups.size() > 0))
		{
			JPanel groupToExistingPanel = new JPanel(new GridLayout(1, 3, 5, 5));
			groupToExistingPanel.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, MetalLookAndFeel.getPrimaryControl()),
			                                                      new EmptyBorder(6, CONTROL_INDENT, 0, CONTROL_INDENT)));
			JLabel groupToExistingLabel = createLabel("To existing collection group");
			groupSelector = new JComboBox(mediaGroups);
			groupSelector.doLayout();
			groupSelector.setSize(groupSelector.getPreferredSize());
			pubToExistingButton = createButton("Publish To Existing", COMMAND_PUBLISH_TO_EXISTING);
			groupToExistingPanel.add(groupToExistingLabel);
			groupToExistingPanel.add(groupSelector);
			groupToExistingPanel.add(pubToExistingButton);
			groupToExistingPanel.setSize(groupToExistingPanel.getPreferredSize());
			internalPanel.add(groupToExistingPanel);
		}
	}


	//############################### "OPEN"/"CLOSE" BUSINESS ###############################


	/**
	 * Overridden from JInternalFrame.  Adds this dialog to the desktop before showing it.
	 */

	public void show()
	{
		InsightAdministrator.getInsightAdministrator().getDesktop().add(this);
		super.show();
	}


	/**
	 * Overridden from JInternalFrame.  Ignores a refused selection and requests focus.
	 */

	public void setSelected(boolean activate)
	{
		// A vetoed selection is ignored, so focus is still requested below.
		try
		{
			super.setSelected(activate);
		}
		catch(Exception e)
		{}
		requestFocus();  //in case we refuse activation, at least move the desktop focus to us
	}


	/**
	 * Closes this panel (without prompting the user).
	 */

	public void close()
	{
		// The dialog is disposed before the server is told it closed, so the server never sees a
		// still-visible dialog for this batch.
		closeDialog(null);
		server.publishMediaBatchDialogClosed(batch);
	}


	/**
	 * Hides & disposes this dialog.  Does not prompt the user.
	 */

	protected void closeDialog(WindowEvent we)
	{
        setVisible(false);
        dispose();
	}


	//############################### ACTION LOGIC ###############################


	/**
	 * Returns the CsMediaGroup whose name matches {@param groupName}.  Iterates over mediaGroups and
	 * compares Group names (via CsMediaGroup.getName().equalsIgnoreCase(groupName)) for this check.
	 */

	protected CsMediaGroup getMediaGroup(String groupName)
	{
		if(groupName != null)
		{
			for(int i = 0; (mediaGroups != null) && (i < mediaGroups.size()); ++i)
			{
				CsMediaGroup mgrp = (CsMediaGroup)mediaGroups.get(i);
				if((mgrp.getName() != null) && (mgrp.getName().equalsIgnoreCase(groupName)))
				{
					return mgrp;
				}
			}
		}
		return null;
	}


	/**
	 * Gets a confirmation from the user that they want to publish the batch to {@param groupName}.
	 */

	protected boolean isBatchPublicationConfirmed(String groupName)
	{
		// A null or blank name returns false without showing a dialog.
		if((groupName != null) && (groupName.trim().length() > 0))
		{
			StringBuffer confirmMessage = new StringBuffer();
			confirmMessage.append("You are about to publish the media from batch \"");
			confirmMessage.append(batch.getBatchName());
			confirmMessage.append("\"\n");
			confirmMessage.append("to collection group \"");
			confirmMessage.append(groupName);
			confirmMessage.append("\".\n");
			confirmMessage.append("Do you wish to proceed?");

			ConfirmDialog jcd = new ConfirmDialog(this, "Batch Publication Confirmation", confirmMessage.toString(), false);
			return jcd.isConfirmed();
		}
		return false;
	}


	/**
	 * Publishes the CcMediaBatch to the CsMediaGroup whose name is {@param groupName}.
	 * Creates and commits a new CsMediaGroup if no Group with the specified {@param groupName} exists yet, then calls publishToGroup(CsMediaGroup group).
	 */

	protected void publishToGroup(String groupName)
	{
		// Reusing a case-insensitive match keeps publish-to-new from making a second group whose
		// name differs from an existing one only in case.
		CsMediaGroup mgrp = getMediaGroup(groupName);

		if(mgrp == null)
		{
			// The new group takes its ID from the connector and is committed before the batch is
			// published, so publishMediaBatch gets a group that exists on the server.
			mgrp = new CsMediaGroup(server, batch.getUniqueCollectionID(), server.getCollectionServerConnector().getNextValidMediaGroupID(), groupName, 0, 1, "NA", null, null);
			server.commitDataObject(mgrp);
		}
		publishToGroup(mgrp);
	}


	/**
	 * Publishes the CcMediaBatch to {@param group}.
	 */

	protected void publishToGroup(CsMediaGroup group)
	{
		// Order: publish, then show the copy instructions, then close. Closing last keeps batch
		// and server in use until the instructions dialog is built.
		server.getCollectionServerConnector().publishMediaBatch(batch, group);
		showBatchPublishingInstructions();
		close();
	}


	/**
	 * Displays a CcPublishMediaBatchUrlListDialog listing the batch's destination directory and the SPS URLs to copy the images to.
	 */

	protected void showBatchPublishingInstructions()
	{
		String title = "Copy Images To Web Server";
		StringBuffer instructions = new StringBuffer();
		StringBuffer sps = new StringBuffer();

		Vector vec = server.getCollectionServerConnector().getSpsDataRecordsForPublishDialog();
		// constructSpsList replaces the empty buffer created above.
		sps = constructSpsList(vec);

		CcPublishMediaBatchUrlListDialog dialog = new CcPublishMediaBatchUrlListDialog(server.getInsightAdministrator());
		dialog.getCurrentLocationLabel().setText("\"" + batch.getDestDir() + "\"");
		dialog.getUrlListTextArea().setText(sps.toString());
		dialog.show();
	}


	/**
	 * Creates a StringBuffer of SPS URL's, according to the "Copy Images To Web Server" dialog, for PublishMediaBatchUrlListDialog,
	 * according to what's in {@param vec}, a Vector of CcSpsData objects.  Called from: showBatchPublishingInstructions().
	 */

	protected static StringBuffer constructSpsList(Vector vec)
	{
		// Example: JPEG 96, JPEG 96, JPEG 256, SID gives "Size 96:", a blank indent, "Size 256:",
		// then "SIDS:", each followed by its URL.
		if((vec == null) || (vec.size() == 0))
		{
			return new StringBuffer("[None specified]");
		}

		StringBuffer sps = new StringBuffer();
		// -1 matches no real media type, so the first record always prints a full label.
		int type = -1;
		String format = "";
		int lastSize = -1;
		for(int i = 0; i < vec.size(); ++i)
		{
			CcSpsData data = (CcSpsData)vec.elementAt(i);

			// A type change resets format and size, so the later checks compare against this
			// record.
			if(data.mediaType != type)  //if the types differ, then reprint the entire name & size line
			{
				type = data.mediaType;
				format = data.format;
				lastSize = data.resolutionSize;

				if((type == 1) && (format.equals("JPEG")))
				{
					sps.append("Size " + lastSize + ":   ");
				}
				else if((type == 1) && (data.format.equals("SID")))
				{
					sps.append("SIDS:    ");
				}
				else if((type == 1) && (data.format.equals("JP2")))
				{
					sps.append("JP2K:    ");
				}
				else if(type == 2)
				{
					sps.append("AUDIO:   ");
				}
				else if(type == 4)
				{
					sps.append("QTVR:    ");
				}
				else if(type == 3)
				{
					sps.append("VIDEO:   ");
				}
			}
			else if(!(data.format.equals(format)) && (type == 1))   //else if the format differs...
			{
				format = data.format;
				lastSize = data.resolutionSize;
				if(format.equals("SID"))
				{
					sps.append("SIDS:    ");
				}
				else if(format.equals("JP2"))
				{
					sps.append("JP2K:    ");
				}
				else //otherwise print the size line
				{
					sps.append("Size " + lastSize + ":   ");
				}
			}
			else if((data.resolutionSize != lastSize) && (type == 1) && (data.format.equals("JPEG")))
			{
				lastSize = data.resolutionSize;
				sps.append("Size " + lastSize + ":   ");
			}
			else
			{
				// The indent lines the URL up under the label printed above it.
				sps.append("                ");
			}

			sps.append(data.url + "\n");
		}//for
		return sps;
	}


	//############################### KEY LISTENING ###############################


	/**
	 * Invoked when a component gains the keyboard focus.
	 */

	public void focusGained(FocusEvent fe)
	{
		Object obj = fe.getSource();
		if(obj instanceof java.awt.Component)
		{
			Component component = (Component)obj;
			Rectangle rect = component.getBounds();
			// The bounds are relative to the component's parent, so they are converted into
			// viewport coordinates before scrolling.
			rect = SwingUtilities.convertRectangle(component.getParent(), rect, scroller.getViewport());
			scroller.getViewport().scrollRectToVisible(rect);
		}
	}


	/**
	 * Invoked when a component loses the keyboard focus.
	 */

	public void focusLost(FocusEvent fe)
	{
	}


	public void keyPressed(KeyEvent ke)
	{}

	/**
	 * Invoked when a key is released; this is enabled from any of the individual Components added to this Dialog.
	 */

	public void keyReleased(KeyEvent ke)
	{
		// Escape closes the dialog from any component that carries this listener, without asking.
		if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			close();
		}
		else if(ke.getSource() == groupTextField)
		{
			if(ke.getKeyCode() == KeyEvent.VK_ENTER)
			{
				// Enter goes through the button, so the same confirm and publish path as a mouse
				// click is used.
				pubToNewButton.doClick();
				ke.consume();
			}
		}
		else if(ke.getSource() == groupSelector)
		{
			if(ke.getKeyCode() == KeyEvent.VK_ENTER)
			{
				pubToExistingButton.doClick();
				ke.consume();
			}
		}
	}


	public void keyTyped(KeyEvent ke)
	{}


	//############################### ACTION LISTENING ###############################


	/**
	 * Invoked when an action occurs; this is enabled from any of the individual Components added to this Dialog.
	 * It's referenced with a String COMMAND_* fired from the publish buttons.
	 */

	public void actionPerformed(ActionEvent ae)
	{
		String actionCommand = ae.getActionCommand();
		debugOut("Received command: " + actionCommand);

		if(actionCommand.equals(COMMAND_PUBLISH_TO_NEW))
		{
			// The name is trimmed here. A whitespace-only entry enables the button, but it is then
			// rejected by the confirmation check.
			String groupName = groupTextField.getText().trim();
			if(isBatchPublicationConfirmed(groupName))
			{
				publishToGroup(groupName);
			}
		}
		else if(actionCommand.equals(COMMAND_PUBLISH_TO_EXISTING))
		{
			CsMediaGroup mgrp = (CsMediaGroup)groupSelector.getSelectedItem();
			if(isBatchPublicationConfirmed(mgrp.getName()))
			{
				publishToGroup(mgrp);
			}
		}
	}


	//############################### DOCUMENT LISTENING ###############################


	public void changedUpdate(DocumentEvent de)
	{}


	/**
	 * DocumentListener implementation for the group name field -- enables the Publish To New button while the field is not empty.
	 */

	public void insertUpdate(DocumentEvent de)
	{
		if(de.getDocument() == groupTextField.getDocument())
		{
			// The untrimmed length is used, so any typed character, even a space, enables the
			// button.
			pubToNewButton.setEnabled(groupTextField.getText().length() > 0 ? true : false);
		}
	}


	/**
	 * DocumentListener implementation for the group name field -- disables the Publish To New button once the field is empty.
	 */

	public void removeUpdate(DocumentEvent de)
	{
		if(de.getDocument() == groupTextField.getDocument())
		{
			pubToNewButton.setEnabled(groupTextField.getText().length() > 0 ? true : false);
		}
	}


	//############################### MISC METHODS ###############################


	/**
	 * Creates a GUI button with the specified text and action command, and returns it.
	 */

	protected JButton createButton(String text, String actionCommand)
	{
		JButton defaultButton = new JButton(text);
		defaultButton.setSize(defaultButton.getPreferredSize());
		defaultButton.setActionCommand(actionCommand);
		defaultButton.addActionListener(this);
		return defaultButton;
	}


	protected JLabel createLabel(String text)
	{
		JLabel comp = new JLabel(text);
		comp.setSize(comp.getPreferredSize());
		comp.setVerticalAlignment(SwingConstants.CENTER);
		return comp;
	}


	protected JTextField createTextField()
	{
		final JTextField textField = new JTextField();
		textField.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black), new EmptyBorder(0, 2, 0, 0)));
		// The field reports both document changes and keys to this dialog, which drive the enable
		// state and the Enter handling.
		textField.getDocument().addDocumentListener(this);
		textField.addKeyListener(this);
		textField.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent fe)
			{
				// All text is selected on focus, so typing replaces the previous name.
				textField.selectAll();
			}

			public void focusLost(FocusEvent fe)
			{
			}
		});
		return textField;
	}


	//############################### DEBUG OUTPUT ###############################


	/**
	 * Calls the main debug out method below, with a default log level.
	 *
	 * @param msg String -- the message to be emitted
	 */
	public static void debugOut(String msg)
	{
		// Level 2 is the default debug level for this class.
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Standard debug output message method.  Prepends the class name to the passed in String.
	 *
	 * @param msg String -- the message to be emitted
	 * @param debugLevel int -- the debug level to use for this message
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		String outStr = "CcPublishMediaBatchDialog: ";
		outStr += msg;
		Debug.debugOut(outStr, debugLevel);
	}

	//############################### LAYOUT ###############################


	/**
	 * Forces the scroller and its contents to lay out again and repaint.
	 */

	protected void refreshLayout()
	{
		// The viewport is laid out both before and after the panel, so the panel's new size
		// reaches the viewport and its scroll bars.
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

}//CcPublishMediaBatchDialog
