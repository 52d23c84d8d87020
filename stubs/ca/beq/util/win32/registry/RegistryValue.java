/*
 * Stand-in for jRegistryKey (ca.beq.util.win32.registry, a JNI library for the
 * Windows registry; no registry serves it): RegistryValue.
 * Reads the registry with the Windows "reg query" command.
 */
package ca.beq.util.win32.registry;

public class RegistryValue
{
	protected String name;
	protected String type;
	protected Object data;

	public RegistryValue(String name, String type, Object data)
	{
		this.name = name;
		this.type = type;
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}

	/**
	 * "name:type:data", e.g. "InstallDir:REG_SZ:C:\Program Files\QuickTime".
	 */
	public String toString()
	{
		return name + ":" + type + ":" + data;
	}
}
