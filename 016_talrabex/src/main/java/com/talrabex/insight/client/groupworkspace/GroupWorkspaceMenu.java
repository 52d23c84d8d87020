/*
 * Builds and runs the group workspace's menu panel: a narrow left column of top-level menu
 * buttons, and an "open menu" area to its right made of a title bar, a content pane and a footer
 * bar separated by one-pixel dividers. The constructor only stores the workspace, so init() must
 * run before anything else; it creates every button and sub-menu panel and then registers the menu
 * handlers. Button presses arrive through actionPerformed or the submit and cancel callbacks, and
 * all of them end in respondToAction. That method opens the built-in menus itself and hands any
 * other command to the first handler that accepts it. groupWindowActivated and activateMenus keep
 * each item's enabled and visible state in step with the active group window, while showMessage
 * and playMedia reuse one null-layout message panel as the open menu's content.
 */
package com.talrabex.insight.client.groupworkspace;

import com.talrabex.insight.client.CancelButtonListener;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CommandTimer;
import com.talrabex.insight.client.GroupAttributes;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.InsightHtmlLabel;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.LocaleAwareJButton;
import com.talrabex.insight.client.LocaleAwareJCheckBox;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Repainter;
import com.talrabex.insight.client.RolloverButton;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.SubmitButtonListener;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.core.insightwizard.gui.swing.VerticalStackLayout;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.ValueString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 *  The Group Workspace menu panel.
 */
public class GroupWorkspaceMenu extends JPanel implements ActionListener, SubmitButtonListener, CancelButtonListener
{
	/**
	 * Logs at Debug.MEDIUM through the two-argument form, so every message gets the same class
	 * prefix.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}
	//**************************************************************//
	//****************  STATIC METHODS -- BEGIN  *******************//
	//**************************************************************//

	public static void debugOut(String s, int level)
	{
		// The "GroupWorkspaceMenu: " prefix tells this class's lines apart from other output in
		// the shared Debug stream.
		Debug.debugOut("GroupWorkspaceMenu: " + s, level);
	}

	/**
	 * Wraps the plain text in a ValueString so that plain and resource-bundle labels go through
	 * one styling path.
	 */
	protected static JLabel createLabel(String labelText)
	{
		return createLabel(new ValueString(labelText));
	}

	/**
	 * The label's width is its preferred width measured after the D_TEXT_FONT key is applied, and
	 * its height comes from the D_MENU_HEIGHT key, so a label is exactly as wide as its text in
	 * the bundle font.
	 */
	protected static JLabel createLabel(ResourceBundleString text)
	{
		JLabel aLabel = new LocaleAwareJLabel(new ResourceBundleString[] { text} );

		// apply Insight styles
		((LocaleAwareJLabel) aLabel).setFont("D_TEXT_FONT");
		((LocaleAwareJLabel) aLabel).setSize(aLabel.getPreferredSize().width, "D_MENU_HEIGHT");
		// Colour and alignment come from CollectionConfiguration and Swing constants, not from
		// resource-bundle keys.
		aLabel.setForeground(CollectionConfiguration.TEXT_COLOR);
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		return aLabel;
	}

	/**
	 * Plain-text variant; the text becomes a ValueString and the bundle-aware form does the work.
	 */
	protected static JCheckBox createCheckBox(String labelText, String action, ActionListener al)
	{
		return createCheckBox(new ValueString(labelText), action, al);
	}


	/**
	 * Styled like createLabel, but also registers the listener with the given action command, so
	 * each toggle reaches that listener's actionPerformed carrying the command string.
	 */
	protected static JCheckBox createCheckBox(ResourceBundleString text, String action, ActionListener al)
	{
		LocaleAwareJCheckBox aCB = new LocaleAwareJCheckBox(new ResourceBundleString[] { text} );
		// apply Insight styles
		aCB.setFont("D_TEXT_FONT");
		// The preferred width is read after the font is set, so the box is sized to its text in
		// D_TEXT_FONT.
		aCB.setSize(aCB.getPreferredSize().width, "D_MENU_HEIGHT");
		aCB.setActionCommand(action);
		aCB.addActionListener(al);
		aCB.setHorizontalAlignment(SwingConstants.LEFT);
		// set color
		aCB.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		aCB.setForeground(CollectionConfiguration.TEXT_COLOR);
		return aCB;
	}

	/**
	 * Returns an empty label of the given width and CollectionConfiguration.MENU_HEIGHT; it shows
	 * no text, so in a stacked menu it only occupies space.
	 */
	protected static JLabel createSubMenuSpacer(int width)
	{
		JLabel aLabel = new JLabel();
		// apply Insight styles
		aLabel.setFont(CollectionConfiguration.BUTTON_FONT);
		aLabel.setSize(width, CollectionConfiguration.MENU_HEIGHT);
		return aLabel;
	}

	/**
	 *  Determine the optimal gap between a text string and an icon within a JLabel of the specified font and viewWidth,
	 *  so that the icon is right-aligned inside the label. If the difference between the preferred text width and the
	 *  preferred icon width would be small, the text will be clipped and appended with "..." so that it fits nicely in
	 *  the viewport.
	 *
	 *@param  string     The potential label text.
	 *@param  icon       The potential icon.
	 *@param  font       The font being used for the text in the label.
	 *@param  viewWidth  The width for the label.
	 *@return            The optimal gap to set between the string and the icon.
	 */
	protected static int determineIconTextGap(String string, ImageIcon icon, Font font, int viewWidth)
	{
		// determine optimal gap between string and icon
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		// Measures the whole string in the given font; the icon width and this value together
		// decide whether the text fits beside the icon.
		int stringWidth = SwingUtilities.computeStringWidth(fm, string);
		int iconWidth = icon.getIconWidth();
		// Example: viewWidth 215, text 150 wide and icon 16 wide give a gap of 49, which is 4 or
		// more, so it is returned unchanged.
		int iconTextGap = viewWidth - stringWidth - iconWidth;
		// A gap below 4 pixels, including a negative one when text plus icon overflow the view,
		// takes the clipping path.
		if(iconTextGap < 4)
		{
			// text too long; clip and adjust
			String clipString = "...";
			// totalWidth starts at the width of the "..." suffix, so each character added below is
			// measured together with the suffix.
			int totalWidth = SwingUtilities.computeStringWidth(fm, clipString);
			// The icon and a 4-pixel minimum gap are reserved; what remains is for the kept
			// characters plus the suffix.
			int availTextWidth = viewWidth - iconWidth - 4;
			int nChars;
			// how many characters are allowed so the clipString will fill out the text area?
			for(nChars = 0; nChars < string.length(); nChars++)
			{
				// The loop breaks before nChars is incremented, so nChars ends as the count of
				// characters that fit; if every character fits it equals the string length.
				totalWidth += fm.charWidth(string.charAt(nChars));
				if(totalWidth > availTextWidth)
				{
					break;
				}
			}
			// Example: with a 9-pixel "..." and a 40-pixel limit, 7-pixel characters give running
			// totals 16, 23, 30, 37 and then 44, which is over 40, so the loop breaks with nChars
			// 4 and four characters plus "..." are kept.
			String newString = string.substring(0, nChars) + clipString;
			// determine optimal gap between string and icon
			iconTextGap = viewWidth - iconWidth - SwingUtilities.computeStringWidth(fm, newString);
			return iconTextGap;
		}
		return iconTextGap;
	}

	/**
	 * No icon is passed, so the label takes the plain left-aligned path in the full form.
	 */
	protected static JLabel createSubMenuLabel(String label, Color foreground)
	{
		return createSubMenuLabel(new ResourceBundleString[] { new ValueString(label)}, foreground, null);
	}

	/**
	 * Wraps the plain text in a one-element ValueString array for the full form.
	 */
	protected static JLabel createSubMenuLabel(String label, Color foreground, ImageIcon icon)
	{
		return createSubMenuLabel(new ResourceBundleString[] { new ValueString(label)}, foreground, icon);
	}

	/**
	 * Bundle-text variant without an icon.
	 */
	protected static JLabel createSubMenuLabel(ResourceBundleString [] label, Color foreground)
	{
		return createSubMenuLabel(label, foreground, null);
	}

	/**
	 * Builds a non-clickable, 225-pixel-wide entry that looks like a sub-menu button, in the
	 * caller's text colour and D_BUTTON_FONT, with an optional icon held at the right.
	 */
	protected static JLabel createSubMenuLabel(ResourceBundleString [] label, Color foreground, ImageIcon icon)
	{
		JLabel aLabel;
		// Without an icon there is no icon-to-text gap to manage, so a plain LocaleAwareJLabel is
		// enough.
		if(icon == null)
		{
			aLabel = new LocaleAwareJLabel(label, SwingConstants.LEFT);
		}
		else
		{
			// With an icon, the label recomputes its icon-text gap on every resize, so the icon
			// stays pushed toward the right edge at whatever width the layout assigns.
			aLabel = new LocaleAwareJLabel(label, icon, SwingConstants.LEFT)
				{
					public void setBounds(int x, int y, int width, int height)
					{
						// If the icon is later cleared, the gap is left as it was and only the
						// bounds change.
						if(super.getIcon() != null)
						{
							// Measurement must use the font the label paints with: the bundle's
							// D_BUTTON_FONT when bundles are in use, otherwise
							// CollectionConfiguration.BUTTON_FONT.
							if(InsightConstants.USE_RESOURCE_BUNDLE)
							{
								Font buttonFont = InsightResourceBundleManager.getInstance().
									getInsightResourceBundle().getFont("D_BUTTON_FONT");
								// The 10 pixels subtracted match the border set below: 1 outer
								// plus 4 inner pixels on each side, so 1 + 4 + 4 + 1 = 10.
								setIconTextGap(determineIconTextGap(getText(), (ImageIcon) getIcon(), buttonFont, width-10));
							}
							else
							{
								setIconTextGap(determineIconTextGap(getText(), (ImageIcon) getIcon(), CollectionConfiguration.BUTTON_FONT, width-10));
							}
						}
						// The gap is set before super.setBounds, so the label is painted at its
						// new size with the matching gap.
						super.setBounds(x, y, width, height);
					}

				};
			// The text is placed to the left of the icon; together with the computed gap this puts
			// the icon at the right.
			aLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		}
		// The outer matte border draws a TEXT_COLOR line on the top, left and right but not the
		// bottom; the inner one pads 4 pixels on each side in the window background colour.
		Border border = new CompoundBorder(
			new MatteBorder(
				1,
				1,
				0,
				1,
				CollectionConfiguration.TEXT_COLOR),
			new MatteBorder(
				0,
				4,
				0,
				4,
				CollectionConfiguration.WINDOW_BACKGROUND));
		aLabel.setBorder(border);
		aLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		aLabel.setForeground(foreground);
		((LocaleAwareJLabel) aLabel).setFont("D_BUTTON_FONT");
		// The label must be opaque for its WINDOW_BACKGROUND to be painted behind the text.
		aLabel.setOpaque(true);
		((LocaleAwareJLabel) aLabel).setSize(225, "D_MENU_HEIGHT");
		return aLabel;
	}

	/**
	 * The overloads that take no colour use RULE_COLOR as the passive foreground; every overload
	 * ends in the ResourceBundleString array form.
	 */
	protected static JButton createSubMenuButton(String label, String action, ActionListener al)
	{
		return createSubMenuButton(new ResourceBundleString[] { new ValueString(label)}, action,
			CollectionConfiguration.RULE_COLOR, al);
	}

	protected static JButton createSubMenuButton(String label, String action, Color passiveFG, ActionListener al)
	{
		return createSubMenuButton(new ResourceBundleString[] { new ValueString(label)}, action,
			passiveFG, al);
	}

	protected static JButton createSubMenuButton(ResourceBundleString label, String action, ActionListener al)
	{
		return createSubMenuButton(new ResourceBundleString[] { label} , action,
			CollectionConfiguration.RULE_COLOR, al);
	}

	protected static JButton createSubMenuButton(ResourceBundleString label, String action, Color passiveFG, ActionListener al)
	{
		return createSubMenuButton(new ResourceBundleString[] { label} , action,
			passiveFG, al);
	}

	protected static JButton createSubMenuButton(ResourceBundleString[] label, String action, ActionListener al)
	{
		return createSubMenuButton(label, action, CollectionConfiguration.RULE_COLOR, al);
	}

	/**
	 * Builds the standard 225-pixel-wide sub-menu item as a RolloverButton; only the first colour
	 * comes from the caller, and all the others are fixed to TEXT_COLOR, WINDOW_BACKGROUND and
	 * HIGHLIGHT_COLOR.
	 */
	protected static JButton createSubMenuButton(ResourceBundleString[] label, String action, Color passiveFG, ActionListener al)
	{
		JButton aButton = new RolloverButton(label,passiveFG,
			CollectionConfiguration.TEXT_COLOR,
			CollectionConfiguration.TEXT_COLOR,
			CollectionConfiguration.TEXT_COLOR,
			CollectionConfiguration.WINDOW_BACKGROUND,
			CollectionConfiguration.TEXT_COLOR,
			CollectionConfiguration.TEXT_COLOR,
			CollectionConfiguration.TEXT_COLOR,
			CollectionConfiguration.WINDOW_BACKGROUND,
			CollectionConfiguration.TEXT_COLOR,
			CollectionConfiguration.HIGHLIGHT_COLOR,
			CollectionConfiguration.HIGHLIGHT_COLOR);
			// Stores DISABLED_COLOR under the "Button.disabledText" client property, for the code
			// that paints disabled text to read.
			aButton.putClientProperty("Button.disabledText",CollectionConfiguration.DISABLED_COLOR);

		((LocaleAwareJButton) aButton).setFont("D_BUTTON_FONT");
		aButton.setOpaque(true);
		// Focus painting is off, so a focused item shows no focus rectangle over its text.
		aButton.setFocusPainted(false);
		// This command string is what respondToAction and the menu handlers match on; init()
		// passes this menu as the listener for every item.
		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		((LocaleAwareJButton) aButton).setSize(225, "D_MENU_HEIGHT");
		aButton.setHorizontalAlignment(SwingConstants.LEFT);
		return aButton;
	}

	/**
	 * Creates a small sub-menu rollover button with the default width and no icon.
	 * @param label
	 * @param action
	 * @param al
	 * @return
	 */
	public static JButton createSmallSubMenuButton(String label, String action, ActionListener al)
	{
		// Passes no icon and no highlight; the width then defaults to 105 through the next
		// overload.
		return createSmallSubMenuButton(label, action, null , false, al);
	}

	/**
	 * Small sub-menu buttons default to 105 pixels wide when no width is given.
	 */
	public static JButton createSmallSubMenuButton(String label,
			String action,
			ImageIcon icon,
			boolean highlight,
			ActionListener al)
	{
		return createSmallSubMenuButton(label, action , icon , highlight, 105, al);
	}

	public static JButton createSmallSubMenuButton(String label, String action,ImageIcon icon, ActionListener al)
	{
		return createSmallSubMenuButton(label, action, icon , false, al);
	}

