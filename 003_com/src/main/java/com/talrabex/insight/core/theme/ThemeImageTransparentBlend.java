/*
 * Composites two AWT images into an RGB BufferedImage of a given size, and can also show them as a
 * translucent overlay or save the result as a JPEG. The constructor waits for both images to load,
 * then keeps ARGB copies of each in bi1 and bi2 for paint and draws both into bImg, which create
 * and writeJPEG read. paint centres the second image and draws the first over it at 35% opacity,
 * while bImg gets a plain opaque overlay. main runs this for two files given on the command line.
 */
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
* Provide blending operations for background imagery.
*/ 
public class ThemeImageTransparentBlend extends JFrame
{
    BufferedImage bi1;
    BufferedImage bi2;
    /**
     * The composite at the requested size; writeJPEG sets it to null after a write.
     */
    BufferedImage bImg;

    public ThemeImageTransparentBlend(Image image1, Image image2, int bImgWidth, int bImgHeight)
    {
        MediaTracker tracker = new MediaTracker(this);

        /* wait for the Images to fully load */
        tracker.addImage(image1, 0);
        tracker.addImage(image2, 0);

        try
        {
            // Toolkit images load asynchronously, so their sizes are only reliable after this
            // wait; an interrupt is printed and construction continues.
            tracker.waitForID(0);
        }
        catch(InterruptedException ie)
        {
            ie.printStackTrace();
        }

        /* Create BufferedImage equal to size of Image */
        bi1 = new BufferedImage(image1.getWidth(null),
            image1.getHeight(null),
            BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = bi1.createGraphics();

        g2.drawImage(image1, null, null);

        /* Create BufferedImage equal to size of Image */
        bi2 = new BufferedImage(image2.getWidth(null),
            image2.getHeight(null),
            BufferedImage.TYPE_INT_ARGB);

        g2 = bi2.createGraphics();

        g2.drawImage(image2, null, null);




        // A new TYPE_INT_RGB image starts all black, so any area that neither image covers stays
        // black.
        bImg = new BufferedImage(bImgWidth, bImgHeight, BufferedImage.TYPE_INT_RGB);

        Graphics2D g = bImg.createGraphics();

       
        g.drawImage(image1, 0, 0, null);
        // image2 is drawn over image1 without a composite, so image1 shows through only where
        // image2 has transparent pixels.
        g.drawImage(image2, 0, 0, null);
    }
  
    public void writeJPEG(String imageOutput)
    {
        // Does nothing when bImg is null, which includes any call after a successful write.
        if(bImg != null)
    	{
            FileOutputStream outputStream = null;
            BufferedOutputStream bOutputStream = null;

            try
            {
     
                outputStream = new FileOutputStream(imageOutput);
                bOutputStream = new BufferedOutputStream(outputStream);
                
                int compressionLevel = 15;
                if(compressionLevel < 0)
                {
                    compressionLevel = 0;
                }
                else if(compressionLevel > 100)
                {
                    compressionLevel = 100;
                }
                // 1 - 15/100 gives a quality of 0.85.
                float qualityLevel = 1 - ((float)compressionLevel / 100);
        
                JPEGImageEncoder encoder = 
                    JPEGCodec.createJPEGEncoder(bOutputStream);
    
                JPEGEncodeParam encodeParam = 
                    encoder.getDefaultJPEGEncodeParam(bImg);
    
                encodeParam.setQuality(qualityLevel, true);
    
                encoder.encode(bImg, encodeParam);
               
                /* frees memory of image */
                bImg.flush();
                bImg = null;
                bOutputStream.close();

                // A successful write ends the JVM, so the call returns only when writing failed.
                System.exit(0);

            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch(ImageFormatException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void paint(Graphics g)
    {
        /* Casting Graphics to Graphics2D */
        Graphics2D g2 = (Graphics2D)g;

        // Integer division sets the centre; for a frame of 803 by 590 it is (401, 295), and a 100
        // by 50 image is placed at (351, 270).
        Point2D center = new Point2D.Float(this.getWidth()/2 , this.getHeight()/2);

        AffineTransform at = AffineTransform.getTranslateInstance(
            center.getX() - bi2.getWidth()/2, center.getY() - bi2.getHeight()/2);

        g2.transform(at);

        g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.drawImage(bi2, 0, 0, null);

        Composite c =
            AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .35f);

        g2.setComposite(c);

        at = AffineTransform.getTranslateInstance(
            center.getX() - bi1.getWidth()/2, center.getY() - bi1.getHeight()/2);

        // setTransform replaces the earlier translation instead of adding to it, so bi1 is centred
        // on its own size.
        g2.setTransform(at);

        g2.drawImage(bi1, 0, 0, null);
    }

    public static void main(String[] args)
    {
        if(args == null || args.length < 3)
        {
            System.out.println("Usage: com.talrabex.insight.core.theme.ThemeImageTransparentBlend image1Path image2Path outputname");
            System.exit(0);
        }

        String image1Path = args[0];
        String image2Path = args[1];
        String imageOutput = args[2];

        Image image1 = Toolkit.getDefaultToolkit().getImage(image1Path);
        Image image2 = Toolkit.getDefaultToolkit().getImage(image2Path);
        // Uses the same 803 by 590 canvas as the theme creator.
        ThemeImageTransparentBlend ti = new ThemeImageTransparentBlend(image1, image2, 803, 590);

        ti.writeJPEG(imageOutput);

        // The frame is shown only if writeJPEG returns, which happens when the write failed.
        ti.setSize(803, 590);
        ti.setVisible(true);
    }
}
