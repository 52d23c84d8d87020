package com.talrabex.insight.core.insightwizard.gui.iface;

import java.io.File;

/**
 * Declares the file picker type UI components.
 */
public interface FilePicker
{
	/**
	 * The files chosen in the picker.
	 */
	public File[] getFiles();
	/**
	 * Suffixes the offered files are limited to.
	 */
	public void setFileSuffixes(String[] suffixes);
}
