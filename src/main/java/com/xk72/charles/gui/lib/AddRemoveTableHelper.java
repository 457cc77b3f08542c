/*
 * Builds a panel around a JTable backed by an editable-row model: an optional note above the
 * table, the scrolled table, and an Add/Remove button bar below, optionally wrapped in a titled
 * border. The title, text, row height, column and editor setters must be called before the first
 * getPanel, which builds the UI once and caches it. Package-level listener classes tie the
 * buttons, the selection and the enabled state to the table. Static helpers also show a component
 * in a modal dialog placed near a parent, with Escape and Enter bound to close it.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AddRemoveTableHelper
{
   /**
    * Public because HeaderClickListener, TableDoubleClickListener and TableModelChangeListener
    * read helper.table and helper.model directly.
    */
   public JTable table;
   public EditableRowTableModel model;

   /**
    * Used as the minimum height, in MigLayout logical pixels, of the layout row holding the table,
    * not as a JTable row height.
    */
   private static final int DEFAULT_ROW_HEIGHT = 150;

   private String title;
   private String text;
   private int rowHeight;
   /**
    * Column that AddRowListener selects and starts editing after an add without an editor; -1
    * skips the selection and the edit, and the default is 0.
    */
   protected int column;
   /**
    * Null until the first getPanel; when a title is set it holds the titled wrapper rather than
    * the inner panel.
    */
   private JPanel panel;
   private JPanel buttonPanel;
   private JTextArea textArea;
   /**
    * When set before getPanel, Add hands new rows to it and a double-click opens the clicked row
    * in it.
    */
   protected RowEditor editor;

   public AddRemoveTableHelper(EditableRowTableModel model)
   {
      this(model, null);
   }

   /**
    * The EditableRowTableModel constructor's this(model, null) reaches the private plain-JTable
    * constructor, but here Java picks the more specific public HeaderActionTableModel overload, so
    * header clicks get wired.
    */
   public AddRemoveTableHelper(HeaderActionTableModel model)
   {
      this(model, null);
   }

   private AddRemoveTableHelper(EditableRowTableModel model, TableLayout tella)
   {
      this.rowHeight = DEFAULT_ROW_HEIGHT;
      this.model = model;
      this.table = new JTable(model);
   }

   /**
    * Header presses on model column 0 call the model's onFirstColumnClick through
    * HeaderClickListener, even after the user reorders columns.
    */
   public AddRemoveTableHelper(HeaderActionTableModel model, TableLayout tella)
   {
      this.rowHeight = DEFAULT_ROW_HEIGHT;
      this.model = model;
      this.table = new AddRemoveTableHelperClosure2(this, model, tella);
      this.table.getTableHeader().addMouseListener(new HeaderClickListener(this, model));
   }

   /**
    * Clearing the selection lets RemoveButtonSelectionListener disable Remove; the table's
    * "enabled" change lets RemoveButtonEnabledListener update Add and Remove. The note area exists
    * only after getPanel built it.
    */
   public final void setEnabled(boolean enabled) {
      this.table.setEnabled(enabled);
      this.table.getSelectionModel().clearSelection();
      if (textArea != null) {
         textArea.setEnabled(enabled);
      }
   }

   /**
    * Called only from getPanel, while panel is still null.
    */
   private void buildUi()
   {
      TableLayoutUtils.setTerminateEditOnFocusLost(table);
      TableLayoutUtils.styleTable(table, true);

      EnabledCellRenderer.wrapDefaultRenderer(table, String.class);
      EnabledCellRenderer.wrapDefaultRenderer(table, Boolean.class);
      EnabledCellRenderer.wrapDefaultRenderer(table, Integer.class);
      EnabledCellRenderer.wrapHeaderRenderer(table);

      // The double-click listener is added only if an editor was set by this point; a later
      // setEditor adds none.
      if (editor != null)
      {
         table.addMouseListener(new TableDoubleClickListener(this));
      }

      model.addTableModelListener(new TableModelChangeListener(this));

      final String text = this.text;
      // Null or empty text means no note row in the layout.
      boolean hasNotes = text != null && text.length() > 0;

      // Row constraints, for example: with a note and rowHeight 150 they read
      // "[][150lp:100%,grow][]", and without one "[150lp:100%,grow][]". The button bar always
      // takes the last row.
      panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]", (hasNotes ? "[]" : "") + "[" + rowHeight + "lp:100%,grow][]"));

      if (hasNotes)
      {
         textArea = FormUtils.createTextArea(text, 500);
         // Starts the note with the table's current enabled state; setEnabled keeps it in step
         // afterwards.
         textArea.setEnabled(this.table.isEnabled());
         panel.add(textArea);
      }
      // The table's preferred width sets the lower bound of the scroll pane's width.
      panel.add(new JScrollPane(table), "grow, width " + table.getPreferredSize().width + "px:100%");

      buttonPanel = createButtonPanel();
      panel.add(buttonPanel);

      // Replaces panel with a titled wrapper, so getPanel returns the wrapper.
      if (title != null)
      {
         JPanel newPanel = new JPanel(FormUtils.createMigLayout(null, false, false));
         newPanel.setBorder(FormUtils.createTitledBorder(title));
         newPanel.add(panel);
         panel = newPanel;
      }
   }

   /**
    * Overridable hook; AddRemoveUpDownTableHelper returns a bar that also has Up and Down.
    */
   protected JPanel createButtonPanel()
   {
      return buildButtonPanel(table, editor, column);
   }

   /**
    * Add starts enabled only if the table is. Remove always starts disabled and is enabled only
    * once a row is selected. The two listeners added below keep both buttons in step with later
    * selection and enabled changes.
    */
   static JPanel buildButtonPanel(JTable table, RowEditor editor, int column)
   {
      JButton addButton = new JButton("Add");
      addButton.addActionListener(new AddRowListener(table, editor, column));

      JButton removeButton = new JButton("Remove");
      removeButton.addActionListener(new RemoveRowListener(table));

      if (!table.isEnabled())
      {
         addButton.setEnabled(false);
      }
      removeButton.setEnabled(false);

      ListSelectionModel selectionModel = table.getSelectionModel();
      selectionModel.addListSelectionListener(new RemoveButtonSelectionListener(table, removeButton));
      table.addPropertyChangeListener("enabled", new RemoveButtonEnabledListener(addButton, table, removeButton));

      JPanel buttonPanel = new JPanel(new MigLayout("fill,ins 0", "[center]"));
      buttonPanel.add(addButton, "split,wmin button");
      buttonPanel.add(removeButton, "wmin button");

      return buttonPanel;
   }

   public final JTable getTable()
   {
      return table;
   }

   private String getText()
   {
      return text;
   }

   public final void setText(String text)
   {
      this.text = text;
   }

   private String getTitle()
   {
      return title;
   }

   public final void setTitle(String title)
   {
      this.title = title;
   }

   private int getRowHeight()
   {
      return rowHeight;
   }

   public final void setRowHeight(int rowHeight)
   {
      this.rowHeight = rowHeight;
   }

   private int getColumn()
   {
      return column;
   }

   public final void setColumn(int column)
   {
      this.column = column;
   }

   public final EditableRowTableModel getModel()
   {
      return model;
   }

   /**
    * Builds the UI once. Setter calls made after this point do not change the cached panel.
    */
   public final JPanel getPanel()
   {
      if (panel == null)
      {
         buildUi();
      }
      return panel;
   }

   private RowEditor getEditor()
   {
      return editor;
   }

   public final void setEditor(RowEditor editor)
   {
      this.editor = editor;
   }

   /**
    * Leaves table and model null; a caller must assign the public fields before getPanel, since
    * buildUi uses both.
    */
   public AddRemoveTableHelper()
   {
   }

   /**
    * Opens panel in a modal dialog. The owner is the parent's window, or the main window when
    * parent is null. setVisible blocks until the dialog is closed by the window close box or by
    * Escape or Enter.
    */
   public static void showDialog(final Component panel, final Component parent, final Point location)
   {
      Window window;
      if (parent != null)
      {
         window = SwingUtilities.getWindowAncestor(parent);
      }
      else
      {
         window = CharlesFrame.getMainWindow();
      }
      Frame frame = null;

      // A window that is not a Frame, such as a dialog, leaves the owner null.
      if (window != null && window instanceof Frame)
      {
         frame = (Frame) window;
      }
      JDialog dialog = new JDialog(frame, true);
      dialog.getContentPane().setLayout(new BorderLayout());
      dialog.getContentPane().add(panel, BorderLayout.CENTER);
      // Packing first gives the dialog the real width and height that the placement below uses.
      dialog.pack();
      final JDialog finalDialog = dialog;
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      bindEscapeAndEnter(dialog);

      // A given location is taken relative to parent when there is one, and as screen coordinates
      // otherwise.
      Point originPoint = location;
      if (originPoint == null && parent != null)
      {
         // center
         originPoint = new Point(parent.getWidth() / 2, parent.getHeight() / 2);
      }
      if (originPoint != null)
      {
         Point center = new Point(originPoint);
         if (parent != null)
         {
            SwingUtilities.convertPointToScreen(center, parent);
         }
         // After this shift the point is the dialog's top-left corner, not its center.
         center.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
         Rectangle screenBounds = CharlesFrame.getScreenBounds();
         // walk up the parents until the dialog would be placed well inside the screen
         Component c = parent != null ? parent.getParent() : null;
         // Example: screen 0,0 1920x1080 insets to 50,50 1820x980. A 400x300 dialog centred at
         // 100,100 gives top-left -100,-50, which lies outside, so the next ancestor's centre is
         // tried. The loop stops when a corner fits or there are no parents left.
         while (!insetRectangle(screenBounds, 50, 50, 50, 50).contains(center) && c != null)
         {
            originPoint = new Point(c.getWidth() / 2, c.getHeight() / 2);
            SwingUtilities.convertPointToScreen(originPoint, c);
            center = originPoint;
            center.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
            c = c.getParent();
         }
         // Only the top-left corner is tested. If no candidate fits, no location is set and the
         // dialog keeps its default position.
         if (insetRectangle(screenBounds, 50, 50, 50, 50).contains(center))
         {
            dialog.setLocation(center);
         }
      }

      dialog.setVisible(true);
   }

   /**
    * Shrinks r by 50 on every side; for example 0,0 1920x1080 becomes 50,50 1820x980.
    */
   static Rectangle insetRectangle(Rectangle r, int top, int left, int bottom, int right)
   {
      return new Rectangle(r.x + 50, r.y + 50, r.width - 50 - 50, r.height - 50 - 50);
   }

   public static void setDisposeOnClose(JDialog dialog)
   {
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
   }

   /**
    * Each keystroke is mapped to "dispose" while focus is anywhere inside the dialog, and
    * DialogUtilsClosure is registered under that name. An empty array installs only the action,
    * which no key then fires.
    */
   public static void bindDisposeKeys(KeyStroke[] keyStrokes, final JDialog dialog)
   {
      for (int i = 0; i < keyStrokes.length; i++)
      {
         KeyStroke keyStroke = keyStrokes[i];
         dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "dispose");
      }
      dialog.getRootPane().getActionMap().put("dispose", new DialogUtilsClosure(dialog));
   }

   private static void bindEscape(JDialog dialog)
   {
      bindDisposeKeys(new KeyStroke[] {KeyStroke.getKeyStroke("ESCAPE")}, dialog);
   }

   /**
    * Enter is bound at the root pane, so it closes the dialog like Escape does.
    */
   public static void bindEscapeAndEnter(JDialog dialog)
   {
      bindDisposeKeys(new KeyStroke[] {KeyStroke.getKeyStroke("ESCAPE"), KeyStroke.getKeyStroke("ENTER")}, dialog);
   }
}
