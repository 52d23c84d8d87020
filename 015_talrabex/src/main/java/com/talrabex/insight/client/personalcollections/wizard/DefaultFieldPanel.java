package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardComponentFactory;

import java.awt.Insets;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * This panel lets the user select the default sort fields and thumbnail fields.
 */
public class DefaultFieldPanel extends AbstractWizardPanel
{
	//---------------------------------------------------------------------------------------
	// Constants
	//---------------------------------------------------------------------------------------


	/**
	 * The spacing of the panel's border in pixels
	 */
	public static final int BORDER_WIDTH = 25;


	/**
	 * The minimum spacing between the horizontal edges of components at layout time in pixels.
	 */
	public static final int MIN_X_SPACING = 15;


	/**
	 * The minimum spacing between the vertical edges of components at layout time in pixels.
	 */
	public static final int MIN_Y_SPACING = 15;


	/**
	 * The minimum horizontal size in pixels of various lables at layout time
	 */
	public static final int MIN_LABEL_WIDTH = 100;


	/**
	 * The minimum horizontal size in pixels of various combo boxes at layout time
	 */
	public static final int MIN_COMBO_BOX_WIDTH = 100;


	/**
	 * The vertical size in pixels of various combo boxes at layout time
	 */
	public static final int COMBO_BOX_HEIGHT = 25;




	//---------------------------------------------------------------------------------------
	// Attributes
	//---------------------------------------------------------------------------------------

	/*
	 * The labels used to prompt for data
	 */
	protected JLabel
	mTitleLabel,
	mSortLabel,
			mThumbnailLabel;


	/*
	 * The combo boxes used to let admins select fields.
	 */
	protected JComboBox
	mSortComboBox1,
			mSortComboBox2,
			mSortComboBox3,
			mSortComboBox4,
			mThumbnailComboBox1,
			mThumbnailComboBox2,
			mThumbnailComboBox3,
			mThumbnailComboBox4;



	//---------------------------------------------------------------------------------------
	// Debug Output
	//---------------------------------------------------------------------------------------


	/**
	 * Debug output through the Debug object, of course.
	 *
	 * @param aText The text to output.
	 */
	public static void debugOut(String aText)
	{
		debugOut(aText, 2);
	}

	/**
	 * Debug output through the Debug object, of course.
	 *
	 * @param aText The text to output.
	 * @param aDebugLevel The level of output.
	 */
	public static void debugOut(String aText, int aDebugLevel)
	{
		Debug.debugOut("DefaultFieldPanel: " + aText, aDebugLevel);
	}


	//---------------------------------------------------------------------------------------
	// Initialization
	//---------------------------------------------------------------------------------------


	/**
	 * Constructor
	 *
	 * @param aWizard The wizard (the next class up in the hierarchy).
	 */
	public DefaultFieldPanel(Wizard aWizard)
	{
		// Components are built before any layout call, since doLayout reads every combo box.
		super(aWizard);

		// construct any components needed by the panel.
		constructComponents();
	}


