/*
 * Provides the form that the template field editor uses to view and change one field mapping at a
 * time inside the personal collection wizard. The components are built once at construction.
 * doLayout places them by hand as a two-column grid of fixed-width labels and stretching inputs,
 * and getPreferredSize adds up their sizes so an enclosing scroll pane knows how tall the form is.
 * Values come in from the editor panel's active FieldMapping through setComponentsFromFieldMapping
 * or resetComponentsForNewField, and go back out through getFieldMappingFromComponents. The wizard
 * converts the mapping's integer codes to and from the combo box strings. The Is Date row is
 * created only when the wizard reports isIsDateEnabled, and every method that touches that label
 * or check box checks the same flag first.
 */
package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldMappingGroup;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardComponentFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

/**
 * The panel itself is the container. All labels and inputs are added straight to it and placed by
 * the overridden doLayout, which takes the place of a layout manager's placement.
 */
public class TemplateFieldEditorComponentPanel extends AbstractWizardPanel
{
    /**
     * Logs at Debug.MEDIUM by passing the message to the two-argument overload, so callers that
     * don't care about the level get one default.
     */
    public static void debugOut(String pMes)
    {
        debugOut(pMes, Debug.MEDIUM);
    }

    /**
     * Puts the class name before each message so this panel's log lines can be told apart, and
     * passes the level to Debug unchanged.
     */
    public static void debugOut(String pMes, int pLevel)
    {
        Debug.debugOut("TemplateFieldEditorComponentPanel: " + pMes, pLevel);
    }

    /**
     * Empty space around the form. getPreferredSize counts it twice in each direction: left and
     * right, top and bottom.
     */
    public static final int BORDER_WIDTH = 25;
    /**
     * Horizontal gap placed before the label column, between a label and its input, and after the
     * input. Three of these are subtracted when an input's width is worked out.
     */
    public static final int MIN_X_SPACING = 15;
    /**
     * Vertical gap after each text and combo row, so each of those rows moves yPos down by
     * MIN_COMPONENT_HEIGHT plus this, 40 pixels in all.
     */
    public static final int MIN_Y_SPACING = 15;
    /**
     * Smaller gap used between the check box rows, so each of those rows moves down by 25 plus 5,
     * 30 pixels.
     */
    public static final int MIN_Y_SPACING_BETWEEN_CHECK_BOX = 5;
    /**
     * Fixed width of the label column. Every label gets exactly this width whatever its text, and
     * inputs start this far plus one gap to its right.
     */
    public static final int MIN_LABEL_WIDTH = 200;
    public static final int MIN_COMPONENT_WIDTH = 100;
    /**
     * Height given to every text field and combo box. It is also the row step for the check box
     * rows, even though the check boxes themselves take their preferred height.
     */
    public static final int MIN_COMPONENT_HEIGHT = 25;
    /**
     * Widest vertical scroll bar measured so far. It only grows, so once a width has been measured
     * it stays reserved on later layouts.
     */
    protected int mScrollBarWidth = 0;
    /**
     * Recorded on each doLayout pass: the inner width minus the reserved scroll bar width, and the
     * inner height.
     */
    protected int mPanelWidth;
    protected int mPanelHeight;

    // Labels
    protected JLabel mFieldNameLabel;
    protected JLabel mDisplayNameLabel;
    protected JLabel mDescriptionUrlLabel;
    protected JLabel mFieldTypeLabel;
    protected JLabel mStringTypeLabel;
    protected JLabel mSelectListLabel;
    protected JLabel mFieldSetLabel;
    protected JLabel mThumbnailCaptionLabel;
    protected JLabel mSortFieldLabel;
    protected JLabel mSearchableLabel;
    protected JLabel mIsPickedLabel;
    protected JLabel mIsDateLabel;

    // Components
    protected JTextField mFieldNameTextField;
    protected JTextField mDisplayNameTextField;
    protected JTextField mDescriptionUrlTextField;
    protected JComboBox mFieldTypeComboBox;
    protected JComboBox mStringTypeComboBox;
    protected JComboBox mSelectListComboBox;
    protected JComboBox mFieldSetComboBox;
    protected JCheckBox mThumbnailCaptionCheckBox;
    protected JCheckBox mSortFieldCheckBox;
    protected JCheckBox mSearchableCheckBox;
    protected JCheckBox mIsPickedCheckBox;
    protected JCheckBox mIsDateCheckBox;

