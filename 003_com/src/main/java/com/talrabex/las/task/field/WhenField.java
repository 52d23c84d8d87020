/*
 * Field subtype that carries only its own serialVersionUID, no other members.
 */
package com.talrabex.las.task.field;

public class WhenField extends Field {
	public WhenField(){
		super();
	}
	
	public static final long serialVersionUID = 4880L;

}
