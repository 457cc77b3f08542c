/*
 * Contract for finding ProxySettings by name, loading into a ProxySettingsRegistry and deciding
 * whether two names match.
 */
package com.xk72.proxy;

public abstract interface ProxySettingsLookup
{
  public abstract ProxySettings findSettings(String name);
  
  public abstract void load(ProxySettingsRegistry registry);
  
  public abstract boolean matchesName(String first, String second);
}
