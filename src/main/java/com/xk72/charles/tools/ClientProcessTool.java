/*
 * Finds which local program opened a proxied client connection by running a system tool, lsof or
 * netstat, and parsing its text output. The tool itself only supplies its name, blurb, help and a
 * ClientProcessFilter built by newFilter. Each static helper takes a ProxyEvent, builds the
 * client's "address:port" string, reads the child process's output to the end, then waits for it
 * and destroys it. Both return null on any thrown error and also when no output line matches.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.proxy.ProxyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

public class ClientProcessTool extends AbstractSimpleFilterTool {
	private static int lookupLimit = 100;

	public ClientProcessTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.ClientProcess.name"));
	}

	public KeyStroke getAccelerator() {
		return null;
	}

	protected CharlesToolFilter newFilter() {
		return new ClientProcessFilter(this);
	}

	@Override
	protected String getBlurb() {
		return ctx.getBundle().getString("tools.ClientProcess.blurb");
	}

	@Override
	protected String getHelp() {
		return ctx.getBundle().getString("tools.ClientProcess.help");
	}

	/**
	 * The lsof options ask for full command names (+c 0), numeric hosts, user ids and ports (-n,
	 * -l, -P), no portmapper lookups (-M), and field output of only the command and name fields
	 * (-F cn).
	 */
	public static String getClientProcessByLsof(ProxyEvent event) {
		String result = null;
		try {
			// The client's address and port identify the connection, so lsof lists the
			// processes holding either end of it.
			String match = event.getClientAddress().getHostAddress() + ":" + event.getClientPort();
			String[] cmd = {
					"lsof",
					"+c",
					"0",
					"-i",
					"@" + match,
					"-n",
					"-l",
					"-M",
					"-P",
					"-F",
					"cn"
			};

			Process process = Runtime.getRuntime().exec(cmd);
			// All output is read before waitFor, so the child can never stall on a full output
			// pipe while this thread waits for it to exit.
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String s = reader.readLine();
			String command = null;
			while (s != null) {
				// With -F cn lsof prints one field per line, lines starting with "c" carry the
				// command name and lines starting with "n" the socket name. The command whose
				// socket starts at the client end wins.
				if (s.startsWith("c")) {
					command = s.substring(1);
				} else if (s.startsWith("n" + match + "->")) {
					result = command;
				}
				s = reader.readLine();
			}
			reader.close();

			try {
				int sres;
				// A non-zero exit status is only logged; any command already matched is still
				// returned.
				if ((sres = process.waitFor()) != 0) {
					System.err.println("ClientExecutableTool: Exit status from lsof was: " + sres);
				}
			} catch (InterruptedException ie) {
			}
			process.destroy();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

	/**
	 * Finds the client connection in netstat's TCP listing, where the connection's local end is
	 * the client endpoint and its remote end is the proxy's own endpoint for that client.
	 */
	public static String getClientProcessByNetstat(ProxyEvent event) {
		String result = null;

		try {
			String client = event.getClientAddress().getHostAddress() + ":" + event.getClientPort();
			String server = event.getClientLocalAddress().getHostAddress() + ":" + event.getClientLocalPort();
			String[] cmd = {
					"netstat",
					"-nb",
					"-p",
					"TCP"
			};

			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String s = reader.readLine();
			while (s != null) {
				final StringTokenizer st = new StringTokenizer(s);
				final int tokenCount = st.countTokens();
				// Only lines of exactly five whitespace-separated tokens are read as connection
				// rows; the second token is the local endpoint and the third the remote.
				if (tokenCount == 5) {
					st.nextToken();
					String local = st.nextToken();
					String remote = st.nextToken();
					st.nextToken();
					st.nextToken();
					if (local.equals(client) && remote.equals(server)) {
						// the lines up to the next blank line describe the owning executable
						s = reader.readLine();
						StringBuffer buf = new StringBuffer();
						while (s != null && s.trim().length() > 0) {
							buf.append(s);
							buf.append(" ");
							s = reader.readLine();
						}
						result = buf.toString().trim();
						// One pair of enclosing brackets is removed, so "[chrome.exe]" becomes
						// "chrome.exe"; joined text such as "svc [x.exe]" keeps its brackets
						// because it does not start with "[".
						if (result.startsWith("[") && result.endsWith("]")) {
							result = result.substring(1, result.length() - 1);
						}
					}
				}
				// After the inner loop this skips the blank separator line; at end of stream
				// readLine keeps returning null, so the outer loop ends.
				s = reader.readLine();
			}
			reader.close();

			try {
				int sres;
				if ((sres = process.waitFor()) != 0) {
					System.err.println("ClientExecutableTool: Exit status from netstat was: " + sres);
				}
			} catch (InterruptedException ie) {
			}
			process.destroy();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

}
