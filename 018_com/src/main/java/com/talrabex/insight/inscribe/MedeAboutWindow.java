package com.talrabex.insight.inscribe;

import com.talrabex.insight.inscribe.medemetal.MedeMetalTheme;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * An about window showing the product name, the release name and the help icon.
 */
public class MedeAboutWindow extends MedeWindow implements KeyListener {

	protected JLabel medeIconLabel;
	protected JLabel productNameLabel;
	protected JLabel releaseNameLabel;
	protected JPanel aboutPanel;


	/**
	 * Debug print method.
	 *
	 * @param str the string to print.
	 */
	public static void debugOut(String str) {
		debugOut(str, Debug.MEDIUM);
	}

	/**
	 * Debug print method.
	 *
	 * @param str the string to print.
	 * @param debugLevel the debug level the message should be printed at.
	 */
	public static void debugOut(String str, int debugLevel) {
		Debug.debugOut("MedeAboutWindow: " + str, debugLevel);
	}


	/**
	 * Constructor. Builds the labels and the panel that lays them out.
	 *
	 * @param msWorkspace the MedeWorkspace this MedeWindow is in.
	 */
	public MedeAboutWindow(MedeWorkspace msWorkspace)
	{
		super(msWorkspace, MedeResources.ABOUT_WINDOW_TITLE, false, true, false, false);
		
		setFullWindowDim(true);
		addKeyListener(this);
		
		medeIconLabel = new JLabel(MedeConstants.MEDE_HELP_ICON);
		medeIconLabel.setSize(medeIconLabel.getPreferredSize());
		
		productNameLabel = new JLabel("Inscribe");
		productNameLabel.setFont(MedeMetalTheme.TEXT_FONT);
		productNameLabel.setForeground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
		productNameLabel.setSize(productNameLabel.getPreferredSize());
		
		releaseNameLabel = new JLabel(MedeConstants.RELEASE_NAME);
		releaseNameLabel.setFont(MedeMetalTheme.TEXT_FONT);
		releaseNameLabel.setForeground(MedeMetalTheme.MEDE_WORKSPACE_BACKGROUND);
		// Adds 10 pixels to the release label's width; the panel's preferred width uses the wider
		// of the two labels.
		releaseNameLabel.setSize(releaseNameLabel.getPreferredSize());
		releaseNameLabel.setSize(releaseNameLabel.getWidth() + 10, releaseNameLabel.getHeight());

		aboutPanel = new JPanel(null)
		{
			/**
			 * Returns the preferred size based on the insets and the text labels.
			 *
			 * @return the preferred size as Dimension.
			 */
			public Dimension getPreferredSize()
			{
				// include insets in our calculations
				Insets insets = getInsets();

				// width of the insets plus the longest text label
				int myWidth = insets.left + insets.right;
				int longestTextLabelWidth = Math.max(productNameLabel.getWidth(), releaseNameLabel.getWidth());
				myWidth += longestTextLabelWidth;

				// height of the insets plus both text labels and a 4 pixel spacer between them
				int myHeight = insets.top + insets.bottom;
				// The 4-pixel gap must match the spacing used in doLayout.
				int textHeight = (productNameLabel.getHeight() + 4 + releaseNameLabel.getHeight());
				myHeight += textHeight;

				return new Dimension(myWidth, myHeight);
			}


			public void doLayout()
			{
				Insets insets = getInsets();

				// center the icon vertically
				medeIconLabel.setLocation(0, (getHeight() - medeIconLabel.getHeight()) / 2);

				// place the product name label left of the horizontal center and vertically centered (factoring in any insets)
				int textWidth = getWidth();
				int textHeight = getHeight();

				// Places the text block 40 pixels left of the horizontal centre. Insets are added
				// to the offset but are not subtracted from the width being centred within.
				int productNameStartX = insets.left + (textWidth - productNameLabel.getWidth())/2 - 40;
				Dimension dim = getPreferredSize();
				// The block of both labels is centred vertically using the preferred height. With
				// a 200-pixel panel and a 140 preferred height, the offset is 50 + 30 = 80.
				int productNameStartY = insets.top + (textHeight - dim.height)/2;
				productNameLabel.setLocation(productNameStartX, productNameStartY);

				int releaseNameStartY = productNameStartY + productNameLabel.getHeight() + 4;
				releaseNameLabel.setLocation(productNameStartX, releaseNameStartY);
			}
		};

		aboutPanel.setBorder(new EmptyBorder(50, 10, 50, 10));
		aboutPanel.add(productNameLabel);
		aboutPanel.add(releaseNameLabel);
		aboutPanel.add(medeIconLabel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(aboutPanel, BorderLayout.CENTER);
		pack();

	} // MedeAboutWindow(MedeWorkspace)


	/**
	 * Ignores its argument, so the window is always marked full-dim, even if a caller passes
	 * false.
	 */
	public void setFullWindowDim(boolean newFullWindowDim) {
		fullWindowDim = true;
	} // setFullWindowDim(boolean)


	/* *******************************************************************************
	 * KEY FUNCTIONS
	 * ******************************************************************************* */

	/**
	 * Handles any key typed events passed to the panel.
	 * @param e the KeyEvent passed to the panel
	 */
	public void keyTyped(KeyEvent e) { }

	/**
	 * Handles any key released events passed to the panel.
	 * @param e the KeyEvent passed to the panel
	 */
	public void keyReleased(KeyEvent e)
	{
		// Escape closes the window through its close button, and the event is consumed so it goes
		// no further.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			getCloseButton().doClick();
			e.consume();
		}
	}

	/**
	 * Handles any key pressed events passed to the panel.
	 * @param e the KeyEvent passed to the panel
	 */
	public void keyPressed(KeyEvent e) { }

} // class MedeAboutWindow
