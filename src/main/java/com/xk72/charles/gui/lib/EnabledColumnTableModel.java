/*
 * Column indexes above zero are shifted down by one and forwarded to the wrapped model, while
 * column 0 reads and writes the enabled flag of the row object, which is cast to Enableable. Row
 * operations and listener registration pass straight through to the wrapped model, so listeners
 * added here are held by it. A click on the first header is routed to a toggle that flips every
 * row at once.
 */
package com.xk72.charles.gui.lib;

import java.util.List;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import com.xk72.charles.lib.Enableable;

/**
 * Wraps a table model and adds a leading checkbox column (column 0) bound to each row's enabled state.
 */
public final class EnabledColumnTableModel implements HeaderActionTableModel {
  private EditableRowTableModel delegate;
  
  /**
   * Lazily filled with the Boolean class on the first getColumnClass call for column 0.
   */
  private static Class booleanClass;
  
  public EnabledColumnTableModel(EditableRowTableModel paramEditableRowTableModel) {
    this.delegate = paramEditableRowTableModel;
  }
  
  public final void addTableModelListener(TableModelListener paramTableModelListener) {
    this.delegate.addTableModelListener(paramTableModelListener);
  }
  
  public final Class getColumnClass(int paramInt) {
    if (paramInt == 0) {
      Class clazz = booleanClass;
      if (clazz == null) {
        // Obtains Boolean.class as the component type of a Boolean array; storing it lets later
        // calls skip this step.
        clazz = (new Boolean[0]).getClass().getComponentType();
        booleanClass = clazz;
      } 
      return clazz;
    } 
    return this.delegate.getColumnClass(paramInt - 1);
  }
  
  public final int getColumnCount() {
    // One extra column for the checkbox: a wrapped model with 3 columns gives 4 here.
    return 1 + this.delegate.getColumnCount();
  }
  
  public final String getColumnName(int paramInt) {
    // The checkbox column has an empty header title.
    if (paramInt == 0)
      return ""; 
    return this.delegate.getColumnName(paramInt - 1);
  }
  
  public final Object getValueAt(int paramInt1, int paramInt2) {
    if (paramInt2 == 0) {
      // A null row shows as unchecked rather than failing.
      Enableable enableable = (Enableable)getRowAt(paramInt1);
      if (enableable != null) {
        if (enableable.isEnabled())
          return Boolean.TRUE; 
        return Boolean.FALSE;
      } 
      return Boolean.FALSE;
    } 
    return this.delegate.getValueAt(paramInt1, paramInt2 - 1);
  }
  
  public final boolean isCellEditable(int paramInt1, int paramInt2) {
    // The checkbox is editable in every row, whatever the wrapped model says about its own
    // columns.
    if (paramInt2 == 0)
      return true; 
    return this.delegate.isCellEditable(paramInt1, paramInt2 - 1);
  }
  
  public final void removeTableModelListener(TableModelListener paramTableModelListener) {
    this.delegate.removeTableModelListener(paramTableModelListener);
  }
  
  public final void setValueAt(Object paramObject, int paramInt1, int paramInt2) {
    if (paramInt2 == 0) {
      Enableable enableable = (Enableable)getRowAt(paramInt1);
      if (enableable != null) {
        // The value must be a Boolean, and a null row makes the write do nothing. The flag is
        // changed on the row object directly rather than through the wrapped model's setValueAt,
        // so a Dirtyable model is marked dirty here to record the edit.
        enableable.setEnabled(((Boolean)paramObject).booleanValue());
        if (this.delegate instanceof Dirtyable)
          ((Dirtyable)this.delegate).setDirty(); 
      } 
    } else {
      this.delegate.setValueAt(paramObject, paramInt1, paramInt2 - 1);
    } 
  }
  
  public final int getRowCount() {
    return this.delegate.getRowCount();
  }
  
  public final int addRow(Object paramObject) {
    return this.delegate.addRow(paramObject);
  }
  
  public final Object getRowAt(int paramInt) {
    return this.delegate.getRowAt(paramInt);
  }
  
  public final List getRows() {
    return this.delegate.getRows();
  }
  
  public final int[] moveRows(int[] paramArrayOfint, int paramInt) {
    return this.delegate.moveRows(paramArrayOfint, paramInt);
  }
  
  public final Object newRow() {
    return this.delegate.newRow();
  }
  
  public final void removeRows(int[] paramArrayOfint) {
    this.delegate.removeRows(paramArrayOfint);
  }
  
  public final void setRowAt(int paramInt, Object paramObject) {
    this.delegate.setRowAt(paramInt, paramObject);
  }
  
  public final void onFirstColumnClick() {
    toggleAllEnabled();
  }

  /** Disables every row if all are enabled, otherwise enables every row. */
  public final void toggleAllEnabled() {
    // Starts true and is cleared at the first disabled row; with no rows it stays true and the
    // second loop does nothing.
    boolean bool = true;
    int i = getRowCount();
    int j;
    for (j = 0; j < i; j++) {
      Enableable enableable = (Enableable)getRowAt(j);
      if (!enableable.isEnabled()) {
        bool = false;
        break;
      } 
    } 
    for (j = 0; j < i; j++) {
      Enableable enableable = (Enableable)getRowAt(j);
      // Example: rows enabled and disabled give bool false, so every row is enabled; with all rows
      // enabled, every row is disabled.
      enableable.setEnabled(!bool);
    } 
    // Only an AbstractTableModel delegate fires a change event here; for other delegates no event
    // is sent.
    if (this.delegate instanceof AbstractTableModel)
      ((AbstractTableModel)this.delegate).fireTableDataChanged(); 
  }
}
