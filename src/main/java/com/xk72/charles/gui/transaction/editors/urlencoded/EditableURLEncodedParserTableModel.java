/*
 * Backs a two-column Name/Value table, with every cell editable, using the pair list from
 * FormData.getPairs. The editors then call FormData.toString to serialise the edited pairs.
 */
package com.xk72.charles.gui.transaction.editors.urlencoded;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.FormData;
import com.xk72.charles.lib.NameValuePair;

class EditableURLEncodedParserTableModel
extends AbstractRowsTableModel {
    private static Class stringClass;

    public EditableURLEncodedParserTableModel(FormData formData) {
        super(formData.getPairs());
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class getColumnClass(int n) {
        // The String class is looked up lazily as the component type of a String array and cached
        // in the static field, so every column reports String.
        return stringClass != null ? stringClass : (EditableURLEncodedParserTableModel.stringClass = new String[0].getClass().getComponentType());
    }

    @Override
    public String getColumnName(int n) {
        // Any column other than 0 is titled Value.
        if (n == 0) {
            return "Name";
        }
        return "Value";
    }

    @Override
    public Object getValueAt(int n, int n2) {
        NameValuePair nameValue = (NameValuePair)this.getRowAt(n);
        // Column 0 yields the pair's name and any other column its value.
        if (n2 == 0) {
            return nameValue.getName();
        }
        return nameValue.getValue();
    }

    @Override
    public boolean isCellEditable(int n, int n2) {
        return true;
    }

    @Override
    public void setValueAt(Object object, int n, int n2) {
        NameValuePair nameValue;
        // A null row is skipped, and column indexes other than 0 and 1 change nothing. The value
        // is cast to String, so a non-String value throws ClassCastException.
        if ((nameValue = (NameValuePair)this.getRowAt(n)) != null) {
            if (n2 == 0) {
                nameValue.setName((String)object);
            } else if (n2 == 1) {
                nameValue.setValue((String)object);
            }
        }
    }

    @Override
    public NameValuePair newRow() {
        // Supplies an empty pair whenever the model needs a new row.
        return new NameValuePair();
    }
}
