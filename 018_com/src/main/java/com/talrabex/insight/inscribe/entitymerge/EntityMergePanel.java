/*
 * Lets the user find groups of equivalent entities of a chosen type and merge them. A search runs
 * on a worker thread. It builds an EntityEquivalenceQuery whose rule matches the selected field
 * against the top panel's search text and fetches a window of equivalence classes. Then, on the
 * event thread, it shows one class at a time through loadPage and createTable. Each class is a
 * page: the page number is the query's result offset plus currentClassIndex, and paging outside
 * the fetched window starts a resuming search. doMerge sends the chosen primary and merge rows to
 * the server, then replaces or refetches the shown class. searchThread, cancelled, query and
 * equivalenceClasses are shared between the event thread and the workers, and setUIState disables
 * the table while either job runs.
 */
package com.talrabex.insight.inscribe.entitymerge;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeWindow;
import com.talrabex.insight.inscribe.MedeWindowListener;
import com.talrabex.insight.inscribe.ResultsController;
import com.talrabex.insight.inscribe.ResultsProgressPanel;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChangeList;
import com.talrabex.insight.server.inscribe.EntityEquivalenceQuery;
import com.talrabex.insight.server.inscribe.EntityField;
import com.talrabex.insight.server.inscribe.EntityFieldValue;
import com.talrabex.insight.server.inscribe.EntityType;
import com.talrabex.insight.server.inscribe.EquivalenceClass;
import com.talrabex.insight.server.inscribe.EquivalenceRule;
import com.talrabex.insight.server.inscribe.FieldEquivalenceCriterion;
import com.talrabex.insight.server.inscribe.MedeSmartClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EntityMergePanel
	extends JPanel
	implements MedeWindowListener,
		ListSelectionListener
{
	protected final static String COMMAND_FIRST_PAGE = "command-goto-first-page";
	protected final static String COMMAND_PREV_PAGE = "command-goto-prev-page";
	protected final static String COMMAND_NEXT_PAGE = "command-goto-next-page";
	protected final static String COMMAND_LAST_PAGE = "command-goto-last-page";

	protected final static String COMMAND_SELECT_ALL = "command-select-all";
	protected final static String COMMAND_SELECT_NONE = "command-select-none";
	protected final static String COMMAND_MERGE = "command-merge";

	protected final static String COMMAND_SEARCH = "command-merge-search";
	protected final static String COMMAND_CANCEL_SEARCH = "command-cancel-merge-search";

	/**
	 * UI states passed to mainPanel.setUIState; the table is enabled only in STATE_WAITING.
	 */
	protected final static int STATE_WAITING = 0;
	protected final static int STATE_SEARCHING = 1;
	protected final static int STATE_MERGING = 2;

	protected final static int BOTTOM_PANEL_HEIGHT = 60;
	protected final static int TOP_PANEL_HEIGHT = 60;
	protected final static int MIDDLE_PANEL_MIN_HEIGHT = 22;

	// Instance vars
	protected EntityManager entityManager;

	protected ResultsProgressPanel resultsProgressPanel;
	protected ResultsController resultsController;
	protected JScrollPane tableScroller;
	protected EntityMergeBottomPanel bottomPanel;
	protected EntityMergeMainPanel mainPanel;
	protected EntityMergeTopPanel topPanel;
	protected EntityMergeTable table;
	protected MedeWindow window;

	/**
	 * Size at the last layout, so doLayout skips work while the size is unchanged. It starts at
	 * 0x0, which is also a new panel's size, so nothing is laid out until the panel gets a real
	 * size or a forced layout.
	 */
	protected Dimension lastSize = new Dimension();

	/**
	 * Set by initializeFields; doLayout does nothing before then.
	 */
	protected boolean isInitialized;

	/**
	 * Index into equivalenceClasses of the class shown in the table, not the page number the user
	 * sees.
	 */
	protected int currentClassIndex;

	// Data
	protected EntityEquivalenceQuery query;
	/**
	 * Type and field used to build the rule of a new search; resuming searches reuse the old query
	 * instead.
	 */
	protected EntityType selectedEntityType;
	protected EntityField selectedEntityField;
	/**
	 * Window of equivalence classes fetched by the last search that was not cancelled; a
	 * successful merge replaces one entry in place.
	 */
	protected List equivalenceClasses;
	EntityMergeTableModel tableModel;

	/**
	 * Non-null while a search worker runs, so only one search runs at a time; volatile because it
	 * is written by the worker and read on the event thread.
	 */
	protected volatile Thread searchThread;
	/**
	 * Set by cancelEquivalenceSearch and checked by the worker before fetching and again before
	 * publishing results.
	 */
	protected volatile boolean cancelled;

	// Methods

	public EntityMergePanel(MedeWindow parentWindow)
	{
		window = parentWindow;
		setLayout(new BorderLayout());

		entityManager = EntityManager.getInstance();

		tableScroller = new JScrollPane();
		tableScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		tableScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		bottomPanel = new EntityMergeBottomPanel(this);
		topPanel = new EntityMergeTopPanel(this);
		mainPanel = new EntityMergeMainPanel(this, topPanel, bottomPanel, tableScroller);

		window.addWindowListener(this);

		// With a null layout the BorderLayout.CENTER constraint given in initializeFields is not
		// used, and doLayout sets mainPanel's bounds by hand to fill the area inside the insets.
		setLayout(null);

		// Must run before doLayout, since doLayout does nothing until isInitialized is set.
		initializeFields();

		doLayout();
	}

	public void initializeFields()
	{
		topPanel.initializeFields();

		add(mainPanel, BorderLayout.CENTER);

		bottomPanel.setButtonStates();

		isInitialized = true;
	}

	public void doLayout()
	{
		doLayout(false);
	}

	public void doLayout(boolean force)
	{
		// Lays out only when forced or when the size differs from lastSize. Example: a 400x300
		// panel with insets of 2 on each side gives mainPanel bounds (2, 2, 396, 296).
		if(isInitialized && (force || !getSize().equals(lastSize)))
		{
			Insets insets = getInsets();

			mainPanel.setBounds(insets.left, insets.top,
				getWidth() - insets.left - insets.right,
				getHeight() - insets.top - insets.bottom);

			mainPanel.doLayout();

			lastSize = getSize();
		}
	}

	protected EntityType getEntityType()
	{
		return selectedEntityType;
	}

	public void setEntityType(EntityType entityType)
	{
		// Compared by identity, so the top panel's field list is refreshed only when a different
		// type object is set.
		if(entityType != selectedEntityType)
		{
			selectedEntityType = entityType;
			topPanel.refreshEntityFields();
		}
	}

	public void setEntityField(EntityField entityField)
	{
		if(entityField != selectedEntityField)
		{
			selectedEntityField = entityField;
		}
	}

	public boolean windowClosing(MedeWindow window)
	{
		return true;
	}

	/********************* Search functionality *************************/

	public int getTotalPages()
	{
		// Each equivalence class is one page, so the page count is the query's result count, or 0
		// before any search.
		return (query == null ? 0 : query.getResultCount());
	}

	public int getCurrentPageNumber()
	{
		// Example: a query whose result offset is 10, with currentClassIndex 1, gives page 11.
		return (currentClassIndex + (query == null ? 0 : query.getResultOffset()));
	}

	public void getFirstPage()
	{
		goToPage(0);
	}

	public void getPreviousPage()
	{
		goToPage(getCurrentPageNumber() - 1);
	}

	public void getNextPage()
	{
		goToPage(getCurrentPageNumber() + 1);
	}

	public void getLastPage()
	{
		goToPage(query.getResultCount() - 1);
	}

	public void setAllMergeState(Boolean mergeState)
	{
		if(tableModel != null)
		{
			for(int i = 0; i < tableModel.getRowCount(); i++)
			{
				// Column 3 is the merge column. Going through the model's setValueAt means a
				// primary row set to TRUE here loses its primary role. The value must be a Boolean
				// because the model casts it.
				tableModel.setValueAt(mergeState, i, 3);
			}
			// Tell the table to refresh now
			tableModel.fireTableDataChanged();
		}
	}


	public void goToPage(int pageNumber)
	{
		// Turns the absolute page number into an index in the fetched window. Example: with offset
		// 10 and two fetched classes, pages 10 and 11 load from memory, while page 12 gives index
		// 2 and starts a resuming search for two classes from page 12.
		int offset = pageNumber - query.getResultOffset();

		if(offset >= 0 && offset < equivalenceClasses.size())
		{
			loadPage(offset);

			bottomPanel.setButtonStates();
		}
		else
		{
			doEquivalenceSearch(pageNumber, 2, true);
		}
	}

	public void doEquivalenceSearch(final int offset, final int maxResults, final boolean resuming)
	{
		// A call while a search is running is ignored, not queued.
		if(searchThread == null)
		{
			// Reset here so a cancel aimed at an earlier search does not drop this one's results.
			cancelled = false;
			searchThread = new Thread(new Runnable()
				{
					public void run()
					{
						// Each search uses a new client, whose connections are closed in the
						// finally block.
						MedeSmartClient medeClient =
							new MedeSmartClient(InsightMede.MEDE_COLLECTION);

						EntityEquivalenceQuery newQuery = null;
						List newClasses = null;

						try
						{
							if(medeClient.areConnectionsGood())
							{
								// A resuming search reuses the current query and its rule, so only
								// offset and maxResults change. A new search builds a rule for the
								// selected type with one criterion matching the selected field
								// against the search text.
								newQuery = (resuming ? query :
									new EntityEquivalenceQuery(
										new EquivalenceRule(selectedEntityType)));

								if(!resuming)
								{
									newQuery.getRule().addCriterion(
										new FieldEquivalenceCriterion(
											selectedEntityField,
											topPanel.getSearchText()));
								}

								// Skips the server call if the search was cancelled while the
								// query was being built.
								if(!cancelled)
								{
									newClasses = medeClient.getEquivalenceSearchResults(
										offset, maxResults, newQuery);
								}

								searchThread = null;
							}
						}
						finally
						{
							if(medeClient != null)
							{
								medeClient.closeConnections();
							}
							// Results from a cancelled search are dropped. On a new search the
							// query is replaced before the classes, so paging reads the matching
							// offset. If the connection check fails, newClasses is null and the
							// current query and classes are kept.
							if(!cancelled && newClasses != null)
							{
								if(!resuming)
								{
									query = newQuery;
								}

								equivalenceClasses = newClasses;
									// The table is rebuilt on the event thread and always shows
									// the first class of the new window, index 0.
									SwingUtilities.invokeLater(new Runnable()
										{
											public void run()
											{
												loadPage(0);
												bottomPanel.setButtonStates();
											}
										});
							}
							searchThread = null;

							// Posted whether the search succeeded, failed or was cancelled, so the
							// UI always leaves the searching state.
							SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										setUIState(STATE_WAITING);
									}
								});
						}
					}
				});
			// Set on the calling thread before the worker starts, so the table is disabled before
			// any result can arrive.
			setUIState(STATE_SEARCHING);
			searchThread.start();
		}
	}

	public void cancelEquivalenceSearch()
	{
		// Does nothing when no search is running.
		if(searchThread != null)
		{
			cancelled = true;
			// Sets cancelled before interrupting, so the finally block of the worker skips
			// publishing results.
			searchThread.interrupt();
		}
	}

	/**
	 * For merge operations, each parent of a merged entity has a client
	 * changelist which is used in the EquivClass merge operations. This is
	 * simply a map of entity id -> client changelist.
	 */
	public void doMerge()
	{
		Runnable runnable =
			new Runnable()
			{
				public void run()
				{
					// Entity id -> client change list
					Map entityMap = new HashMap();

					// The model builds toMerge as a new set of the entities in rows marked for
					// merge.
					Entity primary = tableModel.getSelectedForPrimaryEntity();
					Set toMerge = tableModel.getSelectedForMergeEntities();

					// See if we have any entities marked for merge
					if(primary != null && toMerge != null && toMerge.size() > 0)
					{
						Iterator elements = toMerge.iterator();

						// For each entity marked for merge,
						while(elements.hasNext())
						{
							Entity mergeEntity = (Entity)elements.next();

							if(mergeEntity.getParentEntities() != null)
							{
								Iterator parentEntities = mergeEntity.getParentEntities().iterator();

								// For each parent of that entity
								while(parentEntities.hasNext())
								{
									Entity parent = (Entity)parentEntities.next();

									// Keyed by parent entity ID, so a parent shared by several
									// merged entities gets one change list, and
									// registerRelatedEntity is called on it once per such child.
									EntityChangeList clientEntity = (EntityChangeList)entityMap.get(new Long(parent.getEntityID()));
									if(clientEntity == null)
									{
										clientEntity = new EntityChangeList(parent);
										entityMap.put(new Long(parent.getEntityID()), clientEntity);
									}
									// Now add the primary entity as a related entity.
									clientEntity.registerRelatedEntity(primary);
								}
							}
						}
					}

					// Now do the entity change tracking
					Iterator values = entityMap.values().iterator();
					while(values.hasNext())
					{
						EntityChangeList clientEntity = (EntityChangeList)values.next();
						// Each change list records its changes before it is sent to the server
						// with the merge.
						clientEntity.detectChanges();
					}

					MedeSmartClient medeClient = new MedeSmartClient(InsightMede.MEDE_COLLECTION);
					if(medeClient.areConnectionsGood())
					{
						try
						{
							// The merge targets the class on the current page; the server gets the
							// query, the page number, the parent change lists and the merged
							// entities.
							EquivalenceClass eqClass =
								medeClient.doEntityMerge(query,
									getCurrentPageNumber(),
									new ArrayList(entityMap.values()),
									toMerge);

							if(eqClass != null)
							{
								// A returned class replaces the cached one at the same index, and
								// the table is rebuilt from it; because createTable makes a new
								// model, this also clears the primary and merge choices.
								equivalenceClasses.set(currentClassIndex, eqClass);
								SwingUtilities.invokeLater(new Runnable()
									{
										public void run()
										{
											loadPage(currentClassIndex);
											bottomPanel.setSelectAndMergeButtonStates();
										}
									});
							}
							else
							{
								// When no class is returned, the current page is fetched again
								// with a resuming search for two classes.
								doEquivalenceSearch(getCurrentPageNumber(), 2, true);
							}
						}
						finally
						{
							if(medeClient != null)
							{
								medeClient.closeConnections();
							}
							// Posted after the merge call returns or throws, so the UI leaves the
							// merging state.
							SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										setUIState(STATE_WAITING);
									}
								});
						}
					}
					else
					{
						// When the connection check fails no merge is sent; only the waiting state
						// is restored.
						SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									setUIState(STATE_WAITING);
								}
							});
					}
				}
			};

		// Runs only after the merge is started. If the connection check fails, the worker posts
		// the waiting state.
		setUIState(STATE_MERGING);

		new Thread(runnable).start();
	}

	/********************* Paging functionality *************************/

	public void loadPage()
	{
		// A new table and model replace the old view each time, so primary and merge choices do
		// not carry over between pages.
		tableScroller.setViewportView(createTable());
		refreshTableScrollPane();
	}

	public void loadPage(int classIndex)
	{
		// Callers pass an index into equivalenceClasses, not a page number.
		currentClassIndex = classIndex;
		loadPage();
	}

	// Table creation

	public JTable createTable()
	{
		// Four fixed columns come first, then one per field. Example: three fields give seven
		// columns, with field j in column j + 4.
		List fields = entityManager.getOrderedEntityFieldsGrouped(getEntityType());

		Object[] columnNames = new Object[fields.size() + 4];

		columnNames[0] = "ID";
		columnNames[1] = "Ref Count";
		columnNames[2] = "Primary";
		columnNames[3] = "Merge";

		for(int i = 0; i < fields.size(); i++)
		{
			columnNames[i + 4] = fields.get(i);
		}

		List entities;

		// With no fetched classes the table has its headers but no rows.
		if(equivalenceClasses != null && equivalenceClasses.size() != 0)
		{
			entities = ((EquivalenceClass)equivalenceClasses.get(currentClassIndex)).getSortedElements();
		}

		else
		{
			entities = new ArrayList();
		}

		Object[][] data = new Object[entities.size()][columnNames.length];

		for(int i = 0; i < entities.size(); i++)
		{
			Entity entity = (Entity)entities.get(i);
			Vector fieldValues = (Vector)entity.getFieldValues();
			// entityList holds the related entities used for fields of other types; an empty list
			// stands in when there are none. Each of the four fixed cells below gets its own row
			// entity with an empty value: the model derives the ID, ref count and primary columns
			// from the row and keeps the merge flag in the column 3 cell.
			List entityList = entity.getEntityList();

			if(entityList == null)
			{
				entityList = new Vector();
			}

			// Add the ID column

			data[i][0] = new EntityMergeTableRowEntity(entity, "");

			// Add the Ref Count column
			data[i][1] = new EntityMergeTableRowEntity(entity, "");

			// Add the Primary toggle-button column
			data[i][2] = new EntityMergeTableRowEntity(entity, "");

			// Add the Merge selection toggle-button column
			data[i][3] = new EntityMergeTableRowEntity(entity, "");

			// Add the entity data from here on...
			for(int j = 0; j < fields.size(); j++)
			{
				EntityField ef = (EntityField)fields.get(j);
				Field field = ef.getField();

				// A field of another entity type is read from the first related entity of that
				// type; when none matches, the cell stays null.
				if(ef.getEntityTypeID() != entity.getEntityTypeID())
				{
					for(int k = 0; k < entityList.size(); k++)
					{
						Entity e = (Entity)entityList.get(k);

						if(ef.getEntityTypeID() == e.getEntityTypeID())
						{
							EntityFieldValue value = e.getFieldValue(field.fieldID, false);

							// A missing field value is shown as an empty string.
							String entityValue = (value == null ? "" : value.getValue());
							EntityMergeTableRowEntity data_value = new EntityMergeTableRowEntity(entity, entityValue);
							data[i][j + 4] = data_value;

							break;
						}
					}
				}

				else
				{
					EntityFieldValue value = entity.getFieldValue(field.fieldID, false);

					String entityValue = (value == null ? "" : value.getValue());
					EntityMergeTableRowEntity data_value = new EntityMergeTableRowEntity(entity, entityValue);
					data[i][j + 4] = data_value;
				}
			}
		}
		// A new model per table, so every page starts with no primary and no merge rows chosen.
		tableModel = new EntityMergeTableModel();
						tableModel.setDataVector(data, columnNames);

		table = new EntityMergeTable(tableModel, this);

		// The bottom panel listens to model changes, so its buttons follow the primary and merge
		// choices.
		tableModel.addTableModelListener(bottomPanel);

		table.setForeground(Color.black);
		table.setRowSelectionAllowed(false);
		table.setBackground(Color.white);

		ListSelectionModel listModel =	table.getSelectionModel();
		listModel.addListSelectionListener(this);

		// Selection colours match the normal colours, so a selection is not visible.
		table.setSelectionForeground(Color.black);
		table.setSelectionBackground(Color.white);

		return table;
	}

	public void refreshTable()
	{
		tableScroller.setViewportView(createTable());
	}

	public void refreshTableScrollPane()
	{
		// Relies on a view having been set, as loadPage does just before calling this.
		tableScroller.getViewport().getView().doLayout();
		tableScroller.invalidate();
		tableScroller.validate();
		tableScroller.repaint();
		tableScroller.getVerticalScrollBar().repaint();
		tableScroller.getHorizontalScrollBar().repaint();
	}

	public void valueChanged(ListSelectionEvent e)
	{

	}

	/********************* UI state *************************/

	public void setUIState(int state)
	{
		mainPanel.setUIState(state);
		if(table != null)
		{
			// Editing is allowed only while waiting, so choices cannot change during a search or
			// merge.
			table.setEnabled(state == STATE_WAITING);
		}
	}
}
