/*
 * Restyles a button by listening to its own ButtonModel and swapping foreground, background and
 * border among passive, rollover, pressed and disabled looks. Each constructor first settles the
 * color fields, then setupBorders builds the borders from those colors, then setPassive applies
 * the resting look, and only then is the change listener registered. The border order matters:
 * changing a color field afterwards has no effect on borders until setupBorders runs again.
 * stateChanged picks the look on each model change, and setBounds forces the passive look on every
 * layout.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.ResourceBundleString;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extended button that switches colors and borders between passive, rollover,
 * pressed and disabled states.
 */
 
public class RolloverButton extends JButton implements ChangeListener, InsightWizardConsts, CoreConstants
{
	/**
	 * Used only by the highlight constructor, as both the passive text color and the passive outer
	 * border color.
	 */
	protected Color defaultHighlight = Color.orange;
	
	/**
	 * Each state's IBorderColor fills the inner matte edge of its compound border and EBorderColor
	 * the outer edge.
	 */
	protected Color
		// passive
		passiveForeground		= Color.BLACK,
		passiveBackground		= Color.decode("#a0a0a0"),
		passiveIBorderColor		= Color.decode("#c0c0c0"),
		passiveEBorderColor		= Color.white,
		disabledIBorderColor	= Color.decode("#676767"),
		disabledEBorderColor	= Color.decode("#676767"),

		// rollover
		rolloverForeground		= Color.darkGray,
		rolloverBackground		= Color.white,
		rolloverIBorderColor	= Color.white,
		rolloverEBorderColor	= Color.white,

		// pressed
		pressedForeground		= Color.darkGray,
		pressedBackground		= Color.orange,
		pressedIBorderColor		= Color.white,
		pressedEBorderColor		= Color.white,

		// separate disabled colors
		disabledForeground      = Color.decode("#676767"),
		disabledBackground		= Color.decode("#838383");
	
	/**
	 * Built from the colors above by setupBorders, or taken as given by the constructor that
	 * accepts Border arguments.
	 */
	protected Border
		passiveBorder,
		rolloverBorder,
		pressedBorder,
		disabledBorder;

	/**
	 * Set only through the three-argument String constructor; when true, all four states share one
	 * empty border.
	 */
	protected boolean borderless = false;
		
	protected boolean highlight = false;
	
	//-------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------

	public RolloverButton (Action action)
	{
		// Keeps every default color and leaves focus painting on, unlike the String constructors.
		super(action);
		setupBorders();
		setPassive();
		setRolloverEnabled(true);
		getModel().addChangeListener(this);
	}
	
	public RolloverButton (String text)
	{
		this(text, false);
	}

	public RolloverButton (ResourceBundleString text)
	{
		// The text is resolved once here, so this button does not follow later locale changes.
		this(text.getString(), false);
	}
		
	public RolloverButton (String text, boolean highlight)
	{
		this(text, false, highlight);
	}

	public RolloverButton (String text, boolean borderless, boolean highlight)
	{
		super(text);
		setFocusPainted(false);
		
		this.borderless = borderless;
		
		this.highlight = highlight;
		
		// The passive colors are replaced before setupBorders so the passive border is built from
		// the highlight colors; the disabled colors stay at their defaults.
		if (highlight)
		{
			passiveForeground 	= defaultHighlight;
			passiveBackground 	= Color.darkGray;
			passiveIBorderColor = Color.darkGray;
		    passiveEBorderColor = defaultHighlight;
		}

		setupBorders();
		setPassive();
		setRolloverEnabled(true);
		getModel().addChangeListener(this);
	}

	public RolloverButton (String text,
			Color passiveFG, Color passiveBG, Color passiveIBorder, Color passiveEBorder)
	{
		super(text);

		this.passiveForeground = passiveFG;
		this.passiveBackground = passiveBG;
		this.passiveIBorderColor = passiveIBorder;
		this.passiveEBorderColor = passiveEBorder;
		
		setupBorders();
		setPassive();
		setRolloverEnabled(true);
		getModel().addChangeListener(this);
	}

	public RolloverButton (String text,
				Color passiveFG, Color passiveBG, Color passiveIBorder, Color passiveEBorder,
				Color rolloverFG, Color rolloverBG, Color rolloverIBorder, Color rolloverEBorder,
				Color pressedFG, Color pressedBG, Color pressedIBorder, Color pressedEBorder)
	{
		super(text);
		
		this.passiveForeground = passiveFG;
		this.passiveBackground = passiveBG;
		this.passiveIBorderColor = passiveIBorder;
		this.passiveEBorderColor = passiveEBorder;

		this.rolloverForeground = rolloverFG;
		this.rolloverBackground = rolloverBG;
		this.rolloverIBorderColor = rolloverIBorder;
		this.rolloverEBorderColor = rolloverEBorder;

		this.pressedForeground = pressedFG;
		this.pressedBackground = pressedBG;
		this.pressedIBorderColor = pressedIBorder;
		this.pressedEBorderColor = pressedEBorder;

		// use same colors for disabled
		this.disabledForeground = passiveForeground;
		// Only the disabled text and background follow the passive colors; setupBorders still
		// builds the disabled border from the default disabled border colors.
		this.disabledBackground = passiveBackground;
		
		setupBorders();
		setPassive();
		setRolloverEnabled(true);
		getModel().addChangeListener(this);
	}

