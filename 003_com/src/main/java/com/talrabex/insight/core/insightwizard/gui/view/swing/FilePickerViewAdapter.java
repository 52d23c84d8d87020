package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.IWFilePickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.FilePicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

/**
 *	Adapter class that manages all aspects of a FilePicker widget. A
 *	FilePicker is activated via a Button or Icon that causes a file chooser
 *	to appear. The file or collection of files chosen by the user is
 *	handled according to options defined through attributes of the panel.
 *	<p><i>FilePicker</i> widget contains the following attributes:
 *	<ul>
 *	<li>text or reskey - resource key for the Button label
 *	<li>frame - the frame that properties apply to (HTML type)
 *	<li>border - string value
 *	<li>insets - dimensions representing the top,left,bottom,right
 *	of the FilePicker's inset space
 *	<li>enabled - true | false indicating whether the button is enabled
 *	<li>action - the event that will be fired when the button is invoked
 *	<li>icon - the icon to be display
 *	<br>If neither icon nor reskey are set, a default folder icon is shown
 *	<li>seltype - "single | multiple" indicating whether only one file or multiple files
 *	can be selected when the picker is open.
 *	<li>bindvar - the variable in back end to bind to
 *	<li>suffix - one or more comma-separated suffix for the filechooser
 *	<li>description - resource key or text that describes the suffixes as a group
 *	<li>mode - "open || save" indicates type of FilePicker dialog shown
 *	<li>defaultname - bean reference that supplies the default file name
 *	</ul>
 *	This object responds to:
 *	<ul>
 *	<li>Filepickers or icons accessible through binding
 *	</ul>
 *	<p>Insight Reference: Button type canvas object
 *	@see ButtonViewAdapter
 */
