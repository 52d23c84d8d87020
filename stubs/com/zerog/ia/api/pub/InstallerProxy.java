package com.zerog.ia.api.pub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the installer host's (com.zerog.ia) InstallerProxy, handed to a custom action's
 * install method. The variables are kept in a map; a name may be given with or without its
 * surrounding "$". The install log is kept in memory for the uninstaller.
 */
public class InstallerProxy implements VariableAccess
{
	private static final Pattern VARIABLE = Pattern.compile("\\$([^$\\s]+)\\$");

	private final Map<String, Object> variables = new HashMap<String, Object>();
	final ByteArrayOutputStream log = new ByteArrayOutputStream();

	private static String name(String str)
	{
		if (str.length() > 1 && str.startsWith("$") && str.endsWith("$"))
			return str.substring(1, str.length() - 1);
		return str;
	}

	public Object getVariable(String str)
	{
		return variables.get(name(str));
	}

	public Object setVariable(String str, Object object)
	{
		return variables.put(name(str), object);
	}

	/**
	 * Replaces every $NAME$ in str by the variable's value; an unknown variable becomes "".
	 */
	public String substitute(String str)
	{
		Matcher m = VARIABLE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = variables.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public DataOutput getLogOutput()
	{
		return new DataOutputStream(log);
	}
}
