/*
 * Loads two images, stacks them opaquely into a fixed-size RGB image and saves that as a JPEG, and
 * its frame paints the same pair centred with the first image blended over the second. The
 * constructor fills all three buffers and must finish before writeJPEG or paint use them. A
 * successful writeJPEG ends the whole process.
 */
package com.talrabex.insight.core.theme;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;

public class ThemeImageTransparentBlend extends JFrame {
	BufferedImage bi1;
	BufferedImage bi2;
	/**
	 * Target of the JPEG write, sized by the constructor's width and height; writeJPEG sets it to
	 * null after encoding.
	 */
	BufferedImage bImg;

	public ThemeImageTransparentBlend(Image fg, Image bi, int width, int height) {
		/*******************/
		/** image loading **/
		/*******************/
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(fg, 0);
		tracker.addImage(bi, 0);
		try {
			// Toolkit images load asynchronously, so this blocks until both images with ID 0 are
			// loaded; before that, getWidth(null) could return -1 and the buffers below could not
			// be created.
			tracker.waitForID (0);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		/************/
		/** images **/
		/************/
		bi1 = new BufferedImage(fg.getWidth(null), fg.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bi1.createGraphics();
		g2d.drawImage (fg, null, null);
		
		bi2 = new BufferedImage(bi.getWidth(null), bi.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		g2d = bi2.createGraphics();
		g2d.drawImage (bi, null, null);
		
		bImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		g2d = bImg.createGraphics();
		g2d.drawImage (fg, 0, 0, null);
		// Both are drawn unscaled at the origin, so bi covers fg where they overlap and anything
		// beyond width by height is cut off; no alpha blending happens here.
		g2d.drawImage (bi, 0, 0, null);
	}
    
	public void writeJPEG(String fileName) {
		if(bImg != null) {
    		FileOutputStream out = null;
			BufferedOutputStream bout = null;

			int compression = 15;
			float quality;

            try {
    			out = new FileOutputStream(fileName);
    			bout = new BufferedOutputStream(out);
    			
    		    if(compression < 0)	compression = 0;
    		    else if(compression > 100) compression = 100;
    		    // With compression 15 this gives quality 1.0 - 0.15 = 0.85; the clamp keeps
    		    // quality between 0 and 1.
    		    quality = 1.0f - (float)compression/100.0f;

                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bout);
                JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bImg);
                param.setQuality(quality, true);
                encoder.encode(bImg, param);
                
                bImg.flush();
                // Nulling bImg makes a later call write nothing.
                bImg = null;
                bout.close();
                // The process exits here, so nothing after a successful write runs.
                System.exit(0);
               }
               catch(FileNotFoundException fnfe) {
            	   fnfe.printStackTrace();
               }
               catch(ImageFormatException ife) {
            	   ife.printStackTrace();
               }
               catch(IOException ioe) {
            	   ioe.printStackTrace();
               }
		}
	}

	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		Point2D centre =  new Point2D.Float(this.getWidth() / 2, this.getHeight() / 2);
		// Centres bi2 in the frame; with width 803 and bi2 600 wide, x = 401 - 300 = 101, using
		// integer halves.
		g2d.transform(AffineTransform.getTranslateInstance(
		centre.getX()-(bi2.getWidth()/2), centre.getY() - (bi2.getHeight()/2)));
		
		//render background image
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.drawImage(bi2, 0, 0, null);
		
		//set composite and render foreground image
		AlphaComposite alpha =
		AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f );
		// SRC_OVER at 0.35 draws bi1 at 35% opacity over what is already painted.
		g2d.setComposite(alpha);
		// setTransform replaces the earlier translation rather than adding to it, so bi1 is
		// centred on its own size.
		g2d.setTransform(AffineTransform.getTranslateInstance(
		centre.getX() - (bi1.getWidth()/2), centre.getY() -
		(bi1.getHeight()/2)));
		g2d.drawImage(bi1, 0, 0, null);
	}
	
	/*
	 * args: fgImagePath bgImagePath destFileName
	 */
	public static void main(String args[]) {
        if(args == null || args.length < 3) {
			System.out.println("Usage: com.talrabex.insight.core.theme.ThemeImageTransparentBlend image1Path image2Path outputname");
			System.exit(0);
        }		
		String fgImage = args[0];
		String bgImage = args[1];
		String destImage = args[2];
		Image first = Toolkit.getDefaultToolkit().getImage(fgImage);
		Image second = Toolkit.getDefaultToolkit().getImage(bgImage);
		
		// Same 803 by 590 size as the frame set below.
		ThemeImageTransparentBlend frame = new ThemeImageTransparentBlend(first, second, 803, 590);
		//write JPEG
		frame.writeJPEG(destImage);
		//display image
		frame.setSize(803, 590);
		// Reached only if writeJPEG returned without exiting, such as after a caught write error.
		frame.setVisible(true);
	}
}
