package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.media.AudioViewer;
import com.talrabex.insight.client.media.QtvrViewer;
import com.talrabex.insight.client.media.VideoViewer;
import com.talrabex.insight.client.mpd.MultipageDocument;
import com.talrabex.insight.client.mvi.MultiviewImage;
import com.talrabex.insight.client.presentation.Presentation;

import java.awt.Point;

import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;

/**
 * This class makes it easier to deal with remote controls while moving from one
 * media viewer to the next in the desktop.
 *
 * @see AbstractRemoteControl
 */
public class RemoteControlManager {
	protected JDesktopPane parentPane = null;
	protected StatusBar status = null;

	protected AbstractRemoteControl theRemote = null;

	/**
	 * Class constructor.
	 *
	 * @param parentPane The desktop pane to add the remote into.
	 * @param status The application's status bar, passed on to the remote controls.
	 */
	public RemoteControlManager(JDesktopPane parentPane, StatusBar status) {
		this.parentPane = parentPane;
		this.status = status;
	}

	/**
	 * Gets the current remote control.
	 *
	 */
	public AbstractRemoteControl getRemote() {
		return theRemote;
	}

	/**
	 * Determines if the remote control is visible.  By convention, if the current remote is null
	 * false is returned.
	 *
	 */
	public boolean isRemoteVisible() {
		if (theRemote != null) {
			return theRemote.isVisible();
		}
		else {
			return false;
		}
	}

	/**
	 * Shows or hides the remote control as specified.  If the current remote is null, this method
	 * does nothing.  Additionally, showing the remote brings it to the front.
	 *
	 */
	public void showRemote(boolean show) {
		if (theRemote != null) {
			if (show) {
				theRemote.setVisible(true);
				theRemote.moveToFront();
			}
			else {
				theRemote.setVisible(false);
			}
		}
	}

