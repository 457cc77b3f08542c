/*
 * Loads and saves the rewrite tool's rule sets as JavaBeans XML and plugs the tool into the filter
 * framework through factory overrides. loadSets makes two passes over the same file: a SAX scan
 * that rejects any element, class or method outside a fixed list, and only then an XMLDecoder
 * read. saveSets writes with XMLEncoder, and it produces the element and class names that the scan
 * accepts. Any failure is printed to standard error and reported as null or false rather than
 * thrown.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.lib.ToolSettingsPanelAction;
import com.xk72.net.Location;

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
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RewriteTool extends AbstractFilterTool {

    public RewriteTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.Rewrite.name"));
    }

    /**
     * Built on the first call and cached in the inherited field, so later calls return the same
     * action object.
     */
    public Action getAction() {
        if (action==null) {
            action = new ToolSettingsPanelAction(this, true);
        }
        return action;
    }

    /**
     * The platform's menu shortcut modifier is ORed with Shift, giving that modifier plus Shift
     * plus W.
     */
    public KeyStroke getAccelerator() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
    }

    /**
     * A new panel is built on every call rather than cached.
     */
    public SettingsPanel getSettingsPanel() {
        return new RewriteTool$MySettingsPanel(this, getName());
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    /**
     * Factory hooks overridden from AbstractFilterTool; each call returns a fresh instance.
     */
    protected Configuration newConfiguration() {
        return new RewriteConfiguration();
    }

    protected CharlesToolFilter newFilter() {
        return new RewriteFilter();
    }

    // Main for testing layout
    public static void main(String[] args) {
        // The constructor reads the resource bundle from CharlesContext, so a test context must
        // exist before the tool is built.
        CharlesContext.testInstance();
        RewriteTool tool = new RewriteTool();
        SettingsDialog dialog = new SettingsDialog((Frame) null, "Rewrite Headers", tool.getSettingsPanel());
        dialog.setVisible(true);
    }

    static JFileChooser createFileChooser() {
        JFileChooser fileChooser = FileChooserFactory.getFileChooser();
        // The XML filter is added as a choosable option alongside whatever filters the factory's
        // chooser already has.
        ExtensionFileFilter xmlFilter = new ExtensionFileFilter();
        xmlFilter.addExtension("xml");
        xmlFilter.setDescription("Rewrite Set XML Files");
        fileChooser.addChoosableFileFilter(xmlFilter);
        return fileChooser;
    }

    static RewriteSet[] loadSets(File file) {
        try {
            // Only what saveSets writes is decoded, so a set file from elsewhere cannot make the
            // decoder build other classes or call other methods.
            SAXParserFactory.newInstance().newSAXParser().parse(file, new SavedSetsHandler());
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
            // If the root object is not a RewriteSet array, the cast fails and the catch below
            // returns null.
            RewriteSet[] sets = (RewriteSet[])decoder.readObject();
            decoder.close();
            return sets;
        } catch (Exception ex) {
            // Any scan rejection, I/O error or cast failure ends here, so callers must handle a
            // null result.
            System.err.println(ex);
        }
        return null;
    }

    static boolean saveSets(RewriteSet[] sets, File file) {
        try {
            // XMLEncoder writes a java root whose class attribute names XMLDecoder, which is why
            // that class is on the handler's allowed list.
            XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
            encoder.writeObject(sets);
            encoder.close();
            return true;
        } catch (Exception e) {
            System.err.println(e);
        }
        return false;
    }

    private static final class SavedSetsHandler extends DefaultHandler {
        private static final List ELEMENTS = Arrays.asList(new String[] {"java", "array", "object", "void", "string", "int", "boolean"});
        private static final List CLASSES = Arrays.asList(new String[] {XMLDecoder.class.getName(), RewriteSet.class.getName(),
                RewriteRule.class.getName(), LocationPatternConfiguration.class.getName(), DefaultLocationMatch.class.getName(), Location.class.getName()});

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            String className = attributes.getValue("class");
            String method = attributes.getValue("method");
            // Each element must pass three checks: its name is listed, any class attribute is
            // listed, and any method attribute is exactly "add". For example, a void element with
            // method "add" passes, but one with method "set" fails. Throwing here aborts the parse
            // at the first bad element, so loadSets never reaches the decoder.
            if (!ELEMENTS.contains(qName) || (className != null && !CLASSES.contains(className)) || (method != null && !method.equals("add"))) {
                throw new SAXException("Not a rewrite set file: <" + qName + ">");
            }
        }
    }
}
