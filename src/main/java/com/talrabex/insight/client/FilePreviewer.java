package com.talrabex.insight.client;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * The accessory of an image file chooser: shows a small preview of the
 * image file that is selected in the chooser.
 */
public class FilePreviewer extends JComponent implements PropertyChangeListener
{
	/** Size of the preview area, in pixels */
	protected static final int PREVIEW_SIZE = 100;

	/** The preview of the selected file, null if there is none */
	protected ImageIcon thumbnail = null;

	public FilePreviewer(JFileChooser chooser)
	{
		// The extra 10 pixels each way leave room for the etched border.
		setPreferredSize(new Dimension(PREVIEW_SIZE + 10, PREVIEW_SIZE + 10));
		setBorder(BorderFactory.createEtchedBorder());
		chooser.addPropertyChangeListener(this);
	}

	/**
	 * Loads the preview of the given file, scaled to fit the preview area.
	 */
	public void loadImage(File file)
	{
		// Cleared first so that a folder, a missing file or an image that fails to load shows
		// nothing, not the last preview.
		thumbnail = null;

		if(file != null && file.isFile())
		{
			ImageIcon icon = new ImageIcon(file.getPath());

			// A width or height of 0 or less means the image did not load.
			if(icon.getIconWidth() > 0 && icon.getIconHeight() > 0)
			{
				if(icon.getIconWidth() > PREVIEW_SIZE || icon.getIconHeight() > PREVIEW_SIZE)
				{
					// The longer side is scaled to PREVIEW_SIZE and -1 keeps the aspect ratio:
					// 400x200 becomes 100x50.
					if(icon.getIconWidth() >= icon.getIconHeight())
						icon = new ImageIcon(icon.getImage().getScaledInstance(PREVIEW_SIZE, -1, Image.SCALE_DEFAULT));
					else
						icon = new ImageIcon(icon.getImage().getScaledInstance(-1, PREVIEW_SIZE, Image.SCALE_DEFAULT));
				}
				thumbnail = icon;
			}
		}
	}

	/**
	 * Follows the selection of the chooser.
	 */
	public void propertyChange(PropertyChangeEvent e)
	{
		if(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()))
		{
			loadImage((File)e.getNewValue());
			repaint();
		}
	}

	/**
	 * Draws the preview in the middle of the component.
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if(thumbnail != null)
		{
			int x = (getWidth() - thumbnail.getIconWidth()) / 2;
			int y = (getHeight() - thumbnail.getIconHeight()) / 2;
			// Clamped at 0 so an icon larger than the component is drawn from the top left.
			thumbnail.paintIcon(this, g, Math.max(x, 0), Math.max(y, 0));
		}
	}
}
