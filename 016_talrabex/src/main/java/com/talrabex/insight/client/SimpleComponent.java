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
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
   This object makes Simple Components from Strings. By Simple Components
   I mean: JLabel, JTextArea, etc... Uses a Hashtable to hold JLabel attributes.
 */

public class SimpleComponent extends Hashtable
{
	/** Instance to this class. Can use static methods with this instance. */
	protected static SimpleComponent anInstance = new SimpleComponent();

	/** Used to get the foreground Color of a JComponent */
    protected static String FOREGROUND_COLOR = "Color.foreground";

	/** Used to get the background Color of a JComponent */
    protected static String BACKGROUND_COLOR = "Color.background";

    protected static String SELECTION_FOREGROUND_COLOR = "Color.selection.foreground";

    protected static String SELECTION_BACKGROUND_COLOR = "Color.selection.background";

	/** Used to get the Font a JComponent */
    protected static String FONT = "Font";

    protected static String BORDER = "Border";

    protected static String HORIZONTAL_ALIGNMENT = "Alignment.horizontal";

    protected static String VERTICAL_ALIGNMENT = "Alignment.vertical";

    protected static String TOOL_TIP_TEXT = "ToolTipText";

    protected static String SIZE = "Size";

	/** The preferred size of the component. */
    protected static String PREFERRED_SIZE = "PreferredSize";

	/** The maximum size of the component. */
    protected static String MAXIMUM_SIZE = "MaximumSize";

	/** The minimum size of the component. */
    protected static String MINIMUM_SIZE = "MimimumSize";


	public SimpleComponent()
	{
	}


	public static void debugOut( String msg )
	{ debugOut( msg, 2 ); }


	public static void debugOut( String msg, int debugLevel)
	{ Debug.debugOut("SimpleComponent: " + msg, debugLevel); }


	/**
	 * Builds an attribute table for createLabel and configureComponent. The two alignments are
	 * always stored, boxed as Integer; the remaining arguments are stored only when non-null.
	 */
	public static SimpleComponent getLabelAttribs( int horizontalAlignment, int verticalAlignment, Color foreground, Color background,
			Font font, Border border, String tooltip,
			Dimension size, Dimension prefSize, Dimension minSize, Dimension maxSize )
	{
		SimpleComponent attribs = new SimpleComponent();
		attribs.put( HORIZONTAL_ALIGNMENT, new Integer( horizontalAlignment ) );
		attribs.put( VERTICAL_ALIGNMENT, new Integer( verticalAlignment ) );
		attribs.put( FOREGROUND_COLOR, foreground );
		attribs.put( BACKGROUND_COLOR, background );
		attribs.put( FONT, font );
		attribs.put( BORDER, border );
		attribs.put( TOOL_TIP_TEXT, tooltip );
		attribs.put( SIZE, size );
		attribs.put( PREFERRED_SIZE, prefSize );
		attribs.put( MAXIMUM_SIZE, maxSize );
		attribs.put( MINIMUM_SIZE, minSize );

		return attribs;
	}


	/**
	 * Returns the area inside the insets, in the container's own coordinates. For example, a
	 * 200x100 container with insets of 5 on every side gives (5, 5, 190, 90).
	 */
	public static Rectangle getInnerBounds( Container comp )
	{
		Insets insets = comp.getInsets();

		return new Rectangle( insets.left, insets.top, (comp.getWidth() - insets.left - insets.right),
					(comp.getHeight() - insets.top - insets.bottom) );
	}


	/**
		Enlarges a given rectangle to a minimum size and, if it was enlarged, keeps it
		within the screen dimensions.
		@param windowBounds The bounds to potentially adjust.
		@param minWindowSize The minimum window size.  If null this routine will treat minimum size
			   as no limit.
		@return Whether or not the input bounds were altered.
	*/
	public static boolean adjustWindowBounds(Rectangle windowBounds, Dimension minWindowSize)
	{
		// The screen clamp below runs only when the minimum size actually enlarged the bounds. A
		// window that is already large enough is never moved.
		boolean bndsAdjusted = false;
		if (windowBounds != null)
		{
			//first handle minimum size prefs
			if (minWindowSize != null)
			{
				if (windowBounds.width < minWindowSize.width)
				{
					windowBounds.width = (int)minWindowSize.width;
					bndsAdjusted = true;
				}

				if (windowBounds.height < minWindowSize.height)
				{
					windowBounds.height = (int)minWindowSize.height;
					bndsAdjusted = true;
				}
			}

			//now handle screen positioning
			if (bndsAdjusted)
			{
				Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

				//if window at right bound > screen right bound
				if (windowBounds.x + windowBounds.width > (int)screenDim.width)
				{
					windowBounds.x = (int)screenDim.width - windowBounds.width;
					bndsAdjusted = true;
				}

				//if window at bottom bound > screen bottom bound
				if (windowBounds.y + windowBounds.height > (int)screenDim.height)
				{
					windowBounds.y = (int)screenDim.height - windowBounds.height;
					bndsAdjusted = true;
				}
			}
		}

		return bndsAdjusted;
	}

