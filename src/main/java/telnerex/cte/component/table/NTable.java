package telnerex.cte.component.table;

import com.jidesoft.filter.FilterFactoryManager;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.TableColumnChooser;

import telnerex.cte.component.ShowPopupInterface;
import telnerex.cte.component.table.filter.FilterUtils;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The table component of the library: a panel holding a table over the model it is given, sorted
 * by clicking a column title, filtered through the auto-filter header (NTableFilterHeader), with
 * a header popup (column chooser and the table actions of ActionButtonFactory), type-ahead search
 * (NTableSearchable), a find bar and a paragraph view. The column layout is kept by a host's
 * ITableLayoutSaveHandler as an NTableSetting (shown columns and widths) and NTableSettings
 * (filter on or off and column order). Each table registers itself with NTableRegistry.
 */
public class NTable extends JPanel {

	/** Whether the filter popups offer custom filters (read by NTableFilterHeader). */
	boolean allowCustomFilter = true;
	/** Per-column settings of the filter boxes (read by NTableFilterHeader). */
	final NTableFilterModel filterModel = new NTableFilterModel();

	private final TableModel model;
	private final JideTable table;
	private final NTableRowSorter sorter;
	private final NTableFilterHeader header;
	private final NTableSearchable searchable;
	private NTableHeaderPopupMenuInstaller popupInstaller;
	private final JScrollPane scrollPane;
	private ITableLayoutSaveHandler layoutSaveHandler;
	private ShowPopupInterface popupInterface;
	private JPanel findBar;
	private JTextField findField;
	private boolean showMatchingRowsOnly;
	private JTextArea paragraphView;

