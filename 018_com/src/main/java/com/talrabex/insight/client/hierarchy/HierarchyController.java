package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.server.hierarchy.HierarchyNodeData;

import java.util.Vector;

/**
 * Interface HierarchyController
 * Describes methods that the Hierarchy object
 * needs to do certain things.
 **/

public interface HierarchyController
	{
		/**
		 * This returns the search text currently shown in the controller's UI.
		 */
		public String getPanelSearchText();

		/**
		 * Sets the UI with the text passed.
		 * @param textToSet - the text to set on the local UI
		 */
		public void setPanelSearchText(String textToSet);

		/**
		 * Sets the UI with the text passed.
		 * @param textToSet - the text to set on the local UI
		 * @param nodeToExpandTo - the node that the hierarchy should
		 * 							be expanded on
		 */
		public void setPanelSearchText(String textToSet, HierarchyNodeData nodeToExpandTo);

		/**
		 * Expands the hierarchy to the node specified
		 */
		public void expandTree(Vector path, HierarchyNodeData nodeToExpandTo);

		/**
		 * Returns the top level nodes for the passed hierarchy name
		 */
		public Vector getTopLevelNodes(String hierarchyName);

		/**
		 * This supplies the thesaurus panel associated with the controller.
		 */
		public ThesaurusPanel getThesaurusPanel();

        /**
         * This is called with the data of a node the user clicked in the hierarchy.
         */
        public void nodeClicked(HierarchyNodeData data);

        /**
         * Whether the thesaurus should be shown.
         * @return
         */
        public boolean getShowThesaurus();

        /**
         * This would do the search by hierarchy including fielded search term to specified node
         * @param selectedNode
         * @param isChildSearch
         */
        public void searchByHierarchyProcessNode(HierarchyNodeData selectedNode, boolean isChildSearch);
	}
