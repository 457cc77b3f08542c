/*
 * Contract for objects that track unsaved changes through a dirty flag that can be read, set to a
 * value, or set with no argument.
 */
package com.xk72.charles.gui.lib;

public interface Dirtyable
{
   public boolean isDirty();
   public void setDirty(boolean dirty);
   public void setDirty();
}
