package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p>Title: MeasurementRuler</p>
 * <p>Description: A class to provide methods of displaying a measurement scale
 * along any component. Supports dynamic changing of values.
 * </p>
 */

public class MeasurementRuler
    extends JPanel
{
    protected int orientation;
    protected int pixelSpace = 0;
    protected int unitCount = 0;
    protected Color markerColor = CollectionConfiguration.RULE_COLOR;

  /**
   * Creates a new MeasurementRuler object.
   * @param orientation int
   */
    public MeasurementRuler(int orientation) {
        super(null);
        this.orientation = orientation;
        setOpaque(true);
        setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
    }

    public void wipeRuler() {
        removeAll();
        repaint();
    }

  /**
   * Recalibrates with the last used values.
   */
    public void calibrateRuler() {
        calibrateRuler(pixelSpace, unitCount);
    }

  /**
   * Lays out alternating markers, each pixelSpace / unitCount pixels long.
   * @param pixelSpace int
   * @param unitCount int
   */
    public void calibrateRuler(int pixelSpace, int unitCount) {
        this.pixelSpace = pixelSpace;
        this.unitCount = unitCount;

        // Marker length is rounded pixels per unit. For example, 100 px and 8 units give 13 (12.5
        // rounded up); unitCount 0 gives an infinite float, which Math.round clamps to
        // Integer.MAX_VALUE.
        int lengthMarker = Math.round((float) pixelSpace / unitCount);
        Dimension size = getSize();

        JLabel label;

        //kill what we have
        wipeRuler();

        //when markers get too small, fill the whole ruler instead
        if (lengthMarker > 0) {
            // HORIZONTAL stacks bars down the height and VERTICAL lays them across the width, each
            // skipping one marker length between bars. Any other orientation adds nothing.
            if (orientation == SwingConstants.HORIZONTAL) {
                int start = 0;

                for (int x = lengthMarker; x < size.height;
                     x = x + lengthMarker * 2) {
                    label = new JLabel();
                    label.setOpaque(true);
                    label.setBackground(markerColor);
                    // Bars start one marker length in, so the first gap comes before the first
                    // bar.
                    label.setBounds(start, x, size.width, lengthMarker);
                    add(label);
                }
            }
            else if (orientation == SwingConstants.VERTICAL) {
                int start = 0;

                for (int x = lengthMarker; x < size.width; x = x + lengthMarker * 2) {
                    label = new JLabel();
                    label.setOpaque(true);
                    label.setBackground(markerColor);
                    label.setBounds(x, start, lengthMarker, size.height);
                    add(label);
                }
            }
        }
        else {
            // Markers under a pixel fill the whole ruler with one solid block.
            label = new JLabel();
            label.setOpaque(true);
            label.setBackground(markerColor);
            label.setSize(getSize());
            label.setLocation(0, 0);
            add(label);
        }

        repaint();
    }

  /**
   * Sets the marker color; it takes effect at the next calibration.
   * @param markerColor Color
   */
    public void setMarkerColor(Color markerColor) {
        this.markerColor = markerColor;
    }
}
