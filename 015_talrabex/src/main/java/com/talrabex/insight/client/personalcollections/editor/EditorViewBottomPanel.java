package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <p>Description: This class extends JPanel and it's main purpose to lay out
 * all of the buttons and image in the bottom panel of the editor</p>
 *
 */
public class EditorViewBottomPanel extends JPanel implements ActionListener, ClearMessageListener
{
	/**
	 * This class is pretty AbsoluteLayout and this variable regulates the vertical space between buttons
	 */
	final protected static int SPACING = 0;
	/**
	 * All sizes are in pixels and feed the absolute layout in doLayout, since the panel has no
	 * layout manager.
	 */
	final protected static int BUTTON_SPACING = 20;
	final protected static int BOTTOM_SPACING = 20;
	final protected static int ITEM_LABEL_BOTTOM_SPACING = 20;
	final protected static int BUTTON_HEIGHT = 20;
	final protected static int BUTTON_WIDTH = 60;
	final protected static int UPPER_THUMBNAIL_SPACING = 5;

	protected Form form;
	protected JButton deleteButton;
	protected JButton saveButton;
	protected JButton restoreButton;
	protected JTextArea actionStatusLabel;
	protected JTextArea requiredLabel;
	protected AbstractObjectEditor editorView;
	/**
	 * The currently selected thumbnail
	 */
	protected PCThumbnail thumbnail = null;
	/**
	 * Has the restore button been enables, so we never disable it
	 */
	protected boolean restoreEnable = false;

	protected ClearMessageManager clearMessageManager;


////////////////////////////////////////////////
//			Constructor & Inits				  //
////////////////////////////////////////////////

	  /**
	   * Sets the layout manager to null, i.e. you must explicitly lay out everything
	   */
	  public EditorViewBottomPanel(AbstractObjectEditor editorView)
	  {
		  // A null layout manager means every child only appears after doLayout gives it bounds.
		  super(null);
		  this.editorView = editorView;

		  // Registering here means clearMessage is called whenever the shared manager fires an
		  // alert.
		  clearMessageManager = editorView.getPersonalCollectionEditor().getClearMessageManager();
		  clearMessageManager.addClearMessageListener(this);

		  this.addMouseListener(editorView.getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());

		  // create the save and restore buttons
		  // if nothing has changed/edited then disabled the buttons
		  deleteButton = SimpleComponent.createRolloverButton(
		   InsightResourceBundleManager.getInstance().getResourceString("T_DELETE", null, null, "delete"),
			AbstractObjectEditor.COMMAND_DELETE, this, SwingConstants.CENTER);

		  saveButton = SimpleComponent.createRolloverButton(
		   InsightResourceBundleManager.getInstance().getResourceString("T_SAVE_LC", null, null, "save"),
			AbstractObjectEditor.COMMAND_SAVE, this, SwingConstants.CENTER);

		  restoreButton = SimpleComponent.createRolloverButton(
		   InsightResourceBundleManager.getInstance().getResourceString("T_RESTORE", null, null, "restore"),
			AbstractObjectEditor.COMMAND_RESTORE, this, SwingConstants.CENTER);
		  // Restore stays disabled until setRestoreEnable(true); setButtonStates never turns it on
		  // by itself.
		  restoreButton.setEnabled(false);

		  // the satus line telling the user if the object was deleted, created, restored, etc
		  actionStatusLabel = SimpleComponent.createTextAreaLabel("");
		  actionStatusLabel.addMouseListener(editorView.getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());

		  this.add(deleteButton);
		  this.add(saveButton);
		  this.add(restoreButton);
		  this.add(actionStatusLabel);
		  setButtonStates();
	  }

////////////////////////////////////////////////
//		Component Stuff						  //
////////////////////////////////////////////////


	  /**
	   * Prefered size of the panel is calculated by adding up the heights of all the components its
	   * contains
	   */
	  public Dimension getPreferredSize()
	  {
		  // The height is rebuilt below, so only the width of the current size is kept.
		  Dimension size = getSize();

		  // ensure width is same as phantom viewport
		  if (getParent() instanceof JViewport)
			  size.width = ((JViewport) getParent()).getExtentSize().width;

		  Insets ins = getInsets();
		  size.height = ins.top + ins.bottom;
		  int w_in = size.width - ins.left - ins.right;
		  Component[] c = getComponents();
		  for (int i = 0; i < c.length; i++)
		  {
			  // Each child gets the inner width and a zero height before its own layout, and its
			  // resulting height is added to the total.
			  c[i].setSize(w_in, 0);
			  c[i].doLayout();
			  size.height += c[i].getHeight() + SPACING;
		  }
		  return size;
	  }