	/**
		creates an image only button, where the values for the three button states are
	 	provided.. The second icon provided is used as the "rollover" icon, and the "pressed"
		icon is the icon displayed when the button is "pressed".. If the icons are set to null,
		then they are not assigned a value.. No mouse listener is provided, not even one to change icon
		or generally let you know the mouse has rolled over the button.. If this functionality is needed,
		use the method that provides a mouselistener input. An action command must also be provided,
		and may be null to provide the automatic plain action command of the button.. If an actionlistener
		must be added, use the overloaded method.
	 	@param		passive		icon for the button when it is in passive mode (i.e. not rollover, not pressed)
		@param		rollover	icon for the button when it has rollover status
		@param		pressed		icon for the button when it has been pressed
		@param		action		String representing the desired action command. This may also be null.
	 */
    public static JButton createImageButton( ImageIcon passive,
											 ImageIcon rollover,
											 ImageIcon pressed,
											 String action )
    {
		return SimpleComponent.createImageButton( passive, rollover, pressed, action, null, null );
    }

	/**
		creates an image only button, where the values for the three button states are
	 	provided.. The second icon provided is used as the "rollover" icon, and the "pressed"
		icon is the icon displayed when the button is "pressed".. If the icons are set to null,
		then they are not assigned a value.. A mouse listener is provided, which will allow the
		desired mouse movements to occur. If the mouse listener is not provided, and cannot be
		added at a later time, use the previous prebuilt method, as mouse listener is not necessary
		for mouse clicks to work. For mouse rollover, it needs to be added. An action command must
		also be provided, and may be null to provide the automatic plain action command of the button.
		In addition, an action listener may also be added. It is not neccessary for the action listener,
		but if if it's needed for actions to occur when the button is pressed, here's where to add it.
	 	@param		passive		icon for the button when it is in passive mode (i.e. not rollover, not pressed)
		@param		rollover	icon for the button when it has rollover status
		@param		pressed		icon for the button when it has been pressed
		@param		action		String representing the desired action command. This may also be null.
		@param		ml			MouseListener for the button.
		@param		al			ActionListener for the button.
	 */
    public static JButton createImageButton( ImageIcon passive,
											 ImageIcon rollover,
											 ImageIcon pressed,
											 String action,
											 MouseListener ml,
											 ActionListener al )
    {
		return createImageButton( passive, rollover, pressed, action, null, ml, al );
	}

	/**
	 * creates an image button  where the values for the three button states are
	 * provided.. The second icon provided is used as the "rollover" icon, and the "pressed"
	 * icon is the icon displayed when the button is "pressed".. If the icons are set to null,
	 * then they are not assigned a value.. A mouse listener is provided, which will allow the
	 * desired mouse movements to occur. If the mouse listener is not provided, and cannot be
	 * added at a later time, use the previous prebuilt method, as mouse listener is not
	 * necessary for mouse clicks to work. For mouse rollover, it needs to be added. An action
	 * command must also be provided, and may be null to provide the automatic plain action
	 * command of the button.  In addition, an action listener may also be added. It is not
	 * necessary for the action listener, but if if it's needed for actions to occur when the
	 * button is pressed, here's where to add it.
	 * @param passive icon for the button when it is in passive mode (i.e. not rollover, not pressed)
	 * @param rollover icon for the button when it has rollover status
	 * @param pressed icon for the button when it has been pressed
	 * @param action the action command for this button
	 * @param tooltip  tool tip text for this button
	 * @param ml the mouse listener for this button
	 * @param al the action listener for this button
	 * @return a image button from the provided parameters
	 */
    public static JButton createImageButton( ImageIcon passive,
											 ImageIcon rollover,
											 ImageIcon pressed,
											 String action,
											 String tooltip,
											 MouseListener ml,
											 ActionListener al )
    {
        // The passive icon is also used as the disabled icon, so a disabled button looks the same
        // as an idle one. The button's size is taken from the passive icon.
        JButton aButton = new LocaleAwareJButton(passive);
		if (passive != null) aButton.setDisabledIcon(passive);
        if (rollover != null ) aButton.setRolloverIcon(rollover);
        if (pressed != null )  aButton.setPressedIcon(pressed);
        // Margin, border, focus paint and content fill are all turned off, so only the icons are
        // drawn and the button's size equals the icon's size.
        aButton.setRolloverEnabled(true);
        aButton.setFocusPainted(false);
        aButton.setMargin(new Insets(0, 0, 0, 0));
        aButton.setBorderPainted(false);
        aButton.setContentAreaFilled(false);
        aButton.setBorder(null);
		if (tooltip != null) aButton.setToolTipText(tooltip);
		if (ml != null) aButton.addMouseListener(ml);
		aButton.setActionCommand( action );
		if (al != null) aButton.addActionListener(al);
		if (passive != null) aButton.setSize( passive.getIconWidth(), passive.getIconHeight() );
		return aButton;
    }

