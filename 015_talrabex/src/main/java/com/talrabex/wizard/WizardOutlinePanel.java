/*
 * Lists the wizard's steps as numbered text labels stacked down the left side, with the current
 * step underlined. The labels are made by the component factory in constructComponents and placed
 * by doLayout. updateState remakes them after the current step changes.
 */
package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.awt.Insets;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.border.Border;

public class WizardOutlinePanel
    extends AbstractWizardPanel
{
    public static final int BORDER_WIDTH = 25;
    public static final int MIN_X_SPACING = 15;
    public static final int MIN_Y_SPACING = 15;
    public static final int MIN_LABEL_WIDTH = 100;
    public static final int MIN_LABEL_HEIGHT = 40;

    public static void debugOut (String message) {
        debugOut(message, 2);
    }

    public static void debugOut (String message, int debugLevel) {
        Debug.debugOut("WizardOutlinePanel: " + message, debugLevel);
    }

    public void doLayout() {
        Insets insetUtil = getInsets();
        int xOffset = insetUtil.left;
        int yOffset = insetUtil.top;

        int paneWidth = (getWidth() - insetUtil.left - insetUtil.right);
        int paneHeight = (getHeight() - insetUtil.top - insetUtil.bottom);

        int panelWidth = (paneWidth);
        int panelHeight = (paneHeight);
        int i = 0;
        int newXOffset = xOffset;
        int newYOffset = yOffset;
        int newWidth = 0;
        int newHeight = 0;
        int areaHeight = 0;
        int areaWidth = 0;
        JTextArea area = null;
        Vector labels = (Vector)getStepLabels();

        newHeight = 0;

        for(i = 0; i < labels.size(); i++) {
            area = (JTextArea)labels.get(i);

            // Each label starts 15 pixels below the bottom of the previous one. With a top inset
            // of 0 the first is at y 15, and if it is 20 tall the second is at 15 + 20 + 15 = 50.
            // The x position is always 15, whatever the left inset.
            newYOffset += newHeight + MIN_Y_SPACING;
            newXOffset = (MIN_X_SPACING);

            // Labels keep their preferred size, and nothing shrinks them to the width of the
            // panel.
            newWidth = ((int)area.getPreferredSize().getWidth());
            newHeight = ((int)area.getPreferredSize().getHeight());

            area.setBounds(newXOffset, newYOffset,
                           newWidth, newHeight);
        }
    }

    protected void constructComponents() {
        WizardComponentFactory fac = mWizard.getComponentFactory();

        Border bevelBorder = fac.createUnderlineBorder();

        JTextArea step = null;
        Vector labels = new Vector();
        Vector steps = (Vector)getSteps();
        WizardStep compareStep = getCurrentStep();

        for (int i = 0; i < steps.size(); i++) {
            // Numbers start at 1, so a first step named Intro reads "1. Intro", and the factory's
            // result must be a JTextArea for the cast to work. The current step is matched by
            // identity rather than by name, so only the very object returned as current gets the
            // underline.
            step = (JTextArea)fac.createTextAreaLabel((String)((i + 1) + ". " + ((WizardStep)steps.get(i)).getName()));

            // The current step is marked with an underline.
            if (compareStep == (WizardStep)steps.get(i))
                step.setBorder(bevelBorder);

            labels.add(step);
            add(step);
        }

        setStepLabels(labels);
    }

    public void updateState() {
        removeAll();
        constructComponents();
        revalidate();
        repaint();
    }

    public Collection getStepLabels() {
        return mStepLabels;
    }

    public void setStepLabels(Collection labels) {
        mStepLabels = labels;
    }

    protected Collection mStepLabels = null;

    public WizardOutlinePanel(Wizard wizard) {
        super(wizard);

        constructComponents();
    }
}
