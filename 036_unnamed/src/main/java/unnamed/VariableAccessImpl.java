/*
 * Passes each variable call unchanged to VariableFacade. The facade sits in a static field that
 * every constructor call reassigns from VariableFacade.getInstance(), so all instances share the
 * most recently assigned value.
 */
package unnamed;

import com.zerog.ia.api.pub.VariableAccess;
import com.zerog.ia.installer.util.VariableFacade;

import java.util.Enumeration;

public class VariableAccessImpl implements VariableAccess
{
	private static VariableFacade variables;

	public VariableAccessImpl()
	{
		variables = VariableFacade.getInstance();
	}

	public String substitute(String str)
	{
		return variables.substitute(str);
	}

	public Object getVariable(String str)
	{
		return variables.getVariable(str);
	}

	public Enumeration getVariables()
	{
		return variables.getVariables();
	}

	public Object setVariable(String str, Object object)
	{
		return variables.setVariable(str, object);
	}

	public Object getEncryptedVariable(String str)
	{
		return variables.getEncryptedVariable(str);
	}
}
