/*
 * Stand-in for jRegistryKey (ca.beq.util.win32.registry, a JNI library for the
 * Windows registry; no registry serves it): RootKey.
 * Reads the registry with the Windows "reg query" command.
 */
package ca.beq.util.win32.registry;

public class RootKey
{
	public static final RootKey HKEY_LOCAL_MACHINE = new RootKey("HKLM");

	/** The name "reg" knows the root key by */
	final String name;

	private RootKey(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
