package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;

import javax.swing.JEditorPane;

import org.bounce.text.LineNumberMargin;

/**
 * A component that wraps an editor and provides
 * text display functionality.
 */
public abstract class ViewerContainer {
    private JEditorPane editorPane;
    private LineNumberMargin lineNumbers;

    /**
     * The editor is read-only, and the line number margin is built once here and reused by every
     * showText call.
     */
    public ViewerContainer() {
        this.editorPane = new JEditorPane();
        editorPane.setEditable(false);
        this.lineNumbers = new LineNumberMargin(editorPane);

        // This runs inside the superclass constructor, so subclass field initializers have not run
        // yet when configureEditor is called.
        configureEditor(editorPane);
    }

    /**
     * Provide the opportunity to set properties, style the editor
     * and do other initialisation.
     */
    protected abstract void configureEditor(JEditorPane editorPane);

    /**
     * Provide the opportunity to modify the editor (for example, change
     * the style of some portion of the document) before it is used.
     */
    protected abstract void prepareEditor(JEditorPane editorPane);

    public final JEditorPane getEditor() {
        return editorPane;
    }

    public final ViewerResult showText(String text) {
        // Null text returns null and leaves the editor untouched; prepareEditor only runs when
        // there is text.
        if (text != null) {
            prepareEditor(editorPane);

            UserInterfaceConfiguration ui = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();

            editorPane.setText(text);
            // Start and end both at 0 clear any old selection and put the caret at the top of the
            // new text.
            editorPane.setSelectionStart(0);
            editorPane.setSelectionEnd(0);
            editorPane.invalidate();

            // The setting is read on every call, so toggling line numbers applies from the next
            // showText.
            return new ViewerResult(editorPane, ui.isShowLineNumbers() ? lineNumbers : null);
        } else {
            return null;
        }
    }
}
