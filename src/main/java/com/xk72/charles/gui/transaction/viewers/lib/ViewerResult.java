/*
 * Carries the view component and optional row header that a viewer computed. It also acts as a
 * ProgressListener whose callbacks do nothing, and subclasses can override them.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.progress.ProgressEvent;
import com.xk72.progress.ProgressListener;

import java.awt.Component;

public class ViewerResult implements ProgressListener {
    private Component view;
    private Component rowHeader;

    /**
     * Either component may be null; showResult hands a null on to the scroll pane.
     */
    public ViewerResult(Component view, Component rowHeader) {
        this.view = view;
        this.rowHeader = rowHeader;
    }

    public ViewerResult(Component view) {
        this.view = view;
    }

    public final Component getView() {
        return view;
    }

    public final Component getRowHeader() {
        return rowHeader;
    }

    public ViewerResult() {
    }

    /**
     * Passes the value through unchanged, and isCancelled never reports cancellation.
     */
    public int adjust(int value, ProgressEvent event) {
        return value;
    }

    public void started(ProgressEvent event) {
    }

    public boolean isCancelled() {
        return false;
    }

    public void setCancelled(boolean cancelled) {
    }

    public void progressed(int value, long amount, ProgressEvent event) {
    }

    public void finished() {
    }
}
