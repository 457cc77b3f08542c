/*
 * Base for transaction panels that hold a title and an optional header component. Subclasses set
 * both fields directly, and RequestResponsePanel and TransactionCombinedPanel place the component
 * above their content in getView.
 */
package com.xk72.charles.gui.transaction;

import javax.swing.JComponent;

public abstract class TitledTransactionPanel implements SearchablePanel {

  protected String title;
  protected JComponent component;

  public final String getTitle() {
    return title;
  }

  private void setTitle(final String title) {
    this.title = title;
  }

  private JComponent getComponent() {
    return component;
  }

  private void setComponent(final JComponent component) {
    this.component = component;
  }

}
