/*
 * Adapts a list of row objects to a Swing table, where each column is a CVColumn that reads and
 * writes one property of a row, by default through reflective get/set calls. Constructors turn
 * column names into columns, and setDatas installs the rows, optionally narrowing them through
 * JIDE filters into a separate visible list. Cells are editable only in columns whose ids were
 * registered through addEditingColumn. getAllPossibleColumns builds path-following columns by
 * walking nested fields, and moveRow reorders a block of visible rows in place with a cyclic
 * rotation.
 */
package telnerex.cte.component.table;

import com.jgoodies.binding.beans.Model;
import com.jidesoft.filter.Filter;
import com.jidesoft.grid.ColumnIdentifierTableModel;

import telnerex.cte.common.xml.EncoderUtil;
import telnerex.cte.component.Utilities;
import telnerex.cte.util.EnumUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CVTableModel<T> extends AbstractTableModel implements ColumnIdentifierTableModel {
    protected List<T>             originalData;
    /**
     * The rows the table shows; this is the same list object as originalData unless applyFilter
     * has run and replaced it with a new list.
     */
    protected List<T>             rows;
    protected List<CVColumn<T>>   columns;
    private Filter[]              filters;
    private Set<String>           editingColumns     = new HashSet<String>();
    
    private Class<T>              rowClass;
    


    public Class<T> getRowClass() {
        return rowClass;
    }

    public void setRowClass(Class<T> rowClass) {
        this.rowClass = rowClass;
    }

    /**
     * Names that Utilities.isUIField rejects for rowClass are dropped first, so there can be fewer
     * columns than names passed in.
     */
    public CVTableModel(Class<T> rowClass, List<String> columns, List<T> datas) {
        this.columns = new ArrayList<CVColumn<T>>();
        this.rowClass = rowClass;
        for(String column : getUIColumns(rowClass, columns)) {
            this.columns.add(createColumn(rowClass, column));
        }
        setDatas(datas);
    }

    public CVTableModel(Class<T> rowClass, List<String> columns) {
        this.columns = new ArrayList<CVColumn<T>>();
        this.rowClass = rowClass;
        for(String column : getUIColumns(rowClass, columns)) {
            this.columns.add(createColumn(rowClass, column));
        }
    }

    /**
     * Unlike the other name-based constructors, this one makes a column for every name without the
     * isUIField check, and stores the filters before setDatas so the first install already hides
     * filtered rows.
     */
    public CVTableModel(Class<T> rowClass, List<String> columns, List<T> datas, Filter... filters) {
        this.columns = new ArrayList<CVColumn<T>>();
        this.rowClass = rowClass;
        for(String column : columns) {
            this.columns.add(createColumn(rowClass, column));
        }
        this.filters = filters;
        setDatas(datas);
    }

    /**
     * The row index is ignored, so a whole column is editable or not, decided by its id.
     */
    public boolean isCellEditable(int row, int column) {
        if (editingColumns.contains(getColumns().get(column).getId())) {
            return true;
        } else {
            return false;
        }
    }

    public Set<String> getEditingColumns() {
        return editingColumns;
    }

    public void addEditingColumn(String column) {
         editingColumns.add(column);
    }

    protected CVColumn<T> createColumn(Class rowClass, String column) {
        return new ReflectionCVColumn<>(rowClass, column);
    }

    public CVTableModel(List<CVColumn<T>> columns) {
        this.columns = columns;
    }
    
    public void setDatas(List<T> datas) {
        setDatas(datas, true);
    }

    /**
     * Both fields point at the caller's list rather than a copy. With filters, applyFilter fires
     * its own event on the calling thread and toUpdateUI has no effect. Without filters, the event
     * is fired only when asked, and is moved onto the event dispatch thread when the call comes
     * from another thread.
     */
    public void setDatas(final List<T> datas, boolean toUpdateUI) {
        this.rows = datas;
        this.originalData = datas;
        if (null != filters && filters.length != 0) {
            applyFilter();
        } else if (toUpdateUI) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fireTableDataChanged();
                    }
                });
            } else {
                fireTableDataChanged();
            }
        }
    }

    /**
     * Builds a new rows list from originalData in its original order, keeping an object only when
     * no filter reports it as filtered. With two filters, a row hidden by either one is dropped.
     */
    public void applyFilter() {
        rows = new ArrayList<T>();
        for (Object object : originalData) {
            boolean filtered = false;
            for (Filter filter : filters) {
                if (filter.isValueFiltered(object)) {
                    filtered = true;
                }
            }
            if (!filtered) {
                rows.add((T)object);
            }
        }
        this.fireTableDataChanged();
    }

    public List<T> getDatas() {
        return rows;
    }

    public List<T> getOriginalData() {
        return originalData;
    }

    public int getRowCount() {
        if (rows != null) {
            return rows.size();
        } else {
            return 0;
        }
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int column) {
        return getColumns().get(column).getDisplayName();
    }

    /**
     * Any failure in the column, such as a reflective call throwing, is printed and the cell shows
     * null.
     */
    public Object getValueAt(int row, int column) {
        Object value = null;
        try {
            value = getColumns().get(column).getDisplayValue(rows.get(row));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public void setValueAt(Object value, int row, int column) {
        try {
            getColumns().get(column).setValue(rows.get(row), value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public List<CVColumn<T>> getColumns() {
        return columns;
    }

    /**
     * The table's unsorted selected indexes are used directly as positions in the visible rows
     * list.
     */
    public List<T> getSelectedRows(NTable table) {
        int[] selectedRows = table.getUnsortedSelectedRows();
        List<T> ret = new ArrayList<T>();
        for (int selectedRow : selectedRows) {
            ret.add(getDatas().get(selectedRow));
        }
        return ret;
    }

    public int getColumnIndex(String column) {
        for (int i = 0; i < getColumns().size(); i++) {
            if (Objects.equals(getColumns().get(i).getId(), column)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each name maps to an index, or to -1 if absent. The inner loop does not stop at a match, so
     * when two columns share an id the later one wins, whereas getColumnIndex returns the earlier
     * one.
     */
    public int[] getColumnIndexes(String[] columns) {
        int[] indices = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            indices[i] = -1;
            for (int j = 0; j < getColumns().size(); j++) {
                if (Objects.equals(getColumns().get(j).getId(), columns[i])) {
                    indices[i] = j;
                }
            }
        }
        return indices;
    }

    public int[] getColumnIndexes(CVColumn<T>... columns) {
        int[] indices = new int[columns.length];
        int i = 0;
        for(CVColumn<T> column : columns) {
            indices[i++] = getColumns().indexOf(column);
        }
        return indices;
    }

    /**
     * Binds a column to the property named by its id through get<Id> and set<Id>. Each method is
     * looked up once, from the runtime class of the first non-null row, and then cached for all
     * later rows.
     */
    public static class ReflectionCVColumn<S> extends CVColumn<S> {
        Method getter  = null;
        Method setter  = null;
        public ReflectionCVColumn(String id, String displayName, int width) {
            super(id, width);
            setDisplayName(displayName);
        }
        
        /**
         * Takes the display name from the bundle <package of c>.MessageBundle under the key
         * <simple name of c>.<id>, for example Person.name. Any failure, such as a missing bundle
         * or key, is ignored.
         */
        public ReflectionCVColumn(Class c, String id) {
            super(id);
            if (c != null) {
                try {
                    String bundleName = c.getPackage().getName() + ".MessageBundle";
                    if (bundleName != null) {
                        setDisplayName(EnumUtil.getLocaleString(c.getSimpleName() + "." + id, bundleName));
                    }
                } catch (Exception ex) {
                    
                }
            }
        }
        
        private String getUName() {
            String id = this.getId();
            return (id.substring(0, 1).toUpperCase() + id.substring(1));
        }

        /**
         * The id firstName resolves to getFirstName. Because the getter is cached, a row of
         * another class that lacks it makes invoke throw, and the cell shows null. Enum results
         * are replaced by their localised text.
         */
        @Override
        public Object getDisplayValue(S s) {
            try {
                if (getter == null && s != null) {
                    getter = s.getClass().getMethod("get" + getUName());
                }
                if (getter == null)
                    return null;
                Object ret = getter.invoke(s);
                if (ret instanceof Enum) 
                    return EnumUtil.getI18n((Enum) ret);
                return ret;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Takes the first public method named set<Id> whatever its parameters, and passes the
         * value as its only argument. If no such method exists, the edit is skipped without
         * notice.
         */
        @Override
        public void setValue(S s, Object value) {
            try {
                if (setter == null && s != null) {
                    final Method[] declaredMethods = s.getClass().getMethods();
                    for (Method method : declaredMethods) {
                        if (method.getName().equals("set" + getUName())) {
                            setter = method;
                            break;
                        }
                    }
                }
                if (setter != null) {
                     setter.invoke(s, value);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the row objects at the given model indexes.
     *
     * @param indexesToSelect
     * @return
     */
    public List<T> getRows(int[] indexesToSelect) {
        List<T> ret = new ArrayList<T>();
        for (int index : indexesToSelect) {
            ret.add(rows.get(index));
        }
        return ret;
    }

    public void addColumn(CVColumn<T> column) {
        this.columns.add(column);
    }

    /**
     * Builds a fresh column model on every call. Each TableColumn's model index is its position in
     * columns, its identifier is the column id and its header is the display name.
     */
    public TableColumnModel getColumnModel() {
        TableColumnModel columnModel = new DefaultTableColumnModel();
        int colIndex = 0;
        for (CVColumn<T> column : columns) {
            TableColumn tableColumn = new TableColumn(colIndex++, column.getWidth());
            columnModel.addColumn(tableColumn);
            tableColumn.setIdentifier(column.getId());
            tableColumn.setHeaderValue(column.getDisplayName());
        }
        return columnModel;
    }

    private List<String> getUIColumns(Class rowClass, List<String> src) {
        List<String> ret = new ArrayList<String>();
        for (String s : src ) {
            if (Utilities.isUIField(rowClass, s)) {
                ret.add(s);
            }
        }
        return ret;
    }


    public static interface ColumnFilter {
        boolean isColumnAvailable(Field field);
    }

    /**
     * Walks the declared fields of type depth first. A field that passes the filter becomes a leaf
     * column when EncoderUtil treats it as primitive and its declaring class is a JGoodies Model;
     * otherwise its own type is walked. Paths are stored leaf first: for a root field address with
     * a nested field city, the inner call gets prefix [address] and builds [city, address]. With a
     * null filter, nothing passes and the list is empty.
     */
    public static <S> List<CVColumn<S>> getAllPossibleColumns(Class<S> dataClass, Class type, ColumnFilter filter, String... prefix) {
        Field[] fields = type.getDeclaredFields();
        List<CVColumn<S>> ret = new ArrayList<CVColumn<S>>();
        for (Field field : fields) {
            List<String> path = new ArrayList<String>();
            path.add(field.getName());
            Collections.addAll(path, prefix);
            if (filter != null && filter.isColumnAvailable(field)) {
                if (EncoderUtil.isPrimitive(field) && Model.class.isAssignableFrom(field.getDeclaringClass())) {
                    XPathColumn<S> column = new XPathColumn<>(dataClass, type, field.getName());
                    column.setXPath((ArrayList<String>) path);
                    ret.add(column);
                } else {
                    ret.addAll(getAllPossibleColumns(dataClass, field.getType(), filter, path.toArray(new String[] {})));
                }
            }
        }
        return ret;
    }

    static class XPathColumn<S> extends ReflectionCVColumn<S> {
        private Class<S> dataSourceClass;
        private ArrayList<String> xpath;

        public XPathColumn(Class<S> dataSourceClass, Class c, String id) {
            super(c, id);
            this.dataSourceClass = dataSourceClass;
        }
        public void setXPath(ArrayList<String> xpath) {
            this.xpath = xpath;
        }

        /**
         * Follows the stored path from the outermost field down to the leaf field.
         */
        @Override
        public Object getDisplayValue(S s) {
            if (xpath == null || xpath.size() < 2) {
                return super.getDisplayValue(s);
            }
            try {
                Object current = s;
                // Walks from the last element, the outermost field, to the first. For [city,
                // address] this calls getAddress() on the row and then getCity() on its result. A
                // null on the way stops the walk and null is returned.
                for (int i = xpath.size() - 1; i >= 0 && current != null; i--) {
                    String name = xpath.get(i);
                    current = current.getClass().getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1)).invoke(current);
                }
                if (current instanceof Enum)
                    return EnumUtil.getI18n((Enum) current);
                return current;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    public Object getColumnIdentifier(int column) {
        return getColumns().get(column).getId();
    }

    public Class<?> getColumnClass(int column) {
        return getColumns().get(column).getType();
    }

    /**
     * Moves rows start..end inclusive so they begin at to, by rotating the range that covers both
     * places. With A B C D E, moveRow(1, 1, 3) rotates positions 1..3 by 2, giving A C D B E.
     * moveRow(3, 3, 1) rotates them by -2, giving A D B C E. Without a filter this also reorders
     * the caller's list.
     */
    public void moveRow(int start, int end, int to) {
        int rotation = to - start;
        int first;
        int last;

        // moving up: the affected range starts at the target row
        if (rotation < 0) {
            first = to;
            last = end;
        } else {
            first = start;
            last = to + end - start;
        }
        rotate(rows, first, last + 1, rotation);
        fireTableRowsUpdated(first, last);
    }

    /**
     * Rotates list[start..end) right by shift in place: position v takes the element from (v + r)
     * mod n, where r = n - shift, and the positions fall into gcd(n, r) cycles. For n = 3 and
     * shift = 2, r = 1, so there is one cycle and [B, C, D] becomes [C, D, B]. A negative shift
     * makes r exceed n, which the modulo absorbs.
     */
    private void rotate(List list, int start, int end, int shift) {
        // calc the number of cycles and the step of each cycle
        int n = end - start;
        int r = n - shift;
        int c = gcd(n, r);

        for (int i = 0; i < c; ++i) {
            int v = i;
            Object t = list.get(start + v);
            int next = (v + r) % n;
            while (next != i) {
                list.set(start + v, list.get(start + next));
                v = next;
                next = (v + r) % n;
            }
            list.set(start + v, t);
        }
    }

    //greatest common divisor
    private int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }
}
