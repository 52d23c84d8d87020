/*
 * Declares what an entity type offers on top of ITemplateElement: a field-grouping mode, lists of
 * child elements, related types and fields, a restriction level, several boolean flags, and a
 * table id with an entity id column name. Callers read and change this state only through the
 * paired getters and setters.
 */
package com.talrabex.insight.core.catalog.iface;

import java.util.List;

public interface IEntityType extends ITemplateElement {
	
	/**
	 * Values for getFieldGroupType and setFieldGroupType. The int setter itself declares no check
	 * that its argument is one of these four.
	 */
	public final static int GROUP_TYPE_SINGLE = 1;
    public final static int GROUP_TYPE_FIELDS = 2;
    public final static int GROUP_TYPE_GROUPS = 3;
    public final static int GROUP_TYPE_FIELDS_AND_GROUPS = 4;

    public int getFieldGroupType();
    public void setFieldGroupType(int groupType);
    public int getSize();
    public List getElements();
    public List getRelatedEntityTypes();
    public List getEntityFields();
    public int getRestrictionLevel();
    public void setRestrictionLevel(int restrictionLevel);
    public boolean isVocabulary();
    public boolean isVocabularyEligible();
    /**
     * Unlike the other setters, setVocabulary and setDependent return a boolean. Each is paired
     * with an is...Eligible query that callers can ask separately.
     */
    public boolean setVocabulary(boolean isVocab);
    public boolean isDependent();
    public boolean isDependentEligible();
    public boolean setDependent(boolean isDependent);
    public boolean isDupeCheckEnabled();
    public void setDupeCheckEnabled(boolean enabled);
    public boolean isRefCheckEnabled();
    public void setRefCheckEnabled(boolean enabled);
    public int getTableID();
    public void setTableID(int tableID);
    public String getEntityIDColumnName();
    public void setEntityIDColumnName(String colName);
    public boolean isPrimaryType();
}
