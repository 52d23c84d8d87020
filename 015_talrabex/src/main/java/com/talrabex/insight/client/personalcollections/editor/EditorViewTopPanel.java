/*
 * Lays out and drives a record browser row: first and previous image buttons, a record counter
 * label, then next and last buttons, centred in the panel by hand with no layout manager. Button
 * clicks are matched by action command and forwarded to the matching navigation method on the
 * EditorView. setButtonStates reads the total record count and the current index from that same
 * EditorView, enables or disables the buttons and rewrites the label. doLayout ends by calling
 * setButtonStates, so every layout pass also refreshes button states and the counter text.
 */
package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * <p>Description: This extends JPanel and does all the laying out of the objects</p>
 *
 */
public class EditorViewTopPanel extends JPanel implements ActionListener
{
	/**
	 * Horizontal gap between neighbouring items in the row; getPreferredSize also adds it once per
	 * child when summing heights.
	 */
	final protected static int SPACING = 5;
	final protected static int BUTTON_HEIGHT = 20;
	final protected static int BUTTON_WIDTH = 45;

	/**
	 * Each navigation button takes three icons, for its passive, rollover and selected looks; they
	 * are loaded once per class and shared by every instance.
	 */
	protected static final ImageIcon PASSIVE_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-first-record.gif");
	protected static final ImageIcon ROLLOVER_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-first-record.gif");
	protected static final ImageIcon SELECTED_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-first-record.gif");

	protected static final ImageIcon PASSIVE_PREVIOUS_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-previous-record.gif");
	protected static final ImageIcon ROLLOVER_PREVIOUS_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-previous-record.gif");
	protected static final ImageIcon SELECTED_PREVIOUS_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-previous-record.gif");

	protected static final ImageIcon PASSIVE_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-next-record.gif");
	protected static final ImageIcon ROLLOVER_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-next-record.gif");
	protected static final ImageIcon SELECTED_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-next-record.gif");

	protected static final ImageIcon PASSIVE_LAST_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-last-record.gif");
	protected static final ImageIcon ROLLOVER_LAST_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-last-record.gif");
	protected static final ImageIcon SELECTED_LAST_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-last-record.gif");


	/**
	 * The four buttons and the label are all added in the constructor, so doLayout can position
	 * them without null checks.
	 */
	protected JButton firstRecordButton;
	protected JButton prevRecordButton;
	protected JButton nextRecordButton;
	protected JButton lastRecordButton;
	protected JLabel recordLabel;
	protected EditorView editorView;


////////////////////////////////////////////////
//			Constructor & Inits				  //
////////////////////////////////////////////////

