/*
 * Dialog form that edits one map-local mapping: a LocationPanel for the source, a text field plus
 * "Choose" button for the local path, and a case-sensitive box. setValue copies a mapping's fields
 * into the widgets, preSave rejects a blank path, and save writes the widget values back into that
 * same mapping object. setValue must therefore be called before save, and whoever supplied the
 * mapping sees the edits directly.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationPanel;
import com.xk72.charles.gui.settings.SettingsException;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class MapLocalTool$MapLocalFormPanel extends AbstractSettingsFormPanel {
   private LocationPanel source;
   JTextField localPath;
   private JCheckBox caseSensitive;
   private MapLocalTool$MapLocalConfiguration$MapLocalMapping value;
   public MapLocalTool$MapLocalFormPanel(Component parent) {
      super("Edit Mapping",parent);
      setHelp(ctx.getBundle().getString("tools.MapLocal.editor.help"));
      this.setLayout(FormUtils.createMigLayout(null,false,false));
      this.source=new LocationPanel("Map From");
      add(this.source.getPanel());
      this.localPath=new JTextField(30);
      JButton browse=new JButton("Choose");
      this.caseSensitive=new JCheckBox("Case-sensitive");
      // Three columns: label, a growing path field, and the browse button; the checkbox spans the
      // next row.
      JPanel pp=new JPanel(new MigLayout("wrap,fill","[label][fill,grow][]"));
      pp.add(new JLabel("Local Path:"));
      pp.add(this.localPath);
      pp.add(browse,"wmin button");
      pp.add(this.caseSensitive,"left, span");
      pp.setBorder(FormUtils.createTitledBorder("Map To"));
      add(pp);
      String blurb=ctx.getBundle().getString("tools.MapLocal.editor.blurb");
      // The explanatory text is added only when the bundle provides a non-empty blurb.
      if (blurb!=null&&blurb.length()>0) {
         add(FormUtils.createBoldTextArea(blurb),"span,left,growx");
      }
      browse.addActionListener(new MapLocalBrowseListener(this));
   }
   public void setValue(MapLocalTool$MapLocalConfiguration$MapLocalMapping value) {
      this.value=value;
      this.source.setLocation(value.getSourceLocation());
      this.localPath.setText(value.getDest());
      this.caseSensitive.setSelected(value.isCaseSensitive());
   }
   public MapLocalTool$MapLocalConfiguration$MapLocalMapping getValue() {
      return this.value;
   }
   public boolean preSave() throws SettingsException {
      // Whitespace-only input counts as empty: "   " trims to length 0 and is refused with a
      // message tied to the "Local Path" field.
      if (this.localPath.getText()==null||this.localPath.getText().trim().length()==0) {
         throw new SettingsException("Local Path","You must choose a valid local path to map to.");
      }
      return super.preSave();
   }
   /**
    * Writes into the object given to setValue rather than a new one; with no prior setValue, value
    * is null and this fails.
    */
   public boolean save() {
      this.value.setSourceLocation(this.source.getLocation());
      this.value.setDest(this.localPath.getText());
      this.value.setCaseSensitive(this.caseSensitive.isSelected());
      return true;
   }
   public void setValue(Object value) {
      // Any argument that is not a mapping fails this cast with ClassCastException.
      setValue((MapLocalTool$MapLocalConfiguration$MapLocalMapping)value);
   }
}
