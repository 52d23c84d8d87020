package com.talrabex.insight.admin.collserver.objectmediamap;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * This class is used to define the panel used for the action button
 * containing the next and previous buttons for the media.
 */
class CcObjectMediaMappingEditComponentClosure5 extends JPanel
{
	private final CcObjectMediaMappingEditComponent editComponent;
	
	/**
	 * Creates a new instance of CcObjectMediaMappingEditComponentClosure5.
	 * @param init   A reference to the parent edit component.
	 * @param layout The layout to use.
	 */
    CcObjectMediaMappingEditComponentClosure5(CcObjectMediaMappingEditComponent init, LayoutManager layout)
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
        int hgt = Math.min(editComponent.prevImgPageButton.getHeight(),
        		getHeight() - ins.top - ins.bottom);

        editComponent.prevImgPageButton.setLocation(curx, cury);
        curx += editComponent.prevImgPageButton.getWidth() + 4;

        // layout the image page data display
        editComponent.imgPageDataLabel.setSize(editComponent.imgPageDataLabel.getPreferredSize());
        editComponent.imgPageDataLabel.setBounds(curx, cury,
        		editComponent.imgPageDataLabel.getWidth(),
        		hgt);
        editComponent.imgPageDataLabel.doLayout();
        curx += editComponent.imgPageDataLabel.getWidth() + 4;

        editComponent.nextImgPageButton.setLocation(curx, cury);
        curx += editComponent.nextImgPageButton.getWidth() + 4;

        // The range label takes whatever width is left after the buttons and page label.
        editComponent.imgRangeDataLabel.setBounds(curx, cury,
        		getWidth() - ins.right - curx,
        		hgt);
        editComponent.imgRangeDataLabel.doLayout();
    }
}
