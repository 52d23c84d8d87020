/*
 * Field subtype adding nothing but its own serialVersionUID for serialization.
 */
package com.talrabex.las.task.field;

public class WhatField extends Field {
	public WhatField(){
		super();
	}
	
	public static final long serialVersionUID = 4864L;

}
