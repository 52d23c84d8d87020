/*
 * Builds and drives the group workspace's menu screen: a left column of nine top-level buttons
 * and, to its right, an open-menu area stacked as title bar, divider, content pane, divider and
 * footer bar, all placed by hand in doLayout because the panel has no layout manager. The
 * constructor only stores the workspace; init then creates the buttons, the file, edit, group,
 * search and print sub-menu panels and the MenuHandler objects, and most other instance methods
 * read fields that init fills in, while doLayout skips parts not yet built. Each button reports
 * back through actionPerformed to respondToAction, which opens top-level menus itself and offers
 * any other command to the handlers in registration order. groupWindowActivated keeps sub-menu
 * buttons enabled, visible and labelled to match the active group window, the clipboard and the
 * user's permissions, while the static factories give buttons, labels and check boxes their shared
 * look.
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
import com.talrabex.insight.client.layouts.VerticalStackLayout;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageGroupFile;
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
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * The panel is the ActionListener, SubmitButtonListener and CancelButtonListener for the buttons
 * init builds, so all three entry points end in respondToAction.
 */
public class GroupWorkspaceMenu
	extends JPanel
	implements ActionListener, SubmitButtonListener, CancelButtonListener
{
	/*=====================================================================================
	* Class Constants
	=====================================================================================*/
	protected static final int MENU_BAR_TOP_INSET = 13;
	/**
	 * Left column geometry: buttons sit MENU_BAR_LEFT_INSET pixels in from the left edge and take
	 * the rest of MENU_BAR_WIDTH, so they are 54 - 6 = 48 pixels wide, and the column starts
	 * MENU_BAR_TOP_INSET pixels below the title bar's divider.
	 */
	protected static final int MENU_BAR_LEFT_INSET = 6;
	protected static final int MENU_BAR_WIDTH = 54;
	/**
	 * Fixed heights of the open-menu title and footer bars; doLayout subtracts both, plus two
	 * dividers, from the panel height to size the content pane and the menu column.
	 */
	protected static final int TITLE_BAR_HEIGHT = 19;
	protected static final int FOOTER_BAR_HEIGHT = 20;
	protected static final int DIVIDER_HEIGHT = 1;
	/**
	 * With DIVIDER_HEIGHT at 1 this works out to 2 - 2 = 0, so the open-menu area begins exactly
	 * at MENU_BAR_WIDTH.
	 */
	protected static final int SPACING = (2 * DIVIDER_HEIGHT) - 2;
	protected static final int MENU_INSET = 10;
	/**
	 * Padding for sub-menu content: 12 pixels above and below and MENU_INSET on each side.
	 */
	public static final Border MENU_CONTENT_BORDER = new EmptyBorder(12, MENU_INSET, 12, MENU_INSET);

	/**
	 * Action commands of the nine top-level buttons and of cancel; respondToAction matches these
	 * before any handler sees the command.
	 */
	public static final String CMD_CANCEL = "cancel";
	public static final String CMD_DATA_MENU = "data-menu";
	public static final String CMD_EDIT_MENU = "edit-menu";
	public static final String CMD_EXIT_PROGRAM = "exit-program";
	public static final String CMD_FILE_MENU = "file-menu";
	public static final String CMD_GROUP_MENU = "group-menu";
	public static final String CMD_HELP = "help";
	public static final String CMD_PRINT_MENU = "print-menu";
	public static final String CMD_RETURN = "return";
	public static final String CMD_SEARCH_MENU = "search-menu";

	/**
	 * respondToAction matches these two values as string literals and passes them straight to the
	 * group workspace.
	 */
	public static final String CMD_EDIT_OBJECTS = "edit-objects";
	public static final String CMD_SWITCH_TO_EDITOR = "switch-to-editor";

	/*=====================================================================================
	* Class Member Variables
	=====================================================================================*/
	protected GroupWorkspace gWorkspace;
	/**
	 * Box icons in passive, rollover, selected and disabled forms, loaded once by init from the
	 * images folder.
	 */
	protected ImageIcon rolloverBox, transparentBox, selectedBox, rolloverBigBox, transparentBigBox, selectedBigBox, disabledBox;
	/**
	 * Two vertical stacks in the left column: moveMenuButtons puts all nine top-level buttons into
	 * one of them, and doLayout sizes the bottom stack to its preferred height at the foot of the
	 * column and gives the top stack everything above it.
	 */
	protected JPanel menuBarTop, menuBarBottom;
	/**
	 * The nine top-level buttons made by createMenuButton, each carrying one of the CMD_ commands.
	 */
	protected JButton fileButton, editButton, groupButton, dataButton, searchButton, printButton,
		returnButton, helpButton, exitButton;

	/*=====================================================================================
	* Logging Methods
	=====================================================================================*/
	public static void debugOut(String message){ debugOut(message, 2); }
	/**
	 * Every message is prefixed with the class name; the one-argument form logs at level 2.
	 */
	public static void debugOut(String message, int level){ Debug.debugOut("GroupWorkspaceMenu: " + message, level); }

	/*=====================================================================================
	* Class Methods
	=====================================================================================*/

	/**
	 * Creates a new label with the given text and formats it to have the default color,
	 * font and alignment used by Group menu buttons.
	 */
	protected static JLabel createLabel(String labelText)
	{
		// Plain text is wrapped as a ValueString so literal and resource-bundle labels share one
		// code path.
		return createLabel(new ValueString(labelText));
	}

	/**
	 * Creates a new label with the given text and formats it to have the default color,
	 * font and alignment used by Group menu buttons.
	 */
	protected static JLabel createLabel(ResourceBundleString labelText)
	{
		// The font and the height are given as resource keys (D_TEXT_FONT, D_MENU_HEIGHT) to the
		// locale-aware label, while the width is the label's preferred width at the moment it is
		// created.
		JLabel toReturn = new LocaleAwareJLabel(new ResourceBundleString[] { labelText });
		((LocaleAwareJLabel) toReturn).setFont("D_TEXT_FONT");
		((LocaleAwareJLabel) toReturn).setSize(toReturn.getPreferredSize().width, "D_MENU_HEIGHT");
		toReturn.setForeground(CollectionConfiguration.TEXT_COLOR);
		toReturn.setHorizontalAlignment(LocaleAwareJLabel.LEFT);
		return toReturn;
	}

	protected static JCheckBox createCheckBox(String textString, String actionCommand, ActionListener listener)
	{
		return createCheckBox(new ValueString(textString), actionCommand, listener);
	}

	/**
	 * Like createLabel, but also wires the action command and listener and paints the window
	 * background behind the box.
	 */
	protected static JCheckBox createCheckBox(ResourceBundleString textString, String actionCommand, ActionListener listener)
	{
		LocaleAwareJCheckBox toReturn = new LocaleAwareJCheckBox(new ResourceBundleString[] { textString });

		toReturn.setFont("D_TEXT_FONT");
		toReturn.setSize(toReturn.getPreferredSize().width, "D_MENU_HEIGHT");
		toReturn.setActionCommand(actionCommand);
		toReturn.addActionListener(listener);
		toReturn.setHorizontalAlignment(LocaleAwareJLabel.LEFT);
		toReturn.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		toReturn.setForeground(CollectionConfiguration.TEXT_COLOR);

		return toReturn;
	}

	/**
	 * An empty label that only takes up space: spacerWidth wide and MENU_HEIGHT tall, with the
	 * button font set on it.
	 */
	protected static JLabel createSubMenuSpacer(int spacerWidth)
	{
		JLabel toReturn = new JLabel();
		toReturn.setFont(CollectionConfiguration.BUTTON_FONT);
		toReturn.setSize(spacerWidth, CollectionConfiguration.MENU_HEIGHT);
		return toReturn;
	}

	/**
	 * Returns the icon-text gap that makes text, gap and icon together fill preferredWidth; for
	 * example a 200-pixel width, 150-pixel text and 20-pixel icon give 200 - 150 - 20 = 30. When
	 * that gap would fall under 4 pixels, the text is treated as cut short and followed by "...",
	 * and the gap is computed for that shorter string instead. Only the int result is produced;
	 * the caller decides what to do with it.
	 */
	protected static int determineIconTextGap(String labelText, ImageIcon labelIcon, Font labelFont, int preferredWidth)
	{
		// Widths are measured with the given font through the default toolkit's font metrics, not
		// through the component's own graphics.
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);
		int labelNaturalWidth = SwingUtilities.computeStringWidth(fm, labelText);
		int iconWidth = labelIcon.getIconWidth();
		int toReturn = preferredWidth - labelNaturalWidth - iconWidth;

		// Four pixels is the smallest gap accepted before switching to the truncated measurement.
		if(toReturn < 4)
		{
			String postfix = "...";
			int postfixWidth = SwingUtilities.computeStringWidth(fm, postfix);
			int j = 0;
			// Room left for text once the icon and a 4-pixel minimum gap are set aside. The loop
			// starts from the width of "..." and adds one character at a time; j ends at the first
			// character that pushes the total past this room, or at the text length when
			// everything fits. Example: width 100 and icon 20 leave 76, so characters are added
			// until "..." plus the prefix exceeds 76 pixels.
			int ii = preferredWidth - iconWidth - 4;

			for(j = 0; j < labelText.length(); j++)
			{
				postfixWidth += fm.charWidth(labelText.charAt(j));

				if(postfixWidth > ii)
					break;
			}

			// The gap is measured against the first j characters plus "...", so for empty text j
			// is 0 and only the width of "..." is subtracted.
			toReturn = preferredWidth - iconWidth -
				SwingUtilities.computeStringWidth(fm, labelText.substring(0, j) + postfix);
		}

		return toReturn;
	}

	protected static JLabel createSubMenuLabel(String labelText, Color color)
	{
		// Convenience forms wrap plain text in a one-element ValueString array and pass a null
		// icon when none is given.
		return createSubMenuLabel(new ResourceBundleString[] { new ValueString(labelText) }, color, null);
	}

	protected static JLabel createSubMenuLabel(String labelText, Color color, ImageIcon labelIcon)
	{
		return createSubMenuLabel(new ResourceBundleString[] { new ValueString(labelText) }, color, labelIcon);
	}

	protected static JLabel createSubMenuLabel(ResourceBundleString[] labelText, Color color)
	{
		return createSubMenuLabel(labelText, color, null);
	}

	/**
	 * A non-clickable row styled like a sub-menu button, 225 pixels wide. With an icon, an
	 * anonymous subclass recomputes the icon-text gap each time its bounds are set, so the icon
	 * stays at the right end for whatever width the layout assigns.
	 */
	protected static JLabel createSubMenuLabel(ResourceBundleString[] labelText, Color color, ImageIcon labelIcon)
	{
		LocaleAwareJLabel toReturn = null;

		if(labelIcon == null)
			toReturn = new LocaleAwareJLabel(labelText, JLabel.LEFT);
		else
		{
			toReturn = new LocaleAwareJLabel(labelText, labelIcon, JLabel.LEFT)
			{
				// The gap is measured against the new width less MENU_INSET, using the bundle's
				// D_BUTTON_FONT when resource bundles are in use and BUTTON_FONT otherwise, and it
				// is set before super.setBounds applies the new size.
				public void setBounds(int x, int y, int w, int h)
				{
					if(super.getIcon() != null)
					{
						if(InsightConstants.USE_RESOURCE_BUNDLE)
						{
							Font labelFont = InsightResourceBundleManager.getInstance().getInsightResourceBundle()
								.getFont("D_BUTTON_FONT");

							setIconTextGap(
								determineIconTextGap(getText(), (ImageIcon) getIcon(), labelFont, w - MENU_INSET));
						}
						else
							setIconTextGap(
								determineIconTextGap(getText(), (ImageIcon) getIcon(), CollectionConfiguration.BUTTON_FONT, w - MENU_INSET));
					}

					super.setBounds(x, y, w, h);
				}
			};

			// Text goes left of the icon, which together with the computed gap pushes the icon to
			// the right edge.
			toReturn.setHorizontalTextPosition(JLabel.LEFT);
		}

		// Outer 1-pixel TEXT_COLOR rule on the top, left and right only, then 4 pixels of
		// background-coloured padding on each side inside it.
		toReturn.setBorder(new CompoundBorder(new MatteBorder(DIVIDER_HEIGHT, DIVIDER_HEIGHT, 0, DIVIDER_HEIGHT,
			CollectionConfiguration.TEXT_COLOR), new MatteBorder(0, 4, 0, 4,
			CollectionConfiguration.WINDOW_BACKGROUND)));

		toReturn.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		toReturn.setForeground(color);
		((LocaleAwareJLabel) toReturn).setFont("D_BUTTON_FONT");
		// Opaque so the WINDOW_BACKGROUND fill is painted behind the text.
		toReturn.setOpaque(true);
		((LocaleAwareJLabel) toReturn).setSize(225, "D_MENU_HEIGHT");

		return toReturn;
	}

	protected static JButton createSubMenuButton(String labelText, String actionCommand,
		ActionListener listener)
	{
		// Overloads without a colour default to RULE_COLOR; every overload ends in the array form
		// below.
		return createSubMenuButton(new ResourceBundleString[] { new ValueString(labelText) }, actionCommand,
			CollectionConfiguration.RULE_COLOR, listener);
	}

	protected static JButton createSubMenuButton(String labelText, String actionCommand,
		Color color, ActionListener listener)
	{
		return createSubMenuButton(new ResourceBundleString[] { new ValueString(labelText) }, actionCommand,
			color, listener);
	}

	protected static JButton createSubMenuButton(ResourceBundleString labelText, String actionCommand,
		ActionListener listener)
	{
		return createSubMenuButton(new ResourceBundleString[] { labelText }, actionCommand,
			CollectionConfiguration.RULE_COLOR, listener);
	}

	protected static JButton createSubMenuButton(ResourceBundleString labelText, String actionCommand,
		Color color, ActionListener listener)
	{
		return createSubMenuButton(new ResourceBundleString[] { labelText }, actionCommand,
			color, listener);
	}

	protected static JButton createSubMenuButton(ResourceBundleString[] labelText, String actionCommand,
		ActionListener listener)
	{
		return createSubMenuButton(labelText, actionCommand, CollectionConfiguration.RULE_COLOR, listener);
	}

	protected static JButton createSubMenuButton(ResourceBundleString[] labelText, String actionCommand,
		Color color, ActionListener listener)
	{
		// A RolloverButton whose first colour is the caller's and whose remaining colours come
		// from the collection palette, passed in the order RolloverButton's constructor takes
		// them.
		JButton toReturn = new RolloverButton(labelText, color,
										 CollectionConfiguration.TEXT_COLOR, CollectionConfiguration.TEXT_COLOR,
										 CollectionConfiguration.TEXT_COLOR, CollectionConfiguration.WINDOW_BACKGROUND,
										 CollectionConfiguration.TEXT_COLOR, CollectionConfiguration.TEXT_COLOR,
										 CollectionConfiguration.TEXT_COLOR, CollectionConfiguration.WINDOW_BACKGROUND,
										 CollectionConfiguration.TEXT_COLOR, CollectionConfiguration.HIGHLIGHT_COLOR,
										 CollectionConfiguration.HIGHLIGHT_COLOR);

		toReturn.putClientProperty("Button.disabledText", CollectionConfiguration.DISABLED_COLOR);
		((LocaleAwareJButton) toReturn).setFont("D_BUTTON_FONT");
		// Opaque with no focus ring, 225 pixels wide and D_MENU_HEIGHT tall, text left-aligned, so
		// sub-menu rows line up in an even column.
		toReturn.setOpaque(true);
		toReturn.setFocusPainted(false);
		toReturn.setActionCommand(actionCommand);
		toReturn.addActionListener(listener);
		((LocaleAwareJButton) toReturn).setSize(225, "D_MENU_HEIGHT");
		toReturn.setHorizontalAlignment(LocaleAwareJButton.LEFT);

		return toReturn;
	}

	/**
	 * Small sub-menu buttons: the shorter overloads fill in no icon, not transparent and a width
	 * of 105 pixels, and all reach the array form with an explicit width.
	 */
	public static JButton createSmallSubMenuButton(String labelText, String actionCommand,
		ActionListener listener)
	{
		return createSmallSubMenuButton(labelText, actionCommand,
			null, false, listener);
	}

	public static JButton createSmallSubMenuButton(String labelText, String actionCommand,
		ImageIcon labelIcon, boolean transparent, ActionListener listener)
	{
		return createSmallSubMenuButton(labelText, actionCommand,
			labelIcon, transparent, 105, listener);
	}

	public static JButton createSmallSubMenuButton(String labelText, String actionCommand,
		ImageIcon labelIcon, ActionListener listener)
	{
		return createSmallSubMenuButton(labelText, actionCommand,
			labelIcon, false, listener);
	}

	public static JButton createSmallSubMenuButton(String labelText, String actionCommand,
		ImageIcon labelIcon, boolean transparent, int width, ActionListener listener)
	{
		return createSmallSubMenuButton(new ResourceBundleString[] { new ValueString(labelText) },
			actionCommand, labelIcon, transparent, width, listener);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString labelText, String actionCommand,
		ActionListener listener)
	{
		return createSmallSubMenuButton(new ResourceBundleString[] { labelText },
			actionCommand, null, false, listener);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString[] labelText, String actionCommand,
		ActionListener listener)
	{
		return createSmallSubMenuButton(labelText,
			actionCommand, null, false, listener);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString labelText, String actionCommand,
		ImageIcon labelIcon, boolean transparent, ActionListener listener)
	{
		return createSmallSubMenuButton(new ResourceBundleString[] { labelText }, actionCommand,
			labelIcon, transparent, listener);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString[] labelText, String actionCommand,
		ImageIcon labelIcon, ActionListener listener)
	{
		return createSmallSubMenuButton(labelText, actionCommand,
			labelIcon, false, listener);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString[] labelText, String actionCommand,
		ImageIcon labelIcon, boolean transparent, ActionListener listener)
	{
		return createSmallSubMenuButton(labelText, actionCommand,
			labelIcon, transparent, 105, listener);
	}

	public static JButton createSmallSubMenuButton(ResourceBundleString[] labelText, String actionCommand,
		ImageIcon labelIcon, boolean transparent, int width, ActionListener listener)
	{
		// Anonymous RolloverButton whose setBounds, when an icon is set, measures the icon-text
		// gap against the new width less 6 pixels, with the bundle or default button font, before
		// applying the bounds.
		JButton toReturn = new RolloverButton(labelText, transparent)
		{
			public void setBounds(int x, int y, int w, int h)
			{
				if(super.getIcon() != null)
				{
					if(InsightConstants.USE_RESOURCE_BUNDLE)
					{
						Font labelFont = InsightResourceBundleManager.getInstance().getInsightResourceBundle()
							.getFont("D_BUTTON_FONT");

						determineIconTextGap(
							getText(), (ImageIcon) getIcon(), labelFont, w - 6);
					}
					else
						determineIconTextGap(
							getText(), (ImageIcon) getIcon(), CollectionConfiguration.BUTTON_FONT, w - 6);
				}

				super.setBounds(x, y, w, h);
			}
		};

		// The icon is optional; with one, the text goes to its left.
		if(labelIcon != null)
		{
			toReturn.setIcon(labelIcon);
			toReturn.setHorizontalTextPosition(JButton.LEFT);
		}

		((LocaleAwareJButton) toReturn).setFont("D_BUTTON_FONT");
		// Background and foreground are set after the RolloverButton is built, using
		// WINDOW_BACKGROUND and TEXT_COLOR.
		toReturn.setOpaque(true);
		toReturn.setFocusPainted(false);
		toReturn.setActionCommand(actionCommand);
		toReturn.addActionListener(listener);
		toReturn.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		toReturn.setForeground(CollectionConfiguration.TEXT_COLOR);
		((LocaleAwareJButton) toReturn).setSize(width, "D_MENU_HEIGHT");
		toReturn.setHorizontalAlignment(LocaleAwareJButton.LEFT);

		return toReturn;
	}

	protected static JButton createMenuButton(String labelText, String actionCommand, ActionListener listener)
	{
		return createMenuButton(new ValueString(labelText), actionCommand, listener);
	}

	protected static JButton createMenuButton(ResourceBundleString labelText, String actionCommand, ActionListener listener)
	{
		return createMenuButton(new ResourceBundleString[] { labelText }, actionCommand, listener);
	}

	/**
	 * Top-level menu button. The overridden setSelected shows a 2-pixel white border while
	 * selected and resets to a hidden 1-pixel DISABLED_COLOR border when deselected, and the mouse
	 * listener shows that thin border on hover, giving three looks: plain, hovered and selected.
	 */
	protected static JButton createMenuButton(ResourceBundleString[] labelText, String actionCommand, ActionListener listener)
	{
		JButton toReturn = new LocaleAwareJButton(labelText)
		{
			public void setSelected(boolean b)
			{
				super.setSelected(b);

				if(b)
					setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.white));
				else
					setBorder(BorderFactory.createMatteBorder(DIVIDER_HEIGHT, DIVIDER_HEIGHT, DIVIDER_HEIGHT,
						DIVIDER_HEIGHT, CollectionConfiguration.DISABLED_COLOR));

				// The border is painted only while selected, so deselecting hides it until the
				// mouse next enters.
				setBorderPainted(b);
			}
		};

		((LocaleAwareJButton) toReturn).setFont("D_BUTTON_FONT");
		((LocaleAwareJButton) toReturn).setSize(46, "D_MENU_HEIGHT");
		// No margin, transparent, no focus ring; the width is fixed at 46 pixels with the height
		// taken from D_MENU_HEIGHT.
		toReturn.setMargin(new Insets(0, 0, 0, 0));
		toReturn.setOpaque(false);
		toReturn.setFocusPainted(false);
		toReturn.setActionCommand(actionCommand);
		toReturn.addActionListener(listener);
		toReturn.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent me)
			{
				// Hover outlines only enabled, unselected buttons, so a selected button keeps its
				// white border when the mouse enters or leaves it.
				if(me.getSource() instanceof JButton)
				{
					JButton mouseButton = (JButton) me.getSource();

					if(!mouseButton.isSelected() && mouseButton.isEnabled())
						mouseButton.setBorderPainted(true);
				}
			}

			public void mouseExited(MouseEvent me)
			{
				if(me.getSource() instanceof JButton)
				{
					JButton mouseButton = (JButton) me.getSource();

					if(!mouseButton.isSelected() && mouseButton.isEnabled())
						mouseButton.setBorderPainted(false);
				}
			}
		});

		// Right-aligned text, plus an initial thin border so hovering shows something before
		// setSelected is ever called.
		toReturn.setHorizontalAlignment(LocaleAwareJButton.RIGHT);
		toReturn.setBorder(BorderFactory.createMatteBorder(DIVIDER_HEIGHT, DIVIDER_HEIGHT, DIVIDER_HEIGHT,
			DIVIDER_HEIGHT, CollectionConfiguration.DISABLED_COLOR));

		return toReturn;
	}

	protected static JButton createSearchMenuButton(String labelText, String actionCommand, ActionListener listener)
	{
		return createSearchMenuButton(new ValueString(labelText), actionCommand, listener);
	}

	protected static JButton createSearchMenuButton(ResourceBundleString labelText, String actionCommand, ActionListener listener)
	{
		return createSearchMenuButton(new ResourceBundleString[] { labelText }, actionCommand, listener);
	}

	/**
	 * Same look as a top-level button but as wide as the column's button area (54 - 6 = 48
	 * pixels), with its border hidden until hover or selection.
	 */
	protected static JButton createSearchMenuButton(ResourceBundleString[] labelText, String actionCommand, ActionListener listener)
	{
		JButton toReturn = createMenuButton(labelText, actionCommand, listener);
		((LocaleAwareJButton) toReturn).setSize(MENU_BAR_WIDTH - MENU_BAR_LEFT_INSET, "D_MENU_HEIGHT");
		toReturn.setBorderPainted(false);
		toReturn.setFocusPainted(false);

		return toReturn;
	}

	/**
	 * Icon-only button with no border, fill, margin or focus ring, sized exactly to defaultIcon,
	 * which must be non-null because its width and height set the size. The pressed icon is the
	 * default icon, so only the rollover icon changes the look.
	 */
	protected static JButton createRolloverButton(Icon defaultIcon, Icon rolloverIcon,
		String actionCommand, ActionListener listener)
	{
		JButton toReturn = new JButton(defaultIcon);
		toReturn.setOpaque(false);
		toReturn.setBorderPainted(false);
		toReturn.setFocusPainted(false);
		toReturn.setContentAreaFilled(false);
		toReturn.setMargin(new Insets(0, 0, 0, 0));

		if(rolloverIcon != null)
			toReturn.setRolloverIcon(rolloverIcon);

		if(defaultIcon != null)
			toReturn.setPressedIcon(defaultIcon);

		toReturn.setActionCommand(actionCommand);
		toReturn.addActionListener(listener);
		toReturn.setSize(defaultIcon.getIconWidth(), defaultIcon.getIconHeight());
		toReturn.setRolloverEnabled(true);

		return toReturn;
	}

	protected static JButton createRolloverButton(String labelText, String actionCommand, ActionListener listener)
	{
		return createRolloverButton(labelText, actionCommand, 105, JLabel.LEFT, listener);
	}

	protected static JButton createRolloverButton(String labelText, String actionCommand, int width, ActionListener listener)
	{
		return createRolloverButton(labelText, actionCommand, width, JLabel.LEFT, listener);
	}

	/**
	 * Text rollover button with a fixed height of 10 pixels. The anonymous subclass replaces the
	 * passive look: enabled shows a 1-pixel white outline, disabled a 1-pixel
	 * LinkEditorWindow.DISABLED_COLOR outline, each with 2 pixels of black padding inside on the
	 * left and right.
	 */
	protected static JButton createRolloverButton(String labelText, String actionCommand, int width,
		int alignment, ActionListener listener)
	{
		JButton toReturn = new RolloverButton(new ValueString(labelText))
		{
			// setPassive reads the passive and disabled colour fields inherited from
			// RolloverButton.
			protected void setPassive()
			{
				if(isEnabled())
				{
					setForeground(passiveForeground);
					setBackground(passiveBackground);
					setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white), new MatteBorder(0, 2, 0, 2, Color.black)));
				}
				else
				{
					setForeground(disabledForeground);
					setBackground(disabledBackground);
					setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, LinkEditorWindow.DISABLED_COLOR), new MatteBorder(0, 2, 0, 2, Color.black)));
				}
			}
		};

		// The disabled text colour comes from LinkEditorWindow, the same constant used for the
		// disabled outline above.
		toReturn.putClientProperty("Button.disabledText", LinkEditorWindow.DISABLED_COLOR);
		toReturn.setFont(CollectionConfiguration.BUTTON_FONT);
		toReturn.setOpaque(true);
		toReturn.setFocusPainted(false);
		toReturn.setActionCommand(actionCommand);
		toReturn.addActionListener(listener);
		toReturn.setSize(width, 10);
		toReturn.setHorizontalAlignment(alignment);

		return toReturn;
	}

	/**
	 * Stretches the first JScrollPane in parent so that everything below it ends at the parent's
	 * bottom inset, keeping the gap between the pane and what sits under it. Example: parent
	 * height 400, bottom inset 10, pane at y 50 with height 200 and one 30-pixel footer at y 260
	 * give a gap of 10, a new pane height of 400 - 10 - 30 - 10 - 50 = 300, and a shift of 350 +
	 * 10 - 260 = 100 that moves the footer to y 360, ending at 390.
	 */
	public static void doMenuContentLayout(Container parent)
	{
		// A null parent, or a parent with no JScrollPane child, is left untouched.
		if(parent == null)
			return;

		Component[] components = parent.getComponents();
		JScrollPane contentAreaScrollPane = null;

		for(int j=0; components != null && j < components.length; j++)
			if(components[j] instanceof JScrollPane)
			{
				contentAreaScrollPane = (JScrollPane) components[j];
				break;
			}

		if(contentAreaScrollPane != null)
		{
			List footers = new Vector(0);
			// Footers are the other children whose top is at or below the pane's bottom edge;
			// children beside or above the pane are not moved.
			for(int i=0; components != null && i < components.length; i++)
				if(components[i] != contentAreaScrollPane)
					if((contentAreaScrollPane.getY() + contentAreaScrollPane.getHeight()) <= components[i].getY())
						footers.add(components[i]);

			Rectangle innerBounds = SimpleComponent.getInnerBounds(parent);
			Insets parentInsets = parent.getInsets();
			Rectangle footerBounds = null;

			// All footers are treated as one block: their union rectangle gives the block's top
			// and height.
			for(int j=0; j < footers.size(); j++)
			{
				Component footer = (Component) footers.get(j);

				if(footerBounds == null)
					footerBounds = footer.getBounds();
				else
					footerBounds = footerBounds.union(footer.getBounds());
			}

			// With no footers, a zero-size rectangle at the pane's bottom makes the gap 0, so the
			// pane grows to reach the bottom inset.
			if(footerBounds == null)
				footerBounds = new Rectangle(innerBounds.x, contentAreaScrollPane.getY() +
					contentAreaScrollPane.getHeight(), 0, 0);

			// Gap between the pane's current bottom and the footer block, kept unchanged after
			// resizing.
			int buffer = footerBounds.y - (contentAreaScrollPane.getY() + contentAreaScrollPane.getHeight());

			contentAreaScrollPane.setSize(contentAreaScrollPane.getWidth(), parent.getHeight() -
				parentInsets.bottom - footerBounds.height - buffer - contentAreaScrollPane.getY());

			// The pane's own children are laid out again for the new height before the footers are
			// moved.
			SimpleComponent.refreshLayout(contentAreaScrollPane);

			int oldY = footerBounds.y;
			// Distance the footer block must move to sit buffer pixels below the resized pane
			// again; negative when the pane shrinks.
			int deltaY = (contentAreaScrollPane.getY() + contentAreaScrollPane.getHeight()) + buffer - oldY;

			for(int i = 0; i < footers.size(); i++)
			{
				Component toMove = (Component) footers.get(i);
				toMove.setLocation(toMove.getX(), toMove.getY() + deltaY);
			}
		}
	}

	/*=====================================================================================
	* Object Instance Members
	=====================================================================================*/
	protected boolean returnRemainEnabled = false;
	/**
	 * Panels of the open-menu area; doLayout places them and the two dividers to the right of the
	 * menu column.
	 */
	protected JPanel openMenuTitleBar, openMenuFooterBar;
	protected JPanel openMenuContentPane;
	protected JLabel horizontalDivider1, horizontalDivider2;
	/**
	 * The component last passed to setMenuContent; doLayout schedules a layout of it whenever the
	 * content pane changes size.
	 */
	protected Container menuContentPane;

	/* Messages */
	protected JPanel messagePanel;
	/**
	 * Title-bar label that setMenuTitle fills; it is a LocaleAwareJLabel when resource bundles are
	 * in use and a plain JLabel otherwise, and several methods test which one it is.
	 */
	protected JLabel messageBanner;

	/* File */
	protected JPanel fileMenuPanel;
	protected JButton fileOpenCollection, fileOpenGroup, fileNewGroup, fileSaveGroup, fileSaveAsGroup,
		fileSaveResultsAsNewGroup, fileSaveLocalGroup, fileDeleteGroup, fileEditVirtualCollection,
		fileEditPersonalCollection, fileLaunchPcWizard, fileDeletePersonalCollection,
		fileExportSelected, fileExportPresentationHtml, fileExportPresentationPpt, fileExportPresentationKeyn;

	/* Edit */
	protected JPanel editMenuPanel;
	protected JButton editCopy, editCut, editPaste, editDelete;

	/* Group */
	protected JPanel groupMenuPanel;
	protected JButton groupShowAll, groupShowSelected, groupSelectAll, groupSelectNone, groupSelectFields,
		groupSortBy, groupCreatePresentation, groupPlayPresentation, groupEditPresentation, groupDeletePresentation,
		groupCreateMultiviewImage, groupEditMultiviewImage, groupDeleteMultiviewImage, groupEditMultipageDocument;

	/* Search */
	protected JPanel searchMenuPanel;
	/**
	 * Buttons for picked fields, rebuilt by updateSearchMenu; the button at index j sends
	 * "search-by-picked-field-" followed by j.
	 */
	protected Vector searchPickButtons = new Vector();
	protected JButton searchByText, searchByDataFields;

	/* Print */
	protected JPanel printMenuPanel;
	protected JButton printImageData, printThumbnails, exportAsHTML;

	/* Media player and remote launch */
	protected GroupWorkspaceRemoteControl remoteControl = null;
	/**
	 * The single audio viewer kept by playMedia; a new playMedia closes the previous viewer first.
	 */
	protected GroupWorkspaceAudioViewer gwAudioViewer = null;
	protected JButton createRemoteLaunch;

	protected FileMenuHandler fileMenuHandler;
	protected OpenGroupHandler openGroupHandler;
	protected EditMenuHandler editMenuHandler;
	protected DataMenuHandler dataMenuHandler;
	protected SearchMenuHandler searchMenuHandler;
	/**
	 * Handler that accepted the last command offered to it; deselectMenus calls its
	 * handlerDeactivated and clears it.
	 */
	protected MenuHandler activeHandler;
	/**
	 * Handlers in the order respondToAction offers them commands; initMenuHandlers fills it.
	 */
	protected List menuHandlers = new Vector();

	/**
	 * Read from the debugxml system property; when true, the Keynote export button is added and
	 * can be shown on platforms other than Mac OS X too.
	 */
	private boolean debugXML = new Boolean(System.getProperty("debugxml", "false")).booleanValue();

	public GroupWorkspaceMenu(GroupWorkspace gwIn)
	{
		// No layout manager: doLayout sets every child's bounds by hand.
		super(null);
		setOpaque(false);
		gWorkspace = gwIn;
	}

	public void init()
	{
		// init must run once before the menu is shown or used, since the buttons, panels and
		// handlers all start out null.
		rolloverBox = CoreUtilities.getIcon("images/rollover-box.gif");
		transparentBox = CoreUtilities.getIcon("images/passive-box.gif");
		selectedBox = CoreUtilities.getIcon("images/selected-box.gif");
		rolloverBigBox = CoreUtilities.getIcon("images/rollover-bigbox.gif");
		transparentBigBox = CoreUtilities.getIcon("images/passive-bigbox.gif");
		selectedBigBox = CoreUtilities.getIcon("images/selected-bigbox.gif");
		disabledBox = CoreUtilities.getIcon("images/disabled-box.gif");

		// Each button has two construction paths: resource-bundle keys when USE_RESOURCE_BUNDLE is
		// on, fixed English text otherwise; the action command is the same either way.
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			fileButton = createMenuButton(new ResourceBundleString[] {
				new KeyString("T_FILE") }, CMD_FILE_MENU, this);

			editButton = createMenuButton(new ResourceBundleString[] {
				new KeyString("T_EDIT") }, CMD_EDIT_MENU, this);

			groupButton = createMenuButton(new ResourceBundleString[] {
				new KeyString("T_GROUP") }, CMD_GROUP_MENU, this);

			dataButton = createMenuButton(new ResourceBundleString[] {
				new KeyString("T_DATA") }, CMD_DATA_MENU, this);

			searchButton = createMenuButton(new ResourceBundleString[] {
				new KeyString("T_SEARCH") }, CMD_SEARCH_MENU, this);

			printButton = createMenuButton(new ResourceBundleString[] {
				new KeyString("T_PRINT") }, CMD_PRINT_MENU, this);

			returnButton = createMenuButton(new ResourceBundleString[] {
				new KeyString("T_RETURN") }, CMD_RETURN, this);

			helpButton = createMenuButton(new ResourceBundleString[] {
				new KeyString("T_HELP") }, CMD_HELP, this);

			exitButton = createMenuButton(new ResourceBundleString[] {
				new KeyString("T_EXIT") }, CMD_EXIT_PROGRAM, this);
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

		// Passing the buttons through setSelected(false) gives them the thin unselected border
		// from createMenuButton's override, and the calls that follow hide every border until
		// hover or selection.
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

		// VerticalStackLayout stacks the buttons top to bottom in each column.
		menuBarTop = new JPanel(new VerticalStackLayout());
		menuBarTop.setOpaque(false);
		menuBarBottom = new JPanel(new VerticalStackLayout());
		menuBarBottom.setOpaque(false);
		// Start with all nine buttons in the top column.
		moveMenuButtons(true);

		// Parked off-screen until the first doLayout gives them real bounds.
		menuBarTop.setLocation(-1000, -1000);
		menuBarBottom.setLocation(-1000, -1000);

		openMenuTitleBar = new JPanel(new BorderLayout(0,0));
		openMenuTitleBar.setBorder(new EmptyBorder(0, MENU_INSET, 0, MENU_INSET));
		openMenuTitleBar.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		openMenuTitleBar.setOpaque(true);

		openMenuContentPane = new JPanel(new BorderLayout(0, 0));
		openMenuContentPane.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		openMenuContentPane.setOpaque(true);

		openMenuFooterBar = new JPanel(new BorderLayout(0,0));
		openMenuFooterBar.setBorder(new EmptyBorder(0, MENU_INSET, 0, MENU_INSET));
		openMenuFooterBar.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		openMenuFooterBar.setOpaque(true);

		horizontalDivider1 = new JLabel();
		horizontalDivider1.setBackground(CollectionConfiguration.RULE_COLOR);
		horizontalDivider1.setOpaque(true);

		horizontalDivider2 = new JLabel();
		horizontalDivider2.setBackground(CollectionConfiguration.RULE_COLOR);
		horizontalDivider2.setOpaque(true);

		// Children of this null-layout panel; doLayout positions each one.
		add(menuBarTop);
		add(menuBarBottom);
		add(openMenuTitleBar);
		add(horizontalDivider1);
		add(openMenuContentPane);
		add(horizontalDivider2);
		add(openMenuFooterBar);

		//===== Messages =====
		messagePanel = new JPanel(null);
		// Message panel with MENU_INSET padding all round and no layout manager, so showMessage
		// and playMedia position its children by hand.
		messagePanel.setBorder(new EmptyBorder(MENU_INSET, MENU_INSET, MENU_INSET, MENU_INSET));
		messagePanel.setOpaque(false);
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			messageBanner = new LocaleAwareJLabel();
			messageBanner.setForeground(CollectionConfiguration.TEXT_COLOR);
			((LocaleAwareJLabel) messageBanner).setFont("D_ALT_TITLE_FONT");
		}
		else
		{
			messageBanner = new JLabel("");
			messageBanner.setForeground(CollectionConfiguration.TEXT_COLOR);
			messageBanner.setFont(CollectionConfiguration.ALT_TITLE_FONT);
		}

		//===== File =====
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			// Action commands of the file sub-menu buttons; none matches a top-level command, so
			// respondToAction passes them on to the handlers.
			fileOpenCollection = createSubMenuButton(new KeyString("T_OPEN_COLLECTION"), "open-collection", this);
			fileOpenGroup = createSubMenuButton(new KeyString("T_OPEN_GROUP"), "menu-open-group", this);
			fileNewGroup = createSubMenuButton(new KeyString("T_NEW_GROUP"), "new-group", this);
			fileSaveGroup = createSubMenuButton(new KeyString("T_SAVE_GROUP"), "save-group", this);
			fileSaveAsGroup = createSubMenuButton(new KeyString("T_SAVE_GROUP_AS"), "save-as-group", this);
			fileSaveResultsAsNewGroup = createSubMenuButton(new KeyString("T_SAVE_RESULTS_AS_NEW_GROUP"),
									"save-results-as-group", this);
			fileDeleteGroup = createSubMenuButton(new KeyString("T_DELETE_GROUP"), "delete-group-prompt", this);
			fileEditVirtualCollection = createSubMenuButton(new KeyString("T_EDIT_VIRTUAL_COLLECTION"),
						"edit-virtual-collection", this);

			fileLaunchPcWizard = createSubMenuButton(new KeyString("T_LAUNCH_PERSONAL_COLLECTION_WIZARD"),
									"launch-pc-wizard", this);
			fileEditPersonalCollection = createSubMenuButton(new KeyString("T_EDIT_PERSONAL_COLLECTION"),
									"edit-pc", this);
			fileDeletePersonalCollection = createSubMenuButton(new KeyString("T_DELETE_PERSONAL_COLLECTION"),
									"delete-collection-prompt", this);
			fileExportSelected = createSubMenuButton(new KeyString("T_EXPORT_SELECTED"), "export-selected", this);

			fileExportPresentationHtml = createSubMenuButton(new KeyString("T_EXPORT_PRESENTATION_HTML"),
								"export-presentation-html", this);
			fileExportPresentationPpt = createSubMenuButton(new KeyString("T_EXPORT_PRESENTATION_PPT"),
								"export-presentation-ppt", this);
			fileExportPresentationKeyn = createSubMenuButton(new KeyString("T_EXPORT_PRESENTATION_KEYN"),
								"export-presentation-keyn", this);
		}
		else
		{
			fileOpenCollection = createSubMenuButton("open collection", "open-collection", this);
			fileOpenGroup = createSubMenuButton("open group", "menu-open-group", this);
			fileNewGroup = createSubMenuButton("new group", "new-group", this);
			fileSaveGroup = createSubMenuButton("save group", "save-group", this);
			fileSaveAsGroup = createSubMenuButton("save group as", "save-as-group", this);
			fileSaveResultsAsNewGroup = createSubMenuButton("save results as", "save-results-as-group", this);
			fileDeleteGroup = createSubMenuButton("delete group", "delete-group-prompt", this);
			fileEditVirtualCollection = createSubMenuButton("edit virtual collection", "edit-virtual-collection", this);

			fileLaunchPcWizard = createSubMenuButton("launch personal collection wizard", "launch-pc-wizard", this);
			fileEditPersonalCollection = createSubMenuButton("edit personal collection", "edit-pc", this);
			fileDeletePersonalCollection = createSubMenuButton("delete personal collection", "delete-collection-prompt", this);
			fileExportSelected = createSubMenuButton("export selected", "export-selected", this);

			fileExportPresentationHtml = createSubMenuButton("export presentation to HTML", "export-presentation-html", this);
			fileExportPresentationPpt = createSubMenuButton("export presentation to PowerPoint", "export-presentation-ppt", this);
			fileExportPresentationKeyn = createSubMenuButton("export presentation to Keynote", "export-presentation-keyn", this);
		}

		// The SubMenuPanel keeps a reference to fileButton so its setBounds can line its top up
		// with that button.
		fileMenuPanel = new SubMenuPanel(new VerticalStackLayout(), fileButton);
		fileMenuPanel.setBorder(new EmptyBorder(0, MENU_INSET, 0, MENU_INSET));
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
		// PowerPoint export is added only on Windows or Mac OS X, and Keynote export only on Mac
		// OS X or with debugXML; groupWindowActivated repeats these checks before touching either
		// button.
		if(InsightConstants.EXECUTING_ON_WINDOWS || InsightConstants.EXECUTING_ON_MAC_OS_X)
			fileMenuPanel.add(fileExportPresentationPpt);

		if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
			fileMenuPanel.add(fileExportPresentationKeyn);

		//===== Edit =====
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			editCopy = createSubMenuButton(new KeyString("T_COPY"), "edit-copy", this);
			editCut = createSubMenuButton(new KeyString("T_CUT"), "edit-cut", this);
			editPaste = createSubMenuButton(new KeyString("T_PASTE"), "edit-paste", this);
			editDelete = createSubMenuButton(new KeyString("T_DELETE"), "edit-delete", this);
		}
		else
		{
			editCopy = createSubMenuButton("copy", "edit-copy", this);
			editCut = createSubMenuButton("cut", "edit-cut", this);
			editPaste = createSubMenuButton("paste", "edit-paste", this);
			editDelete = createSubMenuButton("delete", "edit-delete", this);
		}

		// Edit sub-menu, whose labels groupWindowActivated rewrites to show selection and
		// clipboard counts.
		editMenuPanel = new SubMenuPanel(new VerticalStackLayout(), editButton);
		editMenuPanel.setBorder(new EmptyBorder(0, MENU_INSET, 0, MENU_INSET));
		editMenuPanel.add(editCopy);
		editMenuPanel.add(editCut);
		editMenuPanel.add(editPaste);
		editMenuPanel.add(editDelete);

		//===== Group =====
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			groupShowAll = createSubMenuButton(new KeyString("T_SHOW_ALL"), "show-all", this);
			groupShowSelected = createSubMenuButton(new KeyString("T_SHOW_SELECTED"), "show-selected", this);
			groupSelectAll = createSubMenuButton(new KeyString("T_SELECT_VISIBLE"), "select-visible", this);
			groupSelectNone = createSubMenuButton(new KeyString("T_SELECT_NONE"), "select-none", this);
			groupSortBy = createSubMenuButton(new KeyString("T_SORT_BY"), "change-sort-fields", this);
			groupSelectFields = createSubMenuButton(new KeyString("T_CHANGE_THUMBNAIL_LABELS"),
								"change-caption-fields", this);

			groupCreatePresentation = createSubMenuButton(new KeyString("T_CREATE_PRESENTATION"),
								"create-presentation", this);
			groupPlayPresentation = createSubMenuButton(new KeyString("T_PLAY_PRESENTATION"),
								"play-presentation", this);
			groupEditPresentation = createSubMenuButton(new KeyString("T_EDIT_PRESENTATION"),
								"edit-presentation", this);
			groupDeletePresentation = createSubMenuButton(new KeyString("T_DELETE_PRESENTATION"),
								"delete-presentation-prompt", this);

			groupCreateMultiviewImage = createSubMenuButton(new KeyString("T_CREATE_MVI"),
								"create-multiview-image", this);
			groupDeleteMultiviewImage = createSubMenuButton(new KeyString("T_DELETE_MVI"),
								"delete-multiview-images-start", this);
			groupEditMultiviewImage = createSubMenuButton(new KeyString("T_EDIT_MVI"),
								"edit-multiview-image", this);
			groupEditMultipageDocument = createSubMenuButton(new KeyString("T_EDIT_MPD"),
								"edit-multipage-document", this);
			createRemoteLaunch = createSubMenuButton(new KeyString("T_CREATE_REMOTE_LAUNCH"),
								"create-remote-launch", this);
		}
		else
		{
			groupShowAll = createSubMenuButton("show all", "show-all", this);
			groupShowSelected = createSubMenuButton("show selected", "show-selected", this);
			groupSelectAll = createSubMenuButton("select visible", "select-visible", this);
			groupSelectNone = createSubMenuButton("select none", "select-none", this);
			groupSortBy = createSubMenuButton("sort by", "change-sort-fields", this);
			groupSelectFields = createSubMenuButton("change thumbnail labels", "change-caption-fields", this);

			groupCreatePresentation = createSubMenuButton("create presentation", "create-presentation", this);
			groupPlayPresentation = createSubMenuButton("play presentation", "play-presentation", this);
			groupEditPresentation = createSubMenuButton("edit presentation", "edit-presentation", this);
			groupDeletePresentation = createSubMenuButton("delete presentation", "delete-presentation-prompt", this);

			groupCreateMultiviewImage = createSubMenuButton("create multi-view", "create-multiview-image", this);
			groupDeleteMultiviewImage = createSubMenuButton("delete multi-view", "delete-multiview-images-start", this);
			groupEditMultiviewImage = createSubMenuButton("edit multi-view", "edit-multiview-image", this);
			groupEditMultipageDocument = createSubMenuButton("edit multipage document","edit-multipage-document", this);
			createRemoteLaunch = createSubMenuButton("create remote launch", "create-remote-launch", this);
		}

		// groupShowAll is built with the group buttons but is not added here; updateSearchMenu
		// places it on the search panel.
		groupMenuPanel = new SubMenuPanel(new VerticalStackLayout(), groupButton);
		groupMenuPanel.setBorder(new EmptyBorder(0, MENU_INSET, 0, MENU_INSET));
		groupMenuPanel.add(groupShowSelected);
		groupMenuPanel.add(groupSelectAll);
		groupMenuPanel.add(groupSelectNone);
		groupMenuPanel.add(groupSelectFields);
		groupMenuPanel.add(groupSortBy);

		// Add remote launch, presentation, multi-view and multipage buttons
		groupMenuPanel.add(createRemoteLaunch);
		// Presentation, multi-view and multipage buttons follow; groupWindowActivated hides or
		// shows them as the active window changes.
		groupMenuPanel.add(groupCreatePresentation);
		groupMenuPanel.add(groupPlayPresentation);
		groupMenuPanel.add(groupEditPresentation);
		groupMenuPanel.add(groupDeletePresentation);
		groupMenuPanel.add(groupCreateMultiviewImage);
		groupMenuPanel.add(groupEditMultiviewImage);
		groupMenuPanel.add(groupDeleteMultiviewImage);
		groupMenuPanel.add(groupEditMultipageDocument);

		//===== Search =====
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			searchByText = createSubMenuButton(new KeyString("T_BY_KEYWORDS"), "search-by-text", this);
			searchByDataFields = createSubMenuButton(new KeyString("T_BY_DATA_FIELDS"), "search-by-data-fields", this);
		}
		else
		{
			searchByText = createSubMenuButton("by keywords", "search-by-text", this);
			searchByDataFields = createSubMenuButton("by data fields", "search-by-data-fields", this);
		}

		// Left empty here; updateSearchMenu fills it once the picked fields are known.
		searchMenuPanel = new SubMenuPanel(new VerticalStackLayout(), searchButton);
		searchMenuPanel.setBorder(new EmptyBorder(0, MENU_INSET, 0, MENU_INSET));

		//===== Print =====
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			printImageData = createSubMenuButton(new KeyString("T_PRINT_IMAGE_DATA"), "print-image-data", this);
			printThumbnails = createSubMenuButton(new KeyString("T_PRINT_THUMBNAILS"), "print-thumbnails", this);
			exportAsHTML = createSubMenuButton(new KeyString("T_EXPORT_AS_HTML"), "export-as-html", this);
		}
		else
		{
			printImageData = createSubMenuButton("print image data", "print-image-data", this);
			printThumbnails = createSubMenuButton("print thumbnails", "print-thumbnails", this);
			exportAsHTML = createSubMenuButton("export as HTML", "export-as-html", this);
		}

		printMenuPanel = new SubMenuPanel(new VerticalStackLayout(), printButton);
		printMenuPanel.setBorder(new EmptyBorder(0, MENU_INSET, 0, MENU_INSET));
		printMenuPanel.add(printImageData);
		printMenuPanel.add(printThumbnails);
		printMenuPanel.add(exportAsHTML);

		// Handlers are made last, after every button and panel exists.
		initMenuHandlers();
	}

	protected void initMenuHandlers()
	{
		// The order here decides which handler wins when more than one would accept a command.
		// Handlers this class calls directly are also kept in fields; the group, print/export and
		// remote launch handlers are reached only through the list.
		menuHandlers.add(fileMenuHandler = new FileMenuHandler(this));
		menuHandlers.add(openGroupHandler = new OpenGroupHandler(this));
		menuHandlers.add(editMenuHandler = new EditMenuHandler(this));
		menuHandlers.add(new GroupMenuHandler(this));
		menuHandlers.add(dataMenuHandler = new DataMenuHandler(this));
		menuHandlers.add(searchMenuHandler = new SearchMenuHandler(this));
		menuHandlers.add(new PrintExportHandler(this));
		menuHandlers.add(new RemoteLaunchHandler(this));
	}

	/** Creates buttons to display on the search menu for all the picked fields in the current group workspace. */
	public void updateSearchMenu()
	{
		// Rebuilds the search panel from scratch: the keyword, data-field and show-all buttons go
		// in first, searchMenuHandler.flush() is called, and the old picked-field buttons are
		// dropped.
		searchMenuPanel.removeAll();
		searchMenuPanel.add(searchByText);
		searchMenuPanel.add(searchByDataFields);
		searchMenuPanel.add(groupShowAll);
		searchMenuHandler.flush();

		searchPickButtons.clear();

		FieldMapping[] pickedLabels = getGroupWorkspace().getPickedFields();

		// One button per picked field, labelled "by" plus the field's display name in lower case,
		// with a command ending in the field's index j.
		for(int j=0; j < pickedLabels.length; j++)
		{
			JButton toPut = null;

			if(InsightConstants.USE_RESOURCE_BUNDLE)
				toPut = createSubMenuButton(new ResourceBundleString[] { new KeyString("T_BY"), new KeyString("T_SPACE_CHAR"),
					new ValueString(pickedLabels[j].getDisplayName().toLowerCase()) }, "search-by-picked-field-" + j, this);
			else
				toPut = createSubMenuButton("by " + pickedLabels[j].getDisplayName().toLowerCase(),
									"search-by-picked-field-" + j, this);

			searchPickButtons.addElement(toPut);
		}

		// Inserting at index 0 from the last button back keeps the picked fields in their original
		// order above the fixed buttons. Example: picks A and B give B inserted first, then A in
		// front of it, so the panel reads A, B, keywords, data fields, show all.
		if(searchPickButtons.size() > 0)
			for(int j=searchPickButtons.size() - 1; j >= 0; j--)
			{
				JButton currentButton = (JButton) searchPickButtons.get(j);
				searchMenuPanel.add(currentButton, 0);
			}
	}

	/**
	 * Each sub-menu opener follows the same steps: deselectMenus clears the open menu, the
	 * top-level button is marked selected, and its panel becomes the content.
	 */
	protected void menuFile()
	{
		deselectMenus();
		fileButton.setSelected(true);
		setMenuContent(fileMenuPanel);
		fileMenuPanel.repaint();
	}

	/**
	 * Group opening is delegated to openGroupHandler.
	 */
	public GroupWindow openGroup(GroupAttributes attributes)
	{
		return openGroupHandler.openGroup(attributes);
	}

	public void openGroupFile(GroupAttributes attributes)
	{
		openGroupHandler.openGroupFile(attributes);
	}

	public void openLocalGroupFile(GroupAttributes attributes)
	{
		openGroupHandler.openLocalGroupFile(attributes);
	}

	public void openGroupFileNow(ImageGroupFile imageGroupFile, GroupAttributes attributes)
	{
		openGroupHandler.openGroupFileNow(imageGroupFile, attributes);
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
	 * The data menu is built and shown by dataMenuHandler, unlike the other menus opened here.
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
		setMenuContent(searchMenuPanel);
		searchMenuPanel.repaint();
	}

	protected void searchByDataFieldsDone(GroupWindow cgw)
	{
		searchMenuHandler.searchByDataFieldsDone(cgw);
	}

	protected void menuPrint()
	{
		deselectMenus();
		printButton.setSelected(true);
		setMenuContent(printMenuPanel);
		printMenuPanel.repaint();
	}

	protected void menuReturn()
	{
		getInsight().goToMediaWorkspace();
	}

	/**
	 * Opens the browser on the HELP_GROUP configuration value.
	 */
	protected void menuHelp()
	{
		InsightHelper.launchBrowser(CollectionConfiguration.HELP_GROUP);
	}

	/**
	 * Brings every sub-menu button into line with the active group window. What each button gets
	 * depends on read-only state, selection, clipboard, permissions, platform and busy state;
	 * later blocks override earlier ones, so the busy block near the end wins over everything
	 * before it.
	 */
	public void groupWindowActivated(GroupWindow activeGroupWindow)
	{
		// Export Selected is shown only when EXPORT_MAX_RESOLUTION is non-negative and the server
		// does not support Jtips; it is then enabled for a non-empty selection with export
		// permission or for a selection that contains images, and disabled when no window is
		// active.
		if(CollectionConfiguration.EXPORT_MAX_RESOLUTION >= 0 && !getInsight().serverSupportsJtips())
		{
			fileExportSelected.setVisible(true);

			if(activeGroupWindow != null)
				fileExportSelected.setEnabled((!activeGroupWindow.isSelectionEmpty() &&
					activeGroupWindow.hasExportSourcePermission()) || activeGroupWindow.selectionContainsImages());
			else
				fileExportSelected.setEnabled(false);
		}
		else
			fileExportSelected.setVisible(false);

		fileOpenCollection.setEnabled(true);
		// Opening or creating a group needs a free window slot in the window manager.
		fileOpenGroup.setEnabled(!getGroupWindowManager().isFull());
		fileNewGroup.setEnabled(!getGroupWindowManager().isFull());

		// With no active window everything after this point is skipped, and the buttons keep their
		// previous states.
		if(activeGroupWindow != null)
		{
			// Suffixes for the plain-text labels, built from the counts and Insight.pluralize; the
			// selection suffix stays empty for an empty selection and the clipboard suffix for an
			// empty clipboard.
			StringBuffer selectionString = new StringBuffer("");

			if(!activeGroupWindow.isSelectionEmpty())
			{
				selectionString.append("  (" + activeGroupWindow.getSelectionSize() +
					" selected image" + Insight.pluralize(activeGroupWindow.getSelectionSize()) + ")");
			}

			StringBuffer clipboardString = new StringBuffer("");

			if(!Insight.clipboard.isEmpty())
				clipboardString.append("  (" + Insight.clipboard.size() +
					" image" + Insight.pluralize(Insight.clipboard.size()) + " in clipboard)");

			// Localized labels are assembled from key and value pieces; a count other than 1 picks
			// the plural key, so a selection of 3 gives the copy key, "  (3 ", the selected-images
			// key and ")".
			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				if(!activeGroupWindow.isSelectionEmpty())
				{
					boolean multiple = activeGroupWindow.getSelectionSize() != 1;

					((LocaleAwareJButton) editCopy).setText(new ResourceBundleString[] {
							new KeyString("T_COPY"),
							new ValueString("  (" + activeGroupWindow.getSelectionSize() + " "),
							new KeyString((multiple ? "T_SELECTED_IMAGES" : "T_SELECTED_IMAGE")),
							new ValueString(")") });
					((LocaleAwareJButton) editDelete).setText(new ResourceBundleString[] {
							new KeyString("T_DELETE"),
							new ValueString("  (" + activeGroupWindow.getSelectionSize() + " "),
							new KeyString((multiple ? "T_SELECTED_IMAGES" : "T_SELECTED_IMAGE")),
							new ValueString(")") });
					((LocaleAwareJButton) editCut).setText(new ResourceBundleString[] {
							new KeyString("T_CUT"),
							new ValueString("  (" + activeGroupWindow.getSelectionSize() + " "),
							new KeyString((multiple ? "T_SELECTED_IMAGES" : "T_SELECTED_IMAGE")),
							new ValueString(")") });
				}
				else
				{
					((LocaleAwareJButton) editCopy).setText(new KeyString("T_COPY"));
					((LocaleAwareJButton) editDelete).setText(new KeyString("T_DELETE"));
					((LocaleAwareJButton) editCut).setText(new KeyString("T_CUT"));
				}

				// Paste likewise shows the clipboard count with the singular or plural image key.
				if(!Insight.clipboard.isEmpty())
					((LocaleAwareJButton) editPaste).setText(new ResourceBundleString[] {
							new KeyString("T_PASTE"),
							new ValueString("  (" + Insight.clipboard.size() + " "),
							new KeyString((Insight.clipboard.size() != 1 ? "T_IMAGES" : "T_IMAGE")),
							new KeyString("T_SPACE_CHAR"),
							new KeyString("T_IN_CLIPBOARD"),
							new ValueString(")") });
				else
					((LocaleAwareJButton) editPaste).setText(new KeyString("T_PASTE"));
			}
			else
			{
				editCopy.setText("copy" + selectionString.toString());
				editDelete.setText("delete" + selectionString.toString());
				editCut.setText("cut" + selectionString.toString());
				editPaste.setText("paste" + clipboardString.toString());
			}

			// A read-only window, or one whose group has a virtual-collection ID other than "NA",
			// cannot be changed: create, edit and delete presentation are hidden, save-as and
			// delete group are off, and of the edit commands only copy can be enabled.
			if(activeGroupWindow.isReadOnly() || !activeGroupWindow.getGroupAttributes().getVCGroupVCID().equals("NA"))
			{
				groupCreatePresentation.setEnabled(false);
				groupCreatePresentation.setVisible(false);

				// Playing and exporting an existing presentation is still allowed when one is
				// selected; otherwise those buttons are disabled, and of them only play is also
				// hidden.
				if(activeGroupWindow.isPresentationSelected())
				{
					groupPlayPresentation.setEnabled(true);
					groupPlayPresentation.setVisible(true);
					fileExportPresentationHtml.setEnabled(true);
					fileExportPresentationHtml.setVisible(true);
					if(InsightConstants.EXECUTING_ON_WINDOWS || InsightConstants.EXECUTING_ON_MAC_OS_X)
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
				else
				{
					groupPlayPresentation.setEnabled(false);
					groupPlayPresentation.setVisible(false);
					fileExportPresentationHtml.setEnabled(false);
					if(InsightConstants.EXECUTING_ON_WINDOWS || InsightConstants.EXECUTING_ON_MAC_OS_X)
						fileExportPresentationPpt.setEnabled(false);

					if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
						fileExportPresentationKeyn.setEnabled(false);
				}

				groupEditPresentation.setEnabled(false);
				groupEditPresentation.setVisible(false);
				groupDeletePresentation.setEnabled(false);
				groupDeletePresentation.setVisible(false);

				fileSaveAsGroup.setEnabled(false);
				// Save stays available only for the virtual-collection case, not for a plain
				// read-only group.
				if(!activeGroupWindow.getGroupAttributes().getVCGroupVCID().equals("NA"))
					fileSaveGroup.setEnabled(true);
				else
					fileSaveGroup.setEnabled(false);
				fileDeleteGroup.setEnabled(false);

				editCopy.setEnabled(!activeGroupWindow.isSelectionEmpty());
				editCut.setEnabled(false);
				editDelete.setEnabled(false);
				editPaste.setEnabled(false);
			}
			else
			{
				// Editable window: presentation creation is offered, and edit, delete, play and
				// export of a presentation follow whether one is selected.
				groupCreatePresentation.setEnabled(true);
				groupCreatePresentation.setVisible(true);

				if(activeGroupWindow.isPresentationSelected())
				{
					groupPlayPresentation.setEnabled(true);
					groupPlayPresentation.setVisible(true);
					fileExportPresentationHtml.setEnabled(true);
					fileExportPresentationHtml.setVisible(true);
					if(InsightConstants.EXECUTING_ON_WINDOWS || InsightConstants.EXECUTING_ON_MAC_OS_X)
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
				else
				{
					groupPlayPresentation.setEnabled(false);
					groupPlayPresentation.setVisible(false);
					fileExportPresentationHtml.setEnabled(false);
					if(InsightConstants.EXECUTING_ON_WINDOWS || InsightConstants.EXECUTING_ON_MAC_OS_X)
						fileExportPresentationPpt.setEnabled(false);

					if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
						fileExportPresentationKeyn.setEnabled(false);

					groupEditPresentation.setEnabled(false);
					groupEditPresentation.setVisible(false);
					groupDeletePresentation.setEnabled(false);
					groupDeletePresentation.setVisible(false);
				}

				fileSaveAsGroup.setEnabled(true);
				fileSaveGroup.setEnabled(true);
				GroupAttributes trgAttr = activeGroupWindow.getGroupAttributes();

				// Delete Group depends on the group type: type 0 enables it, type 1 when the user
				// may delete from that user group or the group file has the same creator as the
				// current user, type 2 when database groups may be deleted; any other type leaves
				// the button as it was.
				if(trgAttr.getGroupType() == 0)
					fileDeleteGroup.setEnabled(true);
				else if(trgAttr.getGroupType() == 1)
				{
					if(getInsight().canDeleteFromUserGroup(trgAttr.getUserGroupName(), trgAttr.getUserGroupCodeKey()))
						fileDeleteGroup.setEnabled(true);
					else
						fileDeleteGroup.setEnabled(activeGroupWindow.getMultiGroupInfo().getImageGroupFile().hasSameCreator(
							getInsight().getInsightUsername(),
							getInsight().getInsightPassword()));
				}
				else if(trgAttr.getGroupType() == 2)
					fileDeleteGroup.setEnabled(getInsight().canDeleteDbGroups());

				editCopy.setEnabled(!activeGroupWindow.isSelectionEmpty());
				editCut.setEnabled(!activeGroupWindow.isSelectionEmpty());
				editDelete.setEnabled(!activeGroupWindow.isSelectionEmpty());
				editPaste.setEnabled(!Insight.clipboard.isEmpty());
			}

			// Saving results as a new group needs search parameters on the window and fewer than
			// 1000 thumbnails; exactly 1000 is refused.
			if(activeGroupWindow.searchParametersSet() && activeGroupWindow.getTotalThumbnailCount() < 1000)
				fileSaveResultsAsNewGroup.setEnabled(true);
			else
				fileSaveResultsAsNewGroup.setEnabled(false);

			if(Insight.canEditPersonalCollections())
			{
				// Personal-collection rights are judged on the first selected collection only.
				if(((TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.get(0)).isCanCreatePersonalCollections())
				{
					fileLaunchPcWizard.setEnabled(true);
					fileLaunchPcWizard.setVisible(true);
				}
				else
				{
					fileLaunchPcWizard.setEnabled(false);
					fileLaunchPcWizard.setVisible(false);
				}

				if(Insight.canEditPersonalCollection(CollectionConfiguration.getFirstSelectedCollection()))
				{
					fileEditPersonalCollection.setVisible(true);
					fileEditPersonalCollection.setEnabled(true);
				}
				else
				{
					fileEditPersonalCollection.setVisible(false);
					fileEditPersonalCollection.setEnabled(false);
				}

				if(Insight.canDeletePersonalCollection(CollectionConfiguration.getFirstSelectedCollection()))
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

			// Editing a virtual collection is shown to users who may edit them but, like opening a
			// group, also needs a free window slot.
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

			// A read-only window that is not a collection group counts as a personal-collection
			// group and blocks the multi-view commands below.
			boolean isPersonalCollectionGroup = activeGroupWindow.isReadOnly() &&
				!activeGroupWindow.getMultiGroupInfo().isCollectionGroup();

			// Creating a multi-view needs the feature flag, the permission, a non-empty selection
			// containing no multipage documents, audio, video, QTVR or misc items, and a window
			// that is not a personal-collection group.
			if(InsightConstants.MULTI_VIEWS_ENABLED &&
			   getInsight().canEditMultiviewImages() &&
			   !activeGroupWindow.isSelectionEmpty() &&
			   !activeGroupWindow.selectionContainsMultipageDocuments() &&
			   !activeGroupWindow.selectionContainsAudio() &&
			   !activeGroupWindow.selectionContainsVideo() &&
			   !activeGroupWindow.selectionContainsQtvr() &&
			   !activeGroupWindow.selectionContainsMisc() &&
			   !isPersonalCollectionGroup)
			{
				groupCreateMultiviewImage.setEnabled(true);
				groupCreateMultiviewImage.setVisible(true);
			}
			else
			{
				groupCreateMultiviewImage.setEnabled(false);
				groupCreateMultiviewImage.setVisible(false);
			}

			// Editing or deleting multi-views adds one more condition: the selection must contain
			// multi-view images. Their labels switch to the plural key when the selected
			// multi-view count is not 1.
			if(InsightConstants.MULTI_VIEWS_ENABLED &&
			   getInsight().canEditMultiviewImages() &&
			   !activeGroupWindow.isSelectionEmpty() &&
			   !activeGroupWindow.selectionContainsAudio() &&
			   !activeGroupWindow.selectionContainsVideo() &&
			   !activeGroupWindow.selectionContainsQtvr() &&
			   !activeGroupWindow.selectionContainsMisc() &&
			   !activeGroupWindow.selectionContainsMultipageDocuments() &&
			   activeGroupWindow.selectionContainsMultiviewImages() &&
			   !isPersonalCollectionGroup)
			{
				int numSelected = activeGroupWindow.getSelectedMultiviewImageCount();

				if(InsightConstants.USE_RESOURCE_BUNDLE)
					((LocaleAwareJButton) groupEditMultiviewImage).setText(new ResourceBundleString[] {
							new KeyString((numSelected != 1 ? "T_EDIT_MVI_PLURAL" : "T_EDIT_MVI")) });
				else
					groupEditMultiviewImage.setText("edit multi-view" +
								Insight.pluralize(numSelected));

				groupEditMultiviewImage.setEnabled(true);
				groupEditMultiviewImage.setVisible(true);

				if(InsightConstants.USE_RESOURCE_BUNDLE)
					((LocaleAwareJButton) groupDeleteMultiviewImage).setText(new ResourceBundleString[] {
							new KeyString((numSelected != 1 ? "T_DELETE_MVI_PLURAL" : "T_DELETE_MVI")) });
				else
					groupDeleteMultiviewImage.setText("delete multi-view" +
										Insight.pluralize(numSelected));

				groupDeleteMultiviewImage.setEnabled(true);
				groupDeleteMultiviewImage.setVisible(true);
			}
			else
			{
				groupEditMultiviewImage.setEnabled(false);
				groupEditMultiviewImage.setVisible(false);

				groupDeleteMultiviewImage.setEnabled(false);
				groupDeleteMultiviewImage.setVisible(false);
			}

			// Multipage editing needs multipage documents in the selection and no multi-view
			// images, audio, video, QTVR or misc items; unlike the multi-view checks it does not
			// look at personal-collection groups.
			if(InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED &&
			   getInsight().canEditMultipageDocuments() &&
			   !activeGroupWindow.isSelectionEmpty() &&
			   !activeGroupWindow.selectionContainsAudio() &&
			   !activeGroupWindow.selectionContainsVideo() &&
			   !activeGroupWindow.selectionContainsQtvr() &&
			   !activeGroupWindow.selectionContainsMisc() &&
				activeGroupWindow.selectionContainsMultipageDocuments() &&
			   !activeGroupWindow.selectionContainsMultiviewImages())
			{
				int numSelected = activeGroupWindow.getSelectedMultipageDocumentsCount();

				if(InsightConstants.USE_RESOURCE_BUNDLE)
					((LocaleAwareJButton) groupEditMultipageDocument).setText(new ResourceBundleString[] {
							new KeyString((numSelected != 1 ? "T_EDIT_MPD_PLURAL" : "T_EDIT_MPD")) });
				else
					groupEditMultiviewImage.setText("edit multi-page documents" +
								Insight.pluralize(numSelected));

				groupEditMultipageDocument.setEnabled(true);
				groupEditMultipageDocument.setVisible(true);
			}
			else
			{
				groupEditMultipageDocument.setEnabled(false);
				groupEditMultipageDocument.setVisible(false);
			}

			// Show Selected and print image data need a non-empty selection.
			groupShowSelected.setEnabled(!activeGroupWindow.isSelectionEmpty());
			activeGroupWindow.getLastSelection();

			printImageData.setEnabled(!activeGroupWindow.isSelectionEmpty());

			if(getInsight().canExportAsHtml())
			{
				exportAsHTML.setEnabled(!activeGroupWindow.isSelectionEmpty());
				exportAsHTML.setVisible(true);
			}
			else
			{
				exportAsHTML.setEnabled(false);
				exportAsHTML.setVisible(false);
			}

			// A presentation export resolution of 0 hides all presentation exports, whatever was
			// decided above.
			if(CollectionConfiguration.PRESENTATION_EXPORT_MAX_RESOLUTION == 0)
			{
				fileExportPresentationHtml.setEnabled(false);
				fileExportPresentationHtml.setVisible(false);

				if(InsightConstants.EXECUTING_ON_WINDOWS || InsightConstants.EXECUTING_ON_MAC_OS_X)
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

			// These platform rules run late so PowerPoint and Keynote stay hidden on the platforms
			// where init never added them to the file menu.
			if(!InsightConstants.EXECUTING_ON_WINDOWS && !InsightConstants.EXECUTING_ON_MAC_OS_X)
			{
				fileExportPresentationPpt.setEnabled(false);
				fileExportPresentationPpt.setVisible(false);
			}

			if(!debugXML && !InsightConstants.EXECUTING_ON_MAC_OS_X)
			{
				fileExportPresentationKeyn.setEnabled(false);
				fileExportPresentationKeyn.setVisible(false);
			}

			// While the window is busy the save, delete, presentation, multi-view, cut, paste,
			// show-selected and save-results commands are disabled over the choices above; copy,
			// export selected, print image data, export as HTML and multipage editing keep their
			// earlier state.
			if(activeGroupWindow.isBusy())
			{
				fileSaveAsGroup.setEnabled(false);
				fileSaveGroup.setEnabled(false);
				fileDeleteGroup.setEnabled(false);
				fileExportPresentationHtml.setEnabled(false);
				if(InsightConstants.EXECUTING_ON_WINDOWS || InsightConstants.EXECUTING_ON_MAC_OS_X)
					fileExportPresentationPpt.setEnabled(false);

				if(debugXML || InsightConstants.EXECUTING_ON_MAC_OS_X)
					fileExportPresentationKeyn.setEnabled(false);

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

			// Show all, the selection commands, thumbnail labels and sort follow only the busy
			// flag.
			groupShowAll.setEnabled(!activeGroupWindow.isBusy());
			groupSelectAll.setEnabled(!activeGroupWindow.isBusy());
			groupSelectNone.setEnabled(!activeGroupWindow.isBusy());
			groupSelectFields.setEnabled(!activeGroupWindow.isBusy());
			groupSortBy.setEnabled(!activeGroupWindow.isBusy());

			// Determine if the user should see remote launch creation button
			createRemoteLaunch.setEnabled(InsightUtilities.isNonEmpty(CollectionConfiguration.SELECTED_COLLECTIONS) &&
				CollectionConfiguration.SELECTED_COLLECTIONS.size() == 1 &&
				InsightUtilities.isNonEmpty(((TrinityCollectionInfo) CollectionConfiguration.SELECTED_COLLECTIONS.get(0)).
				getRemoteLaunchBaseUrl()));
			// Remote launch is enabled only with exactly one selected collection that has a
			// non-empty remote launch base URL, and it is hidden whenever it is disabled.
			createRemoteLaunch.setVisible(createRemoteLaunch.isEnabled());

			// Picked-field and text searches are usable only while the window is idle.
			for(int j=0; searchPickButtons != null && j < searchPickButtons.size(); j++)
				((JButton) searchPickButtons.elementAt(j)).setEnabled(!activeGroupWindow.isBusy());

			searchByText.setEnabled(!activeGroupWindow.isBusy());
			searchByDataFields.setEnabled(!activeGroupWindow.isBusy());
		}
	}

	/**
	 * Implemented as part of CancelButtonListener.
	*/
	public void cancelButtonActivated(String clickCommand)
	{
		// Empty commands from the cancel button are ignored; others go through respondToAction
		// like a menu click.
		if(InsightUtilities.isNonEmpty(clickCommand))
			respondToAction(clickCommand);
	}

	/**
	 * Implemented as part of SubmitButtonListener.
	*/
	public void submitButtonActivated(String clickCommand)
	{
		// The submit button follows the same rule: empty commands are ignored.
		if(InsightUtilities.isNonEmpty(clickCommand))
			respondToAction(clickCommand);
	}

	/** Called when menu buttons are pressed. */
	public void actionPerformed(ActionEvent evt)
	{
		String clickCommand = "";

		// A CommandTimer event carries its command on the timer itself rather than on the event.
		if(evt.getSource() instanceof CommandTimer)
			clickCommand = ((CommandTimer) evt.getSource()).getCommand();
		else
			clickCommand = evt.getActionCommand();

		respondToAction(clickCommand);
	}

	/**
	 * Shows the wait cursor, runs one command, then repaints and restores the cursor. Exit first
	 * asks the file handler to prompt about modified groups, cancel closes the open menu,
	 * top-level commands open their menus, and any other command goes to the handlers.
	 */
	public void respondToAction(String clickCommand)
	{
		debugOut("Received action: " + clickCommand);
		getInsight().showWaitCursor(true);

		if(clickCommand.equals(CMD_EXIT_PROGRAM))
			fileMenuHandler.promptNextModified(1);
		else if(clickCommand.equals(CMD_CANCEL))
			deselectMenus();
		else if(clickCommand.equals(CMD_FILE_MENU))
			menuFile();
		else if(clickCommand.equals(CMD_EDIT_MENU))
			menuEdit();
		else if(clickCommand.equals(CMD_GROUP_MENU))
			menuGroup();
		else if(clickCommand.equals(CMD_DATA_MENU))
			menuData();
		else if(clickCommand.equals(CMD_SEARCH_MENU))
			menuSearch();
		else if(clickCommand.equals(CMD_PRINT_MENU))
			menuPrint();
		else if(clickCommand.equals(CMD_RETURN))
			menuReturn();
		else if(clickCommand.equals(CMD_HELP))
			menuHelp();
		else if(clickCommand.equals("edit-objects"))
			getGroupWorkspace().editObjects();
		else if(clickCommand.equals("switch-to-editor"))
			getGroupWorkspace().editSwitchToEditor();
		else
		{
			// The first handler whose handleCommand returns true becomes activeHandler; a command
			// no handler accepts changes nothing and leaves activeHandler as it was.
			for(int j=0; menuHandlers != null && j < menuHandlers.size(); j++)
			{
				if(((MenuHandler) menuHandlers.get(j)).handleCommand(clickCommand))
				{
					activeHandler = (MenuHandler) menuHandlers.get(j);
					break;
				}
			}
		}

		// The repaint happens before the wait cursor is switched off.
		Repainter.repaintImmediately(this);
		getInsight().showWaitCursor(false);
	}

	/**
	 * Places every child by hand. Example with zero insets and a 600 by 400 panel: the menu column
	 * is at x 6, y 19 + 1 + 13 = 33, 48 wide and 400 - 19 - 20 - 2 - 13 = 346 tall; the title bar
	 * is at x 54 and 546 wide; the footer sits at y 380 and the second divider at 379; the content
	 * pane runs from y 20 with height 379 - 19 - 1 = 359.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();
		int x = insets.left;
		int y = insets.top;
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;

		if(menuBarTop != null && menuBarBottom != null)
		{
			Rectangle menuBarRect = new Rectangle(x + MENU_BAR_LEFT_INSET, insets.top + TITLE_BAR_HEIGHT + DIVIDER_HEIGHT +
				MENU_BAR_TOP_INSET, MENU_BAR_WIDTH - MENU_BAR_LEFT_INSET, h - TITLE_BAR_HEIGHT - FOOTER_BAR_HEIGHT -
				2 * DIVIDER_HEIGHT - MENU_BAR_TOP_INSET);

			// The bottom stack gets its preferred height at the foot of the column and the top
			// stack takes the space above, so after setTopMenuButtons the standard buttons sit at
			// the bottom.
			menuBarBottom.setSize(menuBarBottom.getPreferredSize());
			menuBarBottom.setBounds(menuBarRect.x, menuBarRect.y + (menuBarRect.height - menuBarBottom.getHeight()),
				menuBarRect.width, menuBarBottom.getHeight());
			menuBarBottom.doLayout();

			menuBarTop.setBounds(menuBarRect.x, menuBarRect.y, menuBarRect.width,
				menuBarBottom.getY() - menuBarRect.y);
			menuBarTop.doLayout();
		}

		if(openMenuTitleBar != null && openMenuContentPane != null && openMenuFooterBar != null)
		{
			openMenuTitleBar.setLocation(x + MENU_BAR_WIDTH + SPACING, y);
			openMenuTitleBar.setSize(w - openMenuTitleBar.getX(), TITLE_BAR_HEIGHT);
			openMenuTitleBar.doLayout();

			horizontalDivider1.setBounds(openMenuTitleBar.getX(), openMenuTitleBar.getY() + openMenuTitleBar.getHeight(),
				openMenuTitleBar.getWidth(), DIVIDER_HEIGHT);

			openMenuFooterBar.setSize(openMenuTitleBar.getWidth(), FOOTER_BAR_HEIGHT);
			openMenuFooterBar.setLocation(openMenuTitleBar.getX(), h - openMenuFooterBar.getHeight());
			openMenuFooterBar.doLayout();

			horizontalDivider2.setBounds(openMenuFooterBar.getX(), openMenuFooterBar.getY() - DIVIDER_HEIGHT,
				openMenuFooterBar.getWidth(), DIVIDER_HEIGHT);

			// The old size is kept to tell whether the content area has changed.
			Dimension oldSize = openMenuContentPane.getSize();

			openMenuContentPane.setBounds(horizontalDivider1.getX(), horizontalDivider1.getY() + horizontalDivider1.getHeight(),
				horizontalDivider1.getWidth(), horizontalDivider2.getY() - horizontalDivider1.getY() -
				horizontalDivider1.getHeight());
			openMenuContentPane.doLayout();

			// Only a real size change triggers a layout of the menu content, posted with
			// invokeLater so it runs after this pass has set the new bounds.
			if(menuContentPane != null && (oldSize.width != openMenuContentPane.getWidth() ||
												oldSize.height != openMenuContentPane.getHeight()))
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run(){ menuContentPane.doLayout(); }
				});
		}
	}

	/*=====================================================================================
	* Accessor Methods
	=====================================================================================*/
	public GroupWorkspace getGroupWorkspace(){ return gWorkspace; }
	/**
	 * The window manager and the Insight instance are read through the workspace on every call.
	 */
	public GroupWindowManager getGroupWindowManager(){ return gWorkspace.getGroupWindowManager(); }
	public Insight getInsight(){ return gWorkspace.getInsight(); }
	public JButton getFileMenuButton(){ return fileButton; }
	public JButton getEditMenuButton(){ return editButton; }
	public JButton getEditPasteButton() { return editPaste; }
	public JButton getGroupMenuButton(){ return groupButton; }
	public JButton getDataMenuButton(){ return dataButton; }
	public JButton getSearchMenuButton(){ return searchButton; }
	public JButton getPrintMenuButton(){ return printButton; }
	public JButton getReturnMenuButton(){ return returnButton; }
	public JButton getHelpMenuButton(){ return helpButton; }
	public JButton getExitMenuButton(){ return exitButton; }

	public void setMenuTitle(String labelText){ setMenuTitle(labelText, false); }
	public void setMenuTitle(String labelText, boolean paintImmediately)
	{
		setMenuTitle(new ResourceBundleString[] { new ValueString(labelText) }, paintImmediately);
	}

	public void setMenuTitle(ResourceBundleString[] labelText)
	{
		setMenuTitle(labelText, false);
	}

	public void setMenuTitle(ResourceBundleString[] labelText, boolean paintImmediately)
	{
		// Clears whatever title component was shown, puts the banner back with the new text and
		// lays out the title bar; with paintImmediately true it is also painted at once.
		openMenuTitleBar.removeAll();

		// A locale-aware banner takes the key pieces as they are; a plain label gets them joined
		// into one string.
		if(messageBanner instanceof LocaleAwareJLabel)
			((LocaleAwareJLabel) messageBanner).setText(labelText);
		else
			messageBanner.setText(InsightResourceBundleManager.constructFinalString(labelText));

		openMenuTitleBar.add(messageBanner, BorderLayout.CENTER);
		openMenuTitleBar.doLayout();
		openMenuTitleBar.repaint();

		if(paintImmediately)
			Repainter.repaintImmediately(openMenuTitleBar);
	}

	/**
	 * Shows any component as the title; null leaves the title bar empty.
	 */
	public void setMenuTitle(JComponent titleComponent)
	{
		openMenuTitleBar.removeAll();

		if(titleComponent != null)
			openMenuTitleBar.add(titleComponent, BorderLayout.CENTER);

		openMenuTitleBar.doLayout();
		openMenuTitleBar.repaint();
	}

	public void setMenuTitleFont(Font titleFont)
	{
		messageBanner.setFont(titleFont);
		messageBanner.doLayout();
		messageBanner.repaint();
	}

	/**
	 * The font key applies only when the banner is locale-aware; a plain label keeps its font but
	 * is still laid out and repainted.
	 */
	public void setMenuTitleFont(String titleFontKeyName)
	{
		if(messageBanner instanceof LocaleAwareJLabel)
			((LocaleAwareJLabel) messageBanner).setFont(titleFontKeyName);

		messageBanner.doLayout();
		messageBanner.repaint();
	}

	/**
	 * Replaces the open menu's content and remembers it in menuContentPane for doLayout.
	 */
	public void setMenuContent(JComponent menu)
	{
		openMenuContentPane.removeAll();
		openMenuContentPane.add(menu, BorderLayout.CENTER);
		openMenuContentPane.doLayout();
		openMenuContentPane.repaint();

		menuContentPane = menu;
	}

	public void setMenuFooter(JComponent footer)
	{
		openMenuFooterBar.removeAll();
		openMenuFooterBar.add(footer, BorderLayout.CENTER);
		openMenuFooterBar.doLayout();
		openMenuFooterBar.repaint();
	}

	/**
	 * Moves the nine standard buttons to the bottom stack and fills the top stack with the
	 * caller's components, skipping entries that are not Components; deselectMenus moves the
	 * standard buttons back to the top.
	 */
	public void setTopMenuButtons(List menuButtons)
	{
		moveMenuButtons(false);

		for(int j=0; menuButtons != null && j < menuButtons.size(); j++)
			if(menuButtons.get(j) instanceof Component)
				menuBarTop.add((Component) menuButtons.get(j));

		doLayout();
	}

	/**
	 * Both stacks are emptied first, so a button is never in both.
	 */
	protected void moveMenuButtons(boolean shiftTop)
	{
		menuBarTop.removeAll();
		menuBarBottom.removeAll();

		JPanel bar = ((shiftTop) ? menuBarTop : menuBarBottom);

		bar.add(fileButton);
		bar.add(editButton);
		bar.add(groupButton);
		bar.add(dataButton);
		bar.add(searchButton);
		bar.add(printButton);
		bar.add(returnButton);
		bar.add(helpButton);
		bar.add(exitButton);
	}

	/**
	 * Return is enabled while a media workspace with open media exists, and once enabled it stays
	 * so: returnRemainEnabled latches true and later calls keep the button on even after the media
	 * closes.
	 */
	public void updateReturnButton()
	{
		returnButton.setEnabled(returnRemainEnabled ||
			(getInsight().getMediaWorkspace() != null && getInsight().getMediaWorkspace().isMediaOpen()));

		if(returnButton.isEnabled())
			returnRemainEnabled = true;
	}

	/**
	 * Without an active window only file, return, help and exit are enabled, and the
	 * group-specific file and search commands are turned off; with one, all nine top-level buttons
	 * and the search buttons are enabled. In both cases updateReturnButton runs last and sets
	 * return by its own rule.
	 */
	public void activateMenus()
	{
		if(getGroupWindowManager().getActiveWindow() == null)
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

			fileSaveAsGroup.setEnabled(false);
			fileSaveGroup.setEnabled(false);
			fileSaveResultsAsNewGroup.setEnabled(false);
			fileDeleteGroup.setEnabled(false);
			fileExportSelected.setEnabled(false);

			searchByText.setEnabled(false);
			searchByDataFields.setEnabled(false);

			for(int j=0; searchPickButtons != null && j < searchPickButtons.size(); j++)
				((JButton) searchPickButtons.get(j)).setEnabled(false);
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

			for(int j=0; searchPickButtons != null && j < searchPickButtons.size(); j++)
				((JButton) searchPickButtons.get(j)).setEnabled(true);
		}

		updateReturnButton();
	}

	/**
	 * Disables all nine top-level buttons without closing the open menu or touching sub-menu
	 * buttons.
	 */
	public void deactivateMenus()
	{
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

	/**
	 * Closes whatever is open, in this order: stop any playing media, drop the workspace's
	 * hierarchy interface, tell the active handler it is no longer active, put the standard
	 * buttons back in the top stack, reset applicationState to 0, clear every top-level selection
	 * border, empty the title, content and footer, and lay out again.
	 */
	public void deselectMenus()
	{
		removeMediaPlayer();
		getGroupWorkspace().removeHierarchyInterface();

		if(activeHandler != null)
			activeHandler.handlerDeactivated();

		activeHandler = null;
		moveMenuButtons(true);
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

		openMenuTitleBar.removeAll();
		openMenuContentPane.removeAll();
		openMenuFooterBar.removeAll();

		doLayout();
	}

	/**
	 * Empty body; calling it changes nothing.
	 */
	public void reselectMenus()
	{
	}

	/**
	 * String overloads treat titleKey as the message text shown at the top of the panel and
	 * topDescriptionKey as the title-bar text, wrapping each as a ValueString.
	 */
	protected void showMessage(String titleKey, String topDescriptionKey, JButton button1)
	{
		showMessage(titleKey, topDescriptionKey, button1, null, null, null, false);
	}

	protected void showMessage(String titleKey, String topDescriptionKey,
		JButton button1, JButton button2)
	{
		showMessage(titleKey, topDescriptionKey, button1, button2, null, null, false);
	}

	protected void showMessage(String titleKey, String topDescriptionKey,
		JButton button1, JButton button2, JComponent additionalComponent)
	{
		showMessage(titleKey, topDescriptionKey, button1, button2, null, additionalComponent, false);
	}

	protected void showMessage(ResourceBundleString[] /* Title */ titleKeys,
		ResourceBundleString[] /* Topic */ topicKeys, JButton button1)
	{
		showMessage(titleKeys, /* Title     */
					topicKeys, /* Topic     */
					null,      /* Top       */
					button1,   /* Button 1  */
					null,      /* Middle    */
					null,      /* Button 2  */
					null,      /* Bottom    */
					null,      /* Button 3  */
					null,      /* Addl.     */
					false);
	}

	protected void showMessage(ResourceBundleString[] /* Title */ titleKeys,
		ResourceBundleString[] /* Topic */ topicKeys, JButton button1, JButton button2)
	{
		showMessage(titleKeys, /* Title     */
					topicKeys, /* Topic     */
					null,      /* Top       */
					button1,   /* Button 1  */
					null,      /* Middle    */
					button2,   /* Button 2  */
					null,      /* Bottom    */
					null,      /* Button 3  */
					null,      /* Addl.     */
					false);
	}

	protected void showMessage(ResourceBundleString[] /* Title */ titleKeys,
		ResourceBundleString[] /* Topic */ topicKeys, JButton button1, JButton button2,
		JComponent additionalComponent)
	{
		showMessage(titleKeys, /* Title     */
					topicKeys, /* Topic     */
					null,      /* Top       */
					button1,   /* Button 1  */
					null,      /* Middle    */
					button2,   /* Button 2  */
					null,      /* Bottom    */
					null,      /* Button 3  */
					additionalComponent, /* Addl. */
					false);
	}

	protected void showMessage(ResourceBundleString[] /* Title */ titleKeys,
		ResourceBundleString[] /* Topic */ topicKeys, JButton button1, JButton button2,
		JButton button3, boolean stackButtons)
	{
		showMessage(titleKeys, /* Title     */
					topicKeys, /* Topic     */
					null,      /* Top       */
					button1,   /* Button 1  */
					null,      /* Middle    */
					button2,   /* Button 2  */
					null,      /* Bottom    */
					button3,   /* Button 3  */
					null,      /* Addl.     */
					stackButtons);
	}

	protected void showMessage(String titleKey, String topDescriptionKey,
		JButton button1, JButton button2, JButton button3, JComponent additionalComponent,
		boolean stackButtons)
	{
		showMessage(new ResourceBundleString[] { new ValueString(titleKey) },
					new ResourceBundleString[] { new ValueString(topDescriptionKey) },
					null, button1, null, button2, null, button3, additionalComponent, stackButtons);
	}

	protected void showMessage(ResourceBundleString[] titleKeys,
		ResourceBundleString[] topicKeys, ResourceBundleString[] topDescriptionKeys,
		JButton button1, ResourceBundleString[] middleDescriptionKeys, JButton button2,
		ResourceBundleString[] bottomDescriptionKeys, JButton button3, boolean stackButtons)
	{
		showMessage(titleKeys, topicKeys, topDescriptionKeys, button1, middleDescriptionKeys, button2,
					bottomDescriptionKeys, button3, null, true);
	}

	/**
	 * Builds an HTML description label at the given position and width, shrinks its height to the
	 * preferred height for that width and adds it to the message panel. setTextAppearance is
	 * called before the label is constructed, in the same order showMessage uses.
	 */
	protected InsightHtmlLabel createButtonDescription(ResourceBundleString[] html, Font descriptionFont,
		int x, int y, int w, int h)
	{
		String descriptionHtml =
			InsightResourceBundleManager.constructFinalString(html);

		InsightHtmlLabel.setTextAppearance(descriptionFont, CollectionConfiguration.TEXT_COLOR);
		InsightHtmlLabel descriptionLabel = new InsightHtmlLabel(descriptionHtml);

		descriptionLabel.setBounds(x, y, w, h);
		descriptionLabel.doLayout();
		descriptionLabel.setSize(descriptionLabel.getWidth(), descriptionLabel.getPreferredSize().height);
		messagePanel.add(descriptionLabel);

		return descriptionLabel;
	}

	/**
	 * Lays out a message screen in messagePanel: the topic keys in the title bar, the title keys
	 * as HTML text at the top, an optional centred component below, then up to three buttons
	 * either side by side or stacked with optional HTML descriptions before each. deselectMenus
	 * runs first, so any open menu, media or handler is closed.
	 */
	protected void showMessage(ResourceBundleString[] titleKeys,
		ResourceBundleString[] topicKeys, ResourceBundleString[] topDescriptionKeys,
		JButton button1, ResourceBundleString[] middleDescriptionKeys, JButton button2,
		ResourceBundleString[] bottomDescriptionKeys, JButton button3, JComponent additionalComponent,
		boolean stackButtons)
	{
		deselectMenus();
		setMenuTitle(topicKeys);
		// setMenuContent lays the panel out in the content pane, so the widths read below reflect
		// the current content area.
		setMenuContent(messagePanel);

		Font descriptionFont =
			InsightResourceBundleManager.getInstance().getInsightResourceBundle().getFont("D_TEXT_FONT");

		// Title keys become the body text here; the topic keys already went to the title bar.
		String topDescriptionHtml =
			InsightResourceBundleManager.constructFinalString(titleKeys);

		InsightHtmlLabel.setTextAppearance(descriptionFont, CollectionConfiguration.TEXT_COLOR);
		InsightHtmlLabel topDescription = new InsightHtmlLabel(topDescriptionHtml);

		messagePanel.removeAll();
		// Children are placed at absolute coordinates measured from the panel's insets.
		messagePanel.setLayout(null);
		Insets pInsets = messagePanel.getInsets();
		int width = messagePanel.getWidth() - pInsets.left - pInsets.right;
		int height = messagePanel.getHeight() - pInsets.top - pInsets.bottom;
		int buffer = MENU_INSET;

		// Laid out at full width with a provisional height of 100, then cut to its preferred
		// height so the next row starts right under the text.
		topDescription.setBounds(pInsets.left, pInsets.top, width, 100);
		topDescription.doLayout();
		topDescription.setSize(topDescription.getWidth(), topDescription.getPreferredSize().height);
		messagePanel.add(topDescription);

		// Running y for the next row, MENU_INSET below the text.
		int buttonLocation = topDescription.getY() + topDescription.getHeight() + buffer;

		if(additionalComponent != null)
		{
			// Centred on the inner width; the running y then moves past it plus another
			// MENU_INSET.
			additionalComponent.setLocation((width - additionalComponent.getWidth()) / 2, buttonLocation);
			buttonLocation += additionalComponent.getHeight() + buffer;
			messagePanel.add(additionalComponent);
		}

		// Side-by-side mode runs when stacking is off and at least one of the three buttons is
		// missing: button1 at the left inset and button2 at x 130, each 105 wide, and button3
		// under button1 with a 4-pixel gap. Otherwise the buttons are stacked at full width.
		if(stackButtons == false && (button1 == null || button2 == null || button3 == null))
		{
			if(button1 != null)
			{
				button1.setBounds(pInsets.left, buttonLocation, 105, button1.getHeight());
				messagePanel.add(button1);
			}

			if(button2 != null)
			{
				button2.setBounds(130, buttonLocation, 105, button2.getHeight());
				messagePanel.add(button2);
			}

			if(button3 != null)
			{
				button3.setBounds(pInsets.left, button1.getY() + button1.getHeight() + (DIVIDER_HEIGHT * 4),
					button3.getWidth(), button3.getHeight());
				messagePanel.add(button3);
			}
		}
		else
		{
			// Stacked mode: each description is placed one button1 height below the running y, and
			// the next row follows 4 pixels under it. Example: with the running y at 90 and
			// buttons 20 tall, a top description starts at 110.
			if(topDescriptionKeys != null)
			{
				int offset = (int) (button1.getHeight() * 1);
				buttonLocation = buttonLocation + offset;
				InsightHtmlLabel description = createButtonDescription(topDescriptionKeys, descriptionFont, pInsets.left,
					buttonLocation, width, button1.getHeight());

				buttonLocation = description.getY() + description.getHeight() + (DIVIDER_HEIGHT * 4);
				messagePanel.add(description);
			}

			// Each stacked button takes the full inner width and advances the running y by its
			// height plus 4.
			if(button1 != null)
			{
				button1.setBounds(pInsets.left, buttonLocation, width, button1.getHeight());
				buttonLocation = button1.getY() + button1.getHeight() + (DIVIDER_HEIGHT * 4);
				messagePanel.add(button1);
			}

			if(middleDescriptionKeys != null)
			{
				int offset = (int) (button1.getHeight() * 1);
				buttonLocation = buttonLocation + offset;
				InsightHtmlLabel description = createButtonDescription(middleDescriptionKeys, descriptionFont,
					pInsets.left, buttonLocation, width, button1.getHeight());

				buttonLocation = description.getY() + description.getHeight() + (DIVIDER_HEIGHT * 4);
				messagePanel.add(description);
			}

			if(button2 != null)
			{
				button2.setBounds(pInsets.left, buttonLocation, width, button2.getHeight());
				buttonLocation = button2.getY() + button2.getHeight() + (DIVIDER_HEIGHT * 4);
				messagePanel.add(button2);
			}

			if(bottomDescriptionKeys != null)
			{
				int offset = (int) (button1.getHeight() * 1);
				buttonLocation = buttonLocation + offset;
				InsightHtmlLabel description = createButtonDescription(bottomDescriptionKeys, descriptionFont,
					pInsets.left, buttonLocation, width, button3.getHeight());

				buttonLocation = description.getY() + description.getHeight() + (DIVIDER_HEIGHT * 4);
				messagePanel.add(description);
			}

			if(button3 != null)
			{
				button3.setBounds(pInsets.left, buttonLocation, width, button3.getHeight());
				messagePanel.add(button3);
			}
		}

		messagePanel.repaint();
	}

	/** Media Methods */

	public void playMedia(Thumbnail thumb)
	{
		// Shows a media player in the content area: the menu is cleared, the message panel emptied
		// and shown, and the remote control placed at the bottom centre. The media files for the
		// thumbnail are then fetched from the server, and a new audio viewer is built, started and
		// linked with the remote control in both directions.
		deselectMenus();
		messagePanel.removeAll();
		setMenuContent(messagePanel);
		Insets insets = messagePanel.getInsets();

		// Remote Control
		if(remoteControl == null)
			remoteControl = new GroupWorkspaceRemoteControl();

		// The remote control is created on first use and reused afterwards; it is centred
		// horizontally with its bottom on the panel's bottom inset.
		remoteControl.setVisible(true);
		remoteControl.setLocation(((messagePanel.getWidth() - remoteControl.getWidth()) / 2),
			messagePanel.getHeight() - insets.bottom - remoteControl.getHeight());

		messagePanel.add(remoteControl);

		// Sound
		getInsight().createMediaWorkspace();
		// createMediaWorkspace runs first because the control panel and the viewer's desktop both
		// come from the media workspace.
		ControlPanel audioControlPanel =
			new ControlPanel(getInsight().getMediaWorkspace());
		Vector imageFiles = null;

		// The client is built from the collection info that TrinityCollectionInfo.getTci picks for
		// this thumbnail among the selected collections; a failed connection leaves imageFiles
		// null, and connections are closed either way.
		InsightSmartClient smartClient = new InsightSmartClient(
			TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, thumb));
		if(smartClient.areConnectionsGood())
			imageFiles  = smartClient.getImageFiles(thumb.getImageID(), thumb);
		else
			debugOut("in playMedia(): Unable to contact server and retrieve media files.");
		smartClient.closeConnections();

		// Resolution defaults to DEFAULT_VIEW_RESOLUTION and changes only by the first file's
		// media type; with no files the default stays.
		int mediaResolution = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;

		if(InsightUtilities.isNonEmpty(imageFiles))
		{
			ImageFile firstImageFile = (ImageFile) imageFiles.firstElement();

			// Streaming media types use the media reference resolution
			if((firstImageFile.mediaType == 3 ||
				firstImageFile.mediaType == 2) ||
				firstImageFile.mediaType == 4 ||
				firstImageFile.mediaType == 5)
			{
				mediaResolution = MediaWorkspace.MEDIA_REF_RESOLUTION;
			}
			else
				mediaResolution = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
		}

		// Only one viewer at a time: the previous one is closed before its replacement is built.
		if(gwAudioViewer != null)
			gwAudioViewer.close();

		gwAudioViewer = new GroupWorkspaceAudioViewer(thumb, imageFiles, mediaResolution,
			audioControlPanel, getInsight().getMediaWorkspace().getDesktop(), remoteControl);

		// The remote control is registered as the viewer's media listener and then told which
		// viewer is active.
		gwAudioViewer.addMediaViewerListener(remoteControl);
		gwAudioViewer.startLoading();
		remoteControl.setActiveAudioViewer(gwAudioViewer);
	}

	/**
	 * Closes the player only when the current viewer's thumbnail equals thumb; a viewer for
	 * another thumbnail keeps running.
	 */
	public void removeMediaPlayer(Thumbnail thumb)
	{
		if(gwAudioViewer != null && gwAudioViewer.getThumbnail().equals(thumb))
		{
			if(remoteControl != null)
				messagePanel.remove(remoteControl);

			gwAudioViewer.close();
			repaint();
		}
	}

	/**
	 * Closes the current viewer, if any, and takes the remote control off the message panel;
	 * deselectMenus calls this.
	 */
	public void removeMediaPlayer()
	{
		if(gwAudioViewer != null)
		{
			if(remoteControl != null)
				messagePanel.remove(remoteControl);

			gwAudioViewer.close();
			repaint();
		}
	}

	//*****************************************************************************************
	public static class SubMenuPanel
		extends JPanel
	{
		/**
		 * The top-level button this panel belongs to; when null, the vertical alignment in
		 * setBounds is skipped.
		 */
		protected JComponent menuButton;

		public SubMenuPanel(LayoutManager layout, JComponent menuButton)
		{
			super(layout);
			setOpaque(false);
			this.menuButton = menuButton;
		}

		/**
		 * Without a layout argument the JPanel default, FlowLayout, is used.
		 */
		public SubMenuPanel(JComponent menuButton)
		{
			setOpaque(false);
			this.menuButton = menuButton;
		}

		/**
		 * Whatever y the layout asks for is replaced by the menu button's y converted into this
		 * panel's parent's coordinates, so the sub-menu's top lines up with its button in the menu
		 * column.
		 */
		public void setBounds(int x, int y, int w, int h)
		{
			if(menuButton != null)
				y = SwingUtilities.convertPoint(menuButton.getParent(), menuButton.getLocation(), getParent()).y;

			super.setBounds(x, y, w, h);
		}
	}
}
