/*
 * Applies the active rewrite sets to proxied traffic in stages, driven by the proxy callbacks.
 * update builds the compiled sets, and it must run before any callback because rules is unset
 * until then. When a request URL arrives, each set whose host matches is marked on the event,
 * using the set itself as the attribute key, and its URL rules run. The header callbacks then run
 * header rules only for marked sets; if a marked set has body rules, they flag the event and ask
 * for the body to be buffered. The body callbacks decode the buffered bytes, run the body rules
 * and re-encode the result.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

final class RewriteFilter extends ProxyAdapter implements CharlesToolFilter {

    private static final String REQUEST_BODY_RULES_MATCH = "RewriteFilter.REQUEST_BODY_RULES_MATCH";
    private static final String RESPONSE_BODY_RULES_MATCH = "RewriteFilter.RESPONSE_BODY_RULES_MATCH";

    /**
     * One entry per active set, in configuration order, replaced as a whole by update. Each entry
     * is also the event attribute key that records a host match.
     */
    private CompiledRuleSet[] rules;

    /**
     * Static and never reassigned, so every instance reports the same order.
     */
    private static int order = 12;

    /**
     * When true, each rule tested or run is printed to standard output through log.
     */
    boolean debugging;

    /**
     * Skips inactive sets, so three sets with the second inactive give a two-element array.
     */
    public final void update(Configuration c) {
        RewriteConfiguration config = (RewriteConfiguration)c;
        List active = new ArrayList();
        List sets = config.getSets();
        for (int i = 0; i < sets.size(); i++) {
            RewriteSet set = (RewriteSet)sets.get(i);
            if (set.isActive()) {
                active.add(new CompiledRuleSet(this, set));
            }
        }
        rules = new CompiledRuleSet[active.size()];
        active.toArray(rules);
        debugging = config.isDebugging();
    }

    public final int getOrder() {
        return RewriteFilter.order;
    }

    private void log(ProxyEvent event, String msg) {
        logDetail(event, msg, null);
    }

    /**
     * Prints the event, the message and the detail separated by tabs; a null detail drops the
     * trailing tab and detail.
     */
    static void logDetail(ProxyEvent event, String msg, String detail) {
        System.out.println(event + "\t" + msg + (detail==null?"":"\t" + detail));
    }

    /**
     * Marks host-matching sets and runs their URL rules in set order, then in rule order.
     */
    public final void receivedRequestURL(ProxyEvent event) {
        RuleApplier[] appliers;
        for (int j = 0; j < rules.length; j++) {
            if (rules[j].matchesHost(event)) {
                event.setAttribute(rules[j], Boolean.TRUE);
                for (int k = 0, appliersLength1 = (appliers = rules[j].getUrlRules()).length; k < appliersLength1; k++) {
                    if (debugging) log(event, "Testing: " + appliers[k]);
                    appliers[k].apply(event);
                }
            }
        }
        // Host matching is checked again after all URL rules have run, so a set that matches only
        // after a URL rewrite is still marked for the header and body stages. Marks from the first
        // pass are never removed.
        for (int j = 0; j < rules.length; j++) {
            if (rules[j].matchesHost(event)) {
                event.setAttribute(rules[j], Boolean.TRUE);
            }
        }
    }

    public final void receivedRequestHeader(ProxyEvent event) {
        applyHeaderRules(event, true);
    }

    private static boolean canMatch() {
        return true;
    }

    // Media and binary responses are not eligible for body rewriting.
    private static boolean isTextContent(ProxyEvent event) {
        Fields responseHeader = event.getResponseHeader();
        if (responseHeader != null) {
            String contentType = ContentTypes.getContentType(responseHeader);
            if (contentType != null) {
                if (
                    contentType.startsWith("image/") ||
                    contentType.startsWith("audio/") ||
                    (contentType.startsWith("video/") && !contentType.endsWith("-asf")) ||
                    contentType.equals("application/x-shockwave-flash") ||
                    contentType.equals("application/octet-stream")
                ) {
                    return false;
                }
            }
        }
        // A missing response header or content type counts as text, so body rules still apply. A
        // type such as video/x-ms-asf also stays eligible because of the -asf exception.
        return true;
    }

    public final void receivedResponseHeader(ProxyEvent event) {
        applyHeaderRules(event, false);
    }

    /**
     * Runs header rules for marked sets and notes whether any marked set has body rules for this
     * direction. If the header is null, nothing runs and no body buffering is requested, so body
     * rules are skipped later too.
     */
    private void applyHeaderRules(ProxyEvent event, boolean isRequest) {
        CompiledRuleSet ruleSet;
        RuleApplier[] appliers;
        Fields header;

        boolean bufferRequired = false;

        if (
            (header = isRequest ? event.getRequestHeader() : event.getResponseHeader()) != null
        ) {

            for (int i = 0; i < rules.length; i++) {
                ruleSet = rules[i];
                if (event.getAttribute(ruleSet) != null) {
                    appliers = isRequest?ruleSet.getRequestRules():ruleSet.getResponseRules();
                    runHeaderRules(event, header, appliers);
                    appliers = isRequest?ruleSet.getRequestBodyRules():ruleSet.getResponseBodyRules();
                    if (!bufferRequired && appliers.length>0) {
                        bufferRequired = true;
                    }
                }
            }

        }

        // Requests are always eligible; only responses are filtered by content type.
        boolean isTextContent = isRequest?true:isTextContent(event);

        if (bufferRequired) {
            if (isTextContent) {
                if (isRequest) {
                    // This attribute is what applyBodyRules checks before it touches the request
                    // body.
                    event.setAttribute(REQUEST_BODY_RULES_MATCH, Boolean.TRUE);
                    event.setBufferRequestBody();
                } else { // response
                    // Responses also ask for a decoded body before buffering is requested.
                    event.setWantResponseBodyDecoded();
                    event.setAttribute(RESPONSE_BODY_RULES_MATCH, Boolean.TRUE);
                    event.setBufferResponseBody();
                }
            } else {
                if (debugging) log(event, "Not eligible for body rules");
            }
        }
    }

    public final void receivedRequest(ProxyEvent event) {
        applyBodyRules(event, true);
    }

    public final void receivedResponse(ProxyEvent event) {
        applyBodyRules(event, false);
    }

    // Bodies
    private void applyBodyRules(ProxyEvent event, boolean isRequest) {
        // Body rules run only when the header stage flagged this direction and a receiving buffer
        // exists.
        if (
            event.getAttribute(isRequest?REQUEST_BODY_RULES_MATCH:RESPONSE_BODY_RULES_MATCH) != null &&
            event.getReceivingBuffer()!=null
        ) {
            String body;
            // A null charset means ISO-8859-1 is used, with the platform default as a last resort.
            String charset = null;
            Fields header = isRequest?event.getRequestHeader():event.getResponseHeader();
            if (header != null) {
                charset = ContentTypes.getCharset(header);
            }
            // Each marked set with body rules decodes the current buffer afresh and writes it
            // back, so a later set works on the previous set's output.
            for (int j = 0; j < rules.length; j++) {
                CompiledRuleSet ruleSet = rules[j];
                if (event.getAttribute(ruleSet) != null) {
                    RuleApplier[] appliers = isRequest?ruleSet.getRequestBodyRules():ruleSet.getResponseBodyRules();
                    if (appliers.length>0) {
                        if (charset != null) {
                            try {
                                body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), charset);
                            } catch (UnsupportedEncodingException e) {
                                try {
                                    body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), "ISO-8859-1");
                                } catch (UnsupportedEncodingException e1) {
                                    body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
                                }
                            }
                        } else {
                            try {
                                body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), "ISO-8859-1");
                            } catch (UnsupportedEncodingException e1) {
                                body = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
                            }
                        }
                        // The rules are chained, each receiving the string the previous one
                        // returned.
                        for (int k = 0; k < appliers.length; k++) {
                            RuleApplier ruleApplier = appliers[k];
                            if (debugging) log(event, "Running: " + ruleApplier);
                            body = ruleApplier.rewriteBody(event, body);
                        }
                        // Re-encodes with the header charset, or with ISO-8859-1 when there is
                        // none. An unsupported charset name falls to the platform default.
                        byte[] bytes;
                        if (charset != null) {
                            try {
                                bytes = body.getBytes(charset);
                            } catch (UnsupportedEncodingException e) {
                                bytes = body.getBytes();
                            }
                        } else {
                            try {
                                bytes = body.getBytes("ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                bytes = body.getBytes();
                            }
                        }
                        // The length is set along with the buffer because decoding reads
                        // getReceivingBufferLength rather than the array size.
                        event.setReceivingBuffer(bytes);
                        event.setReceivingBufferLength(bytes.length);
                    }
                }
            }
        }
    }

    // Headers
    private void runHeaderRules(ProxyEvent event, Fields header, RuleApplier[] appliers) {
		// Each applier edits the header fields in place, in array order, so later rules see
		// earlier changes.
		for (int k = 0; k < appliers.length; k++) {
			RuleApplier ruleApplier = appliers[k];
            if (debugging) log(event, "Testing: " + ruleApplier);
            ruleApplier.applyToFields(event, header, "header");
		}
    }

}
