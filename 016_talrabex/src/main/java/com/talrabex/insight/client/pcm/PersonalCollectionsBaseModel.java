package com.talrabex.insight.client.pcm;

import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.model.WizardModel;

public abstract class PersonalCollectionsBaseModel extends WizardModel
{
    /**
     * Shared per-session state; the pane models of the wizard receive the same kind of object.
     */
    protected CollectionParameters params;

    /** Creates new PersonalCollectionsBaseModel. */
    public PersonalCollectionsBaseModel(UINode uiNode, CollectionParameters params)
    {
        super(uiNode);
        this.params = params;
    }

   /**
    * Accessor. Returns the CollectionParameters object associated with this wizard session.
    */
    public CollectionParameters getCollectionParameters()
    {
        return params;
    }
}
