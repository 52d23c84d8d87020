/*
 * Declares what a custom panel must provide: a setupUI step that takes a CustomCodePanelProxy and
 * reports a boolean result, a display callback, boolean checks for going forward and back, and
 * title, name and description text. The remaining methods match java.awt.Container signatures, so
 * a Container subclass already satisfies them.
 */
package unnamed;

import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;

public interface CustomCodePanel
{
	public abstract boolean setupUI(CustomCodePanelProxy ccpproxy);

	public abstract void panelIsDisplayed();

	public abstract boolean okToContinue();

	public abstract boolean okToGoPrevious();

	public abstract String getTitle();

	public abstract String getName();

	public abstract String getAccessibleDescription();

	public abstract void invalidate();

	public abstract void validate();

	public abstract void setFont(Font font);

	public abstract Font getFont();

	public abstract void setBackground(Color color);

	public abstract void remove(Component component);

	public abstract void removeAll();

	public abstract void setLayout(LayoutManager layoutmanager);

	public abstract LayoutManager getLayout();

	public abstract void doLayout();

	public abstract boolean isVisible();

	public abstract void repaint();
}
