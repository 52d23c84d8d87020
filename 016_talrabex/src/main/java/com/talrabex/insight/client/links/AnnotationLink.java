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

/**
 *	An AnnotationLink class that manages a dynamic comment box scan link.
 */

public class AnnotationLink extends Link implements MediaWorkspaceTextWindowListener
{
	// Instance Fields
	//=================

	protected AnnotationLinkData linkData;
	protected AnnotationLinkData linkDataBackup;

	/** AnnotationLinks ONLY: DocumentListeners that want to know about this AnnotationLink's text field changes */
	protected Vector documentListeners = new Vector();

	/** A dynamic text window that is displayed when this link is activated */
	protected MediaWorkspaceTextWindow textWindow = null;

	/** The text for this annotation */
	protected String annotationText = "";

	/** Keep track of where the text window was previously so it will appear in the same location
	 * (with the same size) next time this scan link is selected. If they are set to (0, 0, 0, 0)
	 * (as when they are initialized), then the bounds will be calculated based upon the link
	 * data and then stored here. Stored in the desktop's coordinate system. */
	protected Rectangle prevTextWndBounds = new Rectangle(0, 0, 0, 0);

	protected Rectangle prevIVBounds = new Rectangle(0, 0, 0, 0);

	protected Rectangle prevViewRect = new Rectangle(0, 0, 0, 0);

	/** A dynamic line that is displayed whenever the text window is displayed */
	protected LinkLine linkLine = null;

	// Constructors
	//==============

	/**
	 *	Creates a clickable AnnotationLink object.
	 *
	 * @param _linkData the link data to use
	 * @param _imageViewer the image viewer that this link is displayed over
	 * @param _mediaWorkspace the media workspace managing this link
	 * @see LinkData
	 * @see AnnotationLinkData
	 * @see Link
	 * @see ImageViewer
	 * @see MediaWorkspace
	 */
	public AnnotationLink(AnnotationLinkData _linkData, ImageViewer _imageViewer, MediaWorkspace _mediaWorkspace)
	{
		this(_linkData, _imageViewer, _mediaWorkspace, false);
	}

	/**
	 *	Creates a clickable AnnotationLink object.
	 *
	 * @param _linkData the link data to use
	 * @param _imageViewer the image viewer that this link is displayed over
	 * @param _mediaWorkspace the media workspace managing this link
	 * @param _editMode whether this link is in edit control mode
	 * @see LinkData
	 * @see AnnotationLinkData
	 * @see Link
	 * @see ImageViewer
	 * @see MediaWorkspace
	 */
	public AnnotationLink(AnnotationLinkData _linkData, ImageViewer _imageViewer,
		MediaWorkspace _mediaWorkspace, boolean _editMode)
	{
		super(1, _imageViewer, _mediaWorkspace, _editMode);
		linkData = _linkData;
		// The backup is a separate copy, taken at construction time, that rollback can return to.
		linkDataBackup = new AnnotationLinkData(_linkData);

		linkButton = createImageButton(PASSIVE_ANNOTATION_LINK_ICON,
			ROLLOVER_ANNOTATION_LINK_ICON, SELECTED_ANNOTATION_LINK_ICON);
		linkType = 1;
		add(linkButton);
		linkButton.setLocation(0,0);
		setSize(linkButton.getSize());
		setPreferredSize(linkButton.getSize());
		setMinimumSize(linkButton.getSize());
		setOpaque(true);
		setBackground(_linkData.getColor());

		if (_linkData.getText() != null && _linkData.getText().length() > 0)
		{
			String toolText = _linkData.getText();
			// Tooltips are cut to 22 characters followed by "...", so a 30-character note shows 25
			// characters.
			if (toolText.length() > 22)
			{
				toolText = toolText.substring(0, 22) + "...";
			}
			linkButton.setToolTipText(toolText);
		}
	}

	// Appearance / Actions Methods
	//==============================

	/**
	 * Sets this comment link's visibility and activation.
	 *
	 * @param visible The visibility of the link (true: visible).
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		if (visible)
		{
			// Display mode 1 keeps the window open whenever the link is visible; mode 0 toggles it
			// on clicks in actionPerformed.
			if (linkData.getDisplayMode() == AnnotationLinkData.IMMEDIATE && !isOutOfView())
			{
				activate();
			}
		}
		else
		{
			deactivate();
		}
	}

	/**
	 * Changes the font of this AnnotationLink's text to the given new font name.
	 *
	 * @param newName The new name of the font.
	 */
	public void changeFont(String newName)
	{
		// changeFont and changeFontSize both force the bold style, whatever style the current font
		// had.
		Font currentFont = linkData.getFont();
		linkData.setFont(new Font(newName, Font.BOLD, currentFont.getSize()));
		updateFont();
	}

