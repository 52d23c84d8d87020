/*
 * The editor's bottom strip, holding delete, save and restore buttons, the current object's
 * thumbnail and a status text, all placed by hand in doLayout. Each button click first alerts the
 * clear-message manager and then calls saveObjectClicked, restoreObject or deleteObject on the
 * editor. The panel is registered as a clear-message listener, and clearMessage empties the status
 * text. Which buttons are enabled depends on the editor's current thumbnail, its save and delete
 * permissions, and the restoreEnable flag kept by setRestoreEnable.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.inscribe.editor.ClearMessageListener;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 *  The BottomPanel component for the Editor view.
 */
public class EditorViewBottomPanel extends JPanel implements ActionListener, ClearMessageListener
{
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("EditorViewBottomPanel: " + message, debugLevel);
	}

	/**
	 * SPACING is added after each child's height in getPreferredSize; the others are pixel sizes
	 * used by doLayout.
	 */
	protected static final int SPACING                           = 0;
	protected static final int BUTTON_SPACING                    = 20;
	protected static final int BOTTOM_SPACING                    = 20;
	protected static final int ITEM_LABEL_BOTTOM_SPACING         = 20;
	protected static final int BUTTON_HEIGHT                     = 20;
	protected static final int BUTTON_WIDTH                      = 60;
	protected static final int UPPER_THUMBNAIL_SPACING           = 5;

	protected Form form;

	//buttons
	protected JButton      deleteButton;
	protected JButton      saveButton;
	protected JButton      restoreButton;

	//labels
	protected JTextArea actionStatusLabel;
	protected JTextArea requiredLabel;

	//objects
	protected AbstractObjectEditor editorView;
	protected PCThumbnail thumbnail                   = null;
	/**
	 * Remembers the last setRestoreEnable value, because setButtonStates only enables restore
	 * while this is true.
	 */
	protected boolean restoreEnable                   = false;

	protected ClearMessageManager clearMessageManager;

	public EditorViewBottomPanel(AbstractObjectEditor parent)
	{
		super(null);

		this.editorView = parent;
		clearMessageManager = (editorView.getPersonalCollectionEditor().getClearMessageManager());

		// The panel, status label and thumbnail all get the clear-message mouse listener, so a
		// click on any of them reaches the manager.
		clearMessageManager.addClearMessageListener(this);
		addMouseListener(editorView.getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());

		String deleteText =  InsightResourceBundleManager.getInstance().getResourceString("T_DELETE", null, null, "delete");
		deleteButton = SimpleComponent.createRolloverButton(deleteText , AbstractObjectEditor.COMMAND_DELETE, this, 0);

		String saveText =  InsightResourceBundleManager.getInstance().getResourceString("T_SAVE_LC", null, null, "save");
		saveButton = SimpleComponent.createRolloverButton(saveText, AbstractObjectEditor.COMMAND_SAVE, this, 0);

		String restoreText = InsightResourceBundleManager.getInstance().getResourceString("T_RESTORE", null, null, "restore");
		restoreButton = SimpleComponent.createRolloverButton(restoreText, AbstractObjectEditor. COMMAND_RESTORE, this, 0);
		// Restore stays disabled until setRestoreEnable(true) is called.
		restoreButton.setEnabled(false);

		actionStatusLabel = SimpleComponent.createTextAreaLabel("");
		actionStatusLabel.addMouseListener(editorView.getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());

		add(deleteButton);
		add(saveButton);
		add(restoreButton);
		add(actionStatusLabel);

		setButtonStates();
	}

	public Dimension getPreferredSize()
	{
		Dimension size = getSize();

		// Width comes from the viewport's visible extent when the panel sits in a JViewport,
		// otherwise from its current width; height is the insets plus every child's preferred
		// height.
		if(getParent() instanceof JViewport)
		{
			size.width = ((JViewport)getParent()).getExtentSize().width;
		}

		Insets insets = getInsets();

		size.height = insets.top + insets.bottom;

		int width = size.width - insets.left - insets.right;

		Component [] components = getComponents();

		for(int i = 0; i < components.length; i++)
		{
			// Each child is sized to the inner width and laid out before its preferred height is
			// read.
			components[i].setSize( width, 0);
			components[i].doLayout();

			size.height += (components[i].getPreferredSize().height + SPACING);
		}

		return(size);
	}

	public void doLayout()
	{
		Insets insets = getInsets();

		int xPos    = insets.left;
		int yPos    = insets.top;
		int width   = getWidth() - insets.left - insets.right;
		int height  = getHeight() - insets.top - insets.bottom;

		int centerXPos = new Double(width/2).intValue();

		yPos = height - BUTTON_HEIGHT - BOTTOM_SPACING;

		// Without a thumbnail, 100 is used as its width. Example: inner width 600 and no thumbnail
		// gives center 300; delete sits at 300 - (420/2) + 60 + 20 = 170, save at 170 + 80 + 100 +
		// 20 = 370 and restore at 450, all at y = height - 40.
		int thumbWidth = 0;
		if(thumbnail != null)
		{
			thumbWidth = thumbnail.getPreferredSize().width;
		}
		else
			thumbWidth = 100;

		//setup the first button (delete) to be the furthest to the left you could hope to put it
		xPos = centerXPos - (new Double((320 + thumbWidth) / 2).intValue()) + BUTTON_WIDTH + BUTTON_SPACING;

		//if the button position comes out less than the minimum, bring it inline
		if(xPos < insets.left)
		{
			// Delete is clamped so it never starts left of the inset.
			xPos = insets.left;
		}

		deleteButton.setBounds(xPos, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);

		int textWidth=0;
		int itemLabelXPos = xPos;

		//increment past the delete button and the thumbnail
		xPos += (BUTTON_WIDTH + BUTTON_SPACING) + thumbWidth + BUTTON_SPACING;

		//set the PCThumbnail up
		if(thumbnail != null)
		{
			// The thumbnail is centred horizontally at its preferred size, UPPER_THUMBNAIL_SPACING
			// below the top inset.
			int thumbCenterXPos = centerXPos - (int)((double)(thumbnail.getPreferredSize().width / 2));
			thumbnail.setBounds(thumbCenterXPos, insets.top + UPPER_THUMBNAIL_SPACING, thumbnail.getPreferredSize().width, thumbnail.getPreferredSize().height);
			thumbnail.setVisible(true);
		}
		else
		if(thumbnail != null)
		{
			thumbnail.setVisible(false);
		}

		//save button-1
		saveButton.setBounds(xPos, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);

		//increment
		xPos += BUTTON_WIDTH + 20;

		//restore button-2
		restoreButton.setBounds(xPos, yPos, BUTTON_WIDTH, BUTTON_HEIGHT);

		// An empty text would measure zero width, so a single space keeps the label measurable.
		if (actionStatusLabel.getText().length() == 0) actionStatusLabel.setText(" ");

		textWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(actionStatusLabel.getFont()),
						actionStatusLabel.getText());

		// The status label sits at the bottom left, 5 pixels in, sized to fit its text.
		actionStatusLabel.setBounds(insets.left + 5, getHeight() - insets.bottom - actionStatusLabel.getPreferredSize().height,
						textWidth, actionStatusLabel.getPreferredSize().height);

		actionStatusLabel.doLayout();
	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		debugOut(command);

		// Pending messages are cleared before any command runs.
		clearMessageManager.alert();

		if (command.equals(AbstractObjectEditor.COMMAND_SAVE))
		{
			editorView.saveObjectClicked();
		}
		else
		if (command.equals(AbstractObjectEditor.COMMAND_RESTORE))
		{
			editorView.restoreObject();
		}
		else
		if(command.equals(AbstractObjectEditor.COMMAND_DELETE))
		{
			editorView.deleteObject();
		}
	}

	public void setButtonStates()
	{
		//if they have selected nothing to edit...
		if(editorView.getCurrentThumbnail() == null)
		{
			saveButton.setEnabled(false);
			deleteButton.setEnabled(false);

			// With no object loaded, restore is only disabled while restoreEnable is false, so a
			// restore that is still pending stays available.
			if(!restoreEnable)
			{
				restoreButton.setEnabled(false);
			}
		}
		else //...enable the buttons if they have the privs
		{
			boolean editPriv = editorView.getPersonalCollectionEditor().getSavePermission();
			boolean deletePriv = editorView.getPersonalCollectionEditor().getDeletePermission();

			// With an object loaded, save and an enabled restore follow the save permission, and
			// delete follows the delete permission.
			if(restoreEnable)
			{
				restoreButton.setEnabled(editPriv);
			}

			saveButton.setEnabled(editPriv);
			deleteButton.setEnabled(deletePriv);
		}

		repaint();
	}

	public void setThumbnail(PCThumbnail entityThumbNail)
	{
		if(thumbnail != null)
		{
			// The old thumbnail is removed so only one thumbnail is ever a child of the panel.
			remove(thumbnail);
		}

		thumbnail = entityThumbNail;

		if(thumbnail != null)
		{
			add(thumbnail);
			thumbnail.addMouseListener(editorView.getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());
		}

		// Button states are read from the editor's current thumbnail, not from the argument.
		setButtonStates();
	}

	public void disableAll()
	{
		saveButton.setEnabled(false);
		deleteButton.setEnabled(false);
		restoreButton.setEnabled(false);

		if(thumbnail != null)
		{
			// The thumbnail's bounds are set to negative values, which puts it outside the visible
			// area.
			thumbnail.setBounds(-1000, -1000, -1000, -1000);
		}
	}

	public JTextArea getActionStatusLabel()
	{
		return(actionStatusLabel);
	}

	public void setActionStatusLabel(String labelStr)
	{
		actionStatusLabel.setText(labelStr);
		// Layout runs again because the label's width is measured from its text.
		doLayout();
	}

	public void setRestoreEnable(boolean enable)
	{
		restoreButton.setEnabled(enable);
		// The flag is stored so that later setButtonStates calls respect it.
		restoreEnable = enable;
	}

	public void setRequiredLabelVisible(boolean vis)
	{
		requiredLabel.setVisible(vis);
	}

	// called when the messages need to all disappear
	public void clearMessage() { actionStatusLabel.setText(""); }

} // End EditorViewBottomPanel Class