	public RolloverButton (String label,
						   Color passiveFG, Color passiveBG, Border passiveBorder,
						   Color rolloverFG, Color rolloverBG, Border rolloverBorder,
						   Color pressedFG, Color pressedBG, Border pressedBorder,
						   Color disabledFG, Color disabledBG, Border disabledBorder)
	{
		super(label);

		this.passiveForeground = passiveFG;
		this.passiveBackground = passiveBG;
		this.passiveBorder = passiveBorder;

		this.rolloverForeground = rolloverFG;
		this.rolloverBackground = rolloverBG;
		this.rolloverBorder = rolloverBorder;

		this.pressedForeground = pressedFG;
		this.pressedBackground = pressedBG;
		this.pressedBorder = pressedBorder;

		this.disabledForeground = disabledFG;
		this.disabledBackground = disabledBG;
		this.disabledBorder = disabledBorder;

		// setupBorders is skipped so the given borders are used as is; a null disabledBorder falls
		// back to the passive border in setPassive.
		setPassive();
		setRolloverEnabled(true);
		getModel().addChangeListener(this);
	}
	
	protected void setupBorders ()
	{
		// A single EmptyBorder instance is assigned to all four fields.
		if (borderless)
			passiveBorder = rolloverBorder = pressedBorder = disabledBorder =
				new EmptyBorder(0, 0, 0, 0);
		else
		{			
			// top-left-bottom-right
			if (EXECUTING_ON_MAC_OS_X)
			{
				// The outer edge is 1,1,2,1 and the inner 0,2,0,2, so the insets total 1 top, 3
				// left, 2 bottom, 3 right.
				passiveBorder = new CompoundBorder( new MatteBorder(1, 1, 2, 1, passiveEBorderColor), new MatteBorder(0, 2, 0, 2, passiveIBorderColor) );
				rolloverBorder = new CompoundBorder( new MatteBorder(1, 1, 2, 1, rolloverEBorderColor), new MatteBorder(0, 2, 0, 2, rolloverIBorderColor) );
				pressedBorder = new CompoundBorder( new MatteBorder(1, 1, 2, 1, pressedEBorderColor), new MatteBorder(0, 2, 0, 2, pressedIBorderColor) );
			}
			else
			{
				// Same layering with a 1-pixel bottom, giving insets of 1, 3, 1, 3.
				passiveBorder = new CompoundBorder( new MatteBorder(1, 1, 1, 1, passiveEBorderColor), new MatteBorder(0, 2, 0, 2, passiveIBorderColor) );
				rolloverBorder = new CompoundBorder( new MatteBorder(1, 1, 1, 1, rolloverEBorderColor), new MatteBorder(0, 2, 0, 2, rolloverIBorderColor) );
				pressedBorder = new CompoundBorder( new MatteBorder(1, 1, 1, 1, pressedEBorderColor), new MatteBorder(0, 2, 0, 2, pressedIBorderColor) );
			}
				
			// Two 1-pixel edges on every side give a 2-pixel inset all round, on every platform.
			disabledBorder = new CompoundBorder(new MatteBorder(1, 1, 1, 1, disabledEBorderColor), new MatteBorder(1, 1, 1, 1, disabledIBorderColor));
		}
	}	
		
	protected void setPassive ()
	{
		// This is the only look that checks the enabled flag; setRollover and setPressed apply
		// their colors regardless.
		if (isEnabled())
		{
			setForeground(passiveForeground);
			setBackground(passiveBackground);
			setBorder(passiveBorder);
		}
		else
		{
			setForeground(disabledForeground);
			setBackground(disabledBackground);
			if (disabledBorder == null)
				setBorder(passiveBorder);
			else
				setBorder(disabledBorder);
		}
	}
	
	protected void setRollover ()
	{
		setForeground(rolloverForeground);
		setBackground(rolloverBackground);
		setBorder(rolloverBorder);		
	}
	
	protected void setPressed ()
	{
		setForeground(pressedForeground);
		setBackground(pressedBackground);
		setBorder(pressedBorder);
	}
	
	public boolean isHighlight ()
	{
		return highlight;
	}	
	
	/**
	 * Any resize or layout pass drops a rollover or pressed look back to passive until the next
	 * model change.
	 */
	public void setBounds (int x, int y, int width, int height)
	{
		setPassive();
		super.setBounds(x, y, width, height);
	}
			
	public void stateChanged (ChangeEvent e)
	{
		// Only events from this button's own model are handled; the look is then repainted at
		// once.
		if (e.getSource() == getModel())
		{
			// While the mouse is held down over the button, both pressed and rollover are true, so
			// pressed is tested first to win.
			if ( getModel().isPressed() )
				setPressed();
			else if ( getModel().isRollover() )
				setRollover();
			else
				setPassive();
				
			repaint();
		}
	}
}
