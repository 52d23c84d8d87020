/*
 * A LocaleAwareJButton that switches its foreground, background and border among passive,
 * rollover, pressed and disabled looks. It listens to its own button model, and on each change
 * stateChanged applies one look and repaints. The color constructors fill the color fields, then
 * call setupBorders to build borders from those colors, then setPassive to apply the starting
 * look. The constructor that takes Border objects uses them directly and skips setupBorders.
 * setBounds reapplies the passive or disabled look whenever the button is moved or sized.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RolloverButton
		extends LocaleAwareJButton
		implements ChangeListener
{
	/**
	 * Default passive look is white text on black; rollover inverts it and pressed uses the
	 * highlight color.
	 */
	protected Color passiveForeground  = Color.white;
	protected Color passiveBackground  = Color.black;
	protected Color passiveIBorderColor = Color.black;
	protected Color passiveEBorderColor = Color.white;

	protected Color rolloverForeground = Color.black;
	protected Color rolloverBackground = Color.white;
	protected Color rolloverIBorderColor = Color.white;
	protected Color rolloverEBorderColor = Color.white;

	protected Color pressedForeground  = Color.black;
	protected Color pressedBackground  = CollectionConfiguration.HIGHLIGHT_COLOR; 
	protected Color pressedIBorderColor  = CollectionConfiguration.HIGHLIGHT_COLOR;
	protected Color pressedEBorderColor  = CollectionConfiguration.HIGHLIGHT_COLOR;
	
	protected Color disabledForeground = Color.white;
	protected Color disabledBackground = Color.black;

	/**
	 * Filled by setupBorders from the color fields, or passed in whole by the Border-taking
	 * constructor.
	 */
	protected Border passiveBorder;
	protected Border rolloverBorder;
	protected Border pressedBorder;
	protected Border disabledBorder;
	
	/**
	 * When true, setupBorders gives all four states the same zero-width EmptyBorder.
	 */
	protected boolean borderless = false;
	/**
	 * Only the boolean constructors set this; when true it recolors the passive text and outer
	 * border.
	 */
	protected boolean highlight = false;

	public RolloverButton(ResourceBundleString[] text)
	{
		this(text, false);
	}

	public RolloverButton(ResourceBundleString text)
	{
		this(text, false);
	}

	public RolloverButton(ResourceBundleString[] text, boolean highlight)
	{
		this(text, false, highlight);
	}

	public RolloverButton(ResourceBundleString text, boolean highlight)
	{
		this(text, false, highlight);
	}
	
	public RolloverButton(ResourceBundleString text, boolean borderless, boolean highlight)
	{
		this( new ResourceBundleString[] {text}, borderless, highlight );
	}

	public RolloverButton(ResourceBundleString[] text, boolean borderless, boolean highlight)
	{
		super(text);
		this.setFocusPainted(false);

		this.borderless = borderless;
		
		this.highlight = highlight;

		// Only the passive colors change here; rollover and pressed keep their defaults.
		if (highlight == true)
		{
			passiveForeground  = CollectionConfiguration.HIGHLIGHT_COLOR;
			passiveBackground  = Color.black;
			passiveIBorderColor = Color.black;
			passiveEBorderColor = CollectionConfiguration.HIGHLIGHT_COLOR;
		}

		// This must run after the color fields are set, because each border captures its colors
		// when it is built.
		setupBorders();

		setPassive();

		setRolloverEnabled(true);

		this.getModel().addChangeListener(this);
	}
	
	public RolloverButton(ResourceBundleString text, Color passiveFG, Color passiveBG, Color passiveIBorder, Color passiveEBorder)
	{
		this( new ResourceBundleString[] {text}, passiveFG, passiveBG, passiveIBorder, passiveEBorder );
	}

	/**
	 * Leaves borderless false and the disabled colors at their white-on-black defaults.
	 */
	public RolloverButton(ResourceBundleString[] text, Color passiveFG, Color passiveBG, Color passiveIBorder, Color passiveEBorder)
	{
		super(text);

		passiveForeground = passiveFG;
		passiveBackground = passiveBG;
		passiveIBorderColor = passiveIBorder;
		passiveEBorderColor = passiveEBorder;

		setupBorders();

		setPassive();

		setRolloverEnabled(true);

		this.getModel().addChangeListener(this);
	}

	public RolloverButton(ResourceBundleString text,
			Color passiveFG, Color passiveBG, Color passiveIBorder, Color passiveEBorder,
			Color rolloverFG, Color rolloverBG, Color rolloverIBorder, Color rolloverEBorder,
			Color pressedFG, Color pressedBG, Color pressedIBorder, Color pressedEBorder)
	{
		this( new ResourceBundleString[] {text}, passiveFG, passiveBG, passiveIBorder, passiveEBorder,
				rolloverFG, rolloverBG, rolloverIBorder, rolloverEBorder,
				pressedFG, pressedBG, pressedIBorder, pressedEBorder);
	}

	public RolloverButton(ResourceBundleString[] text,
			Color passiveFG, Color passiveBG, Color passiveIBorder, Color passiveEBorder,
			Color rolloverFG, Color rolloverBG, Color rolloverIBorder, Color rolloverEBorder,
			Color pressedFG, Color pressedBG, Color pressedIBorder, Color pressedEBorder)
	{
		super(text);

		passiveForeground = passiveFG;
		passiveBackground = passiveBG;
		passiveIBorderColor = passiveIBorder;
		passiveEBorderColor = passiveEBorder;

		rolloverForeground = rolloverFG;
		rolloverBackground = rolloverBG;
		rolloverIBorderColor = rolloverIBorder;
		rolloverEBorderColor = rolloverEBorder;		

		pressedForeground = pressedFG;
		pressedBackground = pressedBG;
		pressedIBorderColor = pressedIBorder;
		pressedEBorderColor = pressedEBorder;		

		// The disabled text and background copy the passive colors; only the border changes, to
		// setupBorders' empty border.
		disabledForeground = passiveForeground;
		disabledBackground = passiveBackground;

		setupBorders();

		setPassive();

		setRolloverEnabled(true);

		this.getModel().addChangeListener(this);
	}

	/**
	 * setupBorders is not called, so borderless has no effect here. A null disabledBorder makes
	 * setPassive fall back to passiveBorder.
	 */
	public RolloverButton(String label, 
			Color passiveFG, Color passiveBG, Border passiveBorder,
			Color rolloverFG, Color rolloverBG, Border rolloverBorder,
			Color pressedFG, Color pressedBG, Border pressedBorder,
			Color disabledFG, Color disabledBG, Border disabledBorder)
	{
		super( new ResourceBundleString[] {new ValueString(label)} );

		passiveForeground = passiveFG;
		passiveBackground = passiveBG;
		this.passiveBorder = passiveBorder;
		

		rolloverForeground = rolloverFG;
		rolloverBackground = rolloverBG;
		this.rolloverBorder = rolloverBorder;

		pressedForeground = pressedFG;
		pressedBackground = pressedBG;
		this.pressedBorder = pressedBorder;

		disabledForeground = disabledFG;
		disabledBackground = disabledBG;
		this.disabledBorder = disabledBorder;

		setPassive();

		setRolloverEnabled(true);

		this.getModel().addChangeListener(this);
	}

	protected void setupBorders()
	{
		if (borderless == true)
		{
			passiveBorder = new EmptyBorder(0, 0, 0, 0);
			rolloverBorder = passiveBorder;
			pressedBorder = passiveBorder;
			disabledBorder = passiveBorder;
		}
		else
		{
			if (InsightConstants.EXECUTING_ON_MAC_OS_X == true)
			{
				passiveBorder = new CompoundBorder( 
										new MatteBorder(1, 1, 2, 1, passiveEBorderColor ), 
										new MatteBorder(0, 2, 0, 2, passiveIBorderColor ) );

				rolloverBorder = new CompoundBorder( 
										new MatteBorder(1, 1, 2, 1, rolloverEBorderColor), 
										new MatteBorder(0, 2, 0, 2, rolloverIBorderColor) );

				pressedBorder = new CompoundBorder( 
										new MatteBorder(1, 1, 2, 1, pressedEBorderColor), 
										new MatteBorder(0, 2, 0, 2, pressedIBorderColor) );
			}
			else
			{
				passiveBorder = new CompoundBorder( 
										new MatteBorder(1, 1, 1, 1, passiveEBorderColor ), 
										new MatteBorder(0, 2, 0, 2, passiveIBorderColor ) );

				rolloverBorder = new CompoundBorder( 
										new MatteBorder(1, 1, 1, 1, rolloverEBorderColor), 
										new MatteBorder(0, 2, 0, 2, rolloverIBorderColor) );

				pressedBorder = new CompoundBorder( 
										new MatteBorder(1, 1, 1, 1, pressedEBorderColor), 
										new MatteBorder(0, 2, 0, 2, pressedIBorderColor) );
			}

			disabledBorder = new EmptyBorder(1, 3, 1, 3);
		}
	}

	/**
	 * Applies the disabled look when the button is disabled, so passive also covers the disabled
	 * case.
	 */
	protected void setPassive()
	{
		if (isEnabled() == true)
		{
			this.setForeground(passiveForeground);
			this.setBackground(passiveBackground);
			this.setBorder(passiveBorder);
		}
		else
		{
			this.setForeground(disabledForeground);
			this.setBackground(disabledBackground);

			if (disabledBorder == null)
			{
				this.setBorder(passiveBorder);
			}
			else
			{
				this.setBorder(disabledBorder);
			}
		}
	}

	protected void setRollover()
	{
		this.setForeground(rolloverForeground);
		this.setBackground(rolloverBackground);
		this.setBorder(rolloverBorder);
	}

	protected void setPressed()
	{
		this.setForeground(pressedForeground);
		this.setBackground(pressedBackground);
		this.setBorder(pressedBorder);
	}

	public boolean isHighlight()
	{
		return highlight;
	}

	/**
	 * Any move or resize resets the look to passive (or disabled) before the new bounds apply, and
	 * it stays that way until the next model change.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		setPassive();
		super.setBounds(x, y, width, height);
	}

	/**
	 * Only changes from this button's own model are handled. Pressed is tested first, so a press
	 * while hovering shows the pressed look. Anything else, including a disabled model, falls
	 * through to setPassive.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource() == this.getModel())
		{
			if (this.getModel().isPressed() == true)
			{
				setPressed();
			}
			else if (this.getModel().isRollover() == true)
			{
				setRollover();
			}
			else
			{
				setPassive();
			}
			this.repaint();
		}
	}
}
