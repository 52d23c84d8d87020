package com.talrabex.insight.client.personalcollections.wizard;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.wizard.AbstractWizardPanel;
import com.talrabex.wizard.Wizard;
import com.talrabex.wizard.WizardComponentFactory;

import java.awt.Insets;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * NewCollectionPanel is a <code>WizardPanel</code> used for choosing the new collection
 * name and template information.
 */
public class NewCollectionPanel
    extends AbstractWizardPanel
    implements ListSelectionListener
{
    protected JLabel mCollectionNameTitleLabel;
    protected JLabel mCollectionNameLabel;
    protected JTextField mCollectionNameField;

    protected JLabel mTemplateTitleLabel;
    protected JList mTemplateJList;
    protected JScrollPane mTemplateNameScrollPane;
    protected JTextArea mTemplateInfoTextArea;
    protected JScrollPane mTemplateInfoScrollPane;

    protected JLabel mCustomTemplateTitleLabel;
    protected JLabel mCustomTemplateNameLabel;
    protected JTextField mCustomTemplateNameField;
    protected JLabel mCustomTemplateDescriptionLabel;
    protected JTextField mCustomTemplateDescriptionField;
    protected JLabel mCopyTemplateLabel;
    protected JComboBox mCopyTemplateComboBox;

    /*
    | Constants
	>-------------------------------------------------------------------------------------------
    */

    public static final int BORDER_WIDTH          = 25;
    public static final int MIN_X_SPACING         = 15;
    public static final int MIN_Y_SPACING         = 15;
    public static final int MIN_LABEL_WIDTH       = 150;
    public static final int MIN_TEXT_FIELD_WIDTH  = 200;
    public static final int MIN_TEXT_AREA_HEIGHT  = 60;
    /**
     * Used in doLayout as a floor for widths when the panel is narrower than this.
     */
    public static final int MIN_PANEL_WIDTH       = 400;
	/*
	| Static Methods
	>-------------------------------------------------------------------------------------------
	*/

    /**
     * Writes a debug message prefixed with this panel's name.
     */
    public static void debugOut(String s)
    {
        debugOut(s, Debug.MEDIUM);
    }

    /**
     * Writes a debug message prefixed with this panel's name at the given level.
     */
    public static void debugOut(String s, int level)
    {
        Debug.debugOut("NewCollectionPanel: " + s, level);
    }

    /**
     * Constructs an instance.
     */
    public NewCollectionPanel(Wizard pWizard)
    {
        super(pWizard);
        constructComponents();
    }

    /**
     * Lays out all of the components for the parent panel of this setup panel.
     * Its primary purpose is to adjust the components when the panel size changes.
     */
    public void doLayout()
    {
        Insets insets = getInsets();

        int xPos = insets.left;
        int yPos = insets.top;
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;

        // free space inside the insets
        int panelWidth = width;
        int panelHeight = height;

        // lay out Collection name title label
        width  = (int)mCollectionNameTitleLabel.getPreferredSize().getWidth();
        height = (int)mCollectionNameTitleLabel.getPreferredSize().getHeight();
        mCollectionNameTitleLabel.setBounds(xPos, yPos, width, height);
        yPos  = yPos + mCollectionNameTitleLabel.getHeight() + MIN_Y_SPACING;

        // lay out Collection name label
        width  = (int)mCollectionNameLabel.getPreferredSize().getWidth();
        height = (int)mCollectionNameLabel.getPreferredSize().getHeight();
        mCollectionNameLabel.setBounds(xPos, yPos, width, height);

        // lay out collection name field
        xPos  = xPos + mCollectionNameLabel.getWidth() + MIN_X_SPACING;
        // Stretches the field to the right edge of the free space. Example: a free width of 500
        // and a label 110 wide give 375. The floor, 400 - 15 - label width - 200, is 75 for the
        // same label.
        width = Math.max(panelWidth - mCollectionNameLabel.getWidth() - MIN_X_SPACING,
                (MIN_PANEL_WIDTH - MIN_X_SPACING - mCollectionNameLabel.getWidth() - MIN_TEXT_FIELD_WIDTH));
        height = (int)mCollectionNameField.getPreferredSize().getHeight();
        mCollectionNameField.setBounds(xPos, yPos, width, height);

        // lay out Template label
        xPos  = insets.left;
        // A double gap separates the name section from the template section.
        yPos  = yPos + mCollectionNameField.getHeight() + (MIN_Y_SPACING * 2);
        width = (int)mTemplateTitleLabel.getPreferredSize().getWidth();
        height = (int)mTemplateTitleLabel.getPreferredSize().getHeight();
        mTemplateTitleLabel.setBounds(xPos, yPos, width, height);

        // lay out template list and display scroll panes
        // setup initial values
        int commonWidth = Math.max((panelWidth - MIN_X_SPACING) / 2,
                (MIN_PANEL_WIDTH - BORDER_WIDTH * 2 + MIN_X_SPACING) / 2);

        // calculate needed height for non scroll panes
        int tempHeight = 0;
        tempHeight += MIN_Y_SPACING;
        tempHeight += (int)mCustomTemplateTitleLabel.
                getPreferredSize().getHeight();
        tempHeight += MIN_Y_SPACING;
        tempHeight += (int)mCustomTemplateNameField.
                getPreferredSize().getHeight();
        tempHeight += MIN_Y_SPACING;
        tempHeight += (int)mCopyTemplateComboBox.
                getPreferredSize().getHeight();
        tempHeight += MIN_Y_SPACING;

        // make sure the height of the scroll panes is at least MIN_TEXT_AREA_HEIGHT
        int commonHeight = Math.max(panelHeight - yPos - tempHeight,
                MIN_TEXT_AREA_HEIGHT);

        // lay out template list
        xPos  = insets.left;
        yPos = yPos + mTemplateTitleLabel.getHeight() + MIN_Y_SPACING;
        width = commonWidth;
        height = commonHeight;
        mTemplateNameScrollPane.setBounds(xPos, yPos, width, height);

        // lay out template display panel
        xPos  = xPos + mTemplateNameScrollPane.getWidth() + MIN_X_SPACING;
        width = commonWidth;
        height = commonHeight;
        mTemplateInfoScrollPane.setBounds(xPos, yPos, width, height);

        // lay out custom template title label
        xPos  = insets.left;
        yPos  = yPos + mTemplateNameScrollPane.getHeight() + (MIN_Y_SPACING * 2);
        width = (int)mCustomTemplateTitleLabel.getPreferredSize().getWidth();
        height = (int)mCustomTemplateTitleLabel.getPreferredSize().getHeight();
        mCustomTemplateTitleLabel.setBounds(xPos, yPos, width, height);

        // lay out custom template name label
        xPos  = insets.left;
        yPos  = yPos + mCustomTemplateTitleLabel.getHeight() + MIN_Y_SPACING;
        width = (int)mCustomTemplateNameLabel.getPreferredSize().getWidth();
        height = (int)mCustomTemplateNameLabel.getPreferredSize().getHeight();
        mCustomTemplateNameLabel.setBounds(xPos, yPos, width, height);

        // lay out custom template name field
        xPos  = xPos + mCustomTemplateNameLabel.getWidth() + MIN_X_SPACING;
        // Fills to the right edge, and is never narrower than the label width plus 215.
        width = Math.max(panelWidth - mCustomTemplateNameLabel.getWidth() - MIN_X_SPACING,
                (mCustomTemplateNameLabel.getWidth() + MIN_X_SPACING +
                        MIN_TEXT_FIELD_WIDTH));
        height = (int)mCustomTemplateNameField.getPreferredSize().getHeight();
        mCustomTemplateNameField.setBounds(xPos, yPos, width, height);

        // lay out copy template label
        xPos  = insets.left;
        yPos  = yPos + mCustomTemplateNameField.getHeight() + MIN_Y_SPACING;
        // Uses the custom name label's width, not its own, so the combo box lines up with the name
        // field above.
        width = (int)mCustomTemplateNameLabel.getPreferredSize().getWidth();
        height = (int)mCopyTemplateLabel.getPreferredSize().getHeight();
        mCopyTemplateLabel.setBounds(xPos, yPos, width, height);

        // lay out copy template combo box
        xPos  = xPos + mCustomTemplateNameLabel.getWidth() + MIN_X_SPACING;
        width = Math.max(panelWidth - mCustomTemplateNameLabel.getWidth() - MIN_X_SPACING,
                (mCustomTemplateNameLabel.getWidth() + MIN_X_SPACING +
                        MIN_TEXT_FIELD_WIDTH));
        height = (int)mCopyTemplateComboBox.getPreferredSize().getHeight();
        mCopyTemplateComboBox.setBounds(xPos, yPos, width, height);
    }

    /**
     * Constructs components.
     */
    protected void constructComponents()
    {
        WizardComponentFactory componentFactory = getComponentFactory();

        // constrcut components
        EmptyBorder border = new EmptyBorder(new Insets(BORDER_WIDTH,
                BORDER_WIDTH,
                BORDER_WIDTH,
                BORDER_WIDTH));
        Border underline = componentFactory.createUnderlineBorder();

        // collection components
        mCollectionNameTitleLabel = componentFactory.createLabel("Collection Name");
        mCollectionNameTitleLabel.setBorder(underline);
        mCollectionNameLabel = componentFactory.createLabel("Collection Name:", SwingConstants.LEFT);

        // template components
        mTemplateTitleLabel = componentFactory.createLabel("Personal Collection Template");
        mTemplateTitleLabel.setBorder(underline);

        // custom template components
        mCustomTemplateTitleLabel = componentFactory.createLabel("Custom Template");
        mCustomTemplateTitleLabel.setBorder(underline);
        mCustomTemplateNameLabel = componentFactory.createLabel("Custom Template Name:", SwingConstants.LEFT);
        mCustomTemplateDescriptionLabel = componentFactory.createLabel("Custom Template Description:", SwingConstants.LEFT);
        mCopyTemplateLabel = componentFactory.createLabel("Copy settings from:", SwingConstants.LEFT);

        // constrcut components
        mCollectionNameField = componentFactory.createTextField("");
        mCustomTemplateNameField = componentFactory.createTextField("");
        // The custom template inputs start disabled. setPanelState enables them only when the
        // custom entry is selected.
        mCustomTemplateNameField.setEnabled(false);
        mTemplateJList = componentFactory.createList();
        // Each selection change refreshes the info text and the custom template inputs through
        // valueChanged.
        mTemplateJList.addListSelectionListener(this);

        // create and setup scroll pane for it
        mTemplateNameScrollPane = componentFactory.createScrollPane(mTemplateJList);
        mTemplateInfoTextArea = componentFactory.createTextArea("");
        mTemplateInfoTextArea.setEditable(false);
        mTemplateInfoScrollPane = new JScrollPane(mTemplateInfoTextArea);

        // create and setup
        mCopyTemplateComboBox = componentFactory.createComboBox();
        mCopyTemplateComboBox.setEnabled(false);

        // set border
        setBorder(border);

        // add components
        add(mCollectionNameTitleLabel);
        add(mCollectionNameLabel);
        add(mTemplateTitleLabel);
        add(mCustomTemplateTitleLabel);
        add(mCustomTemplateNameLabel);
        add(mCopyTemplateLabel);
        add(mCollectionNameField);
        add(mCustomTemplateNameField);
        add(mTemplateNameScrollPane);
        add(mTemplateInfoScrollPane);
        add(mCopyTemplateComboBox);
    }

    /**
     * Retrieves the users collection name
     */
    protected String getCollectionName()
    {
        // The text is trimmed, so a name of only spaces comes back empty.
        return mCollectionNameField.getText().trim();
    }

    /**
     * Retrieves the template with the users selection.
     */
    protected FieldStandard getUseTemplate()
    {
        // Null when no template is selected.
        return (FieldStandard)mTemplateJList.getSelectedValue();
    }

    /**
     * Retrieves the custom template name specified by the user
     * when creating a custom template.
     */
    protected String getCustomTemplateName()
    {
        return mCustomTemplateNameField.getText().trim();
    }

    /**
     * Retrieves the template selected by the user of which settings
     * are to be copied when creating a custom template.
     */
    protected FieldStandard getCopyTemplate()
    {
        return (FieldStandard)mCopyTemplateComboBox.getSelectedItem();
    }

    /**
     * Builds a string of a fieldstandard's full information.
     */
    protected String getTemplateFullInfo(FieldStandard fs)
    {
        // The cast runs before the null check, so this panel must belong to a
        // BasicPersonalCollectionWizard even when fs is null.
        BasicPersonalCollectionWizard wizard =
                (BasicPersonalCollectionWizard)getWizard();
        StringBuffer info = new StringBuffer();

        // A null template, as when the selection is cleared, gives an empty string.
        if (fs != null)
        {
            String versionInfo = fs.getVersionInfo();

            if (versionInfo != null)
            {
                info.append(versionInfo + "\n");
                info.append("\n");
            }

            // Field information follows the version info for every template except the custom
            // entry. For that entry, whose version info is exactly this sentence, only the
            // sentence is shown.
            if  (versionInfo == null)
            {
                info.append("Field Information:\n");
                info.append(wizard.getFieldMappingGroupInfo(fs));
            }
            else if (!versionInfo.equals("Create a custom template by copying and editing an existing template."))
            {
                info.append("Field Information:\n");
                info.append(wizard.getFieldMappingGroupInfo(fs));

            }
        }

        return info.toString();
    }

    /*
    | Set methods
    >---------------------------------------------------------------------------------------------
    */

    /**
     * Sets the collection name.
     */
    protected void setCollectionName(String collectionName)
    {
        mCollectionNameField.setText(collectionName);
    }

    /**
     * Sets the use template names displayed.
     */
    protected void setUseTemplates(List fieldStandards)
    {
        // The list must be a Vector or the cast throws ClassCastException.
        mTemplateJList.setListData((Vector)fieldStandards);
    }

    /**
     * Sets the selected value in the JList so that default
     * template selection is in place.
     */
    protected void setSelectedUseTemplate(FieldStandard pStandard)
    {
        // Passing true scrolls the list to the value. The selection change fires valueChanged,
        // which fills the info text and sets the custom inputs.
        mTemplateJList.setSelectedValue(pStandard, true);
    }

    /**
     * Sets the copy template names to be displayed in the combo box.
     */
    protected void setCopyTemplates(List fieldStandards)
    {
        // Clears the box first, so repeated calls replace the choices and do not add duplicates.
        mCopyTemplateComboBox.removeAllItems();
        for (int i = 0; i < fieldStandards.size(); i++)
            mCopyTemplateComboBox.addItem(fieldStandards.get(i));
    }

    /**
     * Sets the panel active state to active or disables the
     * components depending on whether or not any of the
     * custom templates are selected.
     */
    protected void setPanelState(FieldStandard fs)
    {
        // A null template, as when the selection is cleared, leaves the inputs as they are.
        if (fs != null)
        {
            // The custom entry is recognised only when its id, name and version info all match.
            // Any other template disables the custom inputs.
            if ((fs.getStandardID() == -1) &&
                    (fs.getStandardName().equals("Custom, user-defined")) &&
                    (fs.getVersionInfo().equals("Create a custom template by copying and editing an existing template.")))
            {
                // enable text and combo boxes
                mCustomTemplateNameField.setEnabled(true);
                mCopyTemplateComboBox.setEnabled(true);
            }
            else
            {
                // clear, disable, and reset
                mCustomTemplateNameField.setText("");
                mCustomTemplateNameField.setEnabled(false);
                // Throws IllegalArgumentException on an empty combo box, so setCopyTemplates must
                // have filled it before a non-custom template is selected.
                mCopyTemplateComboBox.setSelectedIndex(0);
                mCopyTemplateComboBox.setEnabled(false);
            }
        }
    }

    /*
    | Interface support methods and their helpers
    >---------------------------------------------------------------------------------------------
	*/

    /**
        Updates the template information text area for the selected template.
    */
    public void valueChanged(ListSelectionEvent e)
    {
        JList list = (JList)e.getSource();
        FieldStandard fs = (FieldStandard)list.getSelectedValue();
        mTemplateInfoTextArea.setText(getTemplateFullInfo(fs));
        // Puts the caret back at the start, so the new text is shown from its beginning.
        mTemplateInfoTextArea.setSelectionStart(0);
        mTemplateInfoTextArea.setSelectionEnd(0);
        setPanelState(fs);
        doLayout();
    }
}
