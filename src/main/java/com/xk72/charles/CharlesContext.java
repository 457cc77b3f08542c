/*
 * Builds and holds the program's shared state as one static instance. init reads or creates the
 * configuration, attaches a listener to four of its parts, loads the string bundle, creates the
 * certificate loader and the two managers, then builds and initialises the tools. start relies on
 * what init sets, and exit stops the proxy, restores system proxy settings and saves the
 * configuration before ending the JVM. Subclasses decide how errors, status lines and option
 * questions reach the user.
 */
package com.xk72.charles;

import com.xk72.charles.config.AbstractConfiguration;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.model.Session;
import com.xk72.charles.repeat.AdvancedRepeatTool;
import com.xk72.charles.repeat.RepeatTool;
import com.xk72.charles.tools.AutoSaveTool;
import com.xk72.charles.tools.BlacklistTool;
import com.xk72.charles.tools.BlockCookiesTool;
import com.xk72.charles.tools.ClientProcessTool;
import com.xk72.charles.tools.DNSSpoofingTool;
import com.xk72.charles.tools.EditTool;
import com.xk72.charles.tools.MapLocalTool;
import com.xk72.charles.tools.MapTool;
import com.xk72.charles.tools.MirrorTool;
import com.xk72.charles.tools.NoCachingTool;
import com.xk72.charles.tools.Plugin;
import com.xk72.charles.tools.PortForwardingTool;
import com.xk72.charles.tools.RefererEnhancementTool;
import com.xk72.charles.tools.ReverseProxiesTool;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.rewrite.RewriteTool;
import com.xk72.charles.validator.ValidatorTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;

/**
 * The hub of the program: the configuration, the proxy manager, the file manager, the tools and
 * the resource bundle, and the ways to tell the user something (console or windows).
 */
public abstract class CharlesContext {
    private static final String VERSION_NAME = "3.0";
    private static final String BUNDLE_NAME = "com.xk72.charles.strings";
    private static final String DEFAULT_CONFIG_FILE = ".xk72proxy.config";
    /**
     * Milliseconds, as Timer.schedule expects: 30 × 60 × 1000 = 1,800,000.
     */
    private static final long UNLICENSED_TIMEOUT = 30 * 60 * 1000L;

    /**
     * Set by init, not by the constructor, so getInstance returns null until some subclass
     * instance has run init; a later init replaces it.
     */
    private static CharlesContext instance;

    /**
     * Null when the existing file could not be read, which makes saveConfig do nothing so that
     * file is left as it was.
     */
    private File configFile;
    private CharlesConfiguration configuration;
    private ResourceBundle bundle;
    private PKCS12CertificateLoader pkcs12CertificateLoader;
    private ProxyManager proxyManager;
    private SessionImportManager fileManager;
    private List allTools;
    private List proxyTools;
    private Timer timer;

    protected CharlesContext() {
    }

    public static CharlesContext getInstance() {
        return instance;
    }

    /**
     * A console context for trying parts of the program on their own (the developers' main methods).
     */
    public static CharlesContext testInstance() {
        if (instance == null) {
            // init stores the new context in instance, which is why the result of new is not kept
            // here; later calls return that same context.
            new ConsoleContext(null).init();
        }
        return instance;
    }

