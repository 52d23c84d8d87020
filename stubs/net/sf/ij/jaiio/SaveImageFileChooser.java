/*
 * Stand-in for ij-jaiio (net.sf.ij.jaiio), the ImageJ plugin for reading and writing images
 * through JAI, which no registry serves: only the members the project calls, done with
 * javax.imageio and ImageJ (net.imagej:ij).
 */
package net.sf.ij.jaiio;

import java.io.File;

import javax.swing.JFileChooser;

/** A save dialog for image files. */
public class SaveImageFileChooser extends JFileChooser
{
	public SaveImageFileChooser(File currentDirectory)
	{
		super(currentDirectory);
		setDialogType(SAVE_DIALOG);
	}
}