	  /**
	   * Auto-layout for this viewbottom panel
	   */
	  public void doLayout()
	  {
		  Insets ins = getInsets();

		  int x = ins.left;
		  int y = ins.top;
		  int innerWidth = getWidth() - ins.left - ins.right;
		  int innerHeight = getHeight() - ins.top - ins.bottom;

		  int maxThumbWidth;

		  int center = new Double(innerWidth / 2).intValue();


		  // Buttons sit on one row BOTTOM_SPACING above the bottom inner edge.
		  int yValue = innerHeight - BUTTON_HEIGHT - BOTTOM_SPACING;

		  // calculates where the buttons should go based on if there is a thumbnail on not
		  int startX;
		  if(thumbnail != null)
		  {
			  maxThumbWidth = thumbnail.getPreferredSize().width;
		  }
		  else
		  {
			  // Without a thumbnail, a 100 pixel gap is kept between delete and save so the
			  // buttons do not shift.
			  maxThumbWidth = 100;
		  }
		  // Centres the delete, gap and save group; e.g. inner width 600 with a 100 wide gap gives
		  // 300 - 240 + 80 = 140. It is clamped to the left inset on narrow panels.
		  startX = center - new Double((BUTTON_WIDTH*4 + maxThumbWidth + BUTTON_SPACING*4)/2).intValue() + BUTTON_SPACING + BUTTON_WIDTH;
		  if(startX < ins.left)
		  {
			  startX = ins.left;
		  }

		  int buttonX = 0;

		  buttonX= startX;
		  deleteButton.setBounds(buttonX, yValue, BUTTON_WIDTH, BUTTON_HEIGHT);
		  // Save is placed after the thumbnail gap, with BUTTON_SPACING on both sides of it.
		  buttonX += BUTTON_WIDTH + BUTTON_SPACING + maxThumbWidth + BUTTON_SPACING;

		  if(thumbnail != null)
		  {
			  // The thumbnail is centred horizontally at its preferred size, just below the top
			  // inset.
			  int startThumbX = center - (int)(double)(thumbnail.getPreferredSize().width/2);
			  thumbnail.setBounds( startThumbX, ins.top + UPPER_THUMBNAIL_SPACING, thumbnail.getPreferredSize().width, thumbnail.getPreferredSize().height );
			  thumbnail.setVisible(true);
		  }
		  else if(thumbnail != null)
		  {
			  thumbnail.setVisible(false);
		  }
		  saveButton.setBounds(buttonX, yValue, BUTTON_WIDTH, BUTTON_HEIGHT);
		  buttonX += BUTTON_WIDTH + BUTTON_SPACING;
		  restoreButton.setBounds(buttonX, yValue, BUTTON_WIDTH, BUTTON_HEIGHT);

		  // plugs whatever is the status into the ActionStatusLabel
		  if(actionStatusLabel.getText().length() == 0)
		  {
			  // An empty text is replaced by a space so the label keeps a non-zero preferred
			  // height and a measurable width.
			  actionStatusLabel.setText(" ");
		  }
		  FontMetrics f = Toolkit.getDefaultToolkit().getFontMetrics(actionStatusLabel.getFont());
		  int width = SwingUtilities.computeStringWidth(f, actionStatusLabel.getText());
		  // The label is pinned to the bottom-left and sized to the text width, so long messages
		  // are not wrapped.
		  actionStatusLabel.setBounds(  ins.left + 5, this.getHeight() - ins.bottom - actionStatusLabel.getPreferredSize().height, width, actionStatusLabel.getPreferredSize().height);
		  actionStatusLabel.doLayout();
	  }

////////////////////////////////////////////////
//		Action Listening Stuff				  //
////////////////////////////////////////////////


