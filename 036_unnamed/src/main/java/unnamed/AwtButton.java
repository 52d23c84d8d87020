/*
 * An AWT button that reports padded or fixed sizes and can fire its action from the Enter key.
 * When it is given an array of labels, the first getPreferredSize call measures each entry and
 * stores the widest width and tallest height in baseSize. It then restores the button's own label.
 * Later preferred, minimum and maximum size queries return that cached size, so the button keeps
 * one size whatever it shows. Otherwise each size query, including getSize, adds 10 pixels of
 * width when InstallerUtil.padButtonWidth is set and wideRightInset is not.
 */
package unnamed;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class AwtButton extends Button
        implements ButtonControl, KeyListener {

    /**
     * Last label set through this class; the measuring loop in getPreferredSize restores it
     * afterwards.
     */
    private String label;
    /**
     * Covers every entry of labels; computed on the first getPreferredSize call, never recomputed,
     * and null until then.
     */
    private Dimension baseSize;
    private Dimension scratchSize;
    private String[] labels;

    public AwtButton(String label) {
        this(label, (String[]) null);
    }

    public AwtButton(String label, String[] labels) {
        super(label);
        this.label = label;
        this.labels = labels;
        addKeyListener(this);
    }

    public Dimension getPreferredSize() {
        if (labels == null) {
            if (InstallerUtil.padButtonWidth && !InstallerUtil.wideRightInset) {
                scratchSize = super.getPreferredSize();
                scratchSize.width += 10;
                return scratchSize;
            } else {
                return super.getPreferredSize();
            }
        } else {
            if (baseSize != null) {
                return baseSize;
            } else {
                baseSize = super.getPreferredSize();
                for (int i = 0; i < labels.length; i++) {
                    // Each entry is set on the superclass only so it can be measured. For labels
                    // 60 and 75 pixels wide, baseSize ends at least 75 wide, or 85 with padding.
                    super.setLabel(labels[i]);
                    baseSize.width = Math.max(baseSize.width, super.getPreferredSize().width);
                    baseSize.height = Math.max(baseSize.height, super.getPreferredSize().height);
                }

                if (label == null) {
                    label = " ";
                }
                // The loop left the last entry on the button, so the original label goes back, or
                // a single space if it was null.
                setLabel(label);

                if (InstallerUtil.padButtonWidth && !InstallerUtil.wideRightInset) {
                    baseSize.width += 10;
                }

                return baseSize;
            }
        }
    }

    public Dimension getMaximumSize() {
        if (labels != null && baseSize != null) {
            return baseSize;
        } else {
            if (InstallerUtil.padButtonWidth && !InstallerUtil.wideRightInset) {
                scratchSize = super.getMaximumSize();
                scratchSize.width += 10;
                return scratchSize;
            } else {
                return super.getMaximumSize();
            }
        }
    }

    public Dimension getMinimumSize() {
        if (labels != null && baseSize != null) {
            return baseSize;
        } else {
            if (InstallerUtil.padButtonWidth && !InstallerUtil.wideRightInset) {
                scratchSize = super.getMinimumSize();
                scratchSize.width += 10;
                return scratchSize;
            } else {
                return super.getMinimumSize();
            }
        }
    }

    public Dimension getSize() {
        if (InstallerUtil.padButtonWidth && !InstallerUtil.wideRightInset) {
            scratchSize = super.getSize();
            scratchSize.width += 10;
            return scratchSize;
        } else {
            return super.getSize();
        }
    }

    public void setLabel(String label) {
        this.label = label;
        super.setLabel(label);
    }

    public void setMnemonic(char mnemonic) {
    }

    public void keyPressed(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }

    //---------------------------------------------------------------------
    // Methods of KeyListener
    // This will fire an event if enter is pressed
    //---------------------------------------------------------------------
    public void keyReleased(KeyEvent ke) {
        // Acts on the key release, and only while the button is enabled and showing, passing the
        // button's action command to its action listeners.
        if (ke.getKeyCode() == KeyEvent.VK_ENTER && isEnabled() && isShowing()) {
            processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
        }
    }
}
