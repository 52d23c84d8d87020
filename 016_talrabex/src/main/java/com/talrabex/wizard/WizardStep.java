/*
 * Contract for one wizard page: a name and a displayed Swing component, boolean-returning hooks
 * for init, next, previous, cancel, skip and activation, and queries for completion, skippability
 * and first or last position.
 */
package com.talrabex.wizard;

import java.awt.Component;

public interface WizardStep
{
	public boolean init();
	public boolean onNext();
	public boolean onPrevious();
	public boolean onCancel();
	public boolean onActive();
	public boolean onSkip();
	public boolean isComplete();
	public boolean isSkippable();
	public boolean isFirstStep();
	public boolean isLastStep();
	public String getName();
	public Component getContent();
	public void setName(String name);
	public void setContent(Component content);
}
