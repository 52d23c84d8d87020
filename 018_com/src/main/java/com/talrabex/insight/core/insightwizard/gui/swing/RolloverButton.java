/*
 * Gives a button a passive, rollover, pressed and disabled look, each a foreground, background and
 * border, and switches among them as its button model changes. Constructors fill the colour
 * fields, build borders from them in setupBorders, apply the starting look through setPassive,
 * turn on rollover tracking and register the button as a listener on its own model. stateChanged
 * then picks the look from the model's pressed and rollover flags and repaints. Borders are built
 * once from the colour fields, so a colour changed later shows in text and fill but not in the
 * border until setupBorders runs again.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.server.ResourceBundleString;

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
 * A button with rollover effects that is not in a toolbar.
 *
 */
public class RolloverButton extends JButton implements ChangeListener,
					InsightWizardConsts, CoreConstants
{
	/**
	 * When true, setupBorders gives every state the same zero-width empty border; only the
	 * three-argument text constructor sets it.
	 */
	protected boolean borderless = false;
	protected boolean highlight = false;

	/**
	 * Colour used for the passive text and outer border line of a highlighted button.
	 */
	protected Color defaultHighlight = Color.orange;

	protected Color passiveForeground = Color.BLACK;
	protected Color passiveBackground = Color.decode("#a0a0a0");
	protected Color passiveIBorderColor = Color.decode("#c0c0c0");
	protected Color passiveEBorderColor = Color.white;

	/**
	 * Colours for the two one-pixel layers of the disabled border that setupBorders builds.
	 */
	protected Color disabledIBorderColor = Color.decode("#676767");
	protected Color disabledEBorderColor = Color.decode("#676767");

	protected Color rolloverForeground = Color.darkGray;
	protected Color rolloverBackground = Color.white;
	protected Color rolloverIBorderColor = Color.white;
	protected Color rolloverEBorderColor = Color.white;

	protected Color pressedForeground = Color.darkGray;
	protected Color pressedBackground = Color.orange;
	protected Color pressedIBorderColor = Color.white;
	protected Color pressedEBorderColor = Color.white;

	protected Color disabledForeground = Color.decode("#676767");
	protected Color disabledBackground = Color.decode("#838383");

	/**
	 * Built by setupBorders from the colour fields above, except in the Border-taking constructor,
	 * which stores the given borders as they are.
	 */
	protected Border passiveBorder;
	protected Border rolloverBorder;
	protected Border pressedBorder;
	protected Border disabledBorder;

	public RolloverButton(	Action a)
	{
		// The action supplies text, icon and enabled state before setPassive reads isEnabled, so a
		// disabled action gives the disabled look from the start.
		super(a);

		setupBorders();
		setPassive();

		setRolloverEnabled(true);

		getModel().addChangeListener(this);
	}

	public RolloverButton(	String text)
	{
		this(text, false);
	}

	public RolloverButton( ResourceBundleString rbString)
	{
		this(rbString.getString(), false);
	}

	public RolloverButton(	String text, boolean isHighLight)
	{
		this(text, false, isHighLight);
	}

	public RolloverButton(	String text, boolean noStyle, boolean isHighLight)
	{
		super(text);

		setFocusPainted(false);

		borderless = noStyle;
		highlight = isHighLight;

		// Colours are swapped before setupBorders because the borders take the colour fields'
		// values when built; a later swap would leave the old border colours.
		if(isHighLight)
		{
			passiveForeground = defaultHighlight;

			passiveBackground = Color.darkGray;
			passiveIBorderColor = Color.darkGray;
			passiveEBorderColor = defaultHighlight;
		}

		setupBorders();
		setPassive();

		setRolloverEnabled(true);

		getModel().addChangeListener(this);
	}

	public RolloverButton(	String text,
							Color passiveForegroundColor,
							Color passiveBackgroundColor,
							Color passiveIBorderColorColor,
							Color passiveEBorderColorColor)
	{
		super(text);

		passiveForeground = passiveForegroundColor;
		passiveBackground = passiveBackgroundColor;
		passiveIBorderColor = passiveIBorderColorColor;
		passiveEBorderColor = passiveEBorderColorColor;

		setupBorders();
		setPassive();

		setRolloverEnabled(true);

		getModel().addChangeListener(this);
	}

	public RolloverButton(	String text,
							Color passiveForegroundColor,
							Color passiveBackgroundColor,
							Color passiveIBorderColorColor,
							Color passiveEBorderColorColor,
							Color rolloverForegroundColor,
							Color rolloverBackgroundColor,
							Color rolloverIBorderColorColor,
							Color rolloverEBorderColorColor,
							Color pressedForegroundColor,
							Color pressedBackgroundColor,
							Color pressedIBorderColorColor,
							Color pressedEBorderColorColor)
	{
		super(text);

		passiveForeground = passiveForegroundColor;
		passiveBackground = passiveBackgroundColor;
		passiveIBorderColor = passiveIBorderColorColor;
		passiveEBorderColor = passiveEBorderColorColor;

		rolloverForeground = rolloverForegroundColor;
		rolloverBackground = rolloverBackgroundColor;
		rolloverIBorderColor = rolloverIBorderColorColor;
		rolloverEBorderColor = rolloverEBorderColorColor;

		pressedForeground = pressedForegroundColor;
		pressedBackground = pressedBackgroundColor;
		pressedIBorderColor = pressedIBorderColorColor;
		pressedEBorderColor = pressedEBorderColorColor;

		// Disabled text and fill follow the passive colours here, so a disabled button of this
		// kind differs from a passive one only in its border.
		disabledForeground = passiveForeground;
		disabledBackground = passiveBackground;

		setupBorders();
		setPassive();

		setRolloverEnabled(true);

		getModel().addChangeListener(this);
	}

	public RolloverButton(	String text,
							Color passiveForegroundColor,
							Color passiveBackgroundColor,
							Border passiveBorderIn,
							Color rolloverForegroundColor,
							Color rolloverBackgroundColor,
							Border rolloverBorderIn,
							Color pressedForegroundColor,
							Color pressedBackgroundColor,
							Border pressedBorderIn,
							Color disabledForegroundColor,
							Color disabledBackgroundColor,
							Border disabledBorderIn)
	{
		super(text);

		passiveForeground = passiveForegroundColor;
		passiveBackground = passiveBackgroundColor;
		passiveBorder = passiveBorderIn;

		rolloverForeground = rolloverForegroundColor;
		rolloverBackground = rolloverBackgroundColor;
		rolloverBorder = rolloverBorderIn;

		pressedForeground = pressedForegroundColor;
		pressedBackground = pressedBackgroundColor;
		pressedBorder = pressedBorderIn;

		disabledForeground = disabledForegroundColor;
		disabledBackground = disabledBackgroundColor;
		disabledBorder = disabledBorderIn;

		// setupBorders is skipped so the given borders stay; if disabledBorderIn is null,
		// setPassive falls back to the passive border.
		setPassive();

		setRolloverEnabled(true);

		getModel().addChangeListener(this);
	}

	protected void setupBorders()
	{
		if(borderless)
		{
			// One shared instance serves all four states, so switching looks never changes the
			// insets.
			passiveBorder = new EmptyBorder(0, 0, 0, 0);
			rolloverBorder = passiveBorder;
			pressedBorder = passiveBorder;
			disabledBorder = passiveBorder;
		}
		else
		{
	        // On Mac OS X the outer line is 2 pixels at the bottom; with the 2-pixel inner sides a
	        // passive border has insets top 1, left 3, bottom 2, right 3, against 1, 3, 1, 3
	        // elsewhere.
	        if( EXECUTING_ON_MAC_OS_X )
	        {
				passiveBorder = new CompoundBorder(
												new MatteBorder(1, 1, 2, 1, passiveEBorderColor),
												new MatteBorder(0, 2, 0, 2, passiveIBorderColor));

				rolloverBorder = new CompoundBorder(
												new MatteBorder(1, 1, 2, 1, rolloverEBorderColor),
												new MatteBorder(0, 2, 0, 2, rolloverIBorderColor));

				pressedBorder = new CompoundBorder(
												new MatteBorder(1, 1, 2, 1, pressedEBorderColor),
												new MatteBorder(0, 2, 0, 2, pressedIBorderColor));
	        }
        	else
        	{
				passiveBorder = new CompoundBorder(
												new MatteBorder(1, 1, 1, 1, passiveEBorderColor),
												new MatteBorder(0, 2, 0, 2, passiveIBorderColor));

				rolloverBorder = new CompoundBorder(
												new MatteBorder(1, 1, 1, 1, rolloverEBorderColor),
												new MatteBorder(0, 2, 0, 2, rolloverIBorderColor));

				pressedBorder = new CompoundBorder(
												new MatteBorder(1, 1, 1, 1, pressedEBorderColor),
												new MatteBorder(0, 2, 0, 2, pressedIBorderColor));
        	}
			// Two one-pixel layers on every side give insets of 2 all round, which differ from the
			// insets of the other three states.
			disabledBorder = new CompoundBorder(
											new MatteBorder(1, 1, 1, 1, disabledEBorderColor),
											new MatteBorder(1, 1, 1, 1, disabledIBorderColor));
		}
	}

	protected void setPassive()
	{
		// Picks the disabled look when the button is not enabled, so a disabled button reaching
		// this method through stateChanged or setBounds keeps its disabled colours.
		if(isEnabled())
		{
			setForeground(passiveForeground);
			setBackground(passiveBackground);
			setBorder(passiveBorder);
		}
		else
		{
			setForeground(disabledForeground);
			setBackground(disabledBackground);

			if(disabledBorder == null) setBorder(passiveBorder);
			else setBorder(disabledBorder);
		}
	}

	protected void setRollover()
	{
		setForeground(rolloverForeground);
		setBackground(rolloverBackground);
		setBorder(rolloverBorder);
	}

	protected void setPressed()
	{
		setForeground(pressedForeground);
		setBackground(pressedBackground);
		setBorder(pressedBorder);
	}

	public boolean isHighlight()
	{
		return highlight;
	}

	/**
	 * Any move or resize returns the button to its passive or disabled look before the new bounds
	 * apply; the look changes again on the next model event.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		setPassive();			// reset button to base border sizes first

		super.setBounds(x, y, width, height);
	}

	public void stateChanged(ChangeEvent e)
	{
		// Only events from this button's current model are handled; events from any other source
		// are ignored.
		if(e.getSource() == getModel())
		{
			// Pressed is tested before rollover because both flags can be true while the mouse is
			// held down over the button, and the pressed look must win.
			if(getModel().isPressed())
			{
				setPressed();
			}
			else if(getModel().isRollover())
			{
				setRollover();
			}
			else
			{
				setPassive();
			}

			repaint();
		}
	}
}
