/*
 * Standard MBean interface for CVMonitor: thread dump and log mailing.
 */
package telnerex.cte.util;

public interface CVMonitorMBean {
    void sendLog(String userName, String comment) throws Exception;
    void createThreadDummp();
}
