package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.client.LongDocument;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.editor.EditorViewFieldSizer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.EntityFieldChange;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 *  A single entity field, with its label and its value, shown read-only in an inbox view.
 */
public class InboxEntityFormElementPanel extends JPanel implements ActionListener, EditorViewFieldSizer
{
    /** declare spacing between the label for this field and the field itself */
    protected static int SPACING = 10;

    /** A component that labels this field, such as the fields name. */
    protected JComponent fieldNameLabel;

    /** The field's value, displayed in a TextArea */
    protected JTextArea inputComponent;

    /** The ChangeView this panel is on. */
    protected AbstractInboxView changeView;

    /** A reference to the field for this form component. */
    protected Field field;

    /** A reference to the field value for this component. */
    protected EntityFieldValue fieldValue;

    /** A reference to the EntityType associated with the entity for this form element. */
    protected EntityType entityType;

    /** This is the exact String of the value for this component, for sorting and viewing sake */
    protected String fieldValueText;

    /** Holds the width of the label of the first column in this form, so it can stretch to line up with this column of all other Panels of Labels. */
    protected int labelWidth = 0;

    /**
     * This field is never read; the constructors take their own showLabel argument and use that to
     * choose the label text.
     */
    protected boolean showLabel = true;

    /**
     *  Debugging methods
     */
    public static void debugOut(String out) { debugOut(out, 2); } // end debugOut()
    public static void debugOut(String out, int code) { Debug.debugOut("InboxEntityFormElementPanel: " + out, code); } // end debugOut()

    /**
     * The panel is read-only, so action events are ignored.
     */
    public void actionPerformed(ActionEvent evt)
    {
    }   // end actionPerformed()


    /**
     *  Constructor. Takes in the field value for the field that this component represents
     *  and shows its value with the field's label.
     */
    public InboxEntityFormElementPanel(EntityFieldValue fieldValue, AbstractInboxView changeView, EntityType entityType)
    {
        // The field value's own value is passed as the display text, and the label is always
        // shown.
        this(fieldValue, changeView, fieldValue.getValue(), true, entityType);
    } // end constructor


    /**
     *  Constructor. Takes in the field value for the field that this component represents,
     *  the text to display, and whether the field's label is shown.
     */
    public InboxEntityFormElementPanel(EntityFieldValue fieldValue, AbstractInboxView changeView, String fieldValueText, boolean showLabel, EntityType entityType)
    {
        //Using a null layout
        super(null);

        this.entityType = entityType;
        this.fieldValue = fieldValue;
        this.fieldValueText = fieldValueText;
        this.changeView = changeView;

        // The field is looked up from the EntityManager by ID and stored back on the value when
        // missing, so later getField() calls on the same value do not return null.
        if(fieldValue.getField() == null)
            fieldValue.setField(EntityManager.getInstance().getField(fieldValue.getFieldID()));
        this.field = fieldValue.getField();

        //top, left, bottom, right
        setBorder(new EmptyBorder(5, 2, 5, 2));

        setOpaque(false);

        // Set the Labels for this field.
        if(showLabel)
            fieldNameLabel = MedeComponentFactory.createTextAreaLabel(fieldValue.getField().fieldDisplayName + ":");
        else
            fieldNameLabel = MedeComponentFactory.createTextAreaLabel("");

        // Set the value components for in the field editor
        inputComponent = MedeComponentFactory.createTextArea();
        // Field type 2 gets a LongDocument in place of the default text area document.
        if(field.fieldType == 2)
            inputComponent.setDocument(new LongDocument());

        //Add all the components to the panel, disabling the latter
        add(fieldNameLabel);
        add(inputComponent);
        // The text area is disabled so the inbox view stays read-only.
        inputComponent.setEnabled(false);

        //Call on helper method to fill fields with attribute Values.
        populateFields();

    } // end constructor


