/*
 * Shows the authentication headers of one side of a transaction as an expandable name/value tree.
 * isApplicable accepts a side carrying any of the Authorization, WWW-Authenticate,
 * Proxy-Authorization or Proxy-Authenticate headers. computeResult parses each header that is
 * present through AuthorizationUtils into a "Server" or "Proxy" branch, authorizations first and
 * then challenges. It records each successful parse in a map keyed by header name. Every call
 * builds a new table, and clearView clears the stored transaction and both maps.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.TreeLinker;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyTreeTableNode;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.AuthorizationUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthenticationViewer extends AsyncTransactionViewer {

    protected JTreeTable table;

    /**
     * Parsed values keyed by header name. Only headers that parsed without a ParseException appear
     * here. Both maps are rebuilt on each computeResult and set to null by clearView.
     */
    protected Map authorizations;
    protected Map challenges;

    protected Transaction transaction;
    protected int flags;

    public final boolean isApplicable(Transaction t, int flags) {
        Fields headers;

        if ((headers = getHeaders(t, flags)) != null) {
            if (headers.get("Authorization") != null ||
                    headers.get("WWW-Authenticate") != null ||
                    headers.get("Proxy-Authorization") != null ||
                    headers.get("Proxy-Authenticate") != null) {
                return true;
            }
        }

        return false;
    }

    public final String getTitle() {
        return "Authentication";
    }

    public final int getOrder() {
        return 4;
    }

    public final int getPreferredWidth() {
        return 70;
    }

    public final ViewerResult computeResult(Transaction t, int flags) {
        // The transaction stays set until clearView, while flags is only overwritten by the next
        // call.
        this.transaction = t;
        this.flags = flags;
        Fields headers = getHeaders(t, flags);

        DefaultTreeTableNode root = new DefaultTreeTableNode("Root");

        TreeTableModel model = createTreeTable(root);
        model.addColumn("Name");
        model.addColumn("Value");

        authorizations = new HashMap();
        challenges = new HashMap();

        // Call order fixes the tree order. With all four headers present, the root holds Server,
        // Proxy, Server, Proxy: the first two carry authorization details and the last two carry
        // challenges.
        addAuthorization(root, "Server", headers, "Authorization");
        addAuthorization(root, "Proxy", headers, "Proxy-Authorization");
        addChallenge(root, "Server", headers, "WWW-Authenticate");
        addChallenge(root, "Proxy", headers, "Proxy-Authenticate");

        // Before the normal layout, the name column is sized to its contents plus a padding of 5,
        // and the value column absorbs the remaining width.
        table = new JTreeTable(model) {
            public void doLayout() {
                TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
                TableLayoutUtils.fillRemainingWidth(this, 1);
                super.doLayout();
            }
        };
        // The hidden root and visible root handles make each location node a top-level,
        // collapsible row; expandAll below then opens every branch.
        table.getTree().setRootVisible(false);
        table.getTree().setShowsRootHandles(true);
        table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        table.setTableHeader(null);

        TableLayoutUtils.styleTable(table);

        TreeLinker.expandAll(table.getTree(), true);
        table.addMouseListener(new CellValuePopupListener(1));

        return new ViewerResult(table);
    }

    public final void clearView() {
        super.clearView();
        transaction = null;
        challenges = null;
        authorizations = null;
    }

    /**
     * A header that is absent or fails to parse leaves the map untouched, but a failed parse still
     * adds its error node to the tree.
     */
    private void addChallenge(DefaultTreeTableNode root, String location, Fields headers, String headerName) {
        AuthorizationUtils.Challenge challenge;
        if ((challenge = parseChallenge(root, location, headers.get(headerName))) != null) {
            challenges.put(headerName, challenge);
        }
    }

    private void addAuthorization(DefaultTreeTableNode root, String location, Fields headers, String headerName) {
        AuthorizationUtils.Authorization authorization;
        if ((authorization = parseAuthorization(root, location, headers.get(headerName))) != null) {
            authorizations.put(headerName, authorization);
        }
    }

    /**
     * Overridable factory for the model; computeResult adds the Name and Value columns to whatever
     * it returns.
     */
    protected TreeTableModel createTreeTable(DefaultTreeTableNode rootNode) {
        return new TreeTableModel(rootNode);
    }

    /**
     * Returns null and adds nothing when the header is missing. Otherwise the trimmed value is
     * parsed. On a ParseException the location node gets one "ParseException:" child and null is
     * returned, so the map skips it. On success a type node titled from the scheme is added under
     * the location node, e.g. "negotiate" gives "Negotiate Authentication Challenge".
     */
    private static AuthorizationUtils.Challenge parseChallenge(DefaultTreeTableNode root, String location, String headerValue) {
        if (headerValue != null) {
            DefaultTreeTableNode locationNode = new DefaultTreeTableNode(location);
            headerValue = headerValue.trim();

            try {
                AuthorizationUtils.Challenge challenge = AuthorizationUtils.parseChallenge(headerValue);

                DefaultTreeTableNode typeNode = new DefaultTreeTableNode(
                        capitalize(challenge.getScheme()) + " Authentication Challenge");

                if (challenge instanceof AuthorizationUtils.GenericChallenge) {
                    AuthorizationUtils.GenericChallenge genericChallenge = (AuthorizationUtils.GenericChallenge) challenge;

                    // Parsed parameters become one row each, bound to the NameValue's value
                    // property; without a parameter list the raw value is shown as Data.
                    if (genericChallenge.getParameters() != null) {
                        for (Iterator i = genericChallenge.getParameters().iterator(); i.hasNext();) {
                            AuthorizationUtils.NameValue nameValue = (AuthorizationUtils.NameValue) i.next();
                            typeNode.add(new PropertyTreeTableNode(capitalize(nameValue.getName()), nameValue, "value"));
                        }
                    } else {
                        typeNode.add(new DefaultTreeTableNode("Data", genericChallenge.getValue()));
                    }

                    // A parse problem recorded inside the challenge, rather than thrown, is shown
                    // as a Parse Failed row followed by the raw Data.
                    if (genericChallenge.getParseException() != null) {
                        typeNode.add(new DefaultTreeTableNode("Parse Failed", genericChallenge.getParseException().getMessage()));
                        typeNode.add(new DefaultTreeTableNode("Data", genericChallenge.getValue()));
                    }
                }

                // Challenge types other than GenericChallenge reach this point with an empty type
                // node.
                locationNode.add(typeNode);
                root.add(locationNode);
                return challenge;

            } catch (ParseException pe) {
                locationNode.add(new DefaultTreeTableNode("ParseException: " + pe.getMessage()));
                root.add(locationNode);
            }
        }
        return null;
    }

    /**
     * Follows the same shape as parseChallenge but with "Authentication" titles, e.g. scheme
     * "basic" gives "Basic Authentication". A ParseException again yields a single error child and
     * a null return.
     */
    private static AuthorizationUtils.Authorization parseAuthorization(DefaultTreeTableNode root, String location, String headerValue) {
        if (headerValue != null) {
            DefaultTreeTableNode locationNode = new DefaultTreeTableNode(location);

            try {
                AuthorizationUtils.Authorization authorization = AuthorizationUtils.parseAuthorization(headerValue);

                DefaultTreeTableNode typeNode = new DefaultTreeTableNode(
                        capitalize(authorization.getScheme()) + " Authentication");

                if (authorization instanceof AuthorizationUtils.BasicAuthorization) {
                    AuthorizationUtils.BasicAuthorization basicAuthorization = (AuthorizationUtils.BasicAuthorization) authorization;

                    // User ID is always shown; the Password row appears only when getPassword is
                    // non-null.
                    typeNode.add(new PropertyTreeTableNode("User ID", basicAuthorization, "userId"));
                    if (basicAuthorization.getPassword() != null) {
                        typeNode.add(new PropertyTreeTableNode("Password", basicAuthorization, "password"));
                    }
                } else if (authorization instanceof AuthorizationUtils.GenericAuthorization) {
                    AuthorizationUtils.GenericAuthorization genericAuthorization = (AuthorizationUtils.GenericAuthorization) authorization;

                    if (genericAuthorization.getParameters() != null) {
                        for (Iterator i = genericAuthorization.getParameters().iterator(); i.hasNext();) {
                            AuthorizationUtils.NameValue nameValue = (AuthorizationUtils.NameValue) i.next();
                            typeNode.add(new PropertyTreeTableNode(capitalize(nameValue.getName()), nameValue, "value"));
                        }
                    } else {
                        typeNode.add(new DefaultTreeTableNode("Data", genericAuthorization.getValue()));
                    }

                    if (genericAuthorization.getParseException() != null) {
                        typeNode.add(new DefaultTreeTableNode("Parse Failed", genericAuthorization.getParseException().getMessage()));
                        typeNode.add(new DefaultTreeTableNode("Data", genericAuthorization.getValue()));
                    }
                }

                locationNode.add(typeNode);
                root.add(locationNode);
                return authorization;

            } catch (ParseException pe) {
                locationNode.add(new DefaultTreeTableNode("ParseException: " + pe.getMessage()));
                root.add(locationNode);
            }
        }
        return null;
    }

    /**
     * Uppercases only the first character and leaves the rest as it is, so "digest" becomes
     * "Digest" and "NTLM" stays "NTLM". An empty string is returned unchanged, and null throws a
     * NullPointerException from length().
     */
    private static String capitalize(String aString) {
        if (aString.length() > 0) {
            return aString.substring(0, 1).toUpperCase() + aString.substring(1);
        } else {
            return aString;
        }
    }
}
