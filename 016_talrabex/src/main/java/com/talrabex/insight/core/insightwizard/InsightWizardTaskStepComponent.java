/*
 * Holds a step component's element and its parent step; getDisplayName walks step, task and
 * navigation map to the UI manager to turn the element's reskey attribute into display text.
 */
package com.talrabex.insight.core.insightwizard;

import com.talrabex.insight.core.insightwizard.parser.ParserTreeElement;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserTreeElementAccessor;

/** 
 * This class serves as a basic hierarchy mechansim for which task step
 * components may reside.
 */
public class InsightWizardTaskStepComponent implements ParserTreeElementAccessor {
	private ParserTreeElement element;
	private InsightWizardTaskStep parent;

public InsightWizardTaskStepComponent(InsightWizardTaskStep parent, ParserTreeElement component) {
	this.parent = parent;
	element = component;
}

public InsightWizardTask getParentTask() {
	return parent.getParentTask();
}

/**
 * Once terminated, toString and getDisplayName throw NullPointerException, since both use the
 * cleared fields.
 */
public void terminate() throws InsightWizardException {
	parent = null;
	element = null;
}

public String toString() {
	return element.getUniqueName();
}

public ParserTreeElement getElement() {
	return element;
}

public String getDisplayName() {
	String displayResource = parent.getParentTask().getNavigationMap().getWizardNode().getUIManager()
			.getDisplayResource(element.searchAttributeList("reskey"));
	return displayResource;
}
} // InsightWizardTaskStepComponent
