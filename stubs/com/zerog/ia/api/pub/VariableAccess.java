package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's (com.zerog.ia) VariableAccess: the installer variables as the
 * custom code reads and sets them. Only the members the project's custom code calls.
 */
public interface VariableAccess
{
	public String substitute(String str);

	public Object getVariable(String str);

	public Object setVariable(String str, Object object);
}