    // The Editor that is using this component to facilitate editing field mappings
    protected TemplateFieldEditorPanel mEditorPanel;

    /************************************************************************
    *   Public Methods
    *************************************************************************/
    public TemplateFieldEditorComponentPanel(Wizard pWizard,
                                             TemplateFieldEditorPanel pEditorPanel)
    {
        // Every method later casts getWizard() to BasicPersonalCollectionWizard, so the wizard
        // given here must be of that type.
        super(pWizard);

        // Keep a reference to the editor panel
        mEditorPanel = pEditorPanel;

        // Builds and adds every component and leaves the inputs disabled, so the form can't be
        // edited until enableComponents(true) is called.
        constructComponents();
    }


    // --------------------------------------------------------------
	/**
	 *  This is called upon layout.
	 */
    public void doLayout()
    {
        // get all the insets
        Insets inset = getInsets();

        // Starts at the top-left corner inside the insets. width and height hold the inner area
        // and are then reused as scratch values for each component's size, which is why panelWidth
        // keeps its own copy of the inner width.
        int
            xPos      = inset.left,
            yPos      = inset.top,
            width     = getWidth() - inset.left - inset.right,
            height    = getHeight() - inset.top - inset.bottom,
            panelWidth = width,
            panelHeight = height;

        Component parent;
        JScrollBar scrollBar = null;

        parent = getParent();
        // When the panel is the view of a JScrollPane, its parent is the viewport and the
        // viewport's parent is the scroll pane. A scroll bar width is measured only in that case.
        if (parent instanceof JViewport)
        {
            Component grandParent = ((JViewport)parent).getParent();
            if (grandParent instanceof JScrollPane)
            {
                // Only the vertical bar is measured, because it is the one that takes width away
                // from the form.
                scrollBar = ((JScrollPane)grandParent).getVerticalScrollBar();
                // A scroll bar that hasn't been laid out yet reports width 0. Math.max keeps the
                // largest width measured, so such a pass does not shrink the reserved space.
                mScrollBarWidth = Math.max(mScrollBarWidth, scrollBar.getWidth());
            }
        }

        // record the space available for layout
        mPanelWidth = width - mScrollBarWidth;
        mPanelHeight = height;

        // Moves the first row in by one gap from the inner top-left corner. With zero insets the
        // Field Name row starts at (15, 15).
        xPos += MIN_X_SPACING;
        yPos += MIN_Y_SPACING;

        // Field Name
        width = MIN_LABEL_WIDTH;
        // Labels take their own preferred height but the fixed 200-pixel column width, so longer
        // label text is shortened to fit those bounds.
        height = (int)mFieldNameLabel.getPreferredSize().getHeight();
        mFieldNameLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        // The input fills the rest of the row: inner width minus the label column, three gaps and
        // the reserved scroll bar. For example, with an inner width of 600 and a 16-pixel bar, x =
        // 15 + 200 + 15 = 230 and width = 600 - 200 - 45 - 16 = 339. The field then ends at 569,
        // leaving 15 pixels of gap plus 16 for the bar.
        width = panelWidth - MIN_LABEL_WIDTH - (3 * MIN_X_SPACING) - mScrollBarWidth;
        height = MIN_COMPONENT_HEIGHT;
        mFieldNameTextField.setBounds(xPos, yPos, width, height);

        // Display Name
        xPos = inset.left + MIN_X_SPACING;
        // Each row puts x back at the label column and moves y down by one component height plus a
        // gap. With zero top inset the seven text and combo rows fall at y = 15, 55, 95, 135, 175,
        // 215 and 255.
        yPos += MIN_COMPONENT_HEIGHT + MIN_Y_SPACING;

        width = MIN_LABEL_WIDTH;
        height = (int)mDisplayNameLabel.getPreferredSize().getHeight();
        mDisplayNameLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        width = panelWidth - MIN_LABEL_WIDTH - (3 * MIN_X_SPACING) - mScrollBarWidth;
        height = MIN_COMPONENT_HEIGHT;
        mDisplayNameTextField.setBounds(xPos, yPos, width, height);

        // Description URL
        xPos = inset.left + MIN_X_SPACING;
        yPos = yPos + MIN_COMPONENT_HEIGHT + MIN_Y_SPACING;

        width = MIN_LABEL_WIDTH;
        height = (int)mDescriptionUrlLabel.getPreferredSize().getHeight();
        mDescriptionUrlLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        width = panelWidth - MIN_LABEL_WIDTH - (3 * MIN_X_SPACING) - mScrollBarWidth;
        height = MIN_COMPONENT_HEIGHT;
        mDescriptionUrlTextField.setBounds(xPos, yPos, width, height);

        // Field Type
        xPos = inset.left + MIN_X_SPACING;
        yPos = yPos + MIN_COMPONENT_HEIGHT + MIN_Y_SPACING;

        width = MIN_LABEL_WIDTH;
        height = (int)mFieldNameLabel.getPreferredSize().getHeight();
        mFieldTypeLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        // Combo boxes get the same stretching width as the text fields, so every input in the
        // upper block shares one right edge.
        width = panelWidth - MIN_LABEL_WIDTH - (3 * MIN_X_SPACING) - mScrollBarWidth;
        height = MIN_COMPONENT_HEIGHT;
        mFieldTypeComboBox.setBounds(xPos, yPos, width, height);

        // String Type
        xPos = inset.left + MIN_X_SPACING;
        yPos = yPos + MIN_COMPONENT_HEIGHT + MIN_Y_SPACING;

        width = MIN_LABEL_WIDTH;
        height = (int)mStringTypeLabel.getPreferredSize().getHeight();
        mStringTypeLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        width = panelWidth - MIN_LABEL_WIDTH - (3 * MIN_X_SPACING) - mScrollBarWidth;
        height = MIN_COMPONENT_HEIGHT;
        mStringTypeComboBox.setBounds(xPos, yPos, width, height);

        // Select List
        xPos = inset.left + MIN_X_SPACING;
        yPos = yPos + MIN_COMPONENT_HEIGHT + MIN_Y_SPACING;

        width = MIN_LABEL_WIDTH;
        height = (int)mSelectListLabel.getPreferredSize().getHeight();
        mSelectListLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        width = panelWidth - MIN_LABEL_WIDTH - (3 * MIN_X_SPACING) - mScrollBarWidth;
        height = MIN_COMPONENT_HEIGHT;
        mSelectListComboBox.setBounds(xPos, yPos, width, height);

        // Field Set
        xPos = inset.left + MIN_X_SPACING;
        yPos = yPos + MIN_COMPONENT_HEIGHT + MIN_Y_SPACING;

        width = MIN_LABEL_WIDTH;
        height = (int)mFieldSetLabel.getPreferredSize().getHeight();
        mFieldSetLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        width = panelWidth - MIN_LABEL_WIDTH - (3 * MIN_X_SPACING) - mScrollBarWidth;
        height = MIN_COMPONENT_HEIGHT;
        mFieldSetComboBox.setBounds(xPos, yPos, width, height);

        // Thumbnail caption and Sort Field Check Boxes
        xPos = inset.left + MIN_X_SPACING;
        // The first check box row still moves down the full 40 pixels from the Field Set row. Only
        // the rows after it use the smaller step.
        yPos = yPos + MIN_COMPONENT_HEIGHT + MIN_Y_SPACING;

        // Thumbnail caption label and check box
        width = MIN_LABEL_WIDTH;
        height = (int)mThumbnailCaptionLabel.getPreferredSize().getHeight();
        mThumbnailCaptionLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        // Check boxes keep their preferred width and height instead of the stretched width used
        // above. They sit at the same x as the inputs.
        width = (int)mThumbnailCaptionCheckBox.getPreferredSize().getWidth();
        height = (int)mThumbnailCaptionCheckBox.getPreferredSize().getHeight();
        mThumbnailCaptionCheckBox.setBounds(xPos, yPos, width, height);

        // Sort Field label and check box
        xPos = inset.left + MIN_X_SPACING;
        // Check box rows move down by MIN_COMPONENT_HEIGHT plus the smaller gap. With zero top
        // inset, Thumbnail Caption is at y = 295, Sort Field at 325, Searchable at 355 and Is
        // Picked at 385.
        yPos = yPos + MIN_COMPONENT_HEIGHT + MIN_Y_SPACING_BETWEEN_CHECK_BOX;
        width = MIN_LABEL_WIDTH;
        height = (int)mSortFieldLabel.getPreferredSize().getHeight();
        mSortFieldLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        width = (int)mSortFieldCheckBox.getPreferredSize().getWidth();
        height = (int)mSortFieldCheckBox.getPreferredSize().getHeight();
        mSortFieldCheckBox.setBounds(xPos, yPos, width, height);

        // Searchable Check Boxes
        xPos = inset.left + MIN_X_SPACING;
        yPos = yPos + MIN_COMPONENT_HEIGHT + MIN_Y_SPACING_BETWEEN_CHECK_BOX;

        // Searchable label and check box
        width = MIN_LABEL_WIDTH;
        height = (int)mSearchableLabel.getPreferredSize().getHeight();
        mSearchableLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        width = (int)mSearchableCheckBox.getPreferredSize().getWidth();
        height = (int)mSearchableCheckBox.getPreferredSize().getHeight();
        mSearchableCheckBox.setBounds(xPos, yPos, width, height);

        // Is Picked Check Box
        xPos = inset.left + MIN_X_SPACING;
        yPos = yPos + MIN_COMPONENT_HEIGHT + MIN_Y_SPACING_BETWEEN_CHECK_BOX;

        // Is Picked label and check box
        width = MIN_LABEL_WIDTH;
        height = (int)mIsPickedLabel.getPreferredSize().getHeight();
        mIsPickedLabel.setBounds(xPos, yPos, width, height);
        xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
        width = (int)mIsPickedCheckBox.getPreferredSize().getWidth();
        height = (int)mIsPickedCheckBox.getPreferredSize().getHeight();
        mIsPickedCheckBox.setBounds(xPos, yPos, width, height);

        // The Is Date fields are created only if this flag was true when constructComponents ran,
        // so the flag must give the same answer here for the optional last row to be placed.
        BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();
        if (wizard.isIsDateEnabled())
        {
            // Is Date Check Box
            xPos = inset.left + MIN_X_SPACING;
            // With zero top inset the Is Date row lands at y = 415, one check box step below Is
            // Picked.
            yPos = yPos + MIN_COMPONENT_HEIGHT + MIN_Y_SPACING_BETWEEN_CHECK_BOX;

            // Is Date label and check box
            width = MIN_LABEL_WIDTH;
            height = (int)mIsDateLabel.getPreferredSize().getHeight();
            mIsDateLabel.setBounds(xPos, yPos, width, height);
            xPos += MIN_LABEL_WIDTH + MIN_X_SPACING; // width of previous label + padding
            width = (int)mIsDateCheckBox.getPreferredSize().getWidth();
            height = (int)mIsDateCheckBox.getPreferredSize().getHeight();
            mIsDateCheckBox.setBounds(xPos, yPos, width, height);
        }
    }

