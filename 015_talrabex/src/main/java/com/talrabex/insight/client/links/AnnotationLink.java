/*
 * Shows an annotation as a small colored button on an image viewer. Activating it opens a floating
 * text window on the workspace desktop, joined to the button by a drawn line. linkData holds the
 * editable settings, and linkDataBackup is the copy that saveSettings refreshes and rollback
 * restores from. While the window is closed, annotationText keeps the text, and the stored
 * document listeners are attached again to each new window. activate and deactivate create and
 * discard the window and the line together. Display mode 1 opens the window automatically whenever
 * the link is visible and in view, while mode 0 opens or closes it on each button click.
 */
package com.talrabex.insight.client.links;

import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspaceTextWindow;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspaceTextWindowListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.LinkData;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

public class AnnotationLink extends Link
	implements MediaWorkspaceTextWindowListener
{

	protected AnnotationLinkData linkData;
	/**
	 * The constructor fills this with a copy made through the AnnotationLinkData copy constructor;
	 * saveSettings replaces it, and rollback copies from it.
	 */
	protected AnnotationLinkData linkDataBackup;
	protected Vector documentListeners = new Vector();
	protected MediaWorkspaceTextWindow textWindow = null;
	protected String annotationText = "";
	/**
	 * Stays all zeros until a window's bounds are first computed; that zero state is the sign that
	 * no position has been recorded yet.
	 */
	protected Rectangle prevTextWndBounds = new Rectangle(0, 0, 0, 0);
	protected Rectangle prevIVBounds = new Rectangle(0, 0, 0, 0);
	protected Rectangle prevViewRect = new Rectangle(0, 0, 0, 0);
	protected LinkLine linkLine = null;

	public AnnotationLink(AnnotationLinkData data, ImageViewer iv, MediaWorkspace workspace)
	{
		this(data, iv, workspace, false);
	}

	public AnnotationLink(AnnotationLinkData data, ImageViewer iv, MediaWorkspace workspace, boolean loading)
	{
		super(1, iv, workspace, loading);
		this.linkData = data;
		this.linkDataBackup = new AnnotationLinkData(data);
		linkButton = createImageButton(PASSIVE_ANNOTATION_LINK_ICON, ROLLOVER_ANNOTATION_LINK_ICON, SELECTED_ANNOTATION_LINK_ICON);
		linkType = 1;
		add(linkButton);
		linkButton.setLocation(0,0);
		setSize(linkButton.getSize());
		setPreferredSize(linkButton.getSize());
		setMinimumSize(linkButton.getSize());
		setOpaque(true);
		setBackground(data.getColor());
		if(data.getText() != null && data.getText().length() > 0)
		{
			String text = data.getText();
			// Tooltips are cut to the first 22 characters plus "...", so a 30-character note shows
			// as 25 characters.
			if(text.length() > 22)
				text = text.substring(0, 22) + "...";
			linkButton.setToolTipText(text);
		}
	}

	public void setVisible(boolean isVisible)
	{
		super.setVisible(isVisible);
		if(isVisible){
			if(linkData.getDisplayMode() == 1 && !isOutOfView()){
				activate();
			}
		}
		else
			deactivate();
	}

	public void changeFont(String font)
	{
		Font linkFont = linkData.getFont();
		// The font is always rebuilt as bold, whatever style the previous font had.
		linkData.setFont(new Font(font, Font.BOLD, linkFont.getSize()));
		updateFont();
	}

	public void changeFontSize(int size)
	{
		Font linkFont = linkData.getFont();
		linkData.setFont(new Font(linkFont.getName(), Font.BOLD, size));
		updateFont();
	}

	public void updateFont()
	{
		if(textWindow != null)
			textWindow.setFont(linkData.getFont());
	}

	public void updateColor()
	{
		setBackground(linkData.getColor());
		if(linkLine != null)
		{
			linkLine.setLineColor(linkData.getColor());
			redrawLinkLine();
		}
		if(textWindow != null)
			textWindow.setColor(linkData.getColor());
	}

	public void setEditMode(boolean isEditMode)
	{
		super.setEditMode(isEditMode);
		if(textWindow != null)
			textWindow.setEditMode(isEditMode);
	}

	/**
	 * Returns the live text while a window is open, and the text cached at the last deactivate,
	 * activate or save otherwise.
	 */
	public String getText()
	{
		if(textWindow != null)
			return textWindow.getText();
		return annotationText;
	}

	public void addDocumentListener(DocumentListener listener)
	{
		// Listeners are stored without duplicates so that activate can attach them to each newly
		// created text window.
		if(!documentListeners.contains(listener))
			documentListeners.addElement(listener);
		if(textWindow != null)
			textWindow.addDocumentListener(listener);
	}

	public void removeDocumentListener(DocumentListener listener)
	{
		documentListeners.removeElement(listener);
		if(textWindow != null)
			textWindow.removeDocumentListener(listener);
	}

	public void flush()
	{
	}

	public LinkData getLinkData()
	{
		return linkData;
	}

	public void saveSettings()
	{
		if(textWindow != null)
			annotationText = textWindow.getText();
		linkData.setText(annotationText);
		// The window size and offset are stored only after the window has been shown at least
		// once. Both are passed through translateToVirtual against the desktop's width and height,
		// and the offset is the window's position minus the button's position, both taken in
		// desktop coordinates.
		if(!prevTextWndBounds.equals(new Rectangle(0,0,0,0)))
		{
			Dimension desktop = mediaWorkspace.getDesktop().getSize();
			linkData.setTextWndSize(new Dimension(translateToVirtual(prevTextWndBounds.width, desktop.width), translateToVirtual(prevTextWndBounds.height, desktop.height)));
			Point location = SwingUtilities.convertPoint(getParent(), getLocation(), mediaWorkspace.getDesktop());
			linkData.setTextWndDistance(new Dimension(translateToVirtual(prevTextWndBounds.x - location.x, desktop.width), translateToVirtual(prevTextWndBounds.y - location.y, desktop.height)));
		}
		// Refreshing the backup here makes this saved state the one that a later rollback returns
		// to.
		linkDataBackup = new AnnotationLinkData(linkData);
	}
	public void rollback()
	{
		// A copy is taken, so edits made after a rollback do not change the backup itself.
		linkData = new AnnotationLinkData(linkDataBackup);
		annotationText = linkData.getText();
		if(textWindow != null)
			textWindow.setText(annotationText);
		updateFont();
		updateColor();
		if(imageViewer != null)
			setLocation(imageViewer.getTotalImageSize());
		redrawLinkLine();
	}

	public void activate()
	{
		if(!linkActivated)
		{
			linkActivated = true;
			Dimension desktopSize = mediaWorkspace.getDesktop().getSize();
			linkLine = new LinkLine(mediaWorkspace, linkData.getColor());
			// Text cached from an earlier session takes precedence over the stored text; the
			// stored text is used only when the cache is empty.
			if(annotationText == null || annotationText.length() == 0)
				annotationText = linkData.getText();
			textWindow = new MediaWorkspaceTextWindow(mediaWorkspace, annotationText, linkData.getFont(), linkData.getColor(),
				new Dimension(translateToActual(linkData.getTextWndSize().width, desktopSize.width), translateToActual(linkData.getTextWndSize().height, desktopSize.height)),
				editMode);
			textWindow.addTextWindowListener(this);
			for (int i = 0; i < documentListeners.size(); i++)
				textWindow.addDocumentListener((DocumentListener) documentListeners.elementAt(i));
			// The position is taken from the stored offset only the first time. After that, the
			// bounds recorded by textWindowBoundsAdjusted are reused.
			if(prevTextWndBounds == null || prevTextWndBounds.equals(new Rectangle(0,0,0,0)))
			{
				Point location = SwingUtilities.convertPoint(getParent(), getLocation(), mediaWorkspace.getDesktop());
				Point newlocation = new Point(location.x + translateToActual(linkData.getTextWndDistance().width, desktopSize.width), location.y + translateToActual(linkData.getTextWndDistance().height, desktopSize.height));

				// The right and bottom edges are clamped before the left and top ones, so a window
				// larger than the desktop ends up at 0. For example, on an 800-wide desktop, a
				// 200-wide window computed at x = 700 moves to x = 600.
				if(newlocation.x + textWindow.getWidth() > desktopSize.width)
					newlocation.x = desktopSize.width - textWindow.getWidth();
				if(newlocation.y + textWindow.getHeight() > desktopSize.height)
					newlocation.y = desktopSize.height - textWindow.getHeight();
				if(newlocation.x < 0)
					newlocation.x = 0;
				if(newlocation.y < 0)
					newlocation.y = 0;
				prevTextWndBounds.setLocation(newlocation);
				prevTextWndBounds.setSize(textWindow.getSize());
			}
			textWindow.setLocation(prevTextWndBounds.x, prevTextWndBounds.y);
			redrawLinkLine();
			// The window is placed one layer below the palette layer of the desktop.
			mediaWorkspace.getDesktop().add(textWindow, new Integer(JLayeredPane.PALETTE_LAYER.intValue() -1));
			textWindow.moveToFront();
		}
		// Focus is requested even when the link was already active, so clicking an open annotation
		// brings its window forward for typing.
		if(textWindow != null)
			textWindow.getFocus();
	}

	public void deactivate()
	{
		if(linkActivated)
		{
			linkActivated = false;
			// The text is read before the window is closed so it survives until the next activate;
			// clearing both references makes getText fall back to the cache.
			annotationText = textWindow.getText();
			if(linkLine != null)
				linkLine.closeLine();
			if(textWindow != null)
				textWindow.closeTextWindow();
			linkLine = null;
			textWindow = null;
		}
	}

	public void linkMoving()
	{
		if(linkLine != null)
			linkLine.setSize(0, 0);
	}

	public void imageViewerBoundsAdjusted(ImageViewer iv)
	{
		// Bounds events from other viewers are ignored. Scrolling the link out of view closes its
		// window, and scrolling it back in view reopens the window in display mode 1.
		if(imageViewer == iv)
		{
			if(isOutOfView())
				deactivate();
			else if(isVisible())
			{
				if(linkData.getDisplayMode() == 1)
					activate();
				redrawLinkLine();
			}
		}
	}

	public void actionPerformed(ActionEvent ev)
	{
		if(ev.getSource() == linkButton)
		{
			// While an edit window is choosing a link, a click selects this link for editing
			// instead of opening or closing its window.
			if(isLinkElection && editWindow != null)
				editWindow.editLinkSelected(this);
			else
			{
				if(linkData.getDisplayMode() == 0)
				{
					if(linkActivated)
						deactivate();
					else
						activate();
				}
				else if(linkData.getDisplayMode() == 1 && !linkActivated)
					activate();
			}
		}
	}

	public void textWindowBoundsAdjusted(MediaWorkspaceTextWindow window)
	{
		// Only real changes are acted on. Storing the bounds here is what lets the next activate
		// reopen the window where the user left it.
		if(textWindow != null && textWindow == window && !prevTextWndBounds.equals(textWindow.getBounds()))
		{
			redrawLinkLine();
			prevTextWndBounds = textWindow.getBounds();
		}
	}

	public void textWindowPressed(MediaWorkspaceTextWindow window)
	{
		if(textWindow != null && textWindow == window && isLinkElection && editWindow != null)
			editWindow.editLinkSelected(this);
	}

	public void textWindowClosed(MediaWorkspaceTextWindow window)
	{
		if(textWindow != null && textWindow == window && linkActivated)
			deactivate();
	}

	protected void redrawLinkLine()
	{
		if(linkLine != null && textWindow != null)
		{
			// The button's location is converted to desktop coordinates so that it can be compared
			// with the window's bounds, which live on the desktop.
			Point location = SwingUtilities.convertPoint(getParent(), getLocation(), mediaWorkspace.getDesktop());
			Rectangle linkRect = new Rectangle(location.x, location.y, getWidth(), getHeight());
			Rectangle textRect = textWindow.getBounds();
			Rectangle line = new Rectangle(0, 0, 0, 0);
			int orientation = calculateLineRect(linkRect, textRect, line);
			linkLine.setLineOrientation(orientation);
			linkLine.setBounds(line);
		}
	}

	/**
	 * Fills line with the rectangle between the nearest edges of the two rectangles and returns an
	 * orientation code. The code is -1 when the text is above-left or below-right of the link, 1
	 * when it is below-left or above-right, 0 when the two only overlap vertically, and 20 when
	 * they only overlap horizontally. Overlapping rectangles leave line at zero and return -1. For
	 * example, text at (0,0,100,50) and a link at (200,100,20,20) give a line at (99,49) of size
	 * 101 by 51, with code -1.
	 */
	protected int calculateLineRect(Rectangle linkRect, Rectangle textRect, Rectangle line)
	{
		int orientation = -1;
		if(!textRect.intersects(linkRect))
		{
			if(textRect.x + textRect.width - 1 < linkRect.x)
			{
				if(textRect.y + textRect.height - 1 < linkRect.y)
				{
					line.x = textRect.x + textRect.width - 1;
					line.y = textRect.y + textRect.height - 1;
					line.width = linkRect.x - textRect.x - textRect.width + 1;
					line.height = linkRect.y - textRect.y - textRect.height + 1;
					orientation = -1;
				}
				else if(textRect.y > linkRect.y + linkRect.height - 1)
				{
					line.x = textRect.x + textRect.width - 1;
					line.y = linkRect.y + linkRect.height - 1;
					line.width = linkRect.x - textRect.x - textRect.width + 1;
					line.height = textRect.y - linkRect.y - linkRect.height + 1;
					orientation = 1;
				}
				else
				{
					line.x = textRect.x + textRect.width - 1;
					line.y = Math.max(textRect.y, linkRect.y);
					line.width = linkRect.x - textRect.x - textRect.width + 1;
					line.height = 1;
					orientation = 0;
				}
			}
			else if(textRect.x > linkRect.x + linkRect.width - 1)
			{
				if(textRect.y + textRect.height < linkRect.y)
				{
					line.x = linkRect.x + linkRect.width - 1;
					line.y = textRect.y + textRect.height - 1;
					line.width = textRect.x - linkRect.x - linkRect.width + 1;
					line.height = linkRect.y - textRect.y - textRect.height + 1;
					orientation = 1;
				}
				else if(textRect.y > linkRect.y + linkRect.height - 1)
				{
					line.x = linkRect.x + linkRect.width - 1;
					line.y = linkRect.y + linkRect.height - 1;
					line.width = textRect.x - linkRect.x - linkRect.width + 1;
					line.height = textRect.y - linkRect.y - linkRect.height + 1;
					orientation = -1;
				}
				else
				{
					line.x = linkRect.x + linkRect.width - 1;
					line.y = Math.max(textRect.y, linkRect.y);
					line.width = textRect.x - linkRect.x - linkRect.width + 1;
					line.height = 1;
					orientation = 0;
				}
			}
			else
			{
				if(textRect.y < linkRect.y)
				{
					line.x = Math.max(textRect.x, linkRect.x);
					line.y = textRect.y + textRect.height - 1;
					line.width = 1;
					line.height = linkRect.y - textRect.y - textRect.height + 1;
					orientation = 20;
				}
				else
				{
					line.x = Math.max(textRect.x, linkRect.x);
					line.y = linkRect.y + linkRect.height - 1;
					line.width = 1;
					line.height = textRect.y - linkRect.y - linkRect.height + 1;
					orientation = 20;
				}
			}
		}
		return orientation;
	}

	public static void debugOut(String message)
	{
		debugOut(message, 2);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("AnnotationLink: " + message, level);
	}
}
