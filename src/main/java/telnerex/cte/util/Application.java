/*
 * Holds process-wide client settings in one eagerly created singleton: the main frame, icon
 * source, popup handler, dock listener, password encoder, GUI mode flags and a registry of time
 * zones keyed by numeric id. Time-zone lookups fall back to the static commServerTimeZone. Two
 * members reach classes by name through reflection, and the static thread dump writes to the
 * Logger.
 */
package telnerex.cte.util;

import com.jidesoft.docking.event.DockableFrameListener;

import telnerex.cte.common.ui.ClientBrowseAction;
import telnerex.cte.component.MailParamsDialog;
import telnerex.cte.component.table.IPopup;
import telnerex.cte.component.table.IPopupActionHandler;

import java.awt.Component;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;

public class Application {
    
    /**
     * Raw time-zone record as CVTimezone.getTimeZone reads it: offsets and bias are seconds
     * counted from a 24-hour base, months and week numbers are 1-based, day of week is 0-based,
     * and a ds_flags of 0 means no daylight saving.
     */
    public static class XTimeZoneItem {
        public int ds_flags;
        public int tz_offset;
        public int ds_bias;
        public int ds_month;
        public int ds_weekNo;
        public int ds_dayOfWeek;
        public int ds_minutes;
        public int std_month;
        public int std_weekNo;
        public int std_dayOfWeek;
        public int std_minutes;
        public String tz_name;
        public String tz_stdName;
        public int id;
    }
    
    boolean addInGui = false;
    /**
     * Insertion-ordered, so getTimezoneList returns zones in the order they were put; getTimezones
     * returns this map itself, not a copy, so changes made through it are seen by every lookup
     * here.
     */
    private Map<Integer,TimeZone> timezones = new LinkedHashMap<Integer, TimeZone>();
    private static Application instance = new Application();
    private JFrame applicationFrame = null;
    private IconSource iconSource;
    private ClientBrowseAction clientBrowseAction;
    private IPopupActionHandler popupActionHandler;
    public static final int GMT_ID = 0x23;
    /**
     * Starts with only the default zone's raw offset and ID, without its daylight-saving rules;
     * being public and static it can be replaced, and getCSTimezoneId and getCSTimezoneName return
     * 0 and an empty string until it is a CVTimezone.
     */
    public static TimeZone commServerTimeZone = new SimpleTimeZone(TimeZone.getDefault().getRawOffset(), TimeZone.getDefault().getID());
    public static boolean noExternalise;
    
    
    private Application() {}


    public static Application instance() {return instance;}


    public IconSource getIconSource() {return iconSource;}


