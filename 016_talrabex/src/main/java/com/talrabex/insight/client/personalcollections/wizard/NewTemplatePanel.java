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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * NewTemplatePanel is a <code>WizardPanel</code> used for choosing the new
 * collection template name information.
 */
public class NewTemplatePanel
    extends AbstractWizardPanel {

    protected JLabel mTitleLabel;
    protected JLabel mNameLabel;
    protected JLabel mCopyLabel;

    protected JTextField mNameField;
    protected JComboBox mTemplateComboBox;

    /*
    | Constants
	>-------------------------------------------------------------------------------------------
    */
    public static final int BORDER_WIDTH = 25;
    public static final int MIN_X_SPACING = 15;
    public static final int MIN_Y_SPACING = 15;
    /**
     * A fixed label width. With right-aligned labels, both inputs start at the same x: insets.left
     * + 125 + 15.
     */
    public static final int MIN_LABEL_WIDTH = 125;
    public static final int MIN_TEXT_FIELD_WIDTH = 200;
    public static final int COMBO_BOX_HEIGHT = 25;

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
        Debug.debugOut("NewTemplatePanel: " + s, level);
    }


    /**
        * Constructs an instance.
        */
    public NewTemplatePanel(Wizard pWizard)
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

        // lay out title label
        width  = (int)mTitleLabel.getPreferredSize().getWidth();
        height = (int)mTitleLabel.getPreferredSize().getHeight();
        mTitleLabel.setBounds(xPos, yPos, width, height);
        yPos  = yPos + mTitleLabel.getHeight() + MIN_Y_SPACING;

        // lay out name label
        width = MIN_LABEL_WIDTH;
        height = (int)mNameLabel.getPreferredSize().getHeight();
        mNameLabel.setBounds(xPos, yPos, width, height);

        // lay out name field
        xPos += mNameLabel.getWidth() + MIN_X_SPACING;
        // The inputs keep a fixed width of 200 and do not grow with the panel.
        width = MIN_TEXT_FIELD_WIDTH;
        height = (int)mNameField.getPreferredSize().getHeight();
        mNameField.setBounds(xPos, yPos, width, height);

        // lay out copy label
        xPos = insets.left;
        yPos += mNameField.getHeight() + MIN_Y_SPACING;
        width = MIN_LABEL_WIDTH;
        height = (int)mCopyLabel.getPreferredSize().getHeight();
        mCopyLabel.setBounds(xPos, yPos, width, height);

        // lay out template combo box
        xPos += mCopyLabel.getWidth() + MIN_X_SPACING;
        width = MIN_TEXT_FIELD_WIDTH;
        // A fixed height of 25 is used in place of the combo box's preferred height.
        height = COMBO_BOX_HEIGHT;
        mTemplateComboBox.setBounds(xPos, yPos, width, height);

    }


    /**
        * Constructs components.
        */
    protected void constructComponents()
    {
        WizardComponentFactory componentFactory = getComponentFactory();

        // constrcut components
        EmptyBorder border = new EmptyBorder(new Insets(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));
        Border underline = componentFactory.createUnderlineBorder();
        mTitleLabel = componentFactory.createLabel("Create Custom Template from an Existing Template");
        mTitleLabel.setBorder(underline);
        mNameLabel = componentFactory.createLabel("New Template Name:", SwingConstants.RIGHT);
        mCopyLabel = componentFactory.createLabel("Copy settings from:", SwingConstants.RIGHT);

        mNameField = componentFactory.createTextField("");
        mTemplateComboBox = componentFactory.createComboBox();

        // set border
        setBorder(border);

        // add components
        add(mTitleLabel);
        add(mNameLabel);
        add(mCopyLabel);
        add(mNameField);
        add(mTemplateComboBox);
    }


    /**
     * Retrieves the template name entered by the user.
     */
    protected String getTemplateName() {
        // The text is trimmed, so a name of only spaces comes back empty.
        return mNameField.getText().trim();
    }

    /**
     * Retrieves the selected template from the available templates.
     */
    protected FieldStandard getSelectedTemplate() {
        // Null when nothing is selected.
        return (FieldStandard)mTemplateComboBox.getSelectedItem();
    }

    /**
     * Sets the template name in the name field.
     */
    protected void setTemplateName(String pName) {
        // A null name is ignored, and the field keeps its current text.
        if (pName != null) { mNameField.setText(pName); }
    }

    /**
     * Sets the selected template in the combo box.
     */
    protected void setSelectedTemplate(FieldStandard pStandard) {
        // A null value is ignored, so this method cannot clear the selection.
        if (pStandard != null) { mTemplateComboBox.setSelectedItem(pStandard); }
    }

    /**
     * Fill the template combo box with the available templates.
     */
    protected void setAvailableTemplates(List pList) {
        // A null list leaves the current choices in place. Any other list must be a Vector or the
        // cast throws ClassCastException, and its items replace all existing ones.
        if (pList != null) {
            mTemplateComboBox.removeAllItems();
            Vector standards = (Vector)pList;
            for (int i = 0; i < standards.size(); i++) {
                mTemplateComboBox.addItem(standards.get(i));
            }
        }
    }

}
