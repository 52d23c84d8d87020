/*
 * Serves a Swing list from the values array, which starts empty; getSize and getElementAt read the
 * array directly, so an index past its length throws.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import javax.swing.AbstractListModel;

class CcMediaBatchEditComponentClosure9 extends AbstractListModel
{	
	String values[];
	private final CcMediaBatchEditComponent editComponent;

	CcMediaBatchEditComponentClosure9(CcMediaBatchEditComponent editComponent){
		this.editComponent = editComponent;
		values = new String[0];
	}

	public int getSize()
	{
		return values.length;
	}

	public Object getElementAt(int i)
	{
		return values[i];
	}
}
