/*
 * Shows a recorded session as a split pane, with a tabbed navigator on one side and a view panel
 * for the chosen node on the other. The navigator tabs hold a structure tree and a sequence
 * navigator, which is a tree or a table depending on the sequence layout setting, with a keyword
 * filter underneath. Both constructors store the session and call init, which wires the listeners,
 * builds both navigators and restores the saved tab and divider. Once switchActions has stored the
 * shared SettingsFormHost, the selection in the active navigator decides which transaction actions
 * are delegated. Subclasses decide how nodes are shown through viewModelNode and viewModelNodes,
 * and install viewers through setCurrentViewPanel.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.export.SerializedSessionExporter;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.lib.SettingsFormHost;
import com.xk72.charles.gui.lib.DelegatingAction;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.navigator.TableNavigator;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.gui.session.actions.ExportSessionAction;
import com.xk72.charles.gui.session.actions.FindSessionAction;
import com.xk72.charles.gui.session.list.AbstractNodeList;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.session.popups.HostPopupMenu;
import com.xk72.charles.gui.session.popups.MultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.PathPopupMenu;
import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.gui.session.tables.SequenceTableModel;
import com.xk72.charles.gui.session.tables.SequenceTableNavigator;
import com.xk72.charles.gui.session.trees.SessionSequenceTreeBuilder;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.gui.session.trees.SessionTreeView;
import com.xk72.charles.gui.session.trees.SequenceTreeNavigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.gui.transaction.frames.BaseViewFrame;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeListener;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Abstract because subclasses supply viewModelNode and viewModelNodes; the NodeSelector side lets
 * callers select a node through whichever navigator tab is showing.
 */
public abstract class AbstractSessionFrame extends SavableJPanel implements NodeSelector
{
	/**
	 * These titles also label the two view menu items; the structure tab is added first (index 0)
	 * and the sequence tab second (index 1), and every index test in this class relies on that
	 * order.
	 */
	private static final String sequenceTabTitle = "Sequence";
	private static final String structureTabTitle = "Structure";
	/**
	 * Divider locations are stored separately per split orientation, so switching layouts restores
	 * the location last used for that orientation.
	 */
	private static final String dividerLocationHorizontalKey = "SessionFrame.splitPlane.dividerLocation.horizontal";
	private static final String dividerLocationVerticalKey = "SessionFrame.splitPlane.dividerLocation.vertical";
	/**
	 * Read back in init to restore the tab; only the exact strings "Structure" and "Sequence"
	 * select a tab.
	 */
	private static final String navTabsModeKey = "SessionFrame.navTabs.mode";

	/**
	 * Read with a default of false into sequenceFilterRegex.
	 */
	private static String filterRegexKey = "sequence.filterRegex";

	/**
	 * Read with a default of 0 and passed to setMaxSize on the sequence navigator's node list.
	 */
	private static String maxTransactionsKey = "sequence.maxTransactions";

	private static String selectLabel = "Select";

	/**
	 * Seeded from the configuration's auto-scroll flag in createSequencePanel.
	 */
	boolean autoScrollSequence;
	boolean sequenceFilterRegex;
	boolean temporarilyDisableAutoScrollSequence;
    protected CharlesContext ctx;
    private String name;
    /**
     * Replaced only through setCurrentViewPanel and dropped by clearViewer.
     */
    private BaseViewFrame currentViewPanel;
    protected Session session;

    /**
     * structureNav backs tab 0 and sequenceNav backs tab 1; sequenceNav is replaced whenever the
     * sequence layout no longer matches its type.
     */
    private Navigator structureNav;
	Navigator sequenceNav;
    JTabbedPane navTabs;
	/**
	 * Holds the layout setting last applied by applyOrientation (0 means side by side), not a
	 * JSplitPane constant.
	 */
	private int orientation;
    private JPanel rightPanel;
    JSplitPane splitPane;
	/**
	 * Stays null until switchActions runs, so switchViewPanelActions, switchSelectionActions and
	 * setCurrentViewPanel all need switchActions to have been called first.
	 */
	protected SettingsFormHost actionSwitchboard;
	/**
	 * Number of view menu items that belong to this frame; anything past this count was added by
	 * the current view panel.
	 */
	private int viewMenuItemCount;
	JTextField sequenceKeywordFilter;
	JTextArea sequenceHelp;

