package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.lunametal.LunaMetalTheme;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * AbstractObjectelementPanel extension.  This extension gives the elementPanel the ability
 * to act as a CopyForwardController.
 */
public class ObjectFormElementPanel
    extends AbstractObjectElementPanel implements CopyForwardController
{
    /**
     * Prints the given debug message, if debug is on.
     *
     * @param message The debug message to be printed.
     * @see Debug#debugOut
     */
    public static void debugOut(String message) {
        debugOut(message, 2);
    }

    /**
     * Prints the given debug message at the specified level.
     *
     * @param message The debug message to be printed.
     * @param level The level of the debug message.
     * @see Debug#debugOut
     */
    public static void debugOut(String message, int level) {
        Debug.debugOut("ObjectFormElementPanel: " + message, level);
    }

    protected static String COMMAND_ADD_NEW_FIELD = "command-add-new-field-or-related";

    /** Displays whether or not to copy form one ObjectFormElementPanel to another. */
    protected JCheckBox copyFwdCheckBox;

    protected JButton newButton;

    protected boolean showCopyFwdCheckBox = true;

    protected boolean isRequired = false;

    protected boolean checkedRelated = false;

    protected boolean focusOnError = false;

    public ObjectFormElementPanel(FieldMapping fm, String fmValue,
                                   AbstractObjectEditor editorView, boolean isFirstFMValue)
    {
        this(fm, fmValue, editorView, true, isFirstFMValue);
    }

    /**
     * Constructs a new ObjectFormElementPanel with a given field, FieldMappingValue and the
     * AbstractObjectEditor which will use the ObjectFormElementPanel.
     *
     * @param fm The FieldMapping which is represented by the information presented in this panel.
     * @param fmValue The Strings of data retrieved for this field.
     * @param editorView The AbstractObjectEditor which will use this ObjectFormElementPanel.
     */
    public ObjectFormElementPanel(FieldMapping fm, String fmValue, AbstractObjectEditor editorView) {
        this(fm, fmValue, editorView, true, true);
    }

    /**
     * Constructs a new ObjectFormElementPanel with a given field, FieldMappingValue and the
     * AbstractObjectEditor which will use the ObjectFormElementPanel.
     *
     * @param fm The FieldMapping which is represented by the information presented in this panel.
     * @param fmValue The Strings of data retrieved for this field.
     * @param editor The AbstractObjectEditor which will use this ObjectFormElementPanel.
     */
    public ObjectFormElementPanel(FieldMapping fm, String fmValue, AbstractObjectEditor editor,
                                   boolean showFieldLabel, boolean showCopyFwdCheckBox)
    {
        super(fm, fmValue, showFieldLabel, editor);
        this.showCopyFwdCheckBox = showCopyFwdCheckBox;

        // Add our mouse listener
        addMouseListener(editorView.getPersonalCollectionEditor()
                                   .getClearMessageManager()
                                   .getClearMessageMouseListener());

        // The button shows the same collapsed icon for all three states and fires
        // COMMAND_ADD_NEW_FIELD to this panel's actionPerformed, whose handler does nothing here;
        // doLayout also hides and disables it on every pass.
        newButton =
            SimpleComponent.createImageButton(LunaMetalTheme.CollapsedIcon.createCollapsedIcon(),
                                              LunaMetalTheme.CollapsedIcon.createCollapsedIcon(),
                                              LunaMetalTheme.CollapsedIcon.createCollapsedIcon(),
                                              COMMAND_ADD_NEW_FIELD, null, this);
        add(newButton);

        // The checkbox is created and added even when it will stay hidden, so isCopyForwardChecked
        // and setCopyForwardChecked can use it without a null check.
        copyFwdCheckBox = SimpleComponent.createCheckBox();

        // Add our mouse listener
        copyFwdCheckBox.addMouseListener(editorView.getPersonalCollectionEditor()
                                                   .getClearMessageManager()
                                                   .getClearMessageMouseListener());

        copyFwdCheckBox.setToolTipText(InsightResourceBundleManager.getInstance().getResourceString(
            "T_OBJECT_EDITOR_COPY_FORWARD_TOOL_TIP_TEXT", null, null, "Copy forward this item"));

        // The editor listens to keys and focus on every focusable child, so focus changes inside
        // this panel reach the editor as well as this panel.
        inputComponent.addKeyListener(editor);
        inputComponent.addFocusListener(editor);
        vocabButton.addFocusListener(editor);
        copyFwdCheckBox.addFocusListener(editor);
        newButton.addFocusListener(editor);

        // Hidden rather than left out, so showCheckBox can bring it back later; the layout still
        // reserves its width either way.
        if (!showCopyFwdCheckBox) {
            copyFwdCheckBox.setVisible(false);
        }

        add(copyFwdCheckBox);

        // Runs last, after the input component, buttons and listeners are all in place.
        populateFields();
    }

    /**
     * Lays out the components on this panel.
     */
    public void doLayout() {
        // The label is hidden but still laid out with labelWidth below, so fields line up whether
        // or not the label shows.
        fieldNameLabel.setVisible(showFieldLabel);

        int topPad = 5;
        int bottomPad = 5;

        // Padding shrinks from 5 to 2 on sides that touch another value of the same field, so
        // several values of one field sit close together.
        if (isNextAdditionalField(this)) {
            bottomPad = 2;
        }

        if (isAddtionalField) {
            topPad = 2;
        }

        // The border must be set before getInsets is read below, or the layout would use the old
        // padding.
        setBorder(new EmptyBorder(topPad, 2, bottomPad, 2));

        // ... and check out the insets
        Insets insets = getInsets();
        int left = insets.left;
        int top = insets.top;
        int adjustedWidth = getWidth() - insets.left - insets.right;
        int maxY = 0;

        // Layout the copyFwdCheckBox
        copyFwdCheckBox.setLocation(left,
                                    top);

        if (copyFwdCheckBox.getHeight() > maxY) {
            maxY = copyFwdCheckBox.getHeight();
        }

        // Ten pixels of gap after the checkbox; its width counts even when it is invisible.
        int nextX = left + (copyFwdCheckBox.getWidth() + 10);

        // This value is never read again; inputCompWidth below is worked out from getWidth
        // directly.
        adjustedWidth = adjustedWidth - nextX;

        // Layout the field name label with a placeholder height; the real height is set
        // from the preferred height afterwards
        fieldNameLabel.setBounds(nextX, top, labelWidth, 2);
        fieldNameLabel.doLayout();

        // Resize the panel
        fieldNameLabel.setSize(fieldNameLabel.getWidth(), fieldNameLabel.getPreferredSize().height);

        if (fieldNameLabel.getHeight() > maxY) {
            maxY = fieldNameLabel.getHeight();
        }

        nextX = nextX + (fieldNameLabel.getWidth() + 10);

        // The input takes the width left after the vocab button, a 10 pixel gap, the right inset
        // and the new button. For example, width 500, nextX 160, vocab 20, right inset 2 and new
        // button 16 give 500-20-10-2-160-16 = 292.
        int inputCompWidth = getWidth() -
                            vocabButton.getPreferredSize().width - 10 -
                            insets.right -
                            nextX - newButton.getPreferredSize().width;

        // Layout the inputComponent
        inputComponent.setBounds(nextX, top, inputCompWidth, inputComponent.getHeight());
        inputComponent.doLayout();

        // Resize the panel
        inputComponent.setSize(inputComponent.getWidth(),
                               inputComponent.getPreferredSize().height);

        if (inputComponent.getHeight() > maxY) {
            maxY = inputComponent.getHeight();
        }

        // The panel height is the tallest of checkbox, label and input plus the vertical insets;
        // it is only set when it changes, to avoid needless resize events.
        int newHeight = maxY + insets.top + insets.bottom;

        // Resize ourself
        if (newHeight != getHeight()) {
            setSize(getWidth(), newHeight);
        }

        // Layout the newButton.  newButton goes directly after the inputComponent
        int totalWidth = nextX + inputComponent.getWidth();

        newButton.setLocation(totalWidth, top);
        newButton.setSize(newButton.getPreferredSize().width, newButton.getPreferredSize().height);

        // This adds the new button width to nextX without the input width, and the vocab button
        // below adds the input width back; the new button is hidden anyway.
        totalWidth = nextX + newButton.getPreferredSize().width;

        // Disable and hide newButton
        newButton.setEnabled(false);
        newButton.setVisible(false);

        // Layout the vocabButton
        vocabButton.setBounds(totalWidth + inputComponent.getWidth() + 10, top,
                              vocabButton.getPreferredSize().width,
                              vocabButton.getPreferredSize().height);

    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        debugOut("command " + command);
        // Commands are matched without regard to case.
        if (command.equalsIgnoreCase(AbstractObjectElementPanel.COMMAND_VOCABULARY)) {
            // Reset the rollover state of the vocab button
            vocabButton.getModel().setRollover(false);

            // Set the last focused panel to this so we can focus things properly
            editorView.setLastFocusedPanel(this);

            editorView.openVocabPanel(this);
        }
        else if (command.equalsIgnoreCase(COMMAND_ADD_NEW_FIELD)) {
            addAdditionalFieldValue();
        }
    }


    /**
     * Sets the search text to be used when speed search is activated.
     *
     * @param text The search text to set.
     */
    public void setSearchText(String text) {
        inputComponent.setText(text);
    }

    /**
     * Closes the speed search window that interacts with this panel.
     */
    public void closeSpeedSearch() {
        editorView.closeVocabPanel();
    }

    /**
     * Invoked when this AbstractObjectElementPanel loses the focus.  When this occurs, we set
     * the last focused panel for the parent editorView.
     *
     * @param fe The FocusEvent which describes the focus event which happened.
     */
    public void focusLost(FocusEvent fe) {
        editorView.setLastFocusedPanel(this);
    }

    /**
     * Invoked when this AbstractObjectelementPanel gains the focus.  When this occurs, we determine
     * if this AOEP is a different AOEP from the last focused.  If it is, we clear the VocabularyPanel.
     * Additional field values are then removed.
     *
     * @param fe The FocusEvent which describes the focus event which happened.
     */
    public void focusGained(FocusEvent fe) {
        super.focusGained(fe);

        // The vocabulary panel is cleared only when focus moves in from a different panel, so
        // returning to the same field keeps its list.
        if (editorView.getLastFocusedPanel() != this) {
            editorView.clearVocabPanel();
        }

        // Reset our additional field values.
        removeAdditionalFieldValues();
    }

    public void keyReleased(KeyEvent ke) { }

    public void keyPressed(KeyEvent ke) {

        // Enter on its own moves focus instead of reaching the input; Ctrl+Enter passes through
        // untouched.
        if (!ke.isControlDown() && (ke.getKeyCode() == KeyEvent.VK_ENTER)) {
            ke.consume();
            // Move the focus forward to the next enabled focusable component
            boolean isNextEnabledComp = false;
            JComponent comp = inputComponent;
            int i = 0;

            // Walks the chain of next focusable components, skipping disabled ones, for at most
            // 100 steps so a cycle of disabled components cannot loop forever. If a component has
            // no next one, the loop spins until the cap without moving. The cast assumes every
            // link in the chain is a JComponent.
            while(!isNextEnabledComp && (i < 100)){
                i++;

                if (comp.getNextFocusableComponent() != null) {
                    if (comp.getNextFocusableComponent().isEnabled()) {
                        isNextEnabledComp = true;

                        comp.getNextFocusableComponent().requestFocus();
                    }
                    else {
                        comp = (JComponent)comp.getNextFocusableComponent();
                    }
                }
            }
        }
    }

    public void keyTyped(KeyEvent ke) {}

    private void addAdditionalFieldValue() { }

    /**
     * Removes the "additional field values"; does nothing in this panel.
     */
    public void removeAdditionalFieldValues() { }

    /**
     *  Method to return whether this panel is selected to be copied forward to another panel.
     *
     *  @return boolean Whether this panel is to be copied forward to another panel.
     */
    public boolean isCopyForwardChecked() {
        return copyFwdCheckBox.isSelected();
    }

    /**
     *  Method to set whether this panel is to be copied forward to another panel.
     *
     *  @param checked Whether this panel is to be copied forward to another panel.
     */
    public void setCopyForwardChecked(boolean checked) {
        copyFwdCheckBox.setSelected(checked);
    }

    /**
     * Method to set whether the CopyForwardCheckBox whould be shown
     *
     * @param show Whether to show the checkbox
     */
    public void showCheckBox(boolean show) {
        copyFwdCheckBox.setVisible(show);
    }

    public void setFocusOnError(boolean b) {
        this.focusOnError = b;
    }

    public boolean getFocusOnError() {
        return this.focusOnError;
    }

    /**
     * When the field is required, the width is measured for the label text plus " *" so the
     * asterisk fits; this assumes fieldNameLabel is a JTextArea.
     */
    public int getFieldWidth() {
        int width = super.getFieldWidth();

        // allow for an asterisk
        if (isRequired) {
            width = SimpleComponent.createTextAreaLabel(((JTextArea)fieldNameLabel).getText() + " *")
                                   .getPreferredSize().width;
        }

        return width;
    }

}
