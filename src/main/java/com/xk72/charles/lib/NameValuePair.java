/*
 * Mutable holder for one name and an optional value, used by form parsing and body building.
 * FormData stores a null value for a segment that has no '='.
 */
package com.xk72.charles.lib;

public final class NameValuePair
{
   private String name;
   private String value;

   public NameValuePair() {}

   public NameValuePair(String name, String value)
   {
      this.name = name;
      this.value = value;
   }

   public final String getName()
   {
      return name;
   }

   public final void setName(String name)
   {
      this.name = name;
   }

   public final String getValue()
   {
      return value;
   }

   public final void setValue(String value)
   {
      this.value = value;
   }
}
