package com.talrabex.insight.core.theme;

import ij.ImagePlus;

import java.awt.Color;

/**
 * Class to store the data describing a single overlay instance.
 *
 */
public class ThemeImageLayer implements Comparable
{

    ImagePlus mOrigImage;        // original .ip data
    /**
     * Kept as given; the setter does not clamp it to 0..1.
     */
    float  mAlpha       = 0.95f;       // transparency for this layer [0-1]
    float  mContrast;                  // constrast for this layer
    Color  mColor1;	 // primary color for lut creation
    Color  mColor2;    // secondary color for lut creation
    String mId;                          // unique ID for this layer
    int    mXoffset;                     // x offset for image placement (UNITS FIXME)
    int    mYoffset;                     // y offset for image placement (UNITS FIXME)
    int    mOrder;                       // z order... (increasing stacks 'higher')
    boolean mUseCustomColors;            // fire up multi color map model
    boolean mIsTranslating;              // flag which indicates this layer is translating
    /**
     * Set to COLOR_BURN by the constructor.
     */
    int mOverlayMode;           // default value of blend color burn
    float mContourPlotMinVal;   // minimum set for contour plot
    float mContourPlotMaxVal;   // maximum set for contour plot

    // Composition modes
    public static final int COLOR_BURN = 1;
    public static final int CONTOUR    = 2;
    public static final int SRC_OVER  = 3;
    public static final int SRC = 4;

    /**
     * Same value as SRC, so the two modes cannot be told apart by value.
     */
    public static final int SRC_SPECIAL = 4; //used to specify it is the src image (usually aperture) that is in use here

    /**
     * Creates new instance, sets sane defaults
     *
     * @param initialImagePlus
     *            image for this layer
     */
    public ThemeImageLayer(ImagePlus initialImagePlus)
    {
        mOrigImage = initialImagePlus;
        // The layer id is the image title, which need not be unique. Ordering uses mOrder only.
        mId = initialImagePlus.getTitle();
        // The defaults run black to white, while null passed to the setters gives white for color1
        // and black for color2.
        mColor2 = new Color(1.0f, 1.0f, 1.0f);
        mColor1 = new Color(0.0f, 0.0f, 0.0f);
        mUseCustomColors = false;
        mOverlayMode = COLOR_BURN;

        //initialize the min and max val for contour use
        mContourPlotMinVal = (float)initialImagePlus.getProcessor().getMin();
        mContourPlotMaxVal = (float)initialImagePlus.getProcessor().getMax();
    } // ThemeImageLayer()

    /**
     * get name of this instance
     */
    public String getName()
    {
        return mId;
    }

    /**
     * get overlay mode of this instance
     */
    public int getOverlayMode()
    {
        return mOverlayMode;
    } // getOverlayMode


    /**
     * set overlay mode for this instance
     */
    public void setOverlayMode(int overlayMode)
    {
        mOverlayMode = overlayMode;
    } // setOverlayMode

    /**
     * get isTranslating property for this instance
     */
    public boolean getIsTranslating()
    {
        return mIsTranslating;
    } // getIsTranslating


    /**
     * set isTranslating property for this instance
     */
    public void setIsTranslating(boolean isTranslating)
    {
        mIsTranslating = isTranslating;
    } // setIsTranslating


    /**
     * Gets the contourPlotMinVal for this min val used for pixel clipping
     */
    public float getContourPlotMinVal()
    {
        return mContourPlotMinVal;
    } // getContourPlotMinVal


    /**
     * Sets the contourPlotMinVal for this min val used for pixel clipping
     MinVal can't be set greater than max
     */
    public void setContourPlotMinVal(float contourPlotMinVal)
    {
        // Clamped so that min never exceeds max; a value above max becomes max.
        if(contourPlotMinVal > mContourPlotMaxVal)  // if the minVal is greater than the maxVal... clamp it to the maxVal
            mContourPlotMinVal = mContourPlotMaxVal;
        else
            mContourPlotMinVal = contourPlotMinVal;
    } // setContourPlotMinVal

    /**
     * Gets the contourPlotMaxVal for this max val used for pixel clipping
     */
    public float getContourPlotMaxVal()
    {
        return mContourPlotMaxVal;
    } // getContourPlotMaxVal