	/**
		creates an image only button, where the values for the three button states are
	 	provided.. The second icon provided is used as the "rollover" icon, and the "pressed"
		icon is the icon displayed when the button is "pressed".. If the icons are set to null,
		then they are not assigned a value.. No mouse listener is provided, not even one to change icon
		or generally let you know the mouse has rolled over the button.. If this functionality is needed,
		use the method that provides a mouselistener input. An action command must also be provided,
		and may be null to provide the automatic plain action command of the button.. If an actionlistener
		must be added, use the overloaded method.
	 	@param		passive		icon for the button when it is in passive mode (i.e. not rollover, not pressed)
		@param		rollover	icon for the button when it has rollover status
		@param		pressed		icon for the button when it has been pressed
		@param		action		String representing the desired action command. This may also be null.
	 */
    public static JButton createImageButton( Icon passive,
											 Icon rollover,
											 Icon pressed,
											 String action )
    {
		return SimpleComponent.createImageButton( passive, rollover, pressed, action, null, null );
    }

	/**
	 * Convienence for creating a button with an Icon. Button will pass the IconID 
	 * String along the action listeners and will display the "disabled"
	 * version of the icon when disabled(default) or disabled(selected).
	 */
	public static JButton createImageButton(Icon pDefaultIcon, Icon pRolloverIcon, Icon pDefaultSelectedIcon, Icon pDisabledIcon, String pIconID)
	{
		return SimpleComponent.createImageButton(pDefaultIcon, pRolloverIcon, pDefaultSelectedIcon, pDisabledIcon, pIconID, null, null, null);
	}
	
	/**
		creates an image only button, where the values for the three button states are
	 	provided.. The second icon provided is used as the "rollover" icon, and the "pressed"
		icon is the icon displayed when the button is "pressed".. If the icons are set to null,
		then they are not assigned a value.. A mouse listener is provided, which will allow the
		desired mouse movements to occur. If the mouse listener is not provided, and cannot be
		added at a later time, use the previous prebuilt method, as mouse listener is not neccessary
		for mouse clicks to work. For mouse rollover, it needs to be added. An action command must
		also be provided, and may be null to provide the automatic plain action command of the button.
		In addition, an action listener may also be added. It is not neccessary for the action listener,
		but if if it's needed for actions to occur when the button is pressed, here's where to add it.
	 	@param		passive		icon for the button when it is in passive mode (i.e. not rollover, not pressed)
		@param		rollover	icon for the button when it has rollover status
		@param		pressed		icon for the button when it has been pressed
		@param		action		String representing the desired action command. This may also be null.
		@param		ml			MouseListener for the button.
		@param		al			ActionListener for the button.
	 */
    public static JButton createImageButton( Icon passive,
											 Icon rollover,
											 Icon pressed,
											 String action,
											 MouseListener ml,
											 ActionListener al )
    {
		return createImageButton( passive, rollover, pressed, action, null, ml, al );
	}

	/**
	 * creates an image button  where the values for the three button states are
	 * provided.. The second icon provided is used as the "rollover" icon, and the "pressed"
	 * icon is the icon displayed when the button is "pressed".. If the icons are set to null,
	 * then they are not assigned a value.. A mouse listener is provided, which will allow the
	 * desired mouse movements to occur. If the mouse listener is not provided, and cannot be
	 * added at a later time, use the previous prebuilt method, as mouse listener is not
	 * necessary for mouse clicks to work. For mouse rollover, it needs to be added. An action
	 * command must also be provided, and may be null to provide the automatic plain action
	 * command of the button.  In addition, an action listener may also be added. It is not
	 * necessary for the action listener, but if if it's needed for actions to occur when the
	 * button is pressed, here's where to add it.
	 * @param passive icon for the button when it is in passive mode (i.e. not rollover, not pressed)
	 * @param rollover icon for the button when it has rollover status
	 * @param pressed icon for the button when it has been pressed
	 * @param action the action command for this button
	 * @return the created image button
	 */
    public static JButton createImageButton( Icon passive, 
    										 Icon rollover, 
    										 Icon pressed, 
    										 String action, 
    										 String tooltip, 
    										 MouseListener ml, 
    										 ActionListener al)
    {
    	// The passive icon is passed again as the disabled icon.
    	return createImageButton(passive, rollover, pressed, passive, action, tooltip, ml, al);
    }
	
