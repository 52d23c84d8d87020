package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.client.ExtensionFileFilter;
import com.talrabex.insight.client.pcm.CollectionParameters;
import com.talrabex.insight.client.pcm.PersonalCollectionsBasePaneModel;
import com.talrabex.insight.collectionmanager.util.CollectionTheme;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWColorChangeEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.ColorPicker;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.DefaultTheme;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CollectionThemeDetails
    extends PersonalCollectionsBasePaneModel
    implements CollectionConstants
{
    //#############################################
    //# Constants
    //#############################################

	static String THEME_NAME_LIT        = "[" +  CollectionManager.getDisplayResource("THEME_CUSTOM_LIST_NAME") + "]";

	static String THEME_PROPERTIES      = CollectionManager.getDisplayResource("THEME_PROPERTIES");

	static String PROPERTY_LIT          = CollectionManager.getDisplayResource("THEME_PROPERTY");
	static String VALUE_LIT             = CollectionManager.getDisplayResource("THEME_VALUE");

	static String THEME_NAME            = CollectionManager.getDisplayResource("THEME_NAME_LIT");
	static String THEME_DESCRIPTION     = CollectionManager.getDisplayResource("THEME_DESCRIPTION");
	static String IMAGE_SIZE            = CollectionManager.getDisplayResource("IMAGE_SIZE");
	static String EMPTY_THEME           = CollectionManager.getDisplayResource("EMPTY_THEME");
	static String FILL_COLOR            = CollectionManager.getDisplayResource("THEME_FILL_COLOR");

	static String THEME_BROWSE_TYPES = CollectionManager.getDisplayResource("THEME_BROWSE_TYPES");
	static final String THEME_PROGRESS_TITLE =
	    CollectionManager.getDisplayResource("THEME_PROGRESS_TITLE");
	static final String THEME_FAILURE_TITLE =
	    CollectionManager.getDisplayResource("THEME_PROGRESS_FAILURE_TITLE");
	static final String THEME_FAILURE_PROMPT =
	    CollectionManager.getDisplayResource("THEME_PROGRESS_FAILURE_PROMPT");
	static final String THEME_PROGRESS_MSG =
	    CollectionManager.getDisplayResource("THEME_PROGRESS_MSG");
    static final String THEME_SUCCESS_MSG =
        CollectionManager.getDisplayResource("THEME_PROGRESS_SUCCESS");
	static final String THEME_IMAGE_PROGRESS_TITLE =
	    CollectionManager.getDisplayResource("THEME_IMAGE_PROGRESS_TITLE");
	static final String THEME_IMAGE_PROGRESS_MSG =
	    CollectionManager.getDisplayResource("THEME_IMAGE_PROGRESS_MSG");

	//#############################################
	//# Static Members
	//#############################################

	private static final ExtensionFileFilter mediaFileFilter =
		new ExtensionFileFilter(
		    CoreConstants.SUPPORTED_FILE_TYPES, THEME_BROWSE_TYPES);

    //#############################################
    //# Members
    //#############################################

    protected boolean customSelected;

	protected DefaultTheme theme = null;

    protected String selectedTheme = null;
    protected String originalTheme = null;

    //#############################################
    //# Constructors
    //#############################################

    public CollectionThemeDetails(UINode node, CollectionParameters params)
    {
        super(node, params);
    }

    //#############################################
    //# Override Methods
    //#############################################

	/**
	 * Called when the pane is activated.
	 */
	public void onLateActivate(IWEventBase baseEvent)
	    throws InsightWizardException
	{
	    super.onLateActivate(baseEvent);
		// Only a temporary collection keeps its current theme on reactivation. For any other
		// collection the selection is cleared, so the pane starts empty.
		if (getCollectionBuildingObject().isTemporary()) {
	        originalTheme = getCollectionBuildingObject().getCollectionTheme();
	        selectedTheme = originalTheme;
			theme = params.getSelectedTheme();
		} else {
		    selectedTheme = null;
		    originalTheme = null;
			theme = null;
		}
	    isModified = false;
		customSelected = false;
        // Event type 15 is the list select event. An empty selection is sent when no theme is
        // loaded, so the list shows nothing highlighted rather than a stale entry.
        IWSelectEvent event = (IWSelectEvent)createEvent(
            15,
            "event_select");
        if (theme == null) {
            event.setSelectedObjects(
                convertArrayToListElements(
                    new String[] {}));
        } else {
            event.setSelectedObjects(
                convertArrayToListElements(
                    new String[] {selectedTheme}));
        }
        event.fireEvent();
		setValid(isValid());
		// Apply stays enabled even when nothing has changed, so the current selection can be
		// submitted as it is.
		fireApplyButtonEnableEvent(true); //allow submit of unmodified
	}

    /**
     * Overriden.
     * @see com.talrabex.insight.core.insightwizard.gui.util.DataModel#isValid()
     */
    public boolean isValid()
    {
        // A name made only of whitespace counts as no selection. A custom theme never sets
        // selectedTheme, so it never makes the pane valid.
        return selectedTheme != null && !selectedTheme.trim().equals("");
    }

    /**
     * Overriden.
     * @see com.talrabex.insight.core.insightwizard.gui.util.DataModel#setValid(boolean)
     */
    public void setValid(boolean isValid)
        throws InsightWizardException
    {
        super.setValid(isValid);
		fireNextButtonEnableEvent(isValid);
		if (!isValid) {
			// The status hint depends on whether the custom entry is chosen: it asks the user
			// either to build a custom theme or to pick an existing one.
			showInfoStatus(
			    customSelected ? "cmm:MSG_INFO_CREATE_CUSTOM_THEME" :
			        "cmm:MSG_INFO_SELECT_THEME");
		} else {
			clearStatus();
		}
    }

	/**
	 * Event responder called when a theme is selected.
	 * @param baseEvent The insight wizard gui event that triggered the call.
	 * @throws InsightWizardException Thrown if an error occurs.
	 */
	public void onThemeSelect(IWEventBase baseEvent)
		throws InsightWizardException
	{
		onThemeSelect("Theme-Templates", baseEvent);
	}

	/**
	 * Event responder called when a theme is selected.
     * @param dir The directory to use when getting themes.
	 * @param baseEvent The insight wizard gui event that triggered the call.
	 * @throws InsightWizardException Thrown if an error occurs.
	 */
	public void onThemeSelect(
        String dir,
        IWEventBase baseEvent)
		throws InsightWizardException
	{
	    IWSelectEvent event = (IWSelectEvent)baseEvent;
	    // Only the first selected object is used. An empty selection throws
	    // IndexOutOfBoundsException here.
	    selectTheme(dir, event.getSelectedObjects().get(0).toString());
	}

	/**
	 * Create a theme.
	 */
	protected DefaultTheme createTheme()
	{
		return new DefaultTheme("", "");
	}

	/**
	 * Select the theme with the given theme name.
     * @param themeDir The directory to use when getting themes.
	 * @param theme The theme to use.
	 */
	protected void selectTheme(String themeDir, String theme)
	{
	    selectTheme(themeDir, theme, true);
	}

	/**
	 * Select the theme with the given theme name.
     * @param themeDir The directory to use when getting themes.
	 * @param theme The theme to use.
	 * @param set False to indicate not to set the theme selection on the
     * object.
	 */
	protected void selectTheme(
        String themeDir,
        String theme,
        boolean set)
	{
		//clear old
		selectedTheme = null;
		customSelected = false;
		// THEME_NAME_LIT is the bracketed custom-list entry. Any other non-null name is loaded
		// from themeDir. The custom entry instead gets a fresh blank theme that has no
		// selectedTheme.
		if (theme != null && !theme.equals(THEME_NAME_LIT)) {
			selectedTheme = theme;
			this.theme = (DefaultTheme)CollectionTheme.getTheme(themeDir, theme);
		} else if (theme != null) { //custom selected
            // Runs before the new blank theme is assigned and before customSelected is set, so it
            // is evaluated against the previous state.
            fireEnableSaveButtonEvent();
			this.theme = createTheme();
			customSelected = true;
		} else {
			selectedTheme = null;
			this.theme = null;
		}
        if (set) {
            // The collection records null for the custom entry, because selectedTheme is null
            // there.
            getCollectionBuildingObject().setCollectionTheme(
                this.theme == null ? null : selectedTheme);
        }
        // Only a loaded named theme counts as a modification. Picking the custom entry, or
        // clearing the selection, does not.
        isModified = this.theme != null && !customSelected;
        //always allow applies
        fireApplyButtonEnableEvent(true);
		fireBrowseButtonEnableEvent(customSelected);
		refreshUI();
	}

	/**
	 * Fire a browse button event.
	 */
	protected void fireBrowseButtonEnableEvent(boolean enable)
	{
		createAndFireEnableEvent("event_btn_browse", enable);
	}

    /**
     * Save the theme.
     * @param baseEvent The event that caused the call.
     */
    public void onSaveTheme(IWEventBase baseEvent)
        throws InsightWizardException
    {
        onSaveTheme("Theme-Templates", baseEvent);
    }
    /**
     * Save the theme.
     * @param themeDirName The name of the directory in which to save the theme.
     * @param baseEvent The event that caused the call.
     */
    public void onSaveTheme(
        final String themeDirName,
        IWEventBase baseEvent)
        throws InsightWizardException
    {
        new Thread("Theme Writer") {
            public void run() {
                UIManager.ProgressReporter reporter = null;
                try {
                    reporter = getUINode().getUIManager().showProgessBar(
                	    THEME_PROGRESS_TITLE,
                        THEME_PROGRESS_MSG);
                    // Reads the field theme at run time, not at click time. A selection change
                    // made while this thread runs would therefore save a different theme than the
                    // one that was shown.
                    theme.saveTheme(themeDirName, theme.getName(), theme);
                    afterSaveTheme(theme, themeDirName);
                    reporter.removeProgressBar();
                    reporter = null;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            getUINode().getUIManager()
                                .showMessageDialog(
                                    THEME_PROGRESS_TITLE,
                                    THEME_SUCCESS_MSG,
                                    JOptionPane.INFORMATION_MESSAGE);
                            fireEnableSaveButtonEvent();
                            // Reselects the theme that was just written, so it stops being the
                            // custom entry: customSelected turns false, the browse button is
                            // disabled and the collection records the new name.
                            selectTheme(themeDirName, theme.getName());
                            try {
                                // Fires a select event so the list view highlights the saved theme
                                // by name. Event type 15 with the "event_select" id is the same
                                // pair used in onLateActivate.
                                IWSelectEvent event =
                                    (IWSelectEvent)createEvent(
                                        15,
                                        "event_select");
                                if (event != null) {
                                    event.setSelectedObjects(
                                        Arrays.asList(
                                            new Object[] {
                                                new SelectionItem(theme.getName(), true)}));
                                    event.fireEvent();
                                }
                            } catch (InsightWizardException e) {}
                        }
                    });
                } catch (final Throwable e) {
                    if (reporter != null) {
                        reporter.removeProgressBar();
                        reporter = null;
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
	                        getUINode().getUIManager()
	                            .showMessageDialog(
	                                THEME_FAILURE_TITLE,
	                                e.getLocalizedMessage(),
	                                JOptionPane.WARNING_MESSAGE);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Called after a theme is saved.
     * @param theme The theme to process.
     * @param themeDir The directory in which to put the theme.
     */
    protected void afterSaveTheme(DefaultTheme theme, String themeDir)
    {
    }

    /**
     * Convert the given theme names in a list to a list of selected elements.
     * @param list The list of themes.
     * @return The list of theme elements.
     */
    public List convertListToListElements(List list)
    {
        ArrayList rv = new ArrayList(list.size());
        Iterator it = list.iterator();
        String theme;
        boolean selected;
        while (it.hasNext()) {
            theme = (String)it.next();
            // A row is marked selected if it matches the current named theme, or if it is the
            // custom entry while custom is active. Every element must be a String, or the cast
            // fails.
            selected =
                (selectedTheme != null && theme.equals(selectedTheme)) ||
                    (customSelected && theme.equals(THEME_NAME_LIT));
            rv.add(new SelectionItem(theme, selected));
        }
        return rv;
    }

    /**
     * Event responder called when the fill color is changed.
     * @param baseEvent The color change event.
     */
    public void onSelectColor(IWEventBase baseEvent)
        throws InsightWizardException
    {
        // Assumes a theme is loaded, or this throws NullPointerException. setThemeFillColor checks
        // for null instead.
        theme.setBlendColor(((IWColorChangeEvent)baseEvent).getColor());
        clearStatus();
        refreshUI();
    }

	/**
	 * Called to browse for a theme image file.
	 */
	public void onBrowseTheme(IWEventBase baseEvent)
		throws InsightWizardException
	{
        clearStatus();
		final String[] files = showFileBrowser(mediaFileFilter, false);
		// An empty result means the browser was cancelled, and nothing changes. Only the first
		// selected file is used, even if more than one is returned.
		if (files.length > 0) {
		    //blocking operation, push onto another thread of execution
	        new Thread("Theme Image Processor") {
	            private final String[] selectedFiles = files;
	            public void run() {
                    UIManager.ProgressReporter reporter = null;
                    try {
                        reporter = getUINode().getUIManager().showProgessBar(
                    	    THEME_IMAGE_PROGRESS_TITLE,
                            THEME_IMAGE_PROGRESS_MSG);
                        File file = new File(selectedFiles[0]);
                        // Loading and scaling the image blocks, so it runs off the event dispatch
                        // thread. The canonical path resolves relative segments before the theme
                        // stores it.
                        theme.setBackgroundImage(file.getCanonicalPath());
                        reporter.removeProgressBar();
                        // Clearing the reporter keeps the catch block from removing the progress
                        // bar a second time if a later step throws.
                        reporter = null;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() { //executed in event dispatch thread
                                fireEnableSaveButtonEvent();
                                refreshUI();
                            }
                        });
                    } catch (final Throwable e) {
                        if (reporter != null) {
                            reporter.removeProgressBar();
                            reporter = null;
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() { //executed in event dispatch thread
                                getUINode().getUIManager()
                                    .showMessageDialog(
                                        THEME_FAILURE_TITLE,
                                        THEME_FAILURE_PROMPT,
                                        JOptionPane.WARNING_MESSAGE);
                                    // Runs after the failure dialog is dismissed, to reclaim
                                    // memory held by a partly loaded image.
                                    System.runFinalization();
                                    System.gc();
                            }
                        });
                    }
	            }
	        }.start();
		}
	}

	/**
	 * Fire the save button enable event.
	 */
    protected void fireEnableSaveButtonEvent()
    {
        // Saving is enabled only for a custom theme that has a preview image and a non-blank name.
        // Assumes theme and its name are non-null.
        createAndFireEnableEvent("event_btn_save",
            customSelected &&
            theme.getPreviewImage() != null &&
            !theme.getName().trim().equals(""));
    }

    /**
     * Validate a selection change.
     * @param baseEvent The list element that was selected.
     * @throws InsightWizardException Thrown if an error occcurs.
     */
    public void onValueChanged(IWEventBase baseEvent)
        throws InsightWizardException
    {
        onValueChanged("Theme-Templates", baseEvent);
    }

    /**
     * Validate a selection change.
     * @param dir The directory to use when getting themes.
     * @param baseEvent The list element that was selected.
     * @throws InsightWizardException Thrown if an error occcurs.
     */
    public void onValueChanged(
        String dir,
        IWEventBase baseEvent)
        throws InsightWizardException
    {
        IWSelectEvent event = (IWSelectEvent)baseEvent;
        if (event.getValueIsAdjusting()) {
            return; //WAIT until done (avoids extra processing)
        }
        List list = event.getSelectedObjects();
        if (list.size() > 0) {
            // The inner size check always passes here, because this branch is reached only when
            // the list is non-empty.
            selectTheme(dir, list.size() > 0 ?
                list.get(0).toString() : null);
        } else {
            selectTheme(dir, null);
        }
		setValid(isValid());
    }

	/**
	 * Get the image from the given file.
	 * @param file The name of the file to use.
	 */
	protected ImageIcon getImageFromFile(String file)
	{
		return new ImageIcon(file);
	}

	//#############################################
	//# Accessor/Mutator Methods
	//#############################################

	/**
	 * Get the theme's attributes in html.
	 * @return The theme's attributes in html.
	 */
	public String getThemeAttributes()
	{
		// A custom theme shows no attribute table. An empty string is returned instead.
		if (customSelected) {
            return "";
        } else {
            StringBuffer buf = new StringBuffer();

            if (theme != null) {
	            buf.append("<table width=\"100%\">");

	            buf.append("<tr><th width=\"40%\" align=\"left\">").append(
	                PROPERTY_LIT).append("</th><th width=\"60%\" align=\"left\">").append(
	                VALUE_LIT).append("</th></tr>");

	            buf.append("<tr><td width=\"40%\">").append(THEME_NAME).append(
	                "</td><td width=\"60%\">");
	            buf.append(theme.getName()).append("</td></tr>");

				String description = theme.getDescription();

				// The description row is left out when the description is null or blank. The size
				// row is left out when there is no background image size.
				if (description != null && !description.trim().equals("")) {
					buf.append("<tr><td width=\"40%\">").append(THEME_DESCRIPTION).append(
	                	"</td><td width=\"60%\">");
	           		buf.append(description).append("</td></tr>");
				}

				Dimension dim = theme.getBackgroundDimension();

				if (dim != null) {
		            buf.append("<tr><td width=\"40%\">").append(IMAGE_SIZE).append(
		                "</td><td width=\"60%\">");
		            buf.append("w:").append( dim.width).append(" h:").append(dim.height).append("</td></tr>");
				}

	            buf.append("</table>");
	            buf.append("<p>");
	        }  else {
	            buf.append("<b>").append(EMPTY_THEME).append("</b>");
	        }

	        return buf.toString();
	    }
    }

    /**
     * Generate an html font string.
     */
    protected String generateFontString()
    {
        String color = "" +
            Integer.toHexString(theme.getBlendColor().getRGB() & 0x00FFFFFF);
        return new StringBuffer().append("bgcolor=\"#").append(color).append("\"").toString();
    }

	/**
	 * Get the theme's preview image.
	 * @return The theme's preview image.
	 */
	public ImageIcon getPreviewImage()
	{
		return theme != null ? theme.getPreviewImage() : null;
	}

    /**
     * Get a list of theme name strings.
     * @return The list of names of the themes.
     */
    public List getThemeList()
        throws InsightWizardException
    {
		setValid(isValid());
        // The custom entry is always first in the list, ahead of the themes found in
        // "Theme-Templates".
        return convertListToListElements(
            prepend(
                CollectionTheme.getAvailableThemes(
                    "Theme-Templates"),
            THEME_NAME_LIT));
    }

    protected List prepend(String[] list, String item)
    {
        // Builds a new array one slot longer than the input. For example, ["A","B"] with item "X"
        // gives ["X","A","B"]. The returned list has a fixed size.
        String[] newList = new String[list.length + 1];
        newList[0] = item;
        System.arraycopy(list, 0, newList, 1, list.length);
        return Arrays.asList(newList);
    }

	/**
	 * Get a description of the theme and its image.
	 * @return A description of the theme and its image.
	 */
	public String getImageStatistics()
	{
		StringBuffer buf = new StringBuffer();
		if (theme != null) {
			buf.append(theme.getName());
			if (theme.getDescription() != null) {
				buf.append(
				    new StringBuffer().append(" '").append(
				        theme.getDescription()).append("'").toString());
			}
			Dimension dims =
			    theme.getBackgroundDimension();
		    // Assumes the theme has a background dimension. A theme with no image throws
		    // NullPointerException here, unlike getThemeAttributes, which checks for it.
		    buf.append(
		        new StringBuffer().append(" (").append(
		            dims.width).append(", ").append(
		                dims.height).append(")").toString());
		}
	    return buf.toString();
	}

	/**
	 * Set the theme's name.
	 * @param name The name of the theme.
	 */
	public void setThemeName(String name)
	{
	    if (theme != null) {
    		theme.setName(name);
            fireEnableSaveButtonEvent();
	    }
	}

	/**
	 * Get the theme's name.
	 * @return The theme's name.
	 */
	public String getThemeName()
	{
	    return theme == null ? "" : theme.getName();
	}

	/**
	 * Set the theme's description.
	 * @param desc The theme's description.
	 */
	public void setThemeDescription(String desc)
	{
	    if (theme != null) {
    		theme.setDescription(desc);
	    }
	}

	/**
	 * Get the theme's description.
	 * @return The theme's description.
	 */
	public String getThemeDescription()
	{
	    return theme == null ? "" : theme.getDescription();
	}

    /**
     * Set the screen background fill color.
     * @param color The fill color.
     */
    public void setThemeFillColor(Color color)
    {
	    if (theme != null) {
			theme.setBlendColor(color);
			clearStatus();
            refreshUI();
		}
    }

    /**
     * Get the screen background fill color.
     * @return The screen background fill color.
     */
    public Color getThemeFillColor()
    {
	    return theme == null ? ColorPicker.DEFAULT_COLOR : theme.getBlendColor();
    }

    /**
     * Apply any changes that have been made on this model.
     * @return <code>true</code> if the changes were applied,
     * <code>false</code> if not.
     */
    protected boolean applyChanges()
    {
        if (super.applyChanges()) {
            // The chosen theme is passed on only after the base apply succeeds.
            params.setSelectedTheme(theme);
            if (!getCollectionBuildingObject().isTemporary()) {
                // For a collection that is not temporary, the "f_save" menu item follows whether
                // the collection has been modified.
                fireMenuEnableEvent("f_save",
                    getCollectionBuildingObject().isModified());
            }
            return true;
        }
        return false;
    }

    /**
     * Navigates to the switch task unless the collection is temporary.
     * @param baseEvent The event.
     */
    protected void processPostApply(IWEventBase baseEvent)
        throws InsightWizardException
    {
        super.processPostApply(baseEvent);
        // A temporary collection stays on this pane after apply. Any other collection moves on to
        // "task_switch".
        if (!getCollectionBuildingObject().isTemporary()) {
            getUINode().getUIManager().getWizard().getNavigationMap().gotoTask(
                "task_switch");
        }
    }
}