	/**
	 * Plain-text entry point that takes an explicit width; the text is wrapped as a ValueString.
	 */
	public static JButton createSmallSubMenuButton(String label, String action,ImageIcon icon,boolean highlight, int width, ActionListener al)
	{
		return createSmallSubMenuButton(new ResourceBundleString[]{new ValueString(label)},action,
				icon,highlight,width,al);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString label, String action, ActionListener al)
	{
		return createSmallSubMenuButton(new ResourceBundleString[]{label},action,
				null, false, al);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString[] label, String action, ActionListener al)
	{
		return createSmallSubMenuButton(label,action,null, false, al);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString label, String action, ImageIcon icon, boolean highlight,ActionListener al)
	{
		return createSmallSubMenuButton(new ResourceBundleString[]{label}, action, icon, highlight, al);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString[] label, String action, ImageIcon icon, ActionListener al)
	{
		return createSmallSubMenuButton(label, action, icon , false, al);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString[] label, String action, ImageIcon icon, boolean highlight, ActionListener al)
	{
		return createSmallSubMenuButton(label, action, icon , highlight, 105, al);
	}
	/**
	 * Builds a small rollover button with an optional highlight flag and optional icon, sized to
	 * the given width and D_MENU_HEIGHT, and styled in the window background and text colours.
	 */
	public static JButton createSmallSubMenuButton(ResourceBundleString[] label, String action, ImageIcon icon, boolean highlight, int width, ActionListener al)
	{
		JButton aButton = new RolloverButton(label,highlight)
		{
			// Each resize with an icon present runs determineIconTextGap against the new width
			// less 6 pixels, in the font the button paints with, before the new bounds are
			// applied.
			public void setBounds(int x, int y, int width, int height)
			{
				if(super.getIcon() != null)
				{
					if(InsightConstants.USE_RESOURCE_BUNDLE)
					{
						Font buttonFont = InsightResourceBundleManager.getInstance().
							getInsightResourceBundle().getFont("D_BUTTON_FONT");
						determineIconTextGap(getText(), (ImageIcon) getIcon(), buttonFont, width-6);
					}
					else
					{
						determineIconTextGap(getText(), (ImageIcon) getIcon(), CollectionConfiguration.BUTTON_FONT, width-6);
					}

				}
				super.setBounds(x, y, width, height);
			}

		 };

		// The icon is optional; when one is given, the text is placed to its left.
		if(icon != null)
		{
			aButton.setIcon(icon);
			aButton.setHorizontalTextPosition(SwingConstants.LEFT);
		}

		((LocaleAwareJButton) aButton).setFont("D_BUTTON_FONT");
		 aButton.setOpaque(true);
		 aButton.setFocusPainted(false);
		 aButton.setActionCommand(action);
		 aButton.addActionListener(al);

		// set color
		aButton.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		aButton.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJButton) aButton).setSize(width, "D_MENU_HEIGHT");
		aButton.setHorizontalAlignment(SwingConstants.LEFT);
		return aButton;
	}
	/**
	 * Plain-text form; the text becomes a ValueString.
	 */
	protected static JButton createMenuButton(String text, String action, ActionListener al)
	{
		return createMenuButton(new ValueString(text), action, al);
	}

	/**
	 * Creates a button for the left menu bar.
	 * @param text
	 * @param action
	 * @param al
	 * @return
	 */
	protected static JButton createMenuButton(ResourceBundleString text, String action, ActionListener al)
	{
		return createMenuButton(new ResourceBundleString [] { text } , action, al);
	}

	/**
	 * Builds a left-bar button 46 pixels wide with no margin and right-aligned text; it is
	 * transparent, and its frame appears only while the pointer is over it or while it is
	 * selected.
	 */
	protected static JButton createMenuButton(ResourceBundleString[] text, String action, ActionListener al)
	{
		JButton aButton = new LocaleAwareJButton(text) {
			/**
			 * @see javax.swing.AbstractButton#setSelected(boolean)
			 */
			public void setSelected(boolean b)
			{
				// super runs first, so isSelected already reports the new state when the mouse
				// listener below checks it.
				super.setSelected(b);
				// A selected button gets a 2-pixel white frame and an unselected one a 1-pixel
				// DISABLED_COLOR frame; painting the frame is then switched on or off to match.
				if(b)
				{
					setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.white));
				}
				else
				{
					setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, CollectionConfiguration.DISABLED_COLOR));
				}
				// the border is only painted while selected
				setBorderPainted(b);
			}
		};

		// apply Insight styles
		((LocaleAwareJButton) aButton).setFont("D_BUTTON_FONT");
		((LocaleAwareJButton) aButton).setSize(46, "D_MENU_HEIGHT");

		aButton.setMargin(new Insets(0, 0, 0, 0));
		aButton.setOpaque(false);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		// Gives hover feedback: the thin frame is painted while the pointer is over an enabled,
		// unselected button and hidden when it leaves, and selected buttons are skipped so leaving
		// them does not hide their white frame.
		aButton.addMouseListener(
			new MouseAdapter()
			{
				public void mouseEntered(MouseEvent e)
				{
					// The source check guards the cast, because the listener only knows it was
					// attached to a component.
					if(e.getSource() instanceof JButton)
					{
						JButton highlightButton = (JButton) e.getSource();
						if (!highlightButton.isSelected() && highlightButton.isEnabled())
						{
							highlightButton.setBorderPainted(true);
						}
					}
				}

				public void mouseExited(MouseEvent e)
				{
					if(e.getSource() instanceof JButton)
					{
						JButton highlightButton = (JButton) e.getSource();
						if(! highlightButton.isSelected() && highlightButton.isEnabled())
						{
							highlightButton.setBorderPainted(false);
						}
					}
				}
			});

		// Right alignment keeps the labels flush against the open menu to the right of the bar.
		aButton.setHorizontalAlignment(SwingConstants.RIGHT);
		// The starting border is the unselected one; init() and deselectMenus also turn off its
		// painting, so it shows only on hover until the button is selected.
		aButton.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, CollectionConfiguration.DISABLED_COLOR));
		return aButton;
	}

	/**
	 * Creates a menu button for the search menu.
	 * @param text
	 * @param action
	 * @param al
	 * @return
	 */
	protected static JButton createSearchMenuButton(String text, String action, ActionListener al)
	{
		// Plain-text form; the text is wrapped as a ValueString.
		return createSearchMenuButton(new ValueString(text), action, al);
	}

	protected static JButton createSearchMenuButton(ResourceBundleString text, String action, ActionListener al)
	{
		return createSearchMenuButton(new ResourceBundleString[] { text } , action, al);
	}

	/**
	 * Reuses the left-bar button, including its selection frame and hover listener, but makes it
	 * 48 pixels wide.
	 */
	protected static JButton createSearchMenuButton(ResourceBundleString[] text, String action, ActionListener al)
	{
		JButton aButton = createMenuButton(text, action, al);
		//nudge the button out a bit so the left-justified text
		//lines up with 'select fields', etc. menu buttons.
		((LocaleAwareJButton) aButton).setSize(48, "D_MENU_HEIGHT");
		// Turning off border painting here does not stop the hover listener from createMenuButton
		// from showing the frame while an enabled, unselected button is under the pointer.
		aButton.setBorderPainted(false);
		aButton.setFocusPainted(false);
		return aButton;
	}

	/**
	 * Builds an image-only button sized to its passive icon, with no border, fill, focus mark or
	 * margin, so only the icon images are visible.
	 */
	protected static JButton createRolloverButton(Icon passive, Icon rollover, String action, ActionListener al)
	{
		JButton aButton = new JButton(passive);
		aButton.setOpaque(false);

		aButton.setBorderPainted(false);

		aButton.setFocusPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setMargin(new Insets(0, 0, 0, 0));
		if (rollover != null)
		{
			aButton.setRolloverIcon(rollover);
		}
		if (passive != null)
		{
			// The pressed state reuses the passive image, so a click drops back from the rollover
			// image while the button is held.
			aButton.setPressedIcon(passive);
		}
		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		// Requires a non-null passive icon, because its width and height set the button's size.
		aButton.setSize(passive.getIconWidth(), passive.getIconHeight());
		aButton.setRolloverEnabled(true);

		return aButton;
	}

	/**
	 * Defaults to a width of 105 and left-aligned text.
	 */
	protected static JButton createRolloverButton(String label, String action, ActionListener al)
	{
		return createRolloverButton(label, action, 105, SwingConstants.LEFT, al);
	}

	protected static JButton createRolloverButton(String label, String action, int width, ActionListener al)
	{
		return createRolloverButton(label, action, width, SwingConstants.LEFT, al);
	}

	/**
	 * Text rollover button that replaces the passive look: when enabled it has a white 1-pixel
	 * frame over 2 pixels of black side padding, and when disabled the frame uses
	 * LinkEditorWindow.DISABLED_COLOR.
	 */
	protected static JButton createRolloverButton(String label, String action, int width, int hAlign, ActionListener al)
	{
		JButton aButton = new RolloverButton(new ValueString(label))
			{
				// setPassive is the RolloverButton hook for the resting state; the passive and
				// disabled colours it reads are the fields inherited from RolloverButton.
				protected void setPassive()
				{
					if(isEnabled())
					{
						setForeground(passiveForeground);
						setBackground(passiveBackground);
						setBorder(new CompoundBorder(
								new MatteBorder(1, 1, 1, 1, Color.white),
								new MatteBorder(0, 2, 0, 2, Color.black) ));
					}
					else
					{
						setForeground(disabledForeground);
						setBackground(disabledBackground);
						setBorder(new CompoundBorder(
								new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR),
								new MatteBorder(0, 2, 0, 2, Color.black) ));
					}
				}
			 };

		// Stores the same disabled colour as the frame under the "Button.disabledText" client
		// property, so disabled text and frame use one colour.
		aButton.putClientProperty("Button.disabledText",LinkEditorWindow.DISABLED_COLOR);
		aButton.setFont(CollectionConfiguration.BUTTON_FONT);
		aButton.setOpaque(true);
		aButton.setFocusPainted(false);
		aButton.setActionCommand(action);
		aButton.addActionListener(al);
		aButton.setSize(width, 10);
		aButton.setHorizontalAlignment(hAlign);
		return aButton;
	}

	/**
	 *  Attempt to assure that the specified menu content pane is correctly sizing all of its child
	 *  components.
	 *
	 *@param  pane  The menu content pane whose child components should be laid out.
	 */
	public static void doMenuContentLayout(Container pane)
	{
		// A null pane is ignored; if the pane has no JScrollPane child, nothing is moved either.
		if(pane != null)
		{
			Component[] comps = pane.getComponents();

			// First, assume that the most important child component is the JScrollPane;
			// attempt to find it in the menuContentPane's component list.
			JScrollPane scroller = null;
			// Only the first JScrollPane in child order is stretched; any later scroll panes are
			// treated like other children.
			for(int i = 0; comps != null && i < comps.length; i++)
			{
				if(comps[i] instanceof JScrollPane)
				{
					scroller = (JScrollPane) comps[i];
					break;
				}
			}

			// If the scroller is found...
			if(scroller != null)
			{
				// First, find existing components listed vertically below the scroller...
				List compsBelowScroller = new Vector(0);
				for(int i = 0; comps != null && i < comps.length; i++)
				{
					// A child counts as below the scroller only when its top is at or under the
					// scroller's bottom edge; children beside or overlapping it are left alone.
					if(comps[i] != scroller && scroller.getY()+scroller.getHeight() <= comps[i].getY())
					{
						compsBelowScroller.add(comps[i]);
					}
				}
				// Now, compute the union of the bounds of those components...
				Rectangle iBounds = SimpleComponent.getInnerBounds(pane);

				Insets insets = pane.getInsets();
				Rectangle compUnionBounds = null;
				for(int i = 0; i < compsBelowScroller.size(); i++)
				{
					Component aComp = (Component) compsBelowScroller.get(i);
					if(compUnionBounds == null)
					{
						compUnionBounds = aComp.getBounds();
					}
					else
					{
						compUnionBounds = compUnionBounds.union(aComp.getBounds());
					}
				}

				// With nothing below, a zero-size rectangle at the scroller's bottom makes the gap
				// 0, so the scroller stretches to the pane's bottom inset.
				if(compUnionBounds == null)
				{
					compUnionBounds = new Rectangle(iBounds.x, scroller.getY()+scroller.getHeight(), 0,0);
				}

				// Compute vSpacing -- the vertical gap between the bottom of the scroller and the
				// top of the compUnionBounds
				int vSpacing = compUnionBounds.y-scroller.getY()-scroller.getHeight();

				// Set the scroller to utilize the remaining panel space...
				scroller.setSize(scroller.getWidth(),
					pane.getHeight()-
					insets.bottom -
					compUnionBounds.height -
					vSpacing -
					scroller.getY());
				// The scroller's own children are laid out again at its new height.
				SimpleComponent.refreshLayout(scroller);

				// Vertically reposition components listed below the scroller...
				int oldY = compUnionBounds.y;
				// Example: pane 400 tall with a bottom inset of 12, scroller at y 50 and 200 tall,
				// one button at y 260 and 20 tall. The gap is 260 - 50 - 200 = 10, the new
				// scroller height is 400 - 12 - 20 - 10 - 50 = 308, newY is 50 + 308 + 10 = 368,
				// and the button moves down 108 to end at 388, which is exactly 400 - 12.
				int newY = scroller.getY()+scroller.getHeight()+vSpacing;
				int deltaY = newY-oldY;
				for(int i = 0; i < compsBelowScroller.size(); i++)
				{
					Component aComp = (Component) compsBelowScroller.get(i);
					// Every component below keeps its x and moves by the same amount, so their
					// spacing relative to each other is preserved.
					aComp.setLocation(aComp.getX(), aComp.getY()+deltaY);
				}
			}
		}
	}

	//**************************************************************//
	//****************  STATIC METHODS -- END  *********************//
	//**************************************************************//

	public static final String CMD_CANCEL = "cancel"; // pressed cancel
	/**
	 * These command strings, together with CMD_CANCEL, are compared by respondToAction before any
	 * menu handler is asked.
	 */
	public static final String CMD_DATA_MENU = "data-menu"; // pressed data menu button
	public static final String CMD_EDIT_MENU = "edit-menu"; // pressed edit menu button
	public static final String CMD_EXIT_PROGRAM = "exit-program"; // pressed exit button
	public static final String CMD_FILE_MENU = "file-menu"; // pressed file menu button
	public static final String CMD_GROUP_MENU = "group-menu"; // pressed group menu button
	public static final String CMD_HELP = "help"; // pressed help
	public static final String CMD_PRINT_MENU = "print-menu"; // pressed print menu button
	public static final String CMD_RETURN = "return"; // pressed return button
	public static final String CMD_SEARCH_MENU = "search-menu"; // pressed search menu button
	/**
	 * respondToAction forwards this command and CMD_SWITCH_TO_EDITOR straight to
	 * GroupWorkspace.editObjects and editSwitchToEditor.
	 */
	public static final String CMD_EDIT_OBJECTS = "edit-objects"; // edit objects
	public static final String CMD_SWITCH_TO_EDITOR = "switch-to-editor";

	// Some more insets, etc.
	protected static final int MENU_BAR_TOP_INSET = 13; // distance under title bar
	protected static final int MENU_BAR_LEFT_INSET = 6; // left inset of the left menu bar
	/**
	 * The width includes the left inset, so the bar's own panels are 54 - 6 = 48 pixels wide, the
	 * same as a search menu button.
	 */
	protected static final int MENU_BAR_WIDTH = 54; // width of left menu bar
	/**
	 * doLayout subtracts the title and footer heights, two divider heights and the top inset from
	 * the panel height to get the menu bar's height.
	 */
	protected static final int TITLE_BAR_HEIGHT = 19; // height of open menu title bar
	protected static final int FOOTER_BAR_HEIGHT = 20; // height of open menu footer bar
	protected static final int DIVIDER_HEIGHT = 1;
	/**
	 * With SPACING 0, the open menu starts right at x = MENU_BAR_WIDTH from the left inset.
	 */
	protected static final int SPACING = 0; // spacing between the left menu bar and the open menu
	protected static final int MENU_INSET = 10;
	/**
	 * Public padding for menu content: 12 pixels above and below and MENU_INSET at the sides, the
	 * same side inset used for the title and footer bars.
	 */
	public static final Border MENU_CONTENT_BORDER = new EmptyBorder(12, MENU_INSET, 12, MENU_INSET);

	// Images
	protected ImageIcon rolloverBox;
	/**
	 * Like the other box icons, loaded by init() through CoreUtilities.getIcon from the images/
	 * path.
	 */
	protected ImageIcon transparentBox;
	protected ImageIcon selectedBox;
	protected ImageIcon rolloverBigBox;
	protected ImageIcon transparentBigBox;
	protected ImageIcon selectedBigBox;
	protected ImageIcon disabledBox;

	/**
	 * The owning workspace; the window manager and the Insight instance are both reached through
	 * it.
	 */
	protected GroupWorkspace gWorkspace;

	 /**
	  * doLayout places menuBarBottom at its preferred height against the bottom of the menu bar
	  * area and gives menuBarTop the rest; moveMenuButtons decides which of the two holds the
	  * standard buttons.
	  */
	 protected JPanel menuBarTop;

	 protected JPanel menuBarBottom;

	 /**
	  * The nine standard left-bar buttons; moveMenuButtons always adds them in the order file,
	  * edit, group, data, search, print, return, help, exit.
	  */
	 protected JButton fileButton;

	 protected JButton editButton;

	 protected JButton groupButton;

	 protected JButton dataButton;

	 protected JButton searchButton;

	 protected JButton printButton;

	 protected JButton returnButton;

	 protected JButton helpButton;

	 protected JButton exitButton;

	/**
	 * Once updateReturnButton has enabled the return button, this flag keeps it enabled on later
	 * calls.
	 */
	protected boolean returnRemainEnabled;

	 // menu components
	 protected JPanel openMenuTitleBar;
	 /**
	  * The footer and content pane use BorderLayout, so the single component each is given fills
	  * its area.
	  */
	 protected JPanel openMenuFooterBar;
	 protected JPanel openMenuContentPane;

	 protected JLabel horizontalDivider1; // between openmenuTitleBar and openMenuContentPane
	 protected JLabel horizontalDivider2; // between openMenuContentPane and openMenuFooterBar
	 /**
	  * The last component passed to setMenuContent; doLayout lays it out again later when the
	  * content area changes size.
	  */
	 protected Container menuContentPane;

	// Message panel
	protected JPanel messagePanel;
	/**
	 * One title label reused by every setMenuTitle call that takes text; it is placed back into
	 * the title bar each time.
	 */
	protected JLabel messageBanner;
	private static final String MESSAGE_BANNER_STR = "";

	// File menu
	 protected JPanel fileMenuPanel;
	 /**
	  * Items of the File sub-menu; the order in which init() adds them is the order shown, and the
	  * PPT and keynote export items are added only on some platforms.
	  */
	 protected JButton fileOpenCollection;
	 protected JButton fileOpenGroup;
	 protected JButton fileNewGroup;
	 protected JButton fileSaveGroup;
	 protected JButton fileSaveAsGroup;
	 protected JButton fileSaveResultsAsNewGroup;
	 protected JButton fileSaveLocalGroup;
	 protected JButton fileDeleteGroup;
	 protected JButton fileEditVirtualCollection;
	 protected JButton fileEditPersonalCollection;
	 protected JButton fileLaunchPcWizard;
	 protected JButton fileDeletePersonalCollection;
	 protected JButton fileExportSelected;
	 protected JButton fileExportPresentationHtml;
	 protected JButton fileExportPresentationPpt;
	 protected JButton fileExportPresentationKeyn;

	 // Edit menu
	 protected JPanel editMenuPanel;
	 protected JButton editCopy;
	 protected JButton editCut;
	 protected JButton editPaste;
	 protected JButton editDelete;

	 // Group menu
	 protected JPanel groupMenuPanel;
	 protected JButton groupShowAll;
	 protected JButton groupShowSelected;
	 protected JButton groupSelectAll;
	 protected JButton groupSelectNone;
	 protected JButton groupSelectFields;
	 protected JButton groupSortBy;
	 protected JButton groupCreatePresentation;
	 protected JButton groupPlayPresentation;
	 protected JButton groupEditPresentation;
	 protected JButton groupDeletePresentation;
	 protected JButton groupCreateMultiviewImage;
	 protected JButton groupEditMultiviewImage;
	 protected JButton groupDeleteMultiviewImage;
	 protected JButton groupEditMultipageDocument;

	protected JPanel searchMenuPanel;
	/**
	 * Rebuilt by updateSearchMenu with one button per picked field; a button's index here is the
	 * number at the end of its "search-by-picked-field-" command.
	 */
	protected Vector searchPickButtons = new Vector();
	protected JButton searchByText;
	protected JButton searchByDataFields;

	protected JPanel printMenuPanel;
	protected JButton printImageData;
	protected JButton printThumbnails;
	protected JButton exportAsHTML;

	/**
	 *  The remote volume control and information panel.
	 */
	protected GroupWorkspaceRemoteControl remoteControl = null;

	/**
	 *  The audio player for the group workspace.
	 */
	protected GroupWorkspaceAudioViewer gwAudioViewer = null;

	/**
	 * Placed in the Group sub-menu; groupWindowActivated shows it only when it is enabled.
	 */
	protected JButton createRemoteLaunch;

	// additional menu handlers
	protected FileMenuHandler fileMenuHandler;
	/**
	 * Direct references to these handlers let the delegating methods below call them; they are
	 * also in menuHandlers, which respondToAction searches.
	 */
	protected OpenGroupHandler openGroupHandler;
	protected EditMenuHandler editMenuHandler;
	protected DataMenuHandler dataMenuHandler;
	protected SearchMenuHandler searchMenuHandler;
	// these are only kept in menuHandlers:
	// PrintExportHandler
	// RemoteLaunchHandler
	// GroupMenuHandler

	// the handler that last handled a command
	protected MenuHandler activeHandler;

	/**
	 * The list order sets priority: respondToAction gives a command to the first handler whose
	 * handleCommand returns true.
	 */
	protected List menuHandlers;

	/**
	 * Read once, when the menu is built, from the "debugxml" system property; when true, the
	 * keynote export items behave as they do on Mac OS X.
	 */
	private boolean debugXML = new Boolean(System.getProperty("debugxml","false")).booleanValue();

	/**
	 * Stores the workspace only; every button and panel field stays null until init() runs, so
	 * init() must be called before layout or any command.
	 */
	public GroupWorkspaceMenu(GroupWorkspace gw)
	{
		super(null); // null layout
		// The handler list exists from construction, so initMenuHandlers can append to it.
		menuHandlers = new Vector();
		setOpaque(false);
		gWorkspace = gw;
	}

	// Load images, initialize the menu components that need not change
	// Set color and other properties that need not change
	public void init()
	{
		// Load Images
		rolloverBox = CoreUtilities.getIcon("images/rollover-box.gif");
		// Each box image is loaded through CoreUtilities.getIcon from the images/ path.
		transparentBox = CoreUtilities.getIcon("images/passive-box.gif");
		selectedBox = CoreUtilities.getIcon("images/selected-box.gif");
		rolloverBigBox = CoreUtilities.getIcon("images/rollover-bigbox.gif");
		transparentBigBox = CoreUtilities.getIcon("images/passive-bigbox.gif");
		selectedBigBox = CoreUtilities.getIcon("images/selected-bigbox.gif");
		disabledBox = CoreUtilities.getIcon("images/disabled-box.gif");

		// USE_RESOURCE_BUNDLE chooses localized KeyString labels or fixed English text; both
		// branches give the same command strings, so the handlers work the same either way.
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			fileButton = createMenuButton(
					new ResourceBundleString[] { new KeyString("T_FILE") },
					CMD_FILE_MENU, this);
			editButton = createMenuButton(
					new ResourceBundleString[] { new KeyString("T_EDIT") },
					CMD_EDIT_MENU, this);
			groupButton = createMenuButton(
					new ResourceBundleString[] { new KeyString("T_GROUP") },
					CMD_GROUP_MENU, this);
			dataButton = createMenuButton(
					new ResourceBundleString[] { new KeyString("T_DATA") },
					CMD_DATA_MENU, this);
			searchButton = createMenuButton(
					new ResourceBundleString[] { new KeyString("T_SEARCH") },
					CMD_SEARCH_MENU, this);
			printButton = createMenuButton(
					new ResourceBundleString[] { new KeyString("T_PRINT") },
					CMD_PRINT_MENU, this);
			returnButton = createMenuButton(
					new ResourceBundleString[] { new KeyString("T_RETURN") },
					CMD_RETURN, this);
			helpButton = createMenuButton(
					new ResourceBundleString[] { new KeyString("T_HELP") },
					CMD_HELP, this);
			exitButton = createMenuButton(
					new ResourceBundleString[] { new KeyString("T_EXIT") },
					CMD_EXIT_PROGRAM, this);
		}
		else
		{
			fileButton = createMenuButton("file", CMD_FILE_MENU, this);
			editButton = createMenuButton("edit", CMD_EDIT_MENU, this);
			groupButton = createMenuButton("group", CMD_GROUP_MENU, this);
			dataButton = createMenuButton("data", CMD_DATA_MENU, this);
			searchButton = createMenuButton("search", CMD_SEARCH_MENU, this);
			printButton = createMenuButton("print", CMD_PRINT_MENU, this);
			returnButton = createMenuButton("return", CMD_RETURN, this);
			helpButton = createMenuButton("help", CMD_HELP, this);
			exitButton = createMenuButton("exit", CMD_EXIT_PROGRAM, this);
		}

		// Buttons start unselected; through the overridden setSelected this also gives each one
		// its thin unselected frame.
		fileButton.setSelected(false);
		editButton.setSelected(false);
		groupButton.setSelected(false);
		dataButton.setSelected(false);
		searchButton.setSelected(false);
		printButton.setSelected(false);
		exitButton.setSelected(false);

		// Border painting is then turned off for all nine buttons, so frames appear only on hover
		// or after selection.
		fileButton.setBorderPainted(false);
		editButton.setBorderPainted(false);
		groupButton.setBorderPainted(false);
		dataButton.setBorderPainted(false);
		searchButton.setBorderPainted(false);
		printButton.setBorderPainted(false);
		returnButton.setBorderPainted(false);
		helpButton.setBorderPainted(false);
		exitButton.setBorderPainted(false);

		// top panel that stays at top
		menuBarTop = new JPanel(new VerticalStackLayout());
		// make panels transparent
		menuBarTop.setOpaque(false);
		// bottom panel that stays at bottom
		menuBarBottom = new JPanel(new VerticalStackLayout());
		// make panels transparent
		menuBarBottom.setOpaque(false);
		// move all the buttons into the top panel initially
		moveMenuButtons(true);
		// locate the panels out of sight
		menuBarTop.setLocation(-1000, -1000);
		// Both bar panels start off-screen until the first doLayout gives them their real bounds.
		menuBarBottom.setLocation(-1000, -1000);

		// initialize components
		openMenuTitleBar = new JPanel(new BorderLayout(0, 0));
		Border openMenuTitleBarBorder = new EmptyBorder(0, MENU_INSET, 0, MENU_INSET);
		openMenuTitleBar.setBorder(openMenuTitleBarBorder);
		openMenuTitleBar.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		openMenuTitleBar.setOpaque(true);
		// The content pane uses BorderLayout, so the CENTER child added by setMenuContent fills
		// it.
		openMenuContentPane = new JPanel(new BorderLayout(0, 0));
		openMenuContentPane.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		openMenuContentPane.setOpaque(true);
		openMenuFooterBar = new JPanel(new BorderLayout(0, 0));
		Border openMenuFooterBarBorder = new EmptyBorder(0, MENU_INSET, 0, MENU_INSET);
		openMenuFooterBar.setBorder(openMenuFooterBarBorder);
		openMenuFooterBar.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		openMenuFooterBar.setOpaque(true);
		// The dividers are empty opaque labels; once doLayout makes them 1 pixel tall, their
		// RULE_COLOR background is the visible line.
		horizontalDivider1 = new JLabel();
		horizontalDivider1.setBackground(CollectionConfiguration.RULE_COLOR);
		horizontalDivider1.setOpaque(true);
		horizontalDivider2 = new JLabel();
		horizontalDivider2.setBackground(CollectionConfiguration.RULE_COLOR);
		horizontalDivider2.setOpaque(true);

		// add components to the GroupWorkspaceMenu
		add(menuBarTop);
		add(menuBarBottom);
		add(openMenuTitleBar);
		add(horizontalDivider1);
		add(openMenuContentPane);
		add(horizontalDivider2);
		add(openMenuFooterBar);

		// set up component properties
		messagePanel = new JPanel(null); // null layout
		// messagePanel has no layout manager; showMessage and playMedia place its children by
		// explicit coordinates inside this 10-pixel padding.
		Border pad10 = new EmptyBorder(10, 10, 10, 10);
		messagePanel.setBorder(pad10);
		messagePanel.setOpaque(false);

		// set up the messagePanel's subcomponents
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// A LocaleAwareJLabel lets setMenuTitle pass ResourceBundleString arrays straight
			// through; the plain JLabel branch is handled there by flattening the strings to one
			// text.
			messageBanner = new LocaleAwareJLabel(); // message goes here
			messageBanner.setForeground(CollectionConfiguration.TEXT_COLOR);
			((LocaleAwareJLabel)messageBanner).setFont("D_ALT_TITLE_FONT");
		}
		else
		{
			messageBanner = new JLabel(MESSAGE_BANNER_STR); // message goes here
			messageBanner.setForeground(CollectionConfiguration.TEXT_COLOR);
			messageBanner.setFont(CollectionConfiguration.ALT_TITLE_FONT);
		}

		// File menu buttons
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			fileOpenCollection = createSubMenuButton(
					new KeyString("T_OPEN_COLLECTION"),
					"open-collection", this);
			fileOpenGroup = createSubMenuButton(new KeyString("T_OPEN_GROUP"),
					"menu-open-group", this);
			fileNewGroup = createSubMenuButton(new KeyString("T_NEW_GROUP"),
					"new-group", this);
			fileSaveGroup = createSubMenuButton(new KeyString(
					"T_SAVE_GROUP"), "save-group", this);
			fileSaveAsGroup = createSubMenuButton(
					new KeyString("T_SAVE_GROUP_AS"),
					"save-as-group", this);
			fileSaveResultsAsNewGroup = createSubMenuButton(
					new KeyString("T_SAVE_RESULTS_AS_NEW_GROUP"),"save-results-as-group", this);
			fileDeleteGroup = createSubMenuButton(
					new KeyString("T_DELETE_GROUP"),
					"delete-group-prompt", this);
			fileEditVirtualCollection = createSubMenuButton(new KeyString("T_EDIT_VIRTUAL_COLLECTION"),
					"edit-virtual-collection", this);
			fileLaunchPcWizard = createSubMenuButton(new KeyString("T_LAUNCH_PERSONAL_COLLECTION_WIZARD"),
					"launch-pc-wizard", this);
			fileEditPersonalCollection = createSubMenuButton(
					new KeyString("T_EDIT_PERSONAL_COLLECTION"),
					"edit-pc", this);
			fileDeletePersonalCollection = createSubMenuButton(new KeyString("T_DELETE_PERSONAL_COLLECTION"),
					"delete-collection-prompt", this);
			fileExportSelected = createSubMenuButton(
					new KeyString("T_EXPORT_SELECTED"),
					"export-selected", this);
			fileExportPresentationHtml = createSubMenuButton(
					new KeyString("T_EXPORT_PRESENTATION_HTML"),
					"export-presentation-html", this);
			fileExportPresentationPpt = createSubMenuButton(
					new KeyString("T_EXPORT_PRESENTATION_PPT"),
					"export-presentation-ppt", this);
			fileExportPresentationKeyn = createSubMenuButton(
					new KeyString("T_EXPORT_PRESENTATION_KEYN"),
					"export-presentation-keyn", this);
		}
		else
		{
			fileOpenCollection = createSubMenuButton("open collection",
					"open-collection", this);
			fileOpenGroup = createSubMenuButton("open group", "menu-open-group", this);
			fileNewGroup = createSubMenuButton("new group", "new-group", this);
			fileSaveGroup = createSubMenuButton("save group", "save-group", this);
			fileSaveAsGroup = createSubMenuButton("save group as", "save-as-group", this);
			fileSaveResultsAsNewGroup = createSubMenuButton("save results as", "save-results-as-group", this);
			fileDeleteGroup = createSubMenuButton("delete group", "delete-group-prompt", this);
			fileEditVirtualCollection = createSubMenuButton("edit virtual collection", "edit-virtual-collection", this);
			fileLaunchPcWizard = createSubMenuButton("launch personal collection wizard", "launch-pc-wizard", this);
			fileEditPersonalCollection = createSubMenuButton(
				"edit personal collection", "edit-pc", this);
			fileDeletePersonalCollection = createSubMenuButton("delete personal collection", "delete-collection-prompt", this);
			fileExportSelected = createSubMenuButton("export selected", "export-selected", this);
			fileExportPresentationHtml = createSubMenuButton("export presentation to HTML", "export-presentation-html", this);
			fileExportPresentationPpt = createSubMenuButton("export presentation to PowerPoint", "export-presentation-ppt", this);
			fileExportPresentationKeyn = createSubMenuButton("export presentation to Keynote", "export-presentation-keyn", this);
		}
		// populate the panel
		fileMenuPanel = new SubMenuPanel(new VerticalStackLayout(), fileButton);
		// Each SubMenuPanel is tied to its left-bar button, and its setBounds moves it vertically
		// to line up with that button.
		Border borderFM = new EmptyBorder(0, MENU_INSET, 0, MENU_INSET);
		fileMenuPanel.setBorder(borderFM);
		fileMenuPanel.add(fileOpenCollection);
		fileMenuPanel.add(fileOpenGroup);
		fileMenuPanel.add(fileNewGroup);
		fileMenuPanel.add(fileSaveGroup);
		fileMenuPanel.add(fileSaveAsGroup);
		fileMenuPanel.add(fileSaveResultsAsNewGroup);
		fileMenuPanel.add(fileDeleteGroup);
		fileMenuPanel.add(fileEditVirtualCollection);
		fileMenuPanel.add(fileLaunchPcWizard);
		fileMenuPanel.add(fileEditPersonalCollection);
		fileMenuPanel.add(fileDeletePersonalCollection);
		fileMenuPanel.add(fileExportSelected);
		fileMenuPanel.add(fileExportPresentationHtml);
		// If we're on Windows or Mac OS X, add the PPT export option to the
		// menu.
		if(InsightConstants.EXECUTING_ON_WINDOWS
			|| InsightConstants.EXECUTING_ON_MAC_OS_X)
		{
			// fileExportPresentationPpt is in the menu only on Windows or Mac OS X;
			// groupWindowActivated tests the same condition before changing it.
			fileMenuPanel.add(fileExportPresentationPpt);
		}
		// If we're running on a Mac, add the keynote export option to the menu
		if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
		{
			// The keynote export item is in the menu only on Mac OS X or when debugXML is set.
			fileMenuPanel.add(fileExportPresentationKeyn);
		}

		// Edit menu buttons
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			editCopy = createSubMenuButton(
					new KeyString("T_COPY"),
					"edit-copy", this);
			editCut = createSubMenuButton(
					new KeyString("T_CUT"),
					"edit-cut", this);
			editPaste = createSubMenuButton(
					new KeyString("T_PASTE"),
					"edit-paste", this);
			editDelete = createSubMenuButton(
					new KeyString("T_DELETE"),
					"edit-delete", this);
		}
		else
		{
			editCopy = createSubMenuButton("copy",
					"edit-copy", this);
			editCut = createSubMenuButton("cut", "edit-cut", this);
			editPaste = createSubMenuButton("paste", "edit-paste", this);
			editDelete = createSubMenuButton("delete", "edit-delete", this);
		}
		// populate the panel
		editMenuPanel = new SubMenuPanel(new VerticalStackLayout(), editButton);
		Border borderEM = new EmptyBorder(0, MENU_INSET, 0, MENU_INSET);
		editMenuPanel.setBorder(borderEM);
		editMenuPanel.add(editCopy);
		editMenuPanel.add(editCut);
		editMenuPanel.add(editPaste);
		editMenuPanel.add(editDelete);

		// Group sub-menu buttons
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			groupShowAll = createSubMenuButton(new KeyString("T_SHOW_ALL"),
					"show-all", this);
			groupShowSelected = createSubMenuButton(
					new KeyString("T_SHOW_SELECTED"),
					"show-selected", this);
			groupSelectAll = createSubMenuButton(
					new KeyString("T_SELECT_VISIBLE"),
					"select-visible", this);
			groupSelectNone = createSubMenuButton(
					new KeyString("T_SELECT_NONE"),
					"select-none", this);
			groupSortBy = createSubMenuButton(
					new KeyString("T_SORT_BY"),
					"change-sort-fields", this);
			groupSelectFields = createSubMenuButton(
					new KeyString("T_CHANGE_THUMBNAIL_LABELS"),
					"change-caption-fields", this);
			groupCreatePresentation = createSubMenuButton(
					new KeyString("T_CREATE_PRESENTATION"),
					"create-presentation", this);
			groupPlayPresentation = createSubMenuButton(
					new KeyString("T_PLAY_PRESENTATION"),
					"play-presentation", this);
			groupEditPresentation = createSubMenuButton(
					new KeyString("T_EDIT_PRESENTATION"),
					"edit-presentation", this);
			groupDeletePresentation = createSubMenuButton(
					new KeyString("T_DELETE_PRESENTATION"),
					"delete-presentation-prompt", this);
			groupCreateMultiviewImage = createSubMenuButton(
					new KeyString("T_CREATE_MVI"),
					"create-multiview-image", this);
			groupDeleteMultiviewImage = createSubMenuButton(
					new KeyString("T_DELETE_MVI"),
					"delete-multiview-images-start", this);
			groupEditMultiviewImage = createSubMenuButton(
					new KeyString("T_EDIT_MVI"),
					"edit-multiview-image", this);
			groupEditMultipageDocument = createSubMenuButton(
					new KeyString("T_EDIT_MPD"),
					"edit-multipage-document", this);
			createRemoteLaunch = createSubMenuButton(
					new KeyString("T_CREATE_REMOTE_LAUNCH"),
					"create-remote-launch", this);
		}
		else
		{
			groupShowAll = createSubMenuButton("show all","show-all", this);
			groupShowSelected = createSubMenuButton(
					"show selected",
					"show-selected", this);
			groupSelectAll = createSubMenuButton(
					"select visible",
					"select-visible", this);
			groupSelectNone = createSubMenuButton(
					"select none",
					"select-none", this);
			groupSortBy = createSubMenuButton("sort by","change-sort-fields", this);
			groupSelectFields = createSubMenuButton(
					"change thumbnail labels",
					"change-caption-fields", this);
			groupCreatePresentation = createSubMenuButton("create presentation","create-presentation",this);
			groupPlayPresentation = createSubMenuButton("play presentation","play-presentation",this);
			groupEditPresentation = createSubMenuButton("edit presentation","edit-presentation",this);
			groupDeletePresentation = createSubMenuButton("delete presentation","delete-presentation-prompt",this);
			groupCreateMultiviewImage = createSubMenuButton("create multi-view","create-multiview-image", this);
			groupDeleteMultiviewImage = createSubMenuButton("delete multi-view","delete-multiview-images-start", this);
			groupEditMultiviewImage = createSubMenuButton("edit multi-view","edit-multiview-image", this);
			groupEditMultipageDocument = createSubMenuButton("edit multipage document","edit-multipage-document", this);
			createRemoteLaunch = createSubMenuButton("create remote launch","create-remote-launch",this);
		}
		// populate the panel
		groupMenuPanel = new SubMenuPanel(new VerticalStackLayout(), groupButton);
		Border borderGM = new EmptyBorder(0, MENU_INSET, 0, MENU_INSET);
		groupMenuPanel.setBorder(borderGM);
		// groupShowAll is created with the group items but is not added here; updateSearchMenu
		// puts it in the Search sub-menu.
		groupMenuPanel.add(groupShowSelected);
		groupMenuPanel.add(groupSelectAll);
		groupMenuPanel.add(groupSelectNone);
		groupMenuPanel.add(groupSelectFields);
		groupMenuPanel.add(groupSortBy);
		groupMenuPanel.add(createRemoteLaunch);
		groupMenuPanel.add(groupCreatePresentation);
		groupMenuPanel.add(groupPlayPresentation);
		groupMenuPanel.add(groupEditPresentation);
		groupMenuPanel.add(groupDeletePresentation);
		groupMenuPanel.add(groupCreateMultiviewImage);
		groupMenuPanel.add(groupEditMultiviewImage);
		groupMenuPanel.add(groupDeleteMultiviewImage);
		groupMenuPanel.add(groupEditMultipageDocument);

		// Search sub-menu buttons
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			searchByText = createSubMenuButton(new KeyString(
					"T_BY_KEYWORDS"),
					"search-by-text", this);
			searchByDataFields = createSubMenuButton(new KeyString(
					"T_BY_DATA_FIELDS"),
					"search-by-data-fields", this);
		}
		else
		{
			searchByText = createSubMenuButton("by keywords","search-by-text", this);
			searchByDataFields = createSubMenuButton("by data fields","search-by-data-fields", this);
		}
		// populate the panel
		searchMenuPanel = new SubMenuPanel(new VerticalStackLayout(), searchButton);
		// The Search sub-menu stays empty until updateSearchMenu fills it.
		Border borderSM = new EmptyBorder(0, MENU_INSET, 0, MENU_INSET);
		searchMenuPanel.setBorder(borderSM);

		// Print sub-menu buttons
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			printImageData = createSubMenuButton(
					new KeyString("T_PRINT_IMAGE_DATA"),
					"print-image-data", this);
			printThumbnails = createSubMenuButton(
					new KeyString("T_PRINT_THUMBNAILS"),
					"print-thumbnails", this);
			exportAsHTML = createSubMenuButton(
					new KeyString("T_EXPORT_AS_HTML"),
					"export-as-html", this);
		}
		else
		{
			printImageData = createSubMenuButton(
					"print image data",
					"print-image-data", this);
			printThumbnails = createSubMenuButton(
					"print thumbnails",
					"print-thumbnails", this);
			exportAsHTML = createSubMenuButton(
					"export as HTML",
					"export-as-html", this);
		}
		// populate the panel
		printMenuPanel = new SubMenuPanel(new VerticalStackLayout(), printButton);
		Border borderPM = new EmptyBorder(0, MENU_INSET, 0, MENU_INSET);
		printMenuPanel.setBorder(borderPM);
		printMenuPanel.add(printImageData);
		printMenuPanel.add(printThumbnails);
		printMenuPanel.add(exportAsHTML);

		// create all the menu handlers, adding them to the
		// menu handler container
		initMenuHandlers();

	}

	/**
	 * Creates one handler of each kind, each given this menu, in priority order; the print/export,
	 * remote-launch and group handlers are kept only in the list.
	 */
	protected void initMenuHandlers()
	{
		// File menu
		menuHandlers.add(fileMenuHandler = new FileMenuHandler(this)); 
		// Open group
		menuHandlers.add(openGroupHandler = new OpenGroupHandler(this));
		// Edit menu
		menuHandlers.add(editMenuHandler = new EditMenuHandler(this)); 
		// Group menu
		menuHandlers.add(new GroupMenuHandler(this));
		// Data menu
		menuHandlers.add(dataMenuHandler = new DataMenuHandler(this)); 
		// Search Menu
		menuHandlers.add(searchMenuHandler = new SearchMenuHandler(this)); 
		// Print and Export Menu
		menuHandlers.add(new PrintExportHandler(this)); 
		// the remote launch handler
		menuHandlers.add(new RemoteLaunchHandler(this));
	}
	
	
	//**************************************************************//
	//****************** ACTION METHODS -- BEGIN *******************//
	//**************************************************************//
	
	/**
	 *  update search sub-menu to pick up any changes to the selected search-pick-fields.
	 */
	public void updateSearchMenu()
	{
		// repopulate the panel
		searchMenuPanel.removeAll();
		// The fixed items go in first; the pick buttons built below are inserted ahead of them.
		searchMenuPanel.add(searchByText);
		searchMenuPanel.add(searchByDataFields);
		searchMenuPanel.add(groupShowAll);
		// The search handler is flushed before the old pick buttons are discarded and new ones
		// built.
		searchMenuHandler.flush();
		// re-insert the search-pick fields here...
		searchPickButtons.clear();
		// Each picked field from the workspace gets a button whose command ends in its array
		// index, so the third picked field gives "search-by-picked-field-2".
		FieldMapping[] pickedFieldMappings = getGroupWorkspace().getPickedFields();
		for(int i = 0; i < pickedFieldMappings.length; i++)
		{
			JButton searchPickButton;
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				// The bundle label is assembled from the "by" key, a space key and the field's
				// display name in lower case.
				searchPickButton = createSubMenuButton(
						new ResourceBundleString[]
						 {
								new KeyString("T_BY"),
								new KeyString("T_SPACE_CHAR"),
								new ValueString(pickedFieldMappings[i].getDisplayName().toLowerCase())
						 },
					"search-by-picked-field-" + i,
					this);
			}
			else
			{
				searchPickButton = createSubMenuButton("by " + pickedFieldMappings[i].getDisplayName().toLowerCase(),
					"search-by-picked-field-" + i,
					this);
			}
			searchPickButtons.addElement(searchPickButton);
		}
		if(searchPickButtons.size() > 0)
		{
			// Inserting at index 0 while walking backwards leaves the pick buttons at the top in
			// their original order: with A, B and C, C goes in first, then B before it, then A,
			// giving A, B, C and then the three fixed items.
			for(int i = searchPickButtons.size() - 1; i >= 0; i--)
			{
				JButton searchPickButton = (JButton) searchPickButtons.get(i);
				searchMenuPanel.add(searchPickButton, 0);
			}
		}
	}

	//**************************************************************//
	//******************* ACTION METHODS -- END ********************//
	//**************************************************************//

	//**************************************************************//
	//******************** MENU METHODS -- BEGIN *******************//
	//**************************************************************//

	protected void menuFile()
	{
		// Each menu method first deselects everything, which deactivates the active handler and
		// empties the open menu, then selects its own button and shows its panel.
		deselectMenus();
		fileButton.setSelected(true);
		setMenuContent(fileMenuPanel);
		fileMenuPanel.repaint();
	}

	/**
	 * All group-opening work is done by openGroupHandler; these four methods only forward to it.
	 */
	public GroupWindow openGroup(GroupAttributes ga)
	{
		return openGroupHandler.openGroup(ga);
	}

	public void openGroupFile(GroupAttributes ga)
	{
		openGroupHandler.openGroupFile(ga);
	}

	public void openLocalGroupFile(GroupAttributes ga)
	{
		openGroupHandler.openLocalGroupFile(ga);
	}

	public void openGroupFileNow(ImageGroupFile igf, GroupAttributes ga)
	{
		openGroupHandler.openGroupFileNow(igf, ga);
	}

	protected void menuEdit()
	{
		deselectMenus();
		editButton.setSelected(true);
		setMenuContent(editMenuPanel);
		editMenuPanel.repaint();
	}

	public void editDelete()
	{
		editMenuHandler.editDelete();
	}

	protected void menuGroup()
	{
		deselectMenus();
		groupButton.setSelected(true);
		setMenuContent(groupMenuPanel);
		groupMenuPanel.repaint();
	}

	/**
	 * Unlike the file, edit, group, search and print menus, the data menu is built and shown
	 * entirely by DataMenuHandler.
	 */
	protected void menuData()
	{
		dataMenuHandler.menuData();
	}

	public void updateData(GroupThumbnail thumb)
	{
		dataMenuHandler.updateData(thumb);
	}

	public GroupThumbnail getCurrentThumbnail()
	{
		return dataMenuHandler.getCurrentThumbnail();
	}

	public void menuSearch()
	{
		deselectMenus();
		searchButton.setSelected(true);
		// The panel shows whatever the last updateSearchMenu call put in it.
		setMenuContent(searchMenuPanel);
		// repaint the content pane
		searchMenuPanel.repaint();
	}

	protected void searchByDataFieldsDone(GroupWindow gw)
	{
		searchMenuHandler.searchByDataFieldsDone(gw);
	}

	protected void menuPrint()
	{
		deselectMenus();
		printButton.setSelected(true);
		setMenuContent(printMenuPanel);
		printMenuPanel.repaint();
	}

	/**
	 * Return leaves the group workspace for the media workspace through Insight.
	 */
	protected void menuReturn()
	{
		getInsight().goToMediaWorkspace();
	}

	protected void menuHelp()
	{
		// Help opens the page named by CollectionConfiguration.HELP_GROUP in a browser.
		InsightHelper.launchBrowser(CollectionConfiguration.HELP_GROUP);
	}

	//**************************************************************//
	//********************* MENU METHODS -- END ********************//
	//**************************************************************//

	//**************************************************************//
	//***************** INTERACTION METHODS -- BEGIN ***************//
	//**************************************************************//
	
	/**
	 * updates the menu items to match the state of
	 * the given GroupWindow
	 */
	public void groupWindowActivated(GroupWindow gw)
	{
		// fileExportSelected is shown only when EXPORT_MAX_RESOLUTION is non-negative and
		// serverSupportsJtips is false. It is then enabled for a window whose selection is
		// non-empty and has export-source permission, or whose selection contains images; a null
		// window leaves it disabled.
		if(  CollectionConfiguration.EXPORT_MAX_RESOLUTION >= 0		
		  && !getInsight().serverSupportsJtips()
		  )
		{
			fileExportSelected.setVisible(true);
			fileExportSelected.setEnabled(gw != null
				&& (  (!gw.isSelectionEmpty() && gw.hasExportSourcePermission())
					|| gw.selectionContainsImages()));
		}
		else
		{
			fileExportSelected.setVisible(false);
		}

		// These items are set even with no window; opening or creating a group is blocked while
		// the window manager is full.
		fileOpenCollection.setEnabled(true);
		fileOpenGroup.setEnabled(!getGroupWindowManager().isFull());
		fileNewGroup.setEnabled(!getGroupWindowManager().isFull());
		
		// Every rule below needs a window; with a null window the remaining items keep whatever
		// state they already had.
		if(gw != null)
		{
			// These suffixes are used only by the plain-text branch; three selected images give "
			// (3 selected image" followed by Insight.pluralize's suffix for 3 and a closing
			// parenthesis.
			StringBuffer append = new StringBuffer("");
			if(!gw.isSelectionEmpty())
			{
				append.append("  (" + gw.getSelectionSize()
					+ " selected image"
					+ (Insight.pluralize(gw.getSelectionSize()))
					+ ")");
			}
			StringBuffer pasteAppend = new StringBuffer("");
			if(!Insight.clipboard.isEmpty())
			{
				pasteAppend.append("  (" + Insight.clipboard.size()
					+ " image"
					+ (Insight.pluralize(Insight.clipboard.size()))
					+ " in clipboard)");
			}
			// FIXME: to append strings of unfixed length, unique id and rb must know what
			// numbers designate plural, and what numbers singular; this is NOT true for several
			// languages, so the clean, minimal solution is to only collate STATIC strings...
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				if(!gw.isSelectionEmpty())
				{
					// The plural key is chosen for any count other than 1; this branch is reached
					// only with a non-empty selection, so 1 gives T_SELECTED_IMAGE and 2 or more
					// give T_SELECTED_IMAGES.
					boolean plural = (gw.getSelectionSize() != 1);
					
					((LocaleAwareJButton) editCopy).setText(
						new ResourceBundleString[]
						{
							new KeyString("T_COPY"),
							// "  (27 select images)..."
							new ValueString("  (" + gw.getSelectionSize() + " "),
							new KeyString(
								(plural ? "T_SELECTED_IMAGES" : "T_SELECTED_IMAGE")),
							new ValueString(")")
						});
					((LocaleAwareJButton) editDelete).setText(
						new ResourceBundleString[]
						{
							new KeyString("T_DELETE"),
							new ValueString("  (" + gw.getSelectionSize() + " "),
							new KeyString(
								(plural ? "T_SELECTED_IMAGES" : "T_SELECTED_IMAGE")),
							new ValueString(")")
						});
					((LocaleAwareJButton) editCut).setText(
						new ResourceBundleString[]
						{
							new KeyString("T_CUT"),
							new ValueString("  (" + gw.getSelectionSize() + " "),
							new KeyString(
								(plural ? "T_SELECTED_IMAGES" : "T_SELECTED_IMAGE")),
							new ValueString(")")
						});
				}
				else
				{
					((LocaleAwareJButton) editCopy).setText(new KeyString("T_COPY"));
					((LocaleAwareJButton) editDelete).setText(new KeyString("T_DELETE"));
					((LocaleAwareJButton) editCut).setText(new KeyString("T_CUT"));
				}
				// The paste label adds the clipboard count the same way, with T_IMAGE only for
				// exactly one image.
				if(!Insight.clipboard.isEmpty())
				{
					((LocaleAwareJButton) editPaste).setText(
						new ResourceBundleString[]
						{
							new KeyString("T_PASTE"),
							// "  (27 images in clipboard)"
							new ValueString("  (" + Insight.clipboard.size() + " "),
							new KeyString(Insight.clipboard.size() != 1
								?  "T_IMAGES" : "T_IMAGE"),
							new KeyString("T_SPACE_CHAR"),
							new KeyString("T_IN_CLIPBOARD"),
							new ValueString(")")
						});
				}
				else
				{
					((LocaleAwareJButton) editPaste).setText(new KeyString("T_PASTE"));
				}
			}
			else
			{
				// Plain-text labels append the suffixes built above; an empty suffix leaves the
				// bare word.
				editCopy.setText("copy" + append);
				editDelete.setText("delete" + append);
				editCut.setText("cut" + append);
				editPaste.setText("paste" + pasteAppend);
			}
			// The editable branch needs a window that is not read-only and whose group's
			// VCGroupVCID equals "NA"; any other value, or a read-only window, takes the branch
			// further down.
			if(!gw.isReadOnly() && gw.getGroupAttributes().getVCGroupVCID().equals(
					"NA"))
			{
				// File menu
				fileSaveAsGroup.setEnabled(true);
				fileSaveGroup.setEnabled(true);
				GroupAttributes ga = gw.getGroupAttributes();
				// Delete permission depends on the group type. Local-disk groups can always be
				// deleted. User server groups can be deleted when Insight allows deletion in that
				// user group, or else when the current user created the image group file.
				// Collection server groups follow canDeleteDbGroups, and any other type leaves the
				// item as it was.
				if(ga.getGroupType() == GroupAttributes.LOCAL_DISK_GROUP)
				{
					fileDeleteGroup.setEnabled(true);
				}
				else if(ga.getGroupType() == GroupAttributes.USER_SERVER_GROUP)
				{
					if(getInsight().canDeleteFromUserGroup(
							ga.getUserGroupName(), ga.getUserGroupCodeKey()))
					{
						fileDeleteGroup.setEnabled(true);
					}
					else
					{
						fileDeleteGroup.setEnabled(
							gw.getMultiGroupInfo().getImageGroupFile()
								.hasSameCreator(
									getInsight().getInsightUsername(),
									getInsight().getInsightPassword()));
					}
				}
				else if(ga.getGroupType() == GroupAttributes.COLLECTION_SERVER_GROUP)
				{
					fileDeleteGroup.setEnabled(getInsight().canDeleteDbGroups());
				}
				// Edit menu
				editCopy.setEnabled(!gw.isSelectionEmpty());
				editCut.setEnabled(!gw.isSelectionEmpty());
				editDelete.setEnabled(!gw.isSelectionEmpty());
				editPaste.setEnabled(!Insight.clipboard.isEmpty());
				// Group menu
				groupCreatePresentation.setEnabled(true);
				groupCreatePresentation.setVisible(true);
				// if presentations present
				if(gw.isPresentationSelected())
				{
					groupPlayPresentation.setEnabled(true);
					groupPlayPresentation.setVisible(true);
					// File menu
					fileExportPresentationHtml.setEnabled(true);
					fileExportPresentationHtml.setVisible(true);
					if(  InsightConstants.EXECUTING_ON_WINDOWS
					  || InsightConstants.EXECUTING_ON_MAC_OS_X)
					{
						fileExportPresentationPpt.setEnabled(true);
						fileExportPresentationPpt.setVisible(true);
					}
					if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
					{
						fileExportPresentationKeyn.setEnabled(true);
						fileExportPresentationKeyn.setVisible(true);
					}
					groupEditPresentation.setEnabled(true);
					groupEditPresentation.setVisible(true);
					groupDeletePresentation.setEnabled(true);
					groupDeletePresentation.setVisible(true);
				}
				// no presentations present
				else
				{
					// Without a selected presentation, play, edit and delete are hidden, while the
					// export items are only disabled and stay visible.
					groupPlayPresentation.setEnabled(false);
					groupPlayPresentation.setVisible(false);
					// File menu
					fileExportPresentationHtml.setEnabled(false);
					if(  InsightConstants.EXECUTING_ON_WINDOWS
					  || InsightConstants.EXECUTING_ON_MAC_OS_X)
					{
						fileExportPresentationPpt.setEnabled(false);
					}
					if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
					{
						fileExportPresentationKeyn.setEnabled(false);
					}
					groupEditPresentation.setEnabled(false);
					groupEditPresentation.setVisible(false);
					groupDeletePresentation.setEnabled(false);
					groupDeletePresentation.setVisible(false);
				}
			}
			else // read-only and/or virtual collection
			{
				// presentation creating disabled
				groupCreatePresentation.setEnabled(false);
				// In a read-only or virtual-collection window, creating presentations is hidden;
				// playing and exporting still follow the presentation selection, and editing and
				// deleting are hidden either way.
				groupCreatePresentation.setVisible(false);
				
				// if presentations present
				if(gw.isPresentationSelected())
				{
					groupPlayPresentation.setEnabled(true);
					groupPlayPresentation.setVisible(true);
					// File menu
					fileExportPresentationHtml.setEnabled(true);
					fileExportPresentationHtml.setVisible(true);
					if(  InsightConstants.EXECUTING_ON_WINDOWS
					  || InsightConstants.EXECUTING_ON_MAC_OS_X)
					{
						fileExportPresentationPpt.setEnabled(true);
						fileExportPresentationPpt.setVisible(true);
					}
					if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
					{
						fileExportPresentationKeyn.setEnabled(true);
						fileExportPresentationKeyn.setVisible(true);
					}
				}
				// no presentations present
				else
				{
					groupPlayPresentation.setEnabled(false);
					groupPlayPresentation.setVisible(false);
					// File menu
					fileExportPresentationHtml.setEnabled(false);
					if(  InsightConstants.EXECUTING_ON_WINDOWS
					  || InsightConstants.EXECUTING_ON_MAC_OS_X)
					{
						fileExportPresentationPpt.setEnabled(false);
					}
					if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
					{
						fileExportPresentationKeyn.setEnabled(false);
					}
				}
				// presentation editing disabled
				groupEditPresentation.setEnabled(false);
				groupEditPresentation.setVisible(false);
				groupDeletePresentation.setEnabled(false);
				groupDeletePresentation.setVisible(false);
				
				// File menu
				fileSaveAsGroup.setEnabled(false);
				// Here saving is allowed only for virtual-collection groups, whose ID is not "NA";
				// a plain read-only group cannot be saved.
				if(!gw.getGroupAttributes().getVCGroupVCID().equals(
						"NA"))
				{
					fileSaveGroup.setEnabled(true);
				}
				else
				{
					fileSaveGroup.setEnabled(false);
				}
				fileDeleteGroup.setEnabled(false);
				// Edit menu
				editCopy.setEnabled(! gw.isSelectionEmpty());
				// Cut, delete and paste would change the group, so they are off in this branch;
				// copy still follows the selection.
				editCut.setEnabled(false);
				editDelete.setEnabled(false);
				editPaste.setEnabled(false);
			}
			
			// Saving results needs search parameters and fewer than 1000 thumbnails: 999 enables
			// the item and 1000 disables it.
			fileSaveResultsAsNewGroup.setEnabled(gw.searchParametersSet()
				&& gw.getTotalThumbnailCount() < 1000);

			// Personal-collection items are hidden unless the user may edit personal collections;
			// the wizard test reads the first selected collection, so at least one must be
			// selected.
			if(Insight.canEditPersonalCollections())
			{
				// the PC wizard depends on the first selected collection
				if(((TrinityCollectionInfo)
					CollectionConfiguration.SELECTED_COLLECTIONS.get(0)).
						isCanCreatePersonalCollections())
				{
					fileLaunchPcWizard.setEnabled(true);
					fileLaunchPcWizard.setVisible(true);
				}
				else
				{
					fileLaunchPcWizard.setEnabled(false);
					fileLaunchPcWizard.setVisible(false);
				}
				if(Insight.canEditPersonalCollection(
						CollectionConfiguration.getFirstSelectedCollection()))
				{
					fileEditPersonalCollection.setVisible(true);
					fileEditPersonalCollection.setEnabled(true);
				}
				else
				{
					fileEditPersonalCollection.setVisible(false);
					fileEditPersonalCollection.setEnabled(false);
				}
				if(Insight.canDeletePersonalCollection(
						CollectionConfiguration.getFirstSelectedCollection()))
				{
					fileDeletePersonalCollection.setVisible(true);
					fileDeletePersonalCollection.setEnabled(true);
				}
				else
				{
					fileDeletePersonalCollection.setVisible(false);
					fileDeletePersonalCollection.setEnabled(false);
				}
			}
			else
			{
				fileLaunchPcWizard.setEnabled(false);
				fileLaunchPcWizard.setVisible(false);
				fileEditPersonalCollection.setVisible(false);
				fileEditPersonalCollection.setEnabled(false);
				fileDeletePersonalCollection.setVisible(false);
				fileDeletePersonalCollection.setEnabled(false);
			}
			// Virtual-collection editing is visible when allowed but disabled while the window
			// manager is full, like opening a group.
			if(Insight.canEditVirtualCollections())
			{
				fileEditVirtualCollection.setVisible(true);
				fileEditVirtualCollection.setEnabled(!getGroupWindowManager().isFull());
			}
			else
			{
				fileEditVirtualCollection.setVisible(false);
				fileEditVirtualCollection.setEnabled(false);
			}
			// if read-only and NOT a collection group
			boolean readOnlyNonCollectionGroup
				= gw.isReadOnly() && !gw.getMultiGroupInfo().isCollectionGroup();
			// the following enable/disable logic for the MultiView menu items is
			// similar to that used to enable/disable the multi-page document menu
			// items...
			// createMultiviewImage item.
			if(InsightConstants.MULTI_VIEWS_ENABLED
					&& getInsight().canEditMultiviewImages()
					&& !gw.isSelectionEmpty()
					&& !gw.selectionContainsMultipageDocuments()
					&& !gw.selectionContainsAudio()
					&& !gw.selectionContainsVideo()
					&& !gw.selectionContainsQtvr()
					&& !gw.selectionContainsMisc()
					&& !readOnlyNonCollectionGroup)
			{
				// Creating a multi-view needs the feature flag and permission, a non-empty
				// selection with no multipage documents, audio, video, QTVR or misc media, and a
				// window that is not a read-only non-collection group; multi-views already in the
				// selection do not block it.
				groupCreateMultiviewImage.setEnabled(true);
				groupCreateMultiviewImage.setVisible(true);
			}
			else
			{
				groupCreateMultiviewImage.setEnabled(false);
				groupCreateMultiviewImage.setVisible(false);
			}
			// editMultiviewImage item.
			if(InsightConstants.MULTI_VIEWS_ENABLED
					&& getInsight().canEditMultiviewImages()
					&& !gw.isSelectionEmpty()
					&& !gw.selectionContainsAudio()
					&& !gw.selectionContainsVideo()
					&& !gw.selectionContainsQtvr()
					&& !gw.selectionContainsMisc()
					&& !gw.selectionContainsMultipageDocuments()
					&& gw.selectionContainsMultiviewImages()
					&& !readOnlyNonCollectionGroup)
			{
				// Editing needs at least one selected multi-view as well; count 1 picks the
				// singular label key and any other count the plural.
				int count = gw.getSelectedMultiviewImageCount();
				// make the label's pluralization match the number of selected thumbs.
				if(InsightConstants.USE_RESOURCE_BUNDLE)
				{
					((LocaleAwareJButton) groupEditMultiviewImage).
						setText(new ResourceBundleString[]
						{ new KeyString(count == 1
								? "T_EDIT_MVI"
								: "T_EDIT_MVI_PLURAL") });
				}
				else
				{
					groupEditMultiviewImage.setText(new StringBuffer(
						"edit multi-view").append(
							Insight.pluralize(count)).toString());
				}
				groupEditMultiviewImage.setEnabled(true);
				groupEditMultiviewImage.setVisible(true);
			}
			else
			{
				groupEditMultiviewImage.setEnabled(false);
				groupEditMultiviewImage.setVisible(false);
			}

			// deleteMultiviewImage item.
			if(InsightConstants.MULTI_VIEWS_ENABLED
					&& getInsight().canEditMultiviewImages()
					&& !gw.isSelectionEmpty()
					&& !gw.selectionContainsAudio()
					&& !gw.selectionContainsVideo()
					&& !gw.selectionContainsQtvr()
					&& !gw.selectionContainsMisc()
					&& !gw.selectionContainsMultipageDocuments()
					&& gw.selectionContainsMultiviewImages()
					&& !readOnlyNonCollectionGroup)
			{
				// Deleting multi-views uses exactly the same conditions as editing them, with the
				// label chosen from the selected multi-view count in the same way.
				int count = gw.getSelectedMultiviewImageCount();
				// make the label's pluralization match the number of selected
				// thumbs.
				if(InsightConstants.USE_RESOURCE_BUNDLE)
				{
					((LocaleAwareJButton) groupDeleteMultiviewImage)
							.setText(new ResourceBundleString[]
							{ new KeyString(count == 1
									? "T_DELETE_MVI"
									: "T_DELETE_MVI_PLURAL") });
				}
				else
				{
					groupDeleteMultiviewImage.setText(new StringBuffer(
							"delete multi-view").append(
									Insight.pluralize(count)).toString());
				}
				groupDeleteMultiviewImage.setEnabled(true);
				groupDeleteMultiviewImage.setVisible(true);
			}
			else
			{
				groupDeleteMultiviewImage.setEnabled(false);
				groupDeleteMultiviewImage.setVisible(false);
			}

			// editMultipageDocument item.
			if(InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED
					&& getInsight().canEditMultipageDocuments()
					&& !gw.isSelectionEmpty()
					&& !gw.selectionContainsAudio()
					&& !gw.selectionContainsVideo()
					&& !gw.selectionContainsQtvr()
					&& !gw.selectionContainsMisc()
					&& gw.selectionContainsMultipageDocuments()
					&& !gw.selectionContainsMultiviewImages())
			{
				// Editing multipage documents needs selected multipage documents and no
				// multi-views; unlike the multi-view items, the read-only non-collection test is
				// not applied here.
				int count = gw.getSelectedMultipageDocumentsCount();
				if (InsightConstants.USE_RESOURCE_BUNDLE)
				{
					// make the label's pluralization match the number of selected
					// thumbs.
					((LocaleAwareJButton) groupEditMultipageDocument) .setText(new ResourceBundleString[]
					{
						new KeyString((count==1) ? "T_EDIT_MPD" : "T_EDIT_MPD_PLURAL")
					});
				}
				else
				{
					groupEditMultipageDocument.setText(new StringBuffer("edit multi-page documents").append(Insight.pluralize(count)).toString());
				}
				groupEditMultipageDocument.setEnabled(true);
				groupEditMultipageDocument.setVisible(true);
			}
			else
			{
				groupEditMultipageDocument.setEnabled(false);
				groupEditMultipageDocument.setVisible(false);
			}
			// Group menu
			groupShowSelected.setEnabled(!gw.isSelectionEmpty());
			gw.getLastSelection();
			// Print menu
			printImageData.setEnabled(!gw.isSelectionEmpty());
			// if export is allowed and selection isn't empty
			if(getInsight().canExportAsHtml())
			{
				// HTML export is shown only when Insight allows it, and is then enabled only with
				// a selection.
				exportAsHTML.setEnabled(!gw.isSelectionEmpty());
				exportAsHTML.setVisible(true);
			}
			// else, export is disabled...
			else
			{
				exportAsHTML.setEnabled(false);
				exportAsHTML.setVisible(false);
			}
			
			// if presentation exports are disabled, hide them on the
			// file menu, too.
			if(CollectionConfiguration.PRESENTATION_EXPORT_MAX_RESOLUTION == 0)
			{
				// A PRESENTATION_EXPORT_MAX_RESOLUTION of 0 hides every presentation export,
				// overriding what the branches above set.
				fileExportPresentationHtml.setEnabled(false);
				fileExportPresentationHtml.setVisible(false);
				if(InsightConstants.EXECUTING_ON_WINDOWS
					|| InsightConstants.EXECUTING_ON_MAC_OS_X)
				{
					fileExportPresentationPpt.setEnabled(false);
					fileExportPresentationPpt.setVisible(false);
				}
				if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
				{
					fileExportPresentationKeyn.setEnabled(false);
					fileExportPresentationKeyn.setVisible(false);
				}
			}
			// These platform checks run after all branches, so the PPT item stays hidden on other
			// platforms and the keynote item stays hidden off Mac OS X unless debugXML is set,
			// whatever ran before.
			if(!InsightConstants.EXECUTING_ON_WINDOWS
				&& !InsightConstants.EXECUTING_ON_MAC_OS_X)
			{
				fileExportPresentationPpt.setEnabled(false);
				fileExportPresentationPpt.setVisible(false);
			}
			// keynote export should enable/disable like the others
			if(!debugXML && !InsightConstants.EXECUTING_ON_MAC_OS_X)
			{
				fileExportPresentationKeyn.setEnabled(false);
				fileExportPresentationKeyn.setVisible(false);
			}
			// A busy window disables every item that would change, save or export the group; this
			// runs after all earlier rules, so the busy state wins.
			if(gw.isBusy())
			{
				fileSaveAsGroup.setEnabled(false);
				fileSaveGroup.setEnabled(false);
				fileDeleteGroup.setEnabled(false);
				fileExportPresentationHtml.setEnabled(false);
				if(InsightConstants.EXECUTING_ON_WINDOWS
					|| InsightConstants.EXECUTING_ON_MAC_OS_X)
				{
					fileExportPresentationPpt.setEnabled(false);
				}
				if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
				{
					fileExportPresentationKeyn.setEnabled(false);
				}
				fileSaveResultsAsNewGroup.setEnabled(false);
				editCut.setEnabled(false);
				editDelete.setEnabled(false);
				editPaste.setEnabled(false);
				groupShowSelected.setEnabled(false);
				groupCreatePresentation.setEnabled(false);
				groupPlayPresentation.setEnabled(false);
				groupEditPresentation.setEnabled(false);
				groupDeletePresentation.setEnabled(false);
				groupCreateMultiviewImage.setEnabled(false);
				groupEditMultiviewImage.setEnabled(false);
				groupDeleteMultiviewImage.setEnabled(false);
			}
			// Group menu buttons
			groupShowAll.setEnabled(!gw.isBusy());
			// Browsing, selection and sort items depend only on the busy state, so they come back
			// as soon as the window is idle.
			groupSelectAll.setEnabled(!gw.isBusy());
			groupSelectNone.setEnabled(!gw.isBusy());
			groupSelectFields.setEnabled(!gw.isBusy());
			groupSortBy.setEnabled(!gw.isBusy());
			// only if exactly one collection is selected and it has a remote launch base URL
			createRemoteLaunch.setEnabled(InsightUtilities.isNonEmpty(
					CollectionConfiguration.SELECTED_COLLECTIONS)
				&& CollectionConfiguration.SELECTED_COLLECTIONS.size()==1
				&& InsightUtilities.isNonEmpty(
				((TrinityCollectionInfo)
				   CollectionConfiguration.SELECTED_COLLECTIONS.get(0))
					.getRemoteLaunchBaseUrl()));
			
			// The item is visible exactly when enabled, which needs exactly one selected
			// collection whose remote launch base URL is non-empty.
			createRemoteLaunch.setVisible(createRemoteLaunch.isEnabled());
			// Search menu buttons
			for(int i = 0; searchPickButtons != null && i < searchPickButtons.size(); i++)
			{
				((JButton) searchPickButtons.elementAt(i)).setEnabled(!gw.isBusy());
			}
			searchByText.setEnabled(!gw.isBusy());
			searchByDataFields.setEnabled(!gw.isBusy());
		}
	}
	
	/**
	 * Null or empty commands are ignored; any other command takes the same path as a button press.
	 */
	public void cancelButtonActivated(String cancelCommand)
	{
		if(InsightUtilities.isNonEmpty(cancelCommand))
		{
			respondToAction(cancelCommand);
		}
	}

	public void submitButtonActivated(String submitCommand)
	{
		if(InsightUtilities.isNonEmpty(submitCommand))
		{
			respondToAction(submitCommand);
		}
	}

	/**
	 * A CommandTimer's own command replaces the event's action command, so a timer can fire menu
	 * commands the same way buttons do.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = "";
		if (e.getSource() instanceof CommandTimer)
		{
			command = ((CommandTimer) e.getSource()).getCommand();
		}
		else
		{
			command = e.getActionCommand();
		}
		respondToAction(command);
	}

	/**
	 * The single dispatcher for every command; the wait cursor is shown for the whole dispatch and
	 * the menu is repainted at the end.
	 */
	public void respondToAction(String cmd)
	{
		debugOut ("Received action: " + cmd);
		getInsight().showWaitCursor(true);
		// Exit goes through fileMenuHandler.promptNextModified rather than ending the program
		// directly.
		if(cmd.equals(CMD_EXIT_PROGRAM))
		{
			// exit program
			fileMenuHandler.promptNextModified(1);
		}
		else if(cmd.equals(CMD_CANCEL))
		{
			// Cancel closes the open menu and deactivates the current handler.
			deselectMenus();
		}
		else if(cmd.equals(CMD_FILE_MENU))
		{
			menuFile();
		}
		else if(cmd.equals(CMD_EDIT_MENU))
		{
			menuEdit();
		}
		else if(cmd.equals(CMD_GROUP_MENU))
		{
			menuGroup();
		}
		else if(cmd.equals(CMD_DATA_MENU))
		{
			menuData();
		}
		else if(cmd.equals(CMD_SEARCH_MENU))
		{
			menuSearch();
		}
		else if(cmd.equals(CMD_PRINT_MENU))
		{
			menuPrint();
		}
		else if(cmd.equals(CMD_RETURN))
		{
			menuReturn();
		}
		else if(cmd.equals(CMD_HELP))
		{
			menuHelp();
		}
		else if (cmd.equals(CMD_EDIT_OBJECTS))
		{
			getGroupWorkspace().editObjects();
		}
		else if (cmd.equals(CMD_SWITCH_TO_EDITOR))
		{
			getGroupWorkspace().editSwitchToEditor();
		}
		else
		{
			// the first handler that accepts the command becomes the active one
			for(int i = 0; menuHandlers != null && i < menuHandlers.size(); i++)
			{
				MenuHandler handler = (MenuHandler) menuHandlers.get(i);
				if(handler.handleCommand(cmd))
				{
					// The accepting handler is remembered so deselectMenus can call its
					// handlerDeactivated; a command no handler accepts changes nothing but still
					// repaints.
					activeHandler = handler;
					break;
				}
			}
		}
		// just repaint the entire menu
		Repainter.repaintImmediately(this);
		// The wait cursor is cleared only after the synchronous repaint.
		getInsight().showWaitCursor(false);
	}

	//**************************************************************//
	//******************** ACTION METHODS -- END *******************//
	//**************************************************************//


	//**************************************************************//
	//*********************** LAYOUT METHODS -- BEGIN **************//
	//**************************************************************//

	public void doLayout()
	{
		// The panel has no layout manager, so every child is positioned here by hand inside the
		// insets.
		Insets insets = getInsets();
		int xPos = insets.left;
		int yPos = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		if(menuBarTop != null && menuBarBottom != null)
		{
			// Example with no insets and a height of 600: the menu bar area starts at x 6 and y 19
			// + 1 + 13 = 33, is 54 - 6 = 48 wide, and is 600 - 19 - 20 - 2 - 13 = 546 tall.
			Rectangle menuBarBounds = new Rectangle(xPos + MENU_BAR_LEFT_INSET, insets.top + TITLE_BAR_HEIGHT + DIVIDER_HEIGHT + MENU_BAR_TOP_INSET, MENU_BAR_WIDTH - MENU_BAR_LEFT_INSET, height - TITLE_BAR_HEIGHT - FOOTER_BAR_HEIGHT - 2 * DIVIDER_HEIGHT - MENU_BAR_TOP_INSET);
			// place the bottom panel at the lowest place possible
			menuBarBottom.setSize(menuBarBottom.getPreferredSize());
			// The bottom panel keeps its preferred height and ends at the bottom of that area, so
			// in the example its top is at 33 + 546 minus its height.
			menuBarBottom.setBounds(menuBarBounds.x, menuBarBounds.y + (menuBarBounds.height) - menuBarBottom.getHeight(), menuBarBounds.width, menuBarBottom.getHeight());
			menuBarBottom.doLayout();
			// The top panel fills from the top of the area down to the bottom panel; after
			// setTopMenuButtons this space holds the custom buttons.
			menuBarTop.setBounds(menuBarBounds.x, menuBarBounds.y, menuBarBounds.width, menuBarBottom.getY() - menuBarBounds.y);
			menuBarTop.doLayout();
		}

		if(openMenuTitleBar != null && openMenuContentPane != null && openMenuFooterBar != null)
		{
			// The open menu starts right of the bar at x 54 plus the left inset, with a title bar
			// 19 pixels tall across the remaining width.
			openMenuTitleBar.setLocation(xPos + MENU_BAR_WIDTH + SPACING, yPos);
			openMenuTitleBar.setSize(width - openMenuTitleBar.getX(), TITLE_BAR_HEIGHT);
			openMenuTitleBar.doLayout();
			horizontalDivider1.setBounds(openMenuTitleBar.getX(), openMenuTitleBar.getY() + openMenuTitleBar.getHeight(), openMenuTitleBar.getWidth(), DIVIDER_HEIGHT);
			// openMenuFooterBar is fixed height, but reacts to panelwidth
			openMenuFooterBar.setSize(openMenuTitleBar.getWidth(), FOOTER_BAR_HEIGHT);
			// The footer is placed FOOTER_BAR_HEIGHT above the inner height, with the dividers
			// then set just under the title bar and just over the footer.
			openMenuFooterBar.setLocation(openMenuTitleBar.getX(), height - openMenuFooterBar.getHeight());
			openMenuFooterBar.doLayout();
			horizontalDivider2.setBounds(openMenuFooterBar.getX(), openMenuFooterBar.getY() - DIVIDER_HEIGHT, openMenuFooterBar.getWidth(), DIVIDER_HEIGHT);

			Dimension oldContentSize = openMenuContentPane.getSize();
			// The content pane fills the space between the two dividers; in the 600-pixel example
			// it starts at y 20 and is 579 - 19 - 1 = 559 tall.
			openMenuContentPane.setBounds(
				horizontalDivider1.getX(),
				horizontalDivider1.getY() + horizontalDivider1.getHeight(),
				horizontalDivider1.getWidth(),
				horizontalDivider2.getY() - horizontalDivider1.getY() - horizontalDivider1.getHeight() );
			openMenuContentPane.doLayout();

			// if the content area changed size, lay out the menu content again
			if(menuContentPane != null
					&& (oldContentSize.width != openMenuContentPane.getWidth()
					|| oldContentSize.height != openMenuContentPane.getHeight()))
			{
				// defer relayout until reconfigured
				SwingUtilities.invokeLater(new Runnable()
					{
						// The relayout runs later on the event queue, after this layout pass has
						// set the new size, and is queued only when the content area's size
						// actually changed.
						public void run()
						{
							menuContentPane.doLayout();
						}
					});
			}
		}

	}

	public GroupWorkspace getGroupWorkspace()
	{
		return gWorkspace;
	}

	/**
	 * Both lookups go through the owning workspace, so they reflect its current window manager and
	 * Insight instance.
	 */
	public GroupWindowManager getGroupWindowManager()
	{
		return gWorkspace.getGroupWindowManager();
	}

	public Insight getInsight()
	{
		return gWorkspace.getInsight();
	}

	//**************************************************************//
	//*********************** LAYOUT METHODS -- END ****************//
	//**************************************************************//

	//**************************************************************//
	//********************* UTILITY METHODS -- BEGIN ***************//
	//**************************************************************//

	/**
	 *  Gets the 'File' menu button.
	 *
	 *@return    The file menu Button.
	 */
	public JButton getFileMenuButton()
	{
		return fileButton;
	}

	/**
	 *  Gets the 'Edit' menu button.
	 *
	 *@return    The edit menu Button.
	 */
	public JButton getEditMenuButton()
	{
		return editButton;
	}

	/**
	 *  Gets the 'Paste' button.
	 *
	 *@return    The paste Button.
	 */
	public JButton getEditPasteButton()
	{
		return editPaste;
	}

	/**
	 *  Gets the 'Group' menu button.
	 *
	 *@return    The group menu Button.
	 */
	public JButton getGroupMenuButton()
	{
		return groupButton;
	}

	/**
	 *  Gets the 'Data' menu button.
	 *
	 *@return    The data menu Button.
	 */
	public JButton getDataMenuButton()
	{
		return dataButton;
	}

	/**
	 *  Gets the 'Search' menu button.
	 *
	 *@return    The search menu Button.
	 */
	public JButton getSearchMenuButton()
	{
		return searchButton;
	}

	/**
	 *  Gets the 'Print' menu button.
	 *
	 *@return    The print menu Button.
	 */
	public JButton getPrintMenuButton()
	{
		return printButton;
	}

	/**
	 *  Gets the 'Return' menu button.
	 *
	 *@return    The return menu Button.
	 */
	public JButton getReturnMenuButton()
	{
		return returnButton;
	}

	/**
	 *  Gets the 'Help' menu button.
	 *
	 *@return    The help menu Button.
	 */
	public JButton getHelpMenuButton()
	{
		return helpButton;
	}

	/**
	 *  Gets the exit menu button.
	 *
	 *@return    The exit menu Button.
	 */
	public JButton getExitMenuButton()
	{
		return exitButton;
	}

	/**
	 *  Sets the title of the open menu.
	 *
	 *@param  title  The new menuTitle value.
	 */
	public void setMenuTitle(String title)
	{
		setMenuTitle(title, false);
	}

	/**
	 *  Sets the title of the open menu.
	 *
	 *@param  title        The new menuTitle value.
	 *@param  forceRepaint  Should we force a repaint immediately?
	 */
	public void setMenuTitle(String title, boolean forceRepaint)
	{
		setMenuTitle(new ResourceBundleString[] {new ValueString(title)}, forceRepaint);
	}

	 public void setMenuTitle(ResourceBundleString[] rbsTitle)
	 {
	 	setMenuTitle(rbsTitle,false);
	 }
	
	public void setMenuTitle(ResourceBundleString[] rbsTitle, boolean forceRepaint)
	{
		// The title bar is cleared first so the banner becomes its only child, replacing any
		// component set through setMenuTitle(JComponent).
		openMenuTitleBar.removeAll();
		// A LocaleAwareJLabel takes the string parts as they are; a plain JLabel gets the single
		// string built by constructFinalString.
		if(messageBanner instanceof LocaleAwareJLabel)
		{
			((LocaleAwareJLabel)messageBanner).setText(rbsTitle);
		}
		else
		{
			messageBanner.setText(InsightResourceBundleManager.constructFinalString(rbsTitle));
		}
		
		openMenuTitleBar.add(messageBanner, BorderLayout.CENTER);
		openMenuTitleBar.doLayout();
		openMenuTitleBar.repaint();
		
		// forceRepaint paints the title bar immediately, on top of the repaint already queued.
		if(forceRepaint)
		{
			Repainter.repaintImmediately(openMenuTitleBar);
		}
	}

	/**
	 * Sets the title of the open menu to a JComponent
	 *
	 * @param comp The JComponent for the title bar.
	 */
	public void setMenuTitle(JComponent comp)
	{
		// Puts any component in the title bar in place of the banner; null leaves the title bar
		// empty.
		openMenuTitleBar.removeAll();
		if(comp != null)
		{
			openMenuTitleBar.add(comp, BorderLayout.CENTER);
		}
		openMenuTitleBar.doLayout();
		openMenuTitleBar.repaint();
	}

	/**
	 * Sets the font for the menu title.
	 * @param font The title font.
	 */
	public void setMenuTitleFont(Font font)
	{
		// The font goes to the banner even while another component fills the title bar; it shows
		// the next time a text title is set.
		messageBanner.setFont(font);
		messageBanner.doLayout();
		messageBanner.repaint();
	}

	/**
	 *  Sets the title font for the menu title.
	 *
	 *@param  font  The new titleFont value.
	 */
	public void setMenuTitleFont(String font)
	{
		// Only a LocaleAwareJLabel banner takes a font key; with a plain JLabel the key is
		// ignored, though the label is still laid out and repainted.
		if(messageBanner instanceof LocaleAwareJLabel)
		{
			((LocaleAwareJLabel)messageBanner).setFont(font);
		}
		messageBanner.doLayout();
		messageBanner.repaint();
	}

	/**
	 *  Main display area of each menu.
	 *
	 *@param  menuContent  Menu content.
	 */
	public void setMenuContent(JComponent menuContent)
	{
		// The content pane holds one component at a time; the new one is remembered for the later
		// relayout in doLayout.
		openMenuContentPane.removeAll();
		openMenuContentPane.add(menuContent, BorderLayout.CENTER);
		openMenuContentPane.doLayout();
		openMenuContentPane.repaint();
		// remember the content pane for later use by the GroupWorkspaceMenu's relayout
		menuContentPane = menuContent;
	}

	public void setMenuFooter(JComponent footerBarContent)
	{
		openMenuFooterBar.removeAll();
		// The footer also holds a single component that fills it.
		openMenuFooterBar.add(footerBarContent, BorderLayout.CENTER);
		openMenuFooterBar.doLayout();
		openMenuFooterBar.repaint();
	}

	/**
	 * Moves the standard menu buttons to the bottom and puts the given buttons at the top.
	 * NOTE : Only entries that are Components are added.
	 * @param   topMenuButtons List
	 */
	public void setTopMenuButtons(List topMenuButtons)
	{
		// The standard buttons move to the bottom panel, entries that are not Components are
		// skipped, and a null list just moves the buttons; the layout is redone at once.
		moveMenuButtons(false);
		for(int i=0; topMenuButtons != null && i < topMenuButtons.size(); i++)
		{
			if(topMenuButtons.get(i) instanceof Component)
			{
				menuBarTop.add((Component)topMenuButtons.get(i));
			}
		}
		doLayout();
	}

	// put all standard menu buttons into either the top or the bottom menu bar panel
	protected void moveMenuButtons(boolean toTop)
	{
		// Both panels are emptied first, which also drops any custom buttons from
		// setTopMenuButtons, so calling this with true, as deselectMenus does, restores the
		// standard bar.
		menuBarTop.removeAll();
		menuBarBottom.removeAll();
		JPanel panelToFill = toTop ? menuBarTop : menuBarBottom;
		panelToFill.add(fileButton);
		panelToFill.add(editButton);
		panelToFill.add(groupButton);
		panelToFill.add(dataButton);
		panelToFill.add(searchButton);
		panelToFill.add(printButton);
		panelToFill.add(returnButton);
		panelToFill.add(helpButton);
		panelToFill.add(exitButton);
	}

	/**
	 * The return button is enabled when the latch is set or a media workspace with open media
	 * exists; once enabled the latch is set and nothing here clears it, so the button stays
	 * enabled after the media closes.
	 */
	public void updateReturnButton()
	{
		returnButton.setEnabled(returnRemainEnabled ||
			(getInsight().getMediaWorkspace() != null
			&& getInsight().getMediaWorkspace().isMediaOpen()) );
		if(returnButton.isEnabled())
		{
			returnRemainEnabled = true;
		}
	}

	public void activateMenus()
	{
		// With no active window only file, return, help and exit stay usable and the
		// group-dependent file and search items are disabled; otherwise every top-level button is
		// enabled. Either way updateReturnButton runs last and may disable return again.
		GroupWindow activeWindow = getGroupWindowManager().getActiveWindow();
		if(activeWindow == null)
		{
			deselectMenus();
			fileButton.setEnabled(true);
			editButton.setEnabled(false);
			groupButton.setEnabled(false);
			dataButton.setEnabled(false);
			searchButton.setEnabled(false);
			printButton.setEnabled(false);
			returnButton.setEnabled(true);
			helpButton.setEnabled(true);
			exitButton.setEnabled(true);
			// File menu
			fileSaveAsGroup.setEnabled(false);
			fileSaveGroup.setEnabled(false);
			fileSaveResultsAsNewGroup.setEnabled(false);
			fileDeleteGroup.setEnabled(false);
			fileExportSelected.setEnabled(false);
			// Search menu
			searchByText.setEnabled(false);
			searchByDataFields.setEnabled(false);
			for(int i=0;searchPickButtons != null && i<searchPickButtons.size();i++)
			{
				((JButton)searchPickButtons.get(i)).setEnabled(false);
			}
		}
		else
		{
			fileButton.setEnabled(true);
			editButton.setEnabled(true);
			groupButton.setEnabled(true);
			dataButton.setEnabled(true);
			searchButton.setEnabled(true);
			printButton.setEnabled(true);
			returnButton.setEnabled(true);
			helpButton.setEnabled(true);
			exitButton.setEnabled(true);
			searchByText.setEnabled(true);
			searchByDataFields.setEnabled(true);
			for(int i=0;searchPickButtons != null && i<searchPickButtons.size();i++)
			{
				((JButton)searchPickButtons.get(i)).setEnabled(true);
			}
		}
		updateReturnButton();
	}

	public void deactivateMenus()
	{
		// Only the top-level buttons are disabled; sub-menu items keep their state for when the
		// menus come back.
		fileButton.setEnabled(false);
		editButton.setEnabled(false);
		groupButton.setEnabled(false);
		dataButton.setEnabled(false);
		searchButton.setEnabled(false);
		printButton.setEnabled(false);
		returnButton.setEnabled(false);
		helpButton.setEnabled(false);
		exitButton.setEnabled(false);
	}

	public void deselectMenus()
	{
		// Closes any media player and the workspace's hierarchy interface before the open menu is
		// cleared.
		removeMediaPlayer();
		getGroupWorkspace().removeHierarchyInterface();
		// deactivate the current handler
		if(activeHandler != null)
		{
			// The handler is told it is deactivated before the reference is dropped, so each
			// handler sees at most one deactivation for each time it was activated.
			activeHandler.handlerDeactivated();
		}
		// we have no handler
		activeHandler = null;
		moveMenuButtons(true);
		// Insight's applicationState is reset to 0 each time the menus are deselected.
		getInsight().applicationState = 0;
		fileButton.setSelected(false);
		editButton.setSelected(false);
		groupButton.setSelected(false);
		dataButton.setSelected(false);
		searchButton.setSelected(false);
		printButton.setSelected(false);
		exitButton.setSelected(false);
		fileButton.setBorderPainted(false);
		editButton.setBorderPainted(false);
		groupButton.setBorderPainted(false);
		dataButton.setBorderPainted(false);
		searchButton.setBorderPainted(false);
		printButton.setBorderPainted(false);
		returnButton.setBorderPainted(false);
		helpButton.setBorderPainted(false);
		exitButton.setBorderPainted(false);
		// clear out the components!
		openMenuTitleBar.removeAll();
		// All three open-menu areas are emptied and the layout is redone, leaving only the left
		// bar visible.
		openMenuContentPane.removeAll();
		openMenuFooterBar.removeAll();
		doLayout();
	}

	public void reselectMenus()
	{
	}

    // single button, horizontal layout
    protected void showMessage(String message, String title, JButton button)
    {
    	// The plain-string forms pass no third button and no extra component, and use the
    	// side-by-side layout.
    	showMessage(message, title, button, null, null, null, false);
    }

    // two buttons, horizontal layout
    protected void showMessage(String message, String title, JButton button1, JButton button2)
    {
    	showMessage(message, title, button1, button2, null, null, false);
    }

    // two buttons and an auxiliary component, horizontal layout
    protected void showMessage(String message, String title, JButton button1, JButton button2, JComponent aComp)
    {
    	showMessage(message, title, button1, button2, null, aComp, false);
    }
 
     protected void showMessage(
    		ResourceBundleString [] rbsMessage,
    		ResourceBundleString [] rbsTitle,
    		JButton button1)
     {
		// The bundle forms pass no descriptions; without three buttons and a vertical flag, the
		// side-by-side layout is used.
		showMessage(rbsMessage, rbsTitle,
			null, button1, null, null,
			null, null, null, false);
     }

    protected void showMessage(ResourceBundleString [] rbsMessage,
    		ResourceBundleString [] rbsTitle,
    		JButton button1,
    		JButton button2)
    {
    	showMessage(rbsMessage, rbsTitle, null, button1, null, button2, null, null, null, false);
    }

    // horizontal layout, with aComp
    protected void showMessage(ResourceBundleString [] rbsMessage,
    		ResourceBundleString [] rbsTitle,
    		JButton button1, JButton button2,
    		JComponent aComp)
    {
    	showMessage(rbsMessage, rbsTitle, null, button1, null, button2, null, null, aComp, false);
    }

    // no aComp, no descriptions
    protected void showMessage(ResourceBundleString [] rbsMessage,
    		ResourceBundleString [] rbsTitle,
    		JButton button1, JButton button2, JButton button3, boolean verticalStack)
    {
    	showMessage(rbsMessage, rbsTitle, null, button1, null, button2, null, button3, null, verticalStack);
    }

    // plain strings, no descriptions
    protected void showMessage(String message, String title, JButton button1, JButton button2, JButton button3,
			JComponent aComp, boolean verticalStack)
	{
		// Wraps the message and title as single ValueString arrays and passes no descriptions.
		showMessage(new ResourceBundleString [] { new ValueString((message)) } ,
			new ResourceBundleString [] { new ValueString((title)) },
			null, button1, null,
			button2, null, button3, aComp, verticalStack);
	}

    /**
     * Shows a message with described buttons; always uses the vertical layout.
     * @param   rbsMessage the message text
     * @param   rbsTitle the menu title
     * @param   description1 text above button1
     * @param   button1 the first button
     * @param   description2 text above button2
     * @param   button2 the second button
     * @param   description3 text above button3
     * @param   button3 the third button
     * @param   verticalStack ignored
     */
    protected void showMessage(
    		ResourceBundleString [] rbsMessage,
    		ResourceBundleString [] rbsTitle,
    		ResourceBundleString [] description1, JButton button1,
    		ResourceBundleString [] description2, JButton button2,
    		ResourceBundleString [] description3, JButton button3, boolean verticalStack)
    {
    	showMessage(rbsMessage, rbsTitle,
    		description1, button1, description2, button2, description3, button3, null, true);
    }

    // creates a description label with the given bounds and adds it to the message panel
    protected InsightHtmlLabel createButtonDescription(ResourceBundleString [] description, Font font, int left, int top, int width, int height)
	{
		// Builds a wrapped HTML description at the given left, top and width; its height shrinks
		// to the preferred height at that width.
		String descMessage = InsightResourceBundleManager.constructFinalString(
			description);
		InsightHtmlLabel.setTextAppearance(font,
			CollectionConfiguration.TEXT_COLOR);
		InsightHtmlLabel descLabel =
			new InsightHtmlLabel(descMessage);
		descLabel.setBounds(left, top, width, height);
		// The label is laid out at its final width before its preferred height is read, so the
		// height reflects wrapped text.
		descLabel.doLayout();
		descLabel.setSize(descLabel.getWidth(),
			   descLabel.getPreferredSize().height);
		messagePanel.add(descLabel);
		return descLabel;
	}

    /**
     * Shows a message in the open menu.
     * @param   rbsMessage the message text
     * @param   rbsTitle the menu title
     * @param   description1 text above button1 (vertical layout only)
     * @param   button1 the first button
     * @param   description2 text above button2 (vertical layout only)
     * @param   button2 the second button
     * @param   description3 text above button3 (vertical layout only)
     * @param   button3 the third button
     * @param   aComp comp to be added below the message before the buttons and descriptions
     * @param   verticalStack if true, descriptions and buttons are stacked vertically at full width.
     * If false and not all three buttons are given, the buttons are placed side by side below the message.
     */
    protected void showMessage(
    		ResourceBundleString [] rbsMessage,
    		ResourceBundleString [] rbsTitle,
    		ResourceBundleString [] description1, JButton button1,
    		ResourceBundleString [] description2, JButton button2,
    		ResourceBundleString [] description3, JButton button3,
    		JComponent aComp, boolean verticalStack)
    {
		// Deselecting first deactivates the current handler and clears the open menu before the
		// message replaces it.
		deselectMenus();
		setMenuTitle(rbsTitle);
		// setMenuContent lays out the content pane at once, so messagePanel already has its final
		// size when it is measured below.
		setMenuContent(messagePanel);

		// the message panel has no layout manager, so everything is placed manually
		InsightResourceBundle irb =
			InsightResourceBundleManager.getInstance().
			getInsightResourceBundle();
		// The text font always comes from the resource bundle's D_TEXT_FONT, whatever
		// USE_RESOURCE_BUNDLE says.
		Font newFont = irb.getFont("D_TEXT_FONT");

		String newMessage = InsightResourceBundleManager.constructFinalString(
			rbsMessage);
		InsightHtmlLabel.setTextAppearance(newFont,
			CollectionConfiguration.TEXT_COLOR);
		InsightHtmlLabel label =
			new InsightHtmlLabel(newMessage);

		// Components left from a previous message or media player are removed before the new ones
		// are placed.
		messagePanel.removeAll();
		messagePanel.setLayout(null);

		Insets insets = messagePanel.getInsets();
		int width = messagePanel.getWidth() - insets.left
			- insets.right;
		int height = messagePanel.getHeight() - insets.top
			- insets.bottom;

		int spacing = 10;
		// The message label is laid out at full width with a temporary height of 100, then shrunk
		// to its preferred height.
		label.setBounds(insets.left, insets.top, width, 100);
		label.doLayout();
		label.setSize(label.getWidth(), label.getPreferredSize().height);
		messagePanel.add(label);

		// yPos tracks the next free row, 10 pixels below whatever was placed last.
		int yPos = (label.getY() + label.getHeight()) + spacing;
		// add the optional auxiliary component under the message
		if(aComp != null)
		{
			// The extra component is centred using its current size: in a panel 400 wide, a
			// 200-wide component starts at x 100.
			aComp.setLocation((width - aComp.getWidth()) / 2, yPos);
			yPos = (aComp.getY() + aComp.getHeight()) + spacing;
			messagePanel.add(aComp);
		}

		// horizontal layout; descriptions are not shown
		if (!verticalStack && (button1 == null || button2 == null || button3 == null))
		{
		    if (button1 != null)
		    {
			    // Buttons are 105 wide; with a 10-pixel inset the first spans 10 to 115 and the
			    // second starts at 130, leaving a 15-pixel gap.
			    button1.setBounds(insets.left, yPos, 105,
				 button1.getHeight());
			    messagePanel.add(button1);
		    }
		    if(button2 != null)
		    {
				button2.setBounds(130,
					yPos, 105, button2
					.getHeight());
				messagePanel.add(button2);
		    }
		    if(button3 != null)
		    {
				// The third button sits 4 pixels under the first, so this path expects button1 to
				// be set too.
				button3.setBounds(insets.left,
					button1.getY() + button1.getHeight() + 4, button3.getWidth(), button3
					.getHeight());
				messagePanel.add(button3);
		    }
		}
		else // vertical array; buttons from top to bottom,
			 // each preceded by its description if given.
		{
			if(description1 != null)
			{
			    // Each description is sized and spaced from button1's height, so button1 must be
			    // set whenever any description is given.
			    int vSpace = (int)(button1.getHeight() * 1.0);
			    InsightHtmlLabel descLabel1 = createButtonDescription(description1, newFont, insets.left, yPos + vSpace, width, button1.getHeight());
				yPos = descLabel1.getY() + descLabel1.getHeight() + 4;
				messagePanel.add(descLabel1);
			}
			if(button1 != null)
			{
				// Stacked buttons take the full inner width and are separated by 4 pixels.
				button1.setBounds(insets.left, yPos, width, button1.getHeight());
				yPos = button1.getY() + button1.getHeight() + 4;
				messagePanel.add(button1);
			}
			if(description2 != null)
			{
			    int vSpace = (int)(button1.getHeight() * 1.0);
			    InsightHtmlLabel descLabel2 = createButtonDescription(description2, newFont, insets.left, yPos + vSpace, width, button1.getHeight());
				yPos = descLabel2.getY() + descLabel2.getHeight() + 4;
				messagePanel.add(descLabel2);
			}
			if(button2 != null)
			{
				button2.setBounds(insets.left, yPos, width, button2.getHeight());
				yPos = button2.getY() + button2.getHeight() + 4;
				messagePanel.add(button2);
			}
			if(description3 != null)
			{
				int vSpace = (int)(button1.getHeight() * 1.0);
				InsightHtmlLabel descLabel3 = createButtonDescription(description3, newFont, insets.left, yPos + vSpace, width, button3.getHeight());
				yPos = descLabel3.getY() + descLabel3.getHeight() + 4;
				messagePanel.add(descLabel3);
			}
			if(button3 != null)
			{
				// The last button does not advance yPos, since nothing is placed after it.
				button3.setBounds(insets.left, yPos, width, button3.getHeight());
				messagePanel.add(button3);
			}
		}
		messagePanel.repaint();
    }

   // clear the open menu and play the thumbnail's media, showing a remote control
   public void playMedia(Thumbnail thumb)
   {
	// Deselecting first also closes any player already running through removeMediaPlayer.
	deselectMenus();
	messagePanel.removeAll();
	setMenuContent(messagePanel);

	// place the remote control at the bottom of the message panel
	Insets insets = messagePanel.getInsets();
	// The remote control is created once and reused for every later playback.
	if(remoteControl == null)
	{
		remoteControl = new GroupWorkspaceRemoteControl();
	}
	remoteControl.setVisible(true);
	// The control is centred horizontally and sits on the bottom inset of the message panel.
	remoteControl.setLocation((messagePanel.getWidth() - remoteControl.getWidth()) / 2,
		messagePanel.getHeight() - insets.bottom - remoteControl.getHeight());
	messagePanel.add(remoteControl);

	// make sure a media workspace exists
	getInsight().createMediaWorkspace();

	// The media workspace is created first, because both the control panel and the viewer's
	// desktop come from it.
	ControlPanel controlPanel = new ControlPanel(getInsight().getMediaWorkspace());

	Vector imageFiles = null;
	// grab a connection to the server
	InsightSmartClient isc = new InsightSmartClient(
		TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS,thumb));

	// If the connections fail, imageFiles stays null and the failure is only logged; the
	// connections are closed in both cases.
	if(isc.areConnectionsGood())
	{
		imageFiles = isc.getImageFiles(thumb.getImageID(), thumb);
	}
	else
	{
		debugOut("in playMedia(): Unable to contact server and retrieve media files.");
	}
	isc.closeConnections();


	// The default view resolution is used unless the first file is video, audio, QTVR or misc
	// media; a null or empty file list keeps the default.
	int resolution =  CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
	if(InsightUtilities.isNonEmpty(imageFiles))
	{
	  	ImageFile aFile = (ImageFile) imageFiles.firstElement();
		// these media types use the media reference resolution
		if(aFile.mediaType == ImageFile.MEDIA_TYPE_VIDEO
			|| aFile.mediaType == ImageFile.MEDIA_TYPE_AUDIO
			|| aFile.mediaType == ImageFile.MEDIA_TYPE_QTVR
			|| aFile.mediaType == ImageFile.MEDIA_TYPE_MISC)
		{
			resolution = MediaWorkspace.MEDIA_REF_RESOLUTION;
		}
	}

	// close any previous viewer
	if(gwAudioViewer != null)
	{
		// Any earlier viewer is closed before the new one replaces it.
		gwAudioViewer.close();
	}

	gwAudioViewer = new GroupWorkspaceAudioViewer(
					  thumb,
					  imageFiles,
					  resolution,
					  controlPanel,
					  getInsight().getMediaWorkspace().getDesktop(),
					  remoteControl);

	// The remote control receives the viewer's listener events, and after loading starts it is
	// also given the viewer as the active one.
	gwAudioViewer.addMediaViewerListener(remoteControl);

	gwAudioViewer.startLoading();
	remoteControl.setActiveAudioViewer(gwAudioViewer);
   }

   /**
    * Removes the media player if it is playing the given thumbnail.
    */
   public void removeMediaPlayer(Thumbnail thumb)
   {
   	   // Acts only when the current viewer is playing the given thumbnail; the control is removed
   	   // from the message panel and the viewer is closed.
   	   if(gwAudioViewer != null && gwAudioViewer.getThumbnail().equals(thumb))
   	   {
   	   		if(remoteControl != null)
   	   		{
	   	   		messagePanel.remove(remoteControl);
   	   		}
   	   		gwAudioViewer.close();
   	   		repaint();
   	   }
   }
   
   /**
    * Removes the media player for the active audio viewer.
    */
   public void removeMediaPlayer()
   {
   	   // Closes whatever viewer exists, whatever it is playing, and removes the remote control
   	   // from the message panel.
   	   if(gwAudioViewer != null)
   	   {
   	   		if(remoteControl != null)
   	   		{
	   	   		messagePanel.remove(remoteControl);
   	   		}
   	   		gwAudioViewer.close();
   	   		repaint();
   	   }
   }

   //**************************************************************//
   //******************* INTERACTION METHODS -- END ***************//
   //**************************************************************//


	public static class SubMenuPanel extends JPanel
	{
		/**
		 * The left-bar button this panel lines up with; when it is null, setBounds passes the
		 * bounds through unchanged.
		 */
		protected JComponent menuButton;

		public SubMenuPanel(LayoutManager layout, JComponent menuButton)
		{
			super(layout);
			setOpaque(false);
			this.menuButton = menuButton;
		}

		public SubMenuPanel(JComponent menuButton)
		{
			setOpaque(false);
			this.menuButton = menuButton;
		}

		// support vertical repositioning to land the panel level with its menu button
		public void setBounds(int x, int y, int width, int height)
		{
			// The button's location is converted from its parent into this panel's parent, and
			// only y is replaced, so the layout's x, width and height are kept.
			if(menuButton != null)
			{
				Point newPanelLoc = SwingUtilities.convertPoint(
						menuButton.getParent(),
						menuButton.getLocation(),
						getParent());
				// Example: a button at y 120 in menuBarTop, which sits at y 33, with the content
				// pane at y 20, gives 33 + 120 - 20 = 133, so the panel's top lines up with the
				// button.
				y = newPanelLoc.y;
			}
			super.setBounds(x, y, width, height);
		}

	}

}
