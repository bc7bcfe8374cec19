/*
 * Contract for a dockable unit of UI that the docking frames host. A feature exposes its UI and
 * title bar, keeps string-keyed values such as name, icon and titles, groups its actions by name,
 * and receives lifecycle calls. FeatureType fixes where each kind of feature docks first.
 * FeatureFrame builds itself from these values and lets the feature veto closing through
 * featureClosing, while FeatureContext snapshots them for later reloading.
 */
package telnerex.cte.component.dock;

import com.jidesoft.docking.DockContext;

import java.awt.Component;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;

public interface Feature {
    
    /**
     * The constructor argument is the dock side passed to setInitSide; only DOCK_SIDE_CENTER counts
     * as workspace layout.
     */
    public enum FeatureType {        
        COMMCELL_SUMMARY(DockContext.DOCK_SIDE_CENTER), 
        COMMCELL_BROWSER(DockContext.DOCK_SIDE_WEST), 
        TASK(DockContext.DOCK_SIDE_EAST),
        EVENTVIEWER(DockContext.DOCK_SIDE_CENTER), 
        DATA_BROWSER(DockContext.DOCK_SIDE_CENTER),
        JOB_HISTORY(DockContext.DOCK_SIDE_CENTER),
        JOBCONTROLLER(DockContext.DOCK_SIDE_CENTER),
                AGENT_VIEW(DockContext.DOCK_SIDE_WEST),

                SCHEDULE_SUMMERY(DockContext.DOCK_SIDE_SOUTH), CDR_MONITOR(DockContext.DOCK_SIDE_SOUTH),
                VM_REPL_MONITOR(DockContext.DOCK_SIDE_CENTER),
                SCHEDULE(DockContext.DOCK_SIDE_CENTER),
                CALENDER(DockContext.DOCK_SIDE_CENTER),
                SEARCH(DockContext.DOCK_SIDE_CENTER),
                BACKUP_HISTORY(DockContext.DOCK_SIDE_CENTER),
                BACKUP_HISTORY_AGENT(DockContext.DOCK_SIDE_CENTER),
                BACKUP_HISTORY_BACKUPSET(DockContext.DOCK_SIDE_CENTER),
                BACKUP_HISTORY_SUBCLIENT(DockContext.DOCK_SIDE_CENTER),
                BACKUP_HISTORY_SCHEDULEPOLICY(DockContext.DOCK_SIDE_CENTER),
                BACKUP_HISTORY_COMMCELL(DockContext.DOCK_SIDE_CENTER),
                BACKUP_HISTORY_CLIENT_GROUP(DockContext.DOCK_SIDE_CENTER),
                BACKUP_HISTORY_COMPLIAINCE(DockContext.DOCK_SIDE_CENTER),
                RESTORE_HISTORY(DockContext.DOCK_SIDE_CENTER),
                ADMIN_HISTORY(DockContext.DOCK_SIDE_CENTER),
                ADMIN_HISTORY_COMMCELL(DockContext.DOCK_SIDE_CENTER),
                ADMIN_HISTORY_CLIENT(DockContext.DOCK_SIDE_CENTER),
                ADMIN_HISTORY_SCHEDULEPOLICY(DockContext.DOCK_SIDE_CENTER),
                ADMIN_HISTORY_MonitoringPolicy(DockContext.DOCK_SIDE_CENTER),
                ADMIN_HISTORY_LegalHoldNode(DockContext.DOCK_SIDE_CENTER),
                ADMIN_HISTORY_DeDupDatabaseNode(DockContext.DOCK_SIDE_CENTER),
                ADMIN_HISTORY_DeDupStoreNode(DockContext.DOCK_SIDE_CENTER),
                ADMIN_HISTORY_DDBVerification(DockContext.DOCK_SIDE_CENTER),
                ADMIN_HISTORY_DeviceNode(DockContext.DOCK_SIDE_CENTER),
                SEARCH_SCHEDULE(DockContext.DOCK_SIDE_EAST),
                SRM_REPORT(DockContext.DOCK_SIDE_CENTER),
                START_PAGE(DockContext.DOCK_SIDE_CENTER),
        WORKFLOW_PROPPANE(DockContext.DOCK_SIDE_EAST),
                EXTENDED_SUMMARY(DockContext.DOCK_SIDE_CENTER),
                WORKFLOW_EDITOR(DockContext.DOCK_SIDE_CENTER),
                WORKFLOW_MONITOR(DockContext.DOCK_SIDE_CENTER),
                USER_COMMUNICATOR(DockContext.DOCK_SIDE_WEST),
                GET_STARTED(DockContext.DOCK_SIDE_CENTER),
                LIVE_FEEDS(DockContext.DOCK_SIDE_CENTER),
                ACTIVE_MOUNTED_VM(DockContext.DOCK_SIDE_CENTER),

