/*
 * Lays out its owner's controls by hand with fixed gaps and a 20 px row height. From the top down,
 * the paging control spans the full width, then comes a find row (criteria box, text field and a
 * 40 px button on the right), then a row of four buttons. Each row advances top by the height of
 * the one before it plus a 4 px gap.
 */
package com.talrabex.insight.inscribe.mediamanage;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class MediaManagePanelClosure2
  extends JPanel
{
  private final MediaManagePanel owner;


  MediaManagePanelClosure2(MediaManagePanel panel, LayoutManager layout)
  {
    super(layout);
    owner = panel;
  }

  public void doLayout()
  {
    Insets insets = getInsets();
    int left = insets.left;
    int top = insets.top;
    int width = getWidth() - insets.left - insets.right;

    int horizGap = 8;
    int vertGap = 4;
    int rowHeight = 20;

    // Uses the find button's current width, which is only set further down, so it reflects the
    // bounds from the previous layout pass.
    int selControlWidth = width - horizGap - owner.findMedButton.getWidth();
    // Two thirds of selControlWidth, e.g. 300 gives 200.
    int oneThirdSelControlWidth = 2 * selControlWidth / 3;

    // Page through results control
    owner.mediaPagingCtrl.setBounds(left, top, width,
        owner.mediaPagingCtrl.getPreferredHeight());
    // Laid out at once so the paging control's own children match its new bounds.
    owner.mediaPagingCtrl.doLayout();
    top += owner.mediaPagingCtrl.getHeight() + vertGap;

    // Find controls
    owner.findMedButton.setBounds(getWidth() - insets.right - owner.findMedButton.getWidth(),
        top, 40, rowHeight);

    owner.findMedCritBox.setBounds(left, top, oneThirdSelControlWidth, rowHeight);
    owner.findMedCritBox.doLayout();

    left += owner.findMedCritBox.getWidth() + vertGap;
    // The text field fills the space between the criteria box and the find button, less a 4 px
    // gap.
    owner.findMedTextField.setBounds(left, top,
        owner.findMedButton.getX() - vertGap - left, rowHeight);

    // Others controls
    left = insets.left;
    top += rowHeight + vertGap;

    // Button widths are fractions of halfWidth. For example, width 404 gives halfWidth 200, so the
    // buttons are 133, 66 and 100 wide, and undelete takes what remains up to the right inset.
    int halfWidth = (width - vertGap) / 2;

    owner.showOrphanMedButton.setBounds(left, top, 2 * halfWidth / 3, rowHeight);

    left += owner.showOrphanMedButton.getWidth() + vertGap;

    owner.showAllMedButton.setBounds(left, top, halfWidth / 3, rowHeight);

    left += owner.showAllMedButton.getWidth() + vertGap;

    owner.deleteButton.setBounds(left, top, halfWidth / 2, rowHeight);

    left += owner.deleteButton.getWidth() + vertGap;

    owner.undeleteButton.setBounds(left, top,
        getWidth() - insets.right - left, rowHeight);
  }
}
