/*
 * Base for drop-pane models in the personal collections wizard that keeps no collection state of
 * its own. Each accessor forwards to the shared CollectionParameters: the collection building
 * object, template and manager, the media processing elements, and the entity search query and
 * reset mode. Writes through the setters therefore change what every other model sharing the same
 * parameters object sees.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.model.DropPaneModel;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;
import com.talrabex.insight.server.inscribe.EntitySearchQuery;

import java.util.List;

/**
 * Shared base class for Personal Collections Drop Pane Models.
 */
public abstract class PersonalCollectionsBaseDropPaneModel extends DropPaneModel
{
	protected boolean firingRefreshEvent;
    protected CollectionParameters params;

	/**
	 * Every accessor except getCollectionParameters dereferences params, so a null passed here
	 * fails only on the first forwarded call.
	 */
	public PersonalCollectionsBaseDropPaneModel(UINode uiNode, CollectionParameters params)
	{
		super(uiNode);
        this.params = params;
	}

    public CollectionParameters getCollectionParameters()
    {
        return params;
    }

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

	public List getMediaProcessingElements()
	{
		return params.getMediaProcessingElements();
	}

    public boolean getEntitySearchResetMode()
    {
        return params.getEntitySearchResetMode();
    }

	public EntitySearchQuery getEntitySearchQuery()
	{
		return params.getEntitySearchQuery();
	}

    /**
     * Written straight into the shared parameters, so a reset mode or query set from this pane is
     * what other panes of the session read back.
     */
    public void setEntitySearchResetMode(boolean entitySearchResetMode)
    {
        params.setEntitySearchResetMode(entitySearchResetMode);
    }

	public void setEntitySearchQuery(EntitySearchQuery entitySearchQuery)
	{
		params.setEntitySearchQuery(entitySearchQuery);
	}
}
