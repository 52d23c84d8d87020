/*
 * A fixed 174 by 309 side panel that lists installer steps, one StepRow per name, each with an
 * icon and a label. addRows builds the rows from step names after trimming and variable
 * substitution. setActiveRow then marks rows before the index as completed, the row at the index
 * as current and the rest as pending, which swaps each row's icon among the three images. Painting
 * goes through an offscreen buffer in this order: background colour, optional background image,
 * the child rows, then the optional bevel.
 */
package unnamed;

import com.zerog.ia.installer.util.VariableFacade;
import com.zerog.ui.gui.liteweight.ZGGridBagContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.util.Vector;

public class StepListPanel extends ZGGridBagContainer
        implements SidePanel {

    private Image normalImage;
    private Image hoverImage;
    private Image pressedImage;
    private Image background = null;
    private Vector rows = new Vector();
    private static VariableFacade variables = VariableFacade.getInstance();
    private boolean bevel = false;

    /**
     * Widest of the three images; addRows uses it as the icon height of every row.
     */
    private int rowWidth = -1;

    private Image offImage;
    private Graphics offGraphics;

    public StepListPanel(boolean bevel, Image normalImage, Image hoverImage, Image pressedImage) {
        this.setLayout(new GridBagLayout());
        this.bevel = bevel;
        this.normalImage = normalImage;
        this.hoverImage = hoverImage;
        this.pressedImage = pressedImage;

        int normalImageWidth = normalImage.getWidth(this);
        int hoverImageWidth = hoverImage.getWidth(this);
        int pressedImageWidth = pressedImage.getWidth(this);

        // Picks the largest of the three widths, ties included. For widths 16, 20 and 18 the first
        // test fails, and hover's 20 beats pressed's 18.
        if (normalImageWidth > hoverImageWidth && normalImageWidth > pressedImageWidth) {
            this.rowWidth = normalImageWidth;
        } else if (hoverImageWidth > pressedImageWidth) {
            this.rowWidth = hoverImageWidth;
        } else {
            this.rowWidth = pressedImageWidth;
        }
    }

    public void addRows(Vector newRows) {
        this.addRows(newRows, null);

    }

    /**
     * A null image skips loading and only removes the background at the next paint.
     */
    public void setBackgroundImage(Image image) {
        this.background = image;
        if (this.background != null) {
            ImageUtil.loadImage(this.background, this);
        }
        this.repaint();
    }

    private void addRows(Vector newRows, Font font) {
        // A null vector adds nothing. Each name is trimmed and has variables substituted before it
        // is shown.
        for (int i = 0; newRows != null && i < newRows.size(); ++i) {
            String rowName = (String) newRows.elementAt(i);
            rowName = rowName.trim();
            rowName = variables.substitute(rowName);

            StepListPanel.StepRow row = new StepListPanel.StepRow(rowName);
            rows.addElement(row);
            // Rows are appended in order, so their positions in rows match the indexes that
            // setActiveRow uses.
            row.setRowHeight(this.rowWidth);

            // Images are set only when all three exist; otherwise the row's icons stay empty and
            // report a zero size.
            if (normalImage != null && hoverImage != null && pressedImage != null) {
                row.setNormalImage(normalImage);
                row.setHoverImage(hoverImage);
                row.setPressedImage(pressedImage);
            }

            // The public addRows passes a null font, so rows it creates always get the default
            // font.
            if (!InstallerUtil.useDefaultFont && font != null) {
                row.setFont(font);
            } else {
                row.setFont(InstallerFonts.defaultFont);
            }

            // Every new row starts in state 2, with a disabled label and the pressed image, until
            // setActiveRow changes it.
            row.setState(2);
            // The first row gets a top inset of 10 and later rows 5, and only the last row gets 1
            // as the final argument to a.
            this.a((java.awt.Component) row, 0, i, 0, 1, 2, new Insets(i == 0 ? 10 : 5, 5, 0, 0), 18,
                    1.0D, i == newRows.size() - 1 ? 1 : 0);
        }

    }

    /**
     * For index 2 of five rows: rows 0 and 1 get state 1, row 2 gets state 0, and rows 3 and 4 get
     * state 2. An index of -1 makes every row pending, and an index at or past the end marks every
     * row completed.
     */
    public void setActiveRow(int index) {
        int i = rows.size();

        int j;
        for (j = 0; j <= index - 1 && j < i; ++j) {
            ((StepListPanel.StepRow) rows.elementAt(j)).setState(1);
        }

        if (index > -1 && index < i) {
            ((StepListPanel.StepRow) rows.elementAt(index)).setState(0);
        }

        for (j = index + 1; j < i; ++j) {
            ((StepListPanel.StepRow) rows.elementAt(j)).setState(2);
        }

    }

    /**
     * Preferred, minimum and maximum sizes all return this fixed size, so layouts cannot stretch
     * the panel.
     */
    public Dimension getSize() {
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

    public void paint(Graphics g) {
        // The buffer is created fresh on each paint and dropped at the end of it.
        if (offImage == null) {
            offImage = createImage(174, 309);
            offGraphics = offImage.getGraphics();
        }

        offGraphics.setColor(InstallerColors.getBackground());
        offGraphics.fillRect(0, 0, 174, 309);
        if (this.background != null) {
            offGraphics.drawImage(this.background, 2, 2, 170, 305, this);
        }

        // Children are painted into the buffer after the background so the rows sit on top of it;
        // the bevel is then drawn over them.
        super.paint(offGraphics);

        if (bevel) {
            Color darkest = InstallerColors.getBackground().darker().darker().darker().darker();
            Color darker = InstallerColors.getBackground().darker();
            Color medium = InstallerColors.getBackground();
            Color lighter = InstallerColors.getBackground().brighter();

            offGraphics.setColor(lighter);
            offGraphics.drawLine(173, 0, 173, 307);
            offGraphics.drawLine(0, 307, 173, 307);

            offGraphics.setColor(medium);
            offGraphics.drawLine(172, 1, 172, 306);
            offGraphics.drawLine(1, 306, 171, 306);

            offGraphics.setColor(darker);
            offGraphics.drawLine(0, 0, 173, 0);
            offGraphics.drawLine(0, 0, 0, 307);

            offGraphics.setColor(darkest);
            offGraphics.drawLine(1, 1, 172, 1);
            offGraphics.drawLine(1, 1, 1, 306);
        }

        // The finished buffer is copied to the screen in one call.
        g.drawImage(offImage, 0, 0, null);
        g.dispose();

        offGraphics.dispose();
        offGraphics = null;
        offImage = null;
    }

    /**
     * One step line, holding a StepLabel and whichever of its three StepIcon instances setState
     * has put in.
     */
    class StepRow extends ZGGridBagContainer {

        private StepListPanel.StepRow.StepIcon normalIcon;
        private StepListPanel.StepRow.StepIcon hoverIcon;
        private StepListPanel.StepRow.StepIcon pressedIcon;
        private StepLabel stepLabel;
        private int state;
        /**
         * Icon height for this row, or -1 to use each image's own height.
         */
        private int rowHeight;


        public StepRow(String label) {
            this.state = -1;
            this.rowHeight = -1;
            this.stepLabel = new StepLabel(label);
            this.normalIcon = new StepListPanel.StepRow.StepIcon();
            this.hoverIcon = new StepListPanel.StepRow.StepIcon();
            this.pressedIcon = new StepListPanel.StepRow.StepIcon();
            this.layoutSlots();
        }

        public void setRowHeight(int height) {
            this.rowHeight = height;
        }

        private void layoutSlots() {
            this.a((java.awt.Component) this.normalIcon, 0, 0, 1, 1, 0, new Insets(0, 3, 0, 0), 17, 0.0D, 0.0D);
            this.a((java.awt.Component) this.stepLabel, 1, 0, 1, 1, 2, new Insets(0, 0, 0, 0), 17, 1.0D, 0.0D);
        }

        // 0 = current step, 1 = completed step, 2 = pending step
        public void setState(int state) {
            // Setting the state the row already has does nothing. A value other than 0, 1 or 2 is
            // stored but changes no icon.
            if (this.state != state) {
                this.state = state;
                switch (state) {
                    case 0:
                        this.stepLabel.setEnabled(true);
                        // The other two icons are removed before the chosen one is added, and
                        // invalidate followed by validate lays the row out again at once.
                        this.remove(this.hoverIcon);
                        this.remove(this.pressedIcon);
                        this.a((java.awt.Component) this.normalIcon, 0, 0, 1, 1, 0, new Insets(0, 0, 0, 0), 17, 0.0D, 0.0D);
                        this.invalidate();
                        this.validate();
                        this.normalIcon.repaint();
                        break;
                    case 1:
                        this.stepLabel.setEnabled(true);
                        this.remove(this.normalIcon);
                        this.remove(this.pressedIcon);
                        this.a((java.awt.Component) this.hoverIcon, 0, 0, 1, 1, 0, new Insets(0, 0, 0, 0), 17, 0.0D, 0.0D);
                        this.invalidate();
                        this.validate();
                        this.hoverIcon.repaint();
                        break;
                    case 2:
                        // Only the pending state disables the label.
                        this.stepLabel.setEnabled(false);
                        this.remove(this.normalIcon);
                        this.remove(this.hoverIcon);
                        this.a((java.awt.Component) this.pressedIcon, 0, 0, 1, 1, 0, new Insets(0, 0, 0, 0), 17, 0.0D, 0.0D);
                        this.invalidate();
                        this.validate();
                        this.pressedIcon.repaint();
                }

            }
        }

        public void setNormalImage(Image image) {
            this.normalIcon.setImage(image);
        }

        public void setHoverImage(Image image) {
            this.hoverIcon.setImage(image);
        }

        public void setPressedImage(Image image) {
            this.pressedIcon.setImage(image);
        }

        class StepIcon extends Component {

            public Image image;

            public StepIcon() {
                this.image = null;
            }

            public void setImage(Image i) {
                this.image = i;
                ImageUtil.loadImage(this.image, this);
            }

            public Dimension getSize() {
                // Width comes from the image, and height from rowHeight unless it is -1; a null
                // image gives 0 by 0.
                return this.image == null ? new Dimension(0, 0) : new Dimension(this.image.getWidth(this), StepListPanel.StepRow.this.rowHeight == -1 ? this.image.getHeight(this) : StepListPanel.StepRow.this.rowHeight);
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

            public void paint(Graphics g) {
                if (this.image != null) {
                    g.drawImage(this.image, 0, 0, this);
                }

            }
        }
    }
}
