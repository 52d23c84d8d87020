/*
 * Describes a workspace frame that can be raised or lowered, reports whether it can and does
 * maximize, minimize, resize or close, and exposes its body, title and footer components.
 */
package com.talrabex.insight.client.mediaworkspace;

import javax.swing.JComponent;

public interface InsightInternalFrame
{
	void toFront();
	void toBack();

	boolean isMaximizable();
	boolean isMinimizable();
	boolean isResizable();

	boolean isMaximized();
	boolean isMinimized();
	boolean isClosed();

	JComponent getComponent();
	JComponent getTitleBar();
	JComponent getFooterBar();
}
