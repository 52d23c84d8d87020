package com.talrabex.insight.client;

import com.talrabex.insight.client.groupworkspace.GroupWindowPagePositionDocument;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
  All of the objects of class PagingControlPanel will function
  exactly the same with the same features, uless otherwise
  configured to operate differently.
  A client ojbect of PagingControlPanel will instantiate this
  class and then it's up to the client object to add this
  panel in an appropriate place within the client object.
*/

public class PagingControlPanel extends JPanel
                                implements ActionListener,
                                           MouseListener,
                                           KeyListener {

/*================================================================
        Instance variables and methods.
==================================================================*/

  /**
    Used to calculate page positions while actual doucment retrieval
    takes places in the client object.
  */
  protected PageCalculator pCalculator;
  protected int pageSize;

  protected JButton firstPageButton;
  protected JButton prevPageButton;
  protected JButton nextPageButton;
  protected JButton lastPageButton;
  protected String pageData;
  protected String pageDataPlural;
  protected String rangeData;
  protected String noRangeData;
  protected JLabel rangeDataLabel;
  protected JLabel pageDataLabel;
  protected JTextComponent pageEntryField;
  protected int hSpacing;
  protected int vSpacing;
  protected boolean isEnabled = true;

  /** List of PageControlPanelListeners that want notification about page changes */
  protected List listeners = new Vector(0);

  /**Construct the panel, given buttons, text data, and label properties*/
  public PagingControlPanel(int pageSize,
                            JButton firstPageButton, JButton prevPageButton,
                            JButton nextPageButton, JButton lastPageButton,
                            String pageData, String pageDataPlural,
                            String rangeData, String noRangeData,
                            int hSpacing, int vSpacing){
    // A null layout is used because doLayout places every child by hand.
    super(null);
    this.pageSize        = pageSize;
    this.firstPageButton = firstPageButton;
    this.prevPageButton  = prevPageButton;
    this.nextPageButton  = nextPageButton;
    this.lastPageButton  = lastPageButton;
    this.pageData        = pageData;
    this.pageDataPlural  = pageDataPlural;
    this.rangeData       = rangeData;
    this.noRangeData     = noRangeData;
    this.hSpacing        = hSpacing;
    this.vSpacing        = vSpacing;

    setOpaque(false);
    pCalculator = new PageCalculator(pageSize);

    // Add the action listeners to the buttons.
    firstPageButton.addActionListener(this);
    prevPageButton.addActionListener(this);
    nextPageButton.addActionListener(this);
    lastPageButton.addActionListener(this);

    rangeDataLabel = new JLabel(this.noRangeData);
    rangeDataLabel.setHorizontalAlignment(SwingConstants.LEFT);
    rangeDataLabel.setVerticalAlignment(SwingConstants.CENTER);

    pageDataLabel = new JLabel(this.getPageData());
    pageDataLabel.setHorizontalAlignment(SwingConstants.LEFT);
    pageDataLabel.setVerticalAlignment(SwingConstants.CENTER);
    pageDataLabel.addMouseListener(this);

    // This is the actual page number entry field.
    pageEntryField = new FocusableTextField("");
    pageEntryField.setOpaque(false);
    pageEntryField.setBorder(new EmptyBorder(0, 0, 0, 0));
    ((FocusableTextField) pageEntryField).setHorizontalAlignment(SwingConstants.LEFT);
    pageEntryField.setEditable(true);
    pageEntryField.addKeyListener(this);
    pageEntryField.addMouseListener(this);

    String ofText = "of";
    String pageText = "page";
    String pagesText = "pages";
    {
      Vector tokens = new Vector();
      // Takes the second and fourth words of the page text as the "of" and "page" words for the
      // entry field; the defaults stay when there are too few words.
      StringTokenizer tokenizer = new StringTokenizer(pageData, " ", false);
      while(tokenizer.hasMoreTokens()) tokens.addElement(tokenizer.nextToken());
      if(tokens.size() >= 2) ofText = (String)tokens.elementAt(1);
      if(tokens.size() >= 4) pageText = (String)tokens.elementAt(3);
    }
    {
      Vector tokens = new Vector();
      StringTokenizer tokenizer = new StringTokenizer(pageDataPlural, " ", false);
      while(tokenizer.hasMoreTokens()) tokens.addElement(tokenizer.nextToken());
      if(tokens.size() >= 4) pagesText = (String)tokens.elementAt(3);
    }
    pageEntryField.setDocument(new GroupWindowPagePositionDocument(
      ofText,
      pageText,
      pagesText
    ));

    // Add these components to the panel.
    add(firstPageButton);
    add(prevPageButton);
    add(nextPageButton);
    add(lastPageButton);
    add(rangeDataLabel);
    add(pageDataLabel);

    // Starts as if one full page of results existed, so page 1 can be set.
    reset();
  }

  /**
    This method is available for external objects that want to clear
    the panel for some reason.  The state of this panel is returned
    to it's initial state.
  */
  public void reset(){
    // Counting pageSize results makes exactly one page, so setPage(1) is accepted.
    pCalculator.setResultCount(pageSize,true);
    setPage(1);
  }

  /**
    Set the result count.  This will check what page it belongs to
    and set the page accordingly.
  */
  public void setResultCount(int count){
    pCalculator.setResultCount(count,true);
    // Keeps the current page if it still exists; otherwise moves to the last page (or page 1
    // when there are no pages) and refreshes the controls.
    pCalculator.setPage(Math.max(1, Math.min(getPageNumber(), getPageCount())));
    updatePageControls();
  }

  /**
    Set the visible page of this panel.
  */
  public void setPage(int pageNumber){
    setPage(pageNumber,false);
  }

  /**
    Set the visible page of this panel.  At this point in time,
    there is no support for displaying a specific item on the page
    of this panel.
  */
  public void setPage(int pageNumber, boolean sendNotification){

    // Out-of-range pages are ignored silently, so no listener is notified.
    if((pageNumber > 0) && (pageNumber <= pCalculator.getPageCount())){
      pCalculator.setPage(pageNumber);
      updatePageControls();
      if(sendNotification){
        notifyListeners();
      }
    }
  }

/*================================================================
                      Getter methods.
==================================================================*/

  public int getPosition(){return pCalculator.getPosition();}
  public int getResultCount() {return pCalculator.getResultCount();}
  public int getPageNumber() {return pCalculator.getPageNumber();}
  public int getPageCount() {return pCalculator.getPageCount();}
  public int getStart(){ return pCalculator.getStart();}
  public int getLength(){ return pCalculator.getLength();}
  public int getPreferredHeight() {
    Insets insets = getInsets();
    return insets.top+
           insets.bottom+
           Math.max(prevPageButton.getHeight(),
                    rangeDataLabel.getPreferredSize().height);
  }

  public int getPreferredWidth(){
    Insets insets = getInsets();
    return insets.left +
           insets.right +
           prevPageButton.getWidth() +
           hSpacing +
           firstPageButton.getWidth() +
           hSpacing +
           lastPageButton.getWidth() +
           hSpacing +
           nextPageButton.getWidth() +
           hSpacing +
           rangeDataLabel.getPreferredSize().width +
           hSpacing +
           pageDataLabel.getPreferredSize().width;
  }

/*================================================================
            PagingControlPanel Listener methods.
==================================================================*/

  /** Method used to add PageControlPanelListeners to this class.*/
  public void addPagingControlPanelListener(PagingControlPanelListener aListener)
  {
    // A listener added twice is still notified only once.
    if(!listeners.contains(aListener))
    {
      listeners.add(aListener);
    }
  }

/*================================================================
            Methods that overwrite JComponent behavior.
==================================================================*/

  public void doLayout(){
    Insets insets = getInsets();
    int xPos = insets.left;
    int yPos = insets.top;
    int height =  getHeight() - insets.top - insets.bottom;
    // The labels get at least the button height even when the panel is shorter.
    int labelHeight = Math.max(prevPageButton.getHeight(),height);

    firstPageButton.setLocation(xPos, (getHeight() - firstPageButton.getHeight())/2 );
    xPos += firstPageButton.getWidth();
    xPos += hSpacing;

    // Put the previous button
    prevPageButton.setLocation(xPos, (getHeight() - prevPageButton.getHeight())/2 );
    xPos += prevPageButton.getWidth();
    xPos += hSpacing;

    // Put the page field and page label in the same place.
    pageDataLabel.setSize(pageDataLabel.getPreferredSize());
    pageDataLabel.setBounds(xPos, yPos, pageDataLabel.getWidth(), labelHeight);
    pageDataLabel.doLayout();
    // The entry field takes the label's bounds so swapping between them leaves no gap.
    pageEntryField.setBounds(pageDataLabel.getBounds());
    pageEntryField.doLayout();
    xPos += pageDataLabel.getWidth();
    xPos += hSpacing;

    // Put the next button
    nextPageButton.setLocation(xPos, (getHeight() - nextPageButton.getHeight())/2 );
    xPos += nextPageButton.getWidth();
    xPos += hSpacing;

    // Put the last button
    lastPageButton.setLocation(xPos, (getHeight() - lastPageButton.getHeight())/2 );
    xPos += lastPageButton.getWidth();
    xPos += hSpacing;

    // Place the range label to the right of the last page button,
    // filling the remaining width.
    rangeDataLabel.setBounds(xPos, yPos, getWidth() - insets.right - xPos, labelHeight);
    rangeDataLabel.doLayout();

  }

  /**
   * Children are created inside the constructor, after JPanel may already call setFont, so they
   * can be null here.
   */
  public void setFont(Font font)
  {
    super.setFont(font);
    if(rangeDataLabel != null) rangeDataLabel.setFont(font);
    if(pageDataLabel != null) pageDataLabel.setFont(font);
    if(pageEntryField != null) pageEntryField.setFont(font);
  }

  public void setForeground(Color color)
  {
    super.setForeground(color);
    if(rangeDataLabel != null) rangeDataLabel.setForeground(color);
    if(pageDataLabel != null) pageDataLabel.setForeground(color);
    if(pageEntryField != null) pageEntryField.setForeground(color);
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    isEnabled = enabled;
    // Buttons are removed from the panel instead of just being disabled, and rollover is cleared
    // so they come back unhighlighted.
    if(enabled)
    {
      add(firstPageButton);
      add(prevPageButton);
      add(nextPageButton);
      add(lastPageButton);
      rangeDataLabel.setText(getRangeData());
    }
    else
    {
      remove(firstPageButton);
      remove(prevPageButton);
      remove(nextPageButton);
      remove(lastPageButton);
      enablePositionEntry(pageEntryField, false);
      // Clear the rollover state of the removed buttons.
      firstPageButton.getModel().setRollover(false);
      prevPageButton.getModel().setRollover(false);
      nextPageButton.getModel().setRollover(false);
      lastPageButton.getModel().setRollover(false);
      rangeDataLabel.setText(noRangeData);
    }
  }

/*================================================================
                        KeyListener methods.
==================================================================*/

  /**
    Implementation for KeyListener interface.
    This is used when the user want to enter a page.
  */
  public void keyPressed(KeyEvent e){
    if((e.getKeyCode() == KeyEvent.VK_ENTER)&&(e.getSource() instanceof JTextComponent)){
      processEnteredPage((JTextComponent) e.getSource());
    }
  }
  /** implementation of unused KeyListener method. */
  public void keyReleased(KeyEvent e){}
  /** implementation of unused KeyListener method. */
  public void keyTyped(KeyEvent e){}


/*================================================================
                        MouseListener methods.
==================================================================*/

  /**
    This is used to enter the page entry mode.
  */
  public void mouseClicked(MouseEvent e){enablePositionEntry(e.getSource());}
  /** implementation of unused MouseListener method. */
  public void mouseEntered(MouseEvent e){}
  /** implementation of unused MouseListener method. */
  public void mouseExited(MouseEvent e){}
  /** implementation of unused MouseListener method. */
  public void mousePressed(MouseEvent e){}
  /** implementation of unused MouseListener method. */
  public void mouseReleased(MouseEvent e){}

/*================================================================
                        ActionListener methods.
==================================================================*/

  /**
    Implementation for ActionEvent interface.
    This is used when the user hits one of the buttons in this panel.
  */
  public void actionPerformed(ActionEvent e){
    if(e.getSource() == firstPageButton) setPage(1, true);
    else if(e.getSource() == prevPageButton) setPage(pCalculator.getPageNumber()-1, true);
    else if(e.getSource() == nextPageButton) setPage(pCalculator.getPageNumber()+1, true);
    else if(e.getSource() == lastPageButton) setPage(pCalculator.getPageCount(), true);
  }

/*================================================================
                        PagingControlPanelListener methods.
==================================================================*/

  /**
    Signals to listeners that this class has just changed the page of results.
  */
  protected void notifyListeners()
  {
    for(int i = 0; listeners != null && i < listeners.size(); i++)
    {
      ((PagingControlPanelListener)listeners.get(i)).pageChanged(this, getPageNumber());
    }
  }

/*================================================================
                      Protected methods.
==================================================================*/

  protected void updatePageControls(){
    pageDataLabel.setText(getPageData());
    rangeDataLabel.setText(getRangeData());
    firstPageButton.setEnabled(pCalculator.getPageNumber() > 1);
    prevPageButton.setEnabled(pCalculator.getPageNumber() > 1);
    nextPageButton.setEnabled(pCalculator.getPageNumber() < pCalculator.getPageCount());
    lastPageButton.setEnabled(pCalculator.getPageNumber() < pCalculator.getPageCount());
  }

  protected void enablePositionEntry(Object source){
    // Clicks toggle entry mode: the field is shown only while it has no parent.
    if( (source == pageEntryField) || (source == pageDataLabel) )
      enablePositionEntry(pageEntryField, pageEntryField.getParent() == null);
  }

  protected void enablePositionEntry(JTextComponent source, boolean enable){
    if(source  == pageEntryField){
      if(enable){
        if(isEnabled)
        {
          String labelText = pageDataLabel.getText();
          String searchText = pCalculator.getPageNumber() + "";
          // Entry mode starts only when the current page number appears in the label text, so that
          // it can be preselected.
          int position = labelText.indexOf(searchText);
          if(position >= 0){
            add(pageEntryField);
            // The label and field share bounds, so only one of them may be in the panel at a time.
            remove(pageDataLabel);
            pageEntryField.setText(labelText);
            pageEntryField.select(position,position + searchText.length());
            this.doLayout();
            pageEntryField.requestFocus();
          }
        }
      } else {
        add(pageDataLabel);
        remove(pageEntryField);
        this.doLayout();
      }
      repaint();
    }
  }

  protected void processEnteredPage(JTextComponent source){
    // Goes back to the label before parsing, so a failed entry still leaves the field.
    enablePositionEntry(source, false);
    StringTokenizer st = new StringTokenizer(source.getText(), " ", false);
    boolean pageEntered = false;
    int page = -1;
    // Use the first token that parses as a number.
    while(st.hasMoreTokens() && (!pageEntered)){
      try{
        page = Integer.parseInt(st.nextToken());
        pageEntered = true;
      }catch(NumberFormatException nfe){}
    }
    if(pageEntered && (source == pageEntryField) && isEnabled){
      // Entering the current page sends no notification.
      if(page != getPageNumber())
      {
        setPage(page,true);
      }
    }
  }

  /** returns the string for the range label. */
  public String getRangeData(){
    StringBuffer toReturn = new StringBuffer(30);
    if(getResultCount() > 0){
      int position =getPosition();
      toReturn.append(InsightResourceBundleManager.get(
        rangeData,
        new String[]{ (position) + "",
                      (position + getLength()-1) + "",
                      (getResultCount()) + "" }));
    }else{
      toReturn.append(noRangeData);
    }
    return toReturn.toString();
  }

  /** returns the string for the page count label. */
  public String getPageData(){
    StringBuffer toReturn = new StringBuffer(30);
    if(getResultCount() > 0){
      int pageNumber = getPageNumber();
      int totalPages = getPageCount();
      // The singular pattern is used only for a single page; an empty result gives an empty
      // string.
      if(totalPages == 1){
        toReturn.append(InsightResourceBundleManager.get(
            pageData,
            new String[]{ (pageNumber) + "",
                          (totalPages) + "" }));
      }else{
        toReturn.append(InsightResourceBundleManager.get(
          pageDataPlural,
          new String[]{ (pageNumber) + "",
                        (totalPages) + "" }));
      }
    }
    return toReturn.toString();
  }
}
