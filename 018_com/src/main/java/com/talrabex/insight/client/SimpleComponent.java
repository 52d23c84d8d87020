package com.talrabex.insight.client;

import com.talrabex.insight.client.lunametal.LunaMetalTheme;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Static factories for styled Swing components, plus a Hashtable of style attributes keyed by the
 * string constants below. Keys and values are never null, because put() drops null keys and
 * values.
 */
public class SimpleComponent extends Hashtable
{
	protected static SimpleComponent anInstance = new SimpleComponent();

	protected static String FOREGROUND_COLOR = "Color.foreground";
	protected static String BACKGROUND_COLOR = "Color.background";
	protected static String SELECTION_FOREGROUND_COLOR = "Color.selection.foreground";
	protected static String SELECTION_BACKGROUND_COLOR = "Color.selection.background";
	protected static String FONT = "Font";
	protected static String BORDER = "Border";
	protected static String HORIZONTAL_ALIGNMENT = "Alignment.horizontal";
	protected static String VERTICAL_ALIGNMENT = "Alignment.vertical";
	protected static String TOOL_TIP_TEXT = "ToolTipText";
	protected static String SIZE = "Size";
	protected static String PREFERRED_SIZE = "PreferredSize";
	protected static String MAXIMUM_SIZE = "MaximumSize";
	/**
	 * The key text is misspelled, but every read and write goes through this constant, so the
	 * stored key and the looked-up key always match.
	 */
	protected static String MINIMUM_SIZE = "MimimumSize";

	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int level)
	{
		Debug.debugOut("SimpleComponent: " + message, level);
	}

	/**
	 * Packs label settings into a new attribute table for createLabel(String, SimpleComponent). A
	 * null argument is simply not stored, so that setting keeps the JLabel default.
	 */
	public static SimpleComponent getLabelAttribs(int horizontalAlignment, int verticalAlignment,
			Color foreground, Color background, Font font, Border border, String toolTipText,
			Dimension size, Dimension preferredSize, Dimension mimimumSize, Dimension maximumSize)
	{
		SimpleComponent retVal = new SimpleComponent();

		// The alignments are ints, so they are boxed. They are always stored, even when the caller
		// passes 0, because a boxed Integer is never null.
		retVal.put(HORIZONTAL_ALIGNMENT, new Integer(horizontalAlignment));
		retVal.put(VERTICAL_ALIGNMENT, new Integer(verticalAlignment));
		retVal.put(FOREGROUND_COLOR, foreground);
		retVal.put(BACKGROUND_COLOR, background);
		retVal.put(FONT, font);
		retVal.put(BORDER, border);
		retVal.put(TOOL_TIP_TEXT, toolTipText);
		retVal.put(SIZE, size);
		retVal.put(PREFERRED_SIZE, preferredSize);
		retVal.put(MAXIMUM_SIZE, maximumSize);
		retVal.put(MINIMUM_SIZE, mimimumSize);

		return retVal;
	}

	/**
	 * Returns the area inside the container's insets, in the container's own coordinates. Example:
	 * a 200x100 container with 5-pixel insets on every side gives (5, 5, 190, 90).
	 */
	public static Rectangle getInnerBounds(Container aContainer)
	{
		Insets ins = aContainer.getInsets();
		return new Rectangle(ins.left, ins.top, aContainer.getWidth() - ins.left - ins.right,
				aContainer.getHeight() - ins.top - ins.bottom);
	}

	/**
	 * Grows windowBounds in place to at least minimumSize, then shifts it left or up so it fits on
	 * the default screen. Returns true only if the width or height was raised. A null windowBounds
	 * returns false, and a null minimumSize changes nothing.
	 */
	public static boolean adjustWindowBounds(Rectangle windowBounds, Dimension minimumSize)
	{
		boolean retVal = false;

		if (windowBounds != null)
		{
			if (minimumSize != null)
			{
				if ((int)windowBounds.getWidth() < minimumSize.width)
				{
					windowBounds.width = minimumSize.width;
					retVal = true;
				}

				if ((int)windowBounds.getHeight() < minimumSize.height)
				{
					windowBounds.height = minimumSize.height;
					retVal = true;
				}
			}

			// The screen check runs only after a resize, so a window that was already off-screen
			// but large enough is left where it is.
			if (retVal)
			{
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

				// Example: on a 1024-wide screen, x=900 with width=300 ends at 1200, so x becomes
				// 724. A window wider than the screen gets a negative x.
				if ((int) (windowBounds.getX() + windowBounds.getWidth()) > screenSize.width)
				{
					windowBounds.x = screenSize.width - (int)windowBounds.getWidth();
					retVal = true;
				}

				if ((int) (windowBounds.getY() + windowBounds.getHeight()) > screenSize.height)
				{
					windowBounds.y = screenSize.height - (int)windowBounds.getHeight();
					retVal = true;
				}
			}
		}

		return retVal;
	}

	/**
	 * Creates a new JButton that can be used to look like an image, like a JLabel.
	 *
	 * @param icon The icon that will be used by the new button.
	 * @param rolloverIcon The icon used when the user rolls over the new button.
	 * @param pressedIcon The icon used when the user clicks the image.
	 * @param actionCommand The action command of the new button.
	 *
	 * @return The new button.
	 **/
	public static JButton createImageButton(ImageIcon icon, ImageIcon rolloverIcon,
			ImageIcon pressedIcon, String actionCommand)
	{
		return createImageButton(icon,rolloverIcon,pressedIcon,actionCommand,null,null);
	}


	/**
	 * Creates a new JButton that can be used to look like an image, like a JLabel.
	 *
	 * @param icon The icon that will be used by the new button.
	 * @param rolloverIcon The icon used when the user rolls over the new button.
	 * @param pressedIcon The icon used when the user clicks the image.
	 * @param actionCommand The action command of the new button.
	 * @param mouseListener A MouseListener to be added to the button.
	 * @param actionListener An ActionLister to be added to the button.
	 *
	 * @return The new button.
	 **/
	public static JButton createImageButton(ImageIcon icon, ImageIcon rolloverIcon,
			ImageIcon pressedIcon, String actionCommand,
			MouseListener mouseListener, ActionListener actionListener)
	{
		return createImageButton(icon,rolloverIcon,pressedIcon,
				actionCommand,null, mouseListener, actionListener);
	}


	/**
	 * Creates a new JButton that can be used to look like an image, like a JLabel.
	 *
	 * @param icon The icon that will be used by the new button.
	 * @param rolloverIcon The icon used when the user rolls over the new button.
	 * @param pressedIcon The icon used when the user clicks the image.
	 * @param actionCommand The action command of the new button.
	 * @param toolTipText The tool tip test displayed by the new button.
	 * @param mouseListener A MouseListener to be added to the button.
	 * @param actionListener An ActionLister to be added to the button.
	 *
	 * @return The new button.
	 **/
	public static JButton createImageButton(ImageIcon icon,
			ImageIcon rolloverIcon, ImageIcon pressedIcon,
			String actionCommand, String toolTipText,
			MouseListener mouseListener,
			ActionListener actionListener)
	{
		// The icon is passed to the constructor, so no separate setIcon call is needed here.
		JButton retVal = new LocaleAwareJButton(icon);

		if (icon != null)
		{
			// The normal icon is reused when the button is disabled, so a disabled button looks
			// the same as an enabled one.
			retVal.setDisabledIcon(icon);
		}

		if (rolloverIcon != null)
		{
			retVal.setRolloverIcon(rolloverIcon);
		}

		if (pressedIcon != null)
		{
			retVal.setPressedIcon(pressedIcon);
		}

		// Removing the focus ring, margin, border and fill leaves only the icon visible, which is
		// what makes the button look like an image.
		retVal.setRolloverEnabled(true);
		retVal.setFocusPainted(false);
		retVal.setMargin(new Insets(0, 0, 0, 0));
		retVal.setBorderPainted(false);
		retVal.setContentAreaFilled(false);
		retVal.setBorder(null);

		if (toolTipText != null)
		{
			retVal.setToolTipText(toolTipText);
		}

		if (mouseListener != null)
		{
			retVal.addMouseListener(mouseListener);
		}

		if (actionCommand != null)
		{
			retVal.setActionCommand(actionCommand);
		}

		if (actionListener != null)
		{
			retVal.addActionListener(actionListener);
		}

		// The size comes from the icon; without one the button keeps its size.
		if (icon != null)
		{
			retVal.setSize(icon.getIconWidth(), icon.getIconHeight());
		}

		return retVal;

	}// createImageButton


	/**
	 * Creates a new JButton that can be used to look like an image, like a JLabel.
	 *
	 * @param icon The icon that will be used by the new button.
	 * @param rolloverIcon The icon used when the user rolls over the new button.
	 * @param pressedIcon The icon used when the user clicks the image.
	 * @param actionCommand The action command of the new button.
	 *
	 * @return The new button.
	 **/
	public static JButton createImageButton(Icon icon, Icon rolloverIcon, Icon pressedIcon,
			String actionCommand)
	{
		return createImageButton(icon,rolloverIcon,pressedIcon,actionCommand,null,null);
	}

	public static JButton createImageButton(Icon icon, Icon rolloverIcon, Icon pressedIcon,
											Icon disabledIcon, String actionCommand)
	{
		return createImageButton(icon,rolloverIcon,pressedIcon,disabledIcon,actionCommand,
														null,null,null);
	}

	/**
	 * Creates a new JButton that can be used to look like an image, like a JLabel.
	 *
	 * @param icon The icon that will be used by the new button.
	 * @param rolloverIcon The icon used when the user rolls over the new button.
	 * @param pressedIcon The icon used when the user clicks the image.
	 * @param actionCommand The action command of the new button.
	 * @param mouseListener A MouseListener to be added to the button.
	 * @param actionListener An ActionLister to be added to the button.
	 *
	 * @return The new button.
	 **/
	public static JButton createImageButton(Icon icon, Icon rolloverIcon, Icon pressedIcon,
			String actionCommand, MouseListener mouseListener, ActionListener actionListener)
	{
		return createImageButton(icon,rolloverIcon,pressedIcon,
				actionCommand, null, mouseListener, actionListener);
	}

	/**
	 * Creates a new JButton that can be used to look like an image, like a JLabel.
	 *
	 * @param icon The icon that will be used by the new button.
	 * @param rolloverIcon The icon used when the user rolls over the new button.
	 * @param pressedIcon The icon used when the user clicks the image.
	 * @param actionCommand The action command of the new button.
	 * @param toolTipText The tool tip test displayed by the new button.
	 * @param mouseListener A MouseListener to be added to the button.
	 * @param actionListener An ActionLister to be added to the button.
	 *
	 * @return The new button.
	 **/
	public static JButton createImageButton(Icon icon, Icon rolloverIcon, Icon pressedIcon,
			String actionCommand, String toolTipText,
			MouseListener mouseListener, ActionListener actionListener)
	{
		// The normal icon also serves as the disabled icon here, matching the ImageIcon variant
		// above.
		return createImageButton(icon, rolloverIcon, pressedIcon, icon,
														actionCommand, toolTipText,
														mouseListener, actionListener);
	}

	/**
	 * Same as the ImageIcon variant but takes an explicit disabled icon. Each null icon is
	 * skipped.
	 */
	public static JButton createImageButton(Icon icon, Icon rolloverIcon, Icon pressedIcon,
											Icon disabledIcon, String actionCommand,
											String toolTipText, MouseListener mouseListener,
											ActionListener actionListener)
	{
		JButton retVal = new LocaleAwareJButton();

		if (icon != null)
		{
			retVal.setIcon(icon);
		}

		if (rolloverIcon != null)
		{
			retVal.setRolloverIcon(rolloverIcon);
		}

		if (pressedIcon != null)
		{
			retVal.setPressedIcon(pressedIcon);
		}

		if (disabledIcon != null)
		{
			retVal.setDisabledIcon(disabledIcon);
		}

		retVal.setRolloverEnabled(true);
		retVal.setFocusPainted(false);
		retVal.setMargin(new Insets(0, 0, 0, 0));
		retVal.setBorderPainted(false);
		retVal.setContentAreaFilled(false);
		retVal.setBorder(null);

		if (toolTipText != null)
		{
			retVal.setToolTipText(toolTipText);
		}

		if (mouseListener != null)
		{
			retVal.addMouseListener(mouseListener);
		}

		if (actionCommand != null)
		{
			retVal.setActionCommand(actionCommand);
		}

		if (actionListener != null)
		{
			retVal.addActionListener(actionListener);
		}

		if (icon != null)
		{
			retVal.setSize(icon.getIconWidth(), icon.getIconHeight());
		}

		return retVal;

	}// createImageButton



	/**
	 * attribs must not be null: configureComponent accepts a null attribs, but the alignment
	 * lookups below do not.
	 */
	public static JLabel createLabel(String textValue, SimpleComponent attribs)
	{
		JLabel retVal = new JLabel(textValue);
		configureComponent(retVal, attribs);

		Integer horizontalAlign = attribs.getInteger(HORIZONTAL_ALIGNMENT);
		if(horizontalAlign != null)
		{
			retVal.setHorizontalAlignment(horizontalAlign.intValue());
		}

		Integer verticalAlign = attribs.getInteger(VERTICAL_ALIGNMENT);
		if(verticalAlign != null)
		{
			retVal.setVerticalAlignment(verticalAlign.intValue());
		}

		return retVal;
	}

	/**
	 * Creates a blank label. A shortcut for createLabel("").
	 *
	 *
	 * @return JLabel A non-null but blank label.
	 **/
	public static JLabel createLabel()
	{
		return createLabel("");
	}


	/**
	 * Creates a left-aligned label with the specified textValue.
	 *
	 * @param String textValue The textValue of the label.
	 *
	 * @return JLabel A non-null JLabel with the specified textValue.
	 **/
	public static JLabel createLabel(String textValue)
	{
		return createLabel(textValue, SwingConstants.LEFT);
	}

	/**
	 * Creates a label with the specified textValue and alignment. By default, vertical alignment
	 * is CENTER.
	 *
	 * @param String textValue The textValue of the label.
	 * @param int alignment The horizontal alignment of the label, e.g. SwingConstants.LEFT or
	 * SwingConstants.RIGHT.
	 *
	 * @return JLabel A non-null JLabel with the specified textValue.
	 **/
	public static JLabel createLabel(String textValue, int alignment)
	{
		JLabel retVal = new JLabel(textValue);
		retVal.setForeground(LunaMetalTheme.TEXT_COLOR);
		retVal.setFont(LunaMetalTheme.TEXT_FONT);
		retVal.setHorizontalAlignment(alignment);
		retVal.setVerticalAlignment(SwingConstants.CENTER);
		// Sizing the label to its preferred size means it has a usable size even when it is placed
		// without a layout manager.
		retVal.setSize(retVal.getPreferredSize());
		return retVal;

	}// createLabel

	/**
	 * Creates a JLabel that renders the given ImageIcon.
	 *
	 * @param ImageIcon An image to render.
	 *
	 * @return JLabel A non-null JLabel that renders an image.
	 **/
	public static JLabel createLabel(ImageIcon image_in)
	{
		JLabel retVal = new LocaleAwareJLabel(image_in);
		retVal.setForeground(LunaMetalTheme.TEXT_COLOR);
		retVal.setFont(LunaMetalTheme.TEXT_FONT);
		retVal.setSize(retVal.getPreferredSize());
		return retVal;

	}// createLabel


	/**
	 * Applies only the attributes that are present and of the right type; a wrong-typed value is
	 * treated as absent. If either argument is null, the component is returned unchanged.
	 */
	protected static JComponent configureComponent(JComponent component, SimpleComponent attribs)
	{
		if(component != null && attribs != null)
		{
			Font font = attribs.getFont(FONT);
			if(font != null)
			{
				component.setFont(font);
			}

			Color foreground = attribs.getColor(FOREGROUND_COLOR);
			if(foreground != null)
			{
				component.setForeground(foreground);
			}

			Color background = attribs.getColor(BACKGROUND_COLOR);
			if(background != null)
			{
				component.setBackground(background);
			}

			Border border = attribs.getBorder(BORDER);
			if(border != null)
			{
				component.setBorder(border);
			}

			String toolTipText = attribs.getString(TOOL_TIP_TEXT);
			if(toolTipText != null)
			{
				component.setToolTipText(toolTipText);
			}

			Dimension size = attribs.getDimension(SIZE);
			if(size != null)
			{
				component.setSize(size);
			}

			Dimension preferredSize = attribs.getDimension(PREFERRED_SIZE);
			if(preferredSize != null)
			{
				component.setPreferredSize(preferredSize);
			}

			Dimension maximumSize = attribs.getDimension(MAXIMUM_SIZE);
			if(maximumSize != null)
			{
				component.setMaximumSize(maximumSize);
			}

			Dimension minimumSize = attribs.getDimension(MINIMUM_SIZE);
			if(minimumSize != null)
			{
				component.setMinimumSize(minimumSize);
			}
		}

		return component;
	}

	/**
	 * Creates a read-only, word-wrapping JTextArea that looks like a label.
	 *
	 * Its paintComponent() catches exceptions and errors thrown while painting and then
	 * tries to refresh the scroll pane it's in (if it has one).
	 *
	 * Its scrollRectToVisible() passes the request on to an enclosing JViewport, offset by
	 * the area's location inside its non-JComponent parents.
	 **/
	public static JTextArea createTextAreaLabel(String textValue)
	{
		JTextArea retVal = new JTextArea(textValue)
			{
				// An exception or error thrown while painting is logged and does not propagate.
				// Re-laying out the enclosing scroll pane then gives the next paint a chance to
				// succeed.
				protected void paintComponent(Graphics g) 
				{
					try
					{
						super.paintComponent(g);
					}
					catch (Exception e)
					{
						debugOut("Exception in paintComponent():\n" + InsightUtilities.getStackTrace(e));
						try
						{
							JScrollPane scrollPaneParent = getScrollPaneParent(this);
							SimpleComponent.refreshLayout(scrollPaneParent); 	
						}
						catch(Exception e1){}
						catch(Error e1){}
					}
					catch (Error e)
					{
						debugOut("Error in paintComponent():\n" + InsightUtilities.getStackTrace(e));
						try
						{
							JScrollPane scrollPaneParent = getScrollPaneParent(this);
							SimpleComponent.refreshLayout(scrollPaneParent); 
						}
						catch(Exception e1){}
						catch(Error e1){}
					}
				}
				
				// Non-JComponent containers between this area and its viewport would otherwise
				// make the requested rectangle land in the wrong place. Their offsets are added up
				// so the viewport gets coordinates relative to its view.
				public void scrollRectToVisible(Rectangle area)
				{
					int eX = this.getX();
					int eY = this.getY();
					Container parent = this.getParent();
					// The walk stops at the first JComponent or CellRendererPane. Only a JViewport
					// found there receives the request; any other stopping point drops the
					// request.
					while((parent != null) && !(parent instanceof JComponent) &&
						  !(parent instanceof CellRendererPane))
					{
						//  Add the offset of this parent's origin.
						Rectangle inside_of_parent_rect = parent.getBounds();
						eX+= inside_of_parent_rect.x;
						eY+= inside_of_parent_rect.y;
						  // Now do the same thing again by moving up a level....
						parent = parent.getParent();
					}
					
					if (parent instanceof JViewport)
					{
						// Add in our real location, which is inset, then call scrollRectToVisible() on the parent.
						area.x +=eX;
						area.y +=eY;
						
						((JComponent)parent).scrollRectToVisible(area);
						
						//we've called the parent method, so re-set the passed-in
						//Rectangle to stay the same way it was as it came in.
						area.x-=eX;//take away our real location, restore original values
						area.y-=eY;
					}			
				}
			};
		retVal.setOpaque(false);
		retVal.setBorder(new EmptyBorder(0, 0, 0, 0));
		retVal.setForeground(CollectionConfiguration.TEXT_COLOR);
		retVal.setFont(CollectionConfiguration.TEXT_FONT);
		retVal.setLineWrap(true);
		retVal.setWrapStyleWord(true);
		retVal.setEditable(false);
		// The width is the text drawn on a single line, and the height is the preferred height.
		// Line wrapping only takes effect once a layout narrows the area.
		retVal.setSize(SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(retVal.getFont()),retVal.getText()),
				retVal.getPreferredSize().height);

		return retVal;

	}// createTextAreaLabel


	/***************Methods for creating RolloverButtons*******************/


	/**
	 * Creates a button that changes color as the cursor moves over it.
	 *
	 * @return RolloverButton A RolloverButton with the given textValue, and size CollectionConfiguration.MENU_HEIGHT.
	 *
	 **/
	public static JButton createSmallSubMenuButton(String text, String newActionCommand)
	{
		JButton retVal = new RolloverButton(new ValueString(text));
		retVal.setFont(CollectionConfiguration.BUTTON_FONT);
		retVal.setOpaque(true);
		retVal.setFocusPainted(false);
		retVal.setActionCommand(newActionCommand);
		retVal.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		retVal.setForeground(CollectionConfiguration.TEXT_COLOR);
		retVal.setSize(105, CollectionConfiguration.MENU_HEIGHT);
		retVal.setHorizontalAlignment(SwingConstants.LEFT);
		return retVal;

	}// createSmallSubMenuButton

	/**
	 * With resource bundles enabled, the font is chosen by key. This relies on RolloverButton
	 * being a LocaleAwareJButton, otherwise the cast fails.
	 */
	public static JButton
		createSmallSubMenuButton(ResourceBundleString text, String newActionCommand)
	{
		JButton retVal = new RolloverButton(text);
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			((LocaleAwareJButton) (retVal)).setFont("D_BUTTON_FONT");
		}
		else
		{
			retVal.setFont(CollectionConfiguration.BUTTON_FONT);
		}

		retVal.setOpaque(true);
		retVal.setFocusPainted(false);
		retVal.setActionCommand(newActionCommand);
		retVal.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		retVal.setForeground(CollectionConfiguration.TEXT_COLOR);
		retVal.setSize(105, CollectionConfiguration.MENU_HEIGHT);
		retVal.setHorizontalAlignment(SwingConstants.LEFT);
		return retVal;

	}// createSmallSubMenuButton

	/**
	 * Creates a button that changes color as the cursor moves over it.
	 *
	 * @param String textValue The textValue of the created button.
	 * @return RolloverButton A RolloverButton with the given textValue.
	 **/
	public static JButton createRolloverButton(String textValue, int hAlign)
	{
		return createRolloverButton(textValue, null, null, hAlign);
	}


	/**
	 * Creates a button that changes color as the cursor moves over it. <p>
	 *
	 * @param String textValue The textValue of the created button.
	 * @param String actionCommand The action command for the button.
	 * @param ActionListener actionListener An actionListener to attach to the button.
	 * @param int hAlign The horizontal alignment of the text on the button.
	 *
	 * @return RolloverButton A RolloverButton with the given textValue.
	 **/
	public static JButton createRolloverButton(String textValue, String actionCommand,
			ActionListener actionListener, int hAlign)
	{
		// The left alignment set by the three-argument overload is replaced by hAlign.
		JButton retVal = createRolloverButton(textValue, actionCommand, actionListener);
		retVal.setHorizontalAlignment(hAlign);
		return retVal;

	}// createRolloverButton

	/**
	 * Creates a button that changes color as the cursor moves over it.
	 *
	 * @param String textValue The textValue of the created button.
	 * @return RolloverButton A RolloverButton with the given textValue.
	 **/
	public static JButton createRolloverButton(String textValue)
	{
		return createRolloverButton(textValue,null,null);
	}

	/**
	 * Creates a button that changes color as the cursor moves over it.
	 *
	 * @param String textValue The textValue of the created button.
	 * @param String actionCommand The action command for the button.
	 * @param ActionListener actionListener An actionListener to attach to the button.
	 *
	 * @return RolloverButton A RolloverButton with the given textValue.
	 **/
	public static JButton createRolloverButton(String textValue, String actionCommand,
			ActionListener actionListener)
	{
		JButton retVal = new RolloverButton(new ValueString(textValue));
		retVal.setFont(CollectionConfiguration.BUTTON_FONT);
		retVal.setSize(retVal.getPreferredSize());
		retVal.setHorizontalAlignment(SwingConstants.LEFT);
		retVal.setOpaque(true);
		retVal.setFocusPainted(false);

		if (actionCommand != null)
		{
			retVal.setActionCommand(actionCommand);
		}

		if (actionListener != null)
		{
			retVal.addActionListener(actionListener);
		}

		return retVal;

	}// createRolloverButton

	/**
	 * Walks up the containment chain, including the component itself, and returns the first Frame
	 * found, or null if there is none.
	 */
	public static Frame getFrameParent(Container aComponent)
	{
		Container tmpP = aComponent;
		while (tmpP != null)
		{
			if (tmpP instanceof Frame)
			{
				return (Frame)tmpP;
			}
			else
			{
				tmpP = tmpP.getParent();
			}
		}
		return null;

	}// getFrameParent

	public static JScrollPane getScrollPaneParent(JComponent aComponent)
	{
		Container tmpP = aComponent;

		while (tmpP != null)
		{
			if (tmpP instanceof JScrollPane)
			{
				return (JScrollPane)tmpP;
			}

			tmpP = tmpP.getParent();
		}

		return null;

	}// getScrollPaneParent


	public static JViewport getViewportParent(JComponent aComponent)
	{
		Container tmpP = aComponent;

		while (tmpP != null)
		{
			if (tmpP instanceof JViewport)
			{
				return (JViewport)tmpP;
			}

			tmpP = tmpP.getParent();
		}

		return null;
	}

	/**
	 * Refresh the layout of the passed container if it is non-null.
	 */
	public static void refreshLayout(JScrollPane scrollPane)
	{
		// The view must be non-null, and both scroll bars must exist. The viewport is laid out
		// both before and after its view, so that it sees the view's updated size.
		if (scrollPane != null)
		{
			scrollPane.doLayout();
			scrollPane.getViewport().doLayout();
			scrollPane.getViewport().getView().doLayout();
			scrollPane.getViewport().doLayout();
			scrollPane.invalidate();
			scrollPane.validate();
			scrollPane.repaint();
			scrollPane.getVerticalScrollBar().repaint();
			scrollPane.getHorizontalScrollBar().repaint();
		}
	}

	/**
	 * Creates a JCheckBox styled with the theme's check box foreground and border.
	 */
	public static JCheckBox createCheckBox()
	{
		JCheckBox retVal = new JCheckBox();
		retVal.setForeground(LunaMetalTheme.CHECK_BOX_FOREGROUND);
		retVal.setBorder(LunaMetalTheme.CHECK_BOX_BORDER);
		retVal.setSize(retVal.getPreferredSize());

		return retVal;

	}// createCheckBox

	/**
	 * Creates a JTextArea.
	 *
	 * @return JTextArea A non-null JTextArea.
	 **/
	public static JTextArea createTextArea()
	{
		return createTextArea("");
	}

	/**
	 * Creates a JTextArea.
	 *
	 * @return JTextArea A non-null JTextArea.
	 **/
	public static JTextArea createTextArea(String text)
	{
		JTextArea retVal = new BasicTextArea(text);
		// Key releases are passed to MediaWorkspace.consumeKeyEvent, which is the same handling
		// createTextField uses.
		retVal.addKeyListener(new KeyAdapter(){public void keyReleased(KeyEvent evt){
														 MediaWorkspace.consumeKeyEvent(evt);}});
		return retVal;
	}


	/**
	 * Creates a JTextField.
	 *
	 * @return JTextField A non-null JTextField.
	 **/
	public static JTextField createTextField()
	{
		return createTextField("");
	}


	/**
	 * Creates a JTextField with the given text.
	 *
	 * @return JTextField A non-null JTextField.
	 **/
	public static JTextField createTextField(String text)
	{
		JTextField retVal = new JTextField(text);
		retVal.setBackground(LunaMetalTheme.TEXT_FIELD_BACKGROUND);
		retVal.setForeground(LunaMetalTheme.TEXT_FIELD_FOREGROUND);
		retVal.setFont(LunaMetalTheme.TEXT_FIELD_FONT);
		retVal.setBorder(LunaMetalTheme.TEXT_FIELD_BORDER);
		retVal.setCaretColor(LunaMetalTheme.TEXT_FIELD_FOREGROUND);
		retVal.setSelectionColor(LunaMetalTheme.HIGHLIGHT_COLOR);
		retVal.setSelectedTextColor(LunaMetalTheme.TEXT_FIELD_BACKGROUND);
		retVal.addKeyListener(new KeyAdapter(){public void keyReleased(KeyEvent evt){
														MediaWorkspace.consumeKeyEvent(evt);}});

		return retVal;

	}// createTextField


	/**
	 * @return JList A non-null JList or one of its subclasses with the given properties.
	 **/
	public static JList createList()
	{
		return createList(new Vector());
	}



	/**
	 * @return JList A non-null JList or one of its subclasses with the given properties.
	 **/
	public static JList createList(Collection listItems)
	{
		return createList(listItems, 5, ListSelectionModel.SINGLE_SELECTION);
	}


	public static JList createList(Collection listItems, int renderedRows)
	{
		return createList(listItems, renderedRows, ListSelectionModel.SINGLE_SELECTION);
	}


	/**
	 * For JList creation.
	 *
	 */
	public static JList createList(Collection listContents, int renderedRows, int selectionMode)
	{
		// A Vector is used as is; any other Collection is copied into a new Vector.
		JList retVal = new JList((listContents instanceof Vector) ? (Vector)listContents : new Vector(listContents));
		retVal.setFont(LunaMetalTheme.BUTTON_FONT);

		retVal.setForeground(LunaMetalTheme.MEDE_WORKSPACE_BACKGROUND);
		retVal.setBackground(LunaMetalTheme.MEDE_SPLASH_BACKGROUND);

		retVal.setSelectionForeground(LunaMetalTheme.MEDE_WORKSPACE_BACKGROUND);
		retVal.setSelectionBackground(LunaMetalTheme.HIGHLIGHT_COLOR);
		retVal.setVisible(true);
		retVal.setSelectionMode(selectionMode);
		retVal.setVisibleRowCount(renderedRows);

		return retVal;

	}// createList


	public static JScrollPane createScrollPane(Component view)
	{
		return createScrollPane(view,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}

	public static JScrollPane createScrollPane(Component view, int horizPolicy)
	{
		JScrollPane retVal = new JScrollPane(view);

		retVal.setHorizontalScrollBarPolicy(horizPolicy);
		retVal.setOpaque(true);
		retVal.getViewport().setOpaque(true);

		retVal.setBorder(new MatteBorder(1,1,1,1,CollectionConfiguration.WINDOW_BACKGROUND));

		retVal.getVerticalScrollBar().setUnitIncrement(
				CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

		return retVal;

	}// createScrollPane

	public static Border createUnderlineBorder()
	{
		return new MatteBorder(0, 0, 1, 0, LunaMetalTheme.TEXT_COLOR);
	}

	/**
	 * Creates an empty JComboBox. <p>
	 *
	 * @return JComboBox A non-null JComboBox with the specified characteristics.
	 **/
	public static JComboBox createComboBox()
	{
		return createComboBox((Object[])null);
	}

	/**
	 * Creates a JComboBox with the given choices. <p>
	 *
	 * @param choices the choices for this JComboBox
	 * @return JComboBox A non-null JComboBox with the specified characteristics.
	 **/
	public static JComboBox createComboBox(Collection choices)
	{
		if(choices != null)
		{
			return createComboBox(choices.toArray());
		}

		return createComboBox();
	}

	/**
	 * Creates a JComboBox with the given choices. <p>
	 *
	 * @param choices An array containing the JComboBox's choices.
	 * @return JComboBox A non-null JComboBox with the specified characteristics.
	 **/
	public static JComboBox createComboBox(Object[] choices)
	{
		JComboBox retVal;

		// A null array and an empty array both give an empty combo box.
		if( choices != null && choices.length != 0 )
		{
			retVal = new LocaleAwareJComboBox(choices);
		}
		else
		{
			retVal = new LocaleAwareJComboBox();
		}

		retVal.setForeground(LunaMetalTheme.TEXT_AREA_FOREGROUND);
		retVal.setFont(LunaMetalTheme.BUTTON_FONT);
		// This always holds, because both branches above create a LocaleAwareJComboBox. The font
		// is first set directly and then by key.
		if ( retVal instanceof LocaleAwareJComboBox )
			((LocaleAwareJComboBox)retVal).setFont("D_BUTTON_FONT");
		retVal.setBorder(LunaMetalTheme.DROP_DOWN_BORDER);
		// Every key release except Tab is consumed, so Tab still moves focus.
		retVal.addKeyListener(new KeyAdapter(){public void keyReleased(KeyEvent evt){
													 if(evt.getKeyCode() != KeyEvent.VK_TAB)
													 {
														 evt.consume();
													 }}});


		return retVal;

	}// createComboBox

	/**
	 * Stores the value only if both key and value are non-null.
	 *
	 * @param key The key to add the element.
	 * @param value The value to add to the collection.
	 * @return The previous value for the key, or null if there was none or nothing was added.
	 **/
	public Object put(Object key, Object value)
	{
		if(key != null && value != null)
		{
			return super.put(key, value);
		}

		return null;
	}

	/**
	 * Each typed getter returns null when the key is missing or when the stored value is of
	 * another type.
	 */
	public Font getFont(Object key)
	{
		Object retVal = get(key);
		return (retVal instanceof Font)? (Font)retVal : null;
	}

	public Color getColor(Object key)
	{
		Object retVal = get(key);
		return (retVal instanceof Color)? (Color)retVal : null;
	}

	public Icon getIcon(Object key)
	{
		Object retVal = get(key);
		return (retVal instanceof Icon)? (Icon)retVal : null;
	}

	public Border getBorder(Object key)
	{
		Object retVal = get(key);
		return (retVal instanceof Border)? (Border)retVal : null;
	}

	public String getString(Object key)
	{
		Object retVal = get(key);
		return (retVal instanceof String)? (String)retVal : null;
	}

	public Integer getInteger(Object key)
	{
		Object retVal = get(key);
		return (retVal instanceof Integer)? (Integer)retVal : null;
	}

	public Insets getInsets(Object key)
	{
		Object retVal = get(key);
		return (retVal instanceof Insets)? (Insets)retVal : null;
	}

	public Dimension getDimension(Object key)
	{
		Object retVal = get(key);
		return (retVal instanceof Dimension)? (Dimension)retVal : null;
	}
}
