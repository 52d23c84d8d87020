/*
 * Stand-in for jRegistryKey (ca.beq.util.win32.registry, a JNI library for the
 * Windows registry; no registry serves it): RegistryKey.
 * Reads the registry with the Windows "reg query" command.
 */
package ca.beq.util.win32.registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RegistryKey
{
	protected RootKey root;
	protected String path;

	public RegistryKey(RootKey root, String path)
	{
		this.root = root;
		this.path = path;
	}

	/**
	 * Whether the key is in the registry.
	 */
	public boolean exists()
	{
		return query(null) != null;
	}

	/**
	 * Whether the key holds a value of the given name.
	 */
	public boolean hasValue(String name)
	{
		return query(name) != null;
	}

	/**
	 * Gets the value of the given name.
	 *
	 * @throws RegistryException if the key holds no such value
	 */
	public RegistryValue getValue(String name)
	{
		List lines = query(name);

		if (lines != null)
		{
			// a value line reads: "    <name>    REG_SZ    <data>"
			for (int i = 0; i < lines.size(); i++)
			{
				String[] fields = ((String) lines.get(i)).trim().split("\\s{4,}|\\t", 3);
				if (fields.length == 3 && fields[0].equalsIgnoreCase(name) && fields[1].startsWith("REG_"))
					return new RegistryValue(fields[0], fields[1], fields[2]);
			}
		}
		throw new RegistryException("No value " + name + " in " + this);
	}

	/**
	 * Runs "reg query" on the key (and value); null if reg can't be run or
	 * reports no such key or value.
	 */
	protected List query(String valueName)
	{
		List command = new ArrayList();
		command.add("reg");
		command.add("query");
		command.add(toString());
		if (valueName != null)
		{
			command.add("/v");
			command.add(valueName);
		}

		try
		{
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			List lines = new ArrayList();
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				lines.add(line);
			return (process.waitFor() == 0) ? lines : null;
		}
		catch (IOException e)
		{
			return null;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public String toString()
	{
		return root + "\\" + path;
	}
}