    /**
     * Each call loads the class by name and builds a new instance, overwriting the field; if
     * loading or instantiation fails, the stack trace is printed and the previous instance, or
     * null if there is none, is returned.
     */
    public ClientBrowseAction getClientBrowseActionBean() {
        try {
            Class<?> c = Class.forName("telnerex.client.clientbrowse.ClientBrowseAction");
            clientBrowseAction = (ClientBrowseAction) c.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return clientBrowseAction;
    }


    public JFrame getApplicationFrame() {return applicationFrame;}


    public void setApplicationFrame(JFrame applicationFrame) {this.applicationFrame = applicationFrame;}


    public Map<Integer,TimeZone> getTimezones() {return timezones;}


    /**
     * With no registered zones the list holds just commServerTimeZone, so a caller always gets at
     * least one entry; otherwise it is a new Vector of the map values.
     */
    public Vector<TimeZone> getTimezoneList() {
        if (timezones.isEmpty()) {
            Vector<TimeZone> v = new Vector<TimeZone>();
            v.add(commServerTimeZone);
            return v;
        }
        return new Vector<TimeZone>(timezones.values());
    }


    /**
     * An unknown id, including GMT_ID when nothing is registered under it, yields
     * commServerTimeZone rather than null.
     */
    public TimeZone getTimzone(int id) {
        if (timezones.get(id) == null) return commServerTimeZone;
        return timezones.get(id);
    }


    /**
     * When no handler is set, a new default handler is built on every call and not stored; it runs
     * the node's menuAction on the shared thread pool, so the caller returns without waiting for
     * the action.
     */
    public IPopupActionHandler getPopupActionHandler() {
        if(popupActionHandler  == null)
            return new IPopupActionHandler() {
                public void performAction(final String actionCommand, final IPopup commNetTreeNode, Component component)
                {
                    ThreadPoolManager.runJobInSharedInstance(new Runnable() {

                        public void run()
                        {
                            commNetTreeNode.menuAction(actionCommand);
                        }
                    });
                }
            };
        else
            return popupActionHandler;
    }

    public void setPopupActionHandler(IPopupActionHandler popupActionHandler) {
        this.popupActionHandler = popupActionHandler;
    }

    public int getCSTimezoneId() {
        if (!(commServerTimeZone instanceof CVTimezone)) return 0;
        return (((CVTimezone)commServerTimeZone).getTZId());
    }
    
    public String getCSTimezoneName() {
        if (!(commServerTimeZone instanceof CVTimezone)) return "";
        return ((CVTimezone)commServerTimeZone).getID();
    }
    public TimeZone getGMTTimzone() {        
        return getTimzone(GMT_ID);
    }
    
    public void setIconSource(IconSource iconSource) {
        this.iconSource = iconSource;
    }
    
    /**
     * Calls the static no-argument buildInitMailData by reflection; a missing class or method, or
     * an exception inside it, is printed and turned into an unchecked
     * UnsupportedOperationException.
     */
    public MailParamsDialog.InitMailData getMailSettings() {
        try {
            Class<?> c = Class.forName("telnerex.components.Utilities");
            Method method = c.getMethod("buildInitMailData");
            return (MailParamsDialog.InitMailData) method.invoke(null);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new UnsupportedOperationException("This method is hack implementation, need to reimplement");
        }        
    }

    private DockableFrameListener dockTasksListener = null;

    public DockableFrameListener getDockTasksListener() {return dockTasksListener;}


    public void setDockTasksListener(DockableFrameListener dockTasksListener) {this.dockTasksListener = dockTasksListener;}

    private PasswordEncoder passwordEncoder;


    public PasswordEncoder getPasswordEncoder() {return passwordEncoder;}


    public void setPasswordEncoder(PasswordEncoder passwordEncoder) {this.passwordEncoder = passwordEncoder;}


    public boolean isAddInGui() {return addInGui;}


    public void setAddInGui(boolean addInGui) {this.addInGui = addInGui;}
    
    /**
     * Does nothing when logging is off; otherwise logs, at INFO level, the ids of threads that
     * pass checkValid, one per line. Failures are printed, not thrown.
     */
    public static void dumpThread() {
        if (!Logger.instance().isLogging()) return;
        try {
            long[] ids = ManagementFactory.getThreadMXBean().getAllThreadIds();
            StringBuffer stringBuffer = new StringBuffer();
            for (long id : ids) {
                // The full stack depth lets checkValid test for frames; info is null for a thread
                // that ended after its id was read.
                ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(id, Integer.MAX_VALUE);
                if (info != null && checkValid(info)) {
                    stringBuffer.append(id);stringBuffer.append("\n");
                }
            }
            Logger.write(Logger.INFO, "Application", "dumpThread", stringBuffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the thread doing the dump, threads whose names start with RMI or JMX, and threads with
     * no stack frames.
     */
    private static boolean checkValid(ThreadInfo threadInfo) {
        if (threadInfo.getThreadId() == Thread.currentThread().getId()) return false;
        if (threadInfo.getThreadName().startsWith("RMI") || threadInfo.getThreadName().startsWith("JMX")) return false;
        if (threadInfo.getStackTrace().length == 0) {
            
            return false;
        }
        return true;
    }
    
    private boolean webstartGui;
    
    public boolean isWebstartGui() {return webstartGui;}
    
    
    public void setWebstartGui(boolean wstartGui) {
        this.webstartGui = wstartGui;
    }


    
}
