/*
 * Top-level wizard panel: a split pane with the step outline on the left and, on the right, the
 * current step's content above the button panel. The outline and button panels are made once,
 * before the split pane is first built, and are reused. updateState throws away the split pane and
 * rebuilds it around whatever content pane was last set. The wizard needs its component factory
 * and a current step before this is constructed, since both are used during construction.
 */
package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.MatteBorder;

public class WizardContainer
    extends JPanel
{
    public static final int OUTLINE_PANEL_WIDTH = 150;

    public static void debugOut (String message) {
        debugOut(message, 2);
    }

    public static void debugOut (String message, int debugLevel) {
        Debug.debugOut("WizardContainer: " + message, debugLevel);
    }

    public Component getOutlinePane() {
        return mOutlinePane;
    }

    public Component getButtonPane() {
        return mButtonPane;
    }

    /**
     * Falls back to the current step's content when no content pane has been set yet.
     */
    public Component getContentPane() {
        if (mContentPane == null)
            setContentPane(mWizard.getCurrentStep().getContent());

        return mContentPane;
    }

    public void setOutlinePane(Component outlinePane) {
        mOutlinePane = outlinePane;
    }

    public void setButtonPane(Component buttonPane) {
        mButtonPane = buttonPane;
    }

    public void setContentPane(Component contentPane) {
        mContentPane = contentPane;
    }

    public void doLayout() {
        Insets insetUtil = getInsets();
        int xOffset = insetUtil.left;
        int yOffset = insetUtil.top;

        int paneWidth = (getWidth() - insetUtil.left - insetUtil.right);
        int paneHeight = (getHeight() - insetUtil.top - insetUtil.bottom);

        // Under the null layout, the split pane is sized by hand to fill the area inside the
        // insets.
        mSplitPane.setBounds(xOffset, yOffset, paneWidth, paneHeight);
        mSplitPane.validate();
    }

    public WizardContainer(Wizard wizard) {
        super();

        super.setLayout(null);

        mWizard = wizard;

        init();
        constructComponents();
    }

    protected void init() {
        setOutlinePane(new WizardOutlinePanel(mWizard));
        setButtonPane(new WizardButtonPanel(mWizard));
    }

    /**
     * Refreshes the outline before rebuilding, so the new split pane shows the new current step
     * underlined.
     */
    public void updateState() {
        ((WizardOutlinePanel)getOutlinePane()).updateState();
        removeAll();
        constructComponents();
        revalidate();
        repaint();
    }

    protected void constructComponents() {
        WizardStep step = mWizard.getCurrentStep();

        // onActive runs on every rebuild, not only when the step first appears, so each
        // updateState calls it again.
        step.onActive();

        WizardComponentFactory fac = mWizard.getComponentFactory();

        mRightSplit = new JPanel();
        mRightSplit.setLayout(new BorderLayout());
        mRightSplit.add(getContentPane(), BorderLayout.CENTER);
        mRightSplit.add(getButtonPane(), BorderLayout.SOUTH);

        // A one-pixel black line on the top edge only, which separates the content from the
        // buttons.
        MatteBorder outline = new MatteBorder(1, 0, 0, 0, Color.black);

        ((JPanel)getButtonPane()).setBorder(outline);

        mSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getOutlinePane(), mRightSplit);
        mSplitPane.setDividerLocation(OUTLINE_PANEL_WIDTH);
        mSplitPane.resetToPreferredSizes();

        add(mSplitPane);
    }

    protected Wizard mWizard = null;
    protected Component mOutlinePane = null;
    protected Component mButtonPane = null;
    protected Component mContentPane = null;
    protected JPanel mRightSplit = null;
    protected JSplitPane mSplitPane = null;
}
