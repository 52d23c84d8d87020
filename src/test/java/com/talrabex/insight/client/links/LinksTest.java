/*
 * Tests that annotations saved with an image end up in the place each one names. It saves one
 * annotation to the collection and one to the local disk, then reads each store back and checks
 * that each holds only its own text. annotation builds a link the way the link editor does, and
 * texts flattens a link list into comparable text.
 */
package com.talrabex.insight.client.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.LinkData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Vector;

import org.junit.Test;

/**
 * Annotations (links holding a text) saved with an image: in the collection, where every user of
 * the collection finds them, and on the local disk.
 */
public class LinksTest
{
	/**
	 * The 1 by 1 rectangle at (20, 30) marks a point on the image rather than an area.
	 */
	static AnnotationLinkData annotation(GroupThumbnail image, String text, int saveLocation)
	{
		// as the link editor makes a new annotation: at a point of the image, in its first color
		AnnotationLinkData link = new AnnotationLinkData(image, image.getObjectID(), image.getImageID(),
			new Rectangle(20, 30, 1, 1), LinkEditorWindow.COLORS[0].color, text, new Font("Dialog", Font.BOLD, 12));
		link.setSaveLocation(saveLocation);
		return link;
	}

	/**
	 * Other kinds of link are skipped; annotations "a" then "b" give "a;b;", and an empty vector
	 * gives "".
	 */
	static String texts(Vector links)
	{
		StringBuffer texts = new StringBuffer();
		for (int i = 0; i < links.size(); i++)
			if (links.get(i) instanceof AnnotationLinkData)
				texts.append(((AnnotationLinkData)links.get(i)).getText()).append(';');
		return texts.toString();
	}

	@Test
	public void savesAnnotationsInTheCollectionAndOnTheLocalDisk() throws Exception
	{
		Insight insight = ClientTestSupport.start();
		GroupThumbnail harbour = ClientTestSupport.openGroup("All Images", 3).getGroupViewer().getImageAt(1);

		assertTrue(insight.saveLink(annotation(harbour, "Boats at first light", LinkData.COLLECTION)));
		assertTrue(insight.saveLink(annotation(harbour, "See the lighthouse", LinkData.LOCAL_DISK)));

		// A separate client reads the links back from the server, so the check sees what was
		// stored there.
		InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS, harbour);
		Vector inCollection = client.getLinks(harbour, harbour.getImageID(), insight.getUserGroupShellsVector());
		client.closeConnections();
		// Because the comparison is exact, it also proves the local-disk annotation did not reach
		// the collection.
		assertEquals("Boats at first light;", texts(inCollection));
		assertEquals("See the lighthouse;", texts(insight.getLinkFileManager().getLinks(harbour, harbour.getImageID())));
	}
}
