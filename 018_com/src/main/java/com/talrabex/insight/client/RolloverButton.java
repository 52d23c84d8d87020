/*
 * Swing button that recolours itself and swaps its border as its button model moves between
 * passive, rollover, pressed and disabled looks. Each constructor fills the colour fields, builds
 * the borders from them in setupBorders, applies the resting look, turns rollover on and registers
 * itself on the model. The constructor taking a String receives ready-made borders instead of
 * building them. From then on stateChanged picks the look from the model's flags on every model
 * change, and setBounds restores the resting look on each resize. The colour fields must hold
 * their final values before setupBorders runs, since the borders read the colours when they are
 * built.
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

public class RolloverButton extends LocaleAwareJButton implements ChangeListener {

	/**
	 * The IBorderColor fields colour the inner matte of each compound border and the EBorderColor
	 * fields colour the outer matte, as setupBorders combines them.
	 */
	protected Color passiveForeground = Color.white;
	protected Color passiveBackground = Color.black;
	protected Color passiveIBorderColor = Color.black;
	protected Color passiveEBorderColor = Color.white;

    protected Color rolloverForeground = Color.black;
    protected Color rolloverBackground = Color.white;
    protected Color rolloverIBorderColor = Color.white;
    protected Color rolloverEBorderColor = Color.white;

    protected Color pressedForeground = Color.black;
    /**
     * The pressed look defaults to the shared highlight colour for the background and for both
     * border layers.
     */
    protected Color pressedBackground = CollectionConfiguration.HIGHLIGHT_COLOR;
    protected Color pressedIBorderColor = CollectionConfiguration.HIGHLIGHT_COLOR;
    protected Color pressedEBorderColor = CollectionConfiguration.HIGHLIGHT_COLOR;

    /**
     * Read only by setPassive when the button is disabled; among the constructors, only the
     * thirteen-colour one and the String one change these defaults.
     */
    protected Color disabledForeground = Color.white;
    protected Color disabledBackground = Color.black;

    /**
     * Either built by setupBorders from the colour fields or passed in by the String constructor;
     * when borderless, all four point at one shared empty border.
     */
    protected Border passiveBorder;
    protected Border rolloverBorder;
    protected Border pressedBorder;
    protected Border disabledBorder;

    /**
     * borderless is read only by setupBorders, and highlight only swaps the passive colours in the
     * constructor and is reported by isHighlight.
     */
    protected boolean borderless = false;
    protected boolean highlight = false;

	public RolloverButton(ResourceBundleString text[]) {
		this(text, false);
	}

	public RolloverButton(ResourceBundleString text) {
		this(text, false);
	}

	public RolloverButton(ResourceBundleString text[], boolean highlight) {
		this(text, false, highlight);
	}

	public RolloverButton(ResourceBundleString text, boolean highlight) {
		this(text, false, highlight);
	}

	public RolloverButton(ResourceBundleString text, boolean borderless, boolean highlight) {
    	this(new ResourceBundleString[] {text}, borderless, highlight);
    }

	/**
	 * Every constructor with a borderless or highlight flag ends up here; the single-string forms
	 * wrap their text in a one-element array first.
	 */
	public RolloverButton(ResourceBundleString text[], boolean borderless, boolean highlight) {
        super(text);
        setFocusPainted(false);  // we dont want focus displayed all the time.

        this.borderless = borderless;
        this.highlight = highlight;

        // Only the passive colours change, so a highlighted button rests with highlight-coloured
        // text and outer border on black but hovers and presses like any other.
        if (highlight) {
        	this.passiveForeground = CollectionConfiguration.HIGHLIGHT_COLOR;
			this.passiveBackground = Color.black;
			this.passiveIBorderColor = Color.black;
			this.passiveEBorderColor = CollectionConfiguration.HIGHLIGHT_COLOR;
        }

        // Must follow the colour assignments above, because the borders capture the colours when
        // built, and must precede setPassive, which applies passiveBorder.
        setupBorders();

		setPassive();

        setRolloverEnabled(true);
        // The listener is added to the model present now, so stateChanged drives the look from
        // this model.
        getModel().addChangeListener(this);
	}



    public RolloverButton(ResourceBundleString text, Color passiveForeground, Color passiveBackground,
    				      Color passiveIBorderColor, Color passiveEBorderColor) {
    	this(new ResourceBundleString[] {text}, passiveForeground, passiveBackground,
    				      passiveIBorderColor, passiveEBorderColor);
    }

    /**
     * borderless keeps its false default here, so these buttons always get matte borders, and the
     * disabled colours stay white on black.
     */
    public RolloverButton(ResourceBundleString text[], Color passiveForeground, Color passiveBackground,
    				      Color passiveIBorderColor, Color passiveEBorderColor) {
        super(text);
        this.passiveForeground = passiveForeground;
        this.passiveBackground = passiveBackground;
        this.passiveIBorderColor = passiveIBorderColor;
        this.passiveEBorderColor = passiveEBorderColor;

        setupBorders();

		setPassive();

        setRolloverEnabled(true);
        getModel().addChangeListener(this);
	}

    public RolloverButton(ResourceBundleString text, Color passiveForeground, Color passiveBackground,
    				      Color passiveIBorderColor, Color passiveEBorderColor,
						  Color rolloverForeground, Color rolloverBackground,
						  Color rolloverIBorderColor, Color rolloverEBorderColor,
						  Color pressedForeground, Color pressedBackground,
						  Color pressedIBorderColor, Color pressedEBorderColor) {
    	this(new ResourceBundleString[] {text}, passiveForeground, passiveBackground,
				      passiveIBorderColor, passiveEBorderColor, rolloverForeground, rolloverBackground,
				      rolloverIBorderColor, rolloverEBorderColor, pressedForeground, pressedBackground,
				      pressedIBorderColor, pressedEBorderColor);
    }

    public RolloverButton(ResourceBundleString text[], Color passiveForeground, Color passiveBackground,
    				      Color passiveIBorderColor, Color passiveEBorderColor,
						  Color rolloverForeground, Color rolloverBackground,
						  Color rolloverIBorderColor, Color rolloverEBorderColor,
						  Color pressedForeground, Color pressedBackground,
						  Color pressedIBorderColor, Color pressedEBorderColor) {
        super(text);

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

        // disabled
        this.disabledForeground = this.passiveForeground;
        this.disabledBackground = this.passiveBackground;

        setupBorders();

		setPassive();

        setRolloverEnabled(true);
        getModel().addChangeListener(this);
	}

	/**
	 * Borders arrive ready-made, so setupBorders is not called and borderless plays no part; the
	 * plain text is wrapped in a ValueString.
	 */
	public RolloverButton(String text, Color passiveForeground, Color passiveBackground,
    				      Border passiveBorder, Color rolloverForeground,
						  Color rolloverBackground, Border rolloverBorder,
						  Color pressedForeground, Color pressedBackground,
						  Border pressedBorder, Color disabledForeground,
						  Color disabledBackground, Border disabledBorder) {

    	super(new ResourceBundleString[]{new ValueString(text)});
        this.passiveForeground = passiveForeground;
        this.passiveBackground = passiveBackground;
        this.passiveBorder = passiveBorder;

        this.rolloverForeground = rolloverForeground;
        this.rolloverBackground = rolloverBackground;
        this.rolloverBorder = rolloverBorder;

        this.pressedForeground = pressedForeground;
        this.pressedBackground = pressedBackground;
        this.pressedBorder = pressedBorder;

        this.disabledForeground = disabledForeground;
        this.disabledBackground = disabledBackground;
        this.disabledBorder = disabledBorder;

		// disabledBorder may be null here, in which case setPassive falls back to passiveBorder
		// for a disabled button.
		setPassive();

        setRolloverEnabled(true);
        getModel().addChangeListener(this);
	}

	/**
	 * Non-Mac bordered insets add up to 1 top, 1+2=3 left, 1 bottom and 3 right; on Mac the bottom
	 * is 2.
	 */
	protected void setupBorders() {
		if(borderless) {
			passiveBorder = new EmptyBorder(0,0,0,0);
			rolloverBorder = passiveBorder;
			pressedBorder = passiveBorder;
			disabledBorder = passiveBorder;
		} else {
			// On Mac the outer matte is 2 pixels thick at the bottom instead of 1.
			if(InsightConstants.EXECUTING_ON_MAC_OS_X) {
				passiveBorder = new CompoundBorder(new MatteBorder(1,1,2,1, passiveEBorderColor),
															new MatteBorder(0, 2, 0, 2, passiveIBorderColor));

				rolloverBorder = new CompoundBorder(new MatteBorder(1,1,2,1, rolloverEBorderColor),
															new MatteBorder(0, 2, 0, 2, rolloverIBorderColor));

				pressedBorder = new CompoundBorder(new MatteBorder(1,1,2,1, pressedEBorderColor),
															new MatteBorder(0, 2, 0, 2, pressedIBorderColor));
			} else {
				passiveBorder = new CompoundBorder(new MatteBorder(1,1,1,1, passiveEBorderColor),
															new MatteBorder(0, 2, 0, 2, passiveIBorderColor));

				rolloverBorder = new CompoundBorder(new MatteBorder(1,1,1,1, rolloverEBorderColor),
															new MatteBorder(0, 2, 0, 2, rolloverIBorderColor));

				pressedBorder = new CompoundBorder(new MatteBorder(1,1,1,1, pressedEBorderColor),
															new MatteBorder(0, 2, 0, 2, pressedIBorderColor));
			}

			// Insets of 1,3,1,3 equal the non-Mac compound border's total, so the label keeps its
			// position when the button is disabled there; on Mac the bottom inset shrinks from 2
			// to 1.
			disabledBorder = new EmptyBorder(1,3,1,3);
		}
	}


    /**
     * Acts as the resting look, choosing the disabled colours instead of the passive ones whenever
     * the button is disabled.
     */
    protected void setPassive() {
        if (isEnabled()) {
            setForeground(passiveForeground);
            setBackground(passiveBackground);
            setBorder(passiveBorder);
        } else {
            setForeground(disabledForeground);
            setBackground(disabledBackground);

            if (disabledBorder != null) {
                setBorder(disabledBorder);
            } else {
                setBorder(passiveBorder);
            }
        }
    }

    /**
     * Does not check isEnabled; in the shown code its only caller is stateChanged.
     */
    protected void setRollover() {
        setForeground(rolloverForeground);
        setBackground(rolloverBackground);
        setBorder(rolloverBorder);
    }

    protected void setPressed() {
        setForeground(pressedForeground);
        setBackground(pressedBackground);
        setBorder(pressedBorder);
    }

	public boolean isHighlight() {
		return highlight;
	}



	/**
	 * Each resize or layout pass restores the resting look, so a relayout during hover or press
	 * shows passive colours until the model next changes.
	 */
	public void setBounds(int x, int y, int width, int height) {

        setPassive();
		super.setBounds(x, y, width, height);
	}


    /**
     * Pressed wins over rollover, so holding the mouse down over the button keeps the pressed look
     * even though rollover is also set.
     */
    public void stateChanged(ChangeEvent e){
        // Events whose source is not the current model are ignored.
        if(e.getSource() == getModel()) {
            if(getModel().isPressed()) {
                setPressed();
            }else if(getModel().isRollover()){
                setRollover();
            }else{
                setPassive();
            }
            // Repaints even when the look did not change, since colours and border set above may
            // differ from what was last drawn.
            repaint();
        }
    }

}
