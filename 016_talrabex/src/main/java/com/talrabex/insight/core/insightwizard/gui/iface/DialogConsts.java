package com.talrabex.insight.core.insightwizard.gui.iface;

/**
 *  Defines a set of dialog related constants. Note that although this
 *  interface declares constants that are normally associated with dialogs
 *  defined by javax.swing.JOptionPane, these constants are 'abstracted' for
 *  use by other core UI classes or classes that extend the core UI classes.
 *  Note also that subclasses of UINode must implement this interface in order
 *  to integrate their concrete core UI classes with the
 *  com.talrabex.insight.core.insightwizard.gui.event.IWDialogEvent class
 *  defined by the InsightWizard framework.
 */
public interface DialogConsts
{
	public static final String DIALOG_XML = "panels/dialog";
	public static final String DIALOG_ROOT = "dialog_root";

	/**
	 * These values match the JOptionPane option and message constants, so results can be compared
	 * directly with Swing dialog results.
	 */
	public static final int DIALOG_FAILED = -1;
	/**
	 * Several names share a value, for example OK_OPTION, YES_OPTION and DIALOG_OK are all 0, so a
	 * result of 0 cannot tell OK from Yes.
	 */
	public static final int DEFAULT_OPTION = -1;
	public static final int YES_NO_OPTION = 0;
	public static final int YES_NO_CANCEL_OPTION = 1;
	public static final int OK_OPTION = 0;
	public static final int OK_CANCEL_OPTION = 2;
	public static final int YES_OPTION = 0;
	public static final int NO_OPTION = 1;
	public static final int CANCEL_OPTION = 2;
	/**
	 * Closing the window gives -1, the same value as DIALOG_FAILED, so a closed dialog and a
	 * failed one look alike.
	 */
	public static final int CLOSED_OPTION = -1;
	public static final int ERROR_MESSAGE = 0;
	public static final int INFORMATION_MESSAGE = 1;
	public static final int WARNING_MESSAGE = 2;
	public static final int QUESTION_MESSAGE = 3;
	public static final int PLAIN_MESSAGE = -1;
	public static final int DIALOG_OK = 0;
	public static final int DIALOG_YES = 0;
	public static final int DIALOG_NO = 1;
	public static final int DIALOG_CANCEL = 2;
}
