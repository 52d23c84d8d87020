/*
 * Stand-in for jRegistryKey (ca.beq.util.win32.registry, a JNI library for the
 * Windows registry; no registry serves it): RegistryException.
 * Reads the registry with the Windows "reg query" command.
 */
package ca.beq.util.win32.registry;

public class RegistryException extends RuntimeException
{
	public RegistryException(String message)
	{
		super(message);
	}
}
