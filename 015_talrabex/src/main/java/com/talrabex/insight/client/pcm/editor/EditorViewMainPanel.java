package com.talrabex.insight.client.pcm.editor;

import com.talrabex.insight.client.MedeEntityLockException;
import com.talrabex.insight.client.MedeResources;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Main editor panel with no layout manager: doLayout places the top panel, the form scroller, the
 * bottom panel and a lock cover panel by absolute bounds.
 */
public class EditorViewMainPanel
    extends JPanel
{
  protected static final int    SPACING             = 0;

  protected Entity                entity;
  protected Form                  form;
  protected JScrollPane           formScroller;
  protected EditorViewTopPanel    topPanel;
  protected EditorViewBottomPanel  bottomPanel;
  protected EditorViewLockPanel    lockCoverPanel;

  protected EditorView  editorView;

  public static void debugOut(String msg){
    debugOut(msg, 2);
  }

  public static void debugOut(String msg, int level){
    Debug.debugOut("EditorViewMainPanel: " + msg, level);
  }

  /**
  * Builds the main panel from the top panel, the form scroller and the bottom panel.
  */
  public EditorViewMainPanel(EditorView parent, JScrollPane formScroller, EditorViewTopPanel topPanel, EditorViewBottomPanel bottomPanel){
    super(null);
    setBorder(null);
    Color  bgColor  = UIMapManager.getStyle("default").getBackground();

    this.formScroller = formScroller;
    this.formScroller.getViewport().setBackground(bgColor);
    this.formScroller.setBorder(InsightWizardUtils.getBorderStyle("lowered"));

    this.topPanel = topPanel;
    this.topPanel.setBackground(bgColor);

    this.bottomPanel = bottomPanel;
    this.bottomPanel.setBackground(bgColor);

    this.editorView = parent;
    this.editorView.setBackground(bgColor);

    lockCoverPanel = new EditorViewLockPanel();
    lockCoverPanel.setVisible(false);
    // The lock cover is inserted at index 0 so it is painted over the form scroller when shown;
    // adding it later would draw it underneath.
    add(lockCoverPanel, 0);

    add(topPanel);
    add(bottomPanel);
    add(formScroller);

    // The null layout is set again after the children are added so that the manual doLayout below
    // stays in charge of every bound.
    setLayout(null);
    setBackground(bgColor);

  }


  /**
  * Returns the preferred Dimension of this container.
  */
  @Override
  public Dimension getPreferredSize(){

  	// The width follows the viewport's visible extent when this panel sits inside a scroll pane,
  	// so the content never widens past what is shown.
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
      // Each child is resized to the inner width with zero height before its own doLayout; the
      // height it reports afterwards is added to the total.
      cmps[i].setSize(preferredWidth, 0);
      cmps[i].doLayout();
      size.height += cmps[i].getHeight() + SPACING;
    }

    return size;
  }


  /**
  * Lays out the top panel, the form scroller and the bottom panel from top to bottom. The form scroller gets the
  * remaining vertical space, but never less than the minimum middle panel height.
  */
  @Override
  public void doLayout(){

    Insets  insets  = getInsets();
    int xPos =  insets.left;
    int yPos  = insets.top;
    int width =  getWidth()  - insets.left  - insets.right;
    int height  = getHeight() - insets.top  - insets.bottom;

    topPanel.setBounds(xPos, yPos, width, EditorView.TOP_PANEL_HEIGHT);

    //formScroller should always be given the remaining vertical space
    yPos += EditorView.TOP_PANEL_HEIGHT;
    // Example: a 500 pixel tall panel with top 40 and bottom 30 gives the form 430 pixels, raised
    // to the minimum middle height when smaller.
    int formHeight = height - EditorView.TOP_PANEL_HEIGHT - EditorView.BOTTOM_PANEL_HEIGHT;

    if(formHeight < EditorView.MIDDLE_PANEL_MIN_HEIGHT)
    	formHeight  =	EditorView.MIDDLE_PANEL_MIN_HEIGHT;

    formScroller.setBounds(xPos, yPos, width, formHeight);
    formScroller.doLayout();

    //add the form height to the positioning for the rest of the components
    yPos += formScroller.getHeight();

    bottomPanel.setBounds(xPos, yPos, width, EditorView.BOTTOM_PANEL_HEIGHT);

    if(editorView.isEntityLockedOut()){
      //put a panel with lock text over the form panel
      lockCoverPanel.setBounds(xPos, insets.top + EditorView.TOP_PANEL_HEIGHT, width, height - EditorView.TOP_PANEL_HEIGHT - EditorView.BOTTOM_PANEL_HEIGHT);
      lockCoverPanel.setVisible(true);
      lockCoverPanel.doLayout();
    }
    else if(editorView.getCurrentEntity() != null && editorView.getCurrentEntity().getEntityStatus() == 1){
      //prevent changes to the form and allow the user to basically just read
      String lockmsg = MedeResources.get(MedeResources.ENTITY_EDITOR_DELETE_LOCK_WARNING, editorView.getCurrentEntity().getEntityType().getDisplayName());
      lockCoverPanel.setLockExceptionText(lockmsg);

      //put a panel with lock text over the form panel
      lockCoverPanel.setBounds(xPos, insets.top + EditorView.TOP_PANEL_HEIGHT, width, height - EditorView.TOP_PANEL_HEIGHT - EditorView.BOTTOM_PANEL_HEIGHT);
      lockCoverPanel.setVisible(true);
      lockCoverPanel.doLayout();
    }
    else{
      // Zero bounds as well as hiding keep the cover from taking space or input when no lock
      // applies.
      lockCoverPanel.setBounds(0,0,0,0);
      lockCoverPanel.setVisible(false);
    }//end if-else final

  }


  /**
  * Updates the EntityLockoutPanel to display the passed Exception
  */
  public void setLockExceptionText(MedeEntityLockException ex){
    lockCoverPanel.setLockExceptionText(ex);
  }


  /**
  * Updates the EntityLockoutPanel to display the passed String
  */
  public void setLockExceptionText(String exceptionStr){
    lockCoverPanel.setLockExceptionText(exceptionStr);
  }


  /**
  * Updates the EntityLockoutPanel to display the passed String together with the passed entity key.
  */
  public void setLockExceptionText(String preStr, EntityKey entity){
    lockCoverPanel.setLockExceptionText(preStr, entity);
  }

}
