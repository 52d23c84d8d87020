package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.MatteBorder;

/**
 * 
 * Container for the Wizard
 * 
 */
public class WizardContainer extends JPanel {

    public static final int OUTLINE_PANEL_WIDTH = 150;

    /**
     * Writes a debug message at debug level 2.
     * 
     * @param message
     *                The message to be displayed
     */
    public static void debugOut(String message) {
	debugOut(message, Debug.MEDIUM);
    }

    /**
     * Writes a debug message prefixed with the class name.
     * 
     * @param message
     *                The message to be displayed
     * @param level
     *                The debug level of the debug message
     */
    public static void debugOut(String message, int level) {
	Debug.debugOut("WizardContainer: " + message, level);
    }

    protected Wizard mWizard = null;

    protected Component mOutlinePane = null;

    protected Component mButtonPane = null;

    protected Component mContentPane = null;

    protected JPanel mRightSplit = null;
    
    protected JSplitPane mSplitPane = null;

    /**
     * The Constructor for the WizardContainer.
     * 
     */
    public WizardContainer(Wizard pWizard) {
	super(null);

	mWizard = pWizard;

	// The outline and button panels must exist before constructComponents places them.
	init();

	constructComponents();
    }

    public Component getOutlinePane() {
	return mOutlinePane;
    }

    public Component getButtonPane() {
	return mButtonPane;
    }

    /**
     * Returns the content pane, defaulting to the current step's content.
     * 
     * 
     * @return Component
     */
    public Component getContentPane() {
	// The content pane starts empty and takes the current step's content on first use.
	if (mContentPane == null)
	    setContentPane(mWizard.getCurrentStep().getContent());

	return mContentPane;
    }

    public void setOutlinePane(Component pComponent) {
	mOutlinePane = pComponent;
    }

    public void setButtonPane(Component pComponent) {
	mButtonPane = pComponent;
    }

    public void setContentPane(Component pComponent) {
	mContentPane = pComponent;
    }

    public void doLayout() {
	Insets insets = getInsets();
	int xPos = insets.left;
	int yPos = insets.top;
	int width = getWidth() - insets.left - insets.right;
	int height = getHeight() - insets.top - insets.bottom;
	

 	mSplitPane.setBounds( xPos, yPos, width, height );
        mSplitPane.validate();
    }

    protected void init() {
	setOutlinePane(new WizardOutlinePanel(mWizard));

	setButtonPane(new WizardButtonPanel(mWizard));
    }

    /**
     * Refreshes the outline and rebuilds the container's components.
     * 
     */
    public void updateState() {
	((WizardOutlinePanel) getOutlinePane()).updateState();

	// Every state change rebuilds the split pane from scratch around the current content.
	removeAll();
	constructComponents();
	revalidate();
	repaint();
    }

    protected void constructComponents() {
	// onActive runs on each rebuild, so each navigation call to updateState triggers it again.
	mWizard.getCurrentStep().onActive();

	mWizard.getComponentFactory();

	mRightSplit = new JPanel();
	mRightSplit.setLayout( new BorderLayout() );
	mRightSplit.add( getContentPane(), BorderLayout.CENTER );
	mRightSplit.add( getButtonPane(), BorderLayout.SOUTH );
	MatteBorder guide = new MatteBorder ( 1, 0, 0, 0, Color.black );
	((JPanel)getButtonPane()).setBorder ( guide );
        
	// Map the panes to the container using specified constraints
	mSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getOutlinePane(), mRightSplit);
        // The outline column starts at 150 pixels wide.
        mSplitPane.setDividerLocation(OUTLINE_PANEL_WIDTH);
	mSplitPane.resetToPreferredSizes();

	add(mSplitPane);
    }
}