    /**
     * Sets the contourPlotMaxVal for this max val used for pixel clipping
     MaxVal can't be set less than min
     */
    public void setContourPlotMaxVal(float contourPlotMaxVal)
    {
        // Clamped so that max never drops below min; a value below min becomes min.
        if(contourPlotMaxVal < mContourPlotMinVal) // if the maxVal is less than the minVal... clamp it to the minVal
            mContourPlotMaxVal = mContourPlotMinVal;
        else
            mContourPlotMaxVal = contourPlotMaxVal;
    } // setContourPlotMaxVal


    /**
     * Gets the zorder for this instance
     */
    public int getOrder()
    {
        return mOrder;
    } // getOrder()


    /**
     * Sets the zorder for this instance
     */
    public ThemeImageLayer setOrder(int newOrder)
    {
        // Returns this so that the call can be chained when adding to a set.
        mOrder = newOrder;

        return this;
    } // setOrder


    /**
     * Sets the alpha for this layer
     */
    public void setAlpha(float alpha)
    {
        mAlpha = alpha;
    } // setAlpha()


    /**
     * Gets the alpha for this layer
     */
    public float getAlpha()
    {
        return mAlpha;
    } // getAlpha()


    /**
     * Sets the contrast for this layer
     */
    public void setContrast(float contrast)
    {
        mContrast = contrast;
    } // setContrast()


    /**
     * Gets the layer contrast
     */
    public float getContrast()
    {
        return mContrast;
    } // getContrast()


    /**
     * Gets the multi-color map model flag
     */
    public boolean getUseCustomColors()
    {
        return mUseCustomColors;
    } // getUseCustomColors()

    /**
     * Sets the multi-color map model flag
     */
    public void setUseCustomColors(boolean flag)
    {
        mUseCustomColors = flag;
    } // setUseCustomColors()

    /**
     * Gets the color
     */
    public Color getColor1()
    {
        return mColor1;
    } // getColor1()

    /**
     * Gets the color
     */
    public Color getColor2()
    {
        return mColor2;
    } // getColor2()

    /**
     * Sets the first color
     */
    public void setColor1(Color c)
    {
        // Null falls back to white rather than keeping the previous color.
        if(c != null)
            mColor1 = c;
        else
            mColor1 = Color.white;
    } // setColor1()

    /**
     * Sets the second color
     */
    public void setColor2(Color c)
    {
        // Null falls back to black rather than keeping the previous color.
        if(c != null)
            mColor2 = c;
        else
            mColor2 = Color.black;
    } // setColor2()


    /**
     * Sets the image for this instance
     */
    public void setImagePlus(ImagePlus i)
    {
        mOrigImage = i;
    } // setImage


    /**
     * Gets the image for this instance
     */
    public ImagePlus getImagePlus()
    {
        return mOrigImage;
    } // getImage()


    /**
     * Gets the height of this layer's image
     */
    public int getHeight()
    {
        return mOrigImage.getHeight();
    }


    /**
     * Gets the width of this layer's image
     */
    public int getWidth()
    {
        return mOrigImage.getWidth();
    }


    /**
     * Gets the mXoffset for this instance
     */
    public int getXOffset()
    {
        return mXoffset;
    } // getXOffset


    /**
     * Gets the mYoffset for this instance
     */
    public int getYOffset()
    {
        return mYoffset;
    } // getYOffset


    /**
     * Sets the mXoffset for this instance
     */
    public void setXOffset(int xoffset)
    {
        mXoffset = xoffset;
    } // setXOffset


    /**
     * Sets the mYoffset for this instance
     */
    public void setYOffset(int yoffset)
    {
        mYoffset = yoffset;
    } // setYOffset


    /**
     * adds one to order, stepping the layer up
     */
    public ThemeImageLayer incrementOrder()
    {
        // Changes this layer in place. In a sorted set this is only consistent when every member
        // is shifted by the same step, since otherwise the set's ordering goes stale.
        ++mOrder;

        return this;
    }


    /**
     * Decrements the order property of the object
     */
    public ThemeImageLayer decrementOrder()
    {
        // Same in-place change as incrementOrder. Lowering one layer can make it equal to another,
        // which a TreeSet would then treat as a duplicate.
        --mOrder;

        return this;
    }


    /**
     * Compares two layers by order, higher order first
     */
    public int compareTo(Object o)
    {
        ThemeImageLayer i = (ThemeImageLayer) o;
        int otherorder = i.getOrder();

        // Reversed ordering: a higher order sorts first. Equal orders compare as 0, so a TreeSet
        // keeps only one of them. Callers must keep orders distinct, as addThemeImageLayer does by
        // shifting every layer up.
        if(mOrder < otherorder)
            return 1;

        if(mOrder > otherorder)
            return -1;

        return 0;
    } // compareTo
}
