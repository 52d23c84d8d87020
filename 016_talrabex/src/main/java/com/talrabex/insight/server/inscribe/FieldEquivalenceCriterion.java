package com.talrabex.insight.server.inscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a criterion for an equivalence rule in which an Entity Field is involved.
 *
 */
public class FieldEquivalenceCriterion extends EquivalenceCriterion {
	static final long serialVersionUID = 8262645727336896153L;

	/** The field for this criterion. */
	protected EntityField criterionField;
	
	/*
		* Search text for this criterion; stored trimmed, or <code>null</code>
		* when blank.
	*/
	protected String searchText;
	
/**
 * Creates a new field-based equivalence criterion.
 *
 */
public FieldEquivalenceCriterion(EntityField field) {
	// The entity type is taken from the field, so the field must already have its type set for
	// addCriterion to accept it.
	super(field.getEntityType());
	this.criterionField = field;
	
} // end constructor

/**
 * Creates a new field-based equivalence criterion.
 *
 */
public FieldEquivalenceCriterion(EntityField field, String searchText) {
	this(field);
	setSearchText(searchText);
	
} // end constructor

/**
 * Tests two entities for equivalence of the target <b>criterionField</b> field's values.
 *		True IFF:
	* <li>neither value is <code>null</code>, or all the "comparables" are <code>null</code>
	* <li>the string value of <b>criterionField</b> for both matches
		* (case-insensitively via String.equalsIgnoreCase()).
	* <li>all occurrences of that string value match in both
 *
 * @param entity1 the "A" entity
 * @param entity2 the "B" entity
 *
 */
public boolean areEntitiesEquivalent(Entity entity1, Entity entity2)
{
	int fieldID = criterionField.getFieldID();
	EntityFieldValue cfv1 = entity1.getFieldValue(fieldID);
	EntityFieldValue cfv2 = entity2.getFieldValue(fieldID);
	
	// Neither has got a value recorded...
	if(cfv1 == null) {
		// Both or neither have a field value...
		return(cfv2 == null);
	} else if(cfv2 == null) {
		// A previous case indicates this in fact has a value
		return(false);
	}
	
	// NOT REPEATABLE
	if(!criterionField.areRepeatedValuesAllowed()) {
		String ecf1s = cfv1.getValue();
		String ecf2s = cfv2.getValue();
		
		if(ecf1s == null) {
			return(ecf2s == null);
		} else if(ecf2s == null) {
			return(false);
		} else {
			return(ecf1s.equalsIgnoreCase(ecf2s));
		}
		
	} else { /* REPEATABLE FIELD */
		List ecf1s = cfv1.getValues();
		List ecf2s = cfv2.getValues();
		
		if(ecf1s == null) {
			return(ecf2s == null);
		} else if(ecf2s == null) {
			return(false);
		}
		
		// A repeatable field matches only when both have the same number of values and the values
		// match after sorting.
		if(ecf1s.size() != ecf2s.size()) {
			return(false);
		} else if(ecf1s.size() == 0) {
			return(true);
		}
		
		// Sorting copies keeps the entities' own lists unchanged.
		List ecf1sClone = new ArrayList(ecf1s);
		List ecf2sClone = new ArrayList(ecf2s);
		// The sort is case-insensitive, so values differing only in case pair up correctly, for
		// example "b","A" against "a","B".
		Collections.sort(ecf1sClone, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(ecf2sClone, String.CASE_INSENSITIVE_ORDER);
		
		for(int i = 0; i < ecf1sClone.size(); i++) {
			if(!((String)ecf1sClone.get(i)).equalsIgnoreCase((String)ecf2sClone.get(i))) {
				return(false);
			}
		}
		
		return(true);
	}
} // end areEntitiesEquivalent()

public EntityField getCriterionField()
	{ return(criterionField); }

/**
 * Determines equality based on super:
	* <li>EquivalenceCriterion.equals()
	* <li>String.equals() <b>criterionField</b> and <b>searchText</b>
 *
 */
public boolean equals(Object o) {
	if(super.equals(o)) {
		String othSearchText;
		
	// Superclass determines equality for its portions, this for criterionField.
		return((criterionField.getFieldID() ==
					((FieldEquivalenceCriterion)o).criterionField.getFieldID()) &&
			// Subclass determines equivalence for its portions, e.g., me for searchText.
			(((othSearchText = ((FieldEquivalenceCriterion)o).searchText) != null) ?
				((this.searchText != null) && this.searchText.equals(othSearchText)) :
				(this.searchText == null)));
			
	} else return(false);
	
} // end equals()

public String getSearchText()
	{ return(searchText); }

public void setSearchText(String searchTxt)
	{ searchText = ((searchTxt != null) && !searchTxt.equals("")) ?
		searchTxt.trim() : null; }

} // end class FieldEquivalenceCriterion

// END OF FILE - FieldEquivalenceCriterion.java
