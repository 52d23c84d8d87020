/*
 * Provides a label tied to an editor field; its preferred size is always 140 wide and 8 pixels
 * taller than the field's preferred height.
 */
package com.talrabex.insight.client.dataeditor;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

class EditorFieldLabel extends JLabel
{

  EditorField fieldPeer;
  Dimension dimensionCache = new Dimension(0, 0); 

  public EditorFieldLabel(String title, EditorField efield)
  {
    super(title);
    fieldPeer = efield;
  }

  public Dimension getPreferredSize()
  {
    super.getPreferredSize();
    // The peer must be a JComponent. The same Dimension object is returned and overwritten on
    // every call.
    Dimension dTxt = ( (JComponent)fieldPeer).getPreferredSize();
    dimensionCache.width = 140;
    dimensionCache.height = dTxt.height + 8;
    return dimensionCache;
  }

}
