package com.xk72.charles;

import com.xk72.charles.export.PcapSessionImporter;
import com.xk72.charles.export.SessionSazImporter;
import com.xk72.charles.export.SessionTraceImporter;
import com.xk72.charles.export.HarSessionImporter;
import com.xk72.charles.export.SerializedSessionImporter;
import com.xk72.charles.export.XmlSessionImporter;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

/**
 * Responsible for file management within Charles - opening existing session files and importing other
 * formats.
 */
public final class SessionImportManager {
	/**
	 * Stays null until the first listener registers; every read or write of it holds this object's
	 * lock.
	 */
	private List listeners; 
	
	public final Action openAction;
	public final Action importAction;

	ExtensionFileFilter sessionFileFilter;
	ExtensionFileFilter serFileFilter;
	ExtensionFileFilter amfFileFilter;
	ExtensionFileFilter jsonFileFilter;
	ExtensionFileFilter traceFileFilter;
	ExtensionFileFilter xmlFileFilter;
	ExtensionFileFilter harFileFilter;
	ExtensionFileFilter sazFileFilter;
	ExtensionFileFilter pcapFileFilter;

	public SessionImportManager() {
		// Actions
		openAction = new CharlesFileManagerClosure(this, "Open...", "Opens a previously saved Session");
		importAction = new CharlesFileManagerClosure2(this, "Import...", "Import files into a Charles session");

		// File extension filters
		sessionFileFilter = new ExtensionFileFilter();
		sessionFileFilter.addExtension("chls");
		sessionFileFilter.setDescription("Charles Session File");

		serFileFilter = new ExtensionFileFilter();
		serFileFilter.addExtension("ser");
		serFileFilter.setDescription("Legacy Charles Session File");

		amfFileFilter = new ExtensionFileFilter();
		amfFileFilter.addExtension("amf");
		amfFileFilter.addExtension("amf0");
		amfFileFilter.addExtension("amf3");
		amfFileFilter.setDescription("AMF Dumps");

		jsonFileFilter = new ExtensionFileFilter();
		jsonFileFilter.addExtension("json");
		jsonFileFilter.setDescription("JSON Dumps");

		traceFileFilter = new ExtensionFileFilter();
		traceFileFilter.addExtension("trace");
		traceFileFilter.setDescription("HTTP Trace Files");

		xmlFileFilter = new ExtensionFileFilter();
		xmlFileFilter.addExtension("xml");
		xmlFileFilter.setDescription("XML Session File");
		
		harFileFilter = new ExtensionFileFilter();
		harFileFilter.addExtension("har");
		harFileFilter.setDescription("HTTP Archive");
		
		sazFileFilter = new ExtensionFileFilter();
		sazFileFilter.addExtension("saz");
		sazFileFilter.setDescription("Fiddler session");

		pcapFileFilter = new ExtensionFileFilter();
		pcapFileFilter.addExtension("pcap");
		pcapFileFilter.setDescription("Libpcap Files");
	}

