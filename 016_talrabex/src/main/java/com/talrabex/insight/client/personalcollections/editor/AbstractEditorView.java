package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.client.lunametal.LunaMetalTheme;
import com.talrabex.insight.server.Debug;

import javax.swing.JPanel;

/**
 * This class is the parent of all the editor views.
 *
 * Note: this class is abstract and should not be instantiated on its own.
 * Derivatives must implement {@link #formatTabbedComponent()} and
 * {@link #initializeFields()}.
 */
public abstract class AbstractEditorView extends JPanel
{
	// *************** Interface Methods *****************

	public abstract void formatTabbedComponent();

	// ***************** Members *******************

	protected boolean isInitialized = false;

	// ********************* Logic ****************************

	/**
	 * Throws useful debug output
	 */
	public static void debugOut(String str)
	{
		// Level 2 is the default debug level for messages that pass no level of their own.
		debugOut(str, 2);
	}

	/**
	 * Throws useful debug output
	 *
	 * @param str - String to print
	 * @param indentLevel - debug level passed on to Debug
	 */
	public static void debugOut(String str, int indentLevel)
	{
		Debug.debugOut("AbstractEditorView: "+str, indentLevel);
	}


	/**
	 * Instantiate this AbstractEditorView.  This constructor will create a JPanel
	 * and set the name of the JPanel to be the <b>name</b> parameter.
	 *
	 * @param name - display name of this view
	 */
	public AbstractEditorView(String name)
	{
		// A null layout manager means nothing positions the children automatically; subclasses
		// must set their bounds themselves.
		super(null);

		this.setName(name);
		// Non-opaque so the parent's background shows through around the border.
		this.setOpaque(false);
		this.setBorder(LunaMetalTheme.DATA_EDITOR_VIEW_BORDER);
	}

	/**
	 * Subclasses fill their input fields here, and isInitialized lets them note that this has
	 * already run.
	 */
	public abstract void initializeFields();

	/**
	 * Override in extensions that have buttons needing to be disabled.
	 */
	public void setBottomButtonStates()
	{
	}
}
