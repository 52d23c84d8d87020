/*
 * HTML-pane base that holds the wizard session's CollectionParameters and looks up the collection
 * building object, template and manager through it on each call instead of caching them, so later
 * changes to the parameters are seen here.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.model.HTMLPaneModel;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;

/**
 * Shared base class for Collection Management Wizard HTML Pane Models.
 */
public class PersonalCollectionsBaseHTMLPaneModel extends HTMLPaneModel
{
    protected CollectionParameters params;

	public PersonalCollectionsBaseHTMLPaneModel(UINode uiNode, CollectionParameters params)
		throws InsightWizardException
	{
		super(uiNode);
		this.params = params;
	}

    public CollectionParameters getCollectionParameters()
    {
        return params;
    }

	/**
	 * Resolved through params on every call; a null params is only noticed here, not in the
	 * constructor.
	 */
	public CollectionBuildingObject getCollectionBuildingObject()
	{
	    return params.getCollectionBuildingObject();
	}

    public CollectionBuildingTemplate getCollectionBuildingTemplate()
    {
        return params.getCollectionBuildingTemplate();
    }

	public CollectionBuildingManager getCollectionBuildingManager()
	{
	    return params.getCollectionBuildingManager();
	}
}
