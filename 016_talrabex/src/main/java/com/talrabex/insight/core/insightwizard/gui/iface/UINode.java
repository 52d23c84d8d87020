package com.talrabex.insight.core.insightwizard.gui.iface;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIManager;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

/**
 *  UINode defines the basic interface for all instances of the UINode class.
 *  For the most part, UINode's are terminal UI nodes and are heterogeneous with
 *  respect to the core UI components they contain.  Core UI components are
 *  typically wrapped by Base*Adapter classes that integrate such components
 *  into the Insight Wizard framework.  These interfaces declare the wizard
 *  specific methods that core UI classes must implement.
 */
public interface UINode
{
	/**
	 * The UI manager may be absent; DefaultModel.onExit checks for null before using it.
	 */
	UIManager getUIManager();
	void terminate() throws InsightWizardException;
	boolean isActive();
	/**
	 * Tracks how often the node has been activated, separately from the current isActive state.
	 */
	int getActivationCount();
	void activate();
	void deActivate();
	void initializeUITree() throws InsightWizardException;
	void layoutUITree() throws InsightWizardException;
	void constructChildTree() throws InsightWizardException;
	ParserTreeElement getParserTreeElement();

	UINode getParent();
	/**
	 * Looks up an ancestor by id, while the *ByID lookups below search the node itself and its
	 * children.
	 */
	UINode searchParent(String id) throws InsightWizardException;
	UINode getRoot();
	UINode getTaskPane();

	boolean isGraftNode();
	/**
	 * Grafting attaches a subtree built from a parser element at run time; dialogs have their own
	 * graft and prune pair.
	 */
	UINode graft(ParserTreeElement elem) throws InsightWizardException;
	UINode graftDialog(ParserTreeElement elem) throws InsightWizardException;
	void pruneDialog() throws InsightWizardException;
	UINode graft(UINode node) throws InsightWizardException;
	void prune(UINode node);

	/**
	 * Each node holds one view, one model and one controller adapter; the model and controller
	 * wrappers in this package reach each other only through these accessors.
	 */
	BaseViewAdapter getBaseViewAdapter();
	void setBaseViewAdapter(BaseViewAdapter viewAdapter);
	BaseModelAdapter getBaseModelAdapter();
	void setBaseModelAdapter(BaseModelAdapter modelAdapter);
	BaseControllerAdapter getBaseControllerAdapter();
	void setBaseControllerAdapter(BaseControllerAdapter controllerAdapter);

	int getChildCount();
	BaseViewAdapter[] getChildBaseViews();
	BaseModelAdapter[] getChildBaseModels();
	BaseControllerAdapter[] getChildBaseControllers();

	/**
	 * The Child* lookups look only at direct children, while the plain *ByID forms may search
	 * further.
	 */
	UINode getChildUINodeByID(String id) throws InsightWizardException;
	UINode getUINodeByID(String id) throws InsightWizardException;
	BaseModelAdapter getChildModelByID(String id) throws InsightWizardException;
	BaseModelAdapter getModelByID(String id) throws InsightWizardException;
	BaseViewAdapter getChildViewByID(String id) throws InsightWizardException;
	BaseViewAdapter getViewByID(String id) throws InsightWizardException;
	BaseControllerAdapter getChildControllerByID(String id) throws InsightWizardException;
	BaseControllerAdapter getControllerByID(String id) throws InsightWizardException;

	Style getStyle();
}
