package com.talrabex.insight.core.insightwizard.iface;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.StatusView;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;
import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;

/**
 * Declares the wizard as the UI manager and the nodes of its UI tree reach it: the navigation
 * map and dictionary built from the panel document, the main window, the status view, the
 * UI configuration and the application's names and paths.
 */
public interface InsightWizardIF
{
	public void activate() throws InsightWizardException;
	public void activateTree() throws InsightWizardException;
	public int execute() throws InsightWizardException;
	public void terminate() throws InsightWizardException;
	/**
	 * Reports whether the wizard has been terminated.
	 */
	public boolean isTerminated();

	/**
	 * Both take elements of the parsed panel document; failures come as InsightWizardException.
	 */
	public void createNavigationMap(ParserTreeElement navigationMap) throws InsightWizardException;
	public NavigationMap getNavigationMap();
	public void createDictionary(ParserTreeElement dictionary) throws InsightWizardException;

	public InsightWizardMainWindow getMainWizardWindow() throws InsightWizardException;
	public UIConfiguration getUIConfiguration();
	public void setLookAndFeel();

	/**
	 * Status messages go to the status view; a null view makes the wizard its own.
	 */
	public StatusView getStatusView();
	/**
	 * Passing null makes the wizard its own status view.
	 */
	public void setStatusView(StatusView statusView);

	/**
	 * Names and paths of the application the wizard runs for.
	 */
	public String getApplicationTitle();
	public String getApplicationIconName();
	public String getApplicationPrefix();
	public String getApplicationRoot();
	public String getLocaleQualifier();
	public String generateHelpPath(String helpID);
	public String generatePanelPath(String panelID);
}