                RESTORE_HISTORY_AGENT(DockContext.DOCK_SIDE_CENTER),
                RESTORE_HISTORY_BACKUPSET(DockContext.DOCK_SIDE_CENTER),
                RESTORE_HISTORY_SCHEDULEPOLICY(DockContext.DOCK_SIDE_CENTER),
                RESTORE_HISTORY_COMMCELL(DockContext.DOCK_SIDE_CENTER),
                RESTORE_HISTORY_CLIENT(DockContext.DOCK_SIDE_CENTER),
                RESTORE_HISTORY_CLIENTGROUP(DockContext.DOCK_SIDE_CENTER),
                BLOCK_LEVEL_REPL_MONITOR(DockContext.DOCK_SIDE_CENTER),
                DATA_MASKING_POLICY(DockContext.DOCK_SIDE_CENTER);

        /**
         * Every constant here uses the one-argument constructor, so index keeps its default of 0,
         * which FeatureFrame passes to setInitIndex.
         */
        int index;
        public int getIndex() {
            return index;
        }
        
        /**
         * One of the DockContext side constants; FeatureFrame uses it as the frame's initial dock
         * side.
         */
        int dockSide;
        FeatureType(int dockSide) {
            this.dockSide = dockSide;
        }

        /**
         * Sets both side and initial index; no constant in this enum calls it.
         */
        FeatureType(int dockSide, int index){
            this.dockSide = dockSide;
            this.index = index;
        }
        public int getDockSide() {
            return dockSide;
        }
        
        public boolean isWorksaceLayout() {
            return dockSide == DockContext.DOCK_SIDE_CENTER ;
        }

        /**
         * Returns true for every type, so every FeatureFrame starts pinned.
         */
        public boolean isPinned()
        {
            return true;

        }
        
        /**
         * True only for VM_REPL_MONITOR and BLOCK_LEVEL_REPL_MONITOR; every other type returns
         * false.
         */
        public boolean isRefreshDocFeatureChanged()
        {
            return this == VM_REPL_MONITOR || this == BLOCK_LEVEL_REPL_MONITOR;
        }        
    }
    
    public final static String GENERAL_ACTIONS =  "More";
    /**
     * Shares the Swing Action.NAME key, so this slot matches an Action's name key. FeatureFrame
     * uses the value as the frame key and as the last title fallback.
     */
    public final static String NAME = Action.NAME ;
    public final static String ICON = "Icon";
    public final static String TITLE = "Title";
    /**
     * Title lookup falls back from TAB_TITLE to TITLE to NAME, both in FeatureFrame.setFeature and
     * in FeatureContext.
     */
    public final static String TAB_TITLE = "Tab Title";
    public final static String SEPARATOR = "SEPARATOR";   
    public final static String NODE_KEY = "nodekey";
    
    /**
     * May return null; FeatureFrame then leaves its content pane empty.
     */
    Component createFeatureUI();
    /**
     * Called on each FeatureFrame.updateTitle; a null result leaves only the window buttons in the
     * title bar.
     */
    JComponent createTitleBarUI();
    Object getValue(String key);
    void putValue(String key, Object obj);
    
    
    void addFeatureListener(FeatureListener listener);
    void removeFeatureListenr(FeatureListener listener);
    
    void featureActivated();
    /**
     * DummyFeatureDocument calls this when it unloads the feature, after saving its context.
     */
    void featureClosed();
    void featureAdded();
    /**
     * Returning false vetoes the close: FeatureFrame's close action then neither runs the default
     * close nor removes the frame.
     */
    boolean featureClosing();
    
    /**
     * FeatureFrame.refresh and refresh(Object) forward here; TableFeature guards its version
     * against reentry.
     */
    void refresh();
    void load();
    
    /**
     * The Action units.
     */
    public Map<String, Action[]> getActionGroups();
    
    /**
     * DummyFeatureDocument stores the returned context in its FrameInfo on unload; FeatureFrame
     * reads its type for dock placement.
     */
    public FeatureContext getFeatureContext();


    boolean supportsAutoRefresh();

    public void afterRefresh();

    public void applyContext(FeatureContext context);
}
