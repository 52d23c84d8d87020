package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.pcm.editor.CopyForwardController;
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
 * A single field of the object editor form: a copy-forward check box,
 * the field label, the input component and a vocabulary button.
 */

public class ObjectFormElementPanel extends AbstractObjectElementPanel
    implements CopyForwardController
{
    public static void debugOut(String themsg)
    {
        debugOut(themsg, Debug.MEDIUM);
    }

    public static void debugOut(String themsg, int priority)
    {
        Debug.debugOut("ObjectFormElementPanel: " + themsg, priority);
    }

	protected static String COMMAND_ADD_NEW_FIELD = "command-add-new-field-or-related";
	protected JCheckBox copyFwdCheckBox;
    protected JButton newButton;
    protected boolean showCopyFwdCheckBox = true;
    protected boolean isRequired = false;
    protected boolean checkedRelated = false;
    protected boolean focusOnError = false;

    /**
     * Calls the full constructor with the field label shown.
     */
    public ObjectFormElementPanel(FieldMapping fieldMapping, String fieldValue,
        AbstractObjectEditor view, boolean showCopyFwdCheckBox)
    {
        this(fieldMapping, fieldValue, view, true, showCopyFwdCheckBox);
    }

    public ObjectFormElementPanel(FieldMapping fieldMapping, String fieldValue,
        AbstractObjectEditor view)
    {
        this(fieldMapping, fieldValue, view, true, true);
    }

    public ObjectFormElementPanel(FieldMapping fieldMapping, String fieldValue,
        AbstractObjectEditor view, boolean showLabel, boolean showCopyFwdCheckBox)
    {
        // The superclass builds the label, input and vocabulary button used below.
        super(fieldMapping, fieldValue, showLabel, view);

        this.showCopyFwdCheckBox = showCopyFwdCheckBox;

        // We need to listen to see when the user clicks, so we can clear the temporary message.
        addMouseListener(editorView.getPersonalCollectionEditor()
                                  .getClearMessageManager()
                                  .getClearMessageMouseListener());

        // The new button.
        newButton = SimpleComponent.createImageButton(
            LunaMetalTheme.CollapsedIcon.createCollapsedIcon(),
            LunaMetalTheme.CollapsedIcon.createCollapsedIcon(),
            LunaMetalTheme.CollapsedIcon.createCollapsedIcon(),
            COMMAND_ADD_NEW_FIELD, null, this);
        add(newButton);

		copyFwdCheckBox = SimpleComponent.createCheckBox();

        copyFwdCheckBox.addMouseListener(editorView.getPersonalCollectionEditor()
                                                 .getClearMessageManager()
                                                 .getClearMessageMouseListener());

		copyFwdCheckBox.setToolTipText(InsightResourceBundleManager.getInstance().getResourceString("T_OBJECT_EDITOR_COPY_FORWARD_TOOL_TIP_TEXT",
                                                                    null, null, "Copy forward this item"));

		// The editor receives key and focus events from every control of this field, so
		// AbstractObjectEditor must implement KeyListener and FocusListener.
		inputComponent.addKeyListener(view);
		inputComponent.addFocusListener(view);
		vocabButton.addFocusListener(view);
		copyFwdCheckBox.addFocusListener(view);
		newButton.addFocusListener(view);

		// Hidden but still added. doLayout still offsets the label by its width, so labels line up
		// whether or not the box shows.
		if(!showCopyFwdCheckBox){
			copyFwdCheckBox.setVisible(false);	}

		add(copyFwdCheckBox);
		// Runs last, after every component exists.
		populateFields();
    }

    public void doLayout()
    {
        fieldNameLabel.setVisible(showFieldLabel);

        int SPACING = 10;
        int topSpacing = 5;
        int bottomSpacing = 5;

        // A field and its additional values sit closer: 2 pixels between them instead of 5.
        if (isNextAdditionalField(this))
        {
            bottomSpacing = 2;
        }
        if (isAddtionalField)
        {
            topSpacing = 2;
        }

        // Set on every layout so getInsets below reflects the current spacing.
        setBorder(new EmptyBorder(topSpacing, 2, bottomSpacing, 2));

        Insets insets = getInsets();
        int xPos = insets.left;
        int yPos = insets.top;
        int width = getWidth() - insets.left - insets.right;
        int maxCompHeight = 0;

        copyFwdCheckBox.setLocation(xPos, yPos);
        if (copyFwdCheckBox.getHeight() > maxCompHeight)
        {
            maxCompHeight = copyFwdCheckBox.getHeight();
        }
        xPos += copyFwdCheckBox.getWidth() + SPACING;

        width -= xPos;
        // Height 2 is temporary: the label wraps to labelWidth, then takes its preferred height
        // for that width.
        fieldNameLabel.setBounds(xPos, yPos, labelWidth, 2);
        fieldNameLabel.doLayout();

        fieldNameLabel.setSize(fieldNameLabel.getWidth(),
                               fieldNameLabel.getPreferredSize().height);

        if (fieldNameLabel.getHeight() > maxCompHeight)
        {
            maxCompHeight = fieldNameLabel.getHeight();
        }
        xPos += fieldNameLabel.getWidth() + SPACING;
        // The input takes what remains after the vocabulary button, one gap, the right inset and
        // the new button's width. That width stays reserved although the button is hidden.
        width =  getWidth() - vocabButton.getPreferredSize().width - SPACING -
                 insets.right - xPos - newButton.getPreferredSize().width;
        inputComponent.setBounds(xPos, yPos, width, inputComponent.getHeight());
        inputComponent.doLayout();
        inputComponent.setSize(inputComponent.getWidth(),
                              inputComponent.getPreferredSize().height);

        if (inputComponent.getHeight() > maxCompHeight)
        {
            maxCompHeight = inputComponent.getHeight();
        }
        // Row height is the tallest of check box, label and input, plus the border. A 22-pixel
        // input with the default 5 and 5 gives 32. The panel resizes only when this changes.
        int nextHeight = maxCompHeight + insets.top + insets.bottom;

        if (nextHeight != getHeight())
        {
            setSize(getWidth(), nextHeight);
        }

        // Position just to the right of the input field
        newButton.setLocation(xPos + inputComponent.getWidth(), yPos);

        newButton.setSize(newButton.getPreferredSize().width,
                          newButton.getPreferredSize().height);

        // The vocabulary button comes after the new button's slot and one gap.
        xPos += newButton.getPreferredSize().width;

		// The new button is always disabled and hidden.

        newButton.setEnabled(false);

		newButton.setVisible(false);

        vocabButton.setBounds(xPos + inputComponent.getWidth() + SPACING, yPos,
                              vocabButton.getPreferredSize().width,
                              vocabButton.getPreferredSize().height);
    }

    /**
     * Either opens the vocabulary panel or adds another value for this field.
     */
    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();
        debugOut("command " + command);

        // Commands match regardless of case.
        if (command.equalsIgnoreCase(COMMAND_VOCABULARY))
        {
            vocabButton.getModel().setRollover(false);
            editorView.setLastFocusedPanel(this);
            editorView.openVocabPanel(this);
        }
        else if (command.equalsIgnoreCase(COMMAND_ADD_NEW_FIELD))
        {
            addAdditionalFieldValue();
        }
    }

    /**
     * Sets the specified text as the current value of this field.
     */
    public void setSearchText(String searchText)
    {
        inputComponent.setText(searchText);
    }

    /**
     * Closes the vocabulary panel.
     */
    public void closeSpeedSearch()
    {
        editorView.closeVocabPanel();
    }

    /**
     * Remembers this panel as the last focused one.
     */
    public void focusLost(FocusEvent e)
    {
        editorView.setLastFocusedPanel(this);
    }

    /**
     * Clears the vocabulary panel if another panel had the focus last.
     */
    public void focusGained(FocusEvent e)
    {
        super.focusGained(e);
        // Returning to the same panel keeps the vocabulary results; focus coming from another
        // panel clears them.
        if (editorView.getLastFocusedPanel() != this)
        {
            editorView.clearVocabPanel();
        }

        removeAdditionalFieldValues();
    }

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
        // Plain Enter moves focus as Tab would and is consumed so the input does not act on it.
        // Ctrl+Enter passes through.
        if(!e.isControlDown())
        {
            if (e.getKeyCode() == e.VK_ENTER)
            {
				e.consume();

				boolean foundEnabled = false;

				// Walks the focus chain past disabled components to the first enabled one. The
				// 100-step cap ends the loop on a cycle. When a component has no next one, the
				// loop runs out without moving focus.
				JComponent theComponenent = inputComponent;
				//a better constant here for the loop should be used
				for(int escapeIndex = 0; !foundEnabled && escapeIndex < 100; escapeIndex++)
				{
					if(theComponenent.getNextFocusableComponent()!=null)
					{
						if(theComponenent.getNextFocusableComponent().isEnabled() == true)
						{

							foundEnabled = true;

							// Here we replicate the default behavior of
							// the enter key as if we were a tab key.

							theComponenent.getNextFocusableComponent().requestFocus();
						}
						else
						{
							theComponenent = (JComponent)theComponenent.getNextFocusableComponent();
						}
					}
				}
		    }
		}
	}

	public void keyTyped(KeyEvent e)
	{
	}

	private void addAdditionalFieldValue() {
	}

	public void removeAdditionalFieldValues(){
	}

	/**
	 * Returns true if this field's copy forward checkbox is checked.
	 */
	public boolean isCopyForwardChecked() {
		return copyFwdCheckBox.isSelected();
    }

	/**
	 * This method check the copy forward checkbox by passed boolean
	 * @param checked
	 */
	public void setCopyForwardChecked(boolean checked) {
		copyFwdCheckBox.setSelected(checked);
	}

	public void showCheckBox(boolean show){
		copyFwdCheckBox.setVisible(show);
	}


	// Flags this panel as the one whose field caused an input error alert.
	public void setFocusOnError(boolean set){
	    focusOnError = set;
	}
	
	/**
	 * this can return true if the error fields did not receive valid input.
	 */
	public boolean getFocusOnError() {
	    return focusOnError;
	}

	/**
	 * Returns the field label's width, including the " *" marker when the
	 * field is required.
	 */
	public int getFieldWidth()
	{
        // A required field measures its label text with " *" appended; a fresh label with that
        // text gives the width.
        int fieldWidth = super.getFieldWidth();

        if (isRequired)
        {
            JTextArea label = SimpleComponent.createTextAreaLabel(((JTextArea)fieldNameLabel).getText() + " *");
            fieldWidth = label.getPreferredSize().width;
        }
        return fieldWidth;
    }

} // End class ObjectFormElementPanel
