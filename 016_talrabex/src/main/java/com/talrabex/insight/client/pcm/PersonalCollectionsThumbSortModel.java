/*
 * Connects the shared thumbnail-and-sort field page to the collection building object. The base
 * class gets its starting field lists from that object through the two getInitial methods. The
 * user edits the inherited thumbFields and sortFields, and applyChanges copies them back to the
 * object once the base class accepts them. Post-apply handling goes straight to the base class.
 */
package com.talrabex.insight.client.pcm;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingObject;
import com.talrabex.insight.server.collectionmanagement.CollectionBuildingTemplate;

import java.util.List;

public class PersonalCollectionsThumbSortModel extends CollectionsThumbSortBase
{
    //****************************************************************
    //Constructors
    //****************************************************************
    public PersonalCollectionsThumbSortModel(UINode uinode, CollectionParameters params)
    {
        super(uinode, params);
        
    }

    @Override
    protected List getInitialThumbnailFields()
    {
        // The page opens with the thumbnail fields already stored on the building object.
        return getCollectionBuildingObject().getThumbnailFields();
    }

    @Override
    protected List getInitialSortFields()
    {
        return getCollectionBuildingObject().getSortFields();
    }
    
    
    @Override
	protected boolean applyChanges()
    {
       // Writes back only when the base class reports success; on false the building object keeps
       // its earlier thumbnail and sort lists.
       if ( super.applyChanges())
       {
	       getCollectionBuildingObject().setThumbnailFields(thumbFields);
	       getCollectionBuildingObject().setSortFields(sortFields);
	       
	       return true;
       }
       else
       {
    	   return false;
       }
    }

                               
    /**
     * Delegates the post-apply processing to the base class.
     *
     * @param event
     *            com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase
     * @exception com.talrabex.insight.core.insightwizard.InsightWizardException
     */
    @Override
	protected void processPostApply(IWEventBase event)
        throws InsightWizardException
    {
         super.processPostApply(event);  
    }

    private void onActivateXXXX(IWEventBase event)
    throws InsightWizardException
    {
        super.onActivate(event);

        CollectionBuildingObject cbo = getCollectionBuildingObject();
        // With no building object, sortable and thumbnailable keep their earlier values; otherwise
        // both are built from the option field names for the object's field standard template.
        if(cbo != null) {
            CollectionBuildingTemplate cbt = getCollectionBuildingTemplate();
            String catTemplate = cbo.getFieldStandardTemplateName();
            sortable = createSelectList(cbt.getSortOptionFieldNames(catTemplate));
            thumbnailable = createSelectList(cbt.getThumbnailOptionFieldNames(catTemplate));
        }
    }


}
