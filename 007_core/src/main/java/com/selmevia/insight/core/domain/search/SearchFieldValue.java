/*
 * Models one field condition of a search: a field name, an operator, a list of search values and a
 * condition that links it to the next entry. parse breaks a single term such as "title=cat OR"
 * into these parts and turns the value text into date-range or string values. getDescription
 * renders the parts as readable text. equals compares condition, field (ignoring case), operator
 * and the two value lists regardless of order.
 */
package com.selmevia.insight.core.domain.search;

import com.selmevia.insight.core.utils.ParsingUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

public class SearchFieldValue {

    public static final Log log = LogFactory.getLog(SearchFieldValue.class);

    /**
     * The constructor takes the display name, then the title name, then the token. Declaration
     * order matters: findOperator returns the first constant whose token appears anywhere in the
     * term, so "a=b|c" counts as EQUALS.
     */
    public static enum Operator {
        EQUALS("Equals", "equal to", "="),
        CONTAINS("SimilarTo", "similar to", "|"),
        STARTS_WITH("StartsWith", "starting with", "^");

        String token;
        String displayName;
        String titleName;

        Operator(String displayName, String titleName, String token) {
            this.displayName = displayName;
            this.titleName = titleName;
            this.token = token;
        }

        public String getToken() {
            return token;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getTitleName() {
            return titleName;
        }
    }

    public final static Operator DEFAULT_OPERATION = Operator.EQUALS;

    public static enum Condition {
        OR("or"),
        AND("and");
        String displayName;