	/**
	 * creates an image button  where the values for the four button states are
	 * provided.. The second icon provided is used as the "rollover" icon, the third
	 * icon is the icon displayed when the button is "pressed", and the fourth is displayed
	 * when the button is disabled.. If the icons are set to null,
	 * then they are not assigned a value.. A mouse listener is provided, which will allow the
	 * desired mouse movements to occur. If the mouse listener is not provided, and cannot be
	 * added at a later time, use the previous prebuilt method, as mouse listener is not
	 * necessary for mouse clicks to work. For mouse rollover, it needs to be added. An action
	 * command must also be provided, and may be null to provide the automatic plain action
	 * command of the button.  In addition, an action listener may also be added. It is not
	 * necessary for the action listener, but if if it's needed for actions to occur when the
	 * button is pressed, here's where to add it.
	 * @param pDefaultIcon icon for the button when it is in passive mode (i.e. not rollover, not pressed)
	 * @param pRolloverIcon icon for the button when it has rollover status
	 * @param pDefaultSelectedIcon icon for the button when it has been pressed
	 * @param pDisabledIcon icon for the button when it is disabled
	 * @param pIconID the action command for this button
	 * @param pTooltip  tool tip text for this button
	 * @param pMouseListener the mouse listener for this button
	 * @param pActionListener the action listener for this button
	 * @return a image button from the provided parameters
	 */
	public static JButton createImageButton(Icon pDefaultIcon, 
											Icon pRolloverIcon, 
											Icon pDefaultSelectedIcon,
											Icon pDisabledIcon, 
											String pIconID, 
											String pTooltip,
											MouseListener pMouseListener, 
											ActionListener pActionListener)
	{
		// Each icon is set only when non-null; a null icon leaves the button's default for that
		// state. The final size comes from pDefaultIcon.
		JButton aButton = new LocaleAwareJButton();
		if (pDefaultIcon != null)
		{
			aButton.setIcon(pDefaultIcon);
		}

		if (pRolloverIcon != null)
		{
			aButton.setRolloverIcon(pRolloverIcon);
		}

		if (pDefaultSelectedIcon != null)
		{
			aButton.setPressedIcon(pDefaultSelectedIcon);
		}
		
		if (pDisabledIcon != null)
		{
			aButton.setDisabledIcon(pDisabledIcon);
		}

		aButton.setRolloverEnabled(true);
		aButton.setFocusPainted(false);
		aButton.setMargin(new Insets(0, 0, 0, 0));
		aButton.setBorderPainted(false);
		aButton.setContentAreaFilled(false);
		aButton.setBorder(null);
		if (pTooltip != null)
		{
			aButton.setToolTipText(pTooltip);
		}

		if (pMouseListener != null)
		{
			aButton.addMouseListener(pMouseListener);
		}

		// The action command is set even when pIconID is null; per the method comments, a null
		// command falls back to the button's plain default command.
		aButton.setActionCommand(pIconID);
		if (pActionListener != null)
		{
			aButton.addActionListener(pActionListener);
		}
		
		if (pDefaultIcon != null)
		{
			aButton.setSize(pDefaultIcon.getIconWidth(), pDefaultIcon.getIconHeight());
		}
		
		return aButton;
	}
	
	

	/**
		creates a Label and updates it based on the attributes provided.
		@param		text					String for the new JLabel.
		@param		compAttribs				A Hashtable of Attributes for the new JLabel.
	 */
    public static JLabel createLabel( String text, SimpleComponent compAttribs)
    {
        // Attributes are applied first. The alignments are read separately because they belong to
        // JLabel and not to JComponent.
        JLabel label = new JLabel(text);

		configureComponent( label, compAttribs );

		Integer alignment = compAttribs.getInteger( HORIZONTAL_ALIGNMENT );
		if( alignment != null )
			label.setHorizontalAlignment( alignment.intValue() );

		alignment = compAttribs.getInteger( VERTICAL_ALIGNMENT );
		if( alignment != null )
			label.setVerticalAlignment( alignment.intValue() );

    	return label;
    }

	/**
	 * A Convenience method for creating a label with no initial text
	 */
	public static JLabel createLabel()
	{
		return SimpleComponent.createLabel("");
	}

	/**
		creates a simple label with a default font and default color.
	 	@param		text		The string to display on the label.
	 */
    public static JLabel createLabel( String text )
    {
		return SimpleComponent.createLabel( text, JLabel.LEFT );
    }

	/**
		creates a simple label with a default font and default color.
	 	@param		text		The string to display on the label.
	 */
    public static JLabel createLabel( String text, int horizontalAlignment )
    {
        JLabel label = new JLabel(text);

		label.setForeground( LunaMetalTheme.TEXT_COLOR );
		label.setFont  ( LunaMetalTheme.TEXT_FONT );
		label.setHorizontalAlignment(horizontalAlignment);
		label.setVerticalAlignment(JLabel.CENTER);
		// The label is sized to its preferred size so it can be placed without a layout manager.
		label.setSize( label.getPreferredSize() );

    	return label;
    }

	/**
		creates a simple image label.
	 	@param		icon		The icon to display on the label.
	 */
    public static JLabel createLabel( ImageIcon icon)
    {
        JLabel label = new LocaleAwareJLabel(icon);

		label.setForeground( LunaMetalTheme.TEXT_COLOR );
		label.setFont  ( LunaMetalTheme.TEXT_FONT );
		label.setSize( label.getPreferredSize() );

    	return label;
    }

	/**
		Applies the font, colors, border, tool tip and sizes found in compAttribs to the component.
	*/
	protected static JComponent configureComponent( JComponent component, SimpleComponent compAttribs )
	{
		// A null component or null attribute table leaves the component untouched. The method
		// returns the component either way.
		if( component != null && compAttribs != null )
		{
			// Each getter returns null for a missing key or for a value of the wrong type, so
			// mistyped entries are ignored rather than causing a cast failure.
			Font font = compAttribs.getFont( FONT );
			if( font != null )
				component.setFont( font );

			Color color = compAttribs.getColor( FOREGROUND_COLOR );
			if( color != null )
				component.setForeground( color );

			color = compAttribs.getColor( BACKGROUND_COLOR );
			if( color != null )
				component.setBackground( color );

			Border border = compAttribs.getBorder( BORDER );
			if( border != null )
				component.setBorder( border );

			String tooltip = compAttribs.getString( TOOL_TIP_TEXT );
			if( tooltip != null )
				component.setToolTipText( tooltip );

			Dimension size = compAttribs.getDimension( SIZE );
			if( size != null )
				component.setSize( size );

			size = compAttribs.getDimension( PREFERRED_SIZE );
			if( size != null )
				component.setPreferredSize( size );

			size = compAttribs.getDimension( MAXIMUM_SIZE );
			if( size != null )
				component.setMaximumSize( size );

			size = compAttribs.getDimension( MINIMUM_SIZE );
			if( size != null )
				component.setMinimumSize( size );
		}
		return component;
	}

