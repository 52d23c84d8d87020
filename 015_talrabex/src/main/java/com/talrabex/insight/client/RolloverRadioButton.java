package com.talrabex.insight.client;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * A class to create an Insight specific JRadioButton. This class organizes the code
 * that makes JRadioButton a rollover button with passive, rollover and pressed
 * display states.
 */
public class RolloverRadioButton extends JRadioButton implements MouseListener, ItemListener
{
    //passive display variables

	/** Color of passive foreground. */
    protected Color passiveForeground = Color.white;

	/** Color of the passive background. */
    protected Color passiveBackground = Color.black;

	/** Color of the passive internal border. */
    protected Color passiveIBorderColor = Color.black;

	/** Color of the passive external border. */
    protected Color passiveEBorderColor = Color.white;


    //rollover display variables

	/** Color of the rollover foreground. */
    protected Color rolloverForeground = Color.black;

	/** Color of the rollover background. */
    protected Color rolloverBackground = Color.white;

	/** Color of the rollover internal border. */
    protected Color rolloverIBorderColor = Color.white;

	/** Color of the rollover external border. */
    protected Color rolloverEBorderColor = Color.white;


    //pressed display variables

	/** Color of the pressed foreground. */
    protected Color pressedForeground = Color.black;

	/** Color of the pressed background. */
    protected Color pressedBackground = CollectionConfiguration.HIGHLIGHT_COLOR;

	/** Color of the pressed internal border. */
    protected Color pressedIBorderColor = CollectionConfiguration.HIGHLIGHT_COLOR;

	/** Color of the pressed external border. */
    protected Color pressedEBorderColor = CollectionConfiguration.HIGHLIGHT_COLOR;

	/** Passive border of the button. */
    protected Border passiveBorder;

	/** Rollover border of the button. */
    protected Border rolloverBorder;

	/** Pressed border of the button. */
    protected Border pressedBorder;

	/** If true, no borders will be drawn. */
	protected boolean borderless = false;


	/**
	 * Constructs a RolloverRadioButton with generic display variables given the text of the button.
	 *
	 * @param text The text of the button.
	 */
	public RolloverRadioButton(String text)
    {
        super(text);

		setFocusPainted(false);

		//generate borders
		setupBorders();

		//set appropriate display variables
		setPassive();

        //listen for mouse events
        addMouseListener(this);
        // Listening on the model catches selection changes made in code or by a button group, not
        // only by the mouse.
        getModel().addItemListener(this);

    }

	/**
	 * Constructs a RolloverRadioButton with generic type variables given the text of the button with the choice of either
	 * a border-less or not border-less button.
	 *
	 * @param text The text of the button.
	 * @param borderless If true, no borders will be drawn.
	 */
	public RolloverRadioButton(String text, boolean borderless)
    {
        super(text);

		setFocusPainted(false);

		// Must be set before setupBorders, which reads it.
		this.borderless = borderless;

		//generate borders
		setupBorders();

		//set appropriate display variables
		setPassive();

        //listen for mouse events
        addMouseListener(this);
        getModel().addItemListener(this);

    }

	/**
	 * Constructs a RolloverRadioButton with specified display variables.
	 *
	 * @param text The text of the button.
	 * @param passiveForeground The color of the passive foreground.
	 * @param passiveBackground The color of the passive background.
	 * @param passiveIBorderColor The color of the passive internal border.
	 * @param passiveEBorderColor The color of the passive external border.
	 * @param rolloverForeground The color of the rollover foreground.
	 * @param rolloverBackground The color of the rollover background.
	 * @param rolloverIBorderColor The color of the rollover internal border.
	 * @param rolloverEBorderColor The color of the rollover external border.
	 * @param pressedForeground The color of the pressed foreground.
	 * @param pressedBackground The color of the pressed background.
	 * @param pressedIBorderColor The color of the pressed internal border.
	 * @param pressedEBorderColor The color of the pressed external border.
	 */
	public RolloverRadioButton(String text,
							   Color passiveForeground,
							   Color passiveBackground,
							   Color passiveIBorderColor,
							   Color passiveEBorderColor,
							   Color rolloverForeground,
							   Color rolloverBackground,
							   Color rolloverIBorderColor,
							   Color rolloverEBorderColor,
							   Color pressedForeground,
							   Color pressedBackground,
							   Color pressedIBorderColor,
							   Color pressedEBorderColor)
    {
        super(text);

		// Colors are stored before setupBorders because the borders take their colors when built.
		// Changing these fields afterwards does not change the borders.
		this.passiveForeground = passiveForeground;
		this.passiveBackground = passiveBackground;
		this.passiveIBorderColor = passiveIBorderColor;
		this.passiveEBorderColor = passiveEBorderColor;

		this.rolloverForeground = rolloverForeground;
		this.rolloverBackground = rolloverBackground;
		this.rolloverIBorderColor = rolloverIBorderColor;
		this.rolloverEBorderColor = rolloverEBorderColor;

		this.pressedForeground = pressedForeground;
		this.pressedBackground = pressedBackground;
		this.pressedIBorderColor = pressedIBorderColor;
		this.pressedEBorderColor = pressedEBorderColor;

		//generate borders
		setupBorders();

		//set appropriate display variables
		setPassive();

        //listen for mouse events
        addMouseListener(this);
        getModel().addItemListener(this);

    }

