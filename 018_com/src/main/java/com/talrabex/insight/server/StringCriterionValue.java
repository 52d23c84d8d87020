/*
 * Criterion value that keeps a search string and a display string, setting both to the same text
 * unless a separate display text is given; toString and getDisplayValue both return the display
 * text.
 */
package com.talrabex.insight.server;

public class StringCriterionValue extends CriterionValue {
	static final long serialVersionUID = -1323217698153688648L;

	public StringCriterionValue() {
    }

    public StringCriterionValue(String value) {
        setWithDisplayValue(value);
    }

    public StringCriterionValue(String value, String display) {
        setWithDisplayValue(value, display);
    }

    public String getDisplayValue() {
        return toString();
    }

    public String getSearchValue() {
        return searchValue;
    }

    public String toString() {
        return displayValue;
    }

    public void setWithDisplayValue(String value, String display) {
        this.displayValue = display;
        this.searchValue = value;
    }

    public void setWithDisplayValue(String value) {
        this.displayValue = value;
        this.searchValue = value;
    }

    /**
     * Behaves the same as the one-argument setWithDisplayValue, since both set the two strings to
     * value.
     */
    public void setWithSearchValue(String value) {
        this.searchValue = value;
        this.displayValue = value;
    }
}