	/**
	 * Reset to null by clearViewer.
	 */
	List selectedNodes;

	/**
	 * Reads the active navigator's selection when the action fires, not when it was enabled, so
	 * switching tabs in between changes what gets repeated.
	 */
	private Action repeatTransactionAction = new AbstractAction("Repeat")
	{
		public void actionPerformed(ActionEvent evt)
		{
			List list = activeNavigator().getSelectedValues();
			Action action = new RepeatAction(toModelNodeArray(list));
			action.actionPerformed(evt);
		}
	};

	private Action advancedRepeatTransactionAction = new AbstractAction("Advanced Repeat...")
	{
		public void actionPerformed(ActionEvent evt)
		{
			List list = activeNavigator().getSelectedValues();
			new AdvancedRepeatAction(toModelNodeArray(list)).actionPerformed(evt);
		}
	};

	/**
	 * A fresh closure is built on each invocation with this frame and the label, and handles the
	 * event.
	 */
	private Action editTransactionAction = new AbstractAction("Edit")
	{
		public void actionPerformed(ActionEvent evt)
		{
			new AbstractSessionFrameClosure3(AbstractSessionFrame.this, "Edit").actionPerformed(evt);
		}
	};

	private Action validateTransactionAction = new AbstractAction("Validate")
	{
		public void actionPerformed(ActionEvent evt)
		{
			List list = activeNavigator().getSelectedValues();
			new ValidateAction(toModelNodeArray(list)).actionPerformed(evt);
		}
	};

	/**
	 * Incremented by startSequenceFilter before each filter thread starts, so every thread
	 * receives a distinct, increasing number.
	 */
	int sequenceFilterSequence;

	/**
	 * The same three listener instances are attached to the structure navigator and to every
	 * sequence navigator created.
	 */
	private final MouseAdapter doubleClickMouseAdapter = new TransactionClickListener(this);

	private final MouseAdapter popupMouseAdapter = new PopupMouseListener(this);

	private final KeyAdapter keyAdapter = new DeleteKeyListener(this);

	private JScrollPane sequenceNavPanel;

	/**
	 * Registered on the session's descendants in init.
	 */
	private ModelNodeListener selectionListener = new NodeSelectionListener(this);

	/**
	 * A null file is rejected before any state is set. setFile runs before init, so no save action
	 * exists yet to relabel; init then picks the label from getFile.
	 */
	public AbstractSessionFrame(Session session, File file)
	{
		if(file == null)
		{
			throw new NullPointerException("File is null");
		}
        ctx = CharlesContext.getInstance();
		this.session = session;
		setFile(file);
        init();
    }

