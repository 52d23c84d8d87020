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
* Manages the showing and hiding which remote to work with at various times in the client.
*/
public class RemoteControlManager
{
	protected JDesktopPane parentPane;
	protected StatusBar status;
	protected AbstractRemoteControl theRemote;

	/**
	* Constructor.
	*
	* @param parentPane the desktop in which to keep the remote
	*/
	public RemoteControlManager(JDesktopPane parentPane, StatusBar status)
	{
		this.parentPane = parentPane;
		this.status = status;
	}

	/**
	 * Returns the remote this object holds, or null if its not holding one.
	 */
	public AbstractRemoteControl getRemote()
	{
		return theRemote;
	}

	/**
	* Determines if the remote is visible.
	*
	* @return if the remote should be visible
	*/
	public boolean isRemoteVisible()
	{
		// With no remote held, it is reported as not visible.
		if (theRemote != null)
		{
			return theRemote.isVisible();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Shows the remote and brings it to the front, or hides it.
	 */
	public void showRemote(boolean show)
	{
		// Showing and hiding do nothing until a remote has been set.
		if (theRemote != null)
		{
			if (show) 
			{
				theRemote.setVisible(true);
				theRemote.moveToFront();
			}
			else
			{
				theRemote.setVisible(false);
			}
		}
	}

	/**
	* Sets this remote control to the one passed in.
	* This will remove the existing remote from the desktop.
	*/
	protected void setRemote(AbstractRemoteControl theRemote)
	{
		// do nothing until we get a remote object.
		if (theRemote == null)
		{
			return;
		}

		// The location of the remote in case we need to remember where it is.
		java.awt.Point remoteLocation = null;
		
		// The user may have it minimized.
		boolean remoteMinimized = false;

		// If a remote is already created, we are in the case of switching remote
		// types and need to save location of the old remote and remove the old remote.
		if (this.theRemote != null)
		{
			// User might have switched active objects but still have has same type of 
			// object active
			if (theRemote.equals(this.theRemote) == true)
			{
				return;
			}

			// The old remote's location is reused for the new one, but it is adjusted with the new
			// remote's size, because the two can differ.
			remoteLocation = this.theRemote.getLocation();

			// Move the new remote back if it would extend past the desktop edge.
			if ((remoteLocation.x + theRemote.getWidth()) >= parentPane.getWidth())
			{
				// If the new remote would reach the right edge, it is moved left by its own width
				// plus a fixed margin. For example, a width of 200 moves it 277 pixels left.
				remoteLocation.x -= (theRemote.getWidth() + 74 + 3);
			}
			// The vertical case moves the remote up by its height plus 3. The location is not
			// clamped, so the result can be negative.
			if ((remoteLocation.y + theRemote.getHeight()) >= parentPane.getHeight())
			{
				remoteLocation.y -= (theRemote.getHeight()+ 3);
			}

			// remove the old remote
			parentPane.remove(this.theRemote);

			// get the remote's minimized status.
			remoteMinimized = this.theRemote.isMinimized();
		}

		this.theRemote = theRemote;

		// If the user minimized the remote then we minimize the new remote as well.
		if (remoteMinimized)
		{
			if (!(this.theRemote.isMinimized()))
			{
				this.theRemote.minimize();
			}
		}
		// If the new remote is minimized while the old one was not, restore it.
		else
		{
			if (this.theRemote.isMinimized())
			{
				this.theRemote.restore();
			}
		}

		// Add the new remote.
		parentPane.add(this.theRemote, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));

		// This will only get set if there was a previous remote control. 
		if (remoteLocation != null)
		{
			this.theRemote.setLocation(remoteLocation);
			parentPane.invalidate();
		}
	}

	/**
	* Sets the remote control for a given presentation thumb nail.
	*/
	public void setActivePresentation(Presentation presentation)
	{
		if (presentation != null)
		{
			// set the remote for the Presentation.
			AbstractRemoteControl theRemote = presentation.getRemote(parentPane, status);

			// A null remote from the presentation is ignored by setRemote, so the previous remote
			// stays.
			setRemote(theRemote);
		}
	}

	/**
	* Sets the remote control for a given multiviewimage thumb nail.
	*/
	public void setActiveMultiviewImage(MultiviewImage multiviewImage)
	{
		if (multiviewImage != null)
		{
			// set the remote for the MVI.
			AbstractRemoteControl theRemote = multiviewImage.getRemote(parentPane, status);

			setRemote(theRemote);
		}
	}

	/**
	* Sets the remote control for a given MultipageDocument thumb nail.
	*/
	public void setActiveMultipageDocument(MultipageDocument multipageDocument)
	{
		if (multipageDocument != null)
		{
			AbstractRemoteControl theRemote = multipageDocument.getRemote(parentPane, status);

			setRemote(theRemote);
		}
	}

	/**
	* Sets the remote control for a given AudioViewer thumb nail.
	*/
	public void setActiveAudioViewer(AudioViewer audioViewer)
	{
		if (audioViewer != null)
		{
			AbstractRemoteControl theRemote = audioViewer.getRemote(parentPane, status);

			setRemote(theRemote);
		}
	}

	/**
	* Sets the remote control for a given VideoViewer thumb nail.
	*/
	public void setActiveVideoViewer(VideoViewer videoViewer)
	{
		if (videoViewer != null)
		{
			AbstractRemoteControl theRemote = videoViewer.getRemote(parentPane, status);

			setRemote(theRemote);
		}
	}

	/**
	* Sets the remote control for a qtvr thumb nail.
	*/
	public void setActiveQtvrViewer(QtvrViewer qtvrViewer)
	{
		if (qtvrViewer != null)
		{
			AbstractRemoteControl theRemote = qtvrViewer.getRemote(parentPane, status);

			setRemote(theRemote);
		}
	}

	// Methods to manage key presses:

	public void upArrowPressed()
	{
		if (theRemote != null)
		{
			theRemote.upArrowPressed();
		}
	}

	public void downArrowPressed()
	{
		if (theRemote != null)
		{
			theRemote.downArrowPressed();
		}
	}

	public void leftArrowPressed()
	{
		if (theRemote != null)
		{
			theRemote.leftArrowPressed();
		}
	}

	public void rightArrowPressed()
	{
		if (theRemote != null)
		{
			theRemote.rightArrowPressed();
		}
	}

	public void homeButtonPressed()
	{
		if (theRemote != null)
		{
			theRemote.homeButtonPressed();
		}
	}

	public void endButtonPressed()
	{
		if (theRemote != null)
		{
			theRemote.endButtonPressed();
		}
	}

	public void pageUpButtonPressed()
	{
		if (theRemote != null)
		{
			theRemote.pageUpButtonPressed();
		}
	}

	public void pageDownButtonPressed()
	{
		if (theRemote != null)
		{
			theRemote.pageDownButtonPressed();
		}
	}

	public void bKeyPressed()
	{
		if (theRemote != null)
		{
			theRemote.bKeyPressed();
		}
	}

	public void f5KeyPressed()
	{
		if (theRemote != null)
		{
			theRemote.f5KeyPressed();
		}
	}
}
