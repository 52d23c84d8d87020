/*
 * Carries the identity and settings of one collection on a collection server: three separate IDs,
 * the template ID, the name, the personal flag and a vcID string. Instances sort by name. The edit
 * hooks return null or do nothing, so this object is read-only data for the admin tree.
 */
package com.talrabex.insight.admin.collserver.collection;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.collserver.CollectionServer;

import javax.swing.ImageIcon;

/**
 * This class supports the tracking of information about CollectionServer collections.
 */

public class Collection extends EditableDataObject

	implements Comparable
{
	public static final String VCID_NA = "NA";

	protected CollectionServer server;
	protected String name;
	/**
	 * uniqueCollectionID is the key that CollectionNode passes to every create or manage call on
	 * the server node. collectionID and userCollectionID are kept separately and are not
	 * interchangeable with it.
	 */
	protected Integer uniqueCollectionID;
        protected Integer collectionID;
        protected Integer userCollectionID;
        /**
         * This flag decides which child nodes CollectionNode builds for the collection.
         */
        protected boolean isPersonalCollection;
        protected Integer templateID;
        protected String vcID;

	/**
	 * All values are stored exactly as given. Nothing is checked for null here, but compareTo
	 * later relies on name being non-null.
	 */
	public Collection(Integer uniqueCollectionID, Integer collectionID, Integer userCollectionID, Integer templateID, String name, boolean isPersonalCollection, String vcID, CollectionServer server)
	{
		this.uniqueCollectionID = uniqueCollectionID;
                this.collectionID = collectionID;
		this.userCollectionID = userCollectionID;
		this.server = server;
		this.name = name;
                this.isPersonalCollection = isPersonalCollection;
                this.templateID = templateID;
                this.vcID = vcID;
	}

        public Integer getUniqueCollectionID()
        {
            return uniqueCollectionID;
	}

        public Integer getUserCollectionID()
        {
            return userCollectionID;
	}

        public Integer getTemplateID()
        {
            return templateID;
	}

        public CollectionServer getServer()
        {
            return server;
	}

	public String getName()
	{
		return name;
	}

        public boolean isPersonalCollection()
        {
            return isPersonalCollection;
	}

	/**
	 * Sorts collections by name alone, using String's case-sensitive order. A non-Collection
	 * argument throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		return name.compareTo(((Collection)o).getName());
	}

	public EditComponent getEditComponent()
	{
		return null;
	}

	public void save()
	{
	}

	public void cancel()
	{
	}

	public String getEditWindowTitle()
	{
		return null;
	}

	public ImageIcon getEditWindowIcon()
	{
		return null;
	}

	public String getVCID()
	{
	   return vcID;
	}

	public Integer getCollectionID()
	{
	   return collectionID;
	}
}
