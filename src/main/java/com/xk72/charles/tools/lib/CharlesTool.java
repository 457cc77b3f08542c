/*
 * Base for tools: each has a name, an action and an activation state that subclasses manage. Its
 * configuration is stored in the global tool configuration under getConfigurationKey, and a
 * default from newConfiguration is created and stored on first access. Subclasses call
 * fireToolActivated and fireToolDeactivated to notify registered ToolListeners.
 */
package com.xk72.charles.tools.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.lanreren.swf.SwfMovie;

/**
 *
 * Tools are aware of their configuration as well as providing the action that starts or stops
 * the tool.
 *
 */
public abstract class CharlesTool {
  public CharlesContext ctx;
  private List toolListeners;
  private String name;


  public CharlesTool(String name) {
    this.name = name;
    // The context is captured once here. The no-arg constructor leaves both name and ctx null.
    this.ctx = CharlesContext.getInstance();
  }


  public void init() {
  }


  public abstract boolean isActive();


  public abstract void activate(boolean active);


  public abstract void update();

  public abstract Action getAction();


  public KeyStroke getAccelerator() {
    return null;
  }


  /**
   * Returns the key used to store this tool's configuration.
   */
  protected String getConfigurationKey() {
    // Defaults to the tool name, so tools with equal names share one stored configuration.
    return getName();
  }


  public Configuration getConfiguration() {
    Configuration config;
    // Looks the context up through CharlesContext.getInstance() on each call rather than using
    // ctx.
    if ((config = CharlesContext.getInstance().getConfiguration().getToolConfiguration().getConfig(getConfigurationKey())) == null) {
      config = newConfiguration();
      // Storing the new default means later calls return this same object instead of building
      // another.
      CharlesContext.getInstance().getConfiguration().getToolConfiguration().setConfig(getConfigurationKey(), config);
    }
    return config;
  }


  protected abstract Configuration newConfiguration();


  public String getName() {
    return this.name;
  }

  public synchronized void addToolListener(ToolListener listener) {
    // The listener list is created on first registration. Before that, the fire methods notify
    // nobody.
    if (this.toolListeners == null) {
      this.toolListeners = new ArrayList();
    }
    this.toolListeners.add(listener);
  }

  public synchronized void removeToolListener(ToolListener listener) {
    if (this.toolListeners != null) {
      this.toolListeners.remove(listener);
    }
  }


  protected void fireToolActivated() {
    List list;
    synchronized (this) {
      // Copied under the lock, then notified outside it, so a listener can add or remove listeners
      // during notification without disturbing this loop.
      list = this.toolListeners != null ? new ArrayList(this.toolListeners) : null;
    }
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        ((ToolListener) list.get(i)).toolActivated(this);
      }
    }
  }

  protected void fireToolDeactivated() {
    List list;
    synchronized (this) {
      list = this.toolListeners != null ? new ArrayList(this.toolListeners) : null;
    }
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        ((ToolListener) list.get(i)).toolDeactivated(this);
      }
    }
  }

  public CharlesTool() {
  }

  public void visitMovie(SwfMovie movie) {
    // Only initializes the movie. The static visit hooks below do nothing.
    movie.initialize();
  }

  // Empty visitor hooks
  public static void visitMovieHeader() {
  }

  public static void visitMovieClip() {
  }

  private static void noOp() {
  }

  public static void visitDefineFont() {
  }

  public static void visitDefineFont2() {
  }
}
