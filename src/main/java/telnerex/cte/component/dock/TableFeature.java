/*
 * Base for features that show a table of model rows with create, edit and delete actions.
 * Selection changes update which actions are enabled and push this feature to CNTasks as the
 * context menu; the popup's default action and a double click both fire the edit action.
 * actionPerformed runs the hooks createRow, modifyRow and deleteRows on a new thread, then posts
 * the matching model change to the Swing event thread. The hooks here return null or false, so
 * nothing changes until a subclass overrides them.
 */
package telnerex.cte.component.dock;

import telnerex.cte.CteStringBank;
import telnerex.cte.component.events.CTEAction;
import telnerex.cte.component.table.AbstractPopupAdapter;
import telnerex.cte.component.table.CVTableModel;
import telnerex.cte.component.table.NTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class TableFeature extends AbstractFeature implements ActionListener{
    
    public final static String SUB_TASKS = "Sub tasks";
    
    protected NTable table = new NTable(new DefaultTableModel());
    /**
     * Labels are resolved once, when the class loads, and serve both as the names given to the
     * actions below and as the strings actionPerformed compares commands against.
     */
    private final static String TASKS = CteStringBank.Tasks.getI18n();
    private final static String DELETE = CteStringBank.Delete.getI18n();
    private final static String EDIT = CteStringBank.Edit.getI18n();
    public final static String ADD =  CteStringBank.Add.getI18n();

    public final static String NEW_SCHEDULE_POLICY = CteStringBank.NewSchedulePolicy.getI18n();
    public final static String NEW_REPORT =  CteStringBank.NEW_REPORT.getI18n();

    protected Action CREATE_ACTION = new CTEAction(NEW_SCHEDULE_POLICY,this);
    protected Action CREATE_NEW_REPORT_ACTION = new CTEAction(NEW_REPORT,this);
    protected Action EDIT_ACTION = new CTEAction(EDIT,this);   
    protected Action DELETE_ACTION = new CTEAction(DELETE,this);
    
    public TableFeature(String name) {
        // Unlike the other two constructors, this one does not call configurUI, so no selection,
        // popup or double-click handling is attached.
        super(Feature.FeatureType.COMMCELL_SUMMARY, name);
    }

    public TableFeature(String name, Icon icon) {
        super(Feature.FeatureType.COMMCELL_SUMMARY, name, icon);
        configurUI();
    }

    public TableFeature(String name, Icon icon, String tabName) {
        super(Feature.FeatureType.COMMCELL_SUMMARY, name, icon, tabName);
        configurUI();
    }
    
    protected void configurUI() {
        table.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                enableActions();
                showDetails();
                CNTasks.instance().setContextMenu(TableFeature.this);
            }});
        
        table.setShowPopupInterface(new AbstractPopupAdapter() {
            @Override
            public void popupAction(MouseEvent e) {
            	// The popup shows only when at least one row is selected.
            	if (table.getSelectedRowCount() > 0) {
            		super.popupAction(e);
            	}
            }
            @Override
            protected Action[] getActions() {
                // The popup offers the SUB_TASKS group, that is edit and delete.
                return getActionGroups().get(SUB_TASKS);
            }
            @Override
            public void defaultPopupAction() {
               // The event command is the edit action's NAME value, or null when it has none.
               Object edit = EDIT_ACTION.getValue(Action.NAME);
               EDIT_ACTION.actionPerformed(new ActionEvent(this, 0,
                        edit == null? null : edit.toString()));
            }
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only an exact double click edits; single and triple clicks are ignored.
                if (e.getClickCount() != 2) return;
                if (table != null) {
                    Object edit = EDIT_ACTION.getValue(Action.NAME);
                    EDIT_ACTION.actionPerformed(new ActionEvent(this, 0,
                               edit == null? null : edit.toString()));
                }
            }
        });
    }

    protected void enableActions()
    {
        // Edit needs exactly one selected row, delete at least one: with 3 rows selected, edit is
        // disabled and delete enabled.
        EDIT_ACTION.setEnabled(table.getSelectedRowCount() == 1 );
        DELETE_ACTION.setEnabled(table.getSelectedRowCount() != 0 );
    }
    
    public Component createFeatureUI() {  

        return table;
    }


    public Map<String, Action[]> getActionGroups() {

        // A new map is built per call, but it holds the Action objects currently in the fields, so
        // enabling an action shows in every returned map.
        Map<String, Action[]> actionMap = new HashMap<String, Action[]>();
        actionMap.put(TASKS, new Action[] { CREATE_ACTION, CREATE_NEW_REPORT_ACTION});
        actionMap.put(SUB_TASKS, new Action[] { EDIT_ACTION ,DELETE_ACTION});
        return actionMap;

    }
    boolean loading = false;

    @Override
    public void refresh() {
        // Skips a refresh that arrives while load is still running, so load is not reentered.
        if (loading) return;
        loading = true;
        load();      
        loading = false;
     }

    @Override
    public void load() {
        
    }
    public void actionPerformed(ActionEvent e) {
        // The hooks run off the event thread so slow work does not block the UI; each model change
        // is posted back with invokeLater.
        new Thread(new Runnable() {
            public void run() {
                if (e.getActionCommand() == ADD || 
                        e.getActionCommand().equals(NEW_SCHEDULE_POLICY) || e.getActionCommand() == NEW_REPORT) {                
                    Object data = createRow();
                    if (data == null) return;
                    if (table.getModel() instanceof CVTableModel) {
                        CVTableModel model = (CVTableModel)table.getModel();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                        model.getDatas().add(data);
                        // The row is appended at the end, so the event covers one index: with 4
                        // rows before, the data grows to 5 and rows 4 to 4 are reported inserted.
                        model.fireTableRowsInserted(model.getDatas().size() - 1, model.getDatas().size() - 1);
                            }});
                    }
                }else if (e.getActionCommand() == EDIT ) {

                    if (table.getModel() instanceof CVTableModel) {
                        CVTableModel model = (CVTableModel)table.getModel();
                        Object originalObj = getSelectedRow();
                        // Returning null cancels; returning the same object skips replacement and
                        // only fires the update event.
                        Object newObj = modifyRow(originalObj);
                        if (newObj != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                            if (newObj != originalObj) {
                                // A different object replaces the original at its list position,
                                // found with indexOf.
                                model.getDatas().set(model.getDatas().indexOf(originalObj), newObj);
                            }
                            model.fireTableRowsUpdated(table.getUnsortedSelectedRow(), table.getUnsortedSelectedRow());
                                }});
                        }
                    }
                }else if (e.getActionCommand() == DELETE) {

                    if (table.getModel() instanceof CVTableModel) {
                        CVTableModel model = (CVTableModel)table.getModel();

                        ArrayList list = new ArrayList();
                        // Rows are read through the unsorted selection indices, which are used
                        // directly as positions in the data list.
                        for (int row : table.getUnsortedSelectedRows()) {
                            list.add(model.getDatas().get(row));
                        }

                        // deleteRows here returns false, so rows stay until a subclass deletes
                        // them and returns true.
                        boolean result = deleteRows(list.toArray());
                        if (result) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                            // removeAll drops every element equal to any collected row, then a
                            // full data-changed event redraws the table.
                            model.getDatas().removeAll(list);
                            model.fireTableDataChanged();
                                }});
                        }
                    }
                }               
            }}).start();
    }
    
    protected Object getSelectedRow() {
        
        CVTableModel model = (CVTableModel)table.getModel();
        int selectedRow = table.getUnsortedSelectedRow();
        if (selectedRow < 0) return null;
        return model.getDatas().get(selectedRow);
    }
    
    protected boolean deleteRows(Object[] objs) {
    	return false;
    }
    
    protected Object modifyRow(Object row) {
    	return null;
    }
    
    protected Object createRow() {
    	return null;
    }
    protected void showDetails(){

    }
    

}
