package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.lib.ToolSettingsPanelAction;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

/**
 * Tool that rewrites requests and responses using the configured rewrite sets.
 */
public class RewriteTool extends AbstractFilterTool {

    public RewriteTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.Rewrite.name"));
    }

    public Action getAction() {
        if (action==null) {
            action = new ToolSettingsPanelAction(this, true);
        }
        return action;
    }

    public KeyStroke getAccelerator() {
        // The shortcut is the platform menu key plus Shift plus W.
        return KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
    }

    /**
     * Builds a new panel on each call, read from the current configuration.
     */
    public SettingsPanel getSettingsPanel() {
        return new RewriteTool$MySettingsPanel(this, getName());
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    protected Configuration newConfiguration() {
        return new RewriteConfiguration();
    }

    /**
     * The new filter has no rules until update is called with the configuration.
     */
    protected CharlesToolFilter newFilter() {
        return new RewriteFilter();
    }

    // Main for testing layout
    public static void main(String[] args) {
        CharlesContext.testInstance();
        RewriteTool tool = new RewriteTool();
        SettingsDialog dialog = new SettingsDialog((Frame) null, "Rewrite Headers", tool.getSettingsPanel());
        dialog.setVisible(true);
    }

    static JFileChooser createFileChooser() {
        JFileChooser fileChooser = FileChooserFactory.getFileChooser();
        ExtensionFileFilter xmlFilter = new ExtensionFileFilter();
        xmlFilter.addExtension("xml");
        xmlFilter.setDescription("Rewrite Set XML Files");
        fileChooser.addChoosableFileFilter(xmlFilter);
        return fileChooser;
    }

    /**
     * Expects a file holding one RewriteSet[], as written by saveSets. Any failure, including a
     * file holding some other type, is printed and yields null.
     */
    static RewriteSet[] loadSets(File file) {
        try {
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
            RewriteSet[] sets = (RewriteSet[])decoder.readObject();
            decoder.close();
            return sets;
        } catch (Exception ex) {
            System.err.println(ex);
        }
        return null;
    }

    /**
     * Writes the array as a single encoded object and overwrites any existing file. It returns
     * false on any exception.
     */
    static boolean saveSets(RewriteSet[] sets, File file) {
        try {
            XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
            encoder.writeObject(sets);
            encoder.close();
            return true;
        } catch (Exception e) {
            System.err.println(e);
        }
        return false;
    }

}