    // --------------------------------------------------------------
	/**
	 *  This is called to determine how big we would like to be
	 *
     * @return  The preferredSize value
     */
    public Dimension getPreferredSize()
    {
        // Builds the size from the border constant and the components' current sizes, not their
        // preferred sizes, so the result follows the most recent doLayout. A JScrollPane viewport
        // reads this to decide how far the view can scroll.
        int width, height;

        // width of border
        width = BORDER_WIDTH; // left
        width += MIN_X_SPACING; // padding
        // The width of the laid-out Field Name text field stands in for the widest component. For
        // example, a 339-pixel field gives 25 + 15 + 339 + 15 + 25 = 419.
        width += mFieldNameTextField.getWidth(); // width of the widest component
        width += MIN_X_SPACING; // padding
        width += BORDER_WIDTH; // right


        // height of border
        height = BORDER_WIDTH; // top
        // Only the top border comes before the first row, with no gap. The rows then add seven
        // 15-pixel gaps, one after each text and combo row, and 5-pixel gaps between the check
        // boxes.
        height += mFieldNameTextField.getHeight();
        height += MIN_Y_SPACING; // padding
        height += mDisplayNameTextField.getHeight();
        height += MIN_Y_SPACING; // padding
        height += mDescriptionUrlTextField.getHeight();
        height += MIN_Y_SPACING; // padding
        height += mFieldTypeComboBox.getHeight();
        height += MIN_Y_SPACING; // padding
        height += mStringTypeComboBox.getHeight();
        height += MIN_Y_SPACING; // padding
        height += mSelectListComboBox.getHeight();
        height += MIN_Y_SPACING; // padding
        height += mFieldSetComboBox.getHeight();
        height += MIN_Y_SPACING; // padding
        height += mThumbnailCaptionCheckBox.getHeight();
        height += MIN_Y_SPACING_BETWEEN_CHECK_BOX; // padding
        height += mSortFieldCheckBox.getHeight();
        height += MIN_Y_SPACING_BETWEEN_CHECK_BOX; // padding
        height += mSearchableCheckBox.getHeight();
        height += MIN_Y_SPACING_BETWEEN_CHECK_BOX; // padding
        height += mIsPickedCheckBox.getHeight();
        // The optional Is Date row adds one more check box gap plus its height, matching the extra
        // row that doLayout places.
        BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();
        if (wizard.isIsDateEnabled())
        {
            height += MIN_Y_SPACING_BETWEEN_CHECK_BOX; // padding
            height += mIsDateCheckBox.getHeight();
        }
        height += BORDER_WIDTH; // bottom

        // Example with 25-pixel inputs, 20-pixel check boxes and Is Date off: 25 + 7×25 + 7×15 +
        // 4×20 + 3×5 + 25 = 425.
        return new Dimension(width, height);
    }
    /************************************************************************
    *   Public Methods - end
    *************************************************************************/

