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
 * Wizard page with four sort-field and four thumbnail-field combo boxes. All eight share one
 * option list and are laid out in two labelled columns.
 */
public class DefaultFieldPanel extends AbstractWizardPanel
{
	/** The width of the border around this panel's edges. */
	public static final int BORDER_WIDTH = 25;
	
	/** The minimum horizontal spacing to be used between the labels and combo boxes. */
	public static final int MIN_X_SPACING = 15;

	/** The minimum vertical spacing to be used between all components. */
	public static final int MIN_Y_SPACING = 15;
	
	/** The width of the labels beside the combo boxes. */
	public static final int MIN_LABEL_WIDTH = 100;

	/** The minimum width of the combo boxes. */
	public static final int MIN_COMBO_BOX_WIDTH = 100;

	/** The height of the combo boxes. */
	public static final int COMBO_BOX_HEIGHT = 25;

	/** A Debugger. */
    public static void debugOut(String s) {
        debugOut(s, Debug.MEDIUM);
    }
    
    /** A Debugger. */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("DefaultFieldPanel: "+s, level);
	}
	
	protected JLabel mTitleLabel;
	protected JLabel mSortLabel;
	protected JLabel mThumbnailLabel;
	
	protected JComboBox mSortComboBox1;
	protected JComboBox mSortComboBox2;
	protected JComboBox mSortComboBox3;
	protected JComboBox mSortComboBox4;
	
	protected JComboBox mThumbnailComboBox1;
	protected JComboBox mThumbnailComboBox2;
	protected JComboBox mThumbnailComboBox3;
	protected JComboBox mThumbnailComboBox4;
	
	/**
	 * Creates a new instance of a <code>DefaultFieldPanel</code> for use by classes derived from 
	 * a specific implementation of a <code>BasicPersonalCollectionWizard</code>.
	 *
	 * @param pWizard	The wizard to which this panel is associated.
	 */
	public DefaultFieldPanel(Wizard pWizard)
	{
		super(pWizard);
		constructComponents();
	}
	
	/**
	 * Performs the layout of the subcomponents this panel.
	 */
	public void doLayout()
	{
		// For each group, the label sits on the left and its boxes stack below one another,
		// COMBO_BOX_HEIGHT + MIN_Y_SPACING (40 px) apart.
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		
		// Calculate the width to be used by the combo boxes.
		int comboBoxWidth = Math.max(width - MIN_LABEL_WIDTH - insets.right, getIdealComboBoxWidth());
		
		// Layout the title label.
		width = (int)mTitleLabel.getPreferredSize().getWidth();
		height = (int)mTitleLabel.getPreferredSize().getHeight();
		mTitleLabel.setBounds(xPos, yPos, width, height);
		
		// Start below the title label.
		yPos += mTitleLabel.getHeight() +
			MIN_Y_SPACING;

		// Layout the sort field label and combo boxes.
		width = MIN_LABEL_WIDTH;
		// The sort label is given the title label's preferred height, not its own.
		height = (int)mTitleLabel.getPreferredSize().getHeight();
		mSortLabel.setBounds(xPos, yPos, width, height);
		
		xPos += mSortLabel.getWidth() + MIN_X_SPACING;
		width = comboBoxWidth;
		height = COMBO_BOX_HEIGHT;
		mSortComboBox1.setBounds(xPos, yPos, width, height);
		yPos += mSortComboBox1.getHeight() + MIN_Y_SPACING;
		width = comboBoxWidth;
		height = COMBO_BOX_HEIGHT;
		mSortComboBox2.setBounds(xPos, yPos, width, height);
		yPos += mSortComboBox2.getHeight() + MIN_Y_SPACING;
		width = comboBoxWidth;
		height = COMBO_BOX_HEIGHT;
		mSortComboBox3.setBounds(xPos, yPos, width, height);
		yPos += mSortComboBox3.getHeight() + MIN_Y_SPACING;
		width = comboBoxWidth;
		height = COMBO_BOX_HEIGHT;
		mSortComboBox4.setBounds(xPos, yPos, width, height);
		
		// Layout the thumbnail field label and combo boxes.
		xPos = insets.left;
		yPos += mSortComboBox4.getHeight() + MIN_Y_SPACING;
		width = MIN_LABEL_WIDTH;
		height = (int)mThumbnailLabel.getPreferredSize().getHeight();
		mThumbnailLabel.setBounds(xPos, yPos, width, height);
		
		xPos += mThumbnailLabel.getWidth() + MIN_X_SPACING;
		width = comboBoxWidth;
		height = COMBO_BOX_HEIGHT;
		mThumbnailComboBox1.setBounds(xPos, yPos, width, height);
		yPos += mThumbnailComboBox1.getHeight() + MIN_Y_SPACING;
		width = comboBoxWidth;
		height = COMBO_BOX_HEIGHT;
		mThumbnailComboBox2.setBounds(xPos, yPos, width, height);
		yPos += mThumbnailComboBox2.getHeight() + MIN_Y_SPACING;
		width = comboBoxWidth;
		height = COMBO_BOX_HEIGHT;
		mThumbnailComboBox3.setBounds(xPos, yPos, width, height);
		yPos += mThumbnailComboBox3.getHeight() + MIN_Y_SPACING;
		width = comboBoxWidth;
		height = COMBO_BOX_HEIGHT;
		mThumbnailComboBox4.setBounds(xPos, yPos, width, height);
	}
	
	/**
	 * Creates and adds the subcomponents of this panel.
	 */
	protected void constructComponents()
	{
		WizardComponentFactory componentFactory = getComponentFactory();
		EmptyBorder	emptyBorder = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		Border underlineBorder = componentFactory.createUnderlineBorder();			
		
		// Create the components.
		mTitleLabel = componentFactory.createLabel("Select the default thumbnail & sort fields");
		mTitleLabel.setBorder(underlineBorder);
		
		mSortLabel = componentFactory.createLabel("Sort Fields:");
		mThumbnailLabel = componentFactory.createLabel("Thumbnail Fields:");
		
		mSortComboBox1 = componentFactory.createComboBox();
		mSortComboBox2 = componentFactory.createComboBox();
		mSortComboBox3 = componentFactory.createComboBox();
		mSortComboBox4 = componentFactory.createComboBox();
		
		mThumbnailComboBox1 = componentFactory.createComboBox();
		mThumbnailComboBox2 = componentFactory.createComboBox();
		mThumbnailComboBox3 = componentFactory.createComboBox();
		mThumbnailComboBox4 = componentFactory.createComboBox();
			
		// Configure the panel.
		setBorder(emptyBorder);
		
		// Add the components.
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
			
	/**
	 * A helper method to return the width that should be used when displaying all the combo 
	 * boxes that appear on this panel. The goal is to have the widest of the specified combo 
	 * boxes be as wide (in pixels) as it needs to 
	 * be to display its contents and to have all the other combo boxes be as wide
	 * (again, in pixels) as the widest.
	 *
	 * @return		The width to be used to display all the specified combo boxes.
	 */
	protected int getIdealComboBoxWidth()
	{
		// Never smaller than MIN_COMBO_BOX_WIDTH, even when every box is empty.
		int width = MIN_COMBO_BOX_WIDTH;
		width = Math.max(width, (int)mSortComboBox1.getPreferredSize().getWidth());
		width = Math.max(width, (int)mSortComboBox2.getPreferredSize().getWidth());
		width = Math.max(width, (int)mSortComboBox3.getPreferredSize().getWidth());
		width = Math.max(width, (int)mSortComboBox4.getPreferredSize().getWidth());
		width = Math.max(width, (int)mThumbnailComboBox1.getPreferredSize().getWidth());
		width = Math.max(width, (int)mThumbnailComboBox2.getPreferredSize().getWidth());
		width = Math.max(width, (int)mThumbnailComboBox3.getPreferredSize().getWidth());
		width = Math.max(width, (int)mThumbnailComboBox4.getPreferredSize().getWidth());
		return(width);
	}	

	/**
	 * Returns the selection of sort fields.
	 * @return		The currently selected sort fields.
	 */
	protected FieldMapping[] getSelectedSortFields()
	{
		// Always returns four entries in box order. An entry is null where a box has no selection,
		// and the cast throws if an item is not a FieldMapping.
		FieldMapping[] mapping = new FieldMapping[4];
		
		mapping[0] = (FieldMapping )mSortComboBox1.getSelectedItem();
		mapping[1] = (FieldMapping )mSortComboBox2.getSelectedItem();
		mapping[2] = (FieldMapping )mSortComboBox3.getSelectedItem();
		mapping[3] = (FieldMapping )mSortComboBox4.getSelectedItem();
		
		return(mapping);
	}

	/**
	 * Returns the selection of thumbnail fields.
	 * @return		The currently selected thumbnail fields.
	 */
	protected FieldMapping[] getSelectedThumbnailFields()
	{
		FieldMapping[] mapping = new FieldMapping[4];
		
		mapping[0] = (FieldMapping )mThumbnailComboBox1.getSelectedItem();
		mapping[1] = (FieldMapping )mThumbnailComboBox2.getSelectedItem();
		mapping[2] = (FieldMapping )mThumbnailComboBox3.getSelectedItem();
		mapping[3] = (FieldMapping )mThumbnailComboBox4.getSelectedItem();
		
		return(mapping);
	}
		
	/**
	 * Sets the currently available options to be used for selecting default sort and
	 * thumbnail fields.
	 *
	 * @param pOptions		The new set of default field selection options.
	 */
	protected void setFieldOptions(List pOptions)
	{
		// A null list leaves the current options and selections untouched. A non-null list
		// replaces the options in all eight boxes with the same objects, in the same order.
		if (pOptions != null)
		{
			// Clear out the current set of field entries.
			mSortComboBox1.removeAllItems();
			mSortComboBox2.removeAllItems();
			mSortComboBox3.removeAllItems();
			mSortComboBox4.removeAllItems();
			
			mThumbnailComboBox1.removeAllItems();
			mThumbnailComboBox2.removeAllItems();
			mThumbnailComboBox3.removeAllItems();
			mThumbnailComboBox4.removeAllItems();
			
			// Add the new set of field entries.
			Object obj = null;
			for (int i = 0; i < pOptions.size(); i++) {
				obj = pOptions.get(i);
				mSortComboBox1.addItem(obj);
				mSortComboBox2.addItem(obj);
				mSortComboBox3.addItem(obj);
				mSortComboBox4.addItem(obj);
				mThumbnailComboBox1.addItem(obj);
				mThumbnailComboBox2.addItem(obj);
				mThumbnailComboBox3.addItem(obj);
				mThumbnailComboBox4.addItem(obj);
			}
			
			// Re-layout this panel so the combo box widths are updated.
			doLayout();
		}
	}
	
	/**
	 * The array must hold at least four entries, or an ArrayIndexOutOfBoundsException is thrown.
	 * Entries map to the boxes in order.
	 */
	protected void setSelectedSortFields(FieldMapping[] pMapping)
	{
		mSortComboBox1.setSelectedItem(pMapping[0]);
		mSortComboBox2.setSelectedItem(pMapping[1]);
		mSortComboBox3.setSelectedItem(pMapping[2]);
		mSortComboBox4.setSelectedItem(pMapping[3]);
		
		// Re-layout this panel so the combo box widths are updated.
		doLayout();

	}
	
	/**
	 * Same rule as setSelectedSortFields: four entries are needed, applied in order.
	 */
	protected void setSelectedThumbnailFields(FieldMapping[] pMapping)
	{
		mThumbnailComboBox1.setSelectedItem(pMapping[0]);
		mThumbnailComboBox2.setSelectedItem(pMapping[1]);
		mThumbnailComboBox3.setSelectedItem(pMapping[2]);
		mThumbnailComboBox4.setSelectedItem(pMapping[3]);
		
		// Re-layout this panel so the combo box widths are updated.
		doLayout();

	}
	
} // class: DefaultFieldPanel