	  /**
	   * All this does is calls the respective methods in EditorView based on the action
	   * command that comes in
	   */
	  public void actionPerformed(ActionEvent e)
	  {
		  String action = e.getActionCommand();

		  debugOut(action);

		  // any event on the editor panel causes the message/status to be cleared
		  clearMessageManager.alert();

		  // depending on the action, calls the respective method in EditorView
		  if(action.equals(EditorView.COMMAND_SAVE))
		  {
			  editorView.saveObjectClicked();
			 }
		  else if(action.equals(EditorView.COMMAND_RESTORE))
		  {
			  editorView.restoreObject();
		  }
		  else if(action.equals(EditorView.COMMAND_DELETE))
		  {
			  editorView.deleteObject();
		  }
	  }

////////////////////////////////////////////////
//		Button State Methods				  //
////////////////////////////////////////////////


	  /**
	   * Sets the delete, save and restore button states depending on the current situation. If there are
	   * no objects then the save and delete aren't needed. Otherwise the save and delete follow the
	   * editor's permissions.
	   */
	  public void setButtonStates()
	  {
		  // With no current thumbnail there is nothing to save or delete.
		  if(editorView.getCurrentThumbnail() == null)
		  {
			  saveButton.setEnabled(false);
			  deleteButton.setEnabled(false);

			  // don't turn off the restoreButton if it was turned on earlier
			  if(!restoreEnable)
			  {
				  restoreButton.setEnabled(false);
			  }
		  }
		  else
		  {
			  boolean savePermission = editorView.getPersonalCollectionEditor().getSavePermission();
			  boolean deletePermission = editorView.getPersonalCollectionEditor().getDeletePermission();

			  // only touch the restoreButton if it was turned on earlier
			  if(restoreEnable)
			  {
				  // Restore then follows the save permission, but only after it has been enabled
				  // through setRestoreEnable.
				  restoreButton.setEnabled(savePermission);
			  }
			  saveButton.setEnabled(savePermission);
			  deleteButton.setEnabled(deletePermission);
		  }
		  this.repaint();
	  }

	  /**
	   * This adds the thumbsnail to this panel.
	   * All the others componets are laid oud around it.
	   */
	  public void setThumbnail(PCThumbnail thumb)
	  {
		  if(thumbnail != null)
		  {
			  // The old thumbnail is removed before the new one is added so that only one is ever
			  // a child.
			  remove(thumbnail);
		  }
		  thumbnail = thumb;
		  if(thumbnail != null)
		  {
			  this.add(thumbnail);
			  thumbnail.addMouseListener(editorView.getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());
		  }
		  setButtonStates();
	  }

	  public void disableAll()
	  {
		  saveButton.setEnabled(false);
		  deleteButton.setEnabled(false);
		  restoreButton.setEnabled(false);
		  if(thumbnail != null)
		  {
			  // Moving the thumbnail off-screen hides it without removing it; the next doLayout
			  // puts it back.
			  thumbnail.setBounds(-1000, -1000, -1000, -1000);
		  }
	  }

////////////////////////////////////////////////
//				Status Methods				  //
////////////////////////////////////////////////


	  public JTextArea getActionStatusLabel()
	  {
		  return actionStatusLabel;
	  }


	  public void setActionStatusLabel(String label)
	  {
		  actionStatusLabel.setText(label);

		  //resets the size of the actionStatusLabel.
		  doLayout();
	  }


	  /**
	   * Used to turn on the restore button.
	   */
	  public void setRestoreEnable(boolean restoreEnable)
	  {
		  restoreButton.setEnabled(restoreEnable);
		  this.restoreEnable = restoreEnable;
	  }

	  public void setRequiredLabelVisible(boolean visible)
	  {
		  // requiredLabel is never assigned in this class, so this needs it to be set from
		  // elsewhere first.
		  requiredLabel.setVisible(visible);
	  }

	  public void clearMessage()
	  {
		  actionStatusLabel.setText("");
	  }


////////////////////////////////////////////////
//		Remaining Stuff						  //
////////////////////////////////////////////////


	  /**
	   * Prints debugging information.
	   */
	  public static void debugOut(String msg, int level)
	  {
		  Debug.debugOut("EditorViewBottomPanel: " + msg, level);
	  }

	  public static void debugOut(String msg)
	  {
		  debugOut(msg, 2);
	  }

}
