/*
 * Fills a null-layout panel with opaque label bars that mark alternate units along the ruler. The
 * bars run down the panel for orientation 0 and across it for orientation 1. Each calibration
 * removes the old bars and builds new ones from the current panel size, using the pixel span and
 * unit count it stores.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MeasurementRuler extends JPanel
{

  protected int orientation;
  /**
   * Kept so the no-argument calibrateRuler can redraw against the panel's current size.
   */
  protected int pixelSpace = 0;
  protected int unitCount = 0;
  protected Color markerColor = CollectionConfiguration.RULE_COLOR;

  public MeasurementRuler(int orientation)
  {
    super(null);
    this.orientation = orientation;
    setOpaque(true);
    setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
  }

  public void wipeRuler()
  {
    removeAll();
    repaint();
  }

  public void calibrateRuler()
  {
    calibrateRuler(pixelSpace, unitCount);
  }

  public void calibrateRuler(int pixelSpace, int unitCount)
  {
    this.pixelSpace = pixelSpace;
    this.unitCount = unitCount;
    
    // Rounds to whole pixels: 100 pixels over 8 units gives 12.5, which rounds to 13. A unitCount
    // of 0 with a positive span gives Infinity, which Math.round turns into Integer.MAX_VALUE, so
    // no mark fits.
    int pixsPerUnit = Math.round((float)pixelSpace/(float)unitCount);

    // Marks are sized from this, so the ruler must already have its size when calibrated.
    Dimension ourSize = getSize();

    //clear our contents out
    wipeRuler();
    if (pixsPerUnit > 0)
    {
      // orientation 0: marks stacked down the ruler
      if (orientation == 0)
      {
        int xPos = 0;
        // Starts one unit in and steps two units, so marked and blank units alternate; with 13
        // pixels per unit and height 100, marks sit at 13, 39, 65 and 91.
        for (int yPos = pixsPerUnit; yPos < ourSize.height; yPos += 2*pixsPerUnit)
        {
          JLabel mark = new JLabel();
          mark.setOpaque(true);
          mark.setBackground(markerColor);
          mark.setBounds(xPos, yPos, ourSize.width, pixsPerUnit);
          add(mark);
        }
      }
      // orientation 1: marks laid across the ruler
      else if (orientation == 1)
      {
        int yPos = 0;
        for (int xPos = pixsPerUnit; xPos < ourSize.width; xPos += 2*pixsPerUnit)
        {
          JLabel mark = new JLabel();
          mark.setOpaque(true);
          mark.setBackground(markerColor);
          mark.setBounds(xPos, yPos, pixsPerUnit, ourSize.height);
          add(mark);
        }
      }
    }
    else
    {
      // Below half a pixel per unit (e.g. 5 pixels over 20 units rounds 0.25 to 0), one mark
      // covers the whole ruler.
      JLabel mark = new JLabel();
      mark.setOpaque(true);
      mark.setBackground(markerColor);
      mark.setSize(getSize());
      mark.setLocation(0, 0);
      add(mark);
    }

    repaint();
  }

  /**
   * Sets the color of the markers on the ruler
   */
  public void setMarkerColor(Color markerColor)
  {
    // Takes effect only on marks built at the next calibration.
    this.markerColor = markerColor;
  }

}//end MeasurementRuler