	public NTable(TableModel model) {
		super(new BorderLayout());
		this.model = model;
		table = new JideTable(model);
		sorter = new NTableRowSorter(model);
		table.setRowSorter(sorter);
		header = new NTableFilterHeader(this, table);
		table.setTableHeader(header);
		searchable = new NTableSearchable(this, table);
		searchable.setMainIndex(-1); // every column, not only the first
		popupInstaller = new NTableHeaderPopupMenuInstaller(this, new ActionButtonFactory(this));
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			public void mouseClicked(MouseEvent e) {
				if (popupInterface != null && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					popupInterface.defaultPopupAction();
				}
			}
		});
		scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);
		NTableRegistry.regiserTable(this);
	}

	/** On the popup trigger the row under the mouse is selected (when it is not) and the popup shown. */
	private void showPopup(MouseEvent e) {
		if (popupInterface == null || !e.isPopupTrigger()) {
			return;
		}
		int row = table.rowAtPoint(e.getPoint());
		if (row >= 0 && !table.isRowSelected(row)) {
			table.setRowSelectionInterval(row, row);
		}
		popupInterface.popupAction(e);
	}

	public JideTable getTable() {
		return table;
	}

	public JideTable getActualTable() {
		return table;
	}

	/** The model handed to the table. */
	public TableModel getModel() {
		return model;
	}

	/** The model handed to the table (as getModel). */
	public TableModel getTableModel() {
		return model;
	}

	/** Refreshes the table from its model (a data-changed event). */
	public void fireTableDataChanged() {
		if (model instanceof AbstractTableModel) {
			((AbstractTableModel) model).fireTableDataChanged();
		} else {
			table.tableChanged(new TableModelEvent(model));
		}
	}

	public void clearSelection() {
		table.clearSelection();
	}

	public int getSelectedRowCount() {
		return table.getSelectedRowCount();
	}

	/** The model index of the selected row, or -1. */
	public int getUnsortedSelectedRow() {
		int row = table.getSelectedRow();
		return row < 0 ? -1 : table.convertRowIndexToModel(row);
	}

	/** The model indexes of the selected rows. */
	public int[] getUnsortedSelectedRows() {
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			rows[i] = table.convertRowIndexToModel(rows[i]);
		}
		return rows;
	}

	public boolean isAllowCustomFilter() {
		return allowCustomFilter;
	}

	public void setAllowCustomFilter(boolean allowCustomFilter) {
		this.allowCustomFilter = allowCustomFilter;
	}

	/**
	 * Registers the filters of a cell class with a text form of its own (FilterUtils); true when
	 * the class has filters to offer.
	 */
	public static boolean registerFilterFactoriesForObject(Class<?> columnClass) {
		FilterFactoryManager manager = FilterFactoryManager.getDefaultInstance();
		if (FilterUtils.isCustomPossibleValuesApplicable(columnClass)) {
			FilterUtils.customizeFilterFactories(columnClass, manager);
		}
		return !manager.getFilterFactories(columnClass).isEmpty();
	}

	public boolean isAutoFilterEnabled() {
		return header.isAutoFilterEnabled();
	}

	/** Shows or hides the filter boxes; hiding them drops the filters. */
	public void setAutoFilterEnabled(boolean enabled) {
		header.setAutoFilterEnabled(enabled);
	}

	/** True when columns keep their widths and the table scrolls sideways. */
	public boolean isHorizontalScrollEnabled() {
		return table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF;
	}

	public void setHorizontalScrollEnabled(boolean enabled) {
		table.setAutoResizeMode(enabled ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	}

	/** NTable does not group rows; a subclass that does returns true and its group menu. */
	public boolean isGroupSupported() {
		return false;
	}

	public JMenuItem getGroupMenu() {
		return null;
	}

	public ITableLayoutSaveHandler getITableLayoutSaveHandler() {
		return layoutSaveHandler;
	}

	/** Sets the handler keeping this table's layout and has it apply the layout it holds. */
	public void setITableLayoutSaveHandler(ITableLayoutSaveHandler handler) {
		layoutSaveHandler = handler;
		if (handler != null) {
			handler.applyLayout(this);
		}
	}

	/** Saved layouts can be deleted when the handler writes them to file. */
	public boolean isTableLayoutBasedViewSupported() {
		return layoutSaveHandler != null && layoutSaveHandler.isEnabled();
	}

	/** Has the handler save the layout (when the table's feature closes). */
	public void saveTablePreference() {
		if (layoutSaveHandler != null) {
			layoutSaveHandler.saveLayout(this);
		}
	}

	/**
	 * The shown columns (one flag per model column) and the width of each shown column by its
	 * model column name.
	 */
	public NTableSetting getTableSetting() {
		NTableSetting setting = new NTableSetting();
		TableColumnModel columns = table.getColumnModel();
		boolean[] shown = new boolean[model.getColumnCount()];
		HashMap<String, Integer> widths = new HashMap<String, Integer>();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			TableColumn column = columns.getColumn(i);
			shown[column.getModelIndex()] = true;
			widths.put(model.getColumnName(column.getModelIndex()), column.getWidth());
		}
		setting.setInit(shown);
		setting.setMap(widths);
		return setting;
	}

	/** Shows and hides the model columns the setting names and gives them its widths. */
	public void applyTableSetting(NTableSetting setting) {
		boolean[] shown = setting.getInit();
		for (int i = 0; shown != null && i < shown.length && i < model.getColumnCount(); i++) {
			if (shown[i]) {
				TableColumnChooser.showColumn(table, i, i);
			} else {
				TableColumnChooser.hideColumn(table, i);
			}
		}
		if (setting.getMap() != null) {
			TableColumnModel columns = table.getColumnModel();
			for (int i = 0; i < columns.getColumnCount(); i++) {
				Object width = setting.getMap().get(model.getColumnName(columns.getColumn(i).getModelIndex()));
				if (width instanceof Integer) {
					columns.getColumn(i).setPreferredWidth((Integer) width);
				}
			}
		}
	}

	/** Whether the filter boxes show, and the model column names in view order. */
	public NTableSettings getTableSettings() {
		NTableSettings settings = new NTableSettings();
		settings.filtered = isAutoFilterEnabled();
		TableColumnModel columns = table.getColumnModel();
		settings.columnSequence = new Object[columns.getColumnCount()];
		for (int i = 0; i < columns.getColumnCount(); i++) {
			settings.columnSequence[i] = model.getColumnName(columns.getColumn(i).getModelIndex());
		}
		return settings;
	}

	/** Turns the filter boxes on or off and moves the named shown columns into the given order. */
	public void applyTableSettings(NTableSettings settings) {
		setAutoFilterEnabled(settings.filtered);
		if (settings.columnSequence == null) {
			return;
		}
		TableColumnModel columns = table.getColumnModel();
		int to = 0;
		for (Object name : settings.columnSequence) {
			for (int i = to; i < columns.getColumnCount(); i++) {
				if (model.getColumnName(columns.getColumn(i).getModelIndex()).equals(name)) {
					columns.moveColumn(i, to++);
					break;
				}
			}
		}
	}

	/** Sets what the rows' popup shows and what a double click on a row does. */
	public void setShowPopupInterface(ShowPopupInterface popupInterface) {
		this.popupInterface = popupInterface;
	}

	/**
	 * Takes the host's "show matching rows only" option (TableUtils.getIPathHadler()): with it, the
	 * find bar hides the rows without the text instead of selecting the first row with it.
	 */
	public void setShowMatchingRowsOnlyState() {
		IPathHandler handler = TableUtils.getIPathHadler();
		showMatchingRowsOnly = handler != null && handler.isShowMatchingRowsOnly();
		if (findField != null) {
			find(findField.getText());
		}
	}

	public boolean isFindBarVisible() {
		return findBar != null && findBar.isVisible();
	}

	/** Shows or hides the find bar under the table; hiding it shows all rows again. */
	public void setFindBarVisible(boolean visible) {
		if (findBar == null) {
			findField = new JTextField(20);
			findField.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					find(findField.getText());
				}

				public void removeUpdate(DocumentEvent e) {
					find(findField.getText());
				}

				public void changedUpdate(DocumentEvent e) {
				}
			});
			findBar = new JPanel(new BorderLayout());
			findBar.add(findField, BorderLayout.CENTER);
			add(findBar, BorderLayout.SOUTH);
		}
		if (!visible) {
			findField.setText("");
		}
		findBar.setVisible(visible);
		revalidate();
	}

	private void find(String text) {
		if (showMatchingRowsOnly) {
			sorter.setFindFilter(text.isEmpty() ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(text)));
			return;
		}
		sorter.setFindFilter(null);
		int index = text.isEmpty() ? -1 : searchable.findFirst(text);
		if (index >= 0) {
			searchable.adjustSelectedIndex(index, false);
		}
	}

	public boolean isParagraphView() {
		return paragraphView != null;
	}

	/**
	 * Shows the rows (in view order) as text paragraphs instead of the table: a row object of a
	 * CVTableModel that is ParagraphText gives its own text for the width, other rows list their
	 * shown columns as "title: value" lines.
	 */
	public void setParagraphView(boolean on) {
		if (!on) {
			paragraphView = null;
			scrollPane.setViewportView(table);
			return;
		}
		paragraphView = new JTextArea();
		paragraphView.setEditable(false);
		paragraphView.setLineWrap(true);
		paragraphView.setWrapStyleWord(true);
		int charWidth = Math.max(1, table.getFontMetrics(table.getFont()).charWidth('m'));
		int width = Math.max(20, scrollPane.getViewport().getWidth() / charWidth);
		List<String> paragraphs = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			int modelRow = table.convertRowIndexToModel(row);
			Object rowObject = model instanceof CVTableModel ? ((CVTableModel<?>) model).getDatas().get(modelRow) : null;
			if (rowObject instanceof ParagraphText) {
				paragraphs.add(((ParagraphText) rowObject).getParagraphText(width));
				continue;
			}
			StringBuilder text = new StringBuilder();
			for (int column = 0; column < table.getColumnCount(); column++) {
				Object value = table.getValueAt(row, column);
				text.append(table.getColumnName(column)).append(": ").append(value == null ? "" : value).append('\n');
			}
			paragraphs.add(text.toString().trim());
		}
		paragraphView.setText(String.join("\n\n", paragraphs));
		scrollPane.setViewportView(paragraphView);
	}

	/** Releases the header popup's menu entries and the rows' popup. */
	public void clearup() {
		if (popupInstaller != null) {
			popupInstaller.clearup();
			popupInstaller = null;
		}
		if (popupInterface != null) {
			popupInterface.clearup();
			popupInterface = null;
		}
	}

	/**
	 * The table's sorter: its row filter is the filter header's and, while the find bar shows
	 * only matching rows, the find text.
	 */
	private static class NTableRowSorter extends TableRowSorter<TableModel> {

		private RowFilter<? super TableModel, ? super Integer> headerFilter;
		private RowFilter<? super TableModel, ? super Integer> findFilter;

		NTableRowSorter(TableModel model) {
			super(model);
		}

		@Override
		public void setRowFilter(RowFilter<? super TableModel, ? super Integer> filter) {
			headerFilter = filter;
			update();
		}

		void setFindFilter(RowFilter<? super TableModel, ? super Integer> filter) {
			findFilter = filter;
			update();
		}

		private void update() {
			List<RowFilter<? super TableModel, ? super Integer>> filters = new ArrayList<RowFilter<? super TableModel, ? super Integer>>();
			if (headerFilter != null) {
				filters.add(headerFilter);
			}
			if (findFilter != null) {
				filters.add(findFilter);
			}
			super.setRowFilter(filters.isEmpty() ? null : filters.size() == 1 ? filters.get(0) : RowFilter.andFilter(filters));
		}
	}
}
