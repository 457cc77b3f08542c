package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeVisitor;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the tree under root and collects hits; each search call starts a new list.
 */
public final class HitSearcher extends ModelNodeVisitor {
    private SearchOptions options;
    private ModelNode root;
    private List hits;

    public HitSearcher(SearchOptions searchOptions, ModelNode selected) {
        this.options = searchOptions;
        this.root = selected;
    }

    /**
     * Searches within the root node and returns all matches.
     *
     * @return a list of SearchHit values (may be empty)
     */
    public final List search() {
        this.hits = new ArrayList();
        visitRecursive(root);
        return hits;
    }

    /**
     * Searches in a transaction to add to  hits collection.
     *
     * @param t the transaction to look in
     * @param n the ModelNode that t is a part of (may be the same value as t)
     */
    private void searchTransaction(Transaction t, ModelNode n) {
        // deal with the request header
        if (t.getRequestHeader() != null && ((options.getWhere() & 1) != 0)) {
            // Header text comes from toString, so offsets refer to that rendering, not raw bytes.
            hits.addAll(findMatches(n, 1, t.getRequestHeader().toString()));
        }
        if (t.hasRequestBody() && ((options.getWhere() & 2) != 0)) {
            hits.addAll(findMatches(n, 2, t.getDecodedRequestBodyAsString()));
        }
        if (t.getResponseHeader() != null && ((options.getWhere() & 4) != 0)) {
            hits.addAll(findMatches(n, 4, t.getResponseHeader().toString()));
        }
        if (t.hasResponseBody() && ((options.getWhere() & 8) != 0)) {
            hits.addAll(findMatches(n, 8, t.getDecodedResponseBodyAsString()));
        }
    }

    /**
     * Finds the matches in the given input text and filters them according
     * to the search options.
     *
     * @param kind  the kind of hit (a SearchHit flag value)
     * @param input the text to look in for a match
     * @param n     the node the input text belongs to
     * @return a list of matches
     */
    private List findMatches(ModelNode n, int kind, String input) {
        List hits = new ArrayList();

        // An empty search text matches at every index, giving one hit per character plus one at
        // the end.
        String text = options.getText();

        // Both sides are lower-cased so offsets match the original only where lower-casing keeps
        // the length.
        if (!options.isCaseSensitive()) {
            input = input.toLowerCase();
            text = text.toLowerCase();
        }

        int start = input.indexOf(text);
        int end;
        while (start != -1) {
            if (options.isWholeWords()) {
                end = start + text.length();
                // A word boundary is the text edge or any char at or below space; punctuation does
                // not count, so "foo," fails "foo".
                if ((start == 0 || input.charAt(start - 1) <= ' ') &&
                    (end >= input.length() || input.charAt(end) <= ' ')) {
                    hits.add(new SearchHit(n, kind, start, end));
                }
            } else {
                end = start + text.length();
                hits.add(new SearchHit(n, kind, start, end));
            }
            // Advances by one, not by the match length, so overlapping matches are all found: "aa"
            // in "aaa" gives 0 and 1. An empty text stops after its hit at the end.
            start = start < input.length() ? input.indexOf(text, start + 1) : -1;
        }

        return hits;
    }

    protected final void visit(ModelNode node) {
        if (node instanceof Transaction) {
            searchTransaction((Transaction) node, node);
        } else if (node instanceof TransactionSource) {
            // A TransactionSource is searched through its underlying transaction, but hits point
            // at the source node.
            searchTransaction(((TransactionSource) node).getSource(), node);
        }
    }
}