	/**
	 * Sets the specified remote control as the current remote control.
	 *
	 */
	protected void setRemote(AbstractRemoteControl newRemote) {
		// A null remote leaves the current remote in place.
		if (newRemote != null) {

			Point remoteLocation = null;
			boolean isMinimized = false;

			// if the remote is already in the pane and it is the same
			if (theRemote != null) {
				// Re-adding the remote that is already current would run the removal and placement
				// below for no reason, so return early.
				if (newRemote.equals(theRemote)) {
					return;
				}
				else {
					// The new remote opens where the old one was, pulled back inside the pane if
					// it would overflow.
					remoteLocation = theRemote.getLocation();
					// if it won't fit on the x axis, or near the edge at least, move it over
					if (
						remoteLocation.x + newRemote.getWidth()
							>= parentPane.getWidth()) {
						// This shifts left by the new width plus 77 pixels. For example, with x
						// 800, width 200 and pane width 900, 1000 >= 900 gives x = 800 - 277 =
						// 523.
						remoteLocation.x -=
							newRemote.getWidth()
								+ 74
								+ 3;
					}
					// if it won't fit on the y axis, or near the edge at least, move it up
					if (
						remoteLocation.y + newRemote.getHeight()
							>= parentPane.getHeight()) {
						// This shifts up by the new height plus 3. For example, with y 600, height
						// 150 and pane height 700, the result is y = 447.
						remoteLocation.y -=
							newRemote.getHeight()
								+ 3;
					}
					// The old remote leaves the pane before the new one is added, so only one
					// remote is ever in it.
					parentPane.remove(theRemote);
					// The old remote's minimized state is carried over to its replacement.
					isMinimized = theRemote.isMinimized();
				}
			}

			theRemote = newRemote;
			// The new remote is made to match the old one's minimized state. With no previous
			// remote, isMinimized stays false, so a minimized new remote is restored.
			if (isMinimized) {
				if (!theRemote.isMinimized()) {
					theRemote.minimize();
				}
			}
			else if (theRemote.isMinimized()) {
				theRemote.restore();
			}
			// This is one layer below PALETTE_LAYER, so palette-layer windows stay above the
			// remote.
			parentPane.add(theRemote, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
			// This is null only when there was no previous remote, in which case the new remote
			// keeps its own location.
			if (remoteLocation != null) {
				theRemote.setLocation(remoteLocation);
				parentPane.invalidate();
			}
		}
	}

	/**
	 * Sets the specified presentation as the current remote control.  If the specified
	 * presentation is null, this method does nothing.
	 *
	 */
	public void setActivePresentation(Presentation presentation) {
		if (presentation != null) {
			// Each viewer builds its own remote for this pane and status bar. The remote it
			// returns decides whether setRemote returns early.
			setRemote(presentation.getRemote(parentPane, status));
		}
	}

	/**
	 * Sets the specified multiview image as the current remote control.  If the specified
	 * multiview image is null, this method does nothing.
	 *
	 */
	public void setActiveMultiviewImage(com.talrabex.insight.client.mvi.MultiviewImage mvi) {
		if (mvi != null) {
			setRemote(mvi.getRemote(parentPane, status));
		}
	}

	/**
	 * Sets the specified multipage document as the current remote control.  If the specified
	 * multipage document is null, this method does nothing.
	 *
	 */
	public void setActiveMultipageDocument(com.talrabex.insight.client.mpd.MultipageDocument mpd) {
		if (mpd != null) {
			setRemote(mpd.getRemote(parentPane, status));
		}
	}

	/**
	 * Sets the specified audio viewer as the current remote control.  If the specified
	 * audio viewer is null, this method does nothing.
	 *
	 */
	public void setActiveAudioViewer(com.talrabex.insight.client.media.AudioViewer av) {
		if (av != null) {
			setRemote(av.getRemote(parentPane, status));
		}
	}

	/**
	 * Sets the specified video viewer as the current remote control.  If the specified
	 * video viewer is null, this method does nothing.
	 *
	 */
	public void setActiveVideoViewer(com.talrabex.insight.client.media.VideoViewer vv) {
		if (vv != null) {
			setRemote(vv.getRemote(parentPane, status));
		}
	}

	/**
	 * Sets the specified qtvr viewer as the current remote control.  If the specified
	 * qtvr viewer is null, this method does nothing.
	 *
	 */
	public void setActiveQtvrViewer(com.talrabex.insight.client.media.QtvrViewer qtvr) {
		if (qtvr != null) {
			setRemote(qtvr.getRemote(parentPane, status));
		}
	}

	/**
	 * Called when the up arrow button is pressed.
	 *
	 */
	public void upArrowPressed() {
		// Key and button presses are only forwarded, and do nothing while there is no remote.
		if (theRemote != null) {
			theRemote.upArrowPressed();
		}
	}

	/**
	 * Called when the down arrow button is pressed.
	 *
	 */
	public void downArrowPressed() {
		if (theRemote != null) {
			theRemote.downArrowPressed();
		}
	}

	/**
	 * Called when the left arrow button is pressed.
	 *
	 */
	public void leftArrowPressed() {
		if (theRemote != null) {
			theRemote.leftArrowPressed();
		}
	}

	/**
	 * Called when the right arrow button is pressed.
	 *
	 */
	public void rightArrowPressed() {
		if (theRemote != null) {
			theRemote.rightArrowPressed();
		}
	}

	/**
	 * Called when the home button is pressed.
	 *
	 */
	public void homeButtonPressed() {
		if (theRemote != null) {
			theRemote.homeButtonPressed();
		}
	}

	/**
	 * Called when the end button is pressed.
	 *
	 */
	public void endButtonPressed() {
		if (theRemote != null) {
			theRemote.endButtonPressed();
		}
	}

	/**
	 * Called when the page up button is pressed.
	 *
	 */
	public void pageUpButtonPressed() {
		if (theRemote != null) {
			theRemote.pageUpButtonPressed();
		}
	}

	/**
	 * Called when the page down button is pressed.
	 *
	 */
	public void pageDownButtonPressed() {
		if (theRemote != null) {
			theRemote.pageDownButtonPressed();
		}
	}

	/**
	 * Called when the "b" key is pressed.
	 *
	 */
	public void bKeyPressed() {
		if (theRemote != null) {
			theRemote.bKeyPressed();
		}
	}

	/**
	 * Called when the F5 key is pressed.
	 *
	 */
	public void f5KeyPressed() {
		if (theRemote != null) {
			theRemote.f5KeyPressed();
		}
	}
}
