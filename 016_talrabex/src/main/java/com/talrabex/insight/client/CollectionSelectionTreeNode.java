/*
 * Backs one row of a collection-selection tree: a header row that groups collections, or a row for
 * one collection described by its TrinityCollectionInfo. toString builds the visible label. A
 * header's label is cached in headerName and rebuilt whenever it is empty or the child list has
 * changed, which the add and remove overrides record in childrenChanged. setSelected pushes the
 * selection state down the subtree and keeps the owning panel's selectedNodes collection in step
 * with it.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableInteger;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class CollectionSelectionTreeNode extends DefaultMutableTreeNode
{
	/**
	 * Display labels start with these English defaults, and the static block below may replace
	 * them with localized text.
	 */
	public static String VC_COLLECTION = "Virtual Collection";
	public static String PC_COLLECTIONS = "Personal Collections";

    /**
     * Runs once at class load, so a later change to the resource bundle or locale does not change
     * these labels.
     */
    static
    {
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
            VC_COLLECTION = InsightResourceBundleManager.getInstance().getResourceString(
                "T_VIRTUAL_COLLECTION", null, null, "Virtual Collection");

            PC_COLLECTIONS = InsightResourceBundleManager.getInstance().getResourceString(
                "T_PERSONAL_COLLECTIONS", null, null, "Personal Collections");
		}
		else
		{
			VC_COLLECTION = "Virtual Collection";
			PC_COLLECTIONS = "Personal Collections";
		}
    }

	protected TrinityCollectionInfo tci;
	protected boolean isHeader;
	protected String headerName = null;
	protected boolean childrenChanged = false;
	protected boolean selected = false;
	protected CollectionSelectionTreePanel parentPanel;
	protected boolean personalCollectionsLoaded = false;

	public CollectionSelectionTreeNode(CollectionSelectionTreePanel parentPanel, TrinityCollectionInfo tci, boolean isHeader)
	{
		// The node becomes its own user object, so code that calls getUserObject on a tree row
		// gets this node back; allowsChildren is true for both headers and collection rows.
		super(new Object(), true);

		setUserObject(this);

		this.tci = tci;
		this.isHeader = isHeader;
		this.parentPanel = parentPanel;
	}

	public TrinityCollectionInfo getTci()
	{
		return tci;
	}

	public boolean isHeader()
	{
		return(isHeader);
	}

	public int getType()
	{
		// Needs a non-null tci; a header built without one would throw here.
		return(tci.getUserServerRecordType());
	}

	public void add(MutableTreeNode newChild)
	{
		super.add(newChild);
		// Marking the change makes the next toString on a header rebuild its label from the new
		// children.
		childrenChanged = true;
	}

	public void remove(int childIndex)
	{
		super.remove(childIndex);
		childrenChanged = true;
	}

	public void remove(MutableTreeNode aChild)
	{
		super.remove(aChild);
		childrenChanged = true;
	}

	public void removeAllChildren()
	{
		super.removeAllChildren();
		childrenChanged = true;
	}

	public String toString()
	{
		if (isHeader)
		{
			// Personal-collection headers are labelled fresh on every call and bypass the
			// headerName cache; a null collection name gives a label that starts with a space.
			if (tci.isUserServerPersonalCollectionServerType())
			{
                return((tci.getCollectionName() == null ? "" : tci.getCollectionName()) + " " + PC_COLLECTIONS);
			}

			if (InsightUtilities.isEmpty(headerName) || childrenChanged)
			{
				headerName = null;

				int maxCount = 0;
				String finalInstID = null;

				Map instIDCounts = new Hashtable(0);

				// Use the institution ID shared by most children as the header name.
				for (Enumeration en = children(); en.hasMoreElements(); )
				{
					Object obj = en.nextElement();

					if (obj instanceof CollectionSelectionTreeNode && ((CollectionSelectionTreeNode)obj).getTci() != null)
					{
						if (InsightUtilities.isNonEmpty(((CollectionSelectionTreeNode)obj).getTci().getInstitutionID()))
						{
							String iid = ((CollectionSelectionTreeNode)obj).getTci().getInstitutionID().toLowerCase();

							MutableInteger value = (MutableInteger)instIDCounts.get(iid);

							if (value == null)
							{
								value = new MutableInteger(0);
								instIDCounts.put(iid, value);
							}

							value.addToValue(1);

							// The comparison is strict, so in a tie the ID that first reached the
							// top count wins. For example, children with IDs "A", "b", "a", "B"
							// count to a=2 and b=2, and "a" reached 2 first, so the label is "A".
							if (value.getValue() > maxCount)
							{
								maxCount = value.getValue();
								finalInstID = iid;
							}
						}
					}
				}

				if (InsightUtilities.isNonEmpty(finalInstID))
				{
					headerName = InsightUtilities.capitalizeFirstChar(finalInstID);
				}
				else
				{
					// With no institution ID among the children, the label falls back to the
					// lowercased server address and port, for example "host.example:8080"; a null
					// address shows as "null:port".
					String serverAddress = tci.getServerAddress();

					if (InsightUtilities.isNonEmpty(serverAddress))
					{
						serverAddress = serverAddress.toLowerCase();
					}

					headerName = serverAddress + ":" + tci.getServerPort();
				}
			}

			return(headerName);
		}

		// A collection row requires a non-null collection name, because a StringBuffer cannot be
		// built from null.
		StringBuffer name = new StringBuffer(tci.getCollectionName());

		if (InsightUtilities.isNonEmpty(tci.getGroupDisplayName()))
		{
			name.append(" - ");
			name.append(tci.getGroupDisplayName());
		}
		else if(tci.getVCIReference() != null)
		{
		}

		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			Locale tciLocale = tci.getLocaleUserServer();

			// The language is only added when the collection's locale differs from the client's
			// current one. Under an English default locale, a zh_TW collection gets " (Chinese
			// Big5)" and a zh_CN collection gets " (Chinese GB2312)".
			if (tciLocale != null && !tciLocale.equals(LocaleSetter.getCurrentLocale()))
			{
				String langNameInEnglish = "";

				if (tciLocale.getCountry().equals("TW"))
				{
					langNameInEnglish = " Big5";
				}

				if (tciLocale.getCountry().equals("CN"))
				{
					langNameInEnglish = " GB2312";
				}

				name.append(" (");
				name.append(tciLocale.getDisplayLanguage());
				name.append(langNameInEnglish);
				name.append(")");
			}
		}

		return(name.toString());
	}

	/**
	 * The panel's selectedNodes must exist, because each node in the subtree is added to it or
	 * removed from it. The recursion uses the inherited children vector, which stays null until
	 * the first child is added, so leaves stop there.
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;

		if (selected)
		{
			parentPanel.selectedNodes.add(this);
		}
		else
		{
			parentPanel.selectedNodes.remove(this);
		}

		if (children != null)
		{
			for (Iterator it = children.iterator(); it.hasNext(); )
			{
				Object childNode = it.next();
				if (childNode instanceof CollectionSelectionTreeNode)
				{
					((CollectionSelectionTreeNode)childNode).setSelected(selected);
				}
			}
		}
	}

	public boolean isSelected()
	{
		return(selected);
	}

	/**
	 * Prefixes each message with "CSTreeNode: " and logs it at Debug.MEDIUM unless a level is
	 * passed.
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("CSTreeNode: " + s, level);
	}
}
