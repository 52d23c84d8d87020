package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWFilePickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.FilePicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

/**
 * Button adapter that opens a file dialog when pressed and either fires a pick event or passes the
 * chosen files to the node's setter.
 */
public class FilePickerViewAdapter
    extends ButtonViewAdapter
    implements CoreConsts, FilePicker
{
	/**
	 * Starts as an empty array, so getFiles does not return null before the first pick; a
	 * cancelled dialog may replace it with whatever the picker returns.
	 */
	protected File[] selectedFiles = EMPTY_FILE_ARRAY;
	protected String[] suffixList = EMPTY_STRING_ARRAY;
	protected boolean isMultipleSelect = false;
	protected AbstractAction absAction = null;
	protected String description = null;

    public FilePickerViewAdapter(UINode uiNode)
    {
        super(uiNode);

        // A missing "seltype" attribute leaves multi-select off; only the exact value
        // "multiple" enables multi-select.
        isMultipleSelect = new Boolean("multiple".equals(getAttribute("seltype")));
        description = getDisplayText(getAttribute("description"));
    } //End constructor

	/**
	 * Sets the icon for the adapted button if there is one.  Or if there's a reskey
	 * attribute, then it uses getDisplayText.  Or as a last resort, just use a generic
	 * folder.
	 */
	protected void setButtonIcon()
	{
		if (getAttribute("icon") != null) {
			buttonIcon = CoreUtilities.getIcon(getAttribute("icon"));
			getAbstractButton().setIcon(buttonIcon);
		}
		else if (getAttribute("reskey") == null) {
			//Last resort, in case they didn't give an icon to use
			buttonIcon = CoreUtilities.getIcon("com/talrabex/insight/core/icons/cfldr_obj.gif");
			getAbstractButton().setIcon(buttonIcon);
		}
		else
			getAbstractButton().setText(getDisplayText());
	}

	/**
	 * Each activation installs a fresh action on the button, chosen by whether an "action" other
	 * than "event_nil" is configured.
	 */
	public void onActivate(IWEventBase activateEvent)
		throws InsightWizardException
	{
		super.onActivate(activateEvent);

        getAbstractButton().isEnabled();

		String action = getAttribute("action");

		// An "action" naming a real event fires that event after a pick; otherwise the picked
		// files go to the setter.
		if (action != null && !action.equals("event_nil")) {
			getAbstractButton().setAction(absAction = new AbstractAction() {
                    public void actionPerformed(ActionEvent event) {
                        try {
							// Get the string that will show up in the dialog box caption
							String title = getDisplayText();

							// Read on every press rather than once, so the mode follows the
							// attribute's current value; only "save" selects save mode.
							boolean isSaveMode = "save".equals(getAttribute("mode"));
			
							// get the default name for save
							String defaultName = null;
							if (getAttribute("defaultname") != null)
								defaultName = (String)getBeanReference(getAttribute("defaultname")).get(getUINode());

							selectedFiles = 
								com.talrabex.insight.core.insightwizard.gui.util.FilePicker.createAndShowPicker(
                            		getUINode().getUIManager().getWizard(), title, "", suffixList,
                            		description, defaultName, isMultipleSelect, isSaveMode);

                            //Fire an event if the user selected a file(s)
                            if ((selectedFiles != null) && (selectedFiles.length > 0)) {
								IWFilePickEvent fpe = createFilePickerEvent(getAttribute("action"), selectedFiles);
								fpe.setFilePicks(selectedFiles);

                                fpe.actionPerformed(event);
							}
                        } 
						catch (InsightWizardException e) {
							logException("filepicker", e);
                        }
                    }
                });
		} else {
			getAbstractButton().setAction(absAction = new AbstractAction() {

					 public void actionPerformed(ActionEvent event) {
						try {
							boolean isSaveMode = "save".equals(getAttribute("mode"));
			
							// get the default name for save
							String defaultName = null;
							if (getAttribute("defaultname") != null) {
								defaultName = (String)getBeanReference(getAttribute("defaultname")).get(getUINode());
							}

							// This dialog gets an empty title, unlike the event branch, which uses
							// the display text.
							selectedFiles = 
								com.talrabex.insight.core.insightwizard.gui.util.FilePicker.createAndShowPicker(
									getUINode().getUIManager().getWizard(), "", "", suffixList,
									description, defaultName, isMultipleSelect, isSaveMode);
	
							//No event to fire, so hand the picked files to the setter if there is one
							if (hasSetterMethod()) {
								setViaSetterMethod(selectedFiles);
							}
						}
						catch (InsightWizardException e) {
							logException("filepicker", e);
						}
					}
				});
		}
		updateUIComponent();
	} //end method onActivate

	public void onDeactivate(IWEventBase activateEvent)
		throws InsightWizardException
	{
        if (ev != null) {
			boolean oldEnabled = getAbstractButton().isEnabled();
			getAbstractButton().removeActionListener(absAction);
			getAbstractButton().setEnabled(oldEnabled);
			absAction = null;
		}
	} //end method onDeactivate

    /**
     * Returns null for "event_nil"; otherwise creates event type 20 and attaches the files.
     */
    public IWFilePickEvent createFilePickerEvent(String action, File[] selectedFiles)
        throws InsightWizardException
    {
		IWFilePickEvent pickEvent =
			action.equals("event_nil") ? null : (IWFilePickEvent) createEvent(20, action);

		if (pickEvent != null) {
			pickEvent.setFilePicks(selectedFiles);
		}

        return pickEvent;
    } //end method createFilePickerEvent

	public File[] getFiles()
	{
		return selectedFiles;
	} //end method getFiles

	/**
	 * The array is stored as given, not copied, and is used by the next dialog opened.
	 */
	public void setFileSuffixes(String[] suffixes)
	{
		this.suffixList = suffixes;
	} //end method setFileSuffixes
} //end class FilePickerViewAdapter
