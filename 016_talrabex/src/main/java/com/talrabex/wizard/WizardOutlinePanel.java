/*
 * Builds one numbered text-area label per wizard step, underlines the current step's label, and
 * stacks the labels down the panel. constructComponents creates the labels through the wizard's
 * component factory, adds them to the panel and stores them as the step-label collection. doLayout
 * reads that collection to place each label. updateState discards all children and rebuilds, so
 * after each call the labels match the wizard's steps and current step.
 */
package com.talrabex.wizard;

import com.talrabex.insight.server.Debug;

import java.awt.Insets;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 * This panel displays a numbered list of the steps of the enclosing
 * wizard, with the current step underlined.
 *
 */
public class WizardOutlinePanel extends AbstractWizardPanel
{
	//
	// Constants
	//
	
	public static final int BORDER_WIDTH	  		= 25;
	public static final int MIN_X_SPACING  		= 15;
	public static final int MIN_Y_SPACING  		= 15;
	public static final int MIN_LABEL_WIDTH 		= 100;
	public static final int MIN_LABEL_HEIGHT		= 40;

	public static void debugOut(String pMessage)
	{
		debugOut(pMessage, Debug.MEDIUM);
	}

	public static void debugOut(String pMessage, int pLevel)
	{
		Debug.debugOut("WizardOutlinePanel: " + pMessage, pLevel);
	}

	//
	// Data Members
	//

	protected Collection mStepLabels = null; // a collection of JTextAreas that are labels of the steps
	
	//
	// Public Constructors
	//
	
	public WizardOutlinePanel(Wizard pWizard)
	{
		super(pWizard);

		// Labels are built right away, so the wizard's steps and component factory must be usable
		// when the panel is constructed.
		constructComponents();
	}
	
	//
	// Public Methods
	//
	
	public void doLayout()
	{
		Insets theInsets = getInsets();
		
		int xPos = theInsets.left;
		int yPos = theInsets.top;
		int width = getWidth() - theInsets.left - theInsets.right;
		int height = getHeight() - theInsets.top - theInsets.bottom;
		
		int panelWidth = width;
		int panelHeight = height;
		
		// The cast holds because constructComponents stores a Vector; with no steps the loop
		// places nothing.
		Vector theLabels = (Vector)getStepLabels();
		JTextArea aLabel = null;
		
		int previousWidth = 0;
		int previousHeight = 0;
	
		for(int i=0; i<theLabels.size(); i++)
		{
			aLabel = (JTextArea)theLabels.get(i);
			
			// Layout the label
	
			xPos = MIN_X_SPACING;
			// x ignores the left inset, and each label sits MIN_Y_SPACING below the previous one's
			// bottom: with top inset 0 and 40-pixel labels, y is 15, then 70.
			yPos = yPos + previousHeight + MIN_Y_SPACING;
			width = (int)aLabel.getPreferredSize().getWidth();
			height = (int)aLabel.getPreferredSize().getHeight();

			aLabel.setBounds(xPos, yPos, width, height);
	
			previousWidth = width;
			previousHeight = height;
		
		}
	}
	
	//
	// Protected Methods and Functions
	//
	
	protected void constructComponents()
	{
		WizardComponentFactory componentFactory = mWizard.getComponentFactory();
		
		Border underline = componentFactory.createUnderlineBorder();
		
		JTextArea aLabel = null;
		
		WizardStep aStep = null;
		
		// Create a numbered label for each step
		
		Vector theComponents = new Vector();
	
		Vector theSteps = (Vector)getSteps();
		WizardStep currentStep = getCurrentStep();

		for(int i=0; i<theSteps.size(); i++)
		{
			aStep = (WizardStep)theSteps.get(i);
			// Numbering starts at 1, so index 0 shows as "1. " followed by the step name.
			aLabel = componentFactory.createTextAreaLabel((i+1) + ". "
								+ aStep.getName());
				
			// This is an identity comparison, so only the step object returned as current is
			// underlined.
			if(currentStep == aStep)
			{
				aLabel.setBorder(underline);
			}
			
			theComponents.add(aLabel);
			add(aLabel);
		}

		setStepLabels(theComponents);
	}
	
	public void updateState()
	{
		// Old labels are removed first; otherwise each rebuild would add a second set of labels.
		removeAll();
		constructComponents();
		
		revalidate();
		repaint();
	}

	// Data Member Accessors

	public Collection getStepLabels() { return mStepLabels; }
	public void setStepLabels(Collection pLabels) { mStepLabels = pLabels; }
	
}
