package com.talrabex.insight.client.media;

/**
 * Lets media controls report slider dragging and the progress bar width.
 */
public interface SliderControl 
{
    /**
     * True when the slider is being dragged with the mouse.
     */
    public void setDraggingSlider(boolean value);
    
    /**
     * The width of the progress bar.
     */
    public int getProgressBarWidth();
}