    protected void constructComponents()
    {
        // Variables used
        WizardComponentFactory componentFactory;
        // Creates every label and input through the wizard's component factory, adds them to this
        // panel, then disables the inputs. It runs once, from the constructor, and the Is Date
        // pair is created only if the wizard's flag is on at that moment.
        EmptyBorder border;

        // Get a reference to the component factory
        componentFactory = getComponentFactory();

        // Create border
        border = new EmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);

        // Labels
        mFieldNameLabel = componentFactory.createLabel("* Field Name:");
        mDisplayNameLabel = componentFactory.createLabel("* Display Name:");
        mDescriptionUrlLabel = componentFactory.createLabel("Description URL:");
        mFieldTypeLabel = componentFactory.createLabel("Field Type:");
        mStringTypeLabel = componentFactory.createLabel("String Type:");
        mSelectListLabel = componentFactory.createLabel("Select List:");
        mFieldSetLabel = componentFactory.createLabel("Field Set:");
        mThumbnailCaptionLabel = componentFactory.createLabel("Selectable as Thumbnail Caption:");
        mSortFieldLabel = componentFactory.createLabel("Selectable as Sort Field:");
        mSearchableLabel = componentFactory.createLabel("Data Field Searchable:");
        mIsPickedLabel = componentFactory.createLabel("Is Picked:");
        // When the flag is off, mIsDateLabel and mIsDateCheckBox stay null, which is why every
        // later use repeats this check.
        BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();
        if (wizard.isIsDateEnabled())
        {
            mIsDateLabel = componentFactory.createLabel("Is Date:");
        }

