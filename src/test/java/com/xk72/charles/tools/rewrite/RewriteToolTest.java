/*
 * Builds a rewrite set, saves it to an XML file and loads it back, then activates the rewrite tool
 * and sends a request through ToolsFixture to check the header, query and body the fixture's
 * server saw and returned. The tool is deactivated in a finally block and a last request checks
 * that the origin body comes back. A second test sets a header regex that does not compile on the
 * rule panel and expects preSave to refuse it with a SettingsException.
 */
package com.xk72.charles.tools.rewrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.tools.ToolsFixture;
import com.xk72.net.Location;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RewriteToolTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    ToolsFixture.start();
  }

  /**
   * Copies each argument into the matching rule field; the tests pass null for the fields a rule
   * does not use.
   */
  private static RewriteRule rule(int type, boolean request, boolean response, String matchHeader, String matchValue, String newHeader, String newValue) {
    RewriteRule rule = new RewriteRule();
    rule.setRuleType(type);
    rule.setMatchRequest(request);
    rule.setMatchResponse(response);
    rule.setMatchHeader(matchHeader);
    rule.setMatchValue(matchValue);
    rule.setNewHeader(newHeader);
    rule.setNewValue(newValue);
    return rule;
  }

  /**
   * A set of rules for one host, exported and imported again as a user would, changes a request header, a
   * query parameter and the response body, and removes a query parameter that is given twice.
   */
  @Test
  public void rewriteChangesAHeaderAQueryParameterAndTheBody() throws Exception {
    RewriteSet set = new RewriteSet();
    set.setName("test");
    set.setActive(true);
    // Limits the set to the fixture's host, so requests to it are rewritten.
    set.getHosts().getLocationPatterns().add(new DefaultLocationMatch(new Location("127.0.0.1")));
    set.getRules().add(rule(1, true, false, null, null, "X-Rewritten", "yes"));
    set.getRules().add(rule(9, false, false, "q", null, null, "changed"));
    set.getRules().add(rule(7, false, true, null, "origin", null, "rewritten"));
    set.getRules().add(rule(10, false, false, "a", null, null, null));
    File file = new File(folder.getRoot(), "sets.xml");
    // Only the copy loaded back from the file is added to the configuration, so the test also
    // covers the save and load round trip.
    assertTrue(RewriteTool.saveSets(new RewriteSet[] {set}, file));

    RewriteTool tool = (RewriteTool) ToolsFixture.context.getTool(RewriteTool.class);
    RewriteConfiguration configuration = (RewriteConfiguration) tool.getConfiguration();
    configuration.getSets().add(RewriteTool.loadSets(file)[0]);
    tool.activate(true);
    try {
      ToolsFixture.Response response = ToolsFixture.get(ToolsFixture.url("/rewrite?q=original&a=1&a=2&other=1"), null);
      assertEquals("yes", ((List) ToolsFixture.lastHeaders.get("X-Rewritten")).get(0));
      // "original" is replaced, both values of a are removed, and other is kept in its place.
      assertEquals("q=changed&other=1", ToolsFixture.lastQuery);
      assertTrue(response.body, response.body.contains("hello rewritten"));
    } finally {
      tool.activate(false);
    }
    assertTrue(ToolsFixture.get(ToolsFixture.url("/rewrite"), null).body.contains("hello origin"));
  }

  @Test
  public void theRuleEditorReportsARegexThatDoesNotCompile() throws Exception {
    RewriteRulePanel panel = new RewriteRulePanel();
    // "X-(" has an unclosed group, so once the header is marked as a regex it cannot compile.
    RewriteRule rule = rule(3, true, false, "X-(", null, null, "v");
    rule.setMatchHeaderRegex(true);
    panel.setRule(rule);
    try {
      panel.preSave();
      fail("a bad regex was accepted");
    } catch (SettingsException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("regular expression"));
    }
  }
}