	  /**
	   * Sets the layout manager to null, i.e. you must explicitly lay out everything
	   */
	  public EditorViewTopPanel(EditorView editorView)
	  {
		  // A null layout manager means nothing moves unless doLayout sets bounds explicitly.
		  super(null);

		  this.editorView = editorView;

		  // Clicks on the bare panel go to the editor's shared clear-message listener, as in the
		  // other editor panels.
		  this.addMouseListener(editorView.getPersonalCollectionEditor().getClearMessageManager().getClearMessageMouseListener());

		  firstRecordButton = SimpleComponent.createImageButton(	PASSIVE_FIRST_RECORD_ICON,
		   ROLLOVER_FIRST_RECORD_ICON,
		   SELECTED_FIRST_RECORD_ICON,
		   AbstractObjectEditor.COMMAND_FIRST_RECORD,
		   null,
		   this );

		  prevRecordButton = SimpleComponent.createImageButton(	PASSIVE_PREVIOUS_RECORD_ICON,
		   ROLLOVER_PREVIOUS_RECORD_ICON,
		   SELECTED_PREVIOUS_RECORD_ICON,
		   AbstractObjectEditor.COMMAND_PREV_RECORD,
		   null,
		   this );

		  nextRecordButton = SimpleComponent.createImageButton(	PASSIVE_NEXT_RECORD_ICON,
		   ROLLOVER_NEXT_RECORD_ICON,
		   SELECTED_NEXT_RECORD_ICON,
		   AbstractObjectEditor.COMMAND_NEXT_RECORD,
		   null,
		   this );

		  lastRecordButton = SimpleComponent.createImageButton(	PASSIVE_LAST_RECORD_ICON,
		   ROLLOVER_LAST_RECORD_ICON,
		   SELECTED_LAST_RECORD_ICON,
		   AbstractObjectEditor.COMMAND_LAST_RECORD,
		   null,
		   this );

		  // the spaces on each side pad the label between the buttons
		  String recordLabelText = InsightResourceBundleManager.getInstance().getResourceString(
		   "T_OBJECT_EDITOR_VIEW_RECORDS_LABEL", null, null, "View records");
		  // This padded text only shows until setButtonStates first runs, which replaces it with
		  // the counter text.
		  recordLabel = SimpleComponent.createLabel("      " + recordLabelText + "     ");


		  this.add(firstRecordButton);
		  this.add(prevRecordButton);
		  this.add(recordLabel);
		  this.add(nextRecordButton);
		  this.add(lastRecordButton);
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
		  // Width comes from the current size, or from the viewport extent when the panel sits in
		  // a JViewport; height is rebuilt from scratch below.
		  Dimension size = getSize();

		  // ensure width is same as phantom viewport
		  if (getParent() instanceof JViewport)
			  size.width = ((JViewport) getParent()).getExtentSize().width;

		  Insets ins = getInsets();
		  size.height = ins.top + ins.bottom;
		  // Each child is first given the inner width and a zero height, then laid out, and
		  // whatever height it ends with is summed. A child that does not resize itself in
		  // doLayout therefore adds only SPACING, so five such children with zero insets give 25.
		  int w_in = size.width - ins.left - ins.right;
		  Component[] c = getComponents();
		  for (int i = 0; i < c.length; i++)
		  {
			  c[i].setSize(w_in, 0);
			  c[i].doLayout();
			  size.height += c[i].getHeight() + SPACING;
		  }
		  return size;
	  }

	  /**
	   * Auto-layout for this top panel
	   */
	  public void doLayout()
	  {
		  Insets ins = getInsets();

		  // farthest left and top point in the internal bounding box
		  int x = ins.left;
		  int y = ins.top;

		  // width and height of the internal bounding box
		  int innerWidth = getWidth() - ins.left - ins.right;
		  int innerHeight = getHeight() - ins.top - ins.bottom;


		  // Both divisions are integer divisions, so the values are already truncated before the
		  // Double wrap. With an inner height of 50 the buttons start at 25 - 10 = 15, vertically
		  // centred.
		  int buttonY = new Double(innerHeight/2).intValue() - new Double(BUTTON_HEIGHT/2).intValue();

		  // width of the label text
		  FontMetrics f = Toolkit.getDefaultToolkit().getFontMetrics(recordLabel.getFont());
		  // The label is sized to the exact pixel width of its current text, measured with its own
		  // font.
		  int width = SwingUtilities.computeStringWidth(f, recordLabel.getText());

		  int centerX = new Double(innerWidth/2).intValue();
		  // The row is four buttons, the label and four gaps wide, centred on the middle. With a
		  // label 100 wide the row spans 180 + 100 + 20 = 300, so in an inner width of 600 it
		  // starts at 300 - 150 = 150. Nothing clamps startX, so a narrow panel gives a negative
		  // start.
		  int startX = centerX - new Double((BUTTON_WIDTH*4 + width + SPACING*4)/2).intValue();
		  int currentX = startX;

		  firstRecordButton.setBounds( startX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT );
		  currentX += BUTTON_WIDTH + SPACING;

		  prevRecordButton.setBounds( currentX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT );
		  currentX += BUTTON_WIDTH + SPACING;

		  // The label shares the buttons' top edge but takes its preferred height rather than
		  // BUTTON_HEIGHT.
		  recordLabel.setBounds( currentX, buttonY, width, recordLabel.getPreferredSize().height );
		  currentX += width + SPACING;

		  nextRecordButton.setBounds( currentX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT );
		  currentX += BUTTON_WIDTH + SPACING;

		  lastRecordButton.setBounds( currentX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT );

		  // This runs after the label has been measured and placed, so the counter text it sets is
		  // measured on the next layout pass.
		  setButtonStates();
	  }


////////////////////////////////////////////////
//		Other stuff							  //
////////////////////////////////////////////////

