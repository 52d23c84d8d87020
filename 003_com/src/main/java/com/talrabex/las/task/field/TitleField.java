/*
 * Field subtype with no added members beyond its own serialVersionUID.
 */
package com.talrabex.las.task.field;

public class TitleField extends Field {
	public TitleField(){
		super();
	}
	
	public static final long serialVersionUID = 4752L;

}
