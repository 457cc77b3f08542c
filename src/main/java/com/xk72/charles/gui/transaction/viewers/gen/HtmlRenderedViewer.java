package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;
import java.io.StringReader;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JEditorPane;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * HTML body viewer showing the page rendered. Nothing is loaded over the network: images come
 * from an empty cache, style sheets are not imported, and frames and objects are left out.
 */
public final class HtmlRenderedViewer extends AsyncTransactionViewer
{
	private JEditorPane editorPane;
	private HTMLEditorKit kit = new RenderedKit();

	public HtmlRenderedViewer()
	{
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setEditorKit(kit);
	}

	public final String getTitle()
	{
		return "Rendered";
	}

	public final boolean canView(Transaction transaction, int type)
	{
		Fields headers = getHeaders(transaction, type);
		if (headers != null)
		{
			String mtype = ContentTypes.guessMimeType(headers, transaction.getPath());
			// Only HTML with a body to render.
			return mtype != null && mtype.equals("text/html") && hasBody(transaction, type);
		}

		return false;
	}

	public final ViewerResult computeResult(Transaction transaction, int type)
	{
		String text = getBodyText(transaction, type);
		if (text == null)
		{
			// No body text means no result to show.
			return null;
		}

		// A fresh document per body, so a <base> or <meta> charset of the last page does not stay.
		Document doc = kit.createDefaultDocument();
		try
		{
			kit.read(new StringReader(text), doc, 0);
		}
		catch (Exception e)
		{
			// A parse failure is shown as an error result instead of a half-built page.
			return errorResult(transaction, e);
		}
		editorPane.setDocument(doc);
		editorPane.setCaretPosition(0);
		return new ViewerResult(editorPane);
	}

	public final void addScrollListener(MouseListener listener)
	{
		editorPane.addMouseListener(listener);
	}

	private static final class RenderedKit extends HTMLEditorKit
	{
		public final Document createDefaultDocument()
		{
			StyleSheet styles = new StyleSheet()
			{
				// Empty, so @import rules load nothing.
				public void importStyleSheet(URL url)
				{
				}
			};
			// The kit's default styles still apply beneath the page's own.
			styles.addStyleSheet(getStyleSheet());
			HTMLDocument doc = new HTMLDocument(styles);
			doc.setParser(getParser());
			// The text is already a decoded String, so a charset in a meta tag is ignored rather
			// than restarting the read.
			doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			// ImageView takes images only from this cache when one is set
			doc.putProperty("imageCache", new Hashtable());
			return doc;
		}

		public final ViewFactory getViewFactory()
		{
			// A new factory is made on each call, overriding only frames and objects.
			return new HTMLFactory()
			{
				public View create(Element elem)
				{
					Object kind = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
					if (kind == HTML.Tag.FRAME || kind == HTML.Tag.OBJECT)
					{
						// Frames and objects become plain boxes instead of the views that would
						// load their content.
						return new BoxView(elem, View.Y_AXIS);
					}
					return super.create(elem);
				}
			};
		}
	}
}
