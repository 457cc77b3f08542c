/*
 * Holds one match: the node it was found in, which part of the transaction it came from, and its
 * character offsets in that part's text. The kind is one of the flags 1, 2, 4 or 8, the same bits
 * as the where mask of SearchOptions. The end offset is exclusive, so start 10 and end 15 cover
 * five characters.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;

public final class SearchHit {
    private static final int SCOPE_REQUEST_HEADER = 1;
    private static final int FLAG_REQUEST_BODY = 2;
    private static final int FLAG_RESPONSE_HEADER = 4;
    private static final int FLAG_RESPONSE_BODY = 8;

    private ModelNode node;
    private int kind;
    private int start;
    private int end;

    public SearchHit(ModelNode node, int kind, int start, int end) {
        this.node = node;
        this.kind = kind;
        this.start = start;
        this.end = end;
    }

    public final ModelNode getNode() {
        return node;
    }

    public final int getKind() {
        return kind;
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

    /**
     * Builds the Where column text; kind 2 with start 10 and end 15 gives "Request Body (10,15)",
     * and any other kind gives null.
     */
    public final String toString() {
        String type;
        switch (kind) {
            case SCOPE_REQUEST_HEADER:
                type = "Request Header";
                break;
            case FLAG_REQUEST_BODY:
                type = "Request Body";
                break;
            case FLAG_RESPONSE_HEADER:
                type = "Response Header";
                break;
            case FLAG_RESPONSE_BODY:
                type = "Response Body";
                break;

            default:
                return null;
        }

        return type + " (" + start + "," + end + ")";
    }
}
