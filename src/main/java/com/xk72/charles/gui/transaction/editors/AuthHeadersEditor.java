/*
 * Editable form of the authentication view. The tree table model makes column 1 of property nodes
 * accept input. save writes the edited entries back: each entry in the inherited authorizations
 * and challenges maps is formatted to header text and stored under its key in the transaction's
 * headers.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.gen.AuthenticationViewer;
import com.xk72.charles.lib.AuthorizationUtils;
import com.xk72.proxy.Fields;

import java.awt.Container;
import java.util.Set;

public final class AuthHeadersEditor extends AuthenticationViewer
{
  /**
   * PropertyTreeTableModel replaces the base model here, so the value column of property nodes can
   * be edited.
   */
  protected TreeTableModel createTreeTable(DefaultTreeTableNode root)
  {
    return new PropertyTreeTableModel(this, root);
  }

  public boolean save()
  {
    // When the base save refuses, nothing is written to the headers.
    if (!super.save())
      return false;

    // Commits any cell still being edited, so its value reaches the maps before they are written
    // out.
    TableLayoutUtils.stopAllCellEditing((Container) table);
    if (transaction != null)
    {
      Fields rh = getHeaders(transaction, flags);
      for (String key : (Set<String>) authorizations.keySet())
      {
        AuthorizationUtils.Authorization auth = (AuthorizationUtils.Authorization) authorizations.get(key);
        String value = AuthorizationUtils.format(auth);
        // The field is removed and then added, so the header carries the newly formatted value in
        // place of the old one.
        rh.removeField(key);
        rh.addField(key, value);
      }
      rh = getHeaders(transaction, flags);
      // Challenges are written the same way as authorizations. An empty map leaves the headers
      // untouched.
      for (String key : (Set<String>) challenges.keySet())
      {
        AuthorizationUtils.Challenge challenge = (AuthorizationUtils.Challenge) challenges.get(key);
        String value = AuthorizationUtils.format(challenge);
        rh.removeField(key);
        rh.addField(key, value);
      }
    }
    return true;
  }

  private void resetScroll()
  {
    Fields rh = getHeaders(transaction, flags);
    for (String key : (Set<String>) challenges.keySet())
    {
      AuthorizationUtils.Challenge challenge = (AuthorizationUtils.Challenge) challenges.get(key);
      String value = AuthorizationUtils.format(challenge);
      rh.removeField(key);
      rh.addField(key, value);
    }
  }

  private void updateAuthorizationHeaders()
  {
    Fields rh = getHeaders(transaction, flags);
    for (String key : (Set<String>) authorizations.keySet())
    {
      AuthorizationUtils.Authorization auth = (AuthorizationUtils.Authorization) authorizations.get(key);
      String value = AuthorizationUtils.format(auth);
      rh.removeField(key);
      rh.addField(key, value);
    }
  }
}
