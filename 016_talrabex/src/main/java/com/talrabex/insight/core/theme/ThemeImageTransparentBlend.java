package com.talrabex.insight.core.theme;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.AlphaComposite;
import java.awt.Composite;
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

/**
 * Blends two AWT images into a fixed-size RGB image; it extends JFrame only so the tracker can
 * wait for loading and paint can show the result.
 */
public class ThemeImageTransparentBlend extends JFrame {
	BufferedImage bi1,bi2, bImg;

	public ThemeImageTransparentBlend(Image image1, Image image2, int bImgWidth, int bImgHeight) {
		// Track the two images
		MediaTracker tracker = new MediaTracker(this);
		// Both images share id 0, so a single wait covers both.
		tracker.addImage(image1, 0);
		tracker.addImage(image2, 0);

		// Wait for the images to be fully loaded
		try {
			tracker.waitForID(0);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}

		// Create buffered image of image 1
		bi1 = new BufferedImage(image1.getWidth(null), image1.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		// Get the Graphics2D object to start drawing to off-screen image
		Graphics2D g2 = bi1.createGraphics();

		// bi1 and bi2 are used only by paint; the combined image is drawn from the original
		// images.
		g2.drawImage(image1, null, null);

		// Create buffered image of image 2
		bi2 = new BufferedImage(image2.getWidth(null), image2.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		// Get the Graphics2D object to start drawing to off-screen image
		g2 = bi2.createGraphics();

		g2.drawImage(image2, null, null);

		// Combined image: image2 drawn over image1
		bImg = new BufferedImage(bImgWidth, bImgHeight, BufferedImage.TYPE_INT_RGB);

		Graphics2D g = bImg.createGraphics();
		g.drawImage(image1, 0, 0, null);
		// Drawn at full opacity, so any opaque pixel of image2 fully covers image1; only
		// transparent pixels of image2 let image1 show through.
		g.drawImage(image2, 0, 0, null);
	}

	public void writeJPEG(String imageOutput) {
		if (bImg != null) {
			FileOutputStream outputStream = null;
			BufferedOutputStream bOutputStream = null;
			try
			{
				outputStream = new FileOutputStream(imageOutput);
			  bOutputStream = new BufferedOutputStream(outputStream);

		  // Higher compressionLevel = lower image quality
		  int compressionLevel = 15;// JPEG compression level

		  if (compressionLevel < 0) {
		    compressionLevel = 0;
		  } else if (compressionLevel > 100) {
		    compressionLevel = 100;
		  }
		  // JPEG quality level, float from 0 -> 1
		  float	qualityLevel = 1.0f - ((float)compressionLevel / 100.0f );

	  	JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bOutputStream);
			JPEGEncodeParam encodeParam = encoder.getDefaultJPEGEncodeParam(bImg);
			// Quality is always 0.85, since compressionLevel is a constant 15.
			encodeParam.setQuality(qualityLevel, true);	// The 2nd param forces a baseline JPEG
			encoder.encode(bImg,encodeParam);
			bImg.flush();
			// Cleared after encoding, so a second call writes nothing.
			bImg = null;

			bOutputStream.close();

			// Exits the JVM after a successful write, so in main the frame is never shown.
			System.exit(0);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ImageFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The preview draws image2 opaque and image1 on top at 35% alpha, which is the reverse of the
	 * stacking used in bImg.
	 */
	public void paint(Graphics g) {
		// Get Graphics2D object to draw the Image
		Graphics2D g2 = (Graphics2D) g;

		// Get center point of the frame
		Point2D center = new Point2D.Float(getWidth()/2,getHeight()/2);

		// Create transform that will draw the image centered inside the frame
		AffineTransform at = AffineTransform.getTranslateInstance(center.getX()
				- bi2.getWidth() / 2, center.getY() - bi2.getHeight() / 2);
		g2.transform(at);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.drawImage(bi2, 0, 0, null);

		// Set alpha composite of 35%
		Composite c = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .35f);
		g2.setComposite(c);

		// Create an affine tranform to draw image1 centered in frame
		at = AffineTransform.getTranslateInstance(center.getX()
				- bi1.getWidth() / 2, center.getY() - bi1.getHeight() / 2);
		// setTransform replaces the earlier translation instead of adding to it, so image1 is
		// centered on its own.
		g2.setTransform(at);

		// Render the first image
		g2.drawImage(bi1, 0, 0, null);

	}

	public static void main(String[] args) {
		//Usage [ImagePathTop] [ImagePathBottom] [OutputName]
		if (args == null || args.length < 3) {
			System.out.println("Usage: com.talrabex.insight.core.theme.ThemeImageTransparentBlend image1Path image2Path outputname");
			System.exit(0);
		}

		String image1Path = args[0];
		String image2Path = args[1];
		String imageOutput = args[2];

		// Load the images
		Image image1 = Toolkit.getDefaultToolkit().getImage(image1Path);
		Image image2 = Toolkit.getDefaultToolkit().getImage(image2Path);

		// The output size is fixed at 803 x 590.
		ThemeImageTransparentBlend ti = new ThemeImageTransparentBlend(image1, image2, 803,590);

		ti.writeJPEG(imageOutput);

		// Show the frame
		ti.setSize(803, 590);
		ti.setVisible(true);

	}
}
