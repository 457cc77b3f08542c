/*
 * Holds one rewrite rule, with its empty-checks, regex choices and compiled patterns worked out
 * once at construction, and applies it to a proxy event. apply handles host, path and URL rules:
 * it matches the current value, and applyReplacement computes the new value and writes it into the
 * event. Query-param rules go through rewriteQuery, which parses the query into Fields, runs
 * applyToFields and then rebuilds the query string. applyToFields chooses which fields to visit,
 * applyToField tests each field's value, and applyFieldChange adds, modifies or removes the field.
 * rewriteBody returns a rewritten copy of a body string.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.session.TransactionFilter;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RuleApplier {
    /**
     * When a host or URL rewrite changes the target, an existing header with this name is replaced
     * so it names the new host.
     */
    private static final String HOST_HEADER = "Host";

    private RewriteRule rule;
    private RewriteFilter owner;

    /**
     * The number picks the branch everywhere: 1, 2 and 3 add, remove and modify headers; 4 is
     * host, 5 path, 6 URL and 7 body; 8, 9 and 10 add, modify and remove query params.
     */
    private int ruleType;
    private Pattern headerPattern;
    private Pattern valuePattern;
    /**
     * These flags are true when the rule's string is null or empty, and the code tests them
     * instead of re-checking the rule.
     */
    private boolean noMatchHeader;
    private boolean noMatchValue;
    private boolean noNewHeader;
    private boolean noNewValue;
    private boolean matchHeaderRegex;
    private boolean matchValueRegex;
    private String matchHeader;
    private String matchValue;
    private String newHeader;
    private String newValue;

    /**
     * Pattern.compile can throw PatternSyntaxException, which leaves this constructor unfinished
     * and passes the exception to the caller.
     */
    public RuleApplier(RewriteFilter owner, RewriteRule rule) {
        this.owner = owner;
        this.rule = rule;
        this.ruleType = rule.getRuleType();
        this.noMatchHeader = rule.getMatchHeader() == null || rule.getMatchHeader().length() == 0;
        this.noMatchValue = rule.getMatchValue() == null || rule.getMatchValue().length() == 0;
        this.noNewHeader = rule.getNewHeader() == null || rule.getNewHeader().length() == 0;
        this.noNewValue = rule.getNewValue() == null || rule.getNewValue().length() == 0;
        // Regex mode is on only for a non-empty pattern, so an empty match string counts as "match
        // everything" rather than as an empty regex.
        this.matchHeaderRegex = !this.noMatchHeader && rule.isMatchHeaderRegex();
        this.matchValueRegex = !this.noMatchValue && rule.isMatchValueRegex();
        this.matchHeader = rule.getMatchHeader();
        this.matchValue = rule.getMatchValue();
        this.newHeader = rule.getNewHeader();
        this.newValue = rule.getNewValue();

        // Body rules (type 7) match case-sensitively, all others ignore case
        int flags = 0;
        if (this.ruleType != 7)
            flags = Pattern.CASE_INSENSITIVE;

        if (this.matchHeaderRegex)
            this.headerPattern = Pattern.compile(rule.getMatchHeader(), flags);

        if (this.matchValueRegex)
            this.valuePattern = Pattern.compile(rule.getMatchValue(), flags);
    }

    /**
     * Only types 4, 5, 6, 8, 9 and 10 do anything here. Header and body types return unchanged,
     * because they are applied through applyToFields and rewriteBody.
     */
    public final void apply(ProxyEvent event) {
        String mainValue = null;
        switch (ruleType) {
            case 4: // host
                mainValue = event.getHost();
                break;
            case 5: // path
                mainValue = event.getPath();
                break;
            case 6: // URL
                mainValue = buildUrl(event);
                break;
            case 8: // query params
            case 9:
            case 10:
                rewriteQuery(event);
                return; // Nothing more to see here!
            default:
                return;
        }

        // If the event has no value of this kind, the rule is skipped.
        if (mainValue == null)
            return;

        if (noMatchValue) {
            // An empty match value matches the whole value
            applyReplacement(event, null, mainValue);
            return;
        }

        // matches() must cover the whole value, while find() accepts any substring. The matcher is
        // passed on so the replacement can reuse its groups.
        if (matchValueRegex) {
            // Match using regex
            Matcher m = valuePattern.matcher(mainValue);
            if (rule.isMatchWholeValue()) {
                if (m.matches()) {
                    applyReplacement(event, m, mainValue);
                }
            } else {
                if (m.find()) {
                    applyReplacement(event, m, mainValue);
                }
            }
        } else {
            // Match by string
            if (rule.isMatchWholeValue()) {
                // Plain-string matching here is case-sensitive, unlike the field matching in
                // applyToField, which ignores case.
                if (mainValue.equals(matchValue)) {
                    applyReplacement(event, null, mainValue); // no regex replacement required
                }
            } else {
                if (mainValue.indexOf(matchValue) != -1) {
                    applyReplacement(event, null, mainValue); // no regex replacement required
                }
            }
        }
    }

    private static String buildUrl(ProxyEvent event) {
        String suffix = event.getPort() != -1 ? ":" + event.getPort() : "";
        return event.getProtocol() + "://" + event.getHost() + suffix + event.getPath();
    }

    /**
     * Replace type 1 replaces only the first match; any other value replaces every match. With no
     * match value, newValue becomes the whole replacement.
     */
    private void applyReplacement(ProxyEvent event, Matcher m, String mainValue) {
        String replacement;

        if (!noNewValue) {
            if (noMatchValue) {
                replacement = newValue; // no match value, so the new value is taken as it is
            } else if (matchValueRegex) {
                if (rule.getReplaceType() == 1) {
                    // Matcher.replaceFirst and replaceAll reset the matcher before scanning, so
                    // the earlier find() or matches() does not shift where replacement starts.
                    replacement = m.replaceFirst(newValue);
                } else {
                    replacement = m.replaceAll(newValue);
                }
            } else {
                if (rule.getReplaceType() == 1) {
                    replacement = replaceFirstOccurrence(mainValue, matchValue, newValue);
                } else {
                    replacement = StringUtils.replaceAll(mainValue, matchValue, newValue);
                }
            }
        } else {
            // With no new value, the replacement is the current host, path or URL, so the event
            // keeps its value and only the log and note are written.
            switch (ruleType) {
                case 4:
                    replacement = event.getHost();
                    break;
                case 5:
                    replacement = event.getPath();
                    break;
                case 6:
                    replacement = buildUrl(event);
                    break;
                default:
                    replacement = null;
            }
        }

        if (owner.debugging)
            RewriteFilter.logDetail(event, "Matched: " + rule, "Rewrite: " + replacement);

        switch (ruleType) {
            case 4:
                // The note is added before setHost so it can record the old host next to the new
                // one.
                addNote(event, "Rewrite Tool: host \"" + event.getHost() + "\" => \"" + replacement + "\"");
                event.setHost(replacement);
                // The Host header is rewritten only if one is already present; none is added.
                if (event.getRequestHeader() != null && event.getRequestHeader().getField(HOST_HEADER) != null) {
                    event.getRequestHeader().removeField(HOST_HEADER);
                    event.getRequestHeader().addField(HOST_HEADER, replacement);
                }
                break;

            case 5:
                addNote(event, "Rewrite Tool: path \"" + event.getPath() + "\" => \"" + replacement + "\"");
                event.setPath(replacement);
                break;

            case 6:
                try {
                    // A replacement that does not parse as a URL, for example one with no
                    // protocol, throws MalformedURLException and leaves the event untouched. The
                    // note is written only after parsing succeeds.
                    URL url = new URL(replacement);
                    addNote(event, "Rewrite Tool: URL \"" + event.toURL() + "\" => \"" + replacement + "\"");
                    event.setProtocol(url.getProtocol());
                    event.setHost(url.getHost());
                    // URL.getPort returns -1 when no port is given, which is the same convention
                    // buildUrl uses to leave the port out.
                    event.setPort(url.getPort());
                    // URL.getFile is the path plus "?query", so a query in the replacement is
                    // carried over with the path; otherwise only the path is set.
                    if (url.getQuery() != null) {
                        event.setFile(url.getFile());
                    } else {
                        event.setPath(url.getPath());
                    }
                    if (event.getRequestHeader() != null && event.getRequestHeader().getField(HOST_HEADER) != null) {
                        event.getRequestHeader().removeField(HOST_HEADER);
                        // This reads the host just set from the parsed URL, so the header matches
                        // the new target.
                        event.getRequestHeader().addField(HOST_HEADER, event.getHost());
                    }
                    break;
                } catch (MalformedURLException e) {
                    System.err.println("Rewrite Headers: URL rewrite made bad URL: " + replacement);
                    System.err.println(e);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each call appends one entry to the event's list of notes, so repeated rewrites build up a
     * history.
     */
    private static void addNote(ProxyEvent event, String note) {
        event.addToListAttribute("com.xk72.charles.NOTES", note);
    }

    /**
     * Query "a=1&b&c=x%20y" becomes fields a="1", b=null and c="x y". Only values are decoded;
     * names are kept as they are. StringTokenizer skips empty tokens, so "a=1&&b" yields just two
     * fields.
     */
    private void rewriteQuery(ProxyEvent event) {
        String query = event.getQuery();
        Fields queryFields = new Fields();
        if (query != null) {
            StringTokenizer st = new StringTokenizer(query, "&");
            while (st.hasMoreTokens()) {
                String field = st.nextToken();
                int equals = field.indexOf('=');
                if (equals != -1)
                    queryFields.addField(field.substring(0, equals), TransactionFilter.decode(field.substring(equals + 1)));
                else
                    queryFields.addField(field, null);
            }
        }

        applyToFields(event, queryFields, "query");

        // When the query is rebuilt, only values are encoded, and a null value is written as a
        // bare name with no "=".
        if (queryFields.getFieldCount() != 0) {
            StringBuffer newQuery = new StringBuffer();
            int fieldCount = queryFields.getFieldCount();
            for (int i = 0; i < fieldCount; i++) {
                newQuery.append(queryFields.getFieldName(i));
                String value = queryFields.getFieldValue(i);
                if (value != null) {
                    newQuery.append('=');
                    newQuery.append(TransactionFilter.encode(value));
                }

                if (i < fieldCount - 1)
                    newQuery.append('&');
            }

            event.setQuery(newQuery.toString());
        } else {
            if (query != null)
                event.setQuery(null);  // All parameters are gone, so drop the query
        }
    }

    /**
     * Chooses which fields of the given Fields the rule visits. fieldType appears only in the
     * notes.
     */
    public final void applyToFields(ProxyEvent event, Fields rules, String fieldType) {
        if (noMatchHeader) {
            // An add rule with a new name and value but no match name or value adds exactly one
            // field, even when the list is empty. Index -1 marks that there is no source field.
            if ((ruleType == 1 || ruleType == 8) && noMatchValue && !noNewHeader && !noNewValue) {
                // Unconditionally add the new header and value.
                applyToField(event, rules, -1, null, null, null, fieldType);
            } else {
                // Apply to all headers; means matchField is not applicable
                List values = new ArrayList(rules.getFieldValues());
                // With no match header, every field is a candidate and the original name is passed
                // as null.
                // Removal rules walk backwards so earlier indices stay valid after each removal.
                for (int j = 0; j < values.size(); j++) {
                    int i = (ruleType == 2 || ruleType == 10) ? values.size() - 1 - j : j;
                    applyToField(event, rules, i, null, null, (String) values.get(i), fieldType);
                }
            }
        } else {
            // We are looking for one specific header
            if (matchHeaderRegex) {
                // Match using regex
                List names = new ArrayList(rules.getFieldNames());
                // Names and values are copied as parallel lists, so index i refers to the same
                // field in both.
                List values = new ArrayList(rules.getFieldValues());

                for (int j = 0; j < names.size(); j++) {
                    int i = (ruleType == 2 || ruleType == 10) ? names.size() - 1 - j : j;
                    String name = (String) names.get(i);
                    Matcher m = this.headerPattern.matcher(name);
                    // The header regex must match the whole name. Its matcher is passed on so $n
                    // groups can be used in the new name.
                    if (m.matches()) {
                        applyToField(event, rules, i, m, name, (String) values.get(i), fieldType);
                    }
                }
            } else {
                // Match by string
                List names = new ArrayList(rules.getFieldNames());
                List values = new ArrayList(rules.getFieldValues());

                for (int j = 0; j < names.size(); j++) {
                    int i = (ruleType == 2 || ruleType == 10) ? names.size() - 1 - j : j;
                    String name = (String) names.get(i);
                    // Plain header names are compared ignoring case.
                    if (name.equalsIgnoreCase(matchHeader)) {
                        applyToField(event, rules, i, null, name, (String) values.get(i), fieldType);
                    }
                }
            }
        }
    }

    /**
     * A field with no value is treated as an empty string, so it matches only when there is no
     * match value or when the pattern matches "".
     */
    private void applyToField(ProxyEvent event, Fields rules, int i, Matcher mainHeader, String name, String mainValue, String fieldType) {
        if (mainValue == null)
            mainValue = "";

        if (noMatchValue) {
            // With an empty matchValue, we always operate on the whole field
            applyFieldChange(event, rules, i, mainHeader, name, null, mainValue, fieldType);
        } else if (matchValueRegex) {
            // Match using regex
            Matcher m = valuePattern.matcher(mainValue);
            Matcher valueMatcher = null;
            if (rule.isMatchWholeValue()) {
                // Try to match entire header
                if (m.matches())
                    valueMatcher = m;
            } else {
                if (m.find())
                    valueMatcher = m;
            }

            if (valueMatcher != null) {
                applyFieldChange(event, rules, i, mainHeader, name, valueMatcher, mainValue, fieldType);
            }
        } else {
            // Match by string
            boolean match = rule.isMatchWholeValue() ? matchValue.equalsIgnoreCase(mainValue) : mainValue.toLowerCase().indexOf(matchValue.toLowerCase()) != -1;
            if (match) {
                applyFieldChange(event, rules, i, mainHeader, name, null, mainValue, fieldType);
            }
        }
    }

    /**
     * Despite the parameter name, this works on any Fields list. The index i is -1 only for the
     * unconditional add, which never reads the field at i.
     */
    private void applyFieldChange(ProxyEvent event, Fields queryFields, int i, Matcher mainHeader, String name, Matcher m, String mainValue, String fieldType) {
        String header, value;

        // Remove header (2) or remove query param (10)
        if (ruleType == 2 || ruleType == 10) {
            RewriteFilter.logDetail(event, "Matched: " + rule, "Removing: " + name);
            addNote(event, "Rewrite Tool: " + fieldType + " removed \"" + name + "\"");
            // Removal is by index, which stays valid because remove rules are visited from the
            // last field back to the first.
            queryFields.removeField(i);
            return;
        }

        if (!noNewHeader) {
            if (matchHeaderRegex) {
                // Replace any $n tokens in newHeader with values from mainHeader
                header = mainHeader.replaceFirst(newHeader);
            } else {
                // Use newHeader as it is
                header = newHeader;
            }
        } else {
            // noNewHeader, so use the original header
            header = name;
        }

        if (!noNewValue) {
            if (noMatchValue) { // no match value, so no regex
                value = newValue;
            } else if (matchValueRegex) {
                if (rule.getReplaceType() == 1) {
                    value = m.replaceFirst(newValue);
                } else {
                    value = m.replaceAll(newValue);
                }
            } else {
                if (rule.getReplaceType() == 1) {
                    value = replaceFirstOccurrence(mainValue, matchValue, newValue);
                } else {
                    value = StringUtils.replaceAll(mainValue, matchValue, newValue);
                }
            }
        } else {
            // noNewValue, so use the original value
            value = queryFields.getFieldValue(i);
        }

        if (owner.debugging)
            RewriteFilter.logDetail(event, "Matched: " + rule, "Rewrite: " + value);

        switch (ruleType) {
            case 1: // add header
            case 8: // add query param
                addNote(event, "Rewrite Tool: " + fieldType + " added \"" + header + ": " + value + "\"");
                queryFields.addField(header, value);
                break;

            case 3: // modify header
            case 9: // modify query param
                // A note is written only when the name or the value actually changes, but setField
                // runs every time.
                if ((header != null && name != null && !header.equals(name)) || (value != null && mainValue != null && !value.equals(mainValue))) {
                    addNote(event, "Rewrite Tool: " + fieldType + " \"" + name + ": " + queryFields.getFieldValue(i) + "\" => \"" + header + ": " + value + "\"");
                }
                queryFields.setField(i, header, value);
                break;

            default:
                // Types 4 to 7 have no field form, so they end here if they are ever passed to
                // applyToFields.
                throw new IllegalStateException("Unsupported rewrite rule type in actionHeadersAndNext: " + ruleType);
        }
    }

    /**
     * Body matching is case-sensitive, because patterns for type 7 are compiled without
     * CASE_INSENSITIVE and strings are compared with equals and indexOf. Here replace type 2
     * replaces every match and any other value replaces only the first. For body "aXbX" with match
     * "X" and new value "Y", type 2 gives "aYbY" and any other type gives "aYbX".
     */
    public final String rewriteBody(ProxyEvent event, String body) {
        // An empty match value replaces the entire body with newValue.
        if (noMatchValue) {
            addNote(event, "Rewrite Tool: body replaced \"" + newValue + "\"");
            return newValue;
        }

        // we are now operating on the whole body
        String newBody;

        if (matchValueRegex) {
            Matcher m = valuePattern.matcher(body);
            // In whole-value mode the pattern must match the entire body before any replacement is
            // made.
            if (rule.isMatchWholeValue() && !m.matches())
                return body;

            if (rule.getReplaceType() == 2)
                newBody = m.replaceAll(newValue);
            else
                newBody = m.replaceFirst(newValue);

            // The note is written only when the body really changed.
            if (!newBody.equals(body))
                addNote(event, "Rewrite Tool: body regex match \"" + matchValue + "\" replacement \"" + newValue + "\"");
        } else {
            if (rule.isMatchWholeValue() && !body.equals(matchValue))
                return body;

            if (rule.getReplaceType() == 2)
                newBody = StringUtils.replaceAll(body, matchValue, newValue);
            else
                newBody = replaceFirstOccurrence(body, matchValue, newValue);

            if (!newBody.equals(body))
                addNote(event, "Rewrite Tool: body match \"" + matchValue + "\" replacement \"" + newValue + "\"");
        }

        return newBody;
    }

    private Matcher findMatch(String mainValue, boolean wholeHeader) {
        Matcher m = valuePattern.matcher(mainValue);
        if (wholeHeader) {
            if (m.matches())
                return m;
        } else {
            if (m.find())
                return m;
        }

        return null;
    }

    private boolean matchesValue(String mainValue, boolean wholeHeader) {
        if (wholeHeader) {
            return matchValue.equalsIgnoreCase(mainValue);
        } else {
            if (mainValue.toLowerCase().indexOf(matchValue.toLowerCase()) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The search is case-sensitive. ("a.b.c", ".", "/") gives "a/b.c". Callers pass a non-empty
     * match only, because each of them checks noMatchValue first.
     */
    private static String replaceFirstOccurrence(String value, String match, String replace) {
        int firstOccurrence = value.indexOf(match);
        if (firstOccurrence != -1)
            value = value.substring(0, firstOccurrence) + replace + value.substring(firstOccurrence + match.length());
        return value;
    }

    /**
     * This text appears after "Matched:" in the debug log lines.
     */
    public final String toString() {
        return rule.toString();
    }
}
