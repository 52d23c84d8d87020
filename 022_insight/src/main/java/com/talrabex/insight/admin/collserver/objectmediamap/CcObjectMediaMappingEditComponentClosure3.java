package com.talrabex.insight.admin.collserver.objectmediamap;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * This class is used to define the panel used for the action button
 * containing the next and previous buttons for the objects.
 */
class CcObjectMediaMappingEditComponentClosure3 extends JPanel
{
	private final CcObjectMediaMappingEditComponent editComponent;
	
	/**
	 * Creates a new instance of CcObjectMediaMappingEditComponentClosure3.
	 * @param init   A reference to the parent edit component.
	 * @param layout The layout to use.
	 */
    CcObjectMediaMappingEditComponentClosure3(CcObjectMediaMappingEditComponent init, LayoutManager layout)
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
        // Labels take the button's height unless the panel is shorter, so nothing overflows the
        // insets.
        int hgt = Math.min(editComponent.prevObjPageButton.getHeight(),
        		getHeight() - ins.top - ins.bottom);

        editComponent.prevObjPageButton.setLocation(curx, cury);
        curx += editComponent.prevObjPageButton.getWidth() + 4;

        // layout the object page data display
        editComponent.objPageDataLabel.setSize(editComponent.objPageDataLabel.getPreferredSize());
        editComponent.objPageDataLabel.setBounds(curx, cury,
        		editComponent.objPageDataLabel.getWidth(),
        		hgt);
        editComponent.objPageDataLabel.doLayout();
        curx += editComponent.objPageDataLabel.getWidth() + 4;

        editComponent.nextObjPageButton.setLocation(curx, cury);
        curx += editComponent.nextObjPageButton.getWidth() + 4;

        // The range label takes whatever width is left after the buttons and page label; it can go
        // negative on a narrow panel.
        editComponent.objRangeDataLabel.setBounds(curx, cury,
        		getWidth() - ins.right - curx,
        		hgt);
        editComponent.objRangeDataLabel.doLayout();
    }
}
