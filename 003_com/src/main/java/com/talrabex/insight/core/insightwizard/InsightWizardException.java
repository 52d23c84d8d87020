package com.talrabex.insight.core.insightwizard;

public class InsightWizardException extends Exception {

    public InsightWizardException() {
        super();
    }

    /**
     * Create a new exception with the supplied message.  The message can be
     * used by the end user's graphical user interface to
     * display information to the end user.
     *
     * @param message
     */
    public InsightWizardException(String message) {
        super(message);
    }

    public InsightWizardException(String message, Throwable cause) {
        super(message, cause);
    }

    public InsightWizardException(Throwable cause) {
        super(cause);
    }

}
