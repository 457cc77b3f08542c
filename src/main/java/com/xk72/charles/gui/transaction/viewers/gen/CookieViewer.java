/*
 * Lists the cookies in a request or response header block as a two-column name/value tree table.
 * computeResult parses Cookie headers and Set-Cookie headers from the same fields. It splits the
 * set cookies by whether they carry an expiry, then builds the tree with addCookies and addField.
 * canView offers the viewer only when one of the three cookie header names is present.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.TreeLinker;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.cookie.Cookie;
import com.xk72.charles.lib.cookie.SetCookie;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CookieViewer extends AsyncTransactionViewer
{
	/**
	 * Header names tested by canView; a transaction with none of them is not offered this viewer.
	 */
	private static String cookieHeader = "Cookie";
	private static String setCookieHeader = "Set-Cookie";
	private static String setCookie2Header = "Set-Cookie2";

	/**
	 * Replaced by a fresh tree table on each computeResult call.
	 */
	private JTreeTable treeTable;

	public final String getTitle()
	{
		return "Cookies";
	}

	public final int getOrder()
	{
		return 4;
	}

	public final int getPriority()
	{
		return 70;
	}

	public final ViewerResult computeResult(Transaction transaction, int headerType)
	{
		Fields fields = getHeaders(transaction, headerType);
		List cookies = Cookie.parseCookies(fields);
		List setCookies = SetCookie.parseSetCookieHeaders(fields);

		List permanentCookies = new ArrayList();
		List sessionCookies = new ArrayList();

		for(Iterator it = setCookies.iterator(); it.hasNext();)
		{
			SetCookie cookie = (SetCookie) it.next();
			// A set cookie with neither Max-Age nor Expires goes to the session group, and either
			// one alone makes it permanent; a cookie with only Max-Age 3600 is listed under
			// Permanent Cookies.
			if(cookie.getMaxAge() == null && cookie.getExpires() == null)
			{
				sessionCookies.add(cookie);
			}
			else
			{
				permanentCookies.add(cookie);
			}
		}
		
		DefaultTreeTableNode valuesNode = new DefaultTreeTableNode("Root");

		// Plain request cookies hang directly off the hidden root rather than under a group node.
		addCookies(valuesNode, cookies);
		
		// Group nodes are added only when non-empty, so a request with no set cookies shows no
		// empty headings.
		if(!permanentCookies.isEmpty())
		{
			DefaultTreeTableNode permCookiesNode = new DefaultTreeTableNode("Permanent Cookies");
			addCookies(permCookiesNode, permanentCookies);
			valuesNode.add(permCookiesNode);
		}
		
		if(!sessionCookies.isEmpty())
		{
			DefaultTreeTableNode sessionCookiesNode = new DefaultTreeTableNode("Session Cookies");
			addCookies(sessionCookiesNode, sessionCookies);
			valuesNode.add(sessionCookiesNode);
		}

		TreeTableModel treeModel = new TreeTableModel(valuesNode);
		treeModel.addColumn("Name");
		treeModel.addColumn("Value");

		treeTable = new CookieViewerClosure(this, treeModel);
		treeTable.getTree().setRootVisible(false);
		// Root handles are needed only when group nodes exist; flat request cookies have nothing
		// to expand.
		treeTable.getTree().setShowsRootHandles(!permanentCookies.isEmpty() || !sessionCookies.isEmpty());
		treeTable.addMouseListener(new CellValuePopupListener(MouseEvent.BUTTON1));
		treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
		treeTable.setTableHeader(null);
		TableLayoutUtils.styleTable(treeTable);
		// Everything starts expanded so attribute rows are visible without clicking.
		TreeLinker.expandAll(treeTable.getTree(), true);
		
		return new ViewerResult(treeTable);
	}
	
	/**
	 * Adds one node per cookie, named by the cookie and valued by its value, with its attributes
	 * as child rows. Only SetCookie entries get expiry, flag, comment and version rows. A
	 * SetCookie named id with value 7, path / and the secure flag gives id = 7 with children Path
	 * = / and Secure = true.
	 */
	private void addCookies(DefaultTreeTableNode parentNode, List cookies)
	{
		for(Iterator it = cookies.iterator(); it.hasNext();)
		{
			Cookie cookie = (Cookie) it.next();
			
			DefaultTreeTableNode cookieNode = new DefaultTreeTableNode(cookie.getName(), new String[] { cookie.getValue() });
			addField(cookieNode, "Domain", cookie.getDomain());
			addField(cookieNode, "Port", cookie.getPort());
			addField(cookieNode, "Path", cookie.getPath());
			
			if(cookie instanceof SetCookie)
			{
				SetCookie setCookie = (SetCookie)cookie;
				addField(cookieNode, "Expires", setCookie.getExpires());
				addField(cookieNode, "Max Age", setCookie.getMaxAge());
				// Flags appear only when set, so a false flag adds no row.
				if(setCookie.isDiscard())
				{
					addField(cookieNode, "Discard", "true");
				}
				if(setCookie.isSecure())
				{
					addField(cookieNode, "Secure", "true");
				}
				addField(cookieNode, "Comment", setCookie.getComment());
				addField(cookieNode, "Comment URL", setCookie.getCommentURL());
				addField(cookieNode, "Version", setCookie.getVersion());
			}
			
			parentNode.add(cookieNode);
		}
	}
	
	/**
	 * Null values are skipped, so attributes the cookie lacks produce no empty rows.
	 */
	private static void addField(DefaultTreeTableNode parentNode, String name, String value)
	{
		if(value != null)
		{
			DefaultTreeTableNode node = new DefaultTreeTableNode(name, new String[] { value });
			parentNode.add(node);
		}
	}
	
	public final boolean canView(Transaction transaction, int headerType)
	{
		Fields headers = getHeaders(transaction, headerType);
		if (headers != null)
		{
			if(headers.get(cookieHeader) == null
					&& headers.get(setCookieHeader) == null
					&& headers.get(setCookie2Header) == null)
			{
				return false;
			}
	
			return true;
		}
		
		return false;
	}
}
