package org.lanreren.swf;

/**
 * Marks the parts of a movie a tool can visit.
 */
public interface TagVisitor {
}
