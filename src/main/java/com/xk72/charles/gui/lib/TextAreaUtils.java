/*
 * Static helpers that install a Swing look and feel with its fonts, and that build fonts, editors
 * and colors for text components. applyLookAndFeelAndFont resolves a L&F display name to a class
 * and swaps in Quaqua or JGoodies Windows for the platform class. It then installs the L&F,
 * applies the built-in Charles font sizes, and shrinks MigLayout gaps under Quaqua on Mac OS X.
 * Only after all that does it set the text component fonts. The static useAppleAquaNames flag
 * records which Aqua class was swapped, and toNativeLafClass reads it to map back. getUiFont
 * combines the current UIManager font with the user's display font settings.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.macosx.MacOSXIntegrationFactory;
import com.xk72.lang.NestableRuntimeException;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import jsyntaxpane.DefaultSyntaxKit;

import net.miginfocom.layout.PlatformDefaults;
import net.miginfocom.layout.UnitValue;

import org.bounce.text.xml.XMLEditorKit;

/**
 * Every member is static. L&F choices are written into the global UIManager defaults, so they
 * apply to components created afterwards.
 */
public final class TextAreaUtils {
  /**
   * Class names of the L&Fs that get substituted and of their replacements; the resolution steps
   * and toNativeLafClass compare against these exact strings.
   */
  private static String jgoodiesWindowsLaf = "com.jgoodies.looks.windows.WindowsLookAndFeel";
  private static String sunWindowsLaf = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
  private static String legacyAquaLaf = "apple.laf.AquaLookAndFeel";
  private static String appleAquaLaf = "com.apple.laf.AquaLookAndFeel";
  private static String quaquaLaf = "ch.randelshofer.quaqua.QuaquaLookAndFeel";
  /**
   * Set to true when com.apple.laf.AquaLookAndFeel is replaced by Quaqua and never reset, so from
   * then on toNativeLafClass maps Quaqua to that class rather than to apple.laf.AquaLookAndFeel.
   */
  private static boolean useAppleAquaNames;

  /**
   * Replace all fonts in the UIManager defaults with the specified font.
   */
  private static void replaceFonts(FontUIResource font) {
    // Only values held as FontUIResource are replaced, so fonts stored as plain Font objects keep
    // their value.
    Enumeration enumeration = UIManager.getDefaults().keys();
    while (enumeration.hasMoreElements()) {
      Object key = enumeration.nextElement();
      Object value = UIManager.get(key);
      if (value instanceof FontUIResource) {
        UIManager.put(key, font);
      }
    }
  }

  /**
   * Scale all fonts in the UIManager defaults with the specified scaling factor.
   */
  private static void scaleFonts(float factor) {
    Enumeration enumeration = UIManager.getDefaults().keys();
    while (enumeration.hasMoreElements()) {
      Object key = enumeration.nextElement();
      Object value = UIManager.get(key);
      if (value instanceof FontUIResource) {
        FontUIResource font = (FontUIResource) value;
        // Family and style come from the original font through deriveFont; for example a 12 pt
        // entry with factor 1.25 becomes 15 pt.
        UIManager.put(key, new FontUIResource(font.deriveFont(font.getSize2D() * factor)));
      }
    }
  }

  /**
   * Change the size of all fonts in the UIManager defaults.
   */
  private static void setFontSizes(float size) {
    Enumeration enumeration = UIManager.getDefaults().keys();
    while (enumeration.hasMoreElements()) {
      Object key = enumeration.nextElement();
      Object value = UIManager.get(key);
      if (value instanceof FontUIResource) {
        FontUIResource font = (FontUIResource) value;
        // deriveFont(float) changes only the size, so a bold 12 pt entry given size 14 stays bold
        // at 14 pt.
        UIManager.put(key, new FontUIResource(font.deriveFont(size)));
      }
    }
  }

