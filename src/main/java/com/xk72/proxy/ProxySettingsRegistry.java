/*
 * Keeps ProxySettings in a map keyed by exact, case-sensitive name, alongside an entries list that
 * is set separately.
 */
package com.xk72.proxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxySettingsRegistry
{
  private Map settingsByName = new HashMap();
  private List entries;
  
  public final ProxySettings getSettings(String name)
  {
    // Returns null for a name that was never stored.
    return (ProxySettings)this.settingsByName.get(name);
  }
  
  private void putSettings(String name, ProxySettings settings)
  {
    this.settingsByName.put(name, settings);
  }
  
  public final List getEntries()
  {
    return this.entries;
  }
  
  public final void setEntries(List entries)
  {
    this.entries = entries;
  }
  
  private Map getSettingsByName()
  {
    return this.settingsByName;
  }
  
  /**
   * Replaces the whole map; the given map is used directly, not copied.
   */
  public final void setSettingsByName(Map settingsByName)
  {
    this.settingsByName = settingsByName;
  }
}