	/**
	 * setName fires the name property change and sets the title before init builds the UI.
	 */
	public AbstractSessionFrame(Session session, String sessionName)
	{
        ctx = CharlesContext.getInstance();
		this.session = session;
		setName(sessionName);
        init();
    }

	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
	 * Order matters here: createSequenceNav must run before createSequencePanel, which reads
	 * sequenceNav's source and wraps its component. navTabs and sequenceNavPanel must both exist
	 * before applyOrientation, which reads the selected tab and may swap the viewport view.
	 */
	protected void init()
	{
		session.addModelDescendantListener(selectionListener);

        // frame is simply this; the body reaches every field through it.
        final AbstractSessionFrame frame = this;
		UserInterfaceConfiguration userInterfaceConfiguration;
        (userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration()).addPropertyChangeListener("sessionNavSequenceLayout", new FrameRefreshListener(frame));
        userInterfaceConfiguration.addPropertyChangeListener("sessionNavStructureLayout", new FrameRefreshListener(frame));

		// Horizontal is only the starting orientation; applyOrientation sets the real one from the
		// layout settings.
		frame.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		frame.add(frame.splitPane, BorderLayout.CENTER);

        AbstractSessionFrame self;
        TreeNavigator t;
		(t = new SessionTreeView(new SessionStructureTreeBuilder((self = frame).session))).addChangeListener(new NavigatorChangeListener(self));
		(self.structureNav = t).getComponent().addMouseListener(self.doubleClickMouseAdapter);
		frame.structureNav.getComponent().addMouseListener(self.popupMouseAdapter);
		frame.structureNav.getComponent().addKeyListener(self.keyAdapter);

		frame.createSequenceNav();
        JPanel panel = frame.createSequencePanel(userInterfaceConfiguration);

        frame.navTabs = new JTabbedPane(JTabbedPane.TOP);
        JScrollPane scrollPane = new JScrollPane(frame.structureNav.getComponent());
		frame.navTabs.add(structureTabTitle, scrollPane);
		frame.navTabs.add(sequenceTabTitle, panel);
		frame.splitPane.add(frame.navTabs);

		String tmpMode;
		// A missing or unrecognised mode leaves the first added tab, structure, selected, which is
		// Swing's default for a tabbed pane.
		if((tmpMode = (String) userInterfaceConfiguration.getProperty(navTabsModeKey)) != null)
		{
			if(tmpMode.equals("Structure"))
			{
				frame.navTabs.setSelectedIndex(0);
			}
			else if(tmpMode.equals("Sequence"))
			{
				frame.navTabs.setSelectedIndex(1);
			}
		}

		frame.rightPanel = new JPanel();
        frame.rightPanel.setLayout(new BorderLayout());
		frame.splitPane.add(frame.rightPanel);

		// The divider listener is added only after the saved location has been restored, so that
		// restore is not reported to it.
		frame.applyOrientation();
	    frame.splitPane.validate();
	    frame.splitPane.addPropertyChangeListener("dividerLocation", new PaneDividerListener(frame, userInterfaceConfiguration));

	    frame.navTabs.addChangeListener(new NavTabsListener(frame, userInterfaceConfiguration));

		// The label is fixed when the action is created; setFile later renames it to "Save
		// Session" or "Save Session...".
		setSaveAction(new AbstractAction(getFile() != null ? "Save" : "Save...")
		{
			public void actionPerformed(ActionEvent e)
			{
				save(false);
			}
		});

		setSaveAsAction(new AbstractAction("Save As...")
		{
			public void actionPerformed(ActionEvent e)
			{
				save(true);
			}
		});

		setCloseAction(new AbstractAction("Close")
		{
			public void actionPerformed(ActionEvent event)
			{
				close();
			}
		});
	}

	@Override
	protected boolean isPromptToSave()
	{
		return ctx.getConfiguration().getUserInterfaceConfiguration().isPromptToSaveSessions();
	}

	/**
	 * If this session is the one being recorded into, recording is detached before the panel
	 * closes.
	 */
	@Override
	protected boolean close()
	{
		if(ctx.getProxyManager().getRecordingSession() == session)
		{
			ctx.getProxyManager().setRecordingSession((Session) null);
		}
		return super.close();
	}

