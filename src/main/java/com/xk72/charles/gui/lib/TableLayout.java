/*
 * Contract for objects that apply column and display setup to a JTable.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTable;

 public interface TableLayout {

     public void configure(JTable table);

}