	  /**
	   * Sets states for the record browser buttons and label to reflect the current state.
	   */
	  public void setButtonStates()
	  {
		  // First and previous need a current index above 0; next and last need one below the
		  // final index (total - 1). For example, with 3 records and index 2, only first and
		  // previous stay enabled.
		  if(editorView.getTotalRecords() > 0)
		  {
			  if(editorView.getCurrentObjectIndex() > 0)
			  {
				  firstRecordButton.setEnabled(true);
				  prevRecordButton.setEnabled(true);
			  }
			  else
			  {
				  firstRecordButton.setEnabled(false);
				  prevRecordButton.setEnabled(false);
			  }

			  if(editorView.getCurrentObjectIndex() < editorView.getTotalRecords() - 1
			   && editorView.getTotalRecords() > 0)
			  {
				  nextRecordButton.setEnabled(true);
				  lastRecordButton.setEnabled(true);
			  }
			  else
			  {
				  nextRecordButton.setEnabled(false);
				  lastRecordButton.setEnabled(false);
			  }
		  }
		  else // disabled if there is nothing to select
		  {
			  firstRecordButton.setEnabled(false);
			  prevRecordButton.setEnabled(false);
			  nextRecordButton.setEnabled(false);
			  lastRecordButton.setEnabled(false);
		  }

		  String current;
		  // With no records the raw index is shown unchanged, so an index of 0 reads as "record 0
		  // of 0". Otherwise the zero-based index is shown one-based.
		  if(editorView.getTotalRecords() == 0)
		  {
			  current = new Integer(editorView.getCurrentObjectIndex()).toString();
		  }
		  else
		  {
			  current = new Integer(editorView.getCurrentObjectIndex() +1 ).toString();
		  }

		  String[] msgArgs = {current,
		   new Integer(editorView.getTotalRecords()).toString()};

		  // The same resource key as the constructor's, this time with the two counter values as
		  // arguments; if the key is not found, the fallback text builds "record X of Y" from the
		  // same values.
		  String recordLabelText = InsightResourceBundleManager.getInstance().getResourceString(
		   "T_OBJECT_EDITOR_VIEW_RECORDS_LABEL", null, msgArgs, "record " + msgArgs[0] + " of " + msgArgs[1]);
		  recordLabel.setText(recordLabelText);

		  this.repaint();
	  }

	  /**
	   * All this does is calls the respective methods in EditorView based on the action
	   * command that comes in
	   */
	  public void actionPerformed(ActionEvent e)
	  {
		  // The command strings are the ones passed to createImageButton in the constructor; an
		  // unknown command falls through every branch and does nothing.
		  String action = e.getActionCommand();
		  debugOut(action);

		  // depending on the action, calls the designated method in EditorView
		  if(action.equals(EditorView.COMMAND_FIRST_RECORD))
		  {
			  editorView.getFirstObject();
		  }
		  else if(action.equals(EditorView.COMMAND_PREV_RECORD))
		  {
			  editorView.getPreviousObject();
		  }
		  else if(action.equals(EditorView.COMMAND_NEXT_RECORD))
		  {
			  editorView.getNextObject();
		  }
		  else if(action.equals(EditorView.COMMAND_LAST_RECORD))
		  {
			  editorView.getLastObject();
		  }
	  }

	  /**
	   * Prints debugging information.
	   */
	  public static void debugOut(String msg, int level)
	  {
		  // Messages from this panel carry the prefix "EditorTopPanel" rather than the full class
		  // name.
		  Debug.debugOut("EditorTopPanel: " + msg, level);
	  }

	  public static void debugOut(String msg)
	  {
		  // The short form logs at level 2.
		  debugOut(msg, 2);
	  }

}