	/**
	 * Changes the font size of this AnnotationLink's text to the given new size.
	 *
	 * @param newSize The new size of the font.
	 */
	public void changeFontSize(int newSize)
	{
		Font currentFont = linkData.getFont();
		linkData.setFont(new Font(currentFont.getName(), Font.BOLD , newSize));
		updateFont();
	}

	/**
	 * Updates the Font of this AnnotationLink's open textWindow.
	 */
	public void updateFont()
	{
		if (textWindow != null)
		{
			textWindow.setFont(linkData.getFont());
		}
	}

	/**
	 *	Updates the color of this link and its open TextWindow and LinkLine, if any.
	 */
	public void updateColor()
	{
		setBackground(linkData.getColor());
		if (linkLine != null)
		{
			linkLine.setLineColor(linkData.getColor());
			redrawLinkLine();
		}
		if (textWindow != null)
		{
			textWindow.setColor(linkData.getColor());
		}
	}

	/**
	 * Sets the edit mode for this AnnotationLink.
	 *
	 * @param _editMode whether this link is in edit mode
	 */
	public void setEditMode(boolean _editMode)
	{
		super.setEditMode(_editMode);

		if (textWindow != null)
		{
			textWindow.setEditMode(_editMode);
		}
	}

	/**
	 * Returns the text string of the comment in the link's text window.
	 *
	 * @return A String containing the text of the comment.
	 */
	public String getText()
	{
		if (textWindow != null)
		{
			return textWindow.getText();
		}
		else
		{
			return annotationText;
		}
	}

	/**
	 * Adds a DocumentListener to this AnnotationLink
	 *
	 * @param aListener the DocumentListener to add.
	 * @see DocumentListener
	 */
	public void addDocumentListener(DocumentListener aListener)
	{
		// Duplicates are ignored in the list, but when a window is open the listener is still
		// passed to it.
		if (!documentListeners.contains(aListener))
		{
			documentListeners.addElement(aListener);
		}
		if (textWindow != null)
		{
			textWindow.addDocumentListener(aListener);
		}
	}

	/**
	 * Removes a DocumentListener from this AnnotationLink
	 *
	 * @param aListener the DocumentListener to remove.
	 * @see DocumentListener
	 */
	public void removeDocumentListener(DocumentListener aListener)
	{
		documentListeners.removeElement(aListener);
		if (textWindow != null)
		{
			textWindow.removeDocumentListener(aListener);
		}
	}

	/**
	 * Flushes this link's image, if necessary. This is a no-op for AnnotationLinks.
	 */
	public void flush()
	{
	}

	/**
	 * Returns this <code>AnnotationLink</code>'s <code>AnnotationLinkData</code> object.
	 *
	 * @return LinkData The <code>AnnotationLinkData</code> object on this link
	 */
	public LinkData getLinkData()
	{
		return linkData;
	}

	/**
	 * Stores the current text and text window placement in the link data
	 * and copies it to our linkDataBackup.
	 */
	public void saveSettings()
	{
		if (textWindow != null)
		{
			annotationText = textWindow.getText();
		}
		linkData.setText(annotationText);

		// Bounds still zero mean the text window was never shown, so the stored placement stays.
		if (!prevTextWndBounds.equals(new Rectangle(0, 0, 0, 0)))
		{
			Dimension desktopSize = mediaWorkspace.getDesktop().getSize();

			linkData.setTextWndSize(new Dimension(
				translateToVirtual(prevTextWndBounds.width, desktopSize.width),
					translateToVirtual(prevTextWndBounds.height, desktopSize.height)));

			// The distance is stored relative to the link's desktop position and, like the size,
			// converted to virtual units. That lets activate rebuild the placement on a desktop of a
			// different size.
			Point ourPos = SwingUtilities.convertPoint(getParent(), getLocation(), mediaWorkspace.getDesktop());

			linkData.setTextWndDistance(new Dimension(
				translateToVirtual(prevTextWndBounds.x - ourPos.x, desktopSize.width),
					translateToVirtual(prevTextWndBounds.y - ourPos.y, desktopSize.height)));
		}

		// This makes a copy so that later edits to linkData do not alter the rollback point.
		linkDataBackup = new AnnotationLinkData(linkData);
	}

