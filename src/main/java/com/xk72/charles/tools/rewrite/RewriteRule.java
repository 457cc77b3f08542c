/*
 * Describes one rewrite rule as a JavaBean. It holds a numeric rule type, flags for request and
 * response matching and for regex or whole-value matching, the header and value to match, the
 * header and value to write, and a replace type. Rule types are 1-based positions in a fixed name
 * table. The static helpers convert between number and name both ways, returning -1 or null for
 * input they do not know. init() forces the replace type to 1 or 2, and toString builds a one-line
 * summary from whichever fields have text.
 */
package com.xk72.charles.tools.rewrite;

import java.io.Serializable;

/**
 * One rewrite rule of a RewriteSet: what to match (header name and value, or host, path, URL,
 * body or query parameter) and what to put in its place. Saved with XMLEncoder, so it stays a
 * JavaBean.
 */
public class RewriteRule implements Serializable, Cloneable {

    /**
     * Order matters: a rule's ruleType is its name's position here plus one. Inserting or
     * reordering names would change which name a stored number maps to.
     */
    private static final String[] RULE_TYPE_NAMES = { "Add Header", "Remove Header", "Modify Header", "Host", "Path", "URL", "Body",
            "Add Query Param", "Modify Query Param", "Remove Query Param" };

    private boolean active = true;
    /**
     * Defaults to 0, which getRuleTypeName maps to null, so a new rule has no type name until one
     * is set.
     */
    private int ruleType;
    private boolean matchRequest;
    private boolean matchResponse;
    private String matchHeader;
    private String matchValue;
    private String newHeader;
    private String newValue;
    private boolean matchHeaderRegex;
    private boolean matchValueRegex;
    private boolean matchWholeValue;
    /**
     * init keeps only 1 or 2 and falls back to this same default of 2 for any other value.
     */
    private int replaceType = 2;

    /**
     * The names in rule type order: the name at index i is rule type i + 1.
     */
    public static String[] getRuleTypeNames() {
        // Returns the shared array itself, not a copy.
        return RULE_TYPE_NAMES;
    }

    /**
     * @return the rule type for the name, or -1 when the name is not a rule type
     */
    public static int parseRuleType(String name) {
        // Matching uses String.equals, so it is case-sensitive. Example: "Host" is found at index
        // 3 and returns 4. null or "host" matches nothing and returns -1.
        for (int i = 0; i < RULE_TYPE_NAMES.length; i++) {
            if (RULE_TYPE_NAMES[i].equals(name))
                return i + 1;
        }
        return -1;
    }

    public static String getRuleTypeName(int ruleType) {
        // The bounds check keeps 0, negatives and anything above 10 from indexing outside the
        // array. Example: 4 goes to index 3, giving "Host"; 0 gives null.
        if (ruleType < 1 || ruleType > RULE_TYPE_NAMES.length)
            return null;
        return RULE_TYPE_NAMES[ruleType - 1];
    }

    /**
     * Rules saved without a replace type replace all matches.
     */
    public void init() {
        // Example: a replaceType of 0 or -1 becomes 2, while 1 stays 1.
        if (replaceType != 1 && replaceType != 2)
            replaceType = 2;
    }

    public RewriteRule clone() {
        try {
            // A shallow copy is enough here, since every field is a primitive or an immutable
            // String.
            return (RewriteRule) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new RuntimeException(e.getMessage());
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // A ruleType outside 1..10 makes getRuleTypeName return null, which StringBuffer.append
        // writes as "null".
        buf.append(getRuleTypeName(ruleType));
        buf.append(": ");
        // The ": " separator is added only when both the header and the value have text. A null
        // value adds nothing below, and an empty one adds nothing either.
        if (matchHeader != null && matchHeader.length() > 0)
            buf.append(matchHeader).append(matchValue != null && matchValue.length() > 0 ? ": " : "");
        if (matchValue != null)
            buf.append(matchValue);
        // The arrow part appears only when the new header or new value has text. Example: type 3,
        // matchHeader "Accept", matchValue "a", newValue "b" gives "Modify Header: Accept: a ->
        // b".
        if ((newHeader != null && newHeader.length() > 0) || (newValue != null && newValue.length() > 0)) {
            buf.append(" -> ");
            if (newHeader != null && newHeader.length() > 0)
                buf.append(newHeader).append(newValue != null && newValue.length() > 0 ? ": " : "");
            if (newValue != null)
                buf.append(newValue);
        }
        return buf.toString();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public boolean isMatchRequest() {
        return matchRequest;
    }

    public void setMatchRequest(boolean matchRequest) {
        this.matchRequest = matchRequest;
    }

    public boolean isMatchResponse() {
        return matchResponse;
    }

    public void setMatchResponse(boolean matchResponse) {
        this.matchResponse = matchResponse;
    }

    public String getMatchHeader() {
        return matchHeader;
    }

    public void setMatchHeader(String matchHeader) {
        this.matchHeader = matchHeader;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public void setMatchValue(String matchValue) {
        this.matchValue = matchValue;
    }

    public String getNewHeader() {
        return newHeader;
    }

    public void setNewHeader(String newHeader) {
        this.newHeader = newHeader;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public boolean isMatchHeaderRegex() {
        return matchHeaderRegex;
    }

    public void setMatchHeaderRegex(boolean matchHeaderRegex) {
        this.matchHeaderRegex = matchHeaderRegex;
    }

    public boolean isMatchValueRegex() {
        return matchValueRegex;
    }

    public void setMatchValueRegex(boolean matchValueRegex) {
        this.matchValueRegex = matchValueRegex;
    }

    public boolean isMatchWholeValue() {
        return matchWholeValue;
    }

    public void setMatchWholeValue(boolean matchWholeValue) {
        this.matchWholeValue = matchWholeValue;
    }

    public int getReplaceType() {
        return replaceType;
    }

    public void setReplaceType(int replaceType) {
        this.replaceType = replaceType;
    }
}
