/*
 * A panel for a CreateDialog action. The first call to initializePanel builds an InputComponent
 * chosen by the action's input method, adds an optional prompt label and the input to the panel
 * container, and applies each atom's default selection. Later calls only refresh the prompt text
 * and the item labels. Every call ends in updateDefaults, so the action's stored values override
 * the atom defaults. commitInput hands the component's Boolean vector back to the action through
 * storeSelections.
 */
package com.zerog.ia.installer.installpanels;

import com.zerog.ia.api.priv.ZGInstallPanelProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.installer.actions.CreateDialog;
import com.zerog.ia.installer.actions.InstallPanelAction;
import com.zerog.ia.installer.util.iGetUserInput;

import java.awt.Insets;
import java.util.Iterator;
import java.util.List;

import unnamed.DialogPanelCallbacks;
import unnamed.PromptLabel;

public class CreateDialogPanel extends ZGInstallPanelProxy implements DialogPanelCallbacks
{
    private CreateDialog dialog;
    /**
     * This is false until the first initializePanel. After that, inputComponent is never null,
     * which the refresh branch relies on.
     */
    private boolean initialized;
    private PromptLabel promptLabel;
    private InputComponent inputComponent;
  /**
   * Set once from the input component's tracked objects. It stays null when no objects were
   * tracked.
   */
  private List components = null;

    public CreateDialogPanel(InstallPanelAction action)
    {
        super(action);
        dialog = (CreateDialog)action;
    }

    public boolean initializePanel(CustomCodePanelProxy proxy)
    {
        if(initialized)
        {
            // promptLabel is null when no prompt was shown at build time, so a prompt added later
            // does not appear.
            if(promptLabel != null)
            {
                promptLabel.setText(dialog.getPrompt());
            }
            inputComponent.updateLabels(dialog.getEntryAtoms());
        }
        else
        {
            inputComponent = createInputComponent();
          components = inputComponent.getTrackedObjects();

            String inputMethod = dialog.getInputMethod();
            int leftInset = 0;
            int rightInset = 0;
            // Text fields and lists get no side insets. Popup menus get 15 on both sides, and
            // check boxes and radio buttons get 15 on the left and 5 on the right.
            if(!inputMethod.equals(iGetUserInput.TEXT_FIELD) && !inputMethod.equals("List"))
            {
                leftInset = 15;
                if(inputMethod.equals("Popup menu"))
                {
                    rightInset = 15;
                }
                else
                {
                    rightInset = 5;
                }
            }
            // The gap under the prompt widens to 25 for non-list inputs with fewer than 3 entries.
            // For example, 2 radio buttons get 25, while a list always gets 10.
            int promptGap = 10;
            int entryCount = dialog.getEntryCount();
            if(!inputMethod.equals("List") && entryCount < 3)
            {
                promptGap = 25;
            }
            String prompt = dialog.getPrompt();
            String rawPrompt = dialog.getRawPrompt();
            // The label is added only when both the substituted and the raw prompt are non-blank.
            if(prompt != null && !prompt.trim().equals("") && rawPrompt != null && !rawPrompt.trim().equals(""))
            {
                promptLabel = new PromptLabel(prompt);
                super.panelContainer.addComponent(promptLabel, 0, 0, 0, 1, 1, new Insets(0, 0, promptGap, 0), 18, 1.0D, 0.0D);
            }
            super.panelContainer.addComponent(inputComponent, 0, 1, 0, 0, 1, new Insets(0, leftInset, 0, rightInset), 18, 1.0D, 1.0D);
            inputComponent.applyDefaultSelections(dialog.getEntryAtoms());
        }
        // This runs after both branches, so the stored values win over the defaults applied just
        // above.
        updateDefaults();
        initialized = true;
        return true;
    }

    private void updateDefaults()
    {
        String[] values = dialog.getSelectedValues();
        // When no stored values exist, the current selection is kept.
        if(values != null)
        {
            inputComponent.setSelections(values);
        }
    }

    private InputComponent createInputComponent()
    {
        String inputMethod;
        // The input method must exactly equal one of five strings. Any other value throws
        // IllegalStateException, and no input component is built. TextFieldInput is the only one
        // built without the bidi option.
        if((inputMethod = dialog.getInputMethod()).equals(iGetUserInput.TEXT_FIELD))
        {
            return new TextFieldInput(dialog.getEntryAtoms());
        }
        if(inputMethod.equals("Checkboxes"))
        {
            return new CheckBoxInput(dialog.getEntryAtoms(), dialog.getBidiOption());
        }
        if(inputMethod.equals("Radio buttons"))
        {
            return new RadioButtonInput(dialog.getEntryAtoms(), dialog.getBidiOption());
        }
        if(inputMethod.equals("Popup menu"))
        {
            return new ComboBoxInput(dialog.getEntryAtoms(), dialog.getBidiOption());
        }
        if(inputMethod.equals("List"))
        {
            return new ListInput(dialog.getEntryAtoms(), dialog.getBidiOption());
        }
        throw new IllegalStateException("Unable to identify input method: " + inputMethod);
    }

    public void repaintPrompt()
    {
        if(promptLabel != null)
        {
            promptLabel.repaint();
        }
    }

    public boolean commitInput()
    {
        // The vector comes from the component's collectSelections, one entry per item in display
        // order.
        dialog.storeSelections(inputComponent.getSelections());
        return true;
    }

    public String getTitleProxy()
    {
        return dialog.getTitle();
    }

    public String getAccessibleDescriptionProxy(){
	return dialog.getPrompt();
    }
	
      public void addComponentsTo(List listOfContainedComponents) {
    // No objects are added when nothing was tracked.
    if (components != null) {
      for(Iterator iter = components.iterator(); iter.hasNext(); ) {
        Object trackedComponent = iter.next();
        listOfContainedComponents.add(trackedComponent);
      }
    }
  }
}
