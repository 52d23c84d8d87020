/*
 * Declares one edit to a template: a change type taken from the first constant group, plus a list
 * of property changes that each pair a property id with a value. The four addChange overloads
 * record a pair by the kind of its value. ITemplatePropertyChange reads a pair back, with one
 * getter per value kind.
 */
package com.talrabex.insight.core.catalog.iface;

import com.talrabex.insight.core.util.IntegerRange;

import java.util.List;

public interface ITemplateEdit {

	public final static int FIELD_DELETE = 1;
    public final static int ENTITY_DELETE = 2;
    public final static int ENTITY_ADD = 3;
    public final static int FIELD_ADD = 4;
    public final static int FIELD_MOVE = 5;
    public final static int ENTITY_MOVE = 6;
    public final static int FIELD_PROPERTY_CHANGE = 7;
    public final static int ENTITY_PROPERTY_CHANGE = 8;
    public final static int TEMPLATE_PROPERTY_CHANGE = 9;
    
    /**
     * Shared property ids run from 0 to 8. IEntityFieldEdit uses 101 to 126 and IEntityTypeEdit
     * uses 201 to 208, so ids from the three interfaces never collide.
     */
    public final static int EDIT_DISPLAY_ORDER = 0;
    public final static int EDIT_DISPLAY_NAME = 1;
    public final static int EDIT_NAME = 2;
    public final static int EDIT_VERSION = 3;
    public final static int EDIT_VERSION_INFO = 4;
    public final static int EDIT_PUBLISHED = 5;
    public final static int EDIT_IS_PCCOLLECTION = 6;
    public final static int EDIT_CREATORID = 7;
    public final static int EDIT_DESCRIPTION_URL = 8;
    
    public int getChangeType();
    public List getPropertyChanges();
    /**
     * The overload used decides which ITemplatePropertyChange getter holds the value, so a reader
     * must know each property id's value kind.
     */
    public void addChange(int changedProperty, int value);
    public void addChange(int changedProperty, String value);
    public void addChange(int changedProperty, boolean value);
    public void addChange(int changedProperty, IntegerRange value);

	/**
	 * Read side of addChange: getPropertyID returns the recorded id, and the other getters return
	 * the value for each overload's kind.
	 */
	public interface ITemplatePropertyChange {
    	public int getPropertyID();
    	public boolean getBooleanValue();
    	public int getBooleanAsIntValue();
    	public int getIntValue();
    	public String getStringValue();
    	public IntegerRange getIntegerRange();
    }
}
