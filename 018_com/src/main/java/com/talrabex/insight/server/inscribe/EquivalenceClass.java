package com.talrabex.insight.server.inscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The object representation of an equivalence class of entities.  An equivalence class
 * is a grouping of like entities, held either as entity key wrappers or as entities.
 *
 * @see EquivalenceRule
 * @see EquivalenceCriterion
 * @see EntityKeyWrapper
 */

public class EquivalenceClass
    implements Serializable
{
	static final long serialVersionUID = -4575068767218987795L;

	protected EquivalenceRule rule;
	protected long id;
	/**
	 * True while the element list is known to be in rule order. It starts true because the list
	 * starts empty, and every change to the list clears it.
	 */
	private boolean sorted = true;


	private Map wrapperElements = new HashMap();
	private List entityElements = new ArrayList();


	/**
	 * Sole public constructor.  Requires a parent rule.
	 *
	 * @param rule The parent rule that produced this class.
	 */
	public EquivalenceClass(EquivalenceRule rule)
	{
		this.rule = rule;
		// The rule must be non-null. Each class takes the next ID from its rule at construction.
		this.id = rule.getNextID();
	}
	
	
	/**
	 * Indicates whether this class holds no entity key wrappers, so that all
	 * of its members are held as entities.
	 *
	 * @return <code>true</code> if no entity key wrappers are left in this class.
	 */
	public boolean hasAllEntities()
	{
		return wrapperElements.size() == 0;
	}


    protected void addWrapperElement(EntityKeyWrapper ekw)
    {
        // Keyed by entity ID, so a second wrapper with the same ID replaces the first.
        wrapperElements.put(new Long(ekw.getEntityID()), ekw);
    }
    
    
    protected Map getWrapperElements()
    {
        return wrapperElements;
    }
 
 
	protected void addEntityElements(List entities)
	{
		entityElements.addAll(entities);
		this.sorted = false;
	}
    
    
    /**
     * Returns a list of {@link Entity} objects that belong to this equivalence class.
     *
     * @return <code>List</code> of {@link Entity} objects that belong to this equivalence class.
     */
    public List getElements()
    {
		// A read-only view of the live list, so later additions and sorting show through it.
		return Collections.unmodifiableList(this.entityElements);
	}


    public void setElements(List entityList)
    {
    	// The caller's list is kept and later sorted in place. Clearing the wrappers makes
    	// hasAllEntities true.
    	entityElements = entityList;
    	wrapperElements.clear();
    	this.sorted = false;
    }
    
    
    /**
     * Returns a list of {@link Entity} objects that belong to this equivalence class,
     * sorted by the parent rule.
     *
     * @return <code>List</code> of {@link Entity} objects that belong to this equivalence class,
     * 		   sorted by the parent rule.
     */
    public List getSortedElements()
    {
		if (!this.sorted)
		{
			// Sorts in place, using the parent rule as the Comparator.
			Collections.sort(entityElements, this.rule);
			this.sorted = true;
		}

		return getElements();
	}

	
	/**
	 * Returns the id that identifies this equivalence class, taken from the parent rule.
	 *
	 * @return Id of this class.
	 */
	public long getId()
	{
		return id;
	}
	
	/**
	 * Returns the rule that produced this class.
	 *
	 * @return <code>EquivalenceRule</code>
	 */
	public EquivalenceRule getRule()
	{
		return rule;
	}

	/**
	 * Getter for the number of elements in this object
	 *
	 * @return <code>int</code>
	 */
	public int getSize()
	{
		// Counts wrappers and entities together.
		return wrapperElements.size() + entityElements.size();
	}
}
