/*
 * Runs the client's startup window in stages: a splash image with a status label and a version
 * label, then the logon panel, then the collection selection tree with a description panel, all
 * placed by absolute bounds in one content pane. The startup thread builds the window and then
 * calls completeInit, which creates the logon panel and must run before showLogonDialog. That
 * thread then blocks in waitForName and reads the name and password, and later calls
 * showCollectionSelectionDialog and blocks in waitForSelection before reading getCollections. On
 * classic Macintosh (not OS X) the logon and selection panels go into separate dialogs instead.
 * Selection changes start a DescriptionLoader thread that calls back into the synchronized
 * downloadDescription and updateDescription methods, while createCollectionImageProgress and
 * closeCollectionImageProgress swap the status label for a progress bar during image loading.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;
import com.talrabex.insight.client.groupworkspace.CollectionDescriptionPanel;
import com.talrabex.insight.client.groupworkspace.DescriptionLoader;
import com.talrabex.insight.client.media.ProgressManager;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.VirtualCollectionInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.MatteBorder;

/**
 * The splash screen and logon dialog for the Insight client application.
**/

public class Splash
	implements WindowListener, ProgressManager, CancelButtonListener, SelectionAlteredListener, DescriptionLoaderManager
{
	/** The left inset for LogonPanel. **/
	protected static final int LOGIN_PANEL_INSET_LEFT = 30;
	/**
	 * Gap between the bottom of the content pane, inside its insets, and the bottom of the logon
	 * or selection panel; the logon panel uses 10 pixels less when the language chooser is shown.
	 */
	protected static final int LOGIN_PANEL_INSET_BOTTOM = 41;
	/**
	 * Width forced onto the logon panel on every show, and also the maximum width of the
	 * image-loading progress bar.
	 */
	protected static final int LOGIN_PANEL_WIDTH = 250;
	/**
	 * Selection and description panel sizes; the JVA_ heights are used when clientApp is 0 and the
	 * STUDIO_ heights otherwise.
	 */
	protected static final int COLLECTION_SELECTION_PANEL_WIDTH = 345;
	protected static final int COLLECTION_DESCRIPTION_PANEL_WIDTH = 180;
	protected static final int JVA_COLLECTION_DESCRIPTION_PANEL_HEIGHT = 226;
	protected static final int STUDIO_COLLECTION_DESCRIPTION_PANEL_HEIGHT = 201;
	protected static final int JVA_COLLECTION_SELECTION_PANEL_HEIGHT = 325;
	protected static final int STUDIO_COLLECTION_SELECTION_PANEL_HEIGHT = 300;

	/**
	 * A JFrame on Macintosh and a FocusableJWindow otherwise; getGlassPane and setGlassPane cast
	 * by the same platform flag, so the two must stay in step.
	 */
	public    Window           splashWindow;
    /**
     * Owner frame, created only off Macintosh; it stays null on Macintosh, which is why close and
     * the constructor test it before use.
     */
    protected JFrame           parent;
	protected Container        contentPane;
	/**
	 * Set only on the classic Macintosh logon path; waitForName disposes it and sets it back to
	 * null.
	 */
	protected JDialog          macintoshLogonDialog = null;
	/**
	 * Set by close so that windowClosed can tell a deliberate close from the user closing the
	 * window, which exits the program.
	 */
	protected boolean          deactivated = false;
	protected String           windowTitle = "";
	/**
	 * Replaced by a LocaleAwareJLabel in completeInit, and taken out of the pane while the image
	 * progress panel is shown.
	 */
	protected JLabel           progressLabel = null;
	protected JLabel           versionLabel;
	protected LogonPanel       logonPanel = null;
	protected CollectionSelectionTreePanel collectionSelectionPanel;
	protected CollectionDescriptionPanel collectionDescriptionPanel;
	protected JDialog          collectionSelectionDialog;
    protected CollectionImageProgressPanel collectionImageProgressPanel;
	protected Dimension        splashSize;
    protected int              clientApp;//JVA or Studio?  0 for JVA, 1 for Studio

	private JLabel splashImageLabel;
	private ImageIcon collectionSelectionIcon;

    /**
     * Most recent description loader; selectionAltered tells the previous one it is no longer
     * needed before replacing it.
     */
    protected DescriptionLoader descriptionLoader = null;

	/**
	 * Builds the splash window and shows it before returning, so the splash is visible while the
	 * rest of startup runs.
	 */
	public Splash(ImageIcon splashImage, ImageIcon collectionSelectionImage, ImageIcon windowIcon, String title, String versionIdentifier, int clientApp)
	{
		windowTitle = title;
		collectionSelectionIcon = collectionSelectionImage;
		
		// Macintosh uses a titled, non-resizable JFrame as the splash window itself.
		if (InsightConstants.EXECUTING_ON_MACINTOSH)
		{
			splashWindow = new JFrame();
			((JFrame)splashWindow).setResizable(false);
			if(clientApp == 1)
			{
				((JFrame)splashWindow).setTitle("Insight Studio v6.0");
			}
			else
			{
				((JFrame)splashWindow).setTitle("Insight v6.0");
			}
			contentPane = ((JFrame)splashWindow).getContentPane();
		}
		else
		{
            // Off Macintosh, a JWindow owned by a titled frame is used; the frame carries the
            // window icon and disposes itself when closed.
            if(clientApp == 1)
            {
                parent = new JFrame("Insight Studio v6.0");
            }
            else
            {
      			parent = new JFrame("Insight v6.0");
            }
			parent.setIconImage(windowIcon.getImage());
			parent.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			parent.setResizable(false);
			parent.setLocation(InsightConstants.screenSize.width/2, InsightConstants.screenSize.height/2);

			splashWindow = new FocusableJWindow(parent);
			contentPane = ((JWindow)splashWindow).getContentPane();
		}
        this.clientApp = clientApp;

		// The 6 extra pixels fit the 3-pixel matte border on each side; on Mac OS X the height
		// gets 22 more pixels than elsewhere.
		if (InsightConstants.EXECUTING_ON_MAC_OS_X)
		{
			splashWindow.setSize(splashImage.getIconWidth() + 6, splashImage.getIconHeight() + 28);
		}
		else
		{
			splashWindow.setSize(splashImage.getIconWidth() + 6, splashImage.getIconHeight() + 6);
		}

		// Centers the window on the screen; for example, a screen 1024 wide and a window 506 wide
		// give x = (1024 - 506) / 2 = 259.
		splashWindow.setLocation((InsightConstants.screenSize.width - splashWindow.getWidth())/2,
				(InsightConstants.screenSize.height - splashWindow.getHeight())/2);

		splashWindow.setBackground(CollectionConfiguration.SPLASH_BACKGROUND);
		// With a null layout every child is placed by setBounds, and children added at index 0
		// paint above those added later, so labels sit on top of the splash image.
		contentPane.setLayout(null);
		splashWindow.addWindowListener(this);
		splashImageLabel = new JLabel(splashImage);
		JPanel splashPanel = new JPanel();

		versionLabel = new JLabel(versionIdentifier);
		versionLabel.setOpaque(false);
		versionLabel.setForeground(CollectionConfiguration.WINDOW_BACKGROUND);
		versionLabel.setFont(CollectionConfiguration.SMALL_FONT);
		versionLabel.setAlignmentY(Component.TOP_ALIGNMENT);

		splashPanel.setLayout(new BorderLayout());
		splashPanel.add(splashImageLabel, BorderLayout.CENTER);
		splashPanel.setOpaque(true);
		splashPanel.setBackground(CollectionConfiguration.SPLASH_BACKGROUND);
		splashPanel.setBorder(new MatteBorder(3, 3, 3, 3, Color.black));

		splashSize = splashImageLabel.getPreferredSize();

		// Puts the version text 12 pixels above the bottom of the image; for a 300-pixel-high
		// image it spans y 288 to 298.
		versionLabel.setBounds(8, splashSize.height - 12, versionLabel.getPreferredSize().width, 10);
		splashPanel.setBounds(0, 0, splashSize.width + 6, splashSize.height + 6);

		progressLabel = new JLabel();
		progressLabel.setOpaque(false);
		progressLabel.setForeground(CollectionConfiguration.SPLASH_TEXT_COLOR);
		progressLabel.setFont(CollectionConfiguration.TITLE_FONT);
		progressLabel.setBounds(5, 4, splashSize.width - 10, 20);
		// Index 0 keeps the status label above the splash panel, which is added afterward.
		contentPane.add(progressLabel, 0);
		// An empty status shows the window title alone.
		updateTitle("");

		contentPane.add(versionLabel);
		contentPane.add(splashPanel);

		// Forces an immediate repaint and raises the window so the splash shows right away.
		splashWindow.setVisible(true);
		if (parent != null) parent.show();
		Repainter.repaintImmediately();
		splashWindow.toFront();
	}

	/**
	 * Swaps the plain status label for a locale-aware one, keeping its current text, and creates
	 * the logon panel only once; showLogonDialog and the name and password getters rely on this
	 * having run.
	 */
	public void completeInit()
	{
		JLabel oldLabel = progressLabel;
		// Only a LocaleAwareJLabel lets updateTitle(KeyString) show keyed text; before this swap
		// that overload changes nothing.
		progressLabel = new LocaleAwareJLabel();
		progressLabel.setOpaque(false);
		progressLabel.setForeground(CollectionConfiguration.SPLASH_TEXT_COLOR);
		progressLabel.setFont(CollectionConfiguration.TITLE_FONT);
		progressLabel.setBounds(5, 4, splashSize.width - 10, 20);
		contentPane.add(progressLabel, 0);

		if (oldLabel != null)
		{
			progressLabel.setText(oldLabel.getText());
			contentPane.remove(oldLabel);
		}

		if (logonPanel == null) logonPanel = new LogonPanel(this);
	}

	/**
	 * Casts according to the same platform flag used in the constructor to choose the window type.
	 */
	public Component getGlassPane()
	{
		if (InsightConstants.EXECUTING_ON_MACINTOSH)
			return ((JFrame)splashWindow).getGlassPane();
		else
			return ((JWindow)splashWindow).getGlassPane();
	}

	public void setGlassPane(Component glassPane)
	{
		if (InsightConstants.EXECUTING_ON_MACINTOSH)
			((JFrame)splashWindow).setGlassPane(glassPane);
		else
			((JWindow)splashWindow).setGlassPane(glassPane);
	}

	/**
	 * Sets the logon panel to its fixed width and clears its done flag, so waitForName blocks
	 * until the user submits again.
	 */
	public void showLogonDialog()
	{
		logonPanel.setSize(LOGIN_PANEL_WIDTH, logonPanel.getHeight());
		logonPanel.doLayout();
		logonPanel.setDone(false);
		logonPanel.getLanguageComboBox().doLayout();

	 	// On classic Macintosh the panel is added to the content pane and then to a dialog; since
	 	// a Swing component has only one parent, the second add moves it into the dialog.
	 	if (InsightConstants.EXECUTING_ON_MACINTOSH && !InsightConstants.EXECUTING_ON_MAC_OS_X)
		{
			contentPane.add(logonPanel, 0);
			macintoshLogonDialog = new JDialog()
			{
				// Sets the title on every paint, so the dialog picks up the current resource
				// bundle text.
				public void paint(Graphics g)
				{
					if (InsightConstants.USE_RESOURCE_BUNDLE)
						this.setTitle(InsightResourceBundleManager.getInstance().getResourceString("T_LOGON_UC"));
					else
						this.setTitle("Logon");

					super.paint(g);
				}
			};

			macintoshLogonDialog.setResizable(false);
			macintoshLogonDialog.getContentPane().setLayout(null);
			macintoshLogonDialog.getContentPane().setBackground(CollectionConfiguration.SPLASH_BACKGROUND);
			macintoshLogonDialog.getContentPane().add(logonPanel);

			//panel size plus the dialog insets, with 20 extra for the title bar
		 	macintoshLogonDialog.setSize(logonPanel.getWidth() + macintoshLogonDialog.getInsets().left + macintoshLogonDialog.getInsets().right,
			    logonPanel.getHeight() + macintoshLogonDialog.getInsets().top + 20 +
                macintoshLogonDialog.getInsets().bottom);

			// Centers the dialog over the splash window before showing it, then moves focus to the
			// name field.
			macintoshLogonDialog.setLocationRelativeTo(splashWindow);
		 	macintoshLogonDialog.setVisible(true);
			macintoshLogonDialog.toFront();
			logonPanel.setVisible(true);
			logonPanel.requestFocus();
			focusName();
		}
		else
		{
			Insets insets = contentPane.getInsets();

            // The language chooser appears only when more than one locale is available.
            boolean isShowingLanguages = LocaleSetter.getLocaleNames().length > 1;
            // When languages are shown, the bottom offset drops to 31, which moves the panel 10
            // pixels lower.
            int bottomOffset = isShowingLanguages? LOGIN_PANEL_INSET_BOTTOM - 10 : LOGIN_PANEL_INSET_BOTTOM;

			// Bottom-aligns the panel: y = pane height - bottom inset - panel height - offset; for
			// example, 400 - 0 - 200 - 31 = 169.
			logonPanel.setLocation(insets.left + LOGIN_PANEL_INSET_LEFT, contentPane.getHeight() - insets.bottom - logonPanel.getHeight() -
			    bottomOffset);
			contentPane.add(logonPanel, 0);
			logonPanel.requestFocus();
			// Raises the window and focuses the name field through focusName.
			toFront();
		}

		splashWindow.repaint();
		Repainter.repaintImmediately();
	}

	/**
	 * Creates the selection panel if needed and shows it in the splash screen.
	 * Use waitForSelection to wait for the user's selection.
	 */
	public void showCollectionSelectionDialog()
	{
		// True only the first time, when the panels are created; later calls reuse panels that are
		// already in the pane.
		boolean panelNeedsToBeAdded = false;

		if (collectionSelectionPanel != null)
		{
			collectionSelectionPanel.setDone(false);
		}
		else
		{
			// Builds the tree over the user collections for this client type; its selection
			// listener is registered only on the non-classic path below.
			collectionSelectionPanel = new CollectionSelectionTreePanel(
               CollectionConfiguration.USER_COLLECTIONS,
               this,
               true,
               clientApp);

			collectionDescriptionPanel = new CollectionDescriptionPanel();
			collectionDescriptionPanel.setOpaque(true);
			collectionDescriptionPanel.setBackground(CollectionConfiguration.SPLASH_BACKGROUND);
			collectionDescriptionPanel.setBorder(new MatteBorder(1, 1, 1, 1, CollectionConfiguration.WINDOW_BACKGROUND));
			panelNeedsToBeAdded = true;
		}

		// Classic Macintosh puts the tree into its own fixed-size dialog, which waitForSelection
		// disposes.
		if (InsightConstants.EXECUTING_ON_MACINTOSH && !InsightConstants.EXECUTING_ON_MAC_OS_X)
		{
			collectionSelectionDialog = new JDialog();
            collectionSelectionDialog.setSize(246, 175);

			collectionSelectionDialog.setLocationRelativeTo(splashWindow);
			collectionSelectionDialog.setTitle("Collection Selection");
			collectionSelectionDialog.setResizable(false);
			collectionSelectionDialog.getContentPane().setLayout(null);
			collectionSelectionDialog.getContentPane().setBackground(CollectionConfiguration.SPLASH_BACKGROUND);
			collectionSelectionDialog.getContentPane().add(collectionSelectionPanel);
			collectionSelectionPanel.setBounds(0, 0, 250, 170);
			collectionSelectionDialog.setVisible(true);
			collectionSelectionDialog.show();
			collectionSelectionDialog.toFront();
			collectionSelectionDialog.requestFocus();
			collectionSelectionPanel.setVisible(true);
			collectionSelectionPanel.requestFocus();
            collectionSelectionPanel.getTree().requestFocus();
		}
		else
		{
			Insets insets = contentPane.getInsets();

            // The panel height depends on the client type; clientApp 0 takes the taller size.
            if (clientApp == 0)
            {
                collectionSelectionPanel.setSize(COLLECTION_SELECTION_PANEL_WIDTH, JVA_COLLECTION_SELECTION_PANEL_HEIGHT);
            }
            else
            {
                collectionSelectionPanel.setSize(COLLECTION_SELECTION_PANEL_WIDTH, STUDIO_COLLECTION_SELECTION_PANEL_HEIGHT);
            }

            // Bottom-aligns the tree like the logon panel but with the full inset; with a pane 400
            // high, no insets and height 325, y = 400 - 325 - 41 = 34.
            collectionSelectionPanel.setLocation(insets.left + LOGIN_PANEL_INSET_LEFT, contentPane.getHeight() - insets.bottom -
                collectionSelectionPanel.getHeight() - LOGIN_PANEL_INSET_BOTTOM);
			// The instruction text is keyed per client type when resource bundles are used, and
			// fixed HTML otherwise.
			JLabel instructions = null;
			if (InsightConstants.USE_RESOURCE_BUNDLE)
			{
                if(clientApp == 1)
                {
					instructions = new LocaleAwareJLabel(new KeyString("T_STUDIO_COLLECTION_SELECTION_INSTRUCTIONS"));
                }
                else
                {
					instructions = new LocaleAwareJLabel(new KeyString("T_JVA_COLLECTION_SELECTION_INSTRUCTIONS"));
                }
			}
			else
			{
				instructions = new JLabel();
                if(clientApp == 1)
                {
                    instructions.setText("<html>Select a collection to edit; use 'Create' or 'Manage' commands to define a new collection or edit a cataloging template<html>");
                }
                else
                {
                    instructions.setText("<html>Select collections to view<html>");
                }
		}
			instructions.setFont(CollectionConfiguration.TITLE_FONT);
			instructions.setSize(collectionSelectionPanel.getWidth(), 32);
			// The label is set 4 pixels below the tree's top edge for clientApp 0 and 4 pixels
			// above it otherwise.
			if (clientApp == 0)
            {
                instructions.setLocation(insets.left + LOGIN_PANEL_INSET_LEFT, (int)collectionSelectionPanel.getLocation().getY() + 4);
            }
            else
            {
                instructions.setLocation(insets.left + LOGIN_PANEL_INSET_LEFT, (int)collectionSelectionPanel.getLocation().getY() - 4);
            }
			instructions.setForeground(CollectionConfiguration.SPLASH_TEXT_COLOR);
			// The description panel sits to the right of the tree with a 10-pixel gap; with no
			// insets, x = 30 + 345 + 10 = 385.
			if (clientApp == 0)
            {
				collectionDescriptionPanel.setSize(COLLECTION_DESCRIPTION_PANEL_WIDTH, JVA_COLLECTION_DESCRIPTION_PANEL_HEIGHT);
				collectionDescriptionPanel.setLocation(insets.left + LOGIN_PANEL_INSET_LEFT + collectionSelectionPanel.getWidth() +
					10, contentPane.getHeight() - insets.bottom - 297 - LOGIN_PANEL_INSET_BOTTOM);
            }
            else
            {
                collectionDescriptionPanel.setSize(COLLECTION_DESCRIPTION_PANEL_WIDTH, STUDIO_COLLECTION_DESCRIPTION_PANEL_HEIGHT);
                collectionDescriptionPanel.setLocation(insets.left + LOGIN_PANEL_INSET_LEFT + collectionSelectionPanel.getWidth() +
					10, contentPane.getHeight() - insets.bottom - 272 - LOGIN_PANEL_INSET_BOTTOM);
            }
			collectionDescriptionPanel.setTextColor(CollectionConfiguration.SPLASH_TEXT_COLOR);

			//make sure the component sizes are set
			collectionDescriptionPanel.doLayout();
			collectionSelectionPanel.doLayout();

			//replace the logon panel with the selection panels
			if (panelNeedsToBeAdded)
			{
				// On first display the logon panel is removed and the background image switched,
				// and indices 0 to 2 keep the new panels above the splash image.
				contentPane.remove(logonPanel);
				splashImageLabel.setIcon(collectionSelectionIcon);
				contentPane.add(instructions, 0);
				contentPane.add(collectionSelectionPanel, 1);
				contentPane.add(collectionDescriptionPanel, 2);
			}

			// Runs on every call, so reused panels are revalidated and repainted as well.
			instructions.setVisible(true);
			instructions.invalidate();
			instructions.validate();

			collectionSelectionPanel.setVisible(true);
			collectionSelectionPanel.invalidate();
			collectionSelectionPanel.validate();

			collectionDescriptionPanel.setVisible(true);
			collectionDescriptionPanel.invalidate();
			collectionDescriptionPanel.validate();

			instructions.repaint();
			collectionSelectionPanel.repaint();
			collectionDescriptionPanel.repaint();
			Repainter.repaintImmediately();

			// Focus is requested both before and after toFront, and finally on the tree itself.
			collectionSelectionPanel.requestFocus();
			splashWindow.toFront();
			collectionSelectionPanel.requestFocus();
            collectionSelectionPanel.getTree().requestFocus();

			// Registers this object so tree selection changes reach selectionAltered and start
			// description loading.
			collectionSelectionPanel.setSelectionAlteredListener(this);
		}
	}

	/**
	 * Warns that no user session is free, using a localized OK-only dialog when resource bundles
	 * are active.
	 */
	public void showNoUserSessionsAvailableMessage()
	{
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			LocaleAwareJDialog.showConfirmDialog(splashWindow,
				new ResourceBundleString[] {
					new KeyString("T_NO_USER_SESSIONS_FREE"), new KeyString("T_SPACE_CHAR"), new KeyString("T_SPACE_CHAR"), new KeyString("T_TRY_LATER") },
				new ResourceBundleString[] {
					new KeyString("T_NO_USER_SESSIONS_AVAILABLE_TITLE_BAR")},
				LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			JOptionPane.showMessageDialog(splashWindow, "No user sessions free.  Try again later.", "No User Sessions Available", JOptionPane.WARNING_MESSAGE);
		}
	}

    /**
    *  create a status bar and add it to the window, in replacement of the text label that appears there normally.
    *  return value is the created progress bar.
    **/
    public CollectionImageProgressPanel createCollectionImageProgress()
    {
        // The progress panel takes the status label's place near the top of the window, 2 pixels
        // lower.
        progressLabel.setVisible(false);
        contentPane.remove(progressLabel);

        collectionImageProgressPanel = new CollectionImageProgressPanel();
		collectionImageProgressPanel.setMaxProgressBarWidth(LOGIN_PANEL_WIDTH);
		collectionImageProgressPanel.setUseRepaint(true);

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
            // Progress text reads as the window title, a dash, the loading word and the item,
            // ending in an ellipsis.
            collectionImageProgressPanel.setMessagePrefix(new ResourceBundleString[] {
                new ValueString(windowTitle), new ValueString(" - "), new KeyString("T_LOADING") });
            collectionImageProgressPanel.setMessageSuffix(new ResourceBundleString[] {new ValueString("...")});
        }
        else
        {
            collectionImageProgressPanel.setMessagePrefix(windowTitle + " - Loading ");
            collectionImageProgressPanel.setMessageSuffix("...");
        }

        collectionImageProgressPanel.setBounds(5, 6, splashSize.width - 10, 20);
        collectionImageProgressPanel.doLayout();
        contentPane.add(collectionImageProgressPanel, 0);
        return collectionImageProgressPanel;
    }

    /**
     * Must follow createCollectionImageProgress, because the panel field stays null until then; it
     * puts the status label back on top.
     */
    public void closeCollectionImageProgress()
    {
        collectionImageProgressPanel.setVisible(false);
        contentPane.remove(collectionImageProgressPanel);
        contentPane.add(progressLabel, 0);
        progressLabel.setVisible(true);
    }

	/**
	 * Passes straight to the progress panel, so it has the same precondition as
	 * closeCollectionImageProgress.
	 */
	public void setLoadMessage(String loadMessage)
	{
		collectionImageProgressPanel.setLoadMessage(loadMessage);
	}

	/**
	 * Passes straight to the progress panel; it also needs createCollectionImageProgress to have
	 * run.
	 */
	public void restartProgress()
	{
		collectionImageProgressPanel.restartProgress();
	}

	public void loadComplete()
	{
		closeCollectionImageProgress();
	}

	/**
	 * Restores the status label, shows the default-images message, then blocks the calling thread
	 * for one second; an interrupt only shortens the pause.
	 */
	public void loadFailed()
	{
		closeCollectionImageProgress();

        if (InsightConstants.USE_RESOURCE_BUNDLE)
        	updateTitle(new KeyString("T_LOADING_DEFAULT_IMAGES"));
        else
        	updateTitle("Loading default images...");

        try {Thread.sleep(1000);} catch (InterruptedException ie) {}
	}

	/**
	 * Callback for the fact that the user asked to cancel the load.  Exits the program.
	 */
	public void cancelButtonActivated(String cancelCommand)
	{
		// Exits the program through the application's main object.
		InsightConstants.main.exitProgramFromSplash();
	}

	/**
	 * Does nothing until completeInit has created the logon panel; on Macintosh it also redisplays
	 * and raises the logon dialog if one exists.
	 */
	public void focusName()
	{
		if (logonPanel != null)
		{
		 	if (InsightConstants.EXECUTING_ON_MACINTOSH && macintoshLogonDialog != null)
			{
		 		macintoshLogonDialog.show();
                macintoshLogonDialog.toFront();
		 		macintoshLogonDialog.requestFocus();
			}

			logonPanel.nameField.requestFocus();
		}
	}

	/**
	 * Blocks the calling thread, checking every 100 ms until the logon panel reports done and
	 * ignoring interrupts; afterward the classic Macintosh logon dialog is disposed.
	 */
	public void waitForName()
	{
		while (!logonPanel.isDone())
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException ioexc)
			{
			}
		}

        if (InsightConstants.EXECUTING_ON_MACINTOSH && !InsightConstants.EXECUTING_ON_MAC_OS_X)
		{
			macintoshLogonDialog.dispose();
			macintoshLogonDialog = null;
		}
	}

    /**
     * Clears any earlier command so a stale one cannot end the wait, then polls every 100 ms until
     * collections are chosen or a management command is picked. It returns that command, or null
     * when collections were chosen or the panel was never created.
     */
    public CollectionManagementCommandNode waitForSelection()
	{
		if (collectionSelectionPanel != null)
		{
			collectionSelectionPanel.setCollectionManagementCommand(null);

			while (!collectionSelectionPanel.isSelectionMade() && collectionSelectionPanel.getCollectionManagementCommand() == null)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ioexc)
				{
				}
			}

        // The classic Macintosh selection dialog exists only on that path, so it is disposed only
        // there.
        if (InsightConstants.EXECUTING_ON_MACINTOSH && !InsightConstants.EXECUTING_ON_MAC_OS_X)
			{
				collectionSelectionDialog.dispose();
				collectionSelectionDialog = null;
			}

			if (collectionSelectionPanel.getCollectionManagementCommand() != null)
			{
				return collectionSelectionPanel.getCollectionManagementCommand();
			}
			else
            {
				return null;
            }
		}
		return null;
	}

	/**
	 * Returns null until the user has completed a selection.
	 */
	public Vector getCollections()
	{
		if (collectionSelectionPanel != null && collectionSelectionPanel.isSelectionMade())
		{
			return collectionSelectionPanel.getCollections();
		}
		else
        {
			return null;
        }
	}

	/**
	 * Does nothing before the selection panel exists.
	 */
	public void syncSelections(Vector selectedElements)
	{
		if (collectionSelectionPanel != null)
        {
			collectionSelectionPanel.setSelectedCollections(selectedElements);
        }
	}
	/**
	 * Reads from the logon panel, so this and the two getters below need completeInit to have run.
	 */
	public String getUserServerAddress()
	{
		return logonPanel.getUserServerAddress();
	}

	public String getName()
	{
		return logonPanel.getName();
	}

	public String getPassword()
	{
		return logonPanel.getPassword();
	}

	/**
	 * An empty status shows the title alone; otherwise, for title "T" and status "Connecting", the
	 * label reads "T - Connecting...".
	 */
	public void updateTitle(String status)
	{
		if (progressLabel != null)
		{
			if (status.equals(""))
				progressLabel.setText(windowTitle);
			else
				progressLabel.setText(windowTitle + " - " + status + "...");
		}
	}

	/**
	 * Keyed text is applied only when the label is locale-aware, that is after completeInit, and
	 * the font is also set by key name.
	 */
	public void updateTitle(KeyString status)
	{
		if (progressLabel != null)
		{
			if (status.equals(""))
            {
				progressLabel.setText(windowTitle);
            }
			else if (progressLabel instanceof LocaleAwareJLabel)
			{
				((LocaleAwareJLabel)progressLabel).setText(new ResourceBundleString[] {new ValueString(windowTitle + " - "), status, new ValueString("...")});
				((LocaleAwareJLabel)progressLabel).setFont("D_BUTTON_FONT");
			}
		}
	}

	public void setVersion(String version)
	{
		versionLabel.setText(version);
	}

	/**
	 * Raising the window also sends focus to the name field.
	 */
	public void toFront()
	{
		splashWindow.toFront();
		focusName();
	}

	public java.awt.Component getFrame()
	{
		return splashWindow;
	}

	/**
	 * Sets deactivated before disposing, so the resulting windowClosed does not exit the program;
	 * any exception while disposing is ignored.
	 */
	public void close()
	{
		try
		{
			deactivated = true;
			if (parent != null) parent.dispose();
			splashWindow.dispose();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Each time the window is activated, focus goes back to the name field.
	 */
	public void windowActivated(WindowEvent e)
	{
		focusName();
	}

	/**
	 * A close that does not come from close() ends the whole program.
	 */
	public void windowClosed(WindowEvent e)
	{
		if (!deactivated) System.exit(0);
	}

	/**
	*  if the current date is after the expiration date
	*  (which will be hard-coded), the Client is out of Alpha.
	**/
	public boolean isAlphaExpired()
	{
		// Returns true once the current time is later than a fixed calendar date;
		// GregorianCalendar months are zero-based.
		Calendar now = GregorianCalendar.getInstance();
		Calendar expires = new GregorianCalendar(2004, Calendar.MARCH, 16);

		// Usage:  new GregorianCalendar(year, month<zero-relative>, day);
		if (now.after(expires))
            return true;
		else
			return false;
	}

	//remaining WindowListener methods, unused
	public void windowDeactivated(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}

	/**
	 *  tells this DescriptionLoaderManager that the user has selected some new
	 *  collections/templates. Needs to update the description panel.
	 *  Stops any previous loader and starts a new one for the given Vector.
	 **/
	public synchronized void selectionAltered(Vector infos)
	{
	    // Tells the earlier loader that its results are no longer needed, then starts a fresh
	    // loader thread for the new selection.
	    if (descriptionLoader != null) descriptionLoader.setStillNeeded(false);
	    descriptionLoader = new DescriptionLoader(this, infos);
	    descriptionLoader.start();
    }

    /**
    *  download the description data for the given collection, repainting
    *  the panels first.
    *  return null if it's impossible to get data for the given collection.
    **/
    public synchronized TrinityCollectionInfo downloadDescription(TrinityCollectionInfo info)
    {
		// Same as the two-argument form with repainting turned on.
		return downloadDescription(info, true);
	}

	/**
	 *  same as downloadDescription(info), but also lets specifying
	 *  whether or not the panels are repainted before downloading.
	 **/
	public synchronized TrinityCollectionInfo downloadDescription(TrinityCollectionInfo info, boolean repaint)
	{
	    // Returns null if info or either panel is null, or if anything throws. Otherwise it
	    // returns the matching user-collection entry, downloading and storing its description
	    // first if none is defined; a failed download still returns the entry, with its
	    // description still undefined.
	    Vector description;
	    try
        {
	        if (info != null && collectionSelectionPanel != null && collectionDescriptionPanel != null)
            {
                if (repaint)
                {
                    collectionSelectionPanel.doLayout();
                    collectionSelectionPanel.repaint();

                    collectionDescriptionPanel.showPleaseWait();
                }

            	boolean collectionFound = true;
            	//find the TrinityCollectionInfo object in the user collections
            	//that matches the given object
            	TrinityCollectionInfo collectionInfo = Insight.findCollection(CollectionConfiguration.USER_COLLECTIONS, info);
            	// The description is fetched only once per entry; after defineDescriptionData
            	// succeeds, later calls skip the server.
            	if (!collectionInfo.isDescriptionDataDefined())
                {
                    //Need to download the description from the Server at this point.
                    TrinityCollectionInfo targetInfo = ((TrinityCollectionInfo)VirtualCollectionInfo.flattenSingleInfo(collectionInfo).firstElement());
                    InsightSmartClient isc = new InsightSmartClient(CollectionConfiguration.USER_COLLECTIONS, targetInfo);

                    // When the connection check fails, nothing is fetched, and connections are
                    // still closed afterward.
                    if (isc.isConnectionGood(targetInfo))
                    {
                        description = isc.getDescriptionData(targetInfo);
                        if (description != null) collectionInfo.defineDescriptionData(description);
                    }

                    //cleanup after getting the results
                    isc.closeConnections();
                }

                return collectionInfo;
            }
        }
        catch (Exception exc)
        {
            //whatever is going on, don't let it get us otta here.
        }

        return null;
    }

	/**
	 * Shows one description when exactly one item is selected, a fixed message for several or for
	 * none, and does nothing for negative counts; exceptions are swallowed.
	 */
	public synchronized void updateDescription(TrinityCollectionInfo collectionInfo, int numSelections)
	{
        try
        {

            if (collectionInfo != null && collectionDescriptionPanel != null && numSelections == 1)
            {
                if (collectionInfo.isDescriptionDataDefined() &&
                    collectionInfo.getShortDescription() != null)
                {
                    // An empty short description counts as not found; a non-empty long-description
                    // URL adds a link, otherwise only the short text is shown.
                    if (collectionInfo.getShortDescription() == null ||
                        collectionInfo.getShortDescription().equals(""))
                    {
                        collectionDescriptionPanel.showDescriptionNotFound();
                    }
                    else if (collectionInfo.getLongDescriptionURL() != null &&
                        !collectionInfo.getLongDescriptionURL().equals(""))
                    {
                        collectionDescriptionPanel.setDescription(collectionInfo.getShortDescription(),
                            collectionInfo.getLongDescriptionURL());
                    }
                    else
                    {
                        collectionDescriptionPanel.setShortDescription(collectionInfo.getShortDescription());
                    }
                }
                else
                {
                    collectionDescriptionPanel.showDescriptionNotFound();
                }
            }
            else if (numSelections > 1 && collectionDescriptionPanel != null)
            {
                if (InsightConstants.USE_RESOURCE_BUNDLE)
                    collectionDescriptionPanel.setShortDescription(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_MULTIPLE_COLLECTIONS_SELECTED"));
                else
                    collectionDescriptionPanel.setShortDescription("Multiple collections selected.");
            }
            else if (numSelections == 0 && collectionDescriptionPanel != null)
            {
                if (InsightConstants.USE_RESOURCE_BUNDLE)
                    collectionDescriptionPanel.setShortDescription(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_NO_COLLECTIONS_SELECTED"));
                else
                    collectionDescriptionPanel.setShortDescription("No collections selected.");
            }
        }
        catch (Exception exc)
        {
            //whatever is going on, don't let it get us outta here.
        }
    }

	/**
	 * Builds one HTML summary for all the given infos, sorted by name, downloading incomplete ones
	 * first without repainting, and shows it with no separate link URL.
	 */
	public synchronized void updateDescription(Vector infos)
	{
			ArrayList sortList = new ArrayList(infos.size());
			for (int ix = 0; ix < infos.size(); ix++)
			{
			    TrinityCollectionInfo info = (TrinityCollectionInfo)infos.elementAt(ix);
			    // The download result is discarded; the summary reads description data from the
			    // info in the vector itself.
			    if (!info.isInfoComplete()) downloadDescription(info, false);

			    sortList.add(info);
			}
			// Sorting uses String.compareTo, which is case-sensitive, so "Zoo" sorts before "art".
			Collections.sort(sortList,
			    new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					return ((TrinityCollectionInfo)o1).getCollectionName()
						.compareTo(((TrinityCollectionInfo)o2).getCollectionName());
				}
			});

			Iterator iter = sortList.iterator();
			StringBuffer descBuffer = new StringBuffer();
			while (iter.hasNext())
			{
				TrinityCollectionInfo collectionInfo = (TrinityCollectionInfo)iter.next();
				// Each entry starts with the collection name in italics followed by a colon and a
				// paragraph break.
				descBuffer.append("<em><i>" + collectionInfo.getCollectionName() + "</i></em>:<p>");

				if (collectionInfo.isDescriptionDataDefined())
				{
					if (collectionInfo.getShortDescription() != null && !collectionInfo.getShortDescription().equals(""))
					{
						descBuffer.append(collectionInfo.getShortDescription());
					}

					if (collectionInfo.getLongDescriptionURL() != null && !collectionInfo.getLongDescriptionURL().equals(""))
					{
						// The link text comes from the resource bundle, falling back to "More
						// information".
						descBuffer.append("<p><a href=\"" + collectionInfo.getLongDescriptionURL() + "\">" +
							InsightResourceBundleManager.getInstance().getResourceString("T_MORE_INFORMATION", null, null, "More information") +
							"...</a><p>");
					}
				}
				else
				{
					// Entries with no description data show a localized "not available" line
					// instead.
					descBuffer.append(InsightResourceBundleManager.getInstance().getResourceString("T_DESCRIPTION_NOT_AVAILABLE", null, null, "Description not available") +
					    "<p>");
				}

				descBuffer.append("<br>");
			}

			// Passing null as the URL makes the HTML in the buffer the whole description.
			collectionDescriptionPanel.setDescription(descBuffer.toString(), null);
	}
}
