/*
 * Draws and drives a record-navigation strip for an EditorView: four image buttons (first,
 * previous, next, last), a label showing the record position, and a "new entity" badge. The panel
 * has no layout manager, so doLayout places every child by hand: the buttons and label are centred
 * as one row, and the badge goes at the right edge. Each layout pass ends by calling
 * setButtonStates, which reads the record index and total from the EditorView to enable the
 * buttons, rewrite the label and show or hide the badge. Button clicks come back through
 * actionPerformed, which calls the EditorView's matching navigation method.
 */
package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.MedeComponentFactory;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.inscribe.Entity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class EditorViewTopPanel
    extends JPanel
    implements ActionListener
{
  /**
   * Gap in pixels between buttons in the row; getPreferredSize also adds it below each child.
   */
  protected static final int    SPACING = 5;

  protected static final int  BUTTON_HEIGHT  = 20;
  protected static final int  BUTTON_WIDTH  = 45;

  /**
   * Each button takes three icons (passive, rollover and selected), loaded once when the class is
   * initialised.
   */
  protected static final ImageIcon PASSIVE_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-first-record.gif");
  protected static final ImageIcon ROLLOVER_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-first-record.gif");
  protected static final ImageIcon SELECTED_FIRST_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-first-record.gif");
  protected static final ImageIcon PASSIVE_PREVIOUS_RECORD_ICON  = CoreUtilities.getIcon("images/edit-passive-previous-record.gif");
  protected static final ImageIcon ROLLOVER_PREVIOUS_RECORD_ICON  = CoreUtilities.getIcon("images/edit-rollover-previous-record.gif");
  protected static final ImageIcon SELECTED_PREVIOUS_RECORD_ICON  = CoreUtilities.getIcon("images/edit-selected-previous-record.gif");
  protected static final ImageIcon PASSIVE_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-passive-next-record.gif");
  protected static final ImageIcon ROLLOVER_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-rollover-next-record.gif");
  protected static final ImageIcon SELECTED_NEXT_RECORD_ICON = CoreUtilities.getIcon("images/edit-selected-next-record.gif");
  protected static final ImageIcon PASSIVE_LAST_RECORD_ICON  = CoreUtilities.getIcon("images/edit-passive-last-record.gif");
  protected static final ImageIcon ROLLOVER_LAST_RECORD_ICON  = CoreUtilities.getIcon("images/edit-rollover-last-record.gif");
  protected static final ImageIcon SELECTED_LAST_RECORD_ICON  = CoreUtilities.getIcon("images/edit-selected-last-record.gif");

  protected JButton  firstRecordButton;
  protected JButton  prevRecordButton;
  protected JButton  nextRecordButton;
  protected JButton  lastRecordButton;

  protected JLabel  recordLabel;

  protected EditorView  editorView;

  protected JLabel  newEntityLabel;


  public static void debugOut(String msg){
    debugOut(msg, 2);
  }

  public static void debugOut(String msg, int level){
    Debug.debugOut("EditorTopPanel: " + msg, level);
  }

  /**
  * Builds the record navigation buttons, the record label and the new entity label.
  */
  public EditorViewTopPanel(EditorView parent){
    // A null layout manager means the setBounds calls in doLayout are the only thing that
    // positions the children.
    super(null);

    // The parent view supplies the record index, the total and the current entity, and it receives
    // the navigation calls.
    editorView = parent;

    //create the buttons for the records panel
    firstRecordButton  = MedeComponentFactory.createImageButton(PASSIVE_FIRST_RECORD_ICON, ROLLOVER_FIRST_RECORD_ICON, SELECTED_FIRST_RECORD_ICON, EditorView.COMMAND_FIRST_RECORD, null, this);
    // Every button gets a distinct action command and this panel as its listener, so
    // actionPerformed can tell the buttons apart by command string alone.
    prevRecordButton  = MedeComponentFactory.createImageButton(PASSIVE_PREVIOUS_RECORD_ICON, ROLLOVER_PREVIOUS_RECORD_ICON, SELECTED_PREVIOUS_RECORD_ICON, EditorView.COMMAND_PREV_RECORD, null, this);
    nextRecordButton  = MedeComponentFactory.createImageButton(PASSIVE_NEXT_RECORD_ICON, ROLLOVER_NEXT_RECORD_ICON, SELECTED_NEXT_RECORD_ICON, EditorView.COMMAND_NEXT_RECORD, null, this);
    lastRecordButton  = MedeComponentFactory.createImageButton(PASSIVE_LAST_RECORD_ICON, ROLLOVER_LAST_RECORD_ICON, SELECTED_LAST_RECORD_ICON, EditorView.COMMAND_LAST_RECORD, null, this);

    // This padded text only lasts until the first setButtonStates call replaces it with the
    // formatted position text.
    recordLabel  = MedeComponentFactory.createLabel("      " +MedeResources.ENTITY_EDITOR_VIEW_RECORDS_LABEL + "     " );

    newEntityLabel  = MedeComponentFactory.createLabel(MedeResources.ENTITY_EDITOR_NEW_ENTITY_LABEL);
    // White one-pixel outline with two pixels of side padding; the badge starts hidden and only
    // setButtonStates reveals it.
    newEntityLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.white, 1), BorderFactory.createEmptyBorder(0,2,0,2)));
    newEntityLabel.setVisible(false);

    //basic set up of the panel
    add(newEntityLabel);
    // The adding order sets the order getPreferredSize walks the children; positions come only
    // from doLayout, not from this order.
    add(firstRecordButton);
    add(prevRecordButton);
    add(recordLabel);
    add(nextRecordButton);
    add(lastRecordButton);

  }//end constructor


  /**
  * Returns the preferred Dimension of this panel, stacking the heights of all installed components.
  */
  @Override
  public Dimension getPreferredSize(){
    // Width comes from the viewport's visible extent when the panel sits in one, otherwise from
    // the current size. Height is the insets plus, for each child, its height after being sized to
    // that width and zero height and laid out, plus SPACING.
    Dimension  size  = getSize();
    if(getParent() instanceof JViewport){
      JViewport  viewPort  =  (JViewport)getParent();
      size.width  =  viewPort.getExtentSize().width;
    }

    Insets  insets  = getInsets();
    size.height = insets.top  + insets.bottom;  // the height will increase as we figure out components

    int	preferredWidth  =	size.width  -  insets.left  -  insets.right;

    // loop through installed components
    Component[] cmps = getComponents();
    for(int i = 0; i < cmps.length; i++){
      cmps[i].setSize(preferredWidth, 0);
      cmps[i].doLayout();
      size.height += cmps[i].getHeight() + SPACING;
    }

    return size;
  }


  @Override
  public void doLayout(){

    Insets  insets  = getInsets();
    int xPos =  insets.left;
    int yPos  = insets.top;
    int width =  getWidth()  - insets.left  - insets.right;
    int height  = getHeight() - insets.top  - insets.bottom;

    //center first record button & label (center the first record button)
    int firstRecordYPos;

    // height/2 is already integer division. Subtracting 10, half of BUTTON_HEIGHT, centres the row
    // vertically: a height of 40 gives y = 10, so the buttons span 10 to 30.
    int middle = new Double(height/2).intValue();
    firstRecordYPos  = middle - new Double(10).intValue();
    // middle is reused as the horizontal centre.
    middle = new Double(width/2).intValue();

    Font  labelFont  = recordLabel.getFont();
    FontMetrics fm =  Toolkit.getDefaultToolkit().getFontMetrics(labelFont);
    String   labelText  = recordLabel.getText();
    // The width is measured from the label's current text, which setButtonStates only updates at
    // the end of this method, so it reflects the text set by the previous pass.
    int labelWidth = SwingUtilities.computeStringWidth(fm, labelText);

    //position the of the buttons & label based on the label width
    int labelPos =  new Double((labelWidth+(4*(BUTTON_WIDTH+SPACING)))/2).intValue();
    int firstRecPos  = middle - labelPos;

    firstRecordButton.setBounds(firstRecPos, firstRecordYPos, BUTTON_WIDTH, BUTTON_HEIGHT);
    //button + button pos
    int currentPos  = firstRecPos + (BUTTON_WIDTH +SPACING);
    prevRecordButton.setBounds(currentPos, firstRecordYPos, BUTTON_WIDTH, BUTTON_HEIGHT);

    currentPos  = currentPos + (BUTTON_WIDTH  +   SPACING);
    recordLabel.setBounds(currentPos, firstRecordYPos, labelWidth, recordLabel.getPreferredSize().height);

    // The gap after the label is a literal 5, not SPACING; continuing the example, next sits at
    // 250+100+5 = 355 and last at 405.
    currentPos  = currentPos + (labelWidth  +   (5));
    nextRecordButton.setBounds(currentPos, firstRecordYPos, BUTTON_WIDTH, BUTTON_HEIGHT);

    currentPos  = currentPos + (BUTTON_WIDTH  +   SPACING);
    lastRecordButton.setBounds(currentPos, firstRecordYPos, BUTTON_WIDTH, BUTTON_HEIGHT);

    //position the new entity label on the far right
    currentPos  = currentPos + (BUTTON_WIDTH  +   SPACING);
    Font  newEntityFont  = newEntityLabel.getFont();
    FontMetrics  fmnew =  Toolkit.getDefaultToolkit().getFontMetrics(newEntityFont);
    String   newEntityText  = newEntityLabel.getText();
    int newEntityWidth = SwingUtilities.computeStringWidth(fmnew, newEntityText);

    // If the badge fits to the right of the row, it is right-aligned two pixels from the edge:
    // width 600, preferred width 80 and currentPos 455 give x = 518. Otherwise it starts at
    // currentPos and is narrowed to what remains, minus a further 7 pixels.
    if(width - newEntityLabel.getPreferredSize().width >= currentPos){
      newEntityLabel.setBounds(width - newEntityLabel.getPreferredSize().width - 2, firstRecordYPos, newEntityLabel.getPreferredSize().width , newEntityLabel.getPreferredSize().height);
    }
    else{
      newEntityLabel.setBounds(currentPos, firstRecordYPos, width- currentPos - 5 - 2, newEntityLabel.getPreferredSize().height);
    }

    // Running it at the end of every layout keeps the button states and label text current
    // whenever the panel is resized or revalidated.
    setButtonStates();
  }



  /**
   * The index is zero-based. First and previous are enabled only when the index is above 0; next
   * and last only when it is below total-1. With 5 records at index 4, first and previous are on
   * and next and last are off. With no records, all four are off.
   */
  public void setButtonStates(){
    int totalRecords = editorView.getTotalRecords();

    if(totalRecords > 0){
      if(editorView.getCurrentEntityIndex() > 0){
        firstRecordButton.setEnabled(true);
        prevRecordButton.setEnabled(true);
      }
      else{
        firstRecordButton.setEnabled(false);
        prevRecordButton.setEnabled(false);
      }

      if(editorView.getCurrentEntityIndex() < totalRecords-1 && totalRecords > 0){
        nextRecordButton.setEnabled(true);
        lastRecordButton.setEnabled(true);
      }
      else{
        nextRecordButton.setEnabled(false);
        lastRecordButton.setEnabled(false);
      }
    }
    else{
      firstRecordButton.setEnabled(false);
      prevRecordButton.setEnabled(false);
      nextRecordButton.setEnabled(false);
      lastRecordButton.setEnabled(false);
    }

    // With records, the shown position is one-based (index 2 of 5 reads "3" and "5"). With none,
    // the raw index is shown unchanged.
    String indexStr;
    if (editorView.getTotalRecords() == 0)
    {
    	indexStr = new Integer(editorView.getCurrentEntityIndex()).toString();
    }else
    {
    	indexStr =  new Integer(editorView.getCurrentEntityIndex() + 1).toString();
    }

    String[] msgParms = { indexStr,
   				                new Integer(editorView.getTotalRecords()).toString()
                        };

    // The same resource key used for the initial label text is now formatted with the position and
    // total.
    String labelStr = MedeResources.get(MedeResources.ENTITY_EDITOR_VIEW_RECORDS_LABEL, msgParms);

    recordLabel.setText(labelStr);


    //now check to see if the current entity has a temporary id so you can set the 'new entity' label
    if(editorView.getCurrentEntity() != null && Entity.isTempEntityID(editorView.getCurrentEntity().getEntityID())){
      // The badge shows only when there is a current entity and Entity.isTempEntityID reports its
      // ID as temporary; a null current entity hides it.
      newEntityLabel.setVisible(true);
    }
    else{
      newEntityLabel.setVisible(false);
    }

    // Repaints so the new enabled states, label text and badge visibility appear at once.
    repaint();

  }


  /**
   * Commands that match none of the four constants are ignored. A CollectionBuildingIOException
   * from navigation is caught and only logged with a fixed message, without the exception's own
   * details.
   */
  public void actionPerformed(ActionEvent ae){
    String  command  = ae.getActionCommand();
    EditorViewTopPanel.debugOut(command);

    try{
    if(command.equals(EditorView.COMMAND_FIRST_RECORD)){
      editorView.getFirstEntity();
    }
    else if(command.equals(EditorView.COMMAND_PREV_RECORD)){
      editorView.getPreviousEntity();
    }
    else if(command.equals(EditorView.COMMAND_NEXT_RECORD)){
      editorView.getNextEntity();
    }
    else if(command.equals(EditorView.COMMAND_LAST_RECORD)){
      editorView.getLastEntity();
    }
    }
    catch(CollectionBuildingIOException ioe){
      EditorViewTopPanel.debugOut("Exception in actionPerformed");
    }

  }

}
