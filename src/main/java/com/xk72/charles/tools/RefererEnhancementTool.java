package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

/**
 * Adds a Referer to .swf requests that lack one, taken from the HTML page that referenced them.
 */
public class RefererEnhancementTool extends AbstractSimpleFilterTool {

	public RefererEnhancementTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.RefererEnhancement.name"));
	}

	protected CharlesToolFilter newFilter() {
		return new SwfRefererFilter(this);
	}

	protected String getBlurb() {
		return ctx.getBundle().getString("tools.RefererEnhancement.blurb");
	}

	protected String getHelp() {
		return ctx.getBundle().getString("tools.RefererEnhancement.help");
	}
}
