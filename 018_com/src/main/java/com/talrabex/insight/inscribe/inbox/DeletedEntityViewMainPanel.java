/*
 * Stacks four child components vertically by hand: a top panel, a header panel, the scroller
 * holding the form, and a bottom panel, each but the scroller at a fixed height from
 * DeletedEntityView. doLayout places them in that order, giving the scroller whatever height is
 * left but never less than the middle minimum. getPreferredSize keeps the current width, or the
 * viewport's visible width inside one, and sums the children's heights after sizing each of them.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.editor.Form;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.Entity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class DeletedEntityViewMainPanel extends JPanel
{

  /**
   * Spacing between the stacked components.
   */
  protected static final int SPACING = 0;

  /**
   * The entity being viewed.
   */
  protected Entity entity;

  /**
   * Form comp associated with the entity being viewed.
   */
  protected Form form;

  /**
   * Scroller containing the form.
   */
  protected JScrollPane formScroller;

  /**
   * Top panel.
   */
  protected ChangedEntityViewTopPanel topPanel;

  /**
   * Header panel.
   */
  protected DeletedEntityViewHeaderPanel headerPanel;

  /**
   * Bottom panel.
   */
  protected ChangedEntityViewBottomPanel bottomPanel;

  /**
   * Pointer to the deleted entity view.
   */
  protected DeletedEntityView changeView;

  /**
   * Convenience method for debugging.
   */
  public static void debugOut(String message)
  {
    debugOut(message, Debug.MEDIUM);
  }

  /**
   * Convenience method for debugging.
   */
  public static void debugOut(String message, int priority)
  {
    Debug.debugOut("DeletedEntityViewMainPanel: " + message, priority);
  }

  /**
   * Constructor.
   */
  public DeletedEntityViewMainPanel(DeletedEntityView changeView, JScrollPane fs, ChangedEntityViewTopPanel tp, DeletedEntityViewHeaderPanel hp, ChangedEntityViewBottomPanel bp)
  {
    // With no layout manager, nothing positions the children except the setBounds calls in
    // doLayout.
    super(null); // layout occurs manually for this panel.

    // Only the right edge gets a one-pixel line, so the insets are 0 except right = 1, and both
    // methods subtract them.
    setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black));

    formScroller = fs;
    topPanel = tp;
    headerPanel = hp;
    bottomPanel = bp;

    this.changeView = changeView;

    add(topPanel);
    add(headerPanel);
    add(bottomPanel);
    add(formScroller);

    setLayout(null);
  }

  public Dimension getPreferredSize()
  {
    // getSize returns a new Dimension, so changing prefSize below does not resize the panel
    // itself.
    Dimension prefSize = getSize();

    if (getParent() instanceof JViewport) {
      prefSize.width = ((JViewport)getParent()).getExtentSize().width;
    }

    Insets insets = getInsets();
    // The height is rebuilt from the vertical insets plus each child's height and SPACING, which
    // is zero.
    prefSize.height = insets.top + insets.bottom;

    // With the right inset of 1, a 500-pixel width gives the children 499.
    int tagWidth = prefSize.width - insets.left - insets.right;

    Component[] comps = getComponents();

    for (int i = 0; i < comps.length; i++) {
      // Each child starts at the height doLayout gives it, the form scroller at its minimum; no
      // child's doLayout changes its own height.
      int startHeight = DeletedEntityView.MIDDLE_PANEL_MIN_HEIGHT;
      if (comps[i] == topPanel) {
        startHeight = DeletedEntityView.TOP_PANEL_HEIGHT;
      } else if (comps[i] == headerPanel) {
        startHeight = DeletedEntityView.HEADER_PANEL_HEIGHT;
      } else if (comps[i] == bottomPanel) {
        startHeight = DeletedEntityView.BOTTOM_PANEL_HEIGHT;
      }
      // This sets the children's real bounds as a side effect; the next doLayout call places them
      // again.
      comps[i].setSize(tagWidth, startHeight);
      comps[i].doLayout();
      // Since the heights stay as set, the total is top + header + middle minimum + bottom, the
      // smallest height doLayout fills without clamping the scroller.
      prefSize.height += comps[i].getHeight() + SPACING;
    }

    return prefSize;
  }

  public void doLayout()
  {
    Insets insets = getInsets();
    int x = insets.left,
        y = insets.top,
        w = getWidth() - insets.left - insets.right,
        h = getHeight() - insets.top - insets.bottom;

    // Each y advances by the height just used, so changing one fixed height shifts every panel
    // below it.
    topPanel.setBounds(x, y, w, DeletedEntityView.TOP_PANEL_HEIGHT);
    y += DeletedEntityView.TOP_PANEL_HEIGHT;

    headerPanel.setBounds(x, y, w, DeletedEntityView.HEADER_PANEL_HEIGHT);
    y += DeletedEntityView.HEADER_PANEL_HEIGHT;

    int scrollerHeight = h - DeletedEntityView.TOP_PANEL_HEIGHT - DeletedEntityView.HEADER_PANEL_HEIGHT - DeletedEntityView.BOTTOM_PANEL_HEIGHT;
    // When the panel is shorter than the fixed panels plus the minimum, the scroller keeps the
    // minimum and the bottom panel ends up past the panel's lower edge.
    if (scrollerHeight < DeletedEntityView.MIDDLE_PANEL_MIN_HEIGHT) {
      scrollerHeight = DeletedEntityView.MIDDLE_PANEL_MIN_HEIGHT;
    }

    formScroller.setBounds(x, y, w, scrollerHeight);
    // Laying out the scroller now fits its viewport and scrollbars to the new bounds.
    formScroller.doLayout();
    y += formScroller.getHeight();

    bottomPanel.setBounds(x, y, w, DeletedEntityView.BOTTOM_PANEL_HEIGHT);
  }

}
