package com.talrabex.insight.server.inscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Rules for identifying equivalent entities, using a particular list of criterion.
 *
 */
public class EquivalenceRule implements Serializable, Comparator
{
	static final long serialVersionUID = 792217139672321399L;

	/** Specifies that the equivalence class results will be left unsorted */
	public static final int SORT_UNSORTED = 0;

	/** Specifies that the results of the equivalence rule are being sorted
		by their number of parent entities */
	public static final int SORT_PARENT_ENTITIES_DESC = 1;

	/** The list of criterion for this equivalence rule */
	protected List criteria;
	
	/** The criterion sort type, this MUST be one
		of the constant values specified above. */
	protected int sortType = SORT_PARENT_ENTITIES_DESC;

	/** The entity type this rule operates on. */
	protected EntityType entityType;

	/** The minimum number of equivalent entities required
		to constitute an EquivalenceClass. */
	protected int countThreshold;
	
	/** ID counter used only for uniquely identifying equivalence queries */
	private long idCounter = 0L;
	
/**
 * Creates a new equivalence rule.
 *
 * @param entityType - the type of entity this rule operates on. The
 *		EquivalenceRule object is NOT added to the entity type.
 * @param sortType - the sort type constant to use for controlling
 *		the order of objects in new classes from queries.
 *
 * @see #getEntityType
 */
public EquivalenceRule(EntityType entityType, int countThreshold, int sortType) {
	this.entityType = entityType;
	this.criteria = new ArrayList();
	this.countThreshold = countThreshold;
	this.sortType = sortType;

} // end constructor

/** See other constructor */
public EquivalenceRule(EntityType entityType) {
	// By default a class needs at least two equivalent entities and is ordered by the number of
	// parent entities.
	this(entityType, 2, SORT_PARENT_ENTITIES_DESC);

} // end constructor

public int compare(Object o1, Object o2)
{
	if(sortType == SORT_PARENT_ENTITIES_DESC)
	{
		int po1i = ((Entity)o1).getParentEntityCount();
		int po2i = ((Entity)o2).getParentEntityCount();
		if(po1i == po2i)
		{
			return(0);
		} else {
			// This orders entities by descending parent count, as the constant name says.
			return(po1i > po2i ? -1 : 1);
		}
	}

	// Any other sort type makes all entities compare equal, so a stable sort keeps their input
	// order.
	return(0);
}

/**
 * Returns the sort type for this rule
 *
 */
public int getSortType()
{
	return(this.sortType);

} // end getSortType()

/**
 * Sets the sort type for this rule.
 *
 */
public void setSortType(int sortType)
{
	this.sortType = sortType;

} // end setSortType()

/** Returns the entity type on which this rule operates. */
public EntityType getEntityType()
{
	return(entityType);

} // end getEntityType()

/** Returns the minimum number of equivalent entities required
	to constitute an EquivalenceClass */
public int getCountThreshold()
{
	return(this.countThreshold);

} // end getCountThreshold()

/**
 * Returns the current equivalence rule criteria as an unmodifiable list.
 *
 */
public List getCriteria()
{
	return(Collections.unmodifiableList(criteria));
	
} // end getCriteria()

/** Adds an equivalence criterion to the rule.
 * <p>
 * <b>WARNING:</b> if the criterion's entity type is not the same entity type on
 * 		which this rule operates, the criterion is not added. Use
 *		getEntityType() to get the correct entity type and create the
 *		criterion appropriately, then add it.
 * </p>
 *
 * @throws IllegalArgumentException if <b>criterion</b>'s entity type isn't the same
 *		as this rule (i.e. the same <b>getEntityType()</b>).
 *
 */
public void addCriterion(EquivalenceCriterion criterion)
		throws IllegalArgumentException {
	// A null criterion entity type goes to the exception branch instead of causing a
	// NullPointerException.
	if((criterion.getEntityType() != null) &&
			(criterion.getEntityType().getTypeID() == entityType.getTypeID()))
		criteria.add(criterion);
	else throw new IllegalArgumentException(
		"Missing or mismatched EntityType in argument.");

} // end addCriterion()

/**
 * Execute the rule using each criterion in the list
 * estalished in the construction of the rule.
 *
 */
public boolean areEntitiesEquivalent(EntityKey entityKey1, EntityKey entityKey2)
{
	// Never match across different entity types.
	if(entityKey1.getEntityTypeID() != entityKey2.getEntityTypeID()) {
		return(false);
	}

	// Keys that are not full Entity objects skip all criteria, so any two keys of the same type
	// count as equivalent.
	if(entityKey1 instanceof Entity) {
		for(Iterator itCriteria = criteria.iterator(); itCriteria.hasNext(); ) {
			EquivalenceCriterion criterion = (EquivalenceCriterion)itCriteria.next();

			if(!criterion.areEntitiesEquivalent((Entity)entityKey1, (Entity)entityKey2))
				return(false);
		}
	}

	return(true);

} // end areEntitiesEquivalent()

/**
 * Returns the next unique ID for use with eq rule equivalence queries.
 *
 */
protected synchronized long getNextID() {
	// Synchronized, so concurrent callers each get a distinct ID that increases, starting at 1.
	return ++idCounter;

} // end getNextID()

/**
 * Determines equality of rules based on their <b>criteria</b> lists, in order.
 *
 */
public boolean equals(Object o)
{
	boolean equal = true;

	if(criteria.size() == ((EquivalenceRule)o).criteria.size()) {
		for(int i = 0; equal && (i < criteria.size()); i++) {
			// The comparison depends on order, so the same criteria listed in a different order
			// make the rules unequal.
			if(!criteria.get(i).equals(((EquivalenceRule)o).criteria.get(i))) {
				equal = false;
			}
		}
	} else {
		equal = false;
	}

	return(equal);

} // end equals()

/**
 * Sorts a pair of equivalence classes, using the Field Equivalence Criterion.
 *
 */
public int sortClasses(EquivalenceClass ec1, EquivalenceClass ec2)
{
	//Sort using the sort fields
	int result = 0;

	// Compare by each FieldEquivalenceCriterion until one differs
	for(Iterator itCriteria = criteria.iterator(); itCriteria.hasNext(); )
	{
		EquivalenceCriterion criterion = (EquivalenceCriterion)itCriteria.next();

		if(criterion instanceof FieldEquivalenceCriterion)
		{
			EntityField criterionField = ((FieldEquivalenceCriterion)criterion).getCriterionField();
			String ec1val;
			String ec2val;

			if(ec1.hasAllEntities())
			{
				// Only the first element stands for the class; this assumes every member shares
				// the criterion value.
				ec1val = ((Entity)ec1.getElements().get(0)).getFieldValue(criterionField.getFieldID()) == null ? null
					: ((Entity)ec1.getElements().get(0)).getFieldValue(criterionField.getFieldID()).getValue();
			} else {
				// This takes an arbitrary first wrapper from the map's values, in the order the
				// map iterates.
				EquivalenceEntityKeyWrapper wrapper = (EquivalenceEntityKeyWrapper)ec1.getWrapperElements().values().toArray(new EquivalenceEntityKeyWrapper[0])[0];
				ec1val = wrapper.getValue();
			}

			if(ec2.hasAllEntities())
			{
				ec2val = ((Entity)ec2.getElements().get(0)).getFieldValue(criterionField.getFieldID()) == null ? null
					: ((Entity)ec2.getElements().get(0)).getFieldValue(criterionField.getFieldID()).getValue();
			} else {
				EquivalenceEntityKeyWrapper wrapper = (EquivalenceEntityKeyWrapper)ec2.getWrapperElements().values().toArray(new EquivalenceEntityKeyWrapper[0])[0];
				ec2val = wrapper.getValue();
			}

			// This is a case-sensitive comparison, while equivalence checks ignore case.
			if(ec1val == null || ec2val == null)
				result = (ec1val == null ? (ec2val == null ? 0 : -1) : 1);
			else
				result = ec1val.compareTo(ec2val);

			if(result != 0)
				return(result);
		}
	}

	return(result);

} // end sortClasses()

} // end class EquivalenceRule

// END OF FILE - EquivalenceRule.java
