package com.xk72.net;

import com.xk72.charles.lib.Enableable;

/**
 * Something selected by a Location pattern, and that can be switched on and off.
 */
public interface LocationMatch extends Enableable {
   /**
    * May be null. Such entries match nothing and sort first.
    */
   Location getLocation();

   /**
    * A copy that can be edited without changing this one.
    */
   LocationMatch copy();
}
