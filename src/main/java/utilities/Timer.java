package utilities;

/**
 * Helper class to time different parts of the system.  This is used in conjuction
 * with the logging print functions of the system.
 */
public class Timer {
    /**
     * A zero start time means the timer has not been started.
     */
    long startTime = 0;
    long lapTime = 0;
    String msg;

    /** API for starting the timer
     * @param msg Input String to be provided as a label during logging
     */
    public void start(String msg) {
        this.msg = msg;
        startTime = System.currentTimeMillis();
        // So the first step measures from start.
        lapTime = startTime;
        SystemOut.println("Timer starting for " + this.msg);
    }

    /** API to stop an existing timer
     */
    public void stop() {
        long endTime = System.currentTimeMillis();
        SystemOut.println("Timer stopped for " + msg + "... Total time: " + (endTime - startTime) + " ms");
        // stop clears the times but keeps msg; reset clears all three.
        startTime = 0;
        lapTime = 0;
    }

    /** API to log the time since the last step (or start)
     */
    public void step() {
        long endTime = System.currentTimeMillis();
        SystemOut.println("Step Timer for " + msg + "... Total time: " + (endTime - lapTime) + " ms");
        // Each step measures from the previous step, not from start: steps at 100 ms and 250 ms
        // after start print 100 and 150.
        lapTime = endTime;
    }

    /** API to reset the timer
     * Useful for reuse of the Timer in a loop
     */
    public void reset() {
        startTime = 0;
        lapTime = 0;
        msg = null;
    }
}
