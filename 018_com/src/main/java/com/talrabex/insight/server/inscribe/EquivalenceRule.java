package com.talrabex.insight.server.inscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Title: EquivalanceRule</p>
 * <p>Description: <code>EquivalenceRule</code> is a collection of
 * <code>EquivalenceCriterion</code> objects to determine entity
 * equivalence</p>
 *
 */

public class EquivalenceRule implements Serializable, Comparator
{
    // static vars
    static final long serialVersionUID = 792217139672321399L;
    /**
     * Sort types read by compare; any other value makes compare treat every pair as equal.
     */
    public static final int SORT_UNSORTED = 0;
    public static final int SORT_PARENT_ENTITIES_DESC = 1;

    // instance vars
    protected List criteria = new ArrayList();
    /**
     * One of the SORT_ constants; it can be changed after construction with setSortType.
     */
    protected int sortType;
    protected EntityType entityType;
    /**
     * Stored and returned as is; this class never reads it.
     */
    protected int countThreshold;
    // internal counter for ids for evaluation entities
    private long idCounter = 0;

    /**
     * creates an EquivalenceRule with the specified elememnt count threshold
     * and sort type
     *
     * @param entityType EntityType
     * @param elementCountThreshold int
     */
    public EquivalenceRule(EntityType entityType, int elementCountThreshold, int sortType)
    {
        this.entityType = entityType;
        countThreshold = elementCountThreshold;
        this.sortType = sortType;
    }

    /**
     * Defaults to a count threshold of 2 and sorting by parent entity count.
     */
    public EquivalenceRule(EntityType entityType) {
        this(entityType, 2, SORT_PARENT_ENTITIES_DESC);
    }

    /**
     * Orders by parent entity count with the larger count first, so sorting with this comparator
     * gives descending counts. Both arguments must be Entity, or a ClassCastException is thrown.
     */
    public int compare(Object obj1, Object obj2) {
        if(sortType == SORT_PARENT_ENTITIES_DESC) {
            int c1 = ((Entity)obj1).getParentEntityCount();
            int c2 = ((Entity)obj2).getParentEntityCount();
            if(c1 == c2) {
                return 0;
            }
            return (c1 > c2) ? -1 : 1;
        }
        return 0;
    }

    /**
     * get the  sort type of the equivalence rule
     *
     * @return int
     */
    public int getSortType()
    {
        return sortType;
    }

    /**
     * set the sort type of the rule
     *
     * @param sortType int
     */
    public void setSortType(int sortType)
    {
        this.sortType = sortType;
    }

    /**
     * get the entity type associated with this rule.
     *
     * @return EntityType
     */
    public EntityType getEntityType()
    {
        return entityType;
    }

    /**
     * get the threshold cutoff
     *
     * @return int
     */
    public int getCountThreshold()
    {
        return countThreshold;
    }

    /**
     * get the criteria consituting this rule
     *
     * @return List NOTE - List should be read/only
     */
    public List getCriteria()
    {
        return Collections.unmodifiableList(criteria);
    }

    /**
     * add a single criterion matching rule to this rule
     *
     * @param criterion EquivalenceCriterion
     */
    public void addCriterion(EquivalenceCriterion criterion) throws IllegalArgumentException
    {
        // Every criterion must carry this rule's entity type, compared by type ID, so that all
        // criteria apply to the same kind of entity.
        if ( (criterion.getEntityType() == null) ||
             (criterion.getEntityType().getTypeID() != entityType.getTypeID()))
            throw new IllegalArgumentException(
                "Missing or mismatched EntityType in argument.");
        criteria.add(criterion);
    }

    /**
     * This method checks to see if two Entities are equivalent to each other.  It
     * iterates through all the EquivalenceCriterion objects for this EquivalenceRule
     * to see if each of them pass the areEntitiesEquivalent check
     *
     * @param entity1 EntityKey
     * @param entity2 EntityKey
     * @return boolean
     */
    public boolean areEntitiesEquivalent(EntityKey entity1, EntityKey entity2)
    {
        // Keys of different entity types are never equivalent, whatever the criteria are.
        if ( (entity1.getEntityTypeID() != entity2.getEntityTypeID()))
            return false;
        // Criteria are checked only when both keys are full entities. Other key pairs of the same
        // type count as equivalent, and so does any pair when there are no criteria.
        if (entity1 instanceof Entity)
        {
            Iterator iter = criteria.iterator();
            while (iter.hasNext())
            {
                if (!( (EquivalenceCriterion) iter.next()).
                    areEntitiesEquivalent((Entity) entity1, (Entity) entity2))
                    return false;
            }
        }
        return true;
    }

    /**
     * get an ID that can be used for an evaluation entity
     * @return long
     */
    protected synchronized long getNextID() {
        // Synchronized so that concurrent callers get distinct IDs. The first ID is 1.
        return ++idCounter;
    }

    /**
     * compare two EquivalenceRules
     * @param obj Object
     * @return boolean
     */
    public boolean equals(Object obj)
    {
        boolean rc = true;
        // Criteria are compared in order, so the same criteria added in a different order are not
        // equal. The argument must be an EquivalenceRule, or a ClassCastException is thrown.
        if(criteria.size() == ((EquivalenceRule)obj).criteria.size()) {
            for(int i = 0; rc && i < criteria.size(); i++) {
                if(!criteria.get(i).equals(((EquivalenceRule)obj).criteria.get(i))) {
                    rc = false;
                }
            }
        }
        else {
            rc = false;
        }
        return rc;
    }

    /**
     * compare two equivalence classes
     * @param c1 EquivalenceClass
     * @param c2 EquivalenceClass
     * @return int
     */

    public int sortClasses(EquivalenceClass c1, EquivalenceClass c2) {
        // Only field criteria take part, in the order they were added; the first field whose
        // values differ decides the result. With no field criteria the classes compare equal.
        int rc = 0;
        Iterator iter = criteria.iterator();
        while(iter.hasNext()) {
            EquivalenceCriterion crit = (EquivalenceCriterion)iter.next();
            if(crit instanceof FieldEquivalenceCriterion) {
                EntityField field = ((FieldEquivalenceCriterion)crit).getCriterionField();
                // Compares the first element of each class only. Classes holding full entities use
                // that entity's field value; otherwise the first wrapper's value is used.
                // An entity with no value recorded for the field gives null, which sorts first.
                EntityFieldValue fv1 = c1.hasAllEntities() ? ((Entity)c1.getElements().get(0)).getFieldValue(field.getFieldID()) : null;
                EntityFieldValue fv2 = c2.hasAllEntities() ? ((Entity)c2.getElements().get(0)).getFieldValue(field.getFieldID()) : null;
                String val1 = c1.hasAllEntities() ?
                    (fv1 == null ? null : fv1.getValue()) :
                    ((EquivalenceEntityKeyWrapper [])c1.getWrapperElements().values().toArray(new EquivalenceEntityKeyWrapper[0]))[0].getValue();
                String val2 = c2.hasAllEntities() ?
                    (fv2 == null ? null : fv2.getValue()) :
                    ((EquivalenceEntityKeyWrapper [])c2.getWrapperElements().values().toArray(new EquivalenceEntityKeyWrapper[0]))[0].getValue();
                if(val1 == null || val2 == null) {
                    rc = (val1 == null) ? ((val2 == null) ? 0 : -1) : 1;
                }
                else {
                    rc = val1.compareTo(val2);
                }
                if(rc != 0) {
                    break;
                }
            }
        }
        return rc;
    }
}