        Condition(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public final static Condition DEFAULT_CONDITION = Condition.OR;

    /**
     * An empty field means all fields; getDescription shows it as "All Fields".
     */
    protected String field;
    protected List<SearchValue> searchValues = new ArrayList<SearchValue>();
    protected Operator operator;
    protected Condition condition;
    protected String term;
    protected boolean isValid;

    public SearchFieldValue(String field, List<SearchValue> searchValues, Operator operator, Condition condition) {
        setField(field);
        setSearchValues(searchValues);
        setOperator(operator);
        setCondition(condition);
    }

    public SearchFieldValue(String field, List<SearchValue> searchValues, Operator operator) {
        this(field, searchValues, operator, DEFAULT_CONDITION);
    }

    /**
     * Defaults to an empty field, the initial empty value list, EQUALS and OR.
     */
    public SearchFieldValue() {
        this("", null, DEFAULT_OPERATION);
    }

    public boolean parse(String term) {
        return parse(term, DEFAULT_CONDITION);
    }

    /**
     * Resets isValid and stores the raw term, which toString later returns. A null or empty term
     * returns false and leaves the other state untouched. A trailing " OR" or " AND" overrides the
     * default condition, and a null default falls back to OR.
     */
    public boolean parse(String term, Condition defaultCondition) {
        this.term = term;
        isValid = false;
        if (StringUtils.isNotEmpty(term)) {
            Condition condition = defaultCondition;
            if (condition == null)
                condition = DEFAULT_CONDITION;
            Operator op = null;
            String field = "";
            List<SearchValue> values = new ArrayList<SearchValue>();

            if (ParsingUtils.endsWithIgnoreCaseTrim(term, " " + Condition.OR.name())) {
                condition = Condition.OR;
                term = ParsingUtils.removeSuffixIgnoreCase(term, " " + Condition.OR.name());
            } else if (ParsingUtils.endsWithIgnoreCaseTrim(term, " " + Condition.AND.name())) {
                condition = Condition.AND;
                term = ParsingUtils.removeSuffixIgnoreCase(term, " " + Condition.AND.name());
            }

            op = findOperator(term);
            if (op != null) {
                // StringUtils.split treats the token as separator characters and drops empty
                // pieces. So "title=cat" gives two parts; "=cat" gives one part and leaves the
                // field ""; and with CONTAINS, "|cat" becomes the value "cat*". Three or more
                // parts, as in "a=b=c", leave the value list empty.
                String[] split = StringUtils.split(term, op.token);
                if (split.length == 2) {
                    field = split[0];
                    values = parseValues(split[1]);
                } else if (split.length == 1) {
                    if (op.equals(Operator.CONTAINS)) {
                        values = parseValues(split[0] + "*");
                    }
                    else {
                        values = parseValues(split[0]);
                    }
                }
            } else {
                // A term with no operator becomes a CONTAINS search over all fields.
                op = Operator.CONTAINS;
                field = "";
                values = parseValues(term);
            }
            if (op != null && field != null && values != null) {
                isValid = true;
                setField(field);
                setSearchValues(values);
                setOperator(op);
                setCondition(condition);
            } else {
                isValid = false;
                if (log.isInfoEnabled())
                    log.info("Unable to parse Term: [" + term + "]. " +
                            "op:[" + op + "]" +
                            "field:[" + field + "]" +
                            "values:[" + ArrayUtils.toString(values) + "]");
            }
        }

        return isValid;
    }


    /**
     * Each piece is first tried as a date range. Failing that, its trailing condition word
     * (default OR) is cut off and it is parsed as a string value. A phrase is kept whole; other
     * text goes to parseWords, which receives the piece with its suffix still on. Pieces that fail
     * both parses are dropped.
     */
    protected List<SearchValue> parseValues(String values) {
        List<SearchValue> toReturn = new ArrayList<SearchValue>();
        List<String> split = ParsingUtils.unalteredSplit(" OR | AND ", values);
        for (String s : split) {
            if (s != null) {
                s = StringUtils.strip(s);
                SearchValue sv = new SearchDateRangeValue(s);
                if (sv.parse())
                    toReturn.add(sv);
                else {
                    Condition condition = findCondition(s, Condition.OR);
                    sv = new SearchStringValue(ParsingUtils.removeSuffixIgnoreCase(s, " " + condition.name()).trim(), condition);
                    if (sv.parse()) {
						if (((SearchStringValue)sv).isPhrase())
							toReturn.add(sv);
						else
							toReturn.addAll(parseWords(s));
                    }
                }
            }
        }
        return toReturn;
    }

    /**
     * Words default to AND here rather than OR. A piece with inner spaces is split on single
     * spaces, and each word gets AND whatever its suffix, so "red car" becomes "red" AND "car".
     */
    protected List<SearchStringValue> parseWords(String s) {
        List<SearchStringValue> toReturn = new ArrayList<SearchStringValue>();
        if (StringUtils.isNotEmpty(s)) {
            List<String> words = ParsingUtils.unalteredSplit(" OR | AND ", s);
            SearchStringValue ssv = null;
            for (String word : words) {
                condition = findCondition(word, Condition.AND);
                word = ParsingUtils.removeSuffixIgnoreCase(word, " " + condition.name()).trim();
                if (StringUtils.isNotEmpty(word)) {
                    if (word.indexOf(" ") > 0) {
                        String[] subWords = word.split(" ");
                        for (String subWord : subWords) {
                            if (StringUtils.isNotEmpty(subWord)) {
                                ssv = new SearchStringValue(subWord, Condition.AND);
                                if (ssv.parse())
                                    toReturn.add(ssv);
                            }
                        }
                    } else {
                        ssv = new SearchStringValue(word, condition);
                        if (ssv.parse())
                            toReturn.add(ssv);
                    }
                }
            }
        }
        return toReturn;
    }


    /**
     * Checks OR before AND and returns defaultValue when the term ends in neither.
     */
    protected Condition findCondition(String term, Condition defaultValue) {
        Condition toReturn = null;
        for (Condition c : Condition.values()) {
            if (ParsingUtils.endsWithIgnoreCaseTrim(term, " " + c.name())) {
                toReturn = c;
                break;
            }
        }
        if (toReturn == null) {
            toReturn = defaultValue;
        }
        return toReturn;
    }

    protected Operator findOperator(String term) {
        Operator toReturn = null;
        for (Operator operator : Operator.values()) {
            if (StringUtils.contains(term, operator.token))
                return operator;
        }
        return toReturn;
    }

    public void add(SearchValue searchValue) {
        if (searchValue != null)
            searchValues.add(searchValue);
    }


    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public List<SearchValue> getSearchValues() {
        return searchValues;
    }

    public void setSearchValues(List<SearchValue> searchValues) {
        // A null list is ignored, so the previous list stays, which is at least the initial empty
        // one.
        if (searchValues != null)
            this.searchValues = searchValues;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * The field is capitalized or replaced by "All Fields". Each value after the first is preceded
     * by a space, and each value but the last is followed by its own condition's display name.
     * Example: "cat" (OR) then "dog" gives "Title equal to 'Cat or Dog'".
     */
    public String getDescription() {
        StringBuilder description = new StringBuilder();

        if (StringUtils.isNotEmpty(getField())) {
            description.append(StringUtils.capitalize(getField()));
        } else
            description.append("All Fields");
        description.append(" " + getOperator().getTitleName());
        if (!CollectionUtils.isEmpty(searchValues)) {
            description.append(" \'");


            for (int i = 0; i < searchValues.size(); i++) {
                SearchValue value = searchValues.get(i);

                if (value != null) {
                    if (i != 0)
                        description.append(" ");
                    description.append(StringUtils.capitalize(value.getValue()));

                    if (i != searchValues.size() - 1)
                        description.append(" " + value.getCondition().getDisplayName());
                }
            }
            description.append("\'");
        }
        return description.toString();
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public String toString() {
        return term;
    }

    /**
     * equals check does not care about order of search values
     */
    public boolean equals(Object o) {
        if (o instanceof SearchFieldValue) {
            SearchFieldValue sfv = (SearchFieldValue) o;

            // Value lists are compared by mutual containsAll, so order and repeated items do not
            // matter: [a, a, b] equals [b, a].
            if (this.condition == sfv.condition &&
                    StringUtils.equalsIgnoreCase(this.field, sfv.field) &&
                    this.operator == sfv.operator &&
                    this.searchValues.containsAll(sfv.searchValues) &&
                    sfv.searchValues.containsAll(this.searchValues))
                return true;
        }

        return false;
    }

}
