/*
 * Holds the settings of one search; SearchActionListener fills it, and FindResultsDialog and
 * HitSearcher read it.
 */
package com.xk72.charles.gui.find;

public final class SearchOptions {

    private static int SCOPE_SESSION = 1;
    private static int SCOPE_SELECTION = 2;

    private boolean caseSensitive;
    private boolean wholeWords;
    /**
     * A bit mask of 1 (request header), 2 (request body), 4 (response header) and 8 (response
     * body); 0 selects no part.
     */
    private int where;
    /**
     * Null until setText is called.
     */
    private String text;
    /**
     * FindResultsDialog treats 1 as the whole session and any other value as the current
     * selection.
     */
    private int scope;

    public final boolean isCaseSensitive() {
        return caseSensitive;
    }

    public final void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final boolean isWholeWords() {
        return wholeWords;
    }

    public final void setWholeWords(boolean wholeWords) {
        this.wholeWords = wholeWords;
    }

    public final int getWhere() {
        return where;
    }

    public final void setWhere(int where) {
        this.where = where;
    }

    public final int getScope() {
        return scope;
    }

    public final void setScope(int scope) {
        this.scope = scope;
    }
}