	/**
	 * Binds clear, export and find to this session, adds the two tab items to the view menu, then
	 * refreshes view-panel actions and selection actions.
	 */
	public void switchActions(SettingsFormHost sh)
	{
		super.switchActions(sh);

		final SettingsFormHost actionSwitchboard = sh;

		actionSwitchboard.findPanel("clear").setDelegate(new AbstractSessionFrameClosure8(this));

		actionSwitchboard.findPanel("export").setDelegate(new ExportSessionAction(session));

		actionSwitchboard.findPanel("find").setDelegate(new FindSessionAction());

		SwitchingMenu menu = actionSwitchboard.findMenu("view");
		JMenuItem menuItem = menu.add(new AbstractAction(structureTabTitle)
		{
			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e)
			{
				navTabs.setSelectedIndex(0);
			}
		});
		// Uses the platform's menu shortcut modifier, so 9 selects the structure tab and 0 selects
		// the sequence tab.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_9, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem = menu.add(new AbstractAction(sequenceTabTitle)
		{
			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e)
			{
				navTabs.setSelectedIndex(1);
			}
		});
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.addSeparator();

		// Stored before the two calls below, which both read the field.
		this.actionSwitchboard = actionSwitchboard;

		// Counted after the separator, so the tab items and separator survive each
		// switchViewPanelActions pass.
		viewMenuItemCount = menu.getItemCount();
		switchViewPanelActions();

		switchSelectionActions();
	}

	/**
	 * Nothing is changed when applySettings returns false for this frame.
	 */
	private void switchViewPanelActions()
	{
		if(!actionSwitchboard.applySettings(this))
		{
			return;
		}

		// drop the view menu items added by the previous view panel
		SwitchingMenu menu = actionSwitchboard.findMenu("view");
		// Always removes the item at the same index; for example, with a count of 5 and 8 items,
		// indexes 5, 6 and 7 go in three passes.
		while(menu.getItemCount() > viewMenuItemCount)
		{
			menu.remove(viewMenuItemCount);
		}

		BaseViewFrame panel;
		if((panel = getCurrentViewPanel()) != null)
		{
			panel.switchActions(actionSwitchboard);
		}
	}

	/**
	 * The array is presized to the list; a null list fails on size(), and an element that is not a
	 * ModelNode makes toArray throw ArrayStoreException.
	 */
	public static ModelNode[] toModelNodeArray(List nodes)
	{
		ModelNode[] modelNodes = new ModelNode[nodes.size()];
		modelNodes = (ModelNode[]) nodes.toArray(modelNodes);
		return modelNodes;
	}

	/**
	 * Any non-null selection, even an empty list, enables repeat, advanced repeat and validate.
	 * Edit is enabled only when at least one selected node is a Transaction, and a null selection
	 * disables all four.
	 */
	protected void switchSelectionActions()
	{
		if(!actionSwitchboard.applySettings(this))
		{
			return;
		}

		DelegatingAction openTransactionAction = actionSwitchboard.findPanel("repeatTransactionAction");
		DelegatingAction advancedRepeatTransactionAction = actionSwitchboard.findPanel("advancedRepeatTransactionAction");
		DelegatingAction editTransactionAction = actionSwitchboard.findPanel("editTransactionAction");
		DelegatingAction validateTransactionAction = actionSwitchboard.findPanel("validateTransactionAction");

		List list = activeNavigator().getSelectedValues();
		if(list != null)
		{
			boolean includeTransactions = false;

			openTransactionAction.setDelegate(this.repeatTransactionAction);
			advancedRepeatTransactionAction.setDelegate(this.advancedRepeatTransactionAction);
			validateTransactionAction.setDelegate(this.validateTransactionAction);

			// Stops at the first Transaction; for a selection of Host, Transaction, Path the loop
			// ends at i = 1.
			for(int i = 0; i < list.size(); i++)
			{
				if(list.get(i) instanceof Transaction)
				{
					includeTransactions = true;
					break;
				}
			}

			if(includeTransactions)
			{
				editTransactionAction.setDelegate(this.editTransactionAction);
			}
			else
			{
				editTransactionAction.setDelegate(null);
			}
		}
		else
		{
			openTransactionAction.setDelegate(null);
			advancedRepeatTransactionAction.setDelegate(null);
			editTransactionAction.setDelegate(null);
			validateTransactionAction.setDelegate(null);
		}
	}

	public boolean isDirty()
	{
		return session.isDirty();
	}

	public void setDirty(boolean dirty)
	{
		session.setDirty(dirty);
	}

	/**
	 * Derives the name by cutting at the last dot: "capture.v2.chls" becomes "capture.v2",
	 * "capture" stays whole, and ".chls" gives an empty name. A null file keeps the current name.
	 */
	public void setFile(File file)
	{
		super.setFile(file);
		if(file != null)
		{
			String name;
			int offset;
			if((offset = (name = file.getName()).lastIndexOf(".")) != -1)
			{
				setName(name.substring(0, offset));
			}
			else
			{
				setName(name);
			}
		}
		if(getSaveAction() != null)
		{
			getSaveAction().putValue("Name", file != null ? "Save Session" : "Save Session...");
		}
	}

	public String getName()
	{
		return name;
	}

	/**
	 * A change event is attempted when the references differ or either name is null. The title is
	 * refreshed on every call, even for an unchanged name, which updateName relies on.
	 */
	public void setName(String name)
	{
		String oldName = this.name;
		this.name = name;
		if(oldName != name
			|| oldName == null
			|| name == null
			|| !oldName.equals(name))
		{
			firePropertyChange("name", oldName, name);
		}
		setTitleFromName(name);
	}

	/**
	 * The " *" suffix marks the session being recorded into; for example "demo" is shown as "demo
	 * *".
	 */
	protected void setTitleFromName(String name)
	{
		if(name != null)
		{
			boolean active = ctx.getProxyManager().getRecordingSession() == session;
			setTitle(name + (active ? " *" : ""));
		}
		else
		{
			setTitle(null);
		}
	}

	/**
	 * Re-applies the current name only to refresh the title, for instance after the recording
	 * session changes.
	 */
	public void updateName()
	{
		setName(name);
	}

	/**
	 * The extension is added only when the name has no dot at all: "trace" becomes "trace.chls" in
	 * the same directory, while "trace.txt" and ".hidden" are returned unchanged.
	 */
	protected File approveFile(File file)
	{
		String name;
		int offset;
		if((offset = (name = file.getName()).lastIndexOf(".")) == -1)
		{
			return new File(file.getParentFile(), name + "." + "chls");
		}
		return file;
	}

	/**
	 * Adds a filter for the chls extension to the chooser returned by the factory.
	 */
	protected JFileChooser fileChooser()
	{
		JFileChooser fc = FileChooserFactory.getFileChooser();
		ExtensionFileFilter f;
		(f = new ExtensionFileFilter()).addExtension("chls");
		f.setDescription("Charles Session File");
		fc.addChoosableFileFilter(f);
		return fc;
	}

	/**
	 * Builds the same listeners, navigators, tabs and split pane as init, without registering the
	 * session listener or creating the save and close actions.
	 */
	private void initLayout()
	{
		UserInterfaceConfiguration userInterfaceConfiguration;
		(userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration())
				.addPropertyChangeListener("sessionNavSequenceLayout", new FrameRefreshListener(this));

		userInterfaceConfiguration.addPropertyChangeListener("sessionNavStructureLayout", new FrameRefreshListener(this));

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		add(splitPane, BorderLayout.CENTER);

		TreeNavigator t;
		(t = new SessionTreeView(new SessionStructureTreeBuilder(session))).addChangeListener(new NavigatorChangeListener(this));
		(structureNav = t).getComponent().addMouseListener(this.doubleClickMouseAdapter);
		structureNav.getComponent().addMouseListener(this.popupMouseAdapter);
		structureNav.getComponent().addKeyListener(this.keyAdapter);

		createSequenceNav();

		JPanel panel = createSequencePanel(userInterfaceConfiguration);

		navTabs = new JTabbedPane(JTabbedPane.TOP);
		JScrollPane scrollPane = new JScrollPane(structureNav.getComponent());
		navTabs.add(structureTabTitle, scrollPane);
		navTabs.add(sequenceTabTitle, panel);
		splitPane.add(navTabs);

		String mode;
		if((mode = (String) userInterfaceConfiguration.getProperty(navTabsModeKey)) != null)
		{
			if(mode.equals("Structure"))
			{
				navTabs.setSelectedIndex(0);
			}
			else if(mode.equals("Sequence"))
			{
				navTabs.setSelectedIndex(1);
			}
		}

		rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		splitPane.add(rightPanel);

		applyOrientation();
		splitPane.validate();

	    splitPane.addPropertyChangeListener("dividerLocation", new PaneDividerListener(this, userInterfaceConfiguration));

		navTabs.addChangeListener(new NavTabsListener(this, userInterfaceConfiguration));
	}

	/**
	 * Layout 0 requires a tree navigator and any other value requires a table navigator; only a
	 * mismatch rebuilds it, and the new component is placed into the existing scroll pane.
	 */
	private void refreshSequenceNav()
	{
		boolean recreate = false;

		UserInterfaceConfiguration userInterfaceConfiguration;
		if((userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration()).getSessionNavSequenceLayout() == 0)
		{
			recreate = !(sequenceNav instanceof SequenceTreeNavigator);
		}
		else
		{
			recreate = !(sequenceNav instanceof SequenceTableNavigator);
		}

		if(recreate)
		{
			createSequenceNav();
			sequenceNavPanel.setViewportView(sequenceNav.getComponent());
		}
	}

	/**
	 * Each call builds a new navigator with its own AutoScrollSelector and attaches the shared
	 * listeners to the new component. In table layout, getColumn throws IllegalArgumentException
	 * if the table has no "Info" column.
	 */
	private void createSequenceNav()
	{
		AutoScrollSelector selector = new AutoScrollSelector(this);

		UserInterfaceConfiguration userInterfaceConfiguration;
		if((userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration()).getSessionNavSequenceLayout() == 0)
		{
			SessionSequenceTreeBuilder builder = new SessionSequenceTreeBuilder(session, selector);
			sequenceNav = new SequenceTreeNavigator(builder);
		}
		else
		{
			SequenceTableModel tm = new SequenceTableModel(session, selector);
			TableNavigator tableNav = new SequenceTableNavigator(tm);
			sequenceNav = tableNav;
			JTable table;
			(table = (JTable) tableNav.getComponent()).addMouseListener(new CellValuePopupListener(table.getColumn("Info").getModelIndex()));
		}

		sequenceNav.addChangeListener(new NavigatorChangeListener(this));
		sequenceNav.getComponent().addMouseListener(doubleClickMouseAdapter);
		sequenceNav.getComponent().addMouseListener(popupMouseAdapter);
		sequenceNav.getComponent().addKeyListener(keyAdapter);
	}

	/**
	 * Same wiring as the structure navigator built in init.
	 */
	private void createStructureNav()
	{
		TreeNavigator t;
		(t = new SessionTreeView(new SessionStructureTreeBuilder(session))).addChangeListener(new NavigatorChangeListener(this));
		structureNav = t;
		structureNav.getComponent().addMouseListener(doubleClickMouseAdapter);
		structureNav.getComponent().addMouseListener(popupMouseAdapter);
		structureNav.getComponent().addKeyListener(keyAdapter);
	}

	/**
	 * The layout setting of the selected tab picks the split: 0 is horizontal with a default
	 * divider of 300, and anything else is vertical with a default of 200. For example, with the
	 * structure tab showing and a structure layout of 1, the split is vertical and orientation
	 * becomes 1.
	 */
	final void applyOrientation()
	{
		UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
		int oldOrientation = this.orientation;
		int state;
		switch(navTabs.getSelectedIndex())
		{
			case 0:
			{
				state = userInterfaceConfiguration.getSessionNavStructureLayout();
				break;
			}
			case 1:
			{
				state = userInterfaceConfiguration.getSessionNavSequenceLayout();
				break;
			}
			// Reached when no tab is selected (index -1), which falls back to the side-by-side
			// layout.
			default:
			{
				state = 0;
	        }
		}
		// layout 0 puts the navigator beside the viewer, otherwise above it
		int splitOrientation;
		if(state == 0)
		{
			splitOrientation = JSplitPane.HORIZONTAL_SPLIT;
		}
		else
		{
			splitOrientation = JSplitPane.VERTICAL_SPLIT;
		}
		splitPane.setOrientation(splitOrientation);
		// Checks the pane's actual orientation after setting it, to pick the matching saved
		// divider key.
		if(splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
		{
			splitPane.setDividerLocation(userInterfaceConfiguration.getIntProperty(dividerLocationHorizontalKey, 300));
		}
		else
		{
			splitPane.setDividerLocation(userInterfaceConfiguration.getIntProperty(dividerLocationVerticalKey, 200));
		}

		AbstractSessionFrame frame = this;
		UserInterfaceConfiguration sequenceConfiguration;
		boolean recreate;
		// The sequence navigator's type follows the sequence layout whichever tab is selected, so
		// a settings change reaches it even while the structure tab is showing.
		if((sequenceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration()).getSessionNavSequenceLayout() == 0)
		{
			recreate = !(frame.sequenceNav instanceof SequenceTreeNavigator);
		}
		else
		{
			recreate = !(frame.sequenceNav instanceof SequenceTableNavigator);
		}
		if(recreate)
		{
			frame.createSequenceNav();
			frame.sequenceNavPanel.setViewportView(frame.sequenceNav.getComponent());
		}

		this.orientation = state;

		firePropertyChange("orientation", oldOrientation, state);
	}

	/**
	 * Needs sequenceNav to exist already, since its source is cast to AbstractNodeList and capped.
	 * The listener is registered without a property name, so it receives every configuration
	 * change. The scroll pane is kept in sequenceNavPanel so later rebuilds can swap the viewport.
	 */
	private JPanel createSequencePanel(final UserInterfaceConfiguration configuration)
	{
		autoScrollSequence = configuration.isAutoScroll();
		sequenceFilterRegex = configuration.getBooleanProperty(filterRegexKey, false);
		((AbstractNodeList) sequenceNav.getSource()).setMaxSize(configuration.getIntProperty(maxTransactionsKey, 0));

		configuration.addPropertyChangeListener(new FramePropertyListener(this));

        JPanel filterPanel;
		(filterPanel = new JPanel()).setLayout(new BorderLayout());
        sequenceNavPanel = new JScrollPane(sequenceNav.getComponent());
		filterPanel.add(sequenceNavPanel, BorderLayout.CENTER);

        JPanel labelPanel;
		(labelPanel = new JPanel()).setLayout(new BorderLayout());

        Box filterBox;
		filterBox = Box.createHorizontalBox();
		try
		{
			filterBox.setBorder(new EmptyBorder(0, 5, 0, 5));
		}
		catch(NoSuchMethodError e)
		{
			// older runtimes lack Box.setBorder
		}

		// Three columns only sets the preferred width; the box can still stretch the field
		// sideways.
		sequenceKeywordFilter = new JTextField(3)
		{
			// keeps the field at its preferred height inside the box
			public Dimension getMaximumSize()
			{
				Dimension size = super.getMaximumSize();
				size.height = getPreferredSize().height;
				return size;
			}
		};
		// Every insert or remove in the field starts a new filter run.
		sequenceKeywordFilter.getDocument().addDocumentListener(new FilterDocumentListener(this));
		filterBox.add(new JLabel("Filter: "));
		filterBox.add(sequenceKeywordFilter);

		filterBox.add(Box.createHorizontalStrut(10));

		JButton settings = new JButton("Settings");
		settings.addActionListener(new SequenceSettingsListener(this));
		filterBox.add(settings);

		// Built empty and hidden; the text and visibility are set elsewhere.
		sequenceHelp = FormUtils.createStyledTextArea("");
		sequenceHelp.setForeground(Color.red);
		sequenceHelp.setVisible(false);

		labelPanel.add(filterBox, BorderLayout.NORTH);
		labelPanel.add(sequenceHelp, BorderLayout.SOUTH);
        filterPanel.add(labelPanel, BorderLayout.SOUTH);

		return filterPanel;
	}

	/**
	 * The counter is incremented before the thread is created; for example, three quick keystrokes
	 * start threads numbered 1, 2 and 3, and the field then holds 3.
	 */
	void startSequenceFilter()
	{
		int sequence = ++sequenceFilterSequence;
		DelayedFilterThread filterThread = new DelayedFilterThread(this, sequence);
		filterThread.start();
	}

	/**
	 * Empties the session first, then drops whatever viewer was showing.
	 */
	public void clear()
	{
		session.clear();
		clearViewer();
	}

	/**
	 * The old view panel is cleared and dropped without calling finish, unlike
	 * setCurrentViewPanel, so it has no chance to keep itself.
	 */
	protected void clearViewer()
	{
		selectedNodes = null;
		rightPanel.removeAll();
		rightPanel.validate();
		rightPanel.repaint();
		if(currentViewPanel != null)
		{
			currentViewPanel.clear();
			currentViewPanel = null;
		}
	}

	/**
	 * @return Returns the currentViewPanel.
	 */
	public BaseViewFrame getCurrentViewPanel()
	{
		return currentViewPanel;
	}

	/**
	 * @param viewPanel The currentViewPanel to set.
	 */
	public void setCurrentViewPanel(BaseViewFrame viewPanel)
	{
		BaseViewFrame oldPanel;
		// The new panel becomes current and is shown only when there was no old panel or when
		// finish() returns true; otherwise the old panel stays. Passing the panel that is already
		// current does nothing.
		if((oldPanel = currentViewPanel) != viewPanel)
		{
			// viewPanel must not be null on this path, because its component is added to the right
			// panel. Actions are switched before the component swap, so the view menu already
			// matches the new panel when it appears.
			if(oldPanel == null || oldPanel.finish())
			{
				currentViewPanel = viewPanel;
				switchViewPanelActions();
				rightPanel.removeAll();
				rightPanel.add(currentViewPanel.getComponent(), BorderLayout.CENTER);
				rightPanel.validate();
				rightPanel.repaint();
			}
		}
	}

	/**
	 * Always returns true; export failures reach the caller only as an IOException.
	 */
	protected boolean saveToFile(File file) throws IOException
	{
		SerializedSessionExporter exporter = new SerializedSessionExporter();
		exporter.exportToFile(session, file);
		return true;
	}

	public Session getSession()
	{
		return session;
	}

	/**
	 * Only replaces the field: navigators, builders and listeners created in init keep the session
	 * they were built with.
	 */
	public void setSession(Session session)
	{
		this.session = session;
	}

	public boolean select(ModelNode selectedNode)
	{
		return activeNavigator().select(selectedNode);
	}

	public void select(SearchHit searchHit)
	{
		select(searchHit.getNode());
	}

	/**
	 * Index 0 returns the structure navigator; any other index, including -1, returns the sequence
	 * navigator.
	 */
	public Navigator activeNavigator()
	{
		if(navTabs.getSelectedIndex() == 0)
		{
			return structureNav;
		}
		return sequenceNav;
	}

	void toggleNavTab()
	{
		if(navTabs.getSelectedIndex() == 0)
		{
			navTabs.setSelectedIndex(1);
		}
		else
		{
			navTabs.setSelectedIndex(0);
		}
	}

	/**
	 * Returns the first selected value; a non-null but empty selection would throw
	 * IndexOutOfBoundsException.
	 */
	public ModelNode getSelectedModelNode()
	{
		List list;
		if((list = activeNavigator().getSelectedValues()) != null)
		{
			return (ModelNode) list.get(0);
		}
		return null;
	}

	protected abstract void viewModelNode(ModelNode modelNode);

	protected abstract void viewModelNodes(List modelNodes);

	/**
	 * A single Transaction, Host or Path gets its own menu and returns true, while a single node
	 * of any other type returns false. Any other count, including an empty list, shows the
	 * multiple-node menu.
	 */
	protected boolean showPopup(List selectedValues, Navigator navigator, MouseEvent e)
	{
		if(selectedValues.size() == 1)
		{
			ModelNode modelNode;
			if((modelNode = (ModelNode) selectedValues.get(0)) instanceof Transaction)
			{
				TransactionPopupMenu popup = new TransactionPopupMenu((Transaction) modelNode, navigator);
				popup.show(e);
				return true;
			}
			else if(modelNode instanceof Host)
			{
				HostPopupMenu popup = new HostPopupMenu((Host) modelNode, navigator);
				popup.show(e);
				return true;
			}
			else if(modelNode instanceof Path)
			{
				PathPopupMenu popup = new PathPopupMenu((Path) modelNode, navigator);
				popup.show(e);
				return true;
			}
		}
		else
		{
			MultipleNodePopupMenu popup = new MultipleNodePopupMenu(toModelNodeArray(selectedValues), navigator);
			popup.show(e);
			return true;
		}
		return false;
	}

	/**
	 * Returns the layout setting stored by applyOrientation, not a JSplitPane constant.
	 */
	public int getOrientation()
	{
		return orientation;
	}
}
