/*
 * Holds one map-local rule: a source Location to match and a destination path to serve instead,
 * plus enabled and case-sensitive flags. New instances start enabled and case-sensitive. Through
 * LocationMatch the rule can be looked up by location-matching code, and copy() gives editors a
 * separate copy to change.
 */
package com.xk72.charles.tools;

import com.xk72.charles.lib.Enableable;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

import java.io.Serializable;

public class MapLocalTool$MapLocalConfiguration$MapLocalMapping implements Enableable,LocationMatch,Serializable,Cloneable {
   private Location sourceLocation;
   private String dest;
   private boolean enabled=true;
   private boolean caseSensitive=true;
   public MapLocalTool$MapLocalConfiguration$MapLocalMapping() {
   }
   public MapLocalTool$MapLocalConfiguration$MapLocalMapping(Location sourceLocation,String dest,boolean caseSensitive) {
      this.sourceLocation=sourceLocation;
      this.dest=dest;
      this.caseSensitive=caseSensitive;
   }
   /**
    * Object.clone makes a shallow copy, so the copy and the original share the same Location
    * instance until either setter replaces it.
    */
   public MapLocalTool$MapLocalConfiguration$MapLocalMapping clone() {
      try {
         return (MapLocalTool$MapLocalConfiguration$MapLocalMapping)super.clone();
      }
      catch (
         CloneNotSupportedException e) {
         // Cannot happen while the class implements Cloneable.
         return null;
      }
   }
   public String getDest() {
      return dest;
   }
   public void setDest(String dest) {
      this.dest=dest;
   }
   public Location getSourceLocation() {
      return sourceLocation;
   }
   public void setSourceLocation(Location sourceLocation) {
      this.sourceLocation=sourceLocation;
   }
   public boolean isEnabled() {
      return enabled;
   }
   public void setEnabled(boolean enabled) {
      this.enabled=enabled;
   }
   public boolean isCaseSensitive() {
      return caseSensitive;
   }
   public void setCaseSensitive(boolean caseSensitive) {
      this.caseSensitive=caseSensitive;
   }
   public Location getLocation() {
      return sourceLocation;
   }
   public String getSource() {
      return null;
   }
   public void setSource(String source) {
      // The text is parsed into a new Location; a null argument leaves the current source
      // unchanged.
      if (source!=null) { this.sourceLocation=new Location(source); }
   }
   public LocationMatch copy() { return clone(); }
}
