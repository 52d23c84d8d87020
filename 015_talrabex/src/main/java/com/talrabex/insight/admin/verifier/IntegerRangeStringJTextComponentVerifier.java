package com.talrabex.insight.admin.verifier;

import com.talrabex.insight.admin.InsightAdministrator;

import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * An <code>AdminComponentVerifier</code> that accepts only integer ranges in the
 * form n:m.
 */
public class IntegerRangeStringJTextComponentVerifier extends AdminComponentVerifier{

    private boolean allowEmpty = false;

    /**
     * Default constructor. Does not allow the empty string as an input. To allow
     * the empty string, use the other constructor IntegerRangeStringJTextComponentVerifier(true).
     */
    public IntegerRangeStringJTextComponentVerifier() {
        this(false);
    }

    /**
     * Constructor.
     * @param allowEmpty  whether or not to accept empty strings
     */
    public IntegerRangeStringJTextComponentVerifier(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    /**
     * Test whether or not an input text component contains valid input text. Will return true if
     * the verification is over-ridden via the super class' acceptAll flag (see
     * AdminComponentVerifier.acceptAll). Input text must be an integer range of the form, n:m,
     * where n and m and integers (positive or negative). If verify fails, a warning dialog is
     * displayed.
     * @param text      the JTextComponent being verified
     *
     * @return  true if the input is valid, false otherwise.
     */
    public boolean verify(JComponent text) {

        if (acceptAll) {
            return true;
        }

        // Any component that is not a JTextComponent throws ClassCastException here.
        String input = ((JTextComponent) text).getText();

        // With empty allowed, null or "" passes before any dialog; otherwise both fail in
        // isValidIntegerRange with the warning.
        if (allowEmpty) {
            if ((input == null) || (input.equals("")))
                return true;
        }

        boolean isValidRange = isValidIntegerRange(input, text);

        if (isValidRange) {
            return true;
        }
        else {
            // isValidIntegerRange has already shown the warning
            return false;
        }
    }


    /**
     * Returns true if the String parameter is a valid representation of a range of integers, false
     * otherwise. Shows the warning dialog when the input is not valid.
     */
    private boolean isValidIntegerRange(String input, JComponent text) {

        if (input == null) {
            return verifyFailed(text);
        }
        // A leading or trailing colon is rejected here because the tokenizer would drop it and
        // leave one token.
        if ((input.startsWith(":") ) || (input.endsWith(":"))) {
            return verifyFailed(text);
        }
        // Colons, spaces and tabs all separate tokens, so "3 4" passes as well as "3:4", and
        // "3::4" also yields two tokens.
        StringTokenizer st = new StringTokenizer(input, ": \t");
        if ( st.countTokens() != 2) {
            return verifyFailed(text);
        }

        try {
            String token = st.nextToken();
            String token2 = st.nextToken();
            // Only the parse matters; the values are dropped and n need not be less than m, so
            // "5:-2" passes. A value past the int range throws and fails.
            Integer.parseInt(token);
            Integer.parseInt(token2);
            return true;
        }
        catch (Exception e) {
            return verifyFailed(text);
        }
    }

    /**
     * Shows the warning owned by the given component and always returns false, so callers can
     * return its result directly.
     */
    private boolean verifyFailed(JComponent text) {

        InsightAdministrator.showWarningDialog(text,
                    "This field must contain an integer range of the form \'n:m\'.",
                    "Form Validation Warning");

        return false;
    }
}