	/**
	 * Call to set the button as selected or unselected.
	 *
	 * @param state Call this method to set the button as selected or not selected.
	 */
	public void setSelected(boolean state)
    {
        super.setSelected(state);
    }


	/**
	 * Set the bounds of the button and returns it to passive state.
	 *
	 * @param x The x location of the bounding rectangle.
	 * @param y The y location of the bounding rectangle.
	 * @param width The width of the bounding rectangle.
	 * @param height The height of the bounding rectangle.
	 */
	public void setBounds(int x, int y, int width, int height)
    {
        // Any move or resize drops a rollover or pressed look back to passive, unless the button
        // is selected.
        setPassive();

        super.setBounds(x, y, width, height);
    }

	/**
	 * Called if the mouse button is clicked; does nothing.
	 *
	 * @param event The mouse button was clicked.
	 */
	public void mouseClicked(MouseEvent event){}

	/**
	 * The mouse has entered this button.
	 *
	 * @param event The mouse entered event.
	 */
	public void mouseEntered(MouseEvent event)
    {
        // Has no effect on a selected button, which keeps its pressed look.
        setRollover();
        repaint();
    }

	/**
	 * The mouse has exited this button.
	 *
	 * @param event Th mouse exited event.
	 */
	public void mouseExited(MouseEvent event)
    {
        setPassive();
        repaint();
    }

	/**
	 * Called when the mouse button is pressed down.
	 *
	 * @param event The mouse button was pressed.
	 */
	public void mousePressed(MouseEvent event)
    {
        // Forced, so pressing a selected button shows the pressed look too. mouseReleased does
        // nothing, so the look holds until the mouse leaves or the selection changes.
        setPressed();
        repaint();
    }

	/**
	 * Called when the mouse button is released.
	 *
	 * @param event The mouse button was released.
	 */
	public void mouseReleased(MouseEvent event){}

	/**
	 * Called if the button model is selected or deselected. If it is selected,
	 * the button has the status of pressed; if deselected, the status of passive.
	 *
	 * @param event The button was selected or deselected.
	 */
	public void itemStateChanged(ItemEvent event)
    {
        // Only events from this button's own model are handled.
        if (event.getSource() == getModel())
        {
            if (event.getStateChange() == ItemEvent.SELECTED)
            {
                // Forced, because the model is already selected and the unforced form would skip
                // it.
                setPressed(true);
            }
            else if (event.getStateChange() == ItemEvent.DESELECTED)
            {
                // By now the model reports deselected, so the unforced call applies.
                setPassive();
            }
            repaint();
        }

    }

	/**
	 * Creates the passive, rollover and pressed borders. All of them are empty if
	 * the button is borderless.
	 */
	protected void setupBorders()
	{
		if (borderless)
		{
			// All three states share one empty border, so nothing changes visually between them.
			passiveBorder = new EmptyBorder(0,0,0,0);

			rolloverBorder = passiveBorder;

			pressedBorder = passiveBorder;
		}
		else
		{
			// Each bordered state is 1 px outside on all sides plus 2 px inside on the left and
			// right: 3 px on each side, and 1 px top and bottom.
			passiveBorder = new CompoundBorder(
				new MatteBorder(1, 1, 1, 1, passiveEBorderColor),
				new MatteBorder(0, 2, 0, 2, passiveIBorderColor));

			rolloverBorder = new CompoundBorder(
				new MatteBorder(1, 1, 1, 1, rolloverEBorderColor),
				new MatteBorder(0, 2, 0, 2, rolloverIBorderColor));

			pressedBorder = new CompoundBorder(
				new MatteBorder(1, 1, 1, 1, pressedEBorderColor),
				new MatteBorder(0, 2, 0, 2, pressedIBorderColor));

			setBorderPainted(true);
		}

	}

	/**
	 * Sets the status of the button as passive if the button is not selected.
	 */
	protected void setPassive()
	{
		setPassive(false);
	}

	/**
	 * Sets the status of the button as passive if forced or if the button is not selected.
	 */
	protected void setPassive(boolean force)
	{
		// Unforced, a selected button keeps its pressed look.
		if (force || !isSelected())
		{
			setForeground(passiveForeground);
			setBackground(passiveBackground);
			setBorder(passiveBorder);
		}
	}

	/**
	 * Sets the status of the button as rollover if the button is not selected.
	 */
	protected void setRollover()
	{
		if (!isSelected())
		{
			setForeground(rolloverForeground);
			setBackground(rolloverBackground);
			setBorder(rolloverBorder);
		}
	}

	/**
	 * Sets the status of the button as pressed.
	 */
	protected void setPressed()
	{
		setPressed(true);
	}

	/**
	 * Sets the status of the button as pressed if forced or if the button is not selected.
	 */
	protected void setPressed(boolean force)
	{
		// Unforced, a selected button is left unchanged.
		if (force || !isSelected())
		{
			setForeground(pressedForeground);
			setBackground(pressedBackground);
			setBorder(pressedBorder);
		}
	}
}
