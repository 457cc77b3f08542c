/*
 * Renders an image body for any guessed MIME type starting with image/. ICO and BMP bodies go
 * through the image4j decoders, and an icon's several images are shown in a multi-image panel. Any
 * other image type hands the raw bytes to ImagePanel. The two static helpers let other code apply
 * the same image test.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ImagePanel;
import com.xk72.charles.gui.lib.MultiImagePanel;
import com.xk72.charles.gui.transaction.viewers.lib.AsyncTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import net.sf.image4j.codec.bmp.BMPDecoder;
import net.sf.image4j.codec.ico.ICODecoder;

public final class ImageBodyViewer extends AsyncTransactionViewer
{
	public final String getTitle()
	{
		return "Image";
	}

	/**
	 * Tests only the response side; a transaction without response headers is not treated as an
	 * image.
	 */
	public static boolean isImageResponse(Transaction transaction)
	{
		if (transaction.getResponseHeader() != null)
		{
			return isImageContentType(transaction.getResponseHeader(),
					transaction.getPath());
		}

		return false;
	}
	
	public static boolean isImageContentType(Fields headers, String path)
	{
		String mtype = ContentTypes.guessMimeType(headers, path);
		if (mtype != null && mtype.startsWith("image/"))
		{
			return true;
		}
		
		return false;
	}

	public final boolean canView(Transaction transaction, int headerType)
	{
		Fields headers = getHeaders(transaction, headerType);
		if (headers != null && hasBody(transaction, headerType))
		{
			return isImageContentType(headers, transaction.getPath());
		}
		
		return false;
	}

	public final ViewerResult computeResult(Transaction transaction, int headerType)
	{
		Fields headers = getHeaders(transaction, headerType);
		byte[] body = getBodyBytes(transaction, headerType);
		if (headers != null && body != null)
		{
			String mtype = ContentTypes.guessMimeType(headers, transaction.getPath());

			// Each decoder branch returns its own result; a decode error becomes a message result
			// and never falls through to the generic panel.
			if (mtype != null && mtype.equals("image/x-icon"))
			{
				try
				{
					List images = ICODecoder.read(new ByteArrayInputStream(body));
					MultiImagePanel imagePanel = new MultiImagePanel();
					imagePanel.setImages(images);
					return new ViewerResult(imagePanel);
				}
				catch (IOException e)
				{
					return messageResult(e.getMessage());
				}
			}
			else if (mtype != null && (mtype.equals("image/x-ms-bmp") || mtype.equals("image/bmp")))
			{
				try
				{
					BufferedImage image = BMPDecoder.read(new ByteArrayInputStream(body));
					ImagePanel imagePanel = new ImagePanel();
					imagePanel.setImage(image);
					return new ViewerResult(imagePanel);
				}
				catch (IOException e)
				{
					return messageResult(e.getMessage());
				}
			}

			// Every other image type is given to ImagePanel as raw bytes.
			ImagePanel imagePanel = new ImagePanel();
			imagePanel.setImage(body);
			return new ViewerResult(imagePanel);
		}

		return null;
	}
}