        // Components
        mFieldNameTextField = componentFactory.createTextField("");
        mDisplayNameTextField = componentFactory.createTextField("");
        mDescriptionUrlTextField = componentFactory.createTextField("");

        // Field type strings
        Vector fieldTypes = new Vector();
        // setSelectedItem matches the string from the wizard's getFieldTypeAsString against these
        // entries by equality, and getFieldTypeAsInt receives whichever entry is selected. The
        // spellings here and in the wizard must therefore stay the same. Entry 0 is what
        // resetComponents selects.
        fieldTypes.add("String");
        fieldTypes.add("Integer");
        fieldTypes.add("Date");
        mFieldTypeComboBox = componentFactory.createComboBox(fieldTypes);

        // String Type strings
        Vector stringTypes = new Vector();
        // The string types follow the same rule with getStringTypeAsString and getStringTypeAsInt.
        // "Expandable Short String" is the reset default.
        stringTypes.add("Expandable Short String");
        stringTypes.add("Non-Expandable Short String");
        stringTypes.add("Long String");
        mStringTypeComboBox = componentFactory.createComboBox(stringTypes);

        // Select list strings
        Vector selectList = new Vector();
        // The list modes follow the same rule with getListModeAsString and getListModeAsInt, and
        // "None" is the reset default. The Field Set combo created next starts empty and is filled
        // later by setFieldSetOptions.
        selectList.add("None");
        selectList.add("Available");
        selectList.add("Automatic");
        mSelectListComboBox = componentFactory.createComboBox(selectList);