	/**
		creates a text area representing a label.. A sized label area is achieved by filling
		a textarea with copyable text.. since it's not reeditable.. It's just been
		turned into a fancier looking label.
		@param		text		String string to make label.
	*/
	public static JTextArea createTextAreaLabel( String text )
	{
	    // Text area used as a read-only, word-wrapping label. Paint failures are caught and logged
	    // instead of propagated, and the enclosing scroll pane, if any, gets its layout refreshed.
	    JTextArea textArea = new JTextArea(text) {
			protected void paintComponent(Graphics g)
			{
				try
				{
					super.paintComponent(g);
				}
				catch(Exception exc)
				{
					debugOut("Exception in paintComponent():\n" +
						InsightUtilities.getStackTrace(exc));
					// Anything thrown while refreshing is swallowed, so a paint call from this
					// component never throws.
					try {SimpleComponent.refreshLayout(getScrollPaneParent(this));}
					catch(Exception ex) {}
					catch(Error err) {}
				}
				catch(Error err)
				{
					debugOut("Error in paintComponent():\n" +
						InsightUtilities.getStackTrace(err));
					try {SimpleComponent.refreshLayout(getScrollPaneParent(this));}
					catch(Exception ex) {}
					catch(Error error) {}
				}
			}

			// Walks up through non-Swing (AWT) parents, adding each one's offset to this
			// component's own position. It stops at the first JComponent, CellRendererPane or
			// null. The request is forwarded only when that stop is a JViewport; otherwise nothing
			// scrolls.
			public void scrollRectToVisible(Rectangle aRect)
			{
				int dx = getX(), dy = getY();
				Container parent = getParent();
				while(true)
				{
					if((parent == null) || parent instanceof JComponent ||
						parent instanceof CellRendererPane)
					{ break; }

					Rectangle bounds = parent.getBounds();
					dx += bounds.x; dy += bounds.y;
					parent = parent.getParent();
				}
				// aRect is the caller's rectangle. It is shifted into the viewport's coordinates
				// for the call and then shifted back, so the caller sees it unchanged. For
				// example, with dx = 10 and a rectangle at x = 5, the viewport receives x = 15 and
				// the caller's rectangle ends at x = 5 again.
				if(parent instanceof javax.swing.JViewport)
				{
					aRect.x += dx; aRect.y += dy;
					((javax.swing.JComponent)parent).scrollRectToVisible(aRect);
					aRect.x -= dx; aRect.y -= dy;
				}
			}
		};
		textArea.setOpaque(false);
		textArea.setBorder( new EmptyBorder(0, 0, 0, 0) );
		textArea.setForeground( CollectionConfiguration.TEXT_COLOR );
		textArea.setFont  ( CollectionConfiguration.TEXT_FONT );
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);

		// The width is the whole text measured as a single unwrapped line in the area's font. The
		// height is then the preferred height at that width, so a short text yields a one-line
		// label sized to fit.
		int textWidth = SwingUtilities.computeStringWidth(
								Toolkit.getDefaultToolkit().getFontMetrics( textArea.getFont() ),
								textArea.getText() );
		textArea.setSize( textWidth, textArea.getPreferredSize().height );

