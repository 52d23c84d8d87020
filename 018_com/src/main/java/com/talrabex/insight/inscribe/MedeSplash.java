package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CancelButtonListener;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableJWindow;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.MatteBorder;

/**
 * Splash screen for MEDE.
 */

public class MedeSplash
	implements WindowListener, CancelButtonListener
{

	public static void debugOut(String msg)
	{
		debugOut(msg, Debug.MEDIUM);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("MedeSplash: " + msg, level);
	}

		/** Used to verify that the window was not simply deactivated */
	protected boolean deactivated = false;

		/** The standard window title displayed on the splash screen */
	protected String windowTitle = "";

		/** Displays the version information on the splash screen */
	protected JLabel versionLabel;

		/**
		 * Displays the progress on the splash screen.
		 * MEDE also uses this to display the standard window title
		 */
	protected JLabel progressLabel = null;

		/** The logon panel displayed on the splash screen */
	protected MedeLogonPanel logonPanel;

		/** The collection selection panel displayed on the splash screen */
	protected CollectionSelectionPanel collectionSelectionPanel;

		/** The size of the splash image */
	protected Dimension splashSize;

		/** The application frame */
	protected JFrame parent;

		/** The splash window */
	public Window splashWindow;

		/** The contents pane held by the splash window */
	protected Container contentPane;

		/**
		 * Class constructor.
		 *
		 * @param splashIcon  the icon for this splash
		 * @param frameIcon   the application frame's icon
		 * @param windowTitle the application frame's title
		 * @param versionInfo the version information for this application
		 */
	public MedeSplash(
		ImageIcon splashIcon,
		ImageIcon frameIcon,
		String windowTitle,
		String versionInfo)
	{
		this.windowTitle = windowTitle;

		// On Mac OS X the splash is a titled frame. Elsewhere it is a window owned by a
		// hidden-title parent frame, which carries the icon and close behaviour.
		if (InsightConstants.EXECUTING_ON_MAC_OS_X)
		{
			splashWindow = new JFrame();
			((JFrame) splashWindow).setResizable(false);
			((JFrame) splashWindow).setTitle(getSplashTitle());
			contentPane = ((JFrame) splashWindow).getContentPane();
		}
		else
		{
			parent = new JFrame(getSplashTitle());
			parent.setIconImage(frameIcon.getImage());
			parent.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			parent.setResizable(false);
			parent.setLocation(
				InsightConstants.screenSize.width / 2,
				InsightConstants.screenSize.height / 2);

			splashWindow = new FocusableJWindow(parent);
			contentPane = ((JWindow) splashWindow).getContentPane();
		}
		
		// Set the size of the splash window. The height and width values that follows takes into
		// account the matte border assigned to the lower panel.
		if (InsightConstants.EXECUTING_ON_MAC_OS_X)
			splashWindow.setSize(splashIcon.getIconWidth() + 6, splashIcon.getIconHeight() + 28);
		else
			splashWindow.setSize(splashIcon.getIconWidth() + 6, splashIcon.getIconHeight() + 6);

			// position the splash to the center of the screen
		splashWindow.setLocation(
			(InsightConstants.screenSize.width / 2) - (splashWindow.getWidth() / 2),
			(InsightConstants.screenSize.height / 2) - (splashWindow.getHeight() / 2));

		splashWindow.setBackground(MedeMetalTheme.MEDE_SPLASH_BACKGROUND);

		contentPane.setLayout(null);

			// Assign a window listener to track the status of the window
		splashWindow.addWindowListener(this);

			// Set the image into a panel to add the panel to the splash window
		JLabel splashLabel = new JLabel(splashIcon);
		JPanel splashPanel = new JPanel();

			// Set preliminary version information
		versionLabel = new JLabel(versionInfo);
		versionLabel.setOpaque(false);
		versionLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		versionLabel.setFont(CollectionConfiguration.SMALL_FONT);
		versionLabel.setAlignmentY(JLabel.TOP_ALIGNMENT);

			// Set preliminary progress information
		progressLabel =
			MedeComponentFactory.createLabel(this.windowTitle);
		progressLabel.setOpaque(false);
		progressLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);

			// Assign a matte border to the panel
		splashPanel.setLayout(new BorderLayout());
		splashPanel.add(splashLabel, BorderLayout.CENTER);
		splashPanel.setOpaque(true);
		splashPanel.setBackground(MedeMetalTheme.MEDE_SPLASH_BACKGROUND);
		splashPanel.setBorder(new MatteBorder(3, 3, 3, 3, Color.black));

			// Set the size of the splash form
		splashSize = splashLabel.getPreferredSize();

			// Adjust dimension of controls
		progressLabel.setBounds(10, 4, splashSize.width - 10, 20);
		versionLabel.setSize(versionLabel.getPreferredSize().width, 10);
		versionLabel.setLocation(5, splashSize.height - 8);
		// The panel is 6 pixels larger than the image to hold the border, which matches the window
		// size set above.
		splashPanel.setBounds(0, 0, splashSize.width + 6, splashSize.height + 6);

			// add controls
		contentPane.add(progressLabel);
		contentPane.add(versionLabel);
		contentPane.add(splashPanel);

			// Create logon panel and add to content pane
		logonPanel = new MedeLogonPanel(this);
		// Index 0 puts the logon panel above the splash image in z-order under the null layout.
		contentPane.add(logonPanel, 0);
		logonPanel.setVisible(false);

		splashWindow.setVisible(true);

		if (parent != null)
			parent.show();

		Repainter.repaintImmediately();
	}

	public String getSplashTitle()
	{
		return "Inscribe";
	}

	public Component getGlassPane()
	{
		if (InsightConstants.EXECUTING_ON_MAC_OS_X)
			return ((JFrame) splashWindow).getGlassPane();

		return ((JWindow) splashWindow).getGlassPane();
	}

	public void setGlassPane(Component glassPane)
	{
		if (InsightConstants.EXECUTING_ON_MAC_OS_X)
			((JFrame) splashWindow).setGlassPane(glassPane);
		else
			((JWindow) splashWindow).setGlassPane(glassPane);
	}

		/**
		 * Show the login dialog.
		 */
	public void showLogonDialog()
	{
		showLogonDialog(InsightMede.USER_SERVER_ADDRESS_LIST);
	}

		/**
		 * Show the login dialog.
		 */
	public void showLogonDialog(List userServerAddressList)
	{
		// With no servers the program exits from the splash. If that call returns, the code still
		// goes on to show the panel.
		if (userServerAddressList.size() == 0)
		{
			JOptionPane.showMessageDialog(parent, MedeResources.NO_AUTHENTICATION_SERVER_WARNING,
				MedeResources.NO_AUTHENTICATION_SERVER_WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
			InsightConstants.main.exitProgramFromSplash();
		}

		logonPanel.addUserServerAddressList(userServerAddressList);
		logonPanel.setDone(false);
		// Anchored 250 pixels from the right edge of the content pane.
		logonPanel.setLocation(contentPane.getWidth() - 250, 30);
		logonPanel.setVisible(true);
		logonPanel.requestFocus();
		toFront();
	}

		/**
		 * Show the collection selection dialog.
		 */
	public void showCollectionSelectionDialog()
	{
		boolean panelVisible = false;

		// The selection panel is created once. Only on creation does it replace the logon panel in
		// the content pane, at the top of the z-order.
		if (collectionSelectionPanel != null)
			collectionSelectionPanel.setDone(false);
		else
		{
			collectionSelectionPanel = new CollectionSelectionPanel(
				CollectionConfiguration.USER_COLLECTIONS,
				this,
				getSplashPrompt());
			panelVisible = true;
		}

		collectionSelectionPanel.setBounds(contentPane.getWidth() - 250, 30, 220, 172);
		collectionSelectionPanel.doLayout();

		if (panelVisible)
		{
			contentPane.remove(logonPanel);
			contentPane.add(collectionSelectionPanel, 0);
		}

		collectionSelectionPanel.setVisible(true);
		collectionSelectionPanel.invalidate();
		collectionSelectionPanel.validate();
		collectionSelectionPanel.repaint();
		// Focus is requested again after the window is raised, so that it ends up on the
		// collection list.
		Repainter.repaintImmediately();
		collectionSelectionPanel.requestFocus();
		splashWindow.toFront();
		collectionSelectionPanel.requestFocus();
		collectionSelectionPanel.collectionList.requestFocus();
	}

	/**
	 * @return the prompt for the collection selection panel, or null
	 */
	public String getSplashPrompt()
	{
		return null;
	}

		/**
		 * Set focus to the name field.
		 */
	public void focusName()
	{
		if (logonPanel != null)
			logonPanel.nameField.requestFocus();
	}

		/**
		 * Wait for a name/password pair to be entered.
		 */
	public void waitForName()
	{
		// Busy-waits in 100 ms steps, so it must not run on the event thread, which has to process
		// the logon click. Interrupts are ignored.
		while (!logonPanel.isDone())
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public void waitForSelection()
	{
		// Returns at once when no selection panel exists.
		if (collectionSelectionPanel != null)
			while (!collectionSelectionPanel.isSelectionMade())
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

		/**
		 * Access the collections previously selected.
		 * @return a Vector of CollectionTiles
		 */
	public Vector getCollections()
	{
		if ((collectionSelectionPanel != null) && collectionSelectionPanel.isSelectionMade())
			return collectionSelectionPanel.getCollections();

		return null;
	}

		/**
		 * @return always null
		 */
	public int[] getSelectedCollectionIndices()
	{
		return null;
	}

		/**
		 * When re-displaying the collection selection panel, reset the selection(s) to match one or
		 * more previously selected collections.
		 */
	public void syncSelections(Vector collections)
	{
		if (collectionSelectionPanel != null)
			collectionSelectionPanel.setSelectedCollections(collections);
	}

		/**
		 * Get the name entered by the user.
		 * @return the user's name
		 */
	public String getName()
	{
		return logonPanel.getName();
	}

		/**
		 * Get the password entered by the user.
		 * @return the password
		 */
	public String getPassword()
	{
		return logonPanel.getPassword();
	}

	public String getUserServerAddress()
	{
		return logonPanel.getUserServerAddress();
	}

		/**
		 * Set version information. This is used to display the application version on the splash
		 * screen.
		 * @param versionInfo the version string to display
		 */
	public void setVersion(String versionInfo)
	{
		versionLabel.setText(versionInfo);
	}

		/**
		 * Update the splash title
		 */
	public void updateTitle(String title)
	{
		progressLabel.setText(title);
		progressLabel.repaint();
	}

		/**
		 * Move the splash to the front of the Z order.
		 */
	public void toFront()
	{
		// Raising the window also moves focus to the name field, as windowActivated does.
		splashWindow.toFront();
		focusName();
	}

		/**
		 *	Clean it up
		 */
	public void close()
	{
		try
		{
			// Set before disposing, so that windowClosed treats this as a normal close rather than
			// ending the process.
			deactivated = true;

			if (parent != null)
				parent.dispose();

			splashWindow.dispose();
		}
		catch (Exception e)
		{
		}
	}

		/**
		 * Exit the program
		 */
	public void cancelButtonActivated(String command)
	{
		InsightConstants.main.exitProgramFromSplash();
	}

	public void windowActivated(WindowEvent e)
	{
		focusName();
	}

	public void windowClosed(WindowEvent e)
	{
		// Closing the splash any other way than through close() ends the process.
		if (!deactivated)
			System.exit(0);
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}
}
