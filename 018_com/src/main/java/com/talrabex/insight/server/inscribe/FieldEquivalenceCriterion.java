/*
 * Decides whether two entities match on a single field. Missing values match only other missing
 * values. Single-value fields are compared ignoring case. Fields that allow repeated values have
 * their lists compared as unordered, case-insensitive collections. Equality between criteria also
 * takes in the field ID and the optional search text, which is stored trimmed.
 */
package com.talrabex.insight.server.inscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Title:        FieldEquivalenceCriterion
 * Description:  FieldEquivalenceCriterion is a matching rule that tests equivalence
 * of a single field in two entities.
 <p>
 *
 */
public class FieldEquivalenceCriterion
    extends EquivalenceCriterion
{
    static final long serialVersionUID = 8262645727336896153L;

    protected EntityField criterionField;
    protected String searchText;

    public FieldEquivalenceCriterion(EntityField entityField)
    {
        super(entityField.getEntityType());
        criterionField = entityField;
    }
    
    public FieldEquivalenceCriterion(EntityField entityField, String searchText) {
        this(entityField);
        setSearchText(searchText);
    }

    public boolean areEntitiesEquivalent(Entity entity1, Entity entity2)
    {
        // Both entities are looked up by the field's ID, so the criterion only cares about that
        // one field's values.
        int fieldID = criterionField.getFieldID();

        EntityFieldValue field1 = entity1.getFieldValue(fieldID);
        EntityFieldValue field2 = entity2.getFieldValue(fieldID);

        // A field absent on both entities counts as equivalent. Absent on just one side means they
        // differ.
        if (field1 == null)
            return (field2 == null) ? true : false;
        else if (field2 == null)
            return false;

        // Single-value fields compare one string each, with the same null rule as above, before
        // any case-insensitive test.
        if (!criterionField.areRepeatedValuesAllowed()) {
            String value1 = field1.getValue();
            String value2 = field2.getValue();
            if (value1 == null)
                return (value2 == null) ? true : false;
            else if (value2 == null)
                return false;

            // For example, "Smith" and "SMITH" match here.
            return value1.equalsIgnoreCase(value2);
        }
        else {
            List values1 = field1.getValues();
            List values2 = field2.getValues();
            if (values1 == null)
                return (values2 == null) ? true : false;
            else if (values2 == null)
                return false;

            // Lists of different sizes can never match, and two empty lists always do.
            if (values1.size() != values2.size()) {
                return false;
            } else if(values1.size() == 0) {
                return true;
            } else {
                // Sorting copies leaves the entities' own lists in their order. For example,
                // ["b","A"] and ["a","B"] both sort to A then b, so each pair matches ignoring
                // case.
                List sortedValues1 = new ArrayList(values1);
                List sortedValues2 = new ArrayList(values2);
                Collections.sort(sortedValues1, String.CASE_INSENSITIVE_ORDER);
                Collections.sort(sortedValues2, String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < sortedValues1.size(); i++) {
                    if (!((String) sortedValues1.get(i)).equalsIgnoreCase((String)
                        sortedValues2.get(i))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Get the EntityField object used as the field for this criterion
     * @return EntityField
     */
    public EntityField getCriterionField() {
        return criterionField;
    }

    /**
     * compare two field equivalence criterion.
     * @param obj Object
     * @return boolean
     */
    public boolean equals(Object obj) {
        if(super.equals(obj)) {
            // Criteria on different fields are unequal even when the superclass test passes.
            if(criterionField.getFieldID() !=
               ((FieldEquivalenceCriterion)obj).criterionField.getFieldID()) {
                return false;
            }
            String otherSearchText = ((FieldEquivalenceCriterion)obj).searchText;
            if(searchText != null) {
                if(otherSearchText == null) {
                    return false;
                }
                return searchText.equals(otherSearchText);
            }
            else {
                return otherSearchText == null;
            }
        }
        else {
            return false;
        }
    }
    
    /**
     * get the text used to match the criterion field
     * @return String
     */
    public String getSearchText() {
        return searchText;
    }
    
    /**
     * set the text used to match the criterion field
     * @param searchText String
     */
    public void setSearchText(String searchText) {
        // Null or "" becomes null, and other text is trimmed, so "  x " is stored as "x" while "
        // " becomes an empty string.
        this.searchText = searchText == null ||
            searchText.equals("") ? null : searchText.trim();
    }
}
