/*
 * Hosts an EntityFieldValueSearchPanel in a workspace window opened for a DataEditorWindow.
 * Callers set an EntityKeySelectionListener, call initSearch to load the entity type, field and
 * text into the panel and retitle the window, then call startSearch to run it. lastSearched lets a
 * caller check whether this window already holds the same listener and search, so it can reuse it.
 * Adding or removing the window makes the owning editor window refresh its dimming.
 */
package com.talrabex.insight.inscribe.editor;

import com.talrabex.insight.inscribe.EntityKeySelectionListener;
import com.talrabex.insight.inscribe.MedeResources;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWindowListener;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.EntityType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class EntityFieldValueSearchWindow
	extends MedeWindow
	implements MedeWindowListener
{

	/**
	 * Applied once in the constructor; getPreferredSize then reports whatever size the window has.
	 */
	protected static Dimension DEFAULT_SIZE = new Dimension(400, 500);
	protected static Dimension MINIMUM_SIZE = new Dimension(200, 300);



	/**
	 * Debug output function for
	 * <code>EntityFieldValueSearchWindow</code>
	 * at level 2.
	 * <p>
	 * Equivalent to calling
	 * <code>EntityFieldValueSearchWindow.debugOut(s, 2);</code>
	 *
	 * @param s
	 *        the message to output
	 * @see debugOut(String, int)
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}



	/**
	 * Debug output function for
	 * <code>EntityFieldValueSearchWindow</code>.
	 *
	 * @param s
	 *        the message to output
	 * @param outLevel
	 *        the priority at which to print the message
	 */
	public static void debugOut(String s, int outLevel)
	{
		Debug.debugOut("EntityFieldValueSearchWindow: " + s, outLevel);
	}




	protected EntityFieldValueSearchPanel mainView;
	protected DataEditorWindow dataEditorWindow = null;

	/**
	 * Only stored and returned here; lastSearched compares it by identity.
	 */
	protected EntityKeySelectionListener listener = null;



	public EntityFieldValueSearchWindow(MedeWorkspace workspace, DataEditorWindow dew)
	{
		super(workspace, MedeResources.ENTITY_FIELD_VALUE_SEARCH_WND_TITLE);

		dataEditorWindow = dew;

		addWindowListener(this);
		getContentPane().setLayout(new BorderLayout(0, 0));


		// The panel gets this window so it can reach it, for example to read the listener.
		mainView = new EntityFieldValueSearchPanel(this);
		getContentPane().add(mainView, BorderLayout.CENTER);

		setSize(DEFAULT_SIZE);
		setMinimumSize(MINIMUM_SIZE);

		setFullWindowDim(false);
		doLayout();
	}

	public void setEntityKeySelectionListener(EntityKeySelectionListener l)
	{
		listener = l;
	}

	public EntityKeySelectionListener getEntityKeySelectionListener()
	{
		return listener;
	}

	/**
	 * The panel is set up first; the title changes only when et is non-null, so a null type keeps
	 * the previous title.
	 */
	public void initSearch(EntityType et, Field f, String s)
	{
		mainView.initSearch(et, f, s);

		if (et != null)
		{
			setTitle(MedeResources.get(MedeResources.ENTITY_FIELD_VALUE_SEARCH_WND_TITLE, new String[] {et.getDisplayName()}));
		}
	}

	/**
	 * True only when l is the same listener object and the panel reports the same type, field and
	 * text.
	 */
	public boolean lastSearched(EntityKeySelectionListener l, EntityType et, Field f, String s)
	{
		return (l == listener && mainView.lastSearched(et, f, s));
	}

	public void startSearch()
	{
		mainView.startSearch();
	}

	/**
	 * Calls dataEditorWindow without a null check, so the constructor must get a non-null editor
	 * window.
	 */
	public void addNotify()
	{
		super.addNotify();
		dataEditorWindow.updateWindowDimness();
	}

	public void removeNotify()
	{
		super.removeNotify();
		dataEditorWindow.updateWindowDimness();
	}

	/**
	 * Returning the current size keeps layout from resizing the window away from its user-set
	 * size.
	 */
	public Dimension getPreferredSize()
	{
		return getSize();
	}

	/**
	 * The argument is ignored, so full-window dimming stays off.
	 */
	public void setFullWindowDim(boolean b)
	{
		fullWindowDim = false;
		super.setFullWindowDim(fullWindowDim);
	}

	public void setActive(boolean b)
	{
		super.setActive(b, false);
	}


	// ********  Implementing  Medé Window Listener  ********

	public boolean windowClosing(MedeWindow wind)
	{

		return true;
	}


}