public class FilePickerViewAdapter extends ButtonViewAdapter
    implements CoreConsts, FilePicker
{
    /** the file objects returned by selecting files from the FilePicker */
    protected File[] selectedFiles = EMPTY_FILE_ARRAY;
    /**
     * Starts empty rather than null so the picker always receives an array; setFileSuffixes can
     * still replace it with null.
     */
    protected String[] suffixList = EMPTY_STRING_ARRAY;
    protected boolean isMultipleSelect = false;
    protected AbstractAction absAction = null;
    protected String description = null;


    /**
     *	Creates a new FilePickerViewAdapter instance.
     *	@param	uiNode		the initializing UINode
     */
    public FilePickerViewAdapter(UINode uiNode)
    {
	super(uiNode);

	// The Boolean is auto-unboxed; any seltype other than "multiple", or none, gives single
	// selection.
	isMultipleSelect = new Boolean("multiple".equals(getAttribute("seltype")));

	// Resolved once at construction, so later changes to the description attribute are not seen.
	description = getDisplayText(getAttribute("description"));
    }

    /**
     *	Sets the button icon
     */
    protected void setButtonIcon()
    {
	// Precedence is icon first, then a default folder icon when there is no reskey, and text only
	// when reskey is set and icon is not.
	if (getAttribute("icon") != null)
	{
	    buttonIcon = CoreUtilities.getIcon(getAttribute("icon"));
	    getAbstractButton().setIcon(buttonIcon);
	}
	else if (getAttribute("reskey") == null)
	{
	    buttonIcon = CoreUtilities.getIcon("com/talrabex/insight/core/icons/cfldr_obj.gif");
	    getAbstractButton().setIcon(buttonIcon);
	}
	else
	    getAbstractButton().setText(getDisplayText());
    }

    /**
     *	When widget activated, attach an action to the button that shows
     *	the file picker and either fires the configured event or passes
     *	the chosen files to the setter method.
     *	@param	activateEvent	the event that fired on activation
     *	@exception InsightWizardException
     */
    public void onActivate(IWEventBase activateEvent)
	throws InsightWizardException
    {
	super.onActivate(activateEvent);
	// The result is discarded, so this call changes no state.
	getAbstractButton().isEnabled();
	String actionID = getAttribute("action");
	// "event_nil" counts as no action, so such pickers fall through to the setter-binding branch.
	if(actionID != null && !actionID.equals("event_nil"))
	{
	    getAbstractButton().setAction(absAction = new AbstractAction()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    try
		    {
			String title = getDisplayText();
			// Without a mode attribute the picker opens files; only "save" selects save mode.
			boolean isSaveMode = "save".equals(getAttribute("mode"));
			String defaultName = null;
			if (getAttribute("defaultname") != null)
			    defaultName = (String)getBeanReference(getAttribute("defaultname")).get(getUINode());

			// The picker result replaces selectedFiles even on cancel, so getFiles reflects the
			// last dialog, possibly null or empty.
			selectedFiles = com.talrabex.insight.core.insightwizard.gui.util.FilePicker.createAndShowPicker(
										     getUINode().getUIManager().getWizard(),
										     title,
										     "",
										     suffixList,
										     description,
										     defaultName,
										     isMultipleSelect,
										     isSaveMode
										     );
			// The event fires only when at least one file was chosen; a cancelled dialog fires
			// nothing.
			if (selectedFiles != null && selectedFiles.length > 0)
			{
			    IWFilePickEvent fpe = createFilePickerEvent(getAttribute("action"), selectedFiles);
			    fpe.setFilePicks(selectedFiles);
			    fpe.actionPerformed(e);
			}
		    }
		    catch (InsightWizardException ke)
		    {
			logException("filepicker", ke);
		    }
		}
	    });
	}
	else
	{
	    // Without an action, the chosen files go to the bound setter, and the dialog is shown with
	    // an empty title.
	    getAbstractButton().setAction(absAction = new AbstractAction()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    try
		    {
			boolean isSaveMode = "save".equals(getAttribute("mode"));
			String defaultName = null;
			if (getAttribute("defaultname") != null)
			    defaultName = (String)getBeanReference(getAttribute("defaultname")).get(getUINode());
			selectedFiles = com.talrabex.insight.core.insightwizard.gui.util.FilePicker.createAndShowPicker(
										     getUINode().getUIManager().getWizard(),
										     "",
										     "",
										     suffixList,
										     description,
										     defaultName,
										     isMultipleSelect,
										     isSaveMode
										     );
			// Unlike the event branch, this passes the result on even when it is null or empty.
			if (hasSetterMethod())
			    setViaSetterMethod(selectedFiles);
		    }
		    catch (InsightWizardException ke)
		    {
			logException("filepicker", ke);
		    }
		}
	    });
	}
	// Runs after the action is installed, because setAction replaces the button's text and icon
	// from the action.
	updateUIComponent();
    }

    /**
     *	When widget is deactivated, detach the action from the button
     *	while keeping the button's enabled state
     *	@param	activateEvent	the event that caused deactivation
     *	@exception InsightWizardException
     */
    public void onDeactivate(IWEventBase activateEvent)
	throws InsightWizardException
    {
	// Cleanup is guarded by ev rather than absAction, so a deactivate without that field set
	// leaves the action attached.
	if (ev != null)
	{
	    // setAction and removing the listener can change the button's enabled state, so it is
	    // saved and restored around the removal.
	    boolean isEnabled = getAbstractButton().isEnabled();
	    getAbstractButton().removeActionListener(absAction);
	    getAbstractButton().setEnabled(isEnabled);
	    absAction = null;
	}
    }

    /**
     *	Creates and returns a new IWFilePickEvent based on the specified settings.
     */
    public IWFilePickEvent createFilePickerEvent(String actionID, File[] selectedFiles)
	throws InsightWizardException
    {
	// 20 is the file pick event type
	IWFilePickEvent pickEvent = actionID.equals("event_nil") ? null : (IWFilePickEvent)createEvent(IWEventType.FILE_PICK_EVENT, actionID);
	// Null only for "event_nil"; callers must check before use.
	if (pickEvent != null)
	    pickEvent.setFilePicks(selectedFiles);
	return pickEvent;
    }

    /**
     *	Returns an array of files chosen by the user
     *	@return the array of File objects chosen by the user
     */
    public File[] getFiles() { return selectedFiles; }

    /**
     *	Configures the FilePicker to display files with certain
     *	suffixes.
     *	@param	suffixes	the array of Strings that represent
     *	the file suffixes to show for a FilePicker instance.
     */
    public void setFileSuffixes(String[] suffixes)
    { this.suffixList = suffixes; }
}
