package com.zerog.ia.customcode.utils;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.junit.Test;

public class ModifyStringTest
{
	/** An absolute path gives its parent and root directory, and "first" replaces one match only. */
	@Test
	public void installOnPath() throws Exception
	{
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("MS_STRING_TO_CONVERT", "/opt/insight/lib/insight.jar");
		ip.setVariable("MS_SEARCH_AND_REPLACE", "first");
		ip.setVariable("MS_SEARCH_STRING", "insight");
		ip.setVariable("MS_REPLACE_STRING", "Insight");
		new ModifyString().install(ip);
		// "first" changes only the "insight" in "/opt/insight"; the one in "insight.jar" stays.
		assertEquals("/opt/Insight/lib/insight.jar", ip.substitute("$MS_NEW_SAR_STRING$"));
		assertEquals("/opt/insight/lib", ip.substitute("$MS_PARENT_DIR$"));
		// MS_ROOT_DIR holds a File, not text, so it is read with getVariable.
		assertEquals(new File("/"), ip.getVariable("MS_ROOT_DIR"));
		assertEquals("/OPT/INSIGHT/LIB/INSIGHT.JAR", ip.substitute("$MS_STRING_UPPERCASE$"));
		// 28 = "/opt/" 5 + "insight/" 8 + "lib/" 4 + "insight.jar" 11.
		assertEquals("28", ip.substitute("$MS_STRING_LENGTH$"));
	}

	/** With MS_PREF the outputs carry the prefix, an unset prefixed input falls back to the plain one, and "all" replaces every match. */
	@Test
	public void searchAndReplaceAllWithPrefix() throws Exception
	{
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("MS_PREF", "A_");
		ip.setVariable("A_MS_STRING_TO_CONVERT", "C:\\Insight\\data");
		ip.setVariable("A_MS_SEARCH_AND_REPLACE", "all");
		// Set without the prefix: A_MS_SEARCH_STRING is unset, so "a" comes from the plain name.
		ip.setVariable("MS_SEARCH_STRING", "a");
		ip.setVariable("A_MS_REPLACE_STRING", "4");
		new ModifyString().install(ip);
		// The search is case-sensitive: only the two a's of "data" match.
		assertEquals("C:\\Insight\\d4t4", ip.getVariable("A_MS_NEW_SAR_STRING"));
		// DBS doubles each backslash; FS turns each one into a slash.
		assertEquals("C:\\\\Insight\\\\data", ip.getVariable("A_MS_STRING_DBS"));
		assertEquals("C:/Insight/data", ip.getVariable("A_MS_STRING_FS"));
		assertEquals("c:\\insight\\data", ip.getVariable("A_MS_STRING_LOWERCASE"));
	}
}
