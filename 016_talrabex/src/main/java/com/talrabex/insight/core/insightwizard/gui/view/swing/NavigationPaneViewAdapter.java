package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.InsightWizardTask;
import com.talrabex.insight.core.insightwizard.InsightWizardTaskStepComponent;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWButtonEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.NavigationListener;
import com.talrabex.insight.core.insightwizard.gui.iface.NavigationPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.RolloverButton;
import com.talrabex.insight.core.insightwizard.iface.NavigationMap;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.FontDescriptor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
     * A Swing Insight Wizard GUI toolkit implementation of the NavigationPane
     * interface. This class implements a NavigationPane as a JScrollPane in the
     * center of two buttons, a left and a right button. The buttons can be described in
     * the layout using the "type" property. Allowed values are "normal" and "rollover".
     * If "type" is not defined, then the type will be "normal".
     *
     * @see com.talrabex.insight.core.insightwizard.gui.iface.NavigationPane
     */
public class NavigationPaneViewAdapter
        extends PaneViewAdapter
        implements ActionListener, NavigationListener, NavigationPane {

    //static constant sizes of the scroll buttons
    private static final float HEIGHT_RATIO = 0.75f; // default 75% of the bar height
    private static final int BUTTON_WIDTH = 48;
    private static final int BUTTON_HEIGHT = 20;
    private static final Style buttonStyle;
    static{
        buttonStyle = UIMapManager.getStyle("navbutton");
    }

    //buttons to scroll right or left
    protected JButton back, fwd;

    //the navigation map for this application
    protected NavigationMap navMap;

    //current InsightWizardTask
    protected InsightWizardTask currentTask;

    //padding boundaries
    protected Insets insets = new Insets(0,0,0,0);

    //state information for scrolling
    protected boolean firstLayout = true;
    protected int currentMaxX = 0;
    protected int taskButtonWidth = 0;

    //keep track of buttons
    protected ArrayList buttonList = new ArrayList();

    //keeps track of enabled buttons
    protected ArrayList tmpButtonList = new ArrayList();

    protected boolean isRollover;

    /**
     * Default constructor
     * @param uiNode the UINode this view adapts
     * @throws InsightWizardException if an InsightWizard exception occurs
     */
    public NavigationPaneViewAdapter(UINode uiNode) throws InsightWizardException {
        super(uiNode);
        navMap = getUINode().getUIManager().getWizard().getNavigationMap();
        navMap.addNavigationListener(this);
        String buttonType = getAttribute("type");
        isRollover = buttonType != null ? buttonType.equals("rollover") : false;
    }

    /**
     * Creates the container and buttons for this navigation pane
     * @throws InsightWizardException
     */
    public void createUIComponent() throws InsightWizardException{
        // Create a panel with target size tracking.
        setJComponent(new JPanel(){
            public void setBounds(int x, int y, int width, int height) {
                super.setBounds(x,y,width,height);
                // Layout is recomputed on every bounds change of the outer panel; finalizeLayout
                // positions all children by hand, so the panel's layout manager result is
                // overwritten here.
                finalizeLayout();
            }
        });
        addChildComponents();
        getJPanel().add(back = createButton("<<"));
        getJPanel().add(fwd = createButton(">>"));
        getJPanel().add(scrollPane = createScrollPane());

        //set tooltip
        getJScrollPane().setToolTipText(getJPanel().getToolTipText());

        //listen for extra integration events
        listenOnEvent("event_nav_enable", "onNavigationEnable");
        listenOnEvent("event_navbar_item_enable", "onNavigationItemEnable");
    }

    private JButton buildButton(String caption) {
        JButton button = isRollover ?
                         new RolloverButton(caption) :
                         new JButton(caption);

        button.setToolTipText(getJPanel().getToolTipText());

        if (isRollover)
            return button;

        String border = buttonStyle.getBorderStyle();

        if (border != null) {
            button.setBorder(InsightWizardUtils.getBorderStyle(border));
        }

        // set the various colors
        Color color = buttonStyle.getForeground();

        if (color != null) {
            button.setForeground(color);
        }

        color = buttonStyle.getBackground();
        if (color != null) {
            button.setBackground(color);
        }

        color = buttonStyle.getDisabledForeground();
        if (color != null) {
            button.putClientProperty("Button.disabledText", color);
        }
        return button;
    }

    private JButton buildButtonXXX(String caption) {
        JButton button = isRollover ?
                         new RolloverButton(caption) :
                         new JButton(caption);

        button.setToolTipText(getJPanel().getToolTipText());

        if (isRollover)
            return button;

        //set the border style
        String border = getAttribute("buttonborder");
        if(border != null)
            button.setBorder(InsightWizardUtils.getBorderStyle(border));

        //setup colors
        String color = getAttribute("buttonfgcolor");
        if(color != null)
            button.setForeground(InsightWizardUtils.decodeColor(color));

        color = getAttribute("buttonbgcolor");
        if(color != null)
            button.setBackground(InsightWizardUtils.decodeColor(color));

        color = getAttribute("buttondiscolor");
        if(color != null)
            button.putClientProperty("Button.disabledText", InsightWizardUtils.decodeColor(color));

        return button;
    }

    private JButton createButton(String caption) {
        JButton button = buildButton(caption);

        button.addActionListener(this);
        return button;
    }

    private JScrollPane createScrollPane() throws InsightWizardException{
        // Create the actual pane.  Set up the appropriate scroll policies and
        // add the outermost panel into the viewport
        JScrollPane jsPane = new JScrollPane();
        jsPane.setBorder(InsightWizardUtils.getInsetBorder(0));
        jsPane.setViewportBorder(InsightWizardUtils.getInsetBorder(0));
        jsPane.setViewportView(createTaskButtons());
        jsPane.getViewport().setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));
        jsPane.getViewport().getView().setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));

        //setup the scroll policies
        jsPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        return jsPane;
    }


    private JPanel createTaskButtons() throws InsightWizardException{
        //setup the root panel for all the task buttons
        JPanel scrollView = new JPanel();

        //initialize the list
        buttonList.clear();
        tmpButtonList.clear();

        //build the layout buttons from the NavigationMap

        //get all the nodes from the map and build the buttons for any
        // navigation map InsightWizardTask's
        InsightWizardTask[] tasks = navMap.getTaskList();
        for(int ix = 0; ix < tasks.length; ix++){
            if(tasks[ix].isNavMapTask()){
                String title = tasks[ix].getTaskName();

                JButton taskButton = buildButton(title);

                // The button's action carries the task's event; setText follows because setAction
                // replaces the text with the action's name.
                taskButton.setAction((IWButtonEvent)createEvent(3, tasks[ix].getEventID()));
                taskButton.setText(title);

                taskButton.setToolTipText(getJPanel().getToolTipText());

                //find the FontDescriptor's FontMetrics for current Font
                FontDescriptor fontDesc = new FontDescriptor(taskButton.getFont());

                int titleWidth = fontDesc.getFontMetrics().bytesWidth( title.getBytes(),0,title.length());

                //calculate the size of the button to use
                int buttonWidth = Math.min(Math.max(BUTTON_WIDTH*3,titleWidth),BUTTON_WIDTH * 3);
                taskButton.setName(tasks[ix].getUniqueName());
                taskButton.setPreferredSize(new Dimension(buttonWidth,BUTTON_HEIGHT));
                taskButton.setEnabled(tasks[ix].isDefaultEnabled());

                // Buttons enabled at build time are remembered so setNavigationEnabled(true) can
                // restore only those.
                if(taskButton.isEnabled()) //if button is enabled add it to list
                    tmpButtonList.add(taskButton);

                taskButton.addActionListener(this);

                //add button to list
                buttonList.add(taskButton);

                //set the UIObject for the task to its button
                tasks[ix].setUIObject(taskButton);

                scrollView.add(taskButton);
            }
        }

        return scrollView;
    }

    /** Called when the layout needs to be calculated.
     */
    public void finalizeLayout() {

        //get the panel insets
        insets = getJPanel().getInsets();

        Rectangle bounds = getJPanel().getBounds();
        // Buttons are at most BUTTON_HEIGHT tall but shrink to 75% of the bar height on short
        // bars, e.g. a 20 pixel bar gives 15.
        int buttonHeight = Math.min(BUTTON_HEIGHT, Math.round((float)bounds.height * HEIGHT_RATIO));
        int buttonY = (bounds.height - buttonHeight)/2;
        back.setBounds(insets.left,buttonY,BUTTON_WIDTH,buttonHeight);
        fwd.setBounds(bounds.width - (BUTTON_WIDTH+insets.right), buttonY,
                        BUTTON_WIDTH,buttonHeight);

        //basic layout is back button fill, fwd button
        int x = back.getX() + back.getWidth() + insets.left;
        // Width is what lies between the back and forward buttons less the side padding; a very
        // narrow panel can make it negative.
        scrollPane.setBounds(x, insets.top,
                fwd.getX() - ((x + insets.right*2)),
                bounds.height - (insets.top + insets.bottom));

        // Top and bottom are dropped so only horizontal padding feeds button spacing and scroll
        // steps.
        insets = new Insets(0,insets.left, 0, insets.right);
        JPanel scrollView = (JPanel)scrollPane.getViewport().getView();

        int maxX = 0;

        //determine if this is the first layout
        if(firstLayout){
            //set the scroll limits based on the button locations
            //also determine if the back, fwd buttons should be enabled

            //the panel only allows the buttons to be oriented on a horizontal orientation
            //the currentMaxX will be the value for the scroll container.
            //for now this has to be 0
            currentMaxX = 0;

            // Button positions are computed only once per scroll view; after a reset, firstLayout
            // is set true again so the rebuilt view is laid out afresh.
            Component []buttons = scrollView.getComponents();
            for(int ix = 0; ix < buttons.length; ix++){
                //get the current button's dimensions
                if(ix == 0){
                    //all buttons are laid out with the width of the first button
                    taskButtonWidth = (int)buttons[ix].getPreferredSize().getWidth();
                }

                //set the current button's X position
                x = ix * (insets.left + taskButtonWidth);
                buttons[ix].setBounds(x, buttonY, taskButtonWidth, buttonHeight);

                //set the max width for the scroll pane
                maxX = x + buttons[ix].getWidth() +  insets.right;

                // currentMaxX ends at the x of the last enabled button, which bounds how far the
                // forward button may scroll.
                if(buttons[ix].isEnabled())
                    currentMaxX = x;
            }

            //unset the flag
            firstLayout = false;
            scrollView.setBounds(0,0,maxX,scrollPane.getHeight());
        }

        scrollPane.getViewport().setBounds(new Rectangle( 0,0,
                scrollPane.getWidth(), scrollPane.getHeight()));

        //check the enabled state of the back and forward buttons
        setButtonsEnabledState();
        return;
    }

    private void setButtonsEnabledState(){

        Point p = scrollPane.getViewport().getViewPosition();

        //at the begining, disabled
        back.setEnabled(p.x > 0);
        // Forward stays enabled while the right edge of the visible area is short of the right
        // edge of the last enabled button; currentMaxX plus one button width is that edge.
        fwd.setEnabled(p.x + scrollPane.getWidth() < currentMaxX + taskButtonWidth);
    }

    private void scrollForward(){
        // Slide the scroll point over by the width of a button, plus insets.left
        Point scrollPoint = scrollPane.getViewport().getViewPosition();
        // One step moves exactly one button slot, matching the spacing used in finalizeLayout; no
        // upper clamp is applied here, so the forward button state is what stops overscrolling.
        scrollPoint = new Point(scrollPoint.x + (taskButtonWidth + insets.left),scrollPoint.y);
        scrollPane.getViewport().setViewPosition(scrollPoint);

        setButtonsEnabledState();
    }

    private void scrollBackward(){
        // Slide the scroll point back by the width of a button, plus insets.left
        Point scrollPoint = scrollPane.getViewport().getViewPosition();
        scrollPoint = new Point(scrollPoint.x - (taskButtonWidth + insets.left),scrollPoint.y);
        // Backward scrolling is clamped at 0 so the view never starts left of the first button.
        if(scrollPoint.x < 0)
            scrollPoint.x = 0;

        scrollPane.getViewport().setViewPosition(scrollPoint);
        setButtonsEnabledState();
    }

    /** ActionListener implementation */
    public void actionPerformed(ActionEvent e) {

        // Sources are matched by hash code; task buttons also register this listener, so their
        // clicks fall through to the log line.
        if (e.getSource().hashCode() == back.hashCode()) {
            scrollBackward();
        }
        else if (e.getSource().hashCode() == fwd.hashCode()) {
            scrollForward();
        }
        else {
            logInfo("navpane: unknown source");
        }
    }

    //check to determine if we need to reset the scroll container
    private void checkForReset(IWEventBase event)
        throws InsightWizardException
    {
        if(event.getEventID().equals("event_proxy_reset")) {
            // reset the scroll container
            getJPanel().remove(scrollPane);
            getJPanel().add(scrollPane = createScrollPane());

            firstLayout = true;
            finalizeLayout();
            getJPanel().repaint(getJPanel().getBounds());
        }
    }

    public void onNavigate(IWEventBase event) throws InsightWizardException
    {
        IWNavigationEvent evt = (IWNavigationEvent)event;
        // Proxy add, remove and reset events carry no task destination; only reset is acted upon.
        if( !event.getEventID().equals("event_proxy_add") &&
            !event.getEventID().equals("event_proxy_remove") &&
            !event.getEventID().equals("event_proxy_reset"))
        {
            if(evt.getDestination() instanceof InsightWizardTaskStepComponent){
                InsightWizardTaskStepComponent comp = (InsightWizardTaskStepComponent)evt.getDestination();
                comp.getElement();
                currentTask = comp.getParentTask();
                //hide this nav panel unless this is a NavMapTask
                getJComponent().setVisible(currentTask.isNavMapTask());
                if(!currentTask.isNavMapTask())
                    return;

                //if this is a navmap task then get the button
                JButton taskButton = ((JButton)currentTask.getUIObject());
                Rectangle bounds = taskButton.getBounds();
                // Reaching a disabled task enables its button, remembers it and extends the
                // forward scroll limit to it.
                if(!taskButton.isEnabled()){
                    taskButton.setEnabled(true);

                    tmpButtonList.add(taskButton);
                    currentMaxX = bounds.x;
                }

                Rectangle target = new Rectangle(bounds.x - insets.left,
                                                 bounds.y,
                                                 bounds.width  + insets.left,
                                                 bounds.height);
                Point scrollPoint = scrollPane.getViewport().getViewPosition();
                // If the button's right edge is at or past the visible right edge, the view is
                // moved so the button ends just inside it; if it starts left of the view, the view
                // moves so it starts at the left edge.
                if(scrollPoint.x + scrollPane.getWidth() <= bounds.x + bounds.width){
                    //scroll viewport forward so that button is visible
                    scrollPoint = new Point ((bounds.x + bounds.width + insets.left - scrollPane.getWidth()),scrollPoint.y);
                    scrollPane.getViewport().setViewPosition(scrollPoint);

                    setButtonsEnabledState();
                }
                else if(bounds.x < scrollPoint.x){
                    // scroll viewport backwards so that button is visible
                    scrollPoint = new Point(bounds.x - insets.left,scrollPoint.y);
                    scrollPane.getViewport().setViewPosition(scrollPoint);

                    setButtonsEnabledState();
                }

                //now finalize any other tasks....
                if((new Boolean(currentTask.getElement().searchAttributeList("finalize"))).booleanValue()){
                    //disable the buttons before the current one
                    Iterator iter = buttonList.iterator();
                    while(iter.hasNext()){
                        JButton prevButton = (JButton)iter.next();
                        if(prevButton.equals(taskButton))
                            break;
                        else{
                            prevButton.setEnabled(false);
                            tmpButtonList.remove(prevButton);
                        }
                    }
                }
            }
        }
        else{
            //check for event and reset component
            checkForReset(event);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //   NavigationPane Interface methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
    * Enables, disables, or re-enables all buttons in the navigation pane.
    *
    * @param enabled true to enable all buttons, false to disable them all.
    */
    public void setNavigationEnabled(boolean enabled)
    {
        Iterator iter = buttonList.iterator();
        while(iter.hasNext()){
            JButton tmpButton = (JButton)iter.next();

            if(!enabled) // disable all buttons
                tmpButton.setEnabled(false);
            else{//however only those that were previously enabled
                tmpButton.setEnabled(tmpButtonList.contains(tmpButton));
            }
        }
    }

    /**
    * Enables or disables only those buttons specified.
    *
    * @param items an array containing the names of the tasks (found in the nav map) to change.
    * @param enabled true to enable the specified buttons, false to disable them.
    */
    public void setNavigationItemsEnabled(String[] items, boolean enabled)
    {
        // A null items array fails here; duplicate names are harmless.
        Set set = new HashSet(Arrays.asList(items));

        Iterator iter = buttonList.iterator();
        while(iter.hasNext()){

            JButton tmpButton = (JButton)iter.next();

            String buttonName = tmpButton.getName();
            // Only the part after the last dot of a button's unique name is compared with the
            // given item names.
            if(buttonName.lastIndexOf(".") >= 0)
                buttonName = buttonName.substring(buttonName.lastIndexOf(".") + 1);

            //only work item in the array
            if(set.contains(buttonName)){
                tmpButton.setEnabled(enabled);

                //keep the temp list in step so the button keeps this state after
                //un-disabling of the whole panel
                if(!enabled)
                    tmpButtonList.remove(tmpButton);
                else if(!tmpButtonList.contains(tmpButton))
                    tmpButtonList.add(tmpButton);
            }
        }
    }

    public boolean preEventNotification(IWEventBase event) {return true;}

    public void postEventNotification(IWEventBase event,boolean delivered){};
}