    /**
     * The Java feature version: 8 for "1.8", 17 for "17".
     */
    public static int getJavaVersion() {
        String version = System.getProperty("java.specification.version");
        // For example "1.8" loses its "1." prefix and parses to 8, while "17" parses directly;
        // anything that then fails to parse as an int gives 0.
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public abstract void error(Throwable throwable);

    public abstract void error(String message);

    public abstract void status(String message);

    public abstract int options(String title, String message, int optionType, String[] options, String initialValue);

    public void init() {
        // Set first so that code run later in init, such as tool initialisation, finds this
        // context through getInstance.
        instance = this;

        String configPath = System.getProperty("charles.config");
        // A path given as a system property overrides the default file in the user's home
        // directory.
        configFile = configPath != null ? new File(configPath) : new File(System.getProperty("user.home"), DEFAULT_CONFIG_FILE);
        if (configFile.exists()) {
            configuration = CharlesConfigIO.readConfiguration(configFile);
            // A null result means the file exists but could not be read; clearing configFile keeps
            // saveConfig from replacing it with defaults.
            if (configuration == null) {
                error("Could not read the configuration in " + configFile + "; using the default configuration, which will not be saved over that file");
                configFile = null;
            }
        }
        if (configuration == null) {
            configuration = new CharlesConfiguration();
        }
        configuration.init();
        ContextPropertyListener propertyListener = new ContextPropertyListener(this);
        AbstractConfiguration[] parts = new AbstractConfiguration[] { configuration.getExternalProxyConfiguration(), configuration.getProxyConfiguration(),
            configuration.getRemoteControlConfiguration(), configuration.getUserInterfaceConfiguration() };
        for (int i = 0; i < parts.length; i++) {
            parts[i].addPropertyChangeListener(propertyListener);
        }

        bundle = ResourceBundle.getBundle(BUNDLE_NAME);

        pkcs12CertificateLoader = new PKCS12CertificateLoader();
        proxyManager = new ProxyManager(this);
        fileManager = new SessionImportManager();

        // Runs after the managers above are built, so tools initialised inside it find them
        // already set on this context.
        createTools();

        Runtime.getRuntime().addShutdownHook(new ShutdownThread(this, "Restore system proxies"));
        CharlesConfigIO.installTerminateHooks(this);
    }

    private void createTools() {
        proxyTools = new ArrayList();
        // The proxy tool list holds only the breakpoints tool; allTools starts as a copy of it, so
        // that tool comes first in allTools.
        proxyTools.add(new BreakpointsTool());

        allTools = new ArrayList(proxyTools);
        allTools.add(new NoCachingTool());
        allTools.add(new BlockCookiesTool());
        allTools.add(new MapTool());
        allTools.add(new MapLocalTool());
        allTools.add(new RewriteTool());
        allTools.add(new ReverseProxiesTool());
        allTools.add(new PortForwardingTool());
        allTools.add(new BlacklistTool());
        allTools.add(new DNSSpoofingTool());
        allTools.add(new ClientProcessTool());
        allTools.add(new MirrorTool());
        allTools.add(new AutoSaveTool());
        allTools.add(new RefererEnhancementTool());
        allTools.add(new RepeatTool());
        allTools.add(new AdvancedRepeatTool());
        allTools.add(new ValidatorTool());
        allTools.add(new EditTool());
        // Plugin tools are appended after every built-in tool; a plugin whose getTools returns
        // null adds nothing.
        for (Iterator i = PluginLoader.loadPlugins().iterator(); i.hasNext();) {
            List pluginTools = ((Plugin) i.next()).getTools();
            if (pluginTools != null) {
                allTools.addAll(pluginTools);
            }
        }
        // Removes every null entry, from plugins or otherwise, so the init loop below and getTool
        // can cast and call each entry.
        allTools.removeAll(Collections.singleton(null));
        for (Iterator i = allTools.iterator(); i.hasNext();) {
            ((CharlesTool) i.next()).init();
        }
    }

    /**
     * Applies the startup settings and then starts the proxy, so traffic is recorded from the moment
     * the port accepts it. The state it started in is posted after the proxy's own progress
     * messages. An unlicensed copy exits after 30 minutes.
     */
    public void start() {
        StartupConfiguration startupConfiguration = configuration.getStartupConfiguration();
        if (startupConfiguration.isThrottling()) {
            proxyManager.setThrottling(true);
        }
        if (startupConfiguration.isNewSession()) {
            Session session = fileManager.createEmptySession();
            proxyManager.setRecordingSession(session);
        }
        proxyManager.start();
        // When both settings are on, only "Recording Started" is posted, since the throttling
        // message sits in the else branch.
        if (startupConfiguration.isNewSession()) {
            status("Recording Started");
        } else if (startupConfiguration.isThrottling()) {
            status("Throttling Started");
        }
        SystemProxies.applyProxies();

        if (!Licence.isLicensed()) {
            // new Timer() uses a non-daemon thread, which by itself keeps the JVM running until
            // System.exit.
            timer = new Timer();
            timer.schedule(new UnlicensedTimeoutTask(this), UNLICENSED_TIMEOUT);
        }
    }

    /**
     * Stops the proxy, puts back the system proxy settings, saves the configuration and exits.
     * force is for contexts that would otherwise ask first (unsaved sessions).
     */
    public void exit(int status, boolean force) {
        // System.exit comes last because it does not return, and it also starts the shutdown hook
        // registered in init.
        proxyManager.stop();
        SystemProxies.restore();
        saveConfig();
        System.exit(status);
    }

    public void saveConfig() {
        if (configFile == null) {
            return;
        }
        try {
            new CharlesConfigIO(this).writeConfiguration(configuration, configFile);
        } catch (FileNotFoundException e) {
            error("Could not save the configuration to " + configFile + ": " + e.getMessage());
        }
    }

    /**
     * Every call rewrites the whole configuration through saveConfig.
     */
    void handlePropertyChange() {
        saveConfig();
    }

    public CharlesConfiguration getConfiguration() {
        return configuration;
    }

    public ProxyManager getProxyManager() {
        return proxyManager;
    }

    public SessionImportManager getFileManager() {
        return fileManager;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public String getVersionName() {
        return VERSION_NAME;
    }

    public PKCS12CertificateLoader getPCKS12CertificateLoader() {
        return pkcs12CertificateLoader;
    }

    /**
     * Every tool, the plugins' last.
     */
    public List getAllTools() {
        return allTools;
    }

    /**
     * The tools of the Proxy menu; a null entry stands for a separator.
     */
    public List getProxyTools() {
        return proxyTools;
    }

    /**
     * Returns the first tool in allTools that is an instance of toolClass, subclasses included, or
     * null if none is; list order decides between two matching tools.
     */
    public CharlesTool getTool(Class toolClass) {
        for (Iterator i = allTools.iterator(); i.hasNext();) {
            CharlesTool tool = (CharlesTool) i.next();
            if (toolClass.isInstance(tool)) {
                return tool;
            }
        }
        return null;
    }
}
