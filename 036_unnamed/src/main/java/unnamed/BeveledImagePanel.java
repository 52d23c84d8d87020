/*
 * Paints an image into a fixed 174 by 309 pixel panel through an offscreen buffer, optionally
 * framing it with bevel lines in shades of the installer background colour. With no image it uses
 * the superclass paint instead.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class BeveledImagePanel extends ImageCanvas
        implements SidePanel {

    private boolean bevel = false;
    private Image offImage;
    private Graphics offGraphics;


    public BeveledImagePanel(boolean bevel) {
        this.bevel = bevel;
    }

    public Dimension getSize() {
        return new Dimension(174, 309);
    }

    public void paint(Graphics g) {
        if (super.image != null) {
            // The buffer is rebuilt on every paint, because it is disposed and set to null at the
            // end of each one.
            if (offImage == null) {
                offImage = createImage(174, 309);
                offGraphics = offImage.getGraphics();
            }

            offGraphics.clearRect(0, 0, 174, 309);

            offGraphics.setColor(InstallerColors.getBackground());
            offGraphics.fillRect(0, 0, 174, 309);

            // The image is scaled to 170 by 305 at (2,2), which leaves a two-pixel border for the
            // bevel lines.
            offGraphics.drawImage(super.image, 2, 2, 170, 305, this);

            if (bevel) {
                Color darkest = InstallerColors.getBackground().darker().darker().darker().darker();
                Color darker = InstallerColors.getBackground().darker();
                Color medium = InstallerColors.getBackground();
                Color lighter = InstallerColors.getBackground().brighter();

                // Lighter lines on the right and bottom and darker ones on the top and left, each
                // with an inner line one pixel in, give the frame a sunken look.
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

            g.drawImage(offImage, 0, 0, null);

            g.dispose();
            offGraphics.dispose();

            offGraphics = null;
            offImage = null;

        } else {
            super.paint(g);
        }
    }

}
