/*
 * Builds a bordered null-layout header panel holding a single text label, which either names an
 * entity type through a formatted resource string or shows the media mapping header. Each
 * constructor records the label font's line height, which EntityMapChangePanel.doLayout uses as
 * the header's height, and this panel's doLayout stretches the label over its inner area.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class EntityMapChangeTypeHeaderPanel extends JPanel
{
	protected int textHeight = 0;


/**
 * Header naming the given entity type.
 */
public EntityMapChangeTypeHeaderPanel(EntityType type)
{
	super(null);

	setBorder(EntityMapChangePanel.ENTITY_PANEL_BORDER);

	JTextArea header = MedeComponentFactory.createTextAreaLabel(
		MedeResources.get(MedeResources.INBOX_CHANGED_MAPPING_TYPE_HEADER, type.getDisplayName()));

	// Taken from the font's line height rather than the label's preferred size, so it is known
	// before any layout.
	textHeight = Toolkit.getDefaultToolkit().getFontMetrics(header.getFont())
		.getHeight();

	add(header);
}

public EntityMapChangeTypeHeaderPanel()
{
	super(null);

	setBorder(EntityMapChangePanel.ENTITY_PANEL_BORDER);

	JTextArea header = MedeComponentFactory.createTextAreaLabel(
		MedeResources.INBOX_CHANGED_MEDIA_MAPPING_HEADER);

	textHeight = Toolkit.getDefaultToolkit().getFontMetrics(header.getFont())
		.getHeight();

	add(header);
}

public int getTextHeight()
{
	return textHeight;
}

@Override
public void doLayout()
{
	Insets insets = getInsets();
	for (Component child : getComponents())
	{
		// Math.max keeps the child bounds non-negative when the panel is smaller than its insets;
		// for example, a width of 0 before the first layout gives 0 rather than -2.
		child.setBounds(insets.left, insets.top,
			Math.max(0, getWidth() - insets.left - insets.right),
			Math.max(0, getHeight() - insets.top - insets.bottom));
	}
}

}