  /**
   * lf is a L&F display name, and fontSize, when not null, overrides the size of the text
   * component fonts set at the end. The order is fixed because installing a L&F resets the
   * UIManager fonts, so the font settings have to come after it.
   */
  public static void applyLookAndFeelAndFont(String lf, String font, Integer fontSize) {
    // Apply chosen L&F
    String lookAndFeelClass = null;
    boolean charlesLaf = false;
    
    if (lf != null) {
      UIManager.LookAndFeelInfo[] plafs = UIManager.getInstalledLookAndFeels();
      // The first installed L&F whose display name equals lf wins. A name that matches nothing
      // falls through to the Charles themes or to the system L&F.
      for (int i = 0; i < plafs.length; i++) {
        if (plafs[i].getName().equals(lf)) {
          try {
            lookAndFeelClass = plafs[i].getClassName();
            break;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // Names starting with "Charles" select the built-in themes, based on the cross-platform L&F
      if (lookAndFeelClass == null && lf.startsWith("Charles")) {
        // A Charles theme is chosen only when no installed L&F has that exact name; it starts from
        // the cross-platform L&F.
        lookAndFeelClass = UIManager.getCrossPlatformLookAndFeelClassName();
        charlesLaf = true;
      }
    }

    // Reached when lf is null, or when it matches no installed L&F and lacks the Charles prefix.
    if (lookAndFeelClass == null) {
      lookAndFeelClass = UIManager.getSystemLookAndFeelClassName();
    }
    
    // Substitute Quaqua for Aqua and the JGoodies implementation for the JVM's Windows L&F
    if (lookAndFeelClass.equals(legacyAquaLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      lookAndFeelClass = quaquaLaf;
    } else if (lookAndFeelClass.equals(appleAquaLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      // Remember which Aqua class was replaced
      lookAndFeelClass = quaquaLaf;
      useAppleAquaNames = true;
    } else if (lookAndFeelClass.equals(sunWindowsLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      lookAndFeelClass = jgoodiesWindowsLaf;
    }

    // Hide the caret in non-editable text components with the Quaqua L&F
    System.setProperty("Quaqua.showNonEditableCaret", "false");

    try {
      // If the class cannot be loaded or installed, the exception is printed and ignored, and the
      // previous L&F stays in place.
      UIManager.setLookAndFeel(lookAndFeelClass);
      UIDefaults lookandFeelDefaults = UIManager.getLookAndFeelDefaults();
      // Copy the L&F defaults into the UIManager defaults
      UIManager.getDefaults().putAll(lookandFeelDefaults);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Charles built-in themes
    if (charlesLaf) {
      // Theme size by name: Charles Small gives 11, Charles Medium 14 and Charles Large 16; any
      // other Charles name gets 12.
      int size = 12;

      if (lf.equals("Charles Small")) {
        size = 11;
      } else if (lf.equals("Charles Medium")) {
        size = 14;
      } else if (lf.equals("Charles Large")) {
        size = 16;
      }

      // Every FontUIResource default first becomes plain SansSerif at that size, and the Label and
      // TextArea entries are then set again on top of it.
      replaceFonts(new FontUIResource("SansSerif", Font.PLAIN, size));

      // UI labels and controls
      UIManager.put("Label.font", new FontUIResource("Dialog", Font.BOLD, size));

      // Fonts used by JTextArea instances
      UIManager.put("TextArea.font", new FontUIResource("SansSerif", Font.PLAIN, size));
    }

    // Set native L&F extensions (Mac OSX, etc)
    if (MacOSXIntegrationFactory.isMacOSXAvailable()) {
      // Receives the class name after substitution, not the one resolved from lf.
      MacOSXIntegrationFactory.getInstance().lookAndFeelChanged(lookAndFeelClass);

      // Quaqua needs to lower offsets
      if (lookAndFeelClass.equals(quaquaLaf)) {
        // Each gap shrinks by 3 units horizontally and 6 vertically through offsetUnitValue; for
        // example a related gap of 8 by 12 becomes 5 by 6.
        PlatformDefaults.setRelatedGap(
            offsetUnitValue(PlatformDefaults.getUnitValueX("related"), -3),
            offsetUnitValue(PlatformDefaults.getUnitValueY("related"), -6)
        );

        PlatformDefaults.setUnrelatedGap(
            offsetUnitValue(PlatformDefaults.getUnitValueX("unrelated"), -3),
            offsetUnitValue(PlatformDefaults.getUnitValueY("unrelated"), -6)
        );

        PlatformDefaults.setGridCellGap(
            offsetUnitValue(PlatformDefaults.getGridGapX().getPreferred(), -3),
            offsetUnitValue(PlatformDefaults.getGridGapY().getPreferred(), -6)
        );

        // Insets are read by index 0 to 3, and each shrinks by 3 units.
        PlatformDefaults.setPanelInsets(
            offsetUnitValue(PlatformDefaults.getPanelInsets(0), -3),
            offsetUnitValue(PlatformDefaults.getPanelInsets(1), -3),
            offsetUnitValue(PlatformDefaults.getPanelInsets(2), -3),
            offsetUnitValue(PlatformDefaults.getPanelInsets(3), -3)
        );
      }

      // This exact code copied into applyLookAndFeel() below - update both
    }

    // NB: We set fonts for the text classes (TextPane, etc) *after* setting the look and feel
    // otherwise the font will be reset when the look & feel is applied

    // Fonts used by JTextPane instances
    if (font != null && !font.equals("Default")) {
      // With a custom family, style and default size come from the current TextArea font, which a
      // Charles theme will already have set.
      Font uiFont = UIManager.getDefaults().getFont("TextArea.font");
      if (uiFont != null) {
        int size = (fontSize != null ? fontSize.intValue() : uiFont.getSize());
        UIManager.put("TextPane.font", new FontUIResource(font, uiFont.getStyle(), size));
        UIManager.put("EditorPane.font", new FontUIResource(font, uiFont.getStyle(), size));
      } else {
        // With no TextArea font defined, plain style at 11 pt is used unless fontSize is given.
        int size = (fontSize != null ? fontSize.intValue() : 11);
        UIManager.put("TextPane.font", new FontUIResource(font, Font.PLAIN, size));
        UIManager.put("EditorPane.font", new FontUIResource(font, Font.PLAIN, size));
      }
    } else {
      // With the default font, all three text components share the Label font's name in plain
      // style, and unlike the custom branch this also replaces TextArea.font. For example, under
      // Charles Large this gives Dialog plain 16 unless fontSize overrides it.
      Font labelFont = UIManager.getDefaults().getFont("Label.font");
      int size = (fontSize != null ? fontSize.intValue() : labelFont.getSize());
      FontUIResource f = new FontUIResource(labelFont.getName(), Font.PLAIN, size);
      UIManager.put("TextArea.font", f);
      UIManager.put("TextPane.font", f);
      UIManager.put("EditorPane.font", f);
    }

    // Use the normal text area background for inactive text areas
    UIManager.put("TextArea.inactiveBackground", UIManager.getDefaults().get("TextArea.background"));

    UIManager.put("jgoodies.useNarrowButtons", Boolean.FALSE);
  }

  /**
   * Apply the chosen look and feel without changing the text fonts.
   */
  private static void applyLookAndFeel(String lf) {
    // Apply chosen L&F
    String lookAndFeelClass = null;
    // Runs the same resolution, substitution, install, Charles theme and Quaqua gap steps as
    // applyLookAndFeelAndFont but sets no text component fonts, so a change to one copy needs the
    // same change in the other.
    boolean charlesLaf = false;

    if (lf != null) {
      UIManager.LookAndFeelInfo[] plafs = UIManager.getInstalledLookAndFeels();
      for (int i = 0; i < plafs.length; i++) {
        if (plafs[i].getName().equals(lf)) {
          try {
            lookAndFeelClass = plafs[i].getClassName();
            break;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // Names starting with "Charles" select the built-in themes, based on the cross-platform L&F
      if (lookAndFeelClass == null && lf.startsWith("Charles")) {
        lookAndFeelClass = UIManager.getCrossPlatformLookAndFeelClassName();
        charlesLaf = true;
      }
    }

    if (lookAndFeelClass == null) {
      lookAndFeelClass = UIManager.getSystemLookAndFeelClassName();
    }

    // Substitute Quaqua for Aqua and the JGoodies implementation for the JVM's Windows L&F
    if (lookAndFeelClass.equals(legacyAquaLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      lookAndFeelClass = quaquaLaf;
    } else if (lookAndFeelClass.equals(appleAquaLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      // Remember which Aqua class was replaced
      lookAndFeelClass = quaquaLaf;
      useAppleAquaNames = true;
    } else if (lookAndFeelClass.equals(sunWindowsLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      lookAndFeelClass = jgoodiesWindowsLaf;
    }

    // Hide the caret in non-editable text components with the Quaqua L&F
    System.setProperty("Quaqua.showNonEditableCaret", "false");

    try {
      UIManager.setLookAndFeel(lookAndFeelClass);
      UIDefaults lookandFeelDefaults = UIManager.getLookAndFeelDefaults();
      // Copy the L&F defaults into the UIManager defaults
      UIManager.getDefaults().putAll(lookandFeelDefaults);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Charles built-in themes
    if (charlesLaf) {
      int size = 12;

      if (lf.equals("Charles Small")) {
        size = 11;
      } else if (lf.equals("Charles Medium")) {
        size = 14;
      } else if (lf.equals("Charles Large")) {
        size = 16;
      }

      replaceFonts(new FontUIResource("SansSerif", Font.PLAIN, size));

      // UI labels and controls
      UIManager.put("Label.font", new FontUIResource("Dialog", Font.BOLD, size));

      // Fonts used by JTextArea instances
      UIManager.put("TextArea.font", new FontUIResource("SansSerif", Font.PLAIN, size));
    }

    // Set native L&F extensions (Mac OSX, etc)
    if (MacOSXIntegrationFactory.isMacOSXAvailable()) {
      MacOSXIntegrationFactory.getInstance().lookAndFeelChanged(lookAndFeelClass);

      // Quaqua needs to lower offsets
      if (lookAndFeelClass.equals(quaquaLaf)) {
        PlatformDefaults.setRelatedGap(
            offsetUnitValue(PlatformDefaults.getUnitValueX("related"), -3),
            offsetUnitValue(PlatformDefaults.getUnitValueY("related"), -6)
        );

        PlatformDefaults.setUnrelatedGap(
            offsetUnitValue(PlatformDefaults.getUnitValueX("unrelated"), -3),
            offsetUnitValue(PlatformDefaults.getUnitValueY("unrelated"), -6)
        );

        PlatformDefaults.setGridCellGap(
            offsetUnitValue(PlatformDefaults.getGridGapX().getPreferred(), -3),
            offsetUnitValue(PlatformDefaults.getGridGapY().getPreferred(), -6)
        );

        PlatformDefaults.setPanelInsets(
            offsetUnitValue(PlatformDefaults.getPanelInsets(0), -3),
            offsetUnitValue(PlatformDefaults.getPanelInsets(1), -3),
            offsetUnitValue(PlatformDefaults.getPanelInsets(2), -3),
            offsetUnitValue(PlatformDefaults.getPanelInsets(3), -3)
        );
      }
    }
  }

  /**
   * Builds a new UnitValue with the offset added to the numeric value, keeping the unit and
   * constraint string; for example 8 with -3 gives 5 in the same unit.
   */
  private static UnitValue offsetUnitValue(UnitValue unit, float offset) {
    return new UnitValue(unit.getValue() + offset, unit.getUnit(), unit.getConstraintString());
  }

  /**
   * Applies the same substitution as the apply methods but returns the result instead of assigning
   * it. Input that matches no rule comes back unchanged, and the com.apple Aqua class also sets
   * useAppleAquaNames.
   */
  private static String resolveLafClass(String lookAndFeelClass) {
    if (lookAndFeelClass.equals(legacyAquaLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      return quaquaLaf;
    } else if (lookAndFeelClass.equals(appleAquaLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      // Remember which Aqua class was replaced
      useAppleAquaNames = true;
      return quaquaLaf;
    } else if (lookAndFeelClass.equals(sunWindowsLaf) && !System.getProperty("java.version").startsWith("1.3")) {
      return jgoodiesWindowsLaf;
    }
    return lookAndFeelClass;
  }

  /**
   * Maps a substituted L&F class (Quaqua, JGoodies Windows) back to the platform L&F class it replaced.
   */
  public static String toNativeLafClass(String lookAndFeelClass) {
    // Quaqua maps back to whichever Aqua class the flag says was replaced, so after
    // com.apple.laf.AquaLookAndFeel was swapped, Quaqua yields that name again; names that match
    // no rule are returned unchanged.
    if (lookAndFeelClass.equals(quaquaLaf)) {
      if (useAppleAquaNames) {
        return appleAquaLaf;
      } else {
        return legacyAquaLaf;
      }
    } else if (lookAndFeelClass.equals(jgoodiesWindowsLaf)) {
      return sunWindowsLaf;
    }
    return lookAndFeelClass;
  }

  /**
   * Sets the tab width to 4 columns. The font depends on the user's display font settings, so the
   * configuration in CharlesContext has to be available.
   */
  public static void configureTextArea(JTextArea textArea) {
    textArea.setTabSize(4);
    textArea.setFont(getUiFont("TextArea"));
  }

  public static void configureXmlEditor(JEditorPane editorPane) {
    // The bounce 0.18 kit draws unwrapped lines only, so the line wrap preference is not read.
    XMLEditorKit editorKit = new XMLEditorKit();
    editorPane.setEditorKit(editorKit);
    // The tab size is put after setEditorKit because installing a kit gives the pane a new
    // document, which would drop a property put on the old one.
    editorPane.getDocument().putProperty("tabSize", new Integer(2));
    // Each style name is a key read by the XML kit and gets its own color in plain style.
    editorKit.setStyle("element-name", new Color(0x3f, 0x7f, 0x7f), Font.PLAIN);
    editorKit.setStyle("element-value", Color.black, Font.PLAIN);
    editorKit.setStyle("element-prefix", new Color(0x3f, 0x7f, 0x7f), Font.PLAIN);
    editorKit.setStyle("attribute-name", new Color(0x7f, 0, 0x7f), Font.PLAIN);
    editorKit.setStyle("attribute-value", new Color(0x2a, 0, 0xff), Font.PLAIN);
    editorKit.setStyle("attribute-prefix", new Color(0x7f, 0, 0x7f), Font.PLAIN);
    editorKit.setStyle("namespace-name", new Color(0x66, 0x66, 0x66), Font.PLAIN);
    editorKit.setStyle("namespace-value", new Color(0, 0x33, 0x33), Font.PLAIN);
    editorKit.setStyle("namespace-prefix", new Color(0, 0x66, 0x66), Font.PLAIN);
    editorKit.setStyle("Entity", Color.GRAY, Font.PLAIN);
    editorKit.setStyle("Comment", Color.BLUE, Font.PLAIN);
    editorKit.setStyle("Special", Color.DARK_GRAY, Font.PLAIN);
  }

  public static void configureSyntaxEditor(JEditorPane editorPane, String contentType) {
    // initKit registers the syntax kits so that the setContentType call below can find a kit for
    // contentType, so it has to run before that call.
    DefaultSyntaxKit.initKit();
    editorPane.getDocument().putProperty("tabSize", new Integer(2));
    editorPane.setContentType(contentType);
  }

  public static void syncLineWrap(JEditorPane editorPane) {
    // The bounce 0.18 XMLEditorKit has no line wrapping, so there is nothing to bring in line
    // with the preference.
  }

  /**
   * Reads componentName + ".font" from the UIManager defaults, for example TextArea.font. The
   * family comes from the L&F font unless a display font other than Default is configured, the
   * style always comes from the L&F font, and a configured size overrides the size. Example: L&F
   * font Dialog bold 12, display font Default and size 14 give Dialog bold 14. With no L&F font
   * the fallback is Sans-serif plain 11.
   */
  public static Font getUiFont(String componentName) {
    UserInterfaceConfiguration ui = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
    Font laf = UIManager.getDefaults().getFont(componentName + ".font");
    String name;
    int style;
    int size;
    if (ui.getDisplayFont() == null || ui.getDisplayFont().equals("Default")) {
      if (laf != null) {
        name = laf.getFamily();
        style = laf.getStyle();
        size = laf.getSize();
      } else {
        name = "Sans-serif";
        style = Font.PLAIN;
        size = 11;
      }
    } else {
      name = ui.getDisplayFont();
      if (laf != null) {
        style = laf.getStyle();
        size = laf.getSize();
      } else {
        style = Font.PLAIN;
        size = 11;
      }
    }
    if (ui.getDisplayFontSize() != null) {
      size = ui.getDisplayFontSize().intValue();
    }
    return new FontUIResource(name, style, size);
  }

  public static boolean isQuaquaLookAndFeel() {
    // Compares the exact class name of the installed L&F, so a subclass of the Quaqua L&F does not
    // match.
    return UIManager.getLookAndFeel().getClass().getName().equals("ch.randelshofer.quaqua.QuaquaLookAndFeel");
  }

  /**
   * Lightens each channel by dividing it by amount, with m = (int)(1 / (1 - amount)) as a floor
   * for small non-zero channels. Example: amount 0.75 gives m = 4, so black becomes (4, 4, 4), and
   * (2, 100, 240) becomes (5, 133, 255) after the floor, the division and the cap at 255.
   */
  private static Color brighten(Color color, float amount) {
    int r = color.getRed();
    int g = color.getGreen();
    int b = color.getBlue();
    int m = (int) (1.0 / (1.0 - amount));

    if (r == 0 && g == 0 && b == 0) {
      return new Color(m, m, m);
    }
    if (r > 0 && r < m) {
      r = m;
    }
    if (g > 0 && g < m) {
      g = m;
    }
    if (b > 0 && b < m) {
      b = m;
    }

    return new Color(Math.min((int) (r / amount), 0xFF), Math.min((int) (g / amount), 0xFF), Math.min((int) (b / amount), 0xFF));
  }

  public static Color scaleColor(Color color, float scaling) {
    // Multiplies each channel and clamps it at 0 from below only. Scaling must keep every channel
    // at or under 255, because the Color constructor throws IllegalArgumentException above that.
    // Example: (200, 100, 50) with 0.5 gives (100, 50, 25).
    return new Color(Math.max((int) (color.getRed() * scaling), 0), Math.max((int) (color.getGreen() * scaling), 0), Math.max((int) (color.getBlue() * scaling), 0));
  }

  public static void runOnEventDispatchThread(Runnable runnable) {
    // On the event dispatch thread the runnable runs inline, since invokeAndWait cannot be called
    // from that thread. Otherwise the caller blocks until the runnable has run there, and an
    // interrupt or an exception thrown by the runnable comes back wrapped in
    // NestableRuntimeException.
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (InterruptedException e) {
        throw new NestableRuntimeException(e);
      } catch (InvocationTargetException e) {
        throw new NestableRuntimeException(e);
      }
    }
  }

}
