package com.talrabex.insight.inscribe.editor;

import javax.swing.JPanel;

class TableViewClosure2 extends JPanel {
	private final TableView view;

	TableViewClosure2(TableView view) {
		this.view = view;
	}

	public void doLayout() {
		// The results panel is a third of the scroller's width, centred; e.g. width 600 gives w =
		// 200 and x = 200.
		int w = (view.tableScroller.getWidth() / 3);
		int h = view.resultsController.getPreferredHeight();
		int x = (view.tableScroller.getWidth() - w) / 2;
		int y = (view.tableScroller.getHeight() - h) / 2;

		// center in the scroller, but never start left of or above it
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		view.resultsController.setBounds(x, y, w, h);
	} // end doLayout

}
// end class TableViewClosure2