	/**
	 * Registers a listener to be told about sessions created or loaded by this class.
	 * @param listener
	 */
	public final synchronized void addListener(SessionListener listener) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		listeners.add(listener);
	}		

	private synchronized void removeListener(SessionListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * @param session now opened
	 */
	private void notifyOpened(Session session) {
		List listenerCopy = null;
		// Snapshot the listeners under the lock, then call them outside it, so a listener that
		// adds or removes listeners cannot disturb the iteration or hold the lock during its
		// callback.
		synchronized (this) {
			if (listeners != null) {
				listenerCopy = new ArrayList(listeners);
			}
		}
		if (listenerCopy != null) {
			for (Iterator i = listenerCopy.iterator(); i.hasNext(); ) {
				((SessionListener) i.next()).onSessionOpened(session);
			}
		}
	}

	/**
	 * @param session now imported
	 * @param file the file which was imported
	 */
	private void notifyFileImported(Session session, File file) {
		List listenerCopy = null;
		synchronized (this) {
			if (listeners != null) {
				listenerCopy = new ArrayList(listeners);
			}
		}
		if (listenerCopy != null) {
			for (Iterator i = listenerCopy.iterator(); i.hasNext(); ) {
				((SessionListener) i.next()).onFileImported(session, file);
			}
		}
	}

	/**
	 * @param session now created
	 */
	private void notifyCreated(Session session) {
		List listenerCopy = null;
		synchronized (this) {
			if (listeners != null) {
				listenerCopy = new ArrayList(listeners);
			}
		}
		if (listenerCopy != null) {
			for (Iterator i = listenerCopy.iterator(); i.hasNext(); ) {
				((SessionListener) i.next()).onSessionCreated(session);
			}
		}
	}

	/**
	 * @param session now opened
	 */
	private void notifyLoaded(Session session) {
		// Same as notifyOpened: listeners receive onSessionOpened for a loaded session.
		List listenerCopy = null;
		synchronized (this) {
			if (listeners != null) {
				listenerCopy = new ArrayList(listeners);
			}
		}
		if (listenerCopy != null) {
			for (Iterator i = listenerCopy.iterator(); i.hasNext(); ) {
				((SessionListener) i.next()).onSessionOpened(session);
			}
		}
	}

	/**
	 * @param session now opened
	 * @param file imported
	 */
	private void notifyFileOpened(Session session, File file) {
		// Same as notifyFileImported: listeners receive onFileImported with the file that was
		// opened.
		List listenerCopy = null;
		synchronized (this) {
			if (listeners != null) {
				listenerCopy = new ArrayList(listeners);
			}
		}
		if (listenerCopy != null) {
			for (Iterator i = listenerCopy.iterator(); i.hasNext(); ) {
				((SessionListener) i.next()).onFileImported(session, file);
			}
		}
	}

	/**
	 * @return a new empty session object
	 */
	public final Session createEmptySession() {
		Session session = new Session();
		notifyCreated(session);
		return session;
	}

	/**
	 * Imports each file into its own session; raw, AMF and JSON files are gathered into one session.
	 * @param files
	 * @throws IOException
	 */
	private void importFiles(File[] files) throws IOException {
		// AMF, JSON and unrecognised files share this one session, created lazily by the first
		// such file and announced once after the loop; every other format gets its own session and
		// is announced immediately.
		Session importedRawFilesSession = null;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Filters are tried in this order and the first match wins, so a file accepted by two
			// filters goes to the earlier branch.
			if (amfFileFilter.accept(file)) {
				importedRawFilesSession = importAmfFile(file, importedRawFilesSession);
			} else if (traceFileFilter.accept(file)) {
				Session traceSession = importTraceFile(file, null);
				notifyLoaded(traceSession);
			} else if (jsonFileFilter.accept(file)) {
				importedRawFilesSession = importJsonFile(file, importedRawFilesSession);
			} else if (xmlFileFilter.accept(file)) {
				// Files ending in "xml" are read by the XML importer, despite the method name.
				Session xmlSession =  importSerFile(file, null);
				notifyFileOpened(xmlSession, file);
			} else if (harFileFilter.accept(file)) {
				Session harSession =  importHarFile(file, null);
				notifyFileOpened(harSession, file);
			} else if (sazFileFilter.accept(file)) {
				Session sazSession =  importSazFile(file, null);
				notifyFileOpened(sazSession, file);
			} else if (sessionFileFilter.accept(file) || serFileFilter.accept(file)) {
				Session serializedSession = importSessionFile(file);
				notifyFileOpened(serializedSession, file);
			} else if (pcapFileFilter.accept(file)) {
				Session pcapSession =  importPcapFile(file, null);
				notifyLoaded(pcapSession);
			} else {
				// Anything without a recognised extension becomes a single raw transaction with no
				// Content-Type.
				importedRawFilesSession = importRawFile(file, importedRawFilesSession);
			}
		}
		// Stays null when no AMF, JSON or raw file was given, and then no extra notification is
		// sent.
		if (importedRawFilesSession != null) {
			notifyLoaded(importedRawFilesSession);
		}
	}
	
	public final void importFileList(List files) throws IOException {
		// The list must contain only File objects, or the array copy throws ArrayStoreException.
		importFiles((File[]) files.toArray(new File[files.size()]));
	}

	/**
	 * Imports all the files into a single new session.
	 * @param files
	 * @throws IOException
	 */
	private void importFilesIntoNewSession(File[] files) throws IOException {
		// Unlike importFiles, every file feeds one session and listeners are notified exactly
		// once, even for an empty array.
		Session session = new Session();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (amfFileFilter.accept(file)) {
				importAmfFile(file, session);
			} else if (traceFileFilter.accept(file)) {
				// The trace and pcap importers are passed the target session and their result is
				// also merged with addSession; the serialized importer gets no target, so its
				// result is merged afterwards.
				Session traceSession = importTraceFile(file, session);
				session.addSession(traceSession);
			} else if (jsonFileFilter.accept(file)) {
				importJsonFile(file, session);
			} else if (xmlFileFilter.accept(file)) {
				importSerFile(file, session);
			} else if (harFileFilter.accept(file)) {
				importHarFile(file, session);
			} else if (sazFileFilter.accept(file)) {
				importSazFile(file, session);
			} else if (sessionFileFilter.accept(file) || serFileFilter.accept(file)) {
				Session serializedSession = importSessionFile(file);
				session.addSession(serializedSession);
			} else if (pcapFileFilter.accept(file)) {
				Session pcapSession =  importPcapFile(file, session);
				session.addSession(pcapSession);
			} else {
				importRawFile(file, session);
			}
		}
		notifyLoaded(session);
	}

	public final void importFile(File file) throws IOException {
		importFiles(new File[] {file});
	}
	
	/**
	 * @param file
	 * @return a Session deserialized from the specified file
	 * @throws IOException
	 */
	private static Session importSessionFile(File file) throws IOException {
		return new SerializedSessionImporter().importSession(file, null);
	}

	/**
	 * Imports an AMF dump file as a Transaction
	 * @param file The file to import
	 * @param session the Session to add to, or null to create a new one
	 * @return the Session containing the "imported" Transaction
	 * @throws IOException
	 */
	private Session importAmfFile(File file, Session session) throws IOException {
		// A null session means start a new one; callers chain the returned session into the next
		// call.
		if (session == null) {
			session = new Session();
		}
		addFileAsTransaction(file, "application/x-amf", session);
		return session;
	}

	/**
	 * Imports a JSON dump file as a Transaction
	 * @param file The file to import
	 * @param session the Session to add to, or null to create a new one
	 * @return the Session containing the "imported" Transaction
	 * @throws IOException
	 */
	private Session importJsonFile(File file, Session session) throws IOException {
		if (session == null) {
			session = new Session();
		}
		addFileAsTransaction(file, "text/json", session);
		return session;
	}

	/**
	 * Imports a general data file as a Transaction
	 * @param file The file to import
	 * @param session the Session to add to, or null to create a new one
	 * @return the Session containing the "imported" Transaction
	 * @throws IOException
	 */
	final Session importRawFile(File file, Session session) throws IOException {
		if (session == null) {
			session = new Session();
		}
		addFileAsTransaction(file, null, session);
		return session;
	}

	/**
	 * @param file the file whose contents become the response body
	 * @param string the response Content-Type, or null for none
	 * @param session the Session to add the Transaction to
	 * @throws IOException
	 */
	private void addFileAsTransaction(File file, String string, Session session) throws IOException {
		// The whole file is read into memory before the transaction is built; a read failure
		// propagates and adds nothing to the session.
		byte[] content = readFileBytes(file);

		Transaction transaction = new Transaction();
		// Imported files show under the host "Imported" with the file name as the path, for
		// example "/dump.amf".
		transaction.setHost("Imported");
		transaction.setPath("/" + file.getName());
		transaction.setStatus(80);
		// All four timestamps use the file's modification time, so the transaction shows zero
		// duration.
		transaction.setStartTime(file.lastModified());
		transaction.setRequestTime(file.lastModified());
		transaction.setResponseTime(file.lastModified());
		transaction.setEndTime(file.lastModified());
		HttpFields responseHeader = new HttpFields();
		// A null type leaves the response header empty rather than adding an empty Content-Type.
		if (string != null) {
			responseHeader.addField("Content-Type", string);
		}
		transaction.setResponseHeader(responseHeader);
		transaction.setResponseBody(content);

		session.addTransaction(transaction);
	}

	/**
	 * @param file
	 * @return bytes
	 * @throws IOException
	 */
	private static byte[] readFileBytes(File file) throws IOException {
		// The file length is only a sizing hint; files over Integer.MAX_VALUE bytes wrap to a
		// negative capacity when cast to int.
		ByteArrayOutputStream tmp = new ByteArrayOutputStream((int) file.length());
		FileInputStream fis = new FileInputStream(file);
		StreamUtil.copy(fis, tmp);
		// The stream is closed only if the copy succeeds.
		fis.close();
		return tmp.toByteArray();
	}

	static Session importTraceFile(File file, Session session) throws IOException {
		SessionTraceImporter importer = new SessionTraceImporter();
		return importer.importSession(file, session);
	}
	
	/**
	 * @param file
	 * @param session if non-null, transactions are added to this session, otherwise a new session is created
	 * @return the imported session
	 * @throws IOException
	 */
	static Session importSerFile(File file, Session session) throws IOException {
		XmlSessionImporter importer = new XmlSessionImporter();
		return importer.importSession(file, session);	
	}
	
	static Session importHarFile(File file, Session session) throws IOException {
		HarSessionImporter importer = new HarSessionImporter();
		return importer.importSession(file, session);	
	}

	static Session importSazFile(File file, Session session) {
		SessionSazImporter importer = new SessionSazImporter();
		return importer.importSession(file, session);	
	}

	static Session importPcapFile(File file, Session session) throws IOException {
		PcapSessionImporter importer = new PcapSessionImporter();
		return importer.importSession(file, session);	
	}

	// Called from the open and import actions
	static void access$1200(SessionImportManager sessionImportManager, File[] files) throws IOException {
		sessionImportManager.importFiles(files);
	}

	/**
	 * Lets the import action merge all the selected files into one new session.
	 */
	static void access$1300(SessionImportManager sessionImportManager, File[] files) throws IOException {
		sessionImportManager.importFilesIntoNewSession(files);
	}
}