        // Field Set combo box
        mFieldSetComboBox = componentFactory.createComboBox();

        // Thumbnail caption check box
        mThumbnailCaptionCheckBox = componentFactory.createCheckBox();

        // Sort field check box
        mSortFieldCheckBox = componentFactory.createCheckBox();

        // Searchable check box
        mSearchableCheckBox = componentFactory.createCheckBox();

        // Is Picked check box
        mIsPickedCheckBox = componentFactory.createCheckBox();

        // Is Date check box
        if (wizard.isIsDateEnabled())
        {
            mIsDateCheckBox = componentFactory.createCheckBox();
        }

        // Add the components to the panel
        add(mFieldNameLabel);
        add(mDisplayNameLabel);
        add(mDescriptionUrlLabel);
        add(mFieldTypeLabel);
        add(mStringTypeLabel);
        add(mSelectListLabel);
        add(mFieldSetLabel);
        add(mThumbnailCaptionLabel);
        add(mSortFieldLabel);
        add(mSearchableLabel);
        add(mIsPickedLabel);
        if (wizard.isIsDateEnabled())
        {
            add(mIsDateLabel);
        }
        add(mFieldNameTextField);
        add(mDisplayNameTextField);
        add(mDescriptionUrlTextField);
        add(mFieldTypeComboBox);
        add(mStringTypeComboBox);
        add(mSelectListComboBox);
        add(mFieldSetComboBox);
        add(mThumbnailCaptionCheckBox);
        add(mSortFieldCheckBox);
        add(mSearchableCheckBox);
        add(mIsPickedCheckBox);
        if (wizard.isIsDateEnabled())
        {
            add(mIsDateCheckBox);
        }

