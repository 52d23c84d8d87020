package com.talrabex.insight.client;

import java.io.File;

import javax.swing.JFileChooser;

import net.sf.ij.jaiio.SaveImageFileChooser;

/**
 * Start directories are made absolute against the working directory, so "." means the directory
 * the client was launched from.
 */
public class FileChooserFactory
{
	/**
	 * Returns a new ImageFileChooser starting in the current directory.
	 */
	public static ImageFileChooser createJAIOpenChooser()
	{
		return new ImageFileChooser(new File(".").getAbsoluteFile());
	}

	/**
	 * Returns a new ImageFileChooser starting in the given directory.
	 *
	 * @param directoryPath starting Directory
	 */
	public static ImageFileChooser createJAIOpenChooser(String directoryPath)
	{
		// A null directoryPath throws NullPointerException from the File constructor.
		return new ImageFileChooser(new File(directoryPath).getAbsoluteFile());
	}

	/**
	 * Returns a new save chooser starting in the current directory.
	 */
	public static JFileChooser createJAISaveChooser()
	{
		return new SaveImageFileChooser(new File(".").getAbsoluteFile());
	}
}
