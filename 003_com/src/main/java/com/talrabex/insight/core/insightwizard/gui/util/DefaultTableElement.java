/*
 * Wraps one table row as a list element: the row's cell values are kept as an array, with an
 * optional application object and a selection flag that starts false.
 */
package com.talrabex.insight.core.insightwizard.gui.util;

import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;

import java.util.Collection;

public class DefaultTableElement implements ListElement {
	protected Object data;
	protected Object applicationData;
	protected boolean selected;

	public DefaultTableElement(Object[] data){
		this(data, null);
	}
	
	public DefaultTableElement(Object[] data, Object applicationData){
		this.data = data;
		this.applicationData = applicationData;
	}
	
	/**
	 * The collection's elements are copied into a new array in iteration order, and application
	 * data is left null.
	 */
	public DefaultTableElement(Collection data){
		this(data.toArray(), null);
	}
	
	public Object getListObject() {
		return data;
	}
	
	/**
	 * The cast means only an Object[] is accepted here; any other type throws ClassCastException.
	 */
	public void setListObject(Object data) {
		this.data = (Object[]) data;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public Object getApplicationData() {
		return applicationData;
	}

	public void setApplicationData(Object applicationData) {
		this.applicationData = applicationData;
	}
}
