package com.talrabex.insight.client.pcm;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWNavigationItemEnableEvent;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.LateActivator;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.util.Arrays;
import java.util.List;

/**
 * Implements the Catalog Template Properties page.
 */
public class PersonalCollectionsCatalogTemplateProperties extends PersonalCollectionsBasePaneModel
                                                          implements LateActivator
{
    /**
     * Navigation items that are disabled whenever a non-custom template is selected.
     */
    protected static final String[] TEMPLATE_ITEM_NODES = new String[]
    {
        "tmpl_field_props", "tmpl_set_thumbsort", "tmpl_set_quicksearch", "tmpl_publish"
    };

    /**
     * The custom entry is shown with square brackets, and selections are compared against this
     * exact text.
     */
    public static final String TEMPLATE_CUSTOM_LIT =
        "[" + PersonalCollectionsWizard.getDisplayResource("CUSTOM") + "]";

    public static final String SELECT_MSG =
        PersonalCollectionsWizard.getDisplayResource("MSG_INFO_SELECT_TEMPLATE");

    public static final String TEMPLATE_NAME_BLANK =
        PersonalCollectionsWizard.getDisplayResource("MSG_INFO_TEMPLATE_NAME");

    public static final String TEMPLATE_NULL =
        PersonalCollectionsWizard.getDisplayResource("MSG_INFO_TEMPLATE_NULL");

    public static final String MSG_ADDITIONAL_INFO =
        PersonalCollectionsWizard.getDisplayResource("MSG_ADDITIONAL_INFO");

    public static final String MSG_NO_ADDITIONAL_INFO =
        PersonalCollectionsWizard.getDisplayResource("MSG_NO_ADDITIONAL_INFO");

    public static final String TEMPLATE_NAME_EXISTS =
        PersonalCollectionsWizard.getDisplayResource("MSG_INFO_TEMPLATE_NAME_EXISTS");

    public static final String TEMPLATE_LOOKUP_CONFLICT =
        PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_TEMPLATE_STANDARDS_LOOKUP_CONFLICT");

    public static final String TEMPLATE_COLLECTION_CONFLICT =
        PersonalCollectionsWizard.getDisplayResource("MSG_ERROR_TEMPLATE_AND_COLLECTION_NAME_CONFLICT");

    /** List of existing template names */
    protected List templateNames = null;

    /** Indicator that a template name clash has occurred, i.e. user-entered name already exists */
    protected boolean templateNameClash = false;

    /** Indicator that the user-entered template name is blank */
    protected boolean templateNameBlank = false;

    /** Indicator that there there was a name clash in the template and client standards lookup list */
    protected boolean templateStandardsLookupClash = false;

    /** Indicator that there is a collection governed by a custom template with the same name already */
    protected boolean templateAndCollectionNameClash = false;

    public PersonalCollectionsCatalogTemplateProperties(UINode node, CollectionParameters params)
    {
        super(node, params);
    }

    public void onLateActivate(IWEventBase event) throws InsightWizardException
    {
        // Reloaded on every late activation so the list reflects templates created since the last
        // visit.
        templateNames = getCollectionBuildingTemplate().getCatalogTemplateNames(true,
            getCollectionBuildingObject().isPersonalCollection());

        setValid(isValid());
    }

    public boolean isValid()
    {
        // The pane is valid exactly when a template has been chosen; the clash flags only choose
        // the message.
        return (getCollectionBuildingObject().getCollectionTemplate() != null);
    }

    public void setValid(boolean valid)
        throws InsightWizardException
    {
        super.setValid(valid);

        // Status is cleared before any new message so a stale warning never outlives the state
        // that caused it.
        clearStatus();
        fireNextButtonEnableEvent(valid);

        if(!valid)
        {
            // The checks run in priority order and only the first matching message is shown.
            if(templateNameClash)
            {
                showWarningStatus(TEMPLATE_NAME_EXISTS);
            }
            else if(templateStandardsLookupClash)
            {
                showWarningStatus(TEMPLATE_LOOKUP_CONFLICT);
            }
            else if(templateAndCollectionNameClash)
            {
                showWarningStatus(TEMPLATE_COLLECTION_CONFLICT);
            }
            else if(templateNameBlank)
            {
                showWarningStatus(TEMPLATE_NAME_BLANK);
            }
            else if(!params.isCatalogTemplateMode())
            {
                showInfoStatus(TEMPLATE_NULL);
            }
        }
    }

    /**
     * Retrieves the list of catalog template nodes.
     *
     * @param node      The requesting PaneNode
     *
     * @return the list of catalog templates
     */
    public List getTemplateList(UINode node) throws InsightWizardException
    {
        BaseTemplate collectionTemplate = getCollectionBuildingObject().getCollectionTemplate();
        // With no template chosen an empty selection string is passed, so no list entry is marked
        // selected.
        String selection = (collectionTemplate == null) ? "" : collectionTemplate.getTemplateName();

        // Requires onLateActivate to have run first; templateNames is null until then.
        return convertListToListElements(Arrays.asList(templateNames.toArray()), selection);
    }

    /**
     * Traps template list events.
     *
     * @param event  The selection change event
     */
    public void onValueChanged(IWEventBase event)
        throws InsightWizardException
    {
        // Intermediate selection changes are ignored; only the final selection is acted on.
        if(((IWSelectEvent)event).getValueIsAdjusting())
        {
            return;
        }

        List selList = ((IWSelectEvent)event).getSelectedObjects();

        if(selList.size() > 0)
        {
            String selTemplate = null;

            if(selList.size() > 0)
            {
                selTemplate = selList.get(0).toString();
            }

            // If the user selected a template, assign it to the CollectionBuildingObject and make sure
            // the 'Next' button is enabled.
            if(selTemplate != null)
            {
                // The name is stored alongside the template so the custom entry keeps its display
                // name.
                getCollectionBuildingObject().setTemplate(getTemplateByName(selTemplate), selTemplate);

                if(!selTemplate.equals(TEMPLATE_CUSTOM_LIT))
                {
                    // A non-custom template was chosen: clear the clash flags and disable the
                    // template item nodes in the navigation bar.

                    templateNameClash = false;
                    templateStandardsLookupClash = false;
                    templateAndCollectionNameClash = false;

                    IWNavigationItemEnableEvent navEvent = (IWNavigationItemEnableEvent)
                        createEvent(22, "event_navbar_item_enable");

                    navEvent.setEnabledState(false);
                    navEvent.setItemList(TEMPLATE_ITEM_NODES);
                    navEvent.fireEvent();
                }
            }
            else {
                getCollectionBuildingObject().setTemplate(null, null);
            }
        }
        else {
            getCollectionBuildingObject().setTemplate(null, null);
            // An empty selection also clears the SYS_RC dictionary entry.
            UIManager.getResourceManager().addDictionaryEntry("SYS_RC", "");
        }

        setValid(isValid());
    }

    protected BaseTemplate getTemplateByName(String templateName)
        throws InsightWizardException
    {
        // Looks up the template through the shared CollectionBuildingManager, so its lookup rules
        // decide what is returned for an unknown name.
        return getCollectionBuildingManager().getCatalogTemplate(templateName, true, true);
    }

    /**
     * Retrieves the HTML-formatted field list for the selected template.
     *
     * @param node      The requesting PaneNode
     * @return          The HTML-formatted string containing the field list
     */
    public String getFieldList(UINode node)
    {
        StringBuffer html = new StringBuffer("<body><table width=\"100%\">");

        for(Object field : getCollectionBuildingObject().getFieldList())
        {
            String nextField = field.toString();
            // Field names are inserted without HTML escaping, so markup characters in a name are
            // rendered as markup.
            html.append("<TR><TD>" + nextField + "</TD></TR>");
        }

        html.append("</table></body>");

        return html.toString();
    }

    /**
     * Retrieves the HTML-formatted attributes for the selected template.
     *
     * @param node      The requesting PaneNode
     * @return          The HTML-formatted string containing the template attributes
     */
    public String getTemplateAttributes(UINode node)
    {
        StringBuffer html = new StringBuffer();
        BaseTemplate template = getCollectionBuildingObject().getCollectionTemplate();

        // New, unsaved templates show the selection prompt instead of attributes.
        if((template != null) && !template.isNewTemplate())
        {
            html.append("<h1>" + template.getTemplateName() + "</h1>" +
                        "<hr noshade>");

            String verInfo = template.getVersionInfo();
            if((verInfo != null) && !verInfo.equals(""))
            {
                html.append("<br>" + verInfo);
            }

            String descURL = template.getDescriptionURL();
            // A null description URL throws here, unlike the version info, which is checked for
            // null.
            if(!descURL.equals(""))
            {
                html.append("<h2>" + MSG_ADDITIONAL_INFO + "</h2>");
                html.append("<a href=\"" + descURL + "\">" + descURL + "</a>");
            }
        }
        else {
            html.append("<h1>" + SELECT_MSG + "</h1>");
        }

        return html.toString();
    }

}
