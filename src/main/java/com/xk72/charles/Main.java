/*
 * Command-line entry point that parses arguments, then creates and initializes a context and
 * applies any stored registration. It prints a registration line or a shareware notice, starts the
 * context, and finally imports each remaining argument as a file. run fixes this order and calls
 * the protected hooks beforeInit, createContext, onContextCreated and afterStart between the
 * steps, so subclasses can change startup without reordering it.
 */
package com.xk72.charles;

import com.xk72.charles.config.RegistrationConfiguration;
import com.xk72.charles.gui.Licence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Main {
    /**
     * Arguments other than -config, its value and -headless, kept in command-line order. They are
     * filled by parseArguments and imported at the end of run.
     */
    private List fileArguments;
    protected boolean headless;

    protected Main() {
    }

    private void parseArguments(String[] stringArray) {
        this.fileArguments = new ArrayList();
        // A manual index is used because -config also consumes the next argument. For example,
        // "-config cfg.xml s1" sets charles.config to cfg.xml and leaves only s1 as a file.
        int n = 0;
        while (n < stringArray.length) {
            if (stringArray[n].equals("-config")) {
                // A trailing -config with no path ends the process with status 1.
                if (n + 1 >= stringArray.length) {
                    System.err.println("Invalid command line arguments: -config must be followed by the path to a config file");
                    System.exit(1);
                    return;
                }
                System.setProperty("charles.config", stringArray[++n]);
            } else if (stringArray[n].equals("-headless")) {
                this.headless = true;
            } else {
                this.fileArguments.add(stringArray[n]);
            }
            ++n;
        }
    }

    protected CharlesContext createContext() {
        return new ConsoleContext(this);
    }

    public static void main(String[] stringArray) {
        Main main = new Main();
        main.run(stringArray);
    }

    protected final void run(String[] stringArray) {
        this.parseArguments(stringArray);
        this.beforeInit();
        // The context must exist and be initialized before its configuration can supply
        // registration data.
        CharlesContext charlesContext = this.createContext();
        charlesContext.init();
        RegistrationConfiguration registrationConfiguration = charlesContext.getConfiguration().getRegistrationConfiguration();
        String string = registrationConfiguration.getName();
        String string2 = registrationConfiguration.getKey();
        // Registration is attempted only when both name and key are non-null and non-empty.
        if (string != null && string2 != null && string.length() > 0 && string2.length() > 0) {
            Licence.register(string, string2);
        }
        this.onContextCreated(charlesContext);
        // Checked after the registration attempt, so a valid stored key skips the shareware
        // notice.
        if (!Licence.isRegistered()) {
            this.showSharewareNotice();
        } else {
            this.showRegistration();
        }
        this.afterStart(charlesContext);
        charlesContext.start();
        // An IOException from one file is printed and the loop moves on, so later files are still
        // imported.
        Iterator iterator = this.fileArguments.iterator();
        while (iterator.hasNext()) {
            String string3 = (String)iterator.next();
            try {
                charlesContext.getFileManager().importFile(new File(string3));
                continue;
            }
            catch (IOException iOException) {
                System.err.println(iOException);
            }
        }
    }

    protected void beforeInit() {
    }

    protected void onContextCreated(CharlesContext charlesContext) {
    }

    protected void afterStart(CharlesContext charlesContext) {
    }

    protected void showRegistration() {
        System.out.println(new StringBuffer().append("Registered to: ").append(Licence.getRegisteredName()).toString());
    }

    protected void showSharewareNotice() {
        System.out.println("Charles is shareware. If you continue using Charles you must pay the shareware fee.");
        try {
            // Blocks startup for about ten seconds. An interrupt ends the wait early and is
            // ignored.
            Thread.sleep(10123L);
        }
        catch (InterruptedException interruptedException) {
        }
    }
}
