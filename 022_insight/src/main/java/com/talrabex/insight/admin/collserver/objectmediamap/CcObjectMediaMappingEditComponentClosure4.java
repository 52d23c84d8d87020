package com.talrabex.insight.admin.collserver.objectmediamap;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * This class defines the panel used for finding and filtering objects.
 */
class CcObjectMediaMappingEditComponentClosure4 extends JPanel
{
	private final CcObjectMediaMappingEditComponent editComponent;
	
	/**
	 * Creates a new instance of CcObjectMediaMappingEditComponentClosure4.
	 * @param init   A reference to the parent edit component.
	 * @param layout The layout to use.
	 */
    CcObjectMediaMappingEditComponentClosure4(CcObjectMediaMappingEditComponent init, LayoutManager layout)
    {
        super(layout);
        editComponent = init;
    }

    // javadoc inherited
    public void doLayout()
    {
        Insets ins = getInsets();
        int curx = ins.left;
        int cury = ins.top;
        int wdth = getWidth() - ins.left - ins.right;
        int gap = 4;
        // Math.min of constants just yields 2 and 1; the find box gets 2/3 of the width left after
        // the gaps and button. E.g. 300 px left gives 200.
        int fbWgt = Math.min(2, 3); // 2/3 for find box
        int twWgt = Math.min(1, 3); // 1/3 for target-width box

        // distribute the available space between the find field and find button
        wdth -= 2 * gap + editComponent.findObjButton.getWidth();
        int fbWdth = (wdth * fbWgt) / (fbWgt + twWgt);
        int controlH = Math.max(editComponent.findObjFieldBox.getHeight(),
        		editComponent.findObjButton.getHeight());

        // The paging row is fixed at 14 px tall and spans the full inner width.
        editComponent.objPagingButtonsPanel.setBounds(curx, cury, wdth + 2 * gap + editComponent.findObjButton.getWidth(),
        		14);
        editComponent.objPagingButtonsPanel.doLayout();
        cury += editComponent.objPagingButtonsPanel.getHeight() + 4;

        // The find button is right-aligned; the text field then fills the space between the field
        // box and that button.
        editComponent.findObjButton.setBounds(getWidth() - ins.right - editComponent.findObjButton.getWidth(),
        		cury, editComponent.findObjButton.getWidth(), controlH);
        editComponent.findObjFieldBox.setBounds(curx, cury, fbWdth, controlH);
        editComponent.findObjFieldBox.doLayout();
        curx += editComponent.findObjFieldBox.getWidth() + gap;

        editComponent.findObjTextField.setBounds(curx, cury,
        		editComponent.findObjButton.getX() - gap - curx, controlH);

        curx = ins.left;
        cury += controlH + gap;
        wdth += 2 * gap + editComponent.findObjButton.getWidth();
        // The second row splits the full inner width into two equal buttons with one gap; e.g. 304
        // gives (304-4)/2 = 150 each.
        wdth = (wdth - gap) / 2;
        controlH = Math.max(editComponent.showOrphanObjButton.getPreferredSize().height,
        		editComponent.showAllObjButton.getPreferredSize().height) - ins.bottom;

        editComponent.showOrphanObjButton.setBounds(curx, cury, wdth, controlH);
        curx += editComponent.showOrphanObjButton.getWidth() + gap;

        // The last button absorbs the odd pixel left by integer division.
        editComponent.showAllObjButton.setBounds(curx, cury, getWidth() - ins.right - curx, controlH);
    }
}
