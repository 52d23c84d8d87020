/*
 * Mouse listener that calls done() on its selection panel when a click reports a count of exactly
 * two, so double-clicking a format button confirms the choice.
 */
package com.talrabex.insight.client.groupworkspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FormatDoubleClickListener extends MouseAdapter
{
    private final HtmlFormatSelectionPanel panel;

    FormatDoubleClickListener(HtmlFormatSelectionPanel panel)
    {
      this.panel = panel;
    }

    public void mouseClicked(MouseEvent e)
    {
      if(e.getClickCount() == 2)
      {
        panel.done();
      }
    }
}