	/**
	 * doLayout();  This method re-lays out components such that they meet all layout requirements properly.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();

		// get some key dimensions in the panel, used to do pixel layout:
		int xAt = insets.left;  // start at the upper-left corner of the panel
		int yAt = insets.top; // start at the upper-left corner of the panel
		int totalWidth = getWidth() - insets.left - insets.right;
		int totalHeight = getHeight() - insets.top - insets.bottom;

		//calc the width of the longest combo box
		int comboBoxWidth = Math.max((totalWidth - MIN_LABEL_WIDTH - insets.right), getIdealComboBoxWidth());

		// now compute bounds for the title label
		int titleWidth = (int)mTitleLabel.getPreferredSize().getWidth();
		int titleHeight = (int)mTitleLabel.getPreferredSize().getHeight();
		mTitleLabel.setBounds(xAt, yAt, titleWidth, titleHeight);
		yAt += mTitleLabel.getHeight() + MIN_Y_SPACING;  // jump past the title label

		// do layout of the sort data
		int sortLabelWidth = MIN_LABEL_WIDTH;
		// The sort label's height is taken from the title label's preferred size, not its own.
		int sortLabelHeight = (int)mTitleLabel.getPreferredSize().getHeight();
		mSortLabel.setBounds(xAt, yAt, sortLabelWidth, sortLabelHeight);
		// Combo boxes start 115 pixels right of the left inset: a 100-pixel label plus 15 pixels
		// of spacing.
		xAt += mSortLabel.getWidth() + MIN_X_SPACING;  // jump past the data label
		mSortComboBox1.setBounds(xAt, yAt, comboBoxWidth, COMBO_BOX_HEIGHT);
		yAt += mSortComboBox1.getHeight() + MIN_Y_SPACING;  // jump below the combo box
		mSortComboBox2.setBounds(xAt, yAt, comboBoxWidth, COMBO_BOX_HEIGHT);
		yAt += mSortComboBox2.getHeight() + MIN_Y_SPACING;  // jump below the combo box
		mSortComboBox3.setBounds(xAt, yAt, comboBoxWidth, COMBO_BOX_HEIGHT);
		yAt += mSortComboBox3.getHeight() + MIN_Y_SPACING;  // jump below the combo box
		mSortComboBox4.setBounds(xAt, yAt, comboBoxWidth, COMBO_BOX_HEIGHT);

		// do layout of the thumbnail data
		xAt = insets.left;
		// Each combo row steps 40 pixels down: 25 pixels of height plus 15 of spacing.
		yAt += mSortComboBox4.getHeight() + MIN_Y_SPACING;  // jump below the combo box
		int usageLabelWidth = MIN_LABEL_WIDTH;
		int usageLabelHeight = (int)mThumbnailLabel.getPreferredSize().getHeight();
		mThumbnailLabel.setBounds(xAt, yAt, usageLabelWidth, usageLabelHeight);
		xAt += mThumbnailLabel.getWidth() + MIN_X_SPACING;  // jump past the data label
		mThumbnailComboBox1.setBounds(xAt, yAt, comboBoxWidth, COMBO_BOX_HEIGHT);
		yAt += mThumbnailComboBox1.getHeight() + MIN_Y_SPACING;  // jump below the combo box
		mThumbnailComboBox2.setBounds(xAt, yAt, comboBoxWidth, COMBO_BOX_HEIGHT);
		yAt += mThumbnailComboBox2.getHeight() + MIN_Y_SPACING;  // jump below the combo box
		mThumbnailComboBox3.setBounds(xAt, yAt, comboBoxWidth, COMBO_BOX_HEIGHT);
		yAt += mThumbnailComboBox3.getHeight() + MIN_Y_SPACING;  // jump below the combo box
		mThumbnailComboBox4.setBounds(xAt, yAt, comboBoxWidth, COMBO_BOX_HEIGHT);
	}



	//--------------------------------------------------------------------------------------------------
	// Helper Methods
	//--------------------------------------------------------------------------------------------------


	/**
	 * Constructs & initialized all the components used by this panel.
	 */
	protected void constructComponents()
	{
		// get a ref to the component builer (factory) used to construct components at wizard runtime
		WizardComponentFactory wcf = getComponentFactory();

		// create some border objects:
		Border emptyBorder = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		Border lineBorder = wcf.createUnderlineBorder();

		// contruct some components for our layout:
		mTitleLabel = wcf.createLabel("Select the default thumbnail & sort fields");
		mTitleLabel.setBorder(lineBorder);

		mSortLabel = wcf.createLabel("Sort Fields:");
		mThumbnailLabel = wcf.createLabel("Thumbnail Fields:");

		mSortComboBox1 = wcf.createComboBox();
		mSortComboBox2 = wcf.createComboBox();
		mSortComboBox3 = wcf.createComboBox();
		mSortComboBox4 = wcf.createComboBox();
		mThumbnailComboBox1 = wcf.createComboBox();
		mThumbnailComboBox2 = wcf.createComboBox();
		mThumbnailComboBox3 = wcf.createComboBox();
		mThumbnailComboBox4 = wcf.createComboBox();

		setBorder(emptyBorder);

		// add components to the panel:
		add(mTitleLabel);
		add(mSortLabel);
		add(mThumbnailLabel);

		add(mSortComboBox1);
		add(mSortComboBox2);
		add(mSortComboBox3);
		add(mSortComboBox4);

		add(mThumbnailComboBox1);
		add(mThumbnailComboBox2);
		add(mThumbnailComboBox3);
		add(mThumbnailComboBox4);
	}


	/*
	 * This method determines the ideal width of the combo boxes
	 * based on the combo boxes with the longest options
	 */
	protected int getIdealComboBoxWidth()
	{
		// This is the largest preferred width among the eight combo boxes, with a floor of 100
		// pixels, so it grows with the longest option text.
		int width = 
			Math.max(Math.max(
				Math.max(MIN_COMBO_BOX_WIDTH,
				(int)mSortComboBox1.getPreferredSize().getWidth()),
				(int)mSortComboBox2.getPreferredSize().getWidth()), 
				Math.max((int)mSortComboBox3.getPreferredSize().getWidth(),
				(int)mSortComboBox4.getPreferredSize().getWidth()));

		width = Math.max(Math.max(Math.max(Math.max(width,
									   (int)mThumbnailComboBox1.getPreferredSize().getWidth()),
									   (int)mThumbnailComboBox2.getPreferredSize().getWidth()),
									   (int)mThumbnailComboBox3.getPreferredSize().getWidth()),
									   (int)mThumbnailComboBox4.getPreferredSize().getWidth());

		return width;
	}