		return textArea;
	}

	/**
	 * Creates a rollover button with a small sub menu look.
	 * @param label  the actionName associated with the button
	 * @return the created button
	 */
	public static JButton createSmallSubMenuButton( String label, String action )
	{
		JButton aButton = new RolloverButton( new ValueString(label) );
		aButton.setFont( CollectionConfiguration.BUTTON_FONT );
		aButton.setOpaque(true);
		aButton.setFocusPainted( false );
		aButton.setActionCommand( action );
		aButton.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		aButton.setForeground(CollectionConfiguration.TEXT_COLOR);
		// The width is fixed at 105 regardless of label length; the height follows the configured
		// menu height.
		aButton.setSize( 105, CollectionConfiguration.MENU_HEIGHT );
		aButton.setHorizontalAlignment( JButton.LEFT );
		return aButton;
	}
	
	/**
	 * Creates a rollover button with a small sub menu look from an resourceBundleKey.
	 * @param label  the ResourceBundleKey for the button
	 * @return the created button
	 */
	public static JButton createSmallSubMenuButton( ResourceBundleString label, String action )
	{
		JButton aButton = new RolloverButton(label);
		// When resource bundles are in use, the font is set by key through the locale-aware button
		// rather than directly.
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
            ((LocaleAwareJButton)aButton).setFont("D_BUTTON_FONT");
		}
		else
		{
			aButton.setFont( CollectionConfiguration.BUTTON_FONT );
		}
		
		aButton.setOpaque(true);
		aButton.setFocusPainted( false );
		aButton.setActionCommand( action );
		aButton.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		aButton.setForeground(CollectionConfiguration.TEXT_COLOR);
		aButton.setSize( 105, CollectionConfiguration.MENU_HEIGHT );
		aButton.setHorizontalAlignment( JButton.LEFT );
		return aButton;
	}

	/**
	 * Creates a rollover button with the specified label and horizontal alignment.
	 *
	 * @param label the actionName associated with the button
	 * @param alignment the horizontal alignment of the button
	 * @return the created button
	 */
	public static JButton createRolloverButton( String label, int alignment )
	{	return createRolloverButton( label, null, null, alignment );	}

	/**
	 * Creates a rollover button with the specified label and horizontal alignment.
	 *
	 * @param label the actionName associated with the button
	 * @param action the button's action
	 * @param al the button's actionListeners
	 * @param alignment the horizontal alignment of the button
	 * @return the created button
	 */
	public static JButton createRolloverButton( String label, String action, ActionListener al, int alignment )
	{
		// Alignment is applied after creation, overriding the LEFT alignment set by the
		// three-argument form.
		JButton aButton = createRolloverButton( label, action, al );
		aButton.setHorizontalAlignment( alignment );
		return aButton;
	}
	
	/**
	 * Creates a rollover button with the specified label and default horizontal alignment.
	 *
	 * @param label the actionName associated with the button
	 * @return the created button
	 */
	public static JButton createRolloverButton( String label )
	{	return createRolloverButton( label, null, null );	}

	/**
	 * Creates a rollover button with the specified label, action, and action listeners.
	 *
	 * @param action the button's action
	 * @param al the button's actionListeners
	 * @param label the actionName associated with the button
	 * @return the created button
	 */
	public static JButton createRolloverButton( String label, String action, ActionListener al )
	{
		JButton aButton = new RolloverButton( new ValueString(label) );
		aButton.setFont( CollectionConfiguration.BUTTON_FONT );
		// Sized right after the font is set, so the preferred size reflects the button font.
		aButton.setSize( aButton.getPreferredSize() );

		aButton.setHorizontalAlignment( JButton.LEFT );

		aButton.setOpaque(true);

		aButton.setFocusPainted( false );

		// A null action leaves the button's default action command in place.
		if( action != null )
		{	aButton.setActionCommand( action );	}

		if( al != null )
		{	aButton.addActionListener( al );	}

		return aButton;
	}

	/**
		Returns the first Frame among comp and its ancestors, or null if there is none.
	 */
	public static Frame getFrameParent( Container comp )
	{
		// The search starts with comp itself, so a Frame passed in is returned as is. A null comp
		// returns null.
		Container p = comp;
		while( p != null )
		{
			if( p instanceof Frame )
				return (Frame)p;

			p = p.getParent();
		}

		return null;
	}

	/**
		Returns the first JScrollPane among comp and its ancestors, or null if there is none.
	 */
	public static JScrollPane getScrollPaneParent( JComponent comp )
	{
		Container p = comp;
		while( p != null )
		{
			if( p instanceof JScrollPane )
				return (JScrollPane)p;

			p = p.getParent();
		}

		return null;
	}

	/**
		Returns the first JViewport among comp and its ancestors, or null if there is none.
	 */
	public static JViewport getViewportParent( JComponent comp )
	{
		Container p = comp;
		while( p != null )
		{
			if( p instanceof JViewport )
				return (JViewport)p;

			p = p.getParent();
		}

		return null;
	}

	/**
		Refreshes the scrollbar, viewport and view's layouts for a JScrollPane.
		@param scroller The desired JScrollPane to refresh.
	*/
	public static void refreshLayout(JScrollPane scroller)
	{
		if(scroller != null)
		{
			// The scroll pane, viewport, view and then viewport again are laid out before
			// validating. This way the viewport re-reads the view's size after the view has laid
			// itself out. The viewport must have a view, or getView().doLayout() throws.
			scroller.doLayout();
			scroller.getViewport().doLayout();
			scroller.getViewport().getView().doLayout();
			scroller.getViewport().doLayout();
			scroller.invalidate();
			scroller.validate();
			scroller.repaint();
			// Both scroll bars are repainted even when hidden by their policy; they still exist on
			// the pane.
			scroller.getVerticalScrollBar().repaint();
			scroller.getHorizontalScrollBar().repaint();
		}
	}

	/**
	 * create a checkbox with configured LunaMetal colors, border and size.
	 * @return the sized and configured checkbox
	 */
	public static JCheckBox createCheckBox()
	{
		JCheckBox checkBox = new JCheckBox();

		checkBox.setForeground( LunaMetalTheme.CHECK_BOX_FOREGROUND );
		checkBox.setBorder( LunaMetalTheme.CHECK_BOX_BORDER );
		checkBox.setSize( checkBox.getPreferredSize() );
		return checkBox;
	}

	/**
	 * Create a text area with configured LunaMetal colors and border.
	 *
	 * @return the created JTextArea
	 */
	public static JTextArea createTextArea()
	{	return SimpleComponent.createTextArea( "" );	}


	/**
	 * Creates and returns a JTextArea.
	 *
	 * @param text  the text for the JTextArea.
	 *
	 * @return the new JTextArea.
	 */
	public static JTextArea createTextArea( String text )
	{
		JTextArea textArea = new BasicTextArea ( text );
		// Key releases are handed to MediaWorkspace.consumeKeyEvent so typing here is dealt with
		// before the workspace can act on it.
		textArea.addKeyListener
		( new KeyAdapter()
			{
				public void keyReleased(KeyEvent e)
				{
					MediaWorkspace.consumeKeyEvent(e);
				}
			}
		);
		return textArea;
	}

	/**
	 * create a text field with configured LunaMetal colors and border.
	 *
	 * @return the created JTextField
	 */
	public static JTextField createTextField()
	{	return SimpleComponent.createTextField( "");	}

	/**
	 * Creates the text field.
	 *
	 * @param text the text
	 * @return the j text field
	 */
	public static JTextField createTextField( String text )
	{
		JTextField textField = new JTextField(text);

		textField.setBackground( LunaMetalTheme.TEXT_FIELD_BACKGROUND );
		textField.setForeground( LunaMetalTheme.TEXT_FIELD_FOREGROUND );
		textField.setFont  ( LunaMetalTheme.TEXT_FIELD_FONT );
		textField.setBorder( LunaMetalTheme.TEXT_FIELD_BORDER );
		textField.setCaretColor( LunaMetalTheme.TEXT_FIELD_FOREGROUND );
		textField.setSelectionColor( LunaMetalTheme.HIGHLIGHT_COLOR );
		textField.setSelectedTextColor( LunaMetalTheme.TEXT_FIELD_BACKGROUND );
		textField.addKeyListener
		( new KeyAdapter()
			{
				public void keyReleased(KeyEvent e)
				{
					MediaWorkspace.consumeKeyEvent(e);
				}
			}
		);
		return textField;
	}

	/**
	 * Creates a JList with a empty list
	 * @return the created list
	 */
	public static JList createList()
	{
		return SimpleComponent.createList( new Vector() );
	}

	/**
	 * Creates a JList based on the Collection
	 * @param pListItems  the items to put in the list. The top of the list is at position 0.
	 * @return the created list
	 */
    public static JList createList( Collection pListItems )
    {
        // Defaults are five visible rows and single selection.
        return SimpleComponent.createList( pListItems, 5, ListSelectionModel.SINGLE_SELECTION );
    }

	/**
	 * Creates the list.
	 *
	 * @param pListItems  the items to put in the list. The top of the list is at position 0.
	 * @param pVisibleRowCount  the number of items to display at one time
	 * @return the created list
	 */
	public static JList createList( Collection pListItems, int pVisibleRowCount )
	{
		return SimpleComponent.createList( pListItems, pVisibleRowCount, ListSelectionModel.SINGLE_SELECTION );
	}

	/**
	 * Creates the list with one of the 3 {@link javax.swing.ListSelectionModel} values.
	 *
	 * @param pListItems the list items
	 * @param pVisibleRowCount the visible row count
	 * @param pListSelectionModel the list selection model
	 * @return the created list
	 */
	public static JList createList( Collection pListItems, int pVisibleRowCount, int pListSelectionModel )
	{
		// A Vector is used as is; any other Collection type is copied into a new Vector. Position
		// 0 is the top row.
		JList list = new JList ( (pListItems instanceof Vector) ? (Vector)pListItems : new Vector(pListItems) );

		list.setFont  ( LunaMetalTheme.BUTTON_FONT );
		list.setForeground( LunaMetalTheme.MEDE_WORKSPACE_BACKGROUND );
		list.setBackground( LunaMetalTheme.MEDE_SPLASH_BACKGROUND );
		list.setSelectionForeground( LunaMetalTheme.MEDE_WORKSPACE_BACKGROUND );
		list.setSelectionBackground( LunaMetalTheme.HIGHLIGHT_COLOR );
		list.setVisible( true );
		list.setSelectionMode( pListSelectionModel );
		list.setVisibleRowCount( pVisibleRowCount );

		return list;
	}

    /**
     * Creates a JScrollPane around the specified component without a horizontal scroll bar.
     *
     * @param pList The component to create a scroller around.
     * @return the desired JScrollPane.
     */
    public static JScrollPane createScrollPane( Component pList )
    {
        return SimpleComponent.createScrollPane( pList, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    }

    /**
     * Creates a JScrollPane around the specified component.
     *
     * @param pHorizScrollBarPolicy The horizontal scroll bar policy.
     * @return the desired JScrollPane.
     */
    public static JScrollPane createScrollPane( Component pList, int pHorizScrollBarPolicy )
    {
        JScrollPane scrollPane = new JScrollPane ( pList );

        // Both the pane and its viewport are opaque so the 1-pixel window-background border and
        // the view area paint solidly.
        scrollPane.setHorizontalScrollBarPolicy( pHorizScrollBarPolicy );
        scrollPane.setOpaque(true);
        scrollPane.getViewport().setOpaque(true);

        scrollPane.setBorder
        (
        	new MatteBorder
        	(
        		1, 1,
        		1, 1,
        		CollectionConfiguration.WINDOW_BACKGROUND
        	)
        );

        // Sets how far one click on the vertical scroll arrows moves the view.
        scrollPane.getVerticalScrollBar().setUnitIncrement(CollectionConfiguration.SCROLL_SPEED_COEFFICIENT);

        return scrollPane;
    }

	/**
	 * Creates the underline border for a text area .
	 *
	 * @return the generated underline border.
	 */
	public static Border createUnderlineBorder()
	{	return new MatteBorder( 0,0,1,0, LunaMetalTheme.TEXT_COLOR );	}

	/**
	 * Creates an empty combo box. Supports LocaleAware drop down text
	 *
	 * @return the j combo box
	 */
	public static JComboBox createComboBox()
	{
		return createComboBox( (Object[])null );
	}
	
	/**
	 * Creates the combo box. Supports LocaleAware drop down text
	 *
	 * @param options the options in the form of a Collection
	 * @return the j combo box
	 */
	public static JComboBox createComboBox( Collection options )
	{
		// A null collection and an empty one both produce an empty combo box.
		if( options != null )
			return createComboBox( options.toArray() );	
		else
			return createComboBox();
	}

	/**
	 * Creates the combo box.  Supports LocaleAware drop down text
	 *
	 * @param options the options in the form of an array
	 * @return the j combo box
	 */
	public static JComboBox createComboBox( Object[] options )
	{
		JComboBox comboBox;
		// A null or zero-length array produces an empty combo box rather than one built from the
		// array.
		if( options == null || options.length == 0 )
		{
			comboBox = new LocaleAwareJComboBox();
		}
		else
		{
			comboBox = new LocaleAwareJComboBox( options );
		}
		comboBox.setForeground( LunaMetalTheme.TEXT_AREA_FOREGROUND );
		comboBox.setFont  ( LunaMetalTheme.BUTTON_FONT );
		// Always true here. The key-based font replaces the plain font set just above.
		if( comboBox instanceof LocaleAwareJComboBox)
		{
            ((LocaleAwareJComboBox)comboBox).setFont( "D_BUTTON_FONT" );
		}

		comboBox.setBorder(LunaMetalTheme.DROP_DOWN_BORDER);

		// Consume every key release except Tab.
		comboBox.addKeyListener
		( new KeyAdapter()
			{
				public void keyReleased(KeyEvent e)
				{
					// Only Tab releases pass through; every other key release is consumed here so
					// it goes no further.
					if(e.getKeyCode() != KeyEvent.VK_TAB) {
						e.consume();
					}
				}
			}
		);
		return comboBox;
	}


	/**
		Override to prevent null keys or values.
	 */
	public Object put( Object key, Object value )
	{
		// Hashtable throws a NullPointerException for a null key or value;
		// this class silently ignores such a put instead.
		if( key == null || value == null )
			return null;

		return super.put( key, value );
	}

	/**
		Returns the Font mapped to 'key' or null if the object mapped to 'key' is not a Font.
		returns null if not mapped to an object.
		@param key Whatever key you used this time.
	 */
	public Font getFont( Object key )
	{
		Object value = get( key );
		return( value instanceof Font ) ? (Font)value : null;
	}

	/**
		Returns the Color mapped to this key.
		@param key The value identifyer
		@return The color mapped for this key, or null if no color is mapped.
	 */
	 public Color getColor( Object key )
	{
		Object value = get( key );
		return( value instanceof Color ) ? (Color)value : null;
	}

	/**
		Returns the Icon mapped to this key.
		@param key The value identifyer
		@return The icon mapped for this key, or null if no icon is mapped.
	 */
	 public Icon getIcon( Object key )
	{
		Object value = get( key );
		return( value instanceof Icon ) ? (Icon)value : null;
	}

	/**
		Returns the Border mapped to this key.
		@param key The value identifyer
		@return The border mapped for this key, or null if no Border is mapped.
	 */
	 public Border getBorder( Object key )
	{
		Object value = get( key );
		return( value instanceof Border ) ? (Border)value : null;
	}

	/**
		Returns the String mapped to this key.
		@param key The value identifyer
		@return The string mapped for this key, or null if no String is mapped.
	 */
	 public String getString( Object key )
	{
		Object value = get( key );
		return( value instanceof String ) ? (String)value : null;
	}

	public Integer getInteger( Object key )
	{
		Object value = get( key );
		return( value instanceof Integer ) ? (Integer)value : null;
	}

	/**
		Returns the Insets mapped to this key.
		@param key The value identifyer
		@return The insets mapped for this key, or null if no insets are mapped.
	 */
	 public Insets getInsets( Object key )
	{
		Object value = get( key );
		return( value instanceof Insets ) ? (Insets)value : null;
	}

	/**
		Returns the Dimension mapped to this key.
		@param key The value identifyer
		@return The Dimension mapped for this key, or null if no Dimension is mapped.
	 */
	 public Dimension getDimension( Object key )
	{
		Object value = get( key );
		return( value instanceof Dimension ) ? (Dimension)value : null;
	}
}
