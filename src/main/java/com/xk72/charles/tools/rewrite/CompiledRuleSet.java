/*
 * Turns the active rules of one rewrite set into ready-to-use appliers and sorts them into five
 * arrays by what they rewrite: request headers, response headers, URL parts, request bodies and
 * response bodies. The constructor does all of the work. It walks the set's rules in order, builds
 * a RuleApplier for each active one and files it by rule type and by the rule's request and
 * response flags. Rule order is kept within each array. The getters hand back those arrays, and
 * matchesHost asks the underlying set whether an event's host is covered.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

final class CompiledRuleSet {
    private RewriteSet rewriteSet;
    /**
     * A header or body rule that matches both request and response is placed in both arrays of its
     * kind, and both entries share the same applier instance.
     */
    private RuleApplier requestRules[];
    private RuleApplier responseRules[];
    private RuleApplier urlRules[];
    private RuleApplier requestBodyRules[];
    private RuleApplier responseBodyRules[];
    private RewriteFilter owner;

    /**
     * A rule whose regex does not compile makes the RuleApplier constructor throw
     * PatternSyntaxException. That rule is dropped, and the remaining rules are still compiled.
     */
    public CompiledRuleSet(RewriteFilter owner, RewriteSet rewriteSet) {
        this.rewriteSet = rewriteSet;

        List requestRules = new ArrayList();
        List responseRules = new ArrayList();
        List urlRules = new ArrayList();
        List requestBodyRules = new ArrayList();
        List responseBodyRules = new ArrayList();
        for (int i = 0; i < rewriteSet.getRules().size(); i++) {
            RewriteRule rule = (RewriteRule) rewriteSet.getRules().get(i);
            if (rule.isActive()) {
                try {
                    RuleApplier item = new RuleApplier(owner, rule);

                    // URL-part types (host, path, URL and the three query-param types) go into one
                    // list regardless of the rule's request and response flags.
                    switch (rule.getRuleType()) {
                        case 4: // host
                        case 5: // path
                        case 6: // URL
                        case 8: // query params
                        case 9:
                        case 10:
                            urlRules.add(item);
                            break;
                        case 7: // body
                            if (rule.isMatchRequest())
                                requestBodyRules.add(item);
                            if (rule.isMatchResponse())
                                responseBodyRules.add(item);
                            break;
                        // Every type not listed above lands here, including 1, 2 and 3, which
                        // RuleApplier treats as add, remove and modify header.
                        default: // headers
                            if (rule.isMatchRequest())
                                requestRules.add(item);
                            if (rule.isMatchResponse())
                                responseRules.add(item);
                            break;
                    }
                } catch (PatternSyntaxException pse) {
                    // Ignore
                }
            }
        }
        // Each list is copied into an array of exactly its size. A direction with no rules gets a
        // zero-length array, so callers can loop over the result without a null check.
        this.requestRules = new RuleApplier[requestRules.size()];
        requestRules.toArray(this.requestRules);
        this.responseRules = new RuleApplier[responseRules.size()];
        responseRules.toArray(this.responseRules);
        this.urlRules = new RuleApplier[urlRules.size()];
        urlRules.toArray(this.urlRules);
        this.requestBodyRules = new RuleApplier[requestBodyRules.size()];
        requestBodyRules.toArray(this.requestBodyRules);
        this.responseBodyRules = new RuleApplier[responseBodyRules.size()];
        responseBodyRules.toArray(this.responseBodyRules);
    }

    /**
     * Host scoping is decided by the rewrite set itself, not by any of the compiled rules.
     */
    public final boolean matchesHost(ProxyEvent event) {
        return rewriteSet.matchHost(event);
    }

    public final RuleApplier[] getRequestRules() {
        return requestRules;
    }

    public final RuleApplier[] getResponseRules() {
        return responseRules;
    }

    public final RuleApplier[] getResponseBodyRules() {
        return responseBodyRules;
    }

    public final RuleApplier[] getUrlRules() {
        return urlRules;
    }

    public final RuleApplier[] getRequestBodyRules() {
        return requestBodyRules;
    }
}
