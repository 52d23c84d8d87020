package com.talrabex.insight.client.dataeditor;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** A simple label that lines up with a text field. */
class EditorFieldLabel extends JLabel
{
	// Override the preferred size of the label to match the height of the field
	// it corresponds to

	/** The EditorField peer associated with this label */
	EditorField fieldPeer;

	Dimension dimensionCache = new Dimension (0, 0);

	public EditorFieldLabel (String label, EditorField field)
	{
		super (label);
		fieldPeer = field;
	}

	public Dimension getPreferredSize ()
	{
		// Called only for its side effects; the fixed width below replaces the computed size.
		super.getPreferredSize ();
		Dimension d = ((JComponent)fieldPeer).getPreferredSize ();

		// fixed width; height is the peer field's height plus padding
		dimensionCache.width = 140;
		// Label height is the peer's height plus 8, keeping each label in line with its field; the
		// peer must be a JComponent.
		dimensionCache.height = d.height + 8;

		// The same Dimension is returned on every call, so a caller that changes it changes this
		// label's size.
		return dimensionCache;
	}
}
