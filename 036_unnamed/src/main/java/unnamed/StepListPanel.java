/*
 * Shows an ordered column of step names as transparent labels, each switching icon and enabled
 * look with its step state, inside a fixed 174 by 309 pixel area with an optional background image
 * and bevel. addLabels turns a group of strings into labels through createLabels, stores the group
 * under its key and merges it into one ordered list. layoutLabels places the whole list.
 * selectLabel later marks labels before the chosen one as passed, the chosen one as current and
 * the rest as upcoming. The first paint without a background image removes labels that do not fit
 * the actual height.
 */
package unnamed;

import com.zerog.ia.installer.util.BidiUtil;
import com.zerog.ia.installer.util.VariableFacade;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class StepListPanel extends GridBagPanel implements StepListView
{
    private Image backgroundImage = null;
    private Vector labels = new Vector();
    /**
     * One VariableFacade is fetched at class load and shared by every instance to substitute
     * variables in label text.
     */
    private static VariableFacade variables;
    private boolean drawBevel;
    private Image iconCurrent;
    private Image iconPrevious;
    private Image iconFuture;
    private Color foreground;
    /**
     * Set after the first paint that trims labels, so the trimming runs at most once per panel.
     */
    private boolean cleared;
    private BidiUtil bidiUtil;
    /**
     * Maps each key given to addLabels to the labels built for it, which selectLabel uses to find
     * a label by key and index.
     */
    private Hashtable labelsByKey;
    
    public StepListPanel(final Color foreground, final boolean drawBevel, final Image iconCurrent, final Image iconPrevious, final Image iconFuture) {
        this.drawBevel = false;
        this.cleared = false;
        this.labelsByKey = new Hashtable();
        this.foreground = foreground;
        // Non-opaque so the parent's background shows around labels when no background image is
        // set.
        super.setOpaque(false);
        super.setLayout(new GridBagLayout());
        this.drawBevel = drawBevel;
        // Null icons are skipped, and createLabels attaches icons only when all three are present.
        if (iconCurrent != null) {
            this.iconCurrent = iconCurrent;
            GuiUtil.trackImage(this.iconCurrent, this);
        }
        if (iconPrevious != null) {
            this.iconPrevious = iconPrevious;
            GuiUtil.trackImage(this.iconPrevious, this);
        }
        if (iconFuture != null) {
            this.iconFuture = iconFuture;
            GuiUtil.trackImage(this.iconFuture, this);
        }
    }
    
    public void setBackgroundImage(final Image backgroundImage) {
        this.backgroundImage = backgroundImage;
        if (this.backgroundImage != null) {
            GuiUtil.trackImage(this.backgroundImage, this);
        }
        this.repaint();
    }
    
    public void addLabels(final Object key, final Vector vector, final int index) {
        final Vector labels = this.createLabels(vector);
        this.labelsByKey.put(key, labels);
        // Index -1, or an index past the end, appends the group. For example, with 3 labels, index
        // 5 appends and index 1 inserts the group before the second label. Other negative indexes
        // reach Vector.addAll and throw.
        if (index == -1) {
            this.labels.addAll(labels);
        }
        else if (index > this.labels.size()) {
            this.labels.addAll(labels);
        }
        else {
            this.labels.addAll(index, labels);
        }
    }
    
    public Vector createLabels(final Vector vector) {
        this.bidiUtil = BidiHelper.getBidiUtil();
        final Vector<Object> newLabels = new Vector<Object>();
        ImageIcon currentIcon = null;
        ImageIcon previousIcon = null;
        ImageIcon futureIcon = null;
        // The three ImageIcons are created once per call and shared by every label in the group.
        if (this.iconCurrent != null && this.iconPrevious != null && this.iconFuture != null) {
            currentIcon = new ImageIcon(this.iconCurrent);
            previousIcon = new ImageIcon(this.iconPrevious);
            futureIcon = new ImageIcon(this.iconFuture);
        }
        int rowHeight = 0;
        final int currentHeight = (currentIcon != null) ? currentIcon.getIconHeight() : 0;
        final int previousHeight = (previousIcon != null) ? previousIcon.getIconHeight() : 0;
        final int futureHeight = (futureIcon != null) ? futureIcon.getIconHeight() : 0;
        // Picks the tallest icon height, with ties going to the later icon. Current 16, previous
        // 16 and future 12 give previous's 16; with no icons the row height is 0.
        if (currentHeight > previousHeight && currentHeight > futureHeight) {
            rowHeight = currentHeight;
        }
        else if (previousHeight > futureHeight) {
            rowHeight = previousHeight;
        }
        else {
            rowHeight = futureHeight;
        }
        for (int i = 0; vector != null && i < vector.size(); ++i) {
            // Null entries are reported on standard error and skipped. Non-null entries must be
            // Strings or the cast throws ClassCastException.
            if (vector.elementAt(i) == null) {
                System.err.println(new StringBuffer().append("label was null at index ").append(i).toString());
            }
            else {
                final String string = ((String)vector.elementAt(i)).trim();
                final String substitute = StepListPanel.variables.substitute(string);
                final String text = this.bidiUtil.a(substitute);
                StateLabel stateLabel = null;
                // Alignment 2 is SwingConstants.LEFT for left-to-right text; 4 is RIGHT for other
                // orientations.
                if (this.bidiUtil.a().isLeftToRight()) {
                    stateLabel = new StateLabel(text, 2);
                }
                else {
                    stateLabel = new StateLabel(text, 4);
                }
                this.bidiUtil.applyComponentOrientation(stateLabel);
                stateLabel.setRowHeight(rowHeight);
                newLabels.addElement(stateLabel);
                stateLabel.setOpaque(false);
                stateLabel.setForeground(this.foreground);
                // Icon roles: current for the current step, previous for passed steps, and future
                // as the disabled icon shown for upcoming steps.
                if (currentIcon != null && previousIcon != null && futureIcon != null) {
                    stateLabel.setNormalIcon(currentIcon);
                    stateLabel.setSelectedIcon(previousIcon);
                    stateLabel.setDisabledIcon(futureIcon);
                }
                stateLabel.setFont(InstallerStyle.stepFont);
                // Every new label starts as upcoming; because its state begins at -1, this call
                // takes effect.
                stateLabel.setState(2);
            }
        }
        return newLabels;
    }
    
    public void layoutLabels() {
        for (int i = 0; i < this.labels.size(); ++i) {
            final StateLabel stateLabel = (StateLabel)this.labels.get(i);
            // The first row gets a 10 pixel top inset and later rows 5. The last argument is 1
            // only for the final label.
            this.addWithConstraints(stateLabel, 0, i, 0, 1, 2, new Insets((i == 0) ? 10 : 5, 5, 0, 0), 18, 1.0, (i == this.labels.size() - 1) ? 1 : 0);
        }
    }
    
    public void selectLabel(final Object key, final int index) {
        // A null key or a negative index does nothing. The key must have been given to addLabels,
        // since an unknown key yields null and vector.size() throws NullPointerException.
        if (key != null && index >= 0) {
            final Vector vector = (Vector)this.labelsByKey.get(key);
            if (index < vector.size()) {
                final StateLabel stateLabel = (StateLabel)vector.get(index);
                int position = 0;
                // Finds the label's place in the merged list, keeping the last match; if it is not
                // found, position stays 0.
                for (int i = 0; i < this.labels.size(); ++i) {
                    if (stateLabel.equals(this.labels.get(i))) {
                        position = i;
                    }
                }
                final int size = this.labels.size();
                // With 5 labels and position 2, labels 0 and 1 become passed, 2 current, and 3 and
                // 4 upcoming.
                for (int i = 0; i <= position - 1 && i < size; ++i) {
                    ((StateLabel)this.labels.elementAt(i)).setState(1);
                }
                if (position > -1 && position < size) {
                    ((StateLabel)this.labels.elementAt(position)).setState(0);
                }
                for (int j = position + 1; j < size; ++j) {
                    ((StateLabel)this.labels.elementAt(j)).setState(2);
                }
            }
        }
    }
    
    private void removeExcessLabels() {
        if (this.labels.size() > 0 && super.getSize().height > 0) {
            // Capacity is the real height divided by the first label's row height plus its 5 pixel
            // gap. For example, 309 / (16 + 5) = 14, so labels from index 14 on are removed from
            // the panel but stay in the list. With row height 0 the divisor is still 5, so it is
            // never zero.
            for (int i = super.getSize().height / (((StateLabel)this.labels.get(0)).getRowHeight() + 5); i < this.labels.size(); ++i) {
                this.remove((StateLabel)this.labels.get(i));
            }
        }
    }
    
    public Dimension getSize() {
        // All size queries return 174 by 309, while the paint code reads the actual bounds through
        // super.getSize().
        return new Dimension(174, 309);
    }
    
    public Dimension getPreferredSize() {
        return this.getSize();
    }
    
    public Dimension getMaximumSize() {
        return this.getSize();
    }
    
    public Dimension getMinimumSize() {
        return this.getSize();
    }
    
    public void paintComponent(final Graphics graphics) {
        if (this.backgroundImage != null) {
            // The image fills the area inside a 2 pixel border on each side, leaving room for the
            // bevel lines drawn afterwards.
            graphics.drawImage(this.backgroundImage, 2, 2, 170, 305, this);
        }
        // Trimming runs only when no background image is set, and only on the first such paint.
        if (!this.cleared && this.backgroundImage == null) {
            this.removeExcessLabels();
            this.cleared = true;
        }
        super.paintComponent(graphics);
        // Same sunken two-pixel bevel as the frame's content area, with the bottom edge one pixel
        // higher.
        if (this.drawBevel) {
            final Color darkColor = InstallerColors.getBackground().darker();
            final Color shadowColor = InstallerColors.getBackground().darker().darker().darker().darker();
            final Color baseColor = InstallerColors.getBackground();
            graphics.setColor(InstallerColors.getBackground().brighter());
            graphics.drawLine(super.getSize().width - 1, 0, super.getSize().width - 1, super.getSize().height - 2);
            graphics.drawLine(0, super.getSize().height - 2, super.getSize().width - 1, super.getSize().height - 2);
            graphics.setColor(baseColor);
            graphics.drawLine(super.getSize().width - 2, 1, super.getSize().width - 2, super.getSize().height - 3);
            graphics.drawLine(1, super.getSize().height - 3, super.getSize().width - 3, super.getSize().height - 3);
            graphics.setColor(darkColor);
            graphics.drawLine(0, 0, super.getSize().width - 1, 0);
            graphics.drawLine(0, 0, 0, super.getSize().height - 2);
            graphics.setColor(shadowColor);
            graphics.drawLine(1, 1, super.getSize().width - 2, 1);
            graphics.drawLine(1, 1, 1, super.getSize().height - 3);
        }
    }
    
    static {
        StepListPanel.variables = VariableFacade.getInstance();
    }
    
    private class StateLabel extends JLabel
    {
        private ImageIcon normalIcon;
        private ImageIcon selectedIcon;
        private ImageIcon disabledIcon;
        private int state;
        private int rowHeight;
        
        public StateLabel(final String text, final int alignment) {
            super(text, alignment);
            this.state = -1;
            this.rowHeight = -1;
        }
        
        public void setRowHeight(final int rowHeight) {
            this.rowHeight = rowHeight;
        }
        
        public int getRowHeight() {
            return this.rowHeight;
        }
        
        public void setNormalIcon(final ImageIcon normalIcon) {
            this.normalIcon = normalIcon;
        }
        
        public void setSelectedIcon(final ImageIcon selectedIcon) {
            this.selectedIcon = selectedIcon;
        }
        
        public void setDisabledIcon(final ImageIcon disabledIcon) {
            this.disabledIcon = disabledIcon;
            // Only the disabled icon goes straight to JLabel, which paints it whenever the label
            // is disabled; normal and selected icons wait for setState.
            super.setDisabledIcon(this.disabledIcon);
        }
        
        // The enabled state is driven by setState; other callers are reported.
        public void setEnabled(final boolean enabled) {
            Thread.dumpStack();
        }
        
        // 0 = current step, 1 = passed step, 2 = upcoming step (shown disabled)
        public void setState(final int state) {
            // Repeating the current state does nothing. Cases 0 and 1 call super.setEnabled,
            // bypassing the override above. Case 2 leaves the icon unchanged, because the disabled
            // icon is what shows.
            if (this.state != state) {
                this.state = state;
                switch (this.state) {
                    case 0: {
                        super.setIcon(this.normalIcon);
                        super.setEnabled(true);
                        this.repaint();
                        break;
                    }
                    case 1: {
                        super.setIcon(this.selectedIcon);
                        super.setEnabled(true);
                        this.repaint();
                        break;
                    }
                    case 2: {
                        super.setEnabled(false);
                        this.repaint();
                        break;
                    }
                }
            }
        }
    }
}