        // Start off with the components disabled
        enableComponents(false);
    }

    // --------------------------------------------------------------
	/** Sets the Field Set combo box values
	 *
	 *  @param      pOptions    A List of FieldMapping and FieldMappingGroup
	 *                          objects whose display names fill the combo box
	 */
	protected void setFieldSetOptions(List pOptions)
    {
		// Replaces the Field Set choices with the display names of the given items, in list order.
		// A null list leaves the current choices as they are, and items that are neither
		// FieldMapping nor FieldMappingGroup are skipped.
		Object obj = null;

        if (pOptions != null)
        {
            // remove the existing values from the combo box
            mFieldSetComboBox.removeAllItems();

            // Clearing first means repeated calls don't pile up entries. Duplicate display names
            // in the list still appear twice.
            for (int i = 0; i < pOptions.size(); i++)
            {
                obj = pOptions.get(i);
                if (obj instanceof FieldMapping)
                {
                    // Only the text goes into the combo. getFieldMappingFromComponents later hands
                    // that selected text to the wizard's getFieldGroupAsInt.
                    mFieldSetComboBox.addItem(((FieldMapping)obj).getDisplayName());
                }
                else if (obj instanceof FieldMappingGroup)
                {
                    mFieldSetComboBox.addItem(((FieldMappingGroup)obj).getFieldGroupDisplayName());
                }
            }
        }
	}

    // --------------------------------------------------------------
	/** Copies the values of the components into the editor panel's
	 *  active FieldMapping.
     *
     *  @return The active FieldMapping, or null if there is none
	 */
	protected FieldMapping getFieldMappingFromComponents()
    {
        // Writes straight into the editor panel's active mapping object and returns that same
        // object. When there is no active mapping, nothing is read from the components and null is
        // returned.
        FieldMapping mapping = mEditorPanel.getActiveFieldMapping();
        if (mapping != null)
        {
            BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();

            // Text values are trimmed, so leading and trailing spaces are never stored, and a name
            // typed as only spaces becomes an empty string.
            mapping.setFieldName(mFieldNameTextField.getText().trim());
            mapping.setDisplayName(mDisplayNameTextField.getText().trim());

            // The wizard turns each combo's selected string back into the mapping's integer code,
            // the reverse of the AsString calls in setComponentsFromFieldMapping.
            int intFieldType = wizard.getFieldTypeAsInt((String)mFieldTypeComboBox.getSelectedItem());
            mapping.setFieldType(intFieldType);

            mapping.setFieldDescriptionURL(mDescriptionUrlTextField.getText().trim());

            int intStringType = wizard.getStringTypeAsInt((String)mStringTypeComboBox.getSelectedItem());
            mapping.setStringType(intStringType);

            int intSelectList = wizard.getListModeAsInt((String)mSelectListComboBox.getSelectedItem());
            mapping.setListMode(intSelectList);

            // If the Field Set combo is empty, getSelectedItem returns null and that null is what
            // the wizard receives.
            int intFieldGroup = wizard.getFieldGroupAsInt((String)mFieldSetComboBox.getSelectedItem());
            mapping.setFieldGroupID(intFieldGroup);

            mapping.setDisplayedInThumbnail(mThumbnailCaptionCheckBox.isSelected());

            mapping.setSortable(mSortFieldCheckBox.isSelected());

            mapping.setDataFieldSearchable(mSearchableCheckBox.isSelected());

            mapping.setPicked(mIsPickedCheckBox.isSelected());

            // With Is Date off, the mapping's date flag is left as it was rather than cleared.
            if (wizard.isIsDateEnabled())
            {
                mapping.setDate(mIsDateCheckBox.isSelected());
            }
        }
        return mapping;
	}


    // --------------------------------------------------------------
	/** sets the component values from the pMapping passed into this method
     *
     *  @param pMapping A FieldMapping from which to set from
	 */
    protected void setComponentsFromFieldMapping(FieldMapping pMapping)
    {
        String strFieldType;
        String strStringType;
        String strSelectList;
        String strFieldGroup;

        // A null mapping leaves every component unchanged and skips the relayout. Otherwise the
        // method ends by calling doLayout directly, so the rows are placed again at once.
        if (pMapping != null)
        {
            BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();

            // set the name
            mFieldNameTextField.setText(pMapping.getFieldName());

            // Display Name
            mDisplayNameTextField.setText(pMapping.getDisplayName());

            // Description URL
            mDescriptionUrlTextField.setText(pMapping.getFieldDescriptionURL());

            // Get the field type value as a string and set the Field Type combo box
            strFieldType = wizard.getFieldTypeAsString(pMapping.getFieldType());
            // The wizard turns the integer code into display text, which is then matched against
            // the entries built in constructComponents.
            mFieldTypeComboBox.setSelectedItem(strFieldType);

            // Get the string type as a string and set the String Type combo box
            strStringType = wizard.getStringTypeAsString(pMapping.getStringType());
            mStringTypeComboBox.setSelectedItem(strStringType);

            // Get the list mode as a string and set the Select List combo box
            strSelectList = wizard.getListModeAsString(pMapping.getListMode());
            mSelectListComboBox.setSelectedItem(strSelectList);

            // Get the Field Group as a string and set the Field Set combo box
            strFieldGroup = wizard.getFieldGroupAsString(pMapping.getFieldGroupID());
            // The group name from getFieldGroupAsString is matched against the entries that
            // setFieldSetOptions has loaded.
            mFieldSetComboBox.setSelectedItem(strFieldGroup);

            // Set the thumbnail caption and the sort field check boxes
            mThumbnailCaptionCheckBox.setSelected(pMapping.isDisplayedInThumbnail());
            mSortFieldCheckBox.setSelected(pMapping.isSortable());

            // Set the Searchable check box
            mSearchableCheckBox.setSelected(pMapping.isDataFieldSearchable());

            // Set the Is Picked check box
            mIsPickedCheckBox.setSelected(pMapping.isPicked());

            // Set the Is Date check box
            if (wizard.isIsDateEnabled())
            {
                mIsDateCheckBox.setSelected(pMapping.isDate());
            }

            // Lay out the components again
            doLayout();
        }
    }

    // --------------------------------------------------------------
	/** Resets the Components back to their default values
	 */
	protected void resetComponents()
    {
        // Clears the text fields and selects entry 0 in each combo, which gives String, Expandable
        // Short String and None for the three fixed lists. It does not touch the active mapping
        // and does not lay the form out again.
        mFieldNameTextField.setText("");
        mDisplayNameTextField.setText("");
        mDescriptionUrlTextField.setText("");
        mFieldTypeComboBox.setSelectedIndex(0);
        mStringTypeComboBox.setSelectedIndex(0);
        mSelectListComboBox.setSelectedIndex(0);
        // JComboBox throws on index 0 for an empty list, so the Field Set combo must already hold
        // at least one option from setFieldSetOptions.
        mFieldSetComboBox.setSelectedIndex(0);
        mThumbnailCaptionCheckBox.setSelected(false);
        mSortFieldCheckBox.setSelected(false);
        mSearchableCheckBox.setSelected(false);
        mIsPickedCheckBox.setSelected(false);
        BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();
        if (wizard.isIsDateEnabled())
        {
            mIsDateCheckBox.setSelected(false);
        }
    }


    // --------------------------------------------------------------
	/** Sets the Components based on the default values of
	 * 	the new FieldMapping
	 */
    protected void resetComponentsForNewField()
    {
        // Fills the form from the active mapping's own values instead of blanks. The mapping's
        // getters are called directly, so the editor panel must already hold an active mapping.
        // Unlike setComponentsFromFieldMapping, this does not lay the form out again.
        FieldMapping fm = mEditorPanel.getActiveFieldMapping();
        BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();

        mFieldNameTextField.setText(fm.getFieldName());
        mDisplayNameTextField.setText(fm.getDisplayName());
        mDescriptionUrlTextField.setText(fm.getFieldDescriptionURL());
        // Uses the same wizard conversions as setComponentsFromFieldMapping, so the combo entries
        // and the wizard's strings must match here too.
        mFieldTypeComboBox.setSelectedItem(wizard.getFieldTypeAsString(fm.getFieldType()));
        mStringTypeComboBox.setSelectedItem(wizard.getStringTypeAsString(fm.getStringType()));
        mSelectListComboBox.setSelectedItem(wizard.getListModeAsString(fm.getListMode()));
        mFieldSetComboBox.setSelectedItem(wizard.getFieldGroupAsString(fm.getFieldGroupID()));
        mThumbnailCaptionCheckBox.setSelected(fm.isDisplayedInThumbnail());
        mSortFieldCheckBox.setSelected(fm.isSortable());
        mSearchableCheckBox.setSelected(fm.isDataFieldSearchable());
        mIsPickedCheckBox.setSelected(fm.isPicked());
        if (wizard.isIsDateEnabled())
        {
            mIsDateCheckBox.setSelected(fm.isDate());
        }
    }

    /**
     * Turns only the inputs on or off; the labels stay enabled. The constructor leaves the inputs
     * disabled, so true must be passed before the user can edit. The Is Date box follows only when
     * the wizard enables it.
     */
    protected void enableComponents(boolean pEnable)
    {
        mFieldNameTextField.setEnabled(pEnable);
        mDisplayNameTextField.setEnabled(pEnable);
        mDescriptionUrlTextField.setEnabled(pEnable);
        mFieldTypeComboBox.setEnabled(pEnable);
        mStringTypeComboBox.setEnabled(pEnable);
        mSelectListComboBox.setEnabled(pEnable);
        mFieldSetComboBox.setEnabled(pEnable);
        mThumbnailCaptionCheckBox.setEnabled(pEnable);
        mSortFieldCheckBox.setEnabled(pEnable);
        mSearchableCheckBox.setEnabled(pEnable);
        mIsPickedCheckBox.setEnabled(pEnable);
        BasicPersonalCollectionWizard wizard = (BasicPersonalCollectionWizard)getWizard();
        if (wizard.isIsDateEnabled())
        {
            mIsDateCheckBox.setEnabled(pEnable);
        }
    }
}
