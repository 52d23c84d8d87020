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
 * <code>RolloverButton</code> is a basic button that paints itself differently
 * based on its state.
 */
public class RolloverButton extends JButton implements ChangeListener, InsightWizardConsts, CoreConstants
{
    /** The default highlight color. */
    protected Color defaultHighlight = Color.orange;

    /** The different colors for the various states. */
    protected Color
        passiveForeground    = Color.BLACK,       passiveBackground    = Color.decode("#a0a0a0"),       passiveIBorderColor  = Color.decode("#c0c0c0"),       passiveEBorderColor  = Color.white,
        disabledIBorderColor = Color.decode("#676767"),      disabledEBorderColor = Color.decode("#676767"),
        rolloverForeground   = Color.darkGray,    rolloverBackground   = Color.white,           rolloverIBorderColor = Color.white,           rolloverEBorderColor = Color.white,
        pressedForeground    = Color.darkGray,     pressedBackground    = Color.orange,          pressedIBorderColor  = Color.white,           pressedEBorderColor  = Color.white,
        disabledForeground   = Color.decode("#676767"),      disabledBackground   = Color.decode("#838383");

    /** The different borders for the various states. */
    protected Border passiveBorder, rolloverBorder, pressedBorder, disabledBorder;

    /** Whether or not the border should be used or not. */
    protected boolean borderless = false;

    /** Should the button be highlighted with the default highlight colors in its passive state? */
    protected boolean highlight = false;

    /**
     * Constructs a <code>RolloverButton</code> with an action.
     * @param action the action that determines the button's state
     */
    public RolloverButton(Action action)
    {
        // Only the Action constructor skips setFocusPainted(false); borderless and highlight keep
        // their false defaults, so the default colors build framed borders.
        super(action);
        setupBorders();
        setPassive();
        setRolloverEnabled(true);
        // The model listener drives every later change of look; without it the button would stay
        // in its passive colors.
        getModel().addChangeListener(this);
    }

    /**
     * Constructs a <code>RolloverButton</code> with a string for the name.  Not highlighted.
     * @param name the button name
     */
    public RolloverButton(String name)
    {
        this(name, false);
    }

    /**
     * Constructs a <code>RolloverButton</code> with a string for the name.
     * @param name the button name
     */
    public RolloverButton(ResourceBundleString name)
    {
        // The name is resolved once, here; the button does not follow later locale changes.
        this(name.getString(), false);
    }

    /**
     * Constructs a <code>RolloverButton</code> with a string for the name.
     * @param name the button name
     * @param highlight Whether or not the button should be permanently highlighted, using default highlight color
     */
    public RolloverButton(String name, boolean highlight)
    {
        this(name, false, highlight);
    }

    /**
     * Constructs a <code>RolloverButton</code> with a string for the name.
     * @param name the button name
     */
    public RolloverButton(String name, boolean borderless, boolean highlight)
    {
        super(name);
        setFocusPainted(false);

        this.borderless = borderless;
        this.highlight  = highlight;

        // The highlight colors must be set before setupBorders, because the borders are built from
        // the passive color fields.
        if (highlight)
        {
            passiveForeground = defaultHighlight;
            passiveBackground = Color.darkGray;
            passiveIBorderColor   = Color.darkGray;
            passiveEBorderColor = defaultHighlight;
        }

        // Borders are built before setPassive, which applies passiveBorder.
        setupBorders();
        setPassive();
        setRolloverEnabled(true);
        getModel().addChangeListener(this);
    }

    /**
     * Constructs a <code>RolloverButton</code> with a string for the name.
     * @param name the button name
     */
    public RolloverButton(String name, Color passiveFG, Color passiveBG, Color passiveIBorder, Color passiveEBorder)
    {
        super(name);

        passiveForeground   = passiveFG;
        passiveBackground   = passiveBG;
        passiveIBorderColor = passiveIBorder;
        passiveEBorderColor = passiveEBorder;

        setupBorders();
        setPassive();
        setRolloverEnabled(true);
        getModel().addChangeListener(this);
    }

    /**
     * Constructs a <code>RolloverButton</code> with a string for the name.
     * @param name the button name
     */
    public RolloverButton(String name,
                          Color passiveFG, Color passiveBG, Color passiveIBorder, Color passiveEBorder,
                          Color rolloverFG, Color rolloverBG, Color rolloverIBorder, Color rolloverEBorder,
                          Color pressedFG, Color pressedBG, Color pressedIBorder, Color pressedEBorder)
    {
        super(name);

        passiveForeground   = passiveFG;
        passiveBackground   = passiveBG;
        passiveIBorderColor = passiveIBorder;
        passiveEBorderColor = passiveEBorder;

        rolloverForeground     = rolloverFG;
        rolloverBackground   = rolloverBG;
        rolloverIBorderColor = rolloverIBorder;
        rolloverEBorderColor = rolloverEBorder;

        pressedForeground   = pressedFG;
        pressedBackground   = pressedBG;
        pressedIBorderColor = pressedIBorder;
        pressedEBorderColor = pressedEBorder;

        // In this constructor a disabled button looks the same as a passive one, but it still gets
        // the grey disabled border from setupBorders.
        disabledForeground  = passiveForeground;
        disabledBackground  = passiveBackground;

        setupBorders();
        setPassive();
        setRolloverEnabled(true);
        getModel().addChangeListener(this);
    }

