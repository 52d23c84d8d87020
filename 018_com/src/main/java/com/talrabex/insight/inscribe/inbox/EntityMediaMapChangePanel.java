/*
 * Shows an entity's media-mapping changes as a vertical list of record panels, each holding a
 * thumbnail of the mapped file and the file's URL, colored by whether the mapping was added or
 * deleted. The constructor adds a header and then one record panel per entry in the change list.
 * createEntityRecordPanel builds each record and raises the shared recordPanelHeight to the
 * tallest record's content height, which doLayout then applies to every record. A double press on
 * any thumbnail points the mediaThumbnail field at it and copies that media into the workspace on
 * a background thread, followed by a delayed image-load command.
 */
package com.talrabex.insight.inscribe.inbox;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CommandTimer;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.InsightMede;
import com.talrabex.insight.inscribe.MedeComponentFactory;
import com.talrabex.insight.inscribe.MedeWorkspace;
import com.talrabex.insight.inscribe.entitymediamap.MediaThumbnail;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.EntityChange;
import com.talrabex.insight.server.inscribe.EntityMediaMapChange;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

//======================================================================================================================
public class EntityMediaMapChangePanel extends EntityMapChangePanel implements MouseListener
{
	//==============================================================================================================
	public static void debugOut(String message)
	{
		// Messages without an explicit level go out at Debug.MEDIUM.
		debugOut(message, Debug.MEDIUM);
	}

	//==============================================================================================================
	public static void debugOut(String message, int level)
	{
		// Every message carries the class name as a prefix.
		Debug.debugOut("EntityMediaMapChangePanel: " + message, level);
	}

    //==============================================================================================================
    protected MediaThumbnail mediaThumbnail = null;

	//==============================================================================================================
	public EntityMediaMapChangePanel (List entityMapChanges, AbstractInboxView view)
	{
        this.changeView = view;

        // Get our Entity from the supplied view.
        Entity entity = view.getCurrentEntity();
        // The entity is fetched again through EntityManager by its type and ID instead of being
        // used as the view returned it.
        entity = EntityManager.getInstance().getEntity(entity.getEntityTypeID(), entity.getEntityID());

		// setup the type header panel.
		add(new EntityMapChangeTypeHeaderPanel());

        // get all the panels for the current mapped changes, if any
	    List currentChangePanels = new Vector();

        for (int i = 0; (currentChangePanels != null && i < currentChangePanels.size()); i++)
        {
            JPanel recordPanel = createEntityRecordPanel((ImageFile)currentChangePanels.get(i));
			// Existing mappings get the no-change color here, after the record is built, since the
			// one-argument builder leaves the background alone.
			recordPanel.setBackground(AbstractInboxView.COLOR_NO_CHANGE);
            add(recordPanel);
            recordPanel.doLayout();
        }

        // A null change list is tolerated and yields only the header; otherwise records follow the
        // list's order, so the caller decides which changes appear first.
        for (int i = 0; entityMapChanges != null && i < entityMapChanges.size(); i++)
        {
            // Every entry must be an EntityMediaMapChange, or this cast throws ClassCastException.
            JPanel recordPanel = createEntityRecordPanel((EntityMediaMapChange)entityMapChanges.get(i));
            add(recordPanel);
            recordPanel.doLayout();
        }
	}

	//==============================================================================================================
	protected JPanel createEntityRecordPanel(EntityMediaMapChange mapChange)
	{
        if (mapChange == null)
        {
            // A null change still produces a record: an empty panel that doLayout sizes to
            // recordPanelHeight like any other.
            return new JPanel();
        }

        return createEntityRecordPanel(mapChange.getMediaFile(), mapChange.getChangeType());
	}

    //==============================================================================================================
    protected JPanel createEntityRecordPanel(ImageFile mediaFile)
    {
        // Passing -1 matches no change-type case in the switch, so the record keeps its default
        // background.
        return createEntityRecordPanel(mediaFile, -1);
    }

