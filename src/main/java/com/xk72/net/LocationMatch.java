package com.xk72.net;

/**
 * Something selected by a Location pattern, and that can be switched on and off.
 */
public interface LocationMatch {
   Location getLocation();

   boolean isEnabled();

   void setEnabled(boolean enabled);

   /**
    * A copy that can be edited without changing this one.
    */
   LocationMatch copy();
}
