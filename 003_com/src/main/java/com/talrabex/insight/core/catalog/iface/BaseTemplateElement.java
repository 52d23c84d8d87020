package com.talrabex.insight.core.catalog.iface;

import java.io.Serializable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	<p>This class is the abstract base class for the two types of Template Elements in
 *	 	Pro-Tools Template-component framework, BaseEntityTypes and BaseEntityFields.
 *
 * 	<p>Template Elements are for internal use only, and should not be accessible to end users
 *	 	of this component framework.  User access of Template Elements should be through the
 * 		guarded Interfaces: <code>ITemplate, IEntityType, IEntityField</code>.
 *
 *	@see ITemplate
 *	@see IEntityType
 *	@see IEntityField
 */

public abstract class BaseTemplateElement implements ITemplateElement, Serializable
{

	/**  The display order for this template element */
	private int displayOrder = -1;

	/**  The display order as defined from the database */
	private transient int dbDisplayOrder = -1;

	/**  indent level depth for the toString call */
	protected int toStringIndentLevel = 0;

	protected BaseTemplate template = null;

	/** The unique ID for this object.  -1 indicates a transient ID not defined in any catalog database object. */
	protected int id = -1;

	/** The name of this object. */
	protected String name = null;

	/** The displayname of the this object. */
	protected String displayName = null;


	protected BaseEntityType parentType = null;
	protected BaseEntityType previousParentType = null;

	/**
	 * The pattern matches any character other than an ASCII letter, digit or underscore.
	 */
	private static Pattern pattern = Pattern.compile("[^a-zA-Z\\d_]|\\s");

	/**
	 * Takes a displayName and uses it to create a legal name value for a TemplateElement
	 * @param displayName
	 * @return legalized name
	 */
	protected static String calculateNameFromDisplayName(String displayName)
	{
		Matcher matcher = pattern.matcher(displayName);

		String name = displayName;

		// Each illegal character becomes an underscore; for example, "Date Made" becomes
		// "Date_Made". A null displayName throws.
		if(matcher.find())
			name = matcher.replaceAll("_");
		return name;
	}


	/**
	 *	Returns the DisplayOrder on the associated ITemplate for this element.
	 */
	public final int getDisplayOrder()
	{
		// Reading the order can trigger a recalculation of the whole template, so the primary type
		// must already be set.
		template.calculateDisplayOrders();
		return displayOrder;
	}


	protected final void setDisplayOrder(int order)
	{
		displayOrder = order;
	}


	/**
	 * Returns the name of this element.
	 *
	 * @return the name.
	 */
	public String getName()
	{
		return name;
	}


	/**
	 * Returns the displayName for use in a GUI (or VUI etc) interface.
	 *
	 * @return the displayName .
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Set the displayName for use in a GUI (or VUI etc) interface.
	 *
	 * @return boolean success
	 */
	public boolean setDisplayName(String displayName)
	{
		this.displayName = displayName;
		return true;
	}



	public int getID()
	{
		return id;
	}


	public void setID(int id)
	{
		this.id = id;
	}


	/**
	 * This method appends the EntityField or EntityType to the Set of children in the parent.
	 * <p>
	 * @param parent the IEntityType that this object will now be a child of.
	 */
	public final int setParentEntityType(IEntityType parent)
	{
		// The element is appended after the parent's last child.
		return setParentEntityType(parent.getSize(), parent);
	}


	/**
	 * Calls the add child method( id, parent) of the parent for this object.
	 * <p>
	 * @param parent the IEntityType that this object will now be a child of.
	 */
	public final int setParentEntityType(int index, IEntityType parent) throws IndexOutOfBoundsException
	{
		// A parent from a different template class is rejected with code 10 before anything is
		// changed.
		if (!this.template.getClass().equals(((BaseEntityType)parent).template.getClass()))
			return 10;

		int retInt = 0;
		synchronized (getTemplateStructureLock())
		{
			retInt =  ((BaseEntityType) parent).addChild(index, this);
		}

		return retInt;
	}


	/**
	 * Returns the parent entity type of this object.
	 * <p>
	 * @return the parent of this object as defined in its tree structure.
	 */
	public final IEntityType getParentEntityType()
	{
		synchronized(getTemplateStructureLock())
		{
			return parentType;
		}
	}

	/*
	 * Returns the parent entity type this object was previously linked to.
	 *
	 * @return the parent of this object as defined in its tree structure.
	 */
	public final IEntityType getPreviousParentEntityType()
	{
		return previousParentType;
	}


	final protected Set getTemplateTypes()
	{
		return template.getTemplateTypes();
	}

	final protected Set getTemplateFields()
	{
		return template.getTemplateFields();
	}

	final protected Object getTemplateStructureLock()
	{
		return template.getTemplateStructureLock();
	}


	/**
	 * Returns whether obj is an instanceof the same extending class, and
	 * whether the template element has the same name.
	 *
	 * @param obj  the other template element, or another class.
	 * @return whether obj is an instanceof the same extending class, and
	 * 			whether the template element has the same name.
	 */
	public final boolean equals(Object obj)
	{
		// Equality depends on the concrete class and the name only, so two elements with the same
		// name cannot both be kept in one template's hash sets. The name must not be null.
		if (obj == null || !getClass().equals(obj.getClass()))
			return false;

		return name.equals(((BaseTemplateElement) obj).getName());
	}


	/**
	 *	Returns the hashcode of the name of this element.
	 */
	public final int hashCode()
	{
		// Because the hash comes from the name, renaming an element that is already in a HashSet
		// leaves it unreachable in that set.
		return name.hashCode();
	}


	public int getDbDisplayOrder() 
    {
		return dbDisplayOrder;
	}


	public void setDbDisplayOrder(int dbDisplayOrder) 
    {
		this.dbDisplayOrder = dbDisplayOrder;
	}
	

}
