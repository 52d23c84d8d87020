/*
 * A file chooser that shows a FilePreviewer as its accessory panel. The previewer is built with
 * this chooser during field initialisation, before the constructor body attaches it. The listener
 * callbacks only print the action command or the property name to standard output.
 */
package com.talrabex.insight.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

//====================================================================
// CLASS: ImageFileChooser
//====================================================================

public class ImageFileChooser
	extends JFileChooser
	implements ActionListener, PropertyChangeListener
{
	FilePreviewer previewer = new FilePreviewer(this);

	//----------------------------------------------------------------
	// CONSTRUCTOR: ImageFileChooser
	//----------------------------------------------------------------

	public ImageFileChooser(File currentDirectory)
	{
		super(currentDirectory);
		setAccessory(previewer);
		// Lays the chooser out again so the newly added accessory gets its space.
		validate();
	}

	public void actionPerformed(ActionEvent e)
	{
		System.out.println("Action command: "+e.getActionCommand());
	}


	public void propertyChange(PropertyChangeEvent evt)
	{
		System.out.println("Property change: "+evt.getPropertyName());
	}
}
