package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.LunaClientBase;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.SecurityServerConnectionException;
import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWFilePickEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationItemEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardIF;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingIOException;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *  <p>Description: This model manages the template selection wizard pane, where the user
 *  selects a catalog template.</p>
 *
 */
public class PersonalCollectionsCatalogTemplateSelect extends PersonalCollectionsBasePaneModel
    implements LateActivator
{
    /** the task item node names this task pane partially controls */
    protected static final String[] TEMPLATE_ITEM_NODES = { "template_properties",
                                                            "tmpl_field_props",
                                                            "tmpl_set_thumbsort",
                                                            "tmpl_set_quicksearch",
                                                            "tmpl_publish" };
    /** the task item node names this task pane partially controls */
    protected static final String[] TEMPLATE_SELECT = { "tmpl_select", };

    /** the template select message */
    public static final String SELECT_MSG = PersonalCollectionsWizard.getDisplayResource("MSG_INFO_SELECT_TEMPLATE");

    /** the message shown when no template is selected */
    public static final String TEMPLATE_NULL = PersonalCollectionsWizard.getDisplayResource("MSG_INFO_TEMPLATE_NULL_PROMPT");

    /** The message to display before the additional info link on the expanded summary panel */
    public static final String MSG_ADDITIONAL_INFO = PersonalCollectionsWizard.getDisplayResource("MSG_ADDITIONAL_INFO");

    /** the product prefix for the main title */
    public static final String PERSONAL_INSIGHT_TITLE_LIT = PersonalCollectionsWizard.getDisplayResource("PRODUCT")
                                                            + " :: ";


    /** all the template names */
    protected List templateNames  = null;

    /** the currently selected template object */
    protected BaseTemplate selectedTemplate  = null;

    /**
     * Whether or not the wizard in use is the cmmwizard.
     */
    protected boolean isCreatingCollection  = false;


    //constructors ---------------------------------------

    /**
     * Constructs the model based on the supplied parameters.
     *
     * @param uiNode the UI node for the view of this pane
     * @param params the CollectionParameters associated with the wizard.
     */
    public PersonalCollectionsCatalogTemplateSelect(UINode uiNode, CollectionParameters params)
    {
        super(uiNode, params);

        // The wizard type comes from the shared dictionary; a missing entry is treated as not
        // creating a collection.
        String type = UIManager.getResourceManager().getDictionaryEntry("WIZARD_ID");
        // This flag later decides whether the Next button is shown.
        isCreatingCollection = (type != null && type.equals("cmmwizard")) ?
                                true : false;
    }

    //PaneModel overrides ----------------------------

    /**
     * Gets the latest collection and its template to select.
     *
     * @param event the event propagated and associated with this issued action
     * @throws InsightWizardException if an error occurs when activating the CollectionBuildingObject
     */
    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        // The template list is rebuilt on every activation so names added or removed elsewhere in
        // the wizard appear.
        super.onActivate(event);

        resetTemplateNames();
        // Validity depends only on whether a template is currently selected.
        setValid(isValid());

        //Refresh buttons after the first activation.
        if( getActivationCount() == 1 ) {
            // Only the first activation refreshes the dependent buttons here; onLateActivate and
            // template selection keep them current afterwards.
            createAndFireDependentButtons(false);
        }
    }

    /**
     * Gets and sets the templates available to the series.
     *
     * @throws InsightWizardException should an error occur when interacting with the CollectionBuildingManager
     */
    protected void resetTemplateNames() throws InsightWizardException
    {
        // The selection is taken from the collection itself, so this pane always reflects the
        // template the collection actually holds.
        selectedTemplate
            = getCollectionBuildingObject().getCollectionTemplate();

        List names = null;
        // Without a building template the list stays empty rather than null, so getTemplateList
        // never has to check for null.
        if ( getCollectionBuildingTemplate() != null ) {
            names
                = getCollectionBuildingTemplate().getCatalogTemplateNames(true, getCollectionBuildingObject().isPersonalCollection());
        }
        if ( names == null ) {
            names = new ArrayList();
        }

        // A fresh copy is kept so later changes to the list returned by the template source do not
        // alter this pane's names.
        templateNames = new ArrayList(names);
    }

    /**
     * Stops listening for the save template event.
     *
     * @param event the event propagated and associated with this issued action
     * @throws InsightWizardException should an error occur when deselecting this model
     */
    public void onDeactivate(IWEventBase event) throws InsightWizardException
    {
        // The save listener is dropped on leaving so a save event fired while another pane is
        // active is not handled here.
        super.onDeactivate(event);

        deregisterEvent("event_save_template");
    }

    //---------------------------------------------------------------------
    //LateActivator
    //---------------------------------------------------------------------


    /**
     * Sets up button visibility, event communications, and preselects the
     * current template.
     *
     * @param event the event propagated and associated with this issued action
     * @throws InsightWizardException if an error occurs when activating the CollectionBuildingObject
     */
    public void onLateActivate(IWEventBase event) throws InsightWizardException
    {
        //Watch for our internal save/export operation.
        listenOnEvent("event_save_template", "onSaveTemplateAsWebPage");

        // Make the visibility consistent with the wizard being used.
        createAndFireVisibilityEvent("event_btn_show_next", isCreatingCollection);

        // With no selected template, no select event is fired and the dependent buttons are
        // disabled.
        String list = getSelectedTemplateName();
        if(list != null) {
            // pre-select the current template
            IWSelectEvent select = (IWSelectEvent)createEvent(15, "event_select");
            // The single entry is marked as the selected one by passing its own name as the
            // comparison value.
            select.setSelectedObjects(convertArrayToListElements(new String[] {list}, list));
            select.fireEvent();
        }

        // Dependent buttons follow whether a template is preselected.
        createAndFireDependentButtons(list != null);

        // The select task item is always re-enabled once this pane has fully activated.
        createAndFireTaskButtonEnableEvent(true);
    }

    /**
     * Fires an enable event for the template select task item.
     *
     * @param enabled whether the task item should be enabled
     * @throws InsightWizardException if the event cannot be fired
     */
    public void createAndFireTaskButtonEnableEvent(boolean enabled) throws InsightWizardException {
        // Event type 22 is cast to a navigation enable event; the item list is limited to the
        // select task only.
        IWNavigationItemEnableEvent event = (IWNavigationItemEnableEvent)
        createEvent(22, "event_navbar_item_enable");
        event.setEnabledState(enabled);
        event.setItemList(TEMPLATE_SELECT);
        event.fireEvent();
    }

    //---------------------------------------------------------------------



    /**
     * Determines whether or not this model is in the state of creating a new template.
     *
     * @return <code>true</code> if so.
     */
    public boolean isNewTemplate() { return selectedTemplate !=  null? selectedTemplate.isNewTemplate() : false; }

    /**
     * Gets the selected template name, or null if no template is selected.
     */
    protected String getSelectedTemplateName(){ return selectedTemplate != null ? selectedTemplate.getTemplateName() : null; }

    /**
     * Notes valid state of the wizard, and enables the wizard correspondingly.  Posts
     * a message requesting the user select a template if necessary.
     *
     * @param isValid whether or not this model is valid
     * @throws InsightWizardException if an error occurs when setting valid state of the wizard
     */
    public void setValid(boolean isValid) throws InsightWizardException
    {
        // After the superclass records validity, the status line is cleared so a stale prompt from
        // an earlier state does not linger.
        super.setValid(isValid);

        clearStatus();
        fireNextButtonEnableEvent(isValid);

        // The prompt appears only when invalid and the collection truly holds no template.
        if(!isValid && getCollectionBuildingObject().getCollectionTemplate() == null) {
            showInfoStatus(TEMPLATE_NULL);
        }
    }

    /**
     * gets the template html for the currently selected template
     *
     * @throws InsightWizardException if anything bad happens
     * @return the html representation of the current template
     */
    public String getTemplateText() throws InsightWizardException
    {
        CatalogTemplateHTMLFormatter formatter;

        // Nothing is selected yet (the pane's first showing): no template text.
        if (getCollectionBuildingObject().getCollectionTemplate() == null)
            return "";

        // The false flag is the same formatter argument that is true when saving as a standalone
        // page in onSaveTemplateAsWebPage.
        formatter = new CatalogTemplateHTMLFormatter(getCollectionBuildingObject(),
                                                     getCollectionBuildingManager(), false);

        return formatter.getTemplateHTMLText(getCollectionBuildingObject().getCollectionTemplate());
    }

    /**
     * Gets the name the to assign the html template text file.
     *
     * @return the template name with the '.html' extension.
     */
    public String getTemplateHTMLName()
    {
        // Returns null, not ".html", when nothing is selected.
        return selectedTemplate != null ?
                   selectedTemplate.getTemplateName() + ".html" :
                   null;
    }

    //----------- Event Processing Action Mappings ------------------

    /**
     * Sets the selected template on the collection and updates the pane accordingly.
     *
     * @param event the event propagated and associated with this issued action
     * @throws InsightWizardException referencing issues involving the selection of a valid template.
     */
    public void onTemplateSelected(IWEventBase event) throws InsightWizardException
    {
        // skip events while the selection is still adjusting
        if(((IWSelectEvent)event).getValueIsAdjusting()) {
            // Intermediate selection events are ignored so the template is loaded only once the
            // selection settles.
            return;
        }

        List selectedList = ((IWSelectEvent)event).getSelectedObjects();

        // Only the first selected entry is used; an empty list clears the template on the
        // collection.
        if ( selectedList.size() > 0 ) {

            // The template is looked up by name, and the result is stored both on this pane and on
            // the collection in one step.
            String selected = selectedList.get(0).toString();
            // This assigns the member selectedTemplate from the template manager
            getCollectionBuildingObject().setTemplate(selectedTemplate = getTemplateByName(selected), selected);

            // The template property task items are disabled on each new selection.
            createAndFireTaskEnableEvent(TEMPLATE_ITEM_NODES, false);

        } else {
            // nothing selected: clear the template
            CollectionBuildingObject co   = getCollectionBuildingObject();
            // Clearing both the pane field and the collection keeps isValid and the collection's
            // template in step.
            selectedTemplate = null;
            co.setTemplate(null, null);
        }


        // we now need to set the next button
        setValid(isValid());

        // update the title
        setTitle();

        // Title and buttons are updated after validity so they reflect the new selection.
        createAndFireDependentButtons(selectedTemplate != null);

        refreshUI();
    }


    /**
     * Fires the enable events for the buttons that depend on a template being selected.
     *
     * @param enableTemplate whether the template dependent buttons should be enabled
     * @throws InsightWizardException if an event cannot be fired
     */
    protected void createAndFireDependentButtons(boolean enableTemplate) throws InsightWizardException {

        createAndFireEnableEvent("event_btn_template_enable", enableTemplate);
        // Delete ignores the selection flag and depends only on template novelty and user rights.
        boolean enableDelete = userCanDeleteCatalogTemplate();
        createAndFireEnableEvent("event_btn_template_delete", enableDelete);
        createAndFireEnableEvent("event_btn_template_edit", enableTemplate);
        createAndFireEnableEvent("event_btn_next", enableTemplate);

    }

    //-------- HTML Wrapping  ----------------------------------------------------------


    /**
     * Gets the catalog template by its name from the CollectionBuildingManager.
     *
     * @param name The name of the catalog template to get.
     * @return the template by name
     * @throws InsightWizardException if anything bad happens
     */
    protected BaseTemplate getTemplateByName(String name) throws InsightWizardException
    {
        // Both flags are passed as fixed values; the name must match one returned by the template
        // list.
        return getCollectionBuildingManager().getCatalogTemplate(name, true, false);
    }

    /**
     * Creates a popup web page view with the template text.
     *
     * @param event the event propagated and associated with this issued action
     */
    public void onViewTemplate(IWEventBase event)
    {
        // Assumes a template is selected; with none this throws before any dialog is queued.
        String name = selectedTemplate.getTemplateName();

        System.out.println("onViewTemplate(2): " + name);

        // The dialog is created on the Swing event thread; failures are only logged because
        // nothing on that thread can report them to the caller.
        SwingUtilities.invokeLater(
		  	new Runnable() {
				public void run() {
					try {
						getUINode().getUIManager().createAndShowDialog(
                              getUINode(),
                              "${PANEL_DIR}/template_view_details",
                              PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_DETAIL_TITLE")
                                + " " + name,
                              null,
                              null,
                              true, true, 750, 850);
					} catch (Exception e) {
						logException(e);
					}
				}
			});
    }

    /**
     * Writes the currently loaded template
     * to a user-specified location
     *
     * @param event - the IWFilePickEvent that indicates the save file and location
     *                                  as specified by the user.
     * @throws InsightWizardException if any problems occur with the write
     */
    public void onSaveTemplateAsWebPage(IWEventBase event) throws InsightWizardException
    {
        File[] selectedFiles = ((IWFilePickEvent)event).getFilePicks();

        // Anything other than exactly one picked file is ignored without a message.
        if ( selectedFiles.length == 1 ) {

            Writer outputWriter = null;

            File outputFile = selectedFiles[0];

            try {
                // A directory cannot be written to, so the user is asked to pick a file instead.
                if ( outputFile.isDirectory() ) {
                    getUINode().getUIManager().showMessageDialog(
                        "",
                        PersonalCollectionsWizard.getDisplayResource("IMP_SELECT_FILE_PROMPT"),
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // An existing file is overwritten only if the user confirms with return code 0.
                if ( outputFile.exists() ) {
                    int ok = getUINode().getUIManager().showConfirmDialog(
                        PersonalCollectionsWizard.getDisplayResource("IMP_OVERWRITE_PROMPT"),
                        "",
                        JOptionPane.YES_NO_OPTION);

                    if ( ok != JOptionPane.YES_OPTION ) return;
                } else {
                    // A file that cannot be created stops the save with the generic generation
                    // error.
                    if ( !outputFile.createNewFile() ) {
                        getUINode().getUIManager().showMessageDialog(
                            "",
                            PersonalCollectionsWizard.getDisplayResource("TEMPLATE_HTML_GEN_ERROR"),
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }


                outputWriter = new BufferedWriter(new FileWriter(outputFile));

                String name = selectedTemplate.getTemplateName();

                CatalogTemplateHTMLFormatter formatter
                    = new CatalogTemplateHTMLFormatter(getCollectionBuildingObject(),
                                                       getCollectionBuildingManager(), true);

                outputWriter.write(
                    formatter.getHTMLTextAsPage(
                          PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_DETAIL_TITLE")
                          + " " + name, formatter.getTemplateHTMLText(getCollectionBuildingObject().getCollectionTemplate()))
                );

                // The writer is closed here so the success message is shown only after the data is
                // written; the finally block closes it again, which any close errors there ignore.
                outputWriter.flush();
                outputWriter.close();
                getUINode().getUIManager().showMessageDialog(
                    "",
                    PersonalCollectionsWizard.getDisplayResource("TEMPLATE_HTML_GEND"),
                    JOptionPane.INFORMATION_MESSAGE);
            } catch ( IOException exc ) {
                // Any write failure is reported with the same generic error message as a failed
                // create.
                getUINode().getUIManager().showMessageDialog(
                    "",
                    PersonalCollectionsWizard.getDisplayResource("TEMPLATE_HTML_GEN_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            } finally {
                // Closing in finally keeps the file handle from leaking when formatting or writing
                // throws.
                if ( outputWriter != null ) {
                    try {
                        outputWriter.flush();
                        outputWriter.close();
                    } catch ( IOException exc ) {}
                }
            }
        }
    }

    //  -- Data Supply ----------------------

    /**
     * Tests and returns whether or not this template is valid.
     *
     * @return isValid
     */
    public boolean isValid()
    {
        return selectedTemplate != null;
    }

    /**
     * Gets the List of template names available to the CollectionBuildingManager.
     *
     * @return List the template names.  If a template is selected, it is
     *         marked in the list.
     * @throws InsightWizardException should an error occur when acquiring template names
     */
    public List getTemplateList() throws InsightWizardException
    {
        BaseTemplate t = selectedTemplate;
        // With no selection the empty name is passed, so no list entry matches and none is marked.
        String comp = t==null? "" : t.getTemplateName();

        // A new list is built from a copy so conversion cannot change the stored names.
        return convertListToListElements(Arrays.asList(templateNames.toArray()), comp);
    }

    /**
     * Sets the title of the wizard to include the selected template.
     */
    protected void setTitle() throws InsightWizardException
    {
        InsightWizardIF wizard = getUINode().getUIManager().getWizard();

        // update the title prefix on the main window to our collection name
        InsightWizardMainWindow mainWin = wizard.getMainWizardWindow();

        // The collection name becomes the window title prefix; a null collection gives a null
        // prefix.
        String colName = getCollectionBuildingObject() != null ? getCollectionBuildingObject().getCollectionName() : null;

        mainWin.setTitlePrefix(colName);

        // An empty string clears the template part of the title when nothing is selected.
        mainWin.setTitle(wizard.getApplicationTitle(),
                         selectedTemplate != null ?
                             selectedTemplate.getTemplateName() :
                             "");
    }

    /**
     * Determines whether or not the current user may delete the selected catalog template.
     * New templates may always be deleted; otherwise the user server version must pass the
     * check against 5.10.14 and the user must hold the 0x40 collection server privilege.
     *
     * @return <code>true</code> if they can; <code>false</code> otherwise.
     *
     */
    public boolean userCanDeleteCatalogTemplate() {
        // Unpublished templates may always be deleted without a server or privilege check.
        if ( isNewTemplate() ) {
            return true;
        }
        boolean rc = false;
        try {
            // The server must pass a version comparison against 5.10.14 with mode 7, and the user
            // needs the 0x40 privilege bit; both are required.
            boolean passServer = InsightVersion.compareVersions(InsightUserManager.getInstance().getInsightUserServerVersion(null), new InsightVersion(5, 10, 14), 7);
            boolean insightUserSufficient = (((LunaClientBase.INSIGHT_USER.getCollectionServerPrivs() & 0x40) == 0x40 ));
            rc = passServer  && insightUserSufficient;
        } catch (SecurityServerConnectionException exc ) {
            // A failed connection to the security server denies deletion rather than allowing it.
            logException("catprops", exc);
        }
        return rc;
    }

  //template property methods
    public String getTemplateAttributes() {

      // Builds an HTML summary of the selected template; with none, only an empty heading is
      // returned.
      StringBuffer sb = new StringBuffer();

      BaseTemplate temp = selectedTemplate;

      if ( temp != null ) {
        if(temp.isNewTemplate()) {
            sb.append("<h1>")
              .append(temp.getTemplateName())
              .append(" " + PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_UNPUBLISHED_TEMPLATE"))
              .append("</h1><hr noshade>");
        }
        else {
            sb.append("<h1>")
              .append(temp.getTemplateName())
              .append("</h1><hr noshade>");
        }

        sb.append("<table border=\"0px\" width=\"100%\">" + CoreConsts.NL);

        Date createDate = temp.getCreatedDate();

        if(createDate != null) {
            sb.append("<tr><td width='120px' valign='top'><b>")
              .append(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_CREATED"))
              .append("</b></td><td align='left'>")
              .append(DateFormat.getInstance().format(createDate))
              .append("</td></tr>");
        }

        String versionInfo = temp.getVersionInfo();
        // Version information starting with "http:" is shown as a link, other text as is; empty
        // values add no row.
        if((versionInfo != null) && (!versionInfo.equals(""))) {

            if(versionInfo.startsWith("http:")) {
                sb.append("<tr><td width='120px' valign='top'><b>")
                  .append(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_DESCRIPTION"))
                  .append("</b></td><td align='left'>")
                  .append("<a href='" + versionInfo + "'>" + versionInfo + "</a>")
                  .append("</td></tr>");
            }
            else {
                sb.append("<tr><td width='120px' valign='top'><b>")
                  .append(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_DESCRIPTION"))
                  .append("</b></td><td align='left'>")
                  .append(versionInfo)
                  .append("</td></tr>");
            }
        }


        String url = temp.getDescriptionURL();
        // A URL made only of whitespace is treated as absent.
        if((url != null) && (!url.trim().equals(""))) {

            sb.append("<tr><td width='120px' valign='top'><b>")
              .append(MSG_ADDITIONAL_INFO)
              .append("</b></td><td align='left'>")
              .append("<a href='" + url + "'>" + url + "</a>")
              .append("</td></tr>");
        }


        // Only published templates can have collections that depend on them.
        if ( !temp.isNewTemplate() ) { //this template is already published
            List collections = null;
            try {
                collections = getCollectionBuildingManager().getDependentCollections(selectedTemplate) ;
            } catch (CollectionBuildingIOException ex) {
                // A lookup failure is logged and shown as having no dependents, so the summary
                // still renders.
                logException("template select: ", ex);
                collections = new Vector();
            }

            // An empty spacer row separates the properties from the dependent collections.
            sb.append("<tr><td width='120px' valign='top'><b>")
              .append("&nbsp;")
              .append("</b></td><td align='left'>")
              .append("&nbsp;")
              .append("</td></tr>");

            String depLabel = PersonalCollectionsWizard.getDisplayResource("DEPENDENT_COLLECTIONS");
            if ( collections.size() > 0 ) {
                boolean first = true;
                for ( Iterator iter = collections.iterator(); iter.hasNext(); ) {
                    // Each entry is an array whose first element is shown as the collection's
                    // name.
                    Object[] collData = (Object[])iter.next();

                    sb.append("<tr><td width='120px' valign='top'><b>")
                      .append(depLabel)
                      .append("</b></td><td align='left'>")
                      .append(collData[0].toString())
                      .append("</td></tr>");
                    // The label appears only on the first dependent row; later rows get a blank
                    // cell.
                    depLabel = "&nbsp";
                }
            }
            else {
              sb.append("<tr><td width='120px' valign='top'><b>")
                .append(depLabel)
                .append("</b></td><td align='left'>")
                .append(PersonalCollectionsWizard.getDisplayResource("HTML_TEMPLATE_NO_DEPENDENTS"))
                .append("</td></tr>");
            }
        }

        sb.append("</table>");
      }
      else {
        sb.append("<h1>&nbsp;</h1><br>");
      }
      return sb.toString();
  }
  //------------------------------------------------------
}
