package com.xk72.charles;

import static org.junit.Assert.assertEquals;

import com.xk72.charles.config.ProxyConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharlesContextTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A -config file that is not a configuration: the context runs on the default configuration
     * and does not save over the file.
     */
    @Test
    public void configFileThatIsNotAConfigurationIsLeftAlone() throws Exception {
        File notes = new File(folder.getRoot(), "notes.txt");
        FileOutputStream out = new FileOutputStream(notes);
        out.write("not a configuration".getBytes("UTF-8"));
        out.close();
        System.setProperty("charles.config", notes.getPath());

        CharlesContext context = new ConsoleContext(null);
        context.init();
        assertEquals(new ProxyConfiguration().getPort(), context.getConfiguration().getProxyConfiguration().getPort());
        context.getConfiguration().getProxyConfiguration().setPort(1234);
        context.saveConfig();

        assertEquals("not a configuration", new String(Files.readAllBytes(notes.toPath()), "UTF-8"));
    }
}