	//==============================================================================================================
	protected JPanel createEntityRecordPanel(ImageFile mediaFile, int recordChangeType)
	{
		// Each record lays out its own children: the thumbnail across the full inner width, then
		// each text label centered by its measured text width, stacked downward.
		JPanel panel = new JPanel(null)
        {
			//==========================================================================================================
			public void doLayout()
			{
				// Get Insets shaped, firm and fetching
				Insets insets = getInsets();
				int left = insets.left;
				int top = insets.top;
				int width = getWidth() - insets.left - insets.right;
				int height = getHeight() - insets.top - insets.bottom;
				int middle = width/2;

				// Do layout
				Component comps[] = getComponents();

				for (int i = 0; i < comps.length; i++)
				{
					if (comps[i] instanceof MediaThumbnail)
					{
						// The thumbnail keeps its preferred height; only its width follows the
						// record.
						int thumbHeight = comps[i].getPreferredSize().height;
						comps[i].setBounds(left, top, width, thumbHeight);
						comps[i].doLayout();
						top += comps[i].getHeight();
					}
					else if (comps[i] instanceof JTextArea)
					{
						// The width comes from the font metrics of the label's own font and text,
						// not from its preferred size.
						int labelWidth = SwingUtilities.computeStringWidth(
								Toolkit.getDefaultToolkit().getFontMetrics(
								((JTextArea)comps[i]).getFont()),
								((JTextArea)comps[i]).getText());

						int startX;
						// The label is centered on width/2 unless that would put it at or left of
						// two pixels in; for a width of 200 and a 120-pixel label it starts at 100
						// - 60 = 40, while a 250-pixel label would give -25 and is pinned to left
						// + 2.
						if ((middle - labelWidth / 2) > left + 2)
						{
							startX = middle - labelWidth/2;
						}
						else
						{
							//if text is too long (is this possible for URLs)
							startX = left + 2;
						}
						comps[i].setBounds(startX, top, labelWidth,
								comps[i].getPreferredSize().height);
						top += comps[i].getHeight();
					}
				}
			}
		};

		// The border is set before getInsets is read, so the starting x and y below already allow
		// for it.
		panel.setBorder(ENTITY_PANEL_BORDER);

		Insets border = panel.getInsets();

		// Layout each field, setting its bounds and doLayout
		int x = border.left + 3;
		int y = border.top;

		mediaThumbnail = new MediaThumbnail(mediaFile);
        // The thumbnail reports its mouse events to this panel, so a press on any record's
        // thumbnail reaches mousePressed.
        mediaThumbnail.addMouseListener(this);
		panel.add(mediaThumbnail);
		// y now marks the bottom of the thumbnail; labels are stacked from here.
		y += mediaThumbnail.getPreferredSize().height + 0;

		// Set the totalPanelHeight
		if (recordPanelHeight < y - border.top)
		{
			// recordPanelHeight only grows: it keeps the tallest content height, measured without
			// the top inset, of every record this panel builds, so all records end up the same
			// height.
			recordPanelHeight = y - border.top;
		}

        // Add some labels
        Vector textSet = new Vector();

		// show the file's URL, if there is a file
		if (mediaFile != null)
		{
			// Only a non-null file contributes its URL; a record for a null file shows just the
			// thumbnail.
			textSet.add(mediaFile.URL);
		}


        for (int i = 0; i < textSet.size(); i++)
        {
            JTextArea label = MedeComponentFactory.createTextAreaLabel((String)textSet.get(i));
            int labelWidth = SwingUtilities.computeStringWidth(Toolkit.getDefaultToolkit().getFontMetrics(label.getFont()), label.getText());
            panel.add(label);
            // These bounds hold only until the record's own doLayout runs and recenters each
            // label.
            label.setBounds(x, y, labelWidth, label.getPreferredSize().height);
            y += label.getPreferredSize().height + 0;
        }

		// Set the totalPanelHeight
		if (recordPanelHeight < y - border.top)
		{
			// Checked again after the labels so the URL line counts toward the shared height.
			recordPanelHeight = y - border.top;
		}

        // 1: new mapping, 2: deleted mapping
        switch (recordChangeType)
        {
            case EntityChange.CHANGE_TYPE_NEW:
                panel.setBackground (AbstractInboxView.COLOR_NEW);
                break;

            case EntityChange.CHANGE_TYPE_DELETED:
                // Any other change type leaves the background as it was.
                panel.setBackground (AbstractInboxView.COLOR_DELETED);
                break;
        }

		// mediaThumbnail now refers to the thumbnail in the last panel built; a double click
		// points it at the thumbnail that was clicked.
		return(panel);
    }