    /**
     * Constructs a <code>RolloverButton</code> with a string for the name.
     * @param name the button name
     */
    public RolloverButton(String name,
                          Color passiveFG, Color passiveBG, Border passiveBorder,
                          Color rolloverFG, Color rolloverBG, Border rolloverBorder,
                          Color pressedFG, Color pressedBG, Border pressedBorder,
                          Color disabledFG, Color disabledBG, Border disabledBorder)
    {
        super(name);

        passiveForeground  = passiveFG;
        passiveBackground  = passiveBG;
        this.passiveBorder = passiveBorder;

        rolloverForeground   = rolloverFG;
        rolloverBackground   = rolloverBG;
        this.rolloverBorder  = rolloverBorder;

        pressedForeground   = pressedFG;
        pressedBackground   = pressedBG;
        this.pressedBorder  = pressedBorder;

        disabledForeground   = disabledFG;
        disabledBackground   = disabledBG;
        this.disabledBorder  = disabledBorder;

        // setupBorders is not called here because it would replace the borders passed in; a null
        // disabledBorder makes setPassive fall back to passiveBorder.
        setPassive();
        setRolloverEnabled(true);
        getModel().addChangeListener(this);
    }

    /** Setup the borders. */
    protected void setupBorders()
    {
        if (borderless)
        {
            // All four states share one zero-inset border, so the button keeps the same size in
            // every state.
            passiveBorder = new EmptyBorder(0, 0, 0, 0);
            rolloverBorder= passiveBorder;
            pressedBorder = passiveBorder;
            disabledBorder= passiveBorder;
        }
        else
        {
            if (EXECUTING_ON_MAC_OS_X)
            {
                // The outer matte is 1 px with a 2 px bottom, and the inner matte adds 2 px at
                // left and right. Total insets here are top 1, left 3, bottom 2, right 3;
                // elsewhere the bottom is 1.
                passiveBorder = new CompoundBorder(new MatteBorder(1, 1, 2, 1, passiveEBorderColor),   new MatteBorder(0, 2, 0, 2, passiveIBorderColor));
                rolloverBorder= new CompoundBorder(new MatteBorder(1, 1, 2, 1, rolloverEBorderColor),  new MatteBorder(0, 2, 0, 2, rolloverIBorderColor));
                pressedBorder = new CompoundBorder(new MatteBorder(1, 1, 2, 1, pressedEBorderColor),   new MatteBorder(0, 2, 0, 2, pressedIBorderColor));
            }
            else
            {
                passiveBorder = new CompoundBorder(new MatteBorder(1, 1, 1, 1, passiveEBorderColor),   new MatteBorder(0, 2, 0, 2, passiveIBorderColor));
                rolloverBorder= new CompoundBorder(new MatteBorder(1, 1, 1, 1, rolloverEBorderColor),  new MatteBorder(0, 2, 0, 2, rolloverIBorderColor));
                pressedBorder = new CompoundBorder(new MatteBorder(1, 1, 1, 1, pressedEBorderColor),   new MatteBorder(0, 2, 0, 2, pressedIBorderColor));
            }
            // The disabled border is 2 px on every side (insets 2/2/2/2), unlike the 1/3/1/3 of
            // the other states, so the content can shift slightly when the button is disabled.
            disabledBorder= new CompoundBorder(new MatteBorder(1, 1, 1, 1, disabledEBorderColor),   new MatteBorder(1, 1, 1, 1, disabledIBorderColor));
        }
    }

    /** Set the button to the passive state. */
    protected void setPassive()
    {
        // The enabled flag is read only when the button returns to passive; the disabled look is
        // applied through this branch.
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
            {
                setBorder(passiveBorder);
            }
            else
            {
                setBorder(disabledBorder);
            }
        }
    }

    /** Set the button to the rollover state. */
    protected void setRollover()
    {
        setForeground(rolloverForeground);
        setBackground(rolloverBackground);
        setBorder(rolloverBorder);
    }

    /** Set the button to the pressed state. */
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
     * Resets the button to its passive look, then sets the bounds of this component.
     *
     * @param x the new <i>x</i> coordinate of this component
     * @param y the new <i>y</i> coordinate of this component
     * @param width the new <code>width</code> of this component
     * @param height the new <code>height</code> of this
     * component
     */
    public void setBounds(int x, int y, int width, int height)
    {
        // Moving or resizing the button resets its look to passive, clearing any leftover rollover
        // or pressed colors.
        setPassive();
        super.setBounds(x, y, width, height);
    }

    /**
     * An implementation of the <code>ChangeListener</code> interface.
     * @param e the change event (<code>ChangeEvent</code>)
     */
    public void stateChanged(ChangeEvent e)
    {
        // Only events from this button's own model change its look.
        if(e.getSource() == getModel())
        {
            // Pressed is tested before rollover because a pressed button under the pointer also
            // reports rollover.
            if (getModel().isPressed())
            {
                setPressed();
            }
            else if (getModel().isRollover())
            {
                setRollover();
            }
            else
            {
                setPassive();
            }

            // Repainting makes the new colors and border show at once.
            repaint();
        }
    }
}