    /**
     *  Constructor. Takes in the field change that this component represents, the text to display,
     *  and whether the field's label is shown. The value is colored by the type of the change.
     */
    public InboxEntityFormElementPanel(EntityFieldChange fieldChange, AbstractInboxView changeView, String changeValueText, boolean showLabel, EntityType entityType)
    {
        //Using a null layout
        super(null);

        this.entityType = entityType;
        this.fieldValueText = changeValueText;
        this.changeView = changeView;

        // Unlike the field-value constructor, nothing is cached here; the field must exist in the
        // EntityManager or the label line throws.
        field = EntityManager.getInstance().getField(fieldChange.getFieldID());

        //top, left, bottom, right
        setBorder(new EmptyBorder(5, 2, 5, 2));

        setOpaque(false);

        // Set the Labels for this field.
        if(showLabel)
            fieldNameLabel = MedeComponentFactory.createTextAreaLabel(field.fieldDisplayName + ":");
        else
            fieldNameLabel = MedeComponentFactory.createTextAreaLabel("");

        // Set the value components for in the field editor
        inputComponent = MedeComponentFactory.createTextArea();
        // Change type 1 is colored as new and type 2 as deleted; any other type keeps the default
        // background.
        switch(fieldChange.getChangeType())
        {
            case 1:
                inputComponent.setBackground(AbstractInboxView.COLOR_NEW);
                break;
            case 2:
                inputComponent.setBackground(AbstractInboxView.COLOR_DELETED);
                break;
            default:
                break;
        } //end switch(changetype)

        if(field.fieldType == 2)
            inputComponent.setDocument(new LongDocument());

        //Add all the components to the panel, disabling the latter
        add(fieldNameLabel);
        add(inputComponent);
        inputComponent.setEnabled(false);

        //Call on helper method to fill fields with attribute Values.
        populateFields();

    } // end constructor


    /**
     *  Populates the input component with the value text of this panel.
     */
    protected void populateFields()
    {
        // A null text leaves the area at its initial content rather than clearing it.
        if(fieldValueText != null)
            inputComponent.setText(fieldValueText);
    } // end populateFields()


    /**
     *  Method overridden to layout component in its panel.
     */
    public void doLayout()
    {
        // This local value shadows the static SPACING, so changes to the static field do not
        // affect this layout.
        int SPACING = 10;

        Insets insets = getInsets();
        int xPos = insets.left;
        int yPos = insets.top;
        int width = getWidth() - insets.left - insets.right;
        int maxCompHeight = 0;        //Keep track of the largest height before jumping to the next row

        xPos = xPos+SPACING;
        width = width-xPos;

        // Height 2 is only a placeholder; the label's real height comes from its preferred size
        // two lines down, once its width is set.
        fieldNameLabel.setBounds(xPos, yPos, labelWidth, 2);
        fieldNameLabel.doLayout();
        fieldNameLabel.setSize(fieldNameLabel.getWidth(), fieldNameLabel.getPreferredSize().height);
        if(fieldNameLabel.getHeight() > maxCompHeight)
            maxCompHeight = fieldNameLabel.getHeight();

        // For example, with left inset 2 and labelWidth 100, the input starts at 2+10+100+10 =
        // 122.
        xPos = xPos+ (fieldNameLabel.getWidth()+10);
        width = getWidth()-SPACING-insets.right-xPos;

        // The input area keeps its current height here; doLayout followed by the preferred height
        // lets the wrapped text settle the final height.
        inputComponent.setBounds(xPos, yPos, width, inputComponent.getHeight());
        inputComponent.doLayout();
        inputComponent.setSize(inputComponent.getWidth(), inputComponent.getPreferredSize().height);
        if(inputComponent.getHeight() > maxCompHeight)
            maxCompHeight = inputComponent.getHeight();

        // The panel resizes itself to its tallest child plus insets, so a parent can read
        // getHeight() right after calling doLayout.
        int nextHeight = maxCompHeight+insets.top+insets.bottom;

        if(nextHeight != this.getHeight())
            this.setSize(this.getWidth(), nextHeight);

    } // end doLayout()


    /**
     *  Sets the label for this component to the supplied width, used when trying to line up the
     *  labels in this entity with the labels of all other entity components.
     */
    public void setLabelWidth(int labelWidth)
    {
        this.labelWidth = labelWidth;

    } // end setLabelWidth()

    public int getFieldWidth()
    {
        // This is the label's natural width, used by the form panel to find the widest label
        // before setFieldWidth aligns all labels to it.
        return new Double(fieldNameLabel.getPreferredSize().getWidth()).intValue();
    } // end getFieldWidth()
    public void setFieldWidth(int width)
    {
        setLabelWidth(width);
    } // end setFieldWidth()

    /**
     *     Gets the field value displayed in this EntityFieldPanel
     */
    public String getText()
    {
        return inputComponent.getText();
    }

        /**
         *  Returns the text area that shows the field value.
         */
    public JTextArea getInputComponent() { return inputComponent; }

        /**
         *  Returns the last focusable component of this panel, its input component.
         */
    public JComponent getLastFocusableComponent() { return getInputComponent(); }



    /**
     *    Sets the field value displayed in this EntityFieldPanel
     */
    public void setText(String val)
    {
        inputComponent.setText(val);
    }

} // end class InboxEntityFormElementPanel