	//==============================================================================================================
	public void doLayout()
	{
		// Get Insets shaped, firm and fetching
		Insets insets = getInsets();
		int left = insets.left;
		int top = insets.top;
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;

		// Do layout
		Component comps[] = getComponents();

		for (int i = 0; i < comps.length; i++)
		{
			// The header test comes before the JPanel test, so the header is sized by its own text
			// height and never as a record.
			if (comps[i] instanceof EntityMapChangeTypeHeaderPanel)
			{
				comps[i].setBounds(left, top, width, ((EntityMapChangeTypeHeaderPanel)comps[i]).getTextHeight() + 0);
				comps[i].doLayout();
				top += comps[i].getHeight();
			}
			else if (comps[i] instanceof JPanel)
			{
				// Every record gets the same height, the tallest content seen while building,
				// whatever its own content needs; components that are neither header nor JPanel
				// are given no bounds here.
				comps[i].setBounds(left, top, width, recordPanelHeight);
				comps[i].doLayout();
				top += comps[i].getHeight();
			}
		}

	}

	//==============================================================================================================
	public Dimension getPreferredSize()
	{
		Dimension size = getSize();

		if (getParent() instanceof JViewport)
		{
			size.width = ((JViewport)getParent()).getExtentSize().width;
		}

		//if the width hasn't changed since last time, reuse the last preferred size
		if (lastPreferredSize != null && size.width == lastPreferredSize.width)
		{
			// Once computed for a width, the same size object is returned until the width changes,
			// so records added or resized later do not change it at an unchanged width.
			return(lastPreferredSize);
		}

		Insets insets = getInsets();
		size.height = insets.top + insets.bottom;

		// Determine how many pixels we have to work with
		int panelWidth = size.width - insets.left - insets.right;

		// Get all the components
		Component comps[] = getComponents();

		for (int i = 0; i < comps.length; i++)
		{
			// Sums the children's current heights, so the result reflects the last doLayout rather
			// than recomputing record heights.
			size.height += comps[i].getHeight() + 0;
		}

		lastPreferredSize = size;

		return(size);
	}

    //==============================================================================================================
    public void bringMediaIntoMedeWorkspace()
    {
        // With no workspace or no chosen thumbnail the call does nothing.
        if (getMedeWorkspace() == null || mediaThumbnail == null)
        {
            return;
        }

        // The wrapper pairs the chosen thumbnail with InsightMede.MEDE_COLLECTION.
        final InboxMediaMapThumbnail mediaMapThumb = new InboxMediaMapThumbnail(mediaThumbnail, InsightMede.MEDE_COLLECTION);

        Runnable run = new Runnable()
        {
            public void run()
            {
				getMedeWorkspace().addMedia(mediaMapThumb, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION);

				// Now tell the workspace to load images after 300 ms
				CommandTimer loadImagesTimer =
						new CommandTimer(300, (InsightMede)InsightConstants.main,
						"workspace-load-images");
				// setRepeats(false) makes the command fire once instead of every 300 ms.
				loadImagesTimer.setRepeats(false);
				loadImagesTimer.start();
            }
        };

        // The work runs on its own named thread, so the mouse handler returns at once while the
        // media is added.
        new Thread(run, "EntityMediaMapChangePanel bringMediaIntoMedeWorkspace").start();
    }

    //==============================================================================================================
    public MedeWorkspace getMedeWorkspace()
    {
        MedeWorkspace mediaWorkspace = null;

        try
        {
            // Any exception, including a main object that is null or does not hold a
            // MedeWorkspace, is swallowed and reported as null, which callers treat as no
            // workspace.
            mediaWorkspace = (MedeWorkspace)InsightConstants.main.getMediaWorkspace();
        }
        catch (Exception e)
        {
        }

        return(mediaWorkspace);
    }

    //==============================================================================================================
    public void mousePressed(MouseEvent e)
    {
        // Only a double press on a thumbnail acts; other presses and sources are ignored.
        if (e.getSource() instanceof MediaThumbnail)
        {
            if (e.getClickCount() == 2)
            {
                // Assigned before the call because bringMediaIntoMedeWorkspace reads this field
                // instead of taking the thumbnail as an argument.
                mediaThumbnail = (MediaThumbnail)e.getSource();
                bringMediaIntoMedeWorkspace();
            }
        }
    }

    //==============================================================================================================
    public void mouseClicked(MouseEvent e)  {}
    /**
     * Releases, entries and exits need no handling; the double press is detected in mousePressed
     * alone.
     */
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e)  {}
    public void mouseExited(MouseEvent e)   {}

}