	/**
	 * getSelectedSortFields()
	 *
	 * @return The selected sort fields as FieldMappings in an array, going from 1 - 4.
	 */
	protected FieldMapping[] getSelectedSortFields()
	{
		// Slots 0 to 3 match combo boxes 1 to 4; an empty box gives a null entry.
		FieldMapping[] fieldMappingDefs = new FieldMapping[4];

		// Each cast throws ClassCastException if a box holds anything but FieldMappings.
		fieldMappingDefs[0] = (FieldMapping)mSortComboBox1.getSelectedItem();
		fieldMappingDefs[1] = (FieldMapping)mSortComboBox2.getSelectedItem();
		fieldMappingDefs[2] = (FieldMapping)mSortComboBox3.getSelectedItem();
		fieldMappingDefs[3] = (FieldMapping)mSortComboBox4.getSelectedItem();

		return fieldMappingDefs;
	}

	/**
	 * getSelectedThumbnailFields()
	 *
	 * @return The selected thumbnail fields as FieldMappings in an array, going from 1 - 4.
	 */
	protected FieldMapping[] getSelectedThumbnailFields()
	{
		FieldMapping[] fieldMappingDefs = new FieldMapping[4];

		fieldMappingDefs[0] = (FieldMapping)mThumbnailComboBox1.getSelectedItem();
		fieldMappingDefs[1] = (FieldMapping)mThumbnailComboBox2.getSelectedItem();
		fieldMappingDefs[2] = (FieldMapping)mThumbnailComboBox3.getSelectedItem();
		fieldMappingDefs[3] = (FieldMapping)mThumbnailComboBox4.getSelectedItem();

		return fieldMappingDefs;
	}


	/**
	 * setFieldOptions(List aFields)
	 *
	 * @param aFields A list of the fields offered in every combo box.
	 */
	protected void setFieldOptions(List aFields)
	{
		// A null list leaves the current options alone; an empty list clears every box.
		if (aFields != null)
		{
			mSortComboBox1.removeAllItems();
			mSortComboBox2.removeAllItems();
			mSortComboBox3.removeAllItems();
			mSortComboBox4.removeAllItems();

			mThumbnailComboBox1.removeAllItems();
			mThumbnailComboBox2.removeAllItems();
			mThumbnailComboBox3.removeAllItems();
			mThumbnailComboBox4.removeAllItems();

			Object item = null;

			// The same list is put in all eight boxes in the same order, so any box can pick any
			// field.
			for (int i = 0; i < aFields.size(); i++)
			{
				item = aFields.get(i);

				mSortComboBox1.addItem(item);
				mSortComboBox2.addItem(item);
				mSortComboBox3.addItem(item);
				mSortComboBox4.addItem(item);

				mThumbnailComboBox1.addItem(item);
				mThumbnailComboBox2.addItem(item);
				mThumbnailComboBox3.addItem(item);
				mThumbnailComboBox4.addItem(item);

			}//end for (int i = 0; i < aFields.size(); i++)

			// Layout is redone because the preferred combo widths change with the new options.
			doLayout();
		}
	}


	/**
	 * setSelectedSortFields(FieldMapping[] aSelectedFieldMappings)
	 *
	 * @param aSelectedFieldMappings The FieldMappings to set as the selected sort fields.
	 */
	protected void setSelectedSortFields(FieldMapping[] aSelectedFieldMappings)
	{
		// The array needs at least four entries. An item not in a box's list does not change that
		// box's selection in a non-editable combo box.
		mSortComboBox1.setSelectedItem(aSelectedFieldMappings[0]);
		mSortComboBox2.setSelectedItem(aSelectedFieldMappings[1]);
		mSortComboBox3.setSelectedItem(aSelectedFieldMappings[2]);
		mSortComboBox4.setSelectedItem(aSelectedFieldMappings[3]);

		doLayout();
	}


	
	/**
	 * setSelectedThumbnailFields(FieldMapping[] aSelectedFieldMappings)
	 *
	 * @param aSelectedFieldMappings The FieldMappings to set as the selected thumbnail fields.
	 */
	protected void setSelectedThumbnailFields(FieldMapping[] aSelectedFieldMappings)
	{
		mThumbnailComboBox1.setSelectedItem(aSelectedFieldMappings[0]);
		mThumbnailComboBox2.setSelectedItem(aSelectedFieldMappings[1]);
		mThumbnailComboBox3.setSelectedItem(aSelectedFieldMappings[2]);
		mThumbnailComboBox4.setSelectedItem(aSelectedFieldMappings[3]);

		doLayout();
	}



}
