package telnerex.cte.component.dock;

import java.awt.Component;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * A dockable view hosted by FeatureFrame. Its NAME, ICON, TITLE and TAB_TITLE values give the
 * frame its key, icon and title.
 */
public interface Feature {
    
    /**
     * The constructor argument is the dock side passed to setInitSide; only 16 counts as workspace
     * layout.
     */
    public enum FeatureType {        
        COMMCELL_SUMMARY(16), 
        COMMCELL_BROWSER(8), 
        TASK(4),
        EVENTVIEWER(16), 
        DATA_BROWSER(16),
        JOB_HISTORY(16),
        JOBCONTROLLER(16),
                AGENT_VIEW(8),

                SCHEDULE_SUMMERY(2), CDR_MONITOR(2),
                VM_REPL_MONITOR(16),
                SCHEDULE(16),
                CALENDER(16),
                SEARCH(16),
                BACKUP_HISTORY(16),
                BACKUP_HISTORY_AGENT(16),
                BACKUP_HISTORY_BACKUPSET(16),
                BACKUP_HISTORY_SUBCLIENT(16),
                BACKUP_HISTORY_SCHEDULEPOLICY(16),
                BACKUP_HISTORY_COMMCELL(16),
                BACKUP_HISTORY_CLIENT_GROUP(16),
                BACKUP_HISTORY_COMPLIAINCE(16),
                RESTORE_HISTORY(16),
                ADMIN_HISTORY(16),
                ADMIN_HISTORY_COMMCELL(16),
                ADMIN_HISTORY_CLIENT(16),
                ADMIN_HISTORY_SCHEDULEPOLICY(16),
                ADMIN_HISTORY_MonitoringPolicy(16),
                ADMIN_HISTORY_LegalHoldNode(16),
                ADMIN_HISTORY_DeDupDatabaseNode(16),
                ADMIN_HISTORY_DeDupStoreNode(16),
                ADMIN_HISTORY_DDBVerification(16),
                ADMIN_HISTORY_DeviceNode(16),
                SEARCH_SCHEDULE(4),
                SRM_REPORT(16),
                START_PAGE(16),
        WORKFLOW_PROPPANE(4),
                EXTENDED_SUMMARY(16),
                WORKFLOW_EDITOR(16),
                WORKFLOW_MONITOR(16),
                USER_COMMUNICATOR(8),
                GET_STARTED(16),
                LIVE_FEEDS(16),
                ACTIVE_MOUNTED_VM(16),

                RESTORE_HISTORY_AGENT(16),
                RESTORE_HISTORY_BACKUPSET(16),
                RESTORE_HISTORY_SCHEDULEPOLICY(16),
                RESTORE_HISTORY_COMMCELL(16),
                RESTORE_HISTORY_CLIENT(16),
                RESTORE_HISTORY_CLIENTGROUP(16),
                BLOCK_LEVEL_REPL_MONITOR(16),
                DATA_MASKING_POLICY(16);

        /**
         * Every constant here uses the one-argument constructor, so index stays 0 and setInitIndex
         * always gets 0.
         */
        int index;
        public int getIndex() {
            return index;
        }
        
        int dockSide;
        FeatureType(int dockSide) {
            this.dockSide = dockSide;
        }

        FeatureType(int dockSide, int index){
            this.dockSide = dockSide;
            this.index = index;
        }
        public int getDockSide() {
            return dockSide;
        }
        
        public boolean isWorksaceLayout() {
            return dockSide == 16 ;
        }

        /**
         * Always true, so every FeatureFrame starts pinned.
         */
        public boolean isPinned()
        {
            return true;

        }
        
        /**
         * Only the two replication monitors answer true.
         */
        public boolean isRefreshDocFeatureChanged()
        {
            return this == VM_REPL_MONITOR || this == BLOCK_LEVEL_REPL_MONITOR;
        }        
    }
    
    public final static String GENERAL_ACTIONS =  "More";
    public final static String NAME = Action.NAME ;
    public final static String ICON = "Icon";
    public final static String TITLE = "Title";
    public final static String TAB_TITLE = "Tab Title";
    public final static String SEPARATOR = "SEPARATOR";   
    public final static String NODE_KEY = "nodekey";
    
    Component createFeatureUI();
    JComponent createTitleBarUI();
    Object getValue(String key);
    void putValue(String key, Object obj);
    
    
    void addFeatureListener(FeatureListener listener);
    void removeFeatureListenr(FeatureListener listener);
    
    void featureActivated();
    void featureClosed();
    void featureAdded();
    /**
     * FeatureFrame's close action closes the frame only when this returns true; false vetoes the
     * close.
     */
    boolean featureClosing();
    
    void refresh();
    void load();
    
    /**
     * The Action units.
     */
    public Map<String, Action[]> getActionGroups();
    
    public FeatureContext getFeatureContext();


    boolean supportsAutoRefresh();

    public void afterRefresh();

    public void applyContext(FeatureContext context);
}
