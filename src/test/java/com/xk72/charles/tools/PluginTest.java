/*
 * Checks plugin loading end to end. The test writes a small class that extends Plugin and returns
 * one tool named "Hello Plugin", then compiles it with the platform's Java compiler. It packs the
 * classes and a META-INF/services entry naming the class into a jar in the working directory's
 * plugins folder. Only after that does it create a test context and look for the tool by name
 * among all tools. The jar, and the plugins folder if the test made it, are removed afterwards
 * whatever the outcome.
 */
package com.xk72.charles.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.tools.lib.CharlesTool;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A jar in ./plugins that declares a Plugin service adds its tools to the context.
 */
public class PluginTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aPluginJarAddsItsTool() throws Exception {
    File src = folder.newFolder("src", "testplugin");
    Files.write(new File(src, "HelloPlugin.java").toPath(), (
        "package testplugin;\n"
        + "public class HelloPlugin extends com.xk72.charles.tools.Plugin {\n"
        + "  public java.util.List getTools() {\n"
        + "    return java.util.Collections.singletonList(new com.xk72.charles.tools.lib.ActionOnlyCharlesTool(\"Hello Plugin\") {\n"
        + "      public javax.swing.Action getAction() { return null; }\n"
        + "    });\n"
        + "  }\n"
        + "}\n").getBytes("UTF-8"));
    File classes = folder.newFolder("classes");
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    // The plugin is compiled against the test's own class path so that Plugin and
    // ActionOnlyCharlesTool resolve; the compiler returns 0 only on success.
    assertEquals(0, compiler.run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", classes.getPath(),
        new File(src, "HelloPlugin.java").getPath()));

    File plugins = new File("plugins");
    // mkdir returns false when the folder already exists, so madePlugins records whether this test
    // made the folder and may delete it.
    boolean madePlugins = plugins.mkdir();
    File jar = new File(plugins, "hello-plugin-test.jar");
    try {
      JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
      // The entry name is the service type's full name and its content is the implementing class,
      // the layout ServiceLoader reads.
      out.putNextEntry(new JarEntry("META-INF/services/com.xk72.charles.tools.Plugin"));
      out.write("testplugin.HelloPlugin\n".getBytes("UTF-8"));
      // Every compiled file is copied, so the anonymous tool class goes into the jar along with
      // HelloPlugin itself.
      File[] compiled = new File(classes, "testplugin").listFiles();
      for (int i = 0; i < compiled.length; i++) {
        out.putNextEntry(new JarEntry("testplugin/" + compiled[i].getName()));
        out.write(Files.readAllBytes(compiled[i].toPath()));
      }
      // The jar is closed before the context is created, so its entries are complete by the time
      // the context is built.
      out.close();

      File config = folder.newFile("config.xml");
      // The file is created only to get a unique path and is then deleted, so the context starts
      // with no existing configuration at that path.
      config.delete();
      System.setProperty("charles.config", config.getPath());
      CharlesContext context = CharlesContext.testInstance();
      boolean found = false;
      for (Iterator i = context.getAllTools().iterator(); i.hasNext();) {
        // The |= keeps the flag set once any tool has the expected name, while the loop still
        // visits the rest.
        found |= "Hello Plugin".equals(((CharlesTool) i.next()).getName());
      }
      assertTrue(found);
    } finally {
      jar.delete();
      if (madePlugins) {
        plugins.delete();
      }
    }
  }
}