	/**
	 * Rolls this link back to its last saved link settings.
	 *
	 */
	public void rollback()
	{
		// This restores from a copy, so repeated rollbacks all start from the same saved state.
		linkData = new AnnotationLinkData(linkDataBackup);

		annotationText = linkData.getText();

		if (textWindow != null)
		{
			textWindow.setText(annotationText);
		}

		updateFont();
		updateColor();

		if (imageViewer != null)
		{
			// This repositions the link using the restored link data against the viewer's full
			// image size.
			setLocation(imageViewer.getTotalImageSize());
		}

		redrawLinkLine();
	}

	/**
	 * Activates this AnnotationLink, displaying our TextWindow.
	 */
	public void activate()
	{
		if (!linkActivated)
		{
			// Show the annotation's text window
			linkActivated = true;
			Dimension desktopSize = mediaWorkspace.getDesktop().getSize();

			linkLine = new LinkLine(mediaWorkspace, linkData.getColor());

			// Text held locally takes priority over the link data; the stored text is used only
			// when nothing was typed or kept.
			if (annotationText == null || annotationText.length() == 0)
			{
				annotationText = linkData.getText();
			}

			textWindow = new MediaWorkspaceTextWindow(mediaWorkspace,
					annotationText, linkData.getFont(),
					linkData.getColor(), new Dimension(
					translateToActual(linkData.getTextWndSize().width, desktopSize.width),
					translateToActual(linkData.getTextWndSize().height, desktopSize.height)), editMode);

			textWindow.addTextWindowListener(this);

			// Add all of our document listeners to new text windows
			for (int i = 0; i < documentListeners.size(); i++)
			{
				textWindow.addDocumentListener((DocumentListener)documentListeners.elementAt(i));
			}

			// A zero rectangle means no position has been computed yet. The first placement comes
			// from the stored virtual offset relative to the link, clamped onto the desktop. After
			// that, the last bounds recorded by textWindowBoundsAdjusted are reused, so a window
			// the user moved reappears where it was left.
			if (prevTextWndBounds == null || prevTextWndBounds.equals(new Rectangle(0,0,0,0))) // if this is the first time we've displayed the text window
			{
				Point ourPos = SwingUtilities.convertPoint(getParent(), getLocation(), mediaWorkspace.getDesktop());
				Point point = new Point(
					ourPos.x + translateToActual(linkData.getTextWndDistance().width, desktopSize.width),
					ourPos.y+ translateToActual(linkData.getTextWndDistance().height, desktopSize.height));

				// don't allow the text window to be offscreen
				if (point.x + textWindow.getWidth() > desktopSize.width)
				{
					point.x = desktopSize.width - textWindow.getWidth();
				}
				if (point.y + textWindow.getHeight() > desktopSize.height)
				{
					point.y = desktopSize.height - textWindow.getHeight();
				}
				// These clamps run after the right and bottom clamps, so a window larger than the
				// desktop ends up pinned at 0 rather than with a negative origin.
				if (point.x < 0)
				{
					point.x = 0;
				}
				if (point.y < 0)
				{
					point.y = 0;
				}

				// Set our previous text window size to be used for future non-first times
				prevTextWndBounds.setLocation(point);
				// This records the size as well as the location. saveSettings reads these bounds,
				// so it stores whatever was last shown.
				prevTextWndBounds.setSize(textWindow.getSize());
			}

			// Place the text window where it was last seen
			textWindow.setLocation(prevTextWndBounds.x, prevTextWndBounds.y);

			// Place the line and text window so they are displayed
			redrawLinkLine(); // calc the line
			// One layer below the palette layer, so palette windows stay above annotation windows.
			mediaWorkspace.getDesktop().add(textWindow, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
			textWindow.moveToFront();
		}

		// This runs even when the link was already active, so clicking an open annotation in
		// display mode 1 moves focus back to its window.
		if (textWindow != null)
		{
			textWindow.getFocus(); // ask the textwindow for focus
		}
	}

	/**
	 * Deactivates this AnnotationLink, hiding our TextWindow
	 */
	public void deactivate()
	{
		if (linkActivated)
		{
			// Hide the annotation's text window
			linkActivated = false;
			// The text is captured before the window is closed, so it survives reactivation
			// through annotationText.
			annotationText = textWindow.getText();
			if (linkLine != null)
			{
				linkLine.closeLine();
			}
			if (textWindow != null)
			{
				textWindow.closeTextWindow();
			}
			linkLine = null;
			textWindow = null;
		}
	}

	/**
	 * Collapses our LinkLine while the link moves.
	 */
	public void linkMoving()
	{
		if (linkLine != null)
		{
			// A zero-size line hides it until the next redrawLinkLine call.
			linkLine.setSize(0, 0);
		}
	}

	/**
	 * Called to notify this Link that its ImageViewer has changed size.
	 * Deactivates the link when it is out of view, otherwise updates its text window and line.
	 * @param iv the <code>ImageViewer</code> whose bounds have changed.
	 */
	public void imageViewerBoundsAdjusted(ImageViewer iv)
	{
		if (imageViewer == iv)
		{
			// Leaving the view closes the window; coming back into view reopens it only in display
			// mode 1.
			if (isOutOfView())
			{
				deactivate();
			}
			else if (isVisible())
			{
				if (linkData.getDisplayMode() == AnnotationLinkData.IMMEDIATE)
				{
					activate();
				}
				redrawLinkLine();
			}
		}
	}

	// Event Handling
	//================

	/**
	 * The generic link has been activated: user has clicked the link itself.
	 *
	 * @param e The generic link's event.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == linkButton)
		{
			// While links are being chosen for editing, a click selects the link instead of
			// showing its text.
			if (isLinkElection && (editWindow != null))
			{
				editWindow.editLinkSelected(this);
			}
			else
			{
				if (linkData.getDisplayMode() == AnnotationLinkData.ICON)
				{
					// Show or hide the annotation's text window
					if (linkActivated)
					{
						deactivate();
					}
					else
					{
						activate();
					}
				}
				else if (linkData.getDisplayMode() == AnnotationLinkData.IMMEDIATE && !linkActivated)
				{
					// Show the annotation's text window
					activate();
				}
			}
		}
	}

	/**
	 * Updates our LinkLine when our TextWindow moves or resizes.
	 *
	 * @param textWnd the <code>MediaWorkspaceTextWindow</code> that the change occured in.
	 */
	public void textWindowBoundsAdjusted(MediaWorkspaceTextWindow textWnd)
	{
		if (textWindow != null && textWindow == textWnd)
		{
			// Only a real change triggers a redraw, and the new bounds become the placement reused
			// on the next activation.
			if (!prevTextWndBounds.equals(textWindow.getBounds()))
			{
				redrawLinkLine();
				prevTextWndBounds = textWindow.getBounds();
			}
		}
	}

	/**
	 * Tells the edit window that this link was selected, when links are being chosen for editing.
	 *
	 * @param textWnd the <code>MediaWorkspaceTextWindow</code> that was pressed.
	 */
	public void textWindowPressed(MediaWorkspaceTextWindow textWnd)
	{
		if (textWindow != null && textWindow == textWnd)
		{
			if (isLinkElection && (editWindow != null))
			{
				editWindow.editLinkSelected(this);
			}
		}
	}

	/**
	 * Deactivates this link when the user has closed our textwindow.
	 * @param textWnd the <code>MediaWorkspaceTextWindow</code> that the close button was pressed on.
	 */
	public void textWindowClosed(MediaWorkspaceTextWindow textWnd)
	{
		if (textWindow != null && textWindow == textWnd)
		{
			if (linkActivated)
			{
				deactivate();
			}
		}
	}

	/**
	 * Update our LinkLine to point back from our TextWindow to us.
	 */
	protected void redrawLinkLine()
	{
		if (linkLine != null && textWindow != null)
		{
			// The link's position is converted into desktop coordinates to match the text window's
			// bounds.
			Point ourPos = SwingUtilities.convertPoint(getParent(), getLocation(), mediaWorkspace.getDesktop());
			Rectangle anchorBounds = new Rectangle(ourPos.x, ourPos.y, getWidth(), getHeight());
			Rectangle targetBounds = textWindow.getBounds();
			Rectangle lineBounds = new Rectangle(0,0,0,0);
			int orientation = calculateLineRect(anchorBounds, targetBounds, lineBounds);

			linkLine.setLineOrientation(orientation);
			linkLine.setBounds(lineBounds);
		}
	}

	/**
	 * Computes into lineRect the bounds of a line between the anchor and target rectangles
	 * and returns the line's orientation; -1 with lineRect unchanged if they intersect.
	 */
	protected int calculateLineRect(Rectangle anchorRect, Rectangle targetRect, Rectangle lineRect)
	{
		// Starts at -1, so when the two rectangles intersect the caller gets -1 and lineRect keeps
		// whatever it held; redrawLinkLine passes a zeroed rectangle, so an overlapping window
		// gets an empty line.
		int orientation = -1;

		if (!targetRect.intersects(anchorRect))
		{
			// Edges are inclusive, so the target's right edge is x + width - 1. Example: target
			// x=10, width=5 has its right edge at 14, which lies left of an anchor at x=20. The
			// line then starts at 14 and is 20 - 10 - 5 + 1 = 6 wide, touching both edges.
			if (targetRect.x + targetRect.width - 1 < anchorRect.x)
			{
				if (targetRect.y + targetRect.height - 1 < anchorRect.y)
				{
					lineRect.x = targetRect.x + targetRect.width - 1;
					lineRect.y = targetRect.y + targetRect.height - 1;
					lineRect.width = anchorRect.x - targetRect.x - targetRect.width + 1;
					lineRect.height = anchorRect.y - targetRect.y - targetRect.height + 1;
					// Target above-left and target below-right (further down) both return -1: the
					// line runs between top-left and bottom-right corners. 1 marks the other
					// diagonal, 0 a horizontal line and 20 a vertical one.
					orientation = -1;
				}
				else if (targetRect.y > anchorRect.y + anchorRect.height - 1)
				{
					lineRect.x = targetRect.x + targetRect.width - 1;
					lineRect.y = anchorRect.y + anchorRect.height - 1;
					lineRect.width = anchorRect.x - targetRect.x - targetRect.width + 1;
					lineRect.height = targetRect.y - anchorRect.y - anchorRect.height + 1;
					orientation = 1;
				}
				else
				{
					lineRect.x = targetRect.x + targetRect.width - 1;
					// Line height is 1, for easier painting of straight lines
					lineRect.y = Math.max(targetRect.y, anchorRect.y);
					lineRect.width = anchorRect.x - targetRect.x - targetRect.width + 1;
					lineRect.height = 1;
					orientation = 0;
				}
			}
			else if (targetRect.x > anchorRect.x + anchorRect.width - 1)
			{
				// Unlike the left-hand case, this test has no "- 1", so a target whose bottom edge
				// is the row just above the anchor falls through to the horizontal case instead of
				// the diagonal one.
				if (targetRect.y + targetRect.height < anchorRect.y)
				{
					lineRect.x = anchorRect.x + anchorRect.width - 1;
					lineRect.y = targetRect.y + targetRect.height - 1;
					lineRect.width = targetRect.x - anchorRect.x - anchorRect.width + 1;
					lineRect.height = anchorRect.y - targetRect.y - targetRect.height + 1;
					orientation = 1;
				}
				else if (targetRect.y > anchorRect.y + anchorRect.height - 1)
				{
					lineRect.x = anchorRect.x + anchorRect.width - 1;
					lineRect.y = anchorRect.y + anchorRect.height - 1;
					lineRect.width = targetRect.x - anchorRect.x - anchorRect.width + 1;
					lineRect.height = targetRect.y - anchorRect.y - anchorRect.height + 1;
					orientation = -1;
				}
				else
				{
					lineRect.x = anchorRect.x + anchorRect.width - 1;
					// Line height is 1, for easier painting of straight lines
					lineRect.y = Math.max(targetRect.y, anchorRect.y);
					lineRect.width = targetRect.x - anchorRect.x - anchorRect.width + 1;
					lineRect.height = 1;
					orientation = 0;
				}
			}
			else if (targetRect.y < anchorRect.y)
			{
				lineRect.x = Math.max(targetRect.x, anchorRect.x);
				lineRect.y = targetRect.y + targetRect.height - 1;
				// Line width is 1, for easier painting of straight lines
				lineRect.width = 1;
				lineRect.height = anchorRect.y - targetRect.y - targetRect.height + 1;
				orientation = 20;
			}
			else
			{
				lineRect.x = Math.max(targetRect.x, anchorRect.x);
				lineRect.y = anchorRect.y + anchorRect.height - 1;
				// Line width is 1, for easier painting of straight lines
				lineRect.width = 1;
				lineRect.height = targetRect.y - anchorRect.y - anchorRect.height + 1;
				orientation = 20;
			}

		}
		return orientation;
	}

	// Utility Methods
	//=================

	/**
	 *	Debugging output function.
	 *
	 * @param s Message to debugOut.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 *	Debugging output function.
	 *
	 * @param s Message to debugOut.
	 * @param debugLevel The level of debugging, used for determining whether the
	 * message gets printed or not. Uses Debug class static debug level ints.
	 */
	public static void debugOut(String s, int debugLevel)
	{
		Debug.debugOut("AnnotationLink: " + s, debugLevel);
	}
}
