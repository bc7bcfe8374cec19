package utilities;

import archive.Config;
import archive.Controller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;

/**
 * Class to implement a buffered and/or logged System.out object
 * The buffered and logged data can be accessed for later use.
 */
public class SystemOut extends Handler{
    /** Buffer to collect all System.out lines */
    private static StringBuffer buffer = new StringBuffer();
    
    /** Pattern for getting date & time */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
    
    /** Optional output file for logging */
    private static PrintWriter out = null;
   
    /** Timezone in effect before switching to GMT */
    static TimeZone initialTimeZone;
    
    /** Flag for gmt */
    static boolean gmtSet = false;

    /** Flag to indicate if SystemOut data should be appended to
     * the buffered StringBuffer object */
    private static boolean appendToBuffer = true;
    
    /** Flag to indicate if log file should be open in append mode.  The default
     * is to always recreate the log file. */
    private static boolean appendMode = true;
    
    /** Flag override for appendMode */
    private static boolean appendModeOverride = false;
    
    /** Flag to print additional debug statements */
    private static boolean debugFlag = false;
    
    /** Controller object for communication with parent process */
    private static Controller controller = null;
    
    /** Constant for debug strings */
    private static final String debugString = "DEBUG: ";
    
    /** Constant for error strings */
    private static final String errorString = "ERROR: ";
    
    /** Constant for warning strings */
    private static final String warningString = "WARNING: ";
    
    /** List of registered packages to use when reporting stack traces */
    private static ArrayList<String> packages;

    /** Flag to indicate an error occurred while running */
    private static boolean errorFlag = false;
    
    /** Flag to indicate that an exception occurred while running */
    private static boolean exceptionFlag = false;
    
    /** Flag to indicate that there was a partial success but the processing was
     * not able to successfully recover all errors and complete the processing */
    private static boolean partialSuccessFlag = false;
  
    /** Reference to configuration object to access log file name */
    static Config cfg = null;

    /**
     * These two flags are only stored and returned here; debugln and debugf are gated by
     * debugFlag, not by these.
     */
    protected static boolean traceEnabled = false;
    protected static boolean debugEnabled = false;
    
    /** Init */
    static {
        // Initialize default package list
        SystemOut so = new SystemOut();
        // printStackTrace matches package names as a prefix plus ".", so registering "impl"
        // matches "impl.Foo" but not "implx.Foo". The instance exists only to reach this class's
        // package.
        SystemOut.registerPackage(so.getClass().getPackage());
        SystemOut.registerPackage("dao");
        SystemOut.registerPackage("impl");
    }
    
    /**
     * Sets the default timezone for the current JVM to GMT, saving the
     * initial timezone first.  This is typically called at the start of
     * the main program.
     */
    public static void initializeGmtTimezone() {
        // Repeat calls return here, so initialTimeZone keeps the zone seen by the first call and
        // is never overwritten with GMT.
        if (gmtSet) {
            return;
        }
        gmtSet = true;
        
        // Save the initial timezone (presumably local time)
        initialTimeZone = TimeZone.getDefault();
        
        // Both the property and the default are set; after setDefault, Calendar.getInstance() with
        // no zone argument works in GMT.
        System.setProperty("user.timezone", "GMT");
        TimeZone tzGmt = TimeZone.getTimeZone("GMT");
        TimeZone.setDefault(tzGmt);
    }
    
    /**
     * Returns the timezone object which is typically local time
     * @return TimeZone object for the default timezone
     */
    public static TimeZone getInitialTimeZone() {
        // If initializeGmtTimezone has not run, this captures whatever the JVM default is at the
        // first call and keeps it from then on.
        if (initialTimeZone == null) {
            initialTimeZone = TimeZone.getDefault();
        }
        return initialTimeZone;
    }
    
    /**
     * Returns a Calendar object properly initialized with the initial timezone.
     * The value of the Calendar object will be in the initial timezone, so
     * you need to update the initial timezone if you don't want a local time.
     * @return Calendar object
     */
    public static Calendar getCalendarInitialTimeZone() {
        Calendar cal;
        // Until a zone has been saved, this is just the current JVM default.
        if (initialTimeZone == null) {
            cal = Calendar.getInstance();
        } else {
            cal = Calendar.getInstance(initialTimeZone);
        }
        return cal;
    }
    
    /**
     * Returns the date & time using the initial timezone
     * @return String with date & time (without timezone)
     */
    public static synchronized String getDateTime() {
        Calendar cal = SystemOut.getCalendarInitialTimeZone();
        return sdf.format(cal.getTime());
    }
    
    /**
     * Returns the current time in milliseconds
     * @return Time in UTC/Java time as milliseconds
     */
    public static long getCurrentTimeInMillis() {
        // Epoch milliseconds do not depend on the calendar's zone, so the default zone is fine
        // here.
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }
    
    /**
     * Returns the given time as date & time using the initial timezone
     * @param time time in milliseconds
     * @return String with date & time followed by the timezone name
     */
    public static synchronized String getTimeWithTimezone(long time) {
        Calendar cal = SystemOut.getCalendarInitialTimeZone();
        // The calendar keeps the initial zone; only the instant is replaced.
        cal.setTimeInMillis(time);
        String s1 = sdf.format(cal.getTime());
        TimeZone tz = cal.getTimeZone();
        // Long display name in the default locale, for GMT "Greenwich Mean Time".
        String s2 = tz.getDisplayName();
        return s1 + " " + s2;
    }
    
    /** 
     * Returns the buffered StringBuffer 
     * @return StringBuffer
     */
    public static StringBuffer getBuffer() {
        // Returns the live object, not a copy, so later lines keep appearing in it until reset()
        // swaps in a new buffer.
        return buffer;
    }
    
    /**
     * Resets the SystemOut buffer to a new/empty buffer.  This method is synchronized
     * to prevent the buffer from being reset while using it.
     */
    public static synchronized void reset() {
        // A new object rather than setLength(0), so a buffer already handed out by getBuffer keeps
        // its old contents.
        buffer = new StringBuffer();
    }
    
    /**
     * Returns the flag to indicate if buffering is enabled
     * @return boolean
     */
    public static boolean isAppendToBuffer() {
        return appendToBuffer;
    }
    
    /**
     * Sets the flag to append SystemOut data to the buffer.
     * @param appendToBuffer boolean
     */
    public static void setAppendToBuffer(boolean appendToBuffer) {
        SystemOut.appendToBuffer = appendToBuffer;
    }
    
    /**
     * Programmatic interface to append formatted string to the internal buffer
     * @param format format string
     * @param args variable length array of arguments
     */
    public static synchronized void bufferf(String format, Object... args) {
        String dateTime = SystemOut.getDateTime();
        // A format/argument mismatch throws here, before anything is buffered or logged.
        String msg = String.format(format, args);
        if (appendToBuffer) {
            String s = dateTime + " " + msg;
            // Each buffered entry is one timestamped, newline-terminated line; a message already
            // ending in "\n" gets no second one.
            if (!s.endsWith("\n")) {
                s = s + "\n";
            }
            buffer.append(s);
        }
        // The log file gets the line even when buffering is off.
        log(dateTime, msg);
    }    
    
    /**
     * Programmatic interface to append a single line to the internal buffer
     * @param ln single line
     */
    public static synchronized void bufferln(String ln) {
        String dateTime = getDateTime();
        if (appendToBuffer) {
            String s = dateTime + " " + ln;
            if (!s.endsWith("\n")) {
                s = s + "\n";
            }
            buffer.append(s);
        }
        log(dateTime, ln);
    }
    
    /**
     * Programmatic interface to append formatted string to SystemOut
     * @param format format string
     * @param args variable length array of arguments
     * @return the System.out stream
     */
    public static synchronized PrintStream printf(String format, Object... args) {
        // The arguments are formatted twice, once here and once for the console, so their toString
        // runs twice.
        bufferf(format, args);
        // The console copy has no timestamp and no added newline; the format must carry its own
        // line end.
        return System.out.format(format, args);
    }
    
    /**
     * Programmatic interface to append formatted string to SystemOut of debugging
     * information.  The DEBUG:  prepend string is added to the front of the line.
     * @param format format string
     * @param args variable length array of arguments
     * @return the System.out stream, or null if debugging is disabled
     */
    public static synchronized PrintStream debugf(String format, Object... args) {
        // Callers that chain on the returned stream must handle null when debugging is off.
        if (!debugFlag) {
            return null;
        }
        
        String s = debugString + format;
        return printf(s, args);
    }
    
    /**
     * Programmatic interface to append a single line to SystemOut
     * @param s single line
     */
    public static synchronized void println(String s) {
        if (s == null) {
            // log calls msg.endsWith, so a null message has to be replaced before it gets there.
            s = "**Null**";
        }
        bufferln(s);
        System.out.println(s);
    }
   
    /**
     * Programmatic interface to append a single line to SystemOut of debugging
     * information.  The DEBUG:  prepend string is added to the front of the line.
     * @param s single line
     */
    public static synchronized void debugln(String s) {
        if (!debugFlag) {
            return;
        }
        s = debugString + s;
        SystemOut.println(s);
    }
    
    /**
     * Special overloaded method for debugging the source code.  This
     * method prepends method & line information to the print out.  The debug
     * output is always placed into the internal SystemOut buffer.
     * @param format format string
     * @param args variable length array of arguments
     */
    public static synchronized void cvDebug(String format, Object ... args) {
        // Element 0 of getStackTrace is getStackTrace itself and element 1 is this method, so
        // element 2 is the caller; a call from run at line 40 gives the prefix "run(40): ".
        String stackInfo = "%s(%s): ";
        String s = String.format(stackInfo,
                Thread.currentThread().getStackTrace()[2].getMethodName(),
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        bufferf(s + format + "\n", args);
        System.out.format(s + format + "\n", args);
    }
    
    /**
     * Appends the inFile to the outFile text file
     * @param inFile File to read and copy to outFile
     * @param outFile File to write data read from inFile
     */
    public static synchronized void appendFileToFile(String inFile, String outFile) throws IOException {
        // Read the inFile
        File fin = new File(inFile);
        FileInputStream fis = new FileInputStream(fin);
        BufferedReader in = new BufferedReader(new InputStreamReader(fis));
        try {
            // Open the outFile
            FileWriter fstream = new FileWriter(outFile, true);
            // FileWriter is opened in append mode, so existing outFile content is kept and a missing
            // outFile is created. This local out shadows the static log writer; closing it leaves the
            // log file open.
            BufferedWriter out = new BufferedWriter(fstream);
            try {
                // Copy data from inFile to outFile
                String aLine = null;
                // readLine strips line terminators and newLine writes the platform separator, so line
                // endings become the platform's and a last line without a newline gains one.
                while ((aLine = in.readLine()) != null) {
                    out.write(aLine);
                    out.newLine();
                }
            } finally {
                // Close streams
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Flag the indicates if the log file should be open in append mode or not.
     * NOTE:  this must be called before attempting to create or write to the
     * log file.
     * @return boolean which indicates if the log file should append
     */
    public static boolean isAppendMode() {
        return appendMode;
    }
    
    /**
     * Sets the system output log file to append mode.  NOTE:  this must be called
     * before attempting to create or write to the log file.
     * @param appendMode boolean
     */
    public static synchronized void setAppendMode(boolean appendMode) {
        SystemOut.appendMode = appendMode;
        // The override flag makes this explicit choice win over init's rule of recreating the
        // default log file.
        SystemOut.appendModeOverride = true;
    }

    /** 
     * Internal helper method to create the logging file
     */
    private static synchronized void init() {
        // The log file is opened lazily on the first logged line and then reused.
        if (out == null) {
            try {
                String logFile = null;
                // A configured log file uses appendMode as set; only the default "log.txt",
                // relative to the working directory, is truncated unless setAppendMode was called.
                if (cfg != null && cfg.getLogFile() != null) {
                    logFile = cfg.getLogFile();
                } else {
                    // Default log file.  This will not append but recreate the log.txt file
                    logFile = "log.txt";
                    if (!SystemOut.appendModeOverride) {
                        SystemOut.appendMode = false;
                    }
                }
                out = new PrintWriter(new BufferedWriter(new FileWriter(logFile, SystemOut.appendMode)));
            } catch (FileNotFoundException ex) {
                Logger.getLogger(SystemOut.class.getName()).log(Level.SEVERE, null, ex);
                return;
            } catch (IOException e) {
                Logger.getLogger(SystemOut.class.getName()).log(Level.SEVERE, null, e);
                return;
            }
            out.print(SystemOut.getDateTime() + " ***Program started***\n");
        }
    }
    
    /** 
     * Internal helper method to log the current line to the log file
     * @param dateTime timestamp to the added to the beginning of the current line
     * @param msg the message to log 
     */
    private static synchronized void log(String dateTime, String msg) { 
        // init opens the file only once; later calls fall straight through.
        init();
        String s = dateTime + " " + msg;
        if (!msg.endsWith("\n")) {
            s = s + "\n";
        }
        if (out != null) {
            out.print(s);
            // Flushed per line so the file stays current even if the process stops abruptly.
            out.flush();
        }
        
        // Check to log to parent process
        if (controller != null && controller.connectedToParent()) {
            try {
                controller.logToParent(msg);
            } catch (Exception e) {
                // The failure is written only to the log file, not through println, so it cannot
                // loop back into another send to the parent.
                if (out != null) {
                    out.print("Caught " + e + " while attempting to send log to parent");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    PrintStream ps = new PrintStream(baos);
                    e.printStackTrace(ps);
                    String trace = baos.toString();
                    out.print(trace);
                }
            }
        }
    }

    /**
     * Returns the flag indicating if debugging is enabled (i.e. additional
     * messages are sent to standard output)
     * @return boolean
     */
    public static boolean isDebugFlag() {
        return debugFlag;
    }
    
    /**
     * Sets the flag to enable/disable debugging.  If enabled, additional messages
     * are sent to standard output.
     * @param debugFlag to enable/disable debugging
     */
    public static synchronized void setDebugFlag(boolean debugFlag) {
        SystemOut.debugFlag = debugFlag;
    }

    /**
     * Special method to print a stack trace using the internal buffer.  The purpose 
     * of this method is to limit the method stack trace to the registered
     * packages.  This should only be called for debugging.
     * @param e Throwable object to "print".
     * @param errorToParent true to send the exception to the parent process'
     * standard output.  The exception flag is also set.
     */
    public static synchronized void printStackTrace(Throwable e, boolean errorToParent) {
        printStackTrace(e, errorToParent, false);
    }
    
    /**
     * Checks if he we are running with a proper Java version
     * @throws Exception
     */
    public static void checkJRE() throws Exception {
        String vendor = System.getProperty("java.vendor");
        SystemOut.println("Java vendor: " + vendor);
        // The vendor check is advisory only; it prints and continues.
        if (!vendor.toUpperCase().contains("ORACLE")) {
            SystemOut.println("Oracle JRE is recommended.  Detected " + vendor + 
                " Java vendor.");
        }
        
        // Make sure Java is not to old
        String version = System.getProperty("java.version");
        SystemOut.println("Java version: " + version);
        // Keeps the text up to the second dot: "1.8.0_292" gives "1.8" and 1.8, "11.0.2" gives
        // "11.0" and 11.0, and "17" has no dot, so the search from 0 also fails and the whole "17"
        // is parsed as 17.0.
        int pos = version.indexOf('.');
        pos = version.indexOf('.', pos + 1);
        // Versions with fewer than two dots are parsed whole
        if (pos < 0) {
            pos = version.length();
        }
        double d = Double.parseDouble(version.substring(0, pos));
        if (d < 1.8) {
            throw new Exception("JRE version 1.8 or later is required.  Detected version " + version + ".");
        }
    }

    /**
     * Special method to print a stack trace using the internal buffer.  The purpose 
     * of this method is to limit the method stack trace to the registered
     * packages.  This should only be called for debugging.
     * @param e Throwable object to "print".
     * @param errorToParent true to send the exception to the parent process'
     * standard output.  The exception flag is also set.
     * @param warningToParent true to send the exception to the parent process'
     * standard output as a warning.  Neither are guaranteed and only one should 
     * be set.
     */
    public static synchronized void printStackTrace(Throwable e, boolean errorToParent, boolean warningToParent) {
        // Mark this class as having an exception - in case it is being logged
        if (errorToParent) {
            // Only the error path sets the exception flag; a warning-only call leaves it
            // unchanged.
            setExceptionFlag(true);
        }

        // Pull out the stack trace
        String functionName = null;
        // Frames run from innermost outward, so this picks the deepest frame whose class is in a
        // registered package. Package order does not change the result, and duplicate
        // registrations are harmless.
        for (StackTraceElement element : e.getStackTrace()) {
            for (String s : packages) {
                s = s + ".";
    
                // Check for a match on the package name
                if (element.getClassName().startsWith(s)) {
                    functionName = element.getClassName() + "::" + element.getMethodName();
                    break;
                }
            }
            if (functionName != null) {
                break;
            }
        }

        // Check if we didn't find a method.  If we didn't find a method
        // in a registered package, use the last method that caused the
        // problem in Java
        if (functionName == null) {
            // Falls back to the innermost frame, where the throwable was created; the loop only
            // reads the first element.
            for (StackTraceElement element : e.getStackTrace()) {
                functionName = element.getClassName() + "::" + element.getMethodName();
                break;
            }
        }

        // Check if we still didn't find a method
        if (functionName == null) {
            // A throwable can carry an empty stack trace, leaving no frame to name.
            functionName = "NO_FUNCTION";
        }
        
        // Print the exception into a byte array and print it into our stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        String trace = baos.toString();
        // The full trace goes to the console, buffer and log before any one-line report.
        println(trace);
        
        String msg = e.getMessage();
        Throwable cause = e.getCause();
        // A non-empty cause message wins over the wrapper's own message.
        if (cause != null) {
            String msg1 = cause.getMessage();
            if (msg1 != null && !msg1.isEmpty()) {
                msg = msg1;
            }
        }
        
        // The first trace line is the throwable's toString, e.g. "java.lang.NullPointerException"
        // when there is no message.
        if (msg == null || msg.isEmpty()) {
            // Copy the first line of the exception.
            msg = oneLineOnly(trace);
        }

        // Report the error line to our controller, which will report the
        // line to the parent and save it in our internal buffer
        if (errorToParent) {
            errorln(functionName, msg);
        }
        // Both flags are checked independently, so passing both reports the same line as an error
        // and as a warning.
        if (warningToParent) {
            warningln(functionName, msg);
        }
    }

    /**
     * Returns the reference to the controller object which in turn gives parent
     * processes access to our internal standard output buffer and ability to
     * report exceptions, warnings, and other debugging information 
     * @return Controller object
     */
    public static Controller getController() {
        return controller;
    }

    /**
     * Sets the controller object to allow the parent processes access to our
     * internal standard output buffer and ability to report exceptions, 
     * warnings, and other debugging information 
     * @param controller Controller object
     */
    public static synchronized void setController(Controller controller) {
        SystemOut.controller = controller;
    }
    
    /**
     * Helper function to get the first line of a string
     * @param s the string
     * @return returns the first line of the string
     */
    public static String oneLineOnly(String s) {
        int idx = s.indexOf('\n');
        // Only a newline after position 0 splits: "a\nb" gives "a", while "\nabc" comes back
        // unchanged.
        if (idx <= 0) {
            return s;
        }
        return s.substring(0, idx);
    }
    
    /** 
     * Programmatic interface to append a formatted string to SystemOut of 
     * error information.  The ERROR:  prepend string is added to the front of the line.
     * @param format format string
     * @param args variable length array of arguments
     * @return the System.out stream
     */
    public static synchronized PrintStream errorf(String functionName, String format, Object... args) {
        // Report the error line to our controller, which will report the
        // line to the parent and save it in our internal buffer
        if (controller != null) {
            // The parent gets the formatted text without the ERROR prefix or function name, and
            // before the console line is written.
            String s = String.format(format, args);
            try {
                controller.errorToParent(functionName, s);
            } catch (Exception e) {
                // The controller is cleared while the failure is printed so that log does not try
                // the same parent connection again; all of this runs under the class lock, so
                // other callers never see it null.
                Controller saveController = controller;
                controller = null;
                printStackTrace(e, false);
                controller = saveController;
            }
        } 
        // functionName becomes part of the format string, so it must not contain '%' specifiers.
        String s = errorString + functionName + " " + format;
        return printf(s, args);
    }

    /**
     * Programmatic interface to append a single line to SystemOut of error
     * information.  The ERROR:  prepend string is added to the front of the line.
     * This version automatically sends the error string to the parent process.
     * @param s single line
     */
    public static synchronized void errorln(String functionName, String s) {
        // The line is printed, buffered and logged before the parent call, so it is kept even if
        // that call fails. This does not set errorFlag.
        println(errorString + functionName + " " + s);
        
        // Report the line to the parent
        if (controller != null) {
            try {
                controller.errorToParent(functionName, s);
            } catch (Exception e) {
                Controller saveController = controller;
                controller = null;
                printStackTrace(e, false);
                controller = saveController;
            }
        }
    }
    
    /**
     * Programmatic interface to append a single line to SystemOut of warning
     * information.  The WARNING:  prepend string is added to the front of the line.
     * This version automatically sends the warning string to the parent process.
     * This method will not set the error flag.
     * @param s single line
     */
    public static synchronized void warningln(String functionName, String s) {
        println(warningString + functionName + " " + s);
        
        // Report the line to the parent
        if (controller != null) {
            try {
                controller.warningToParent(functionName, s);
            } catch (Exception e) {
                // Same temporary clearing as in errorln, so the failure report does not go back to
                // the parent.
                Controller saveController = controller;
                controller = null;
                printStackTrace(e, false);
                controller = saveController;
            }
        }
    }
    
    /**
     * Register the package name that will be used to attempt to only report
     * stack traces for code elements of the registered packages.  In general,
     * we want to avoid reporting at the JNI level.
     * @param s package name to register
     */
    public static synchronized void registerPackage(String s) {
        // Created on first use; the static initializer's default registrations are the first
        // calls.
        if (packages == null) {
            packages = new ArrayList<String>();
        }
        packages.add(s);
    }
    
    /**
     * Register the package name that will be used to attempt to only report
     * stack traces for code elements of the registered packages.  In general,
     * we want to avoid reporting at the JNI level.
     * @param pkg package object
     */
    public static synchronized void registerPackage(Package pkg) {
        registerPackage(pkg.getName());
    }

    /**
     * Flag to indicate that there was a partial success but the processing was
     * not able to successfully recover all errors and complete the processing
     * @return boolean that indicates a partial success
     */
    public static boolean isPartialSuccessFlag() {
        return partialSuccessFlag;
    }

    /**
     * Flag to indicate that there was a partial success but the processing was
     * not able to successfully recover all errors and complete the processing
     * @param partialSuccessFlag boolean to indicate a partial success
     */
    public static synchronized void setPartialSuccessFlag(boolean partialSuccessFlag) {
        SystemOut.partialSuccessFlag = partialSuccessFlag;
    }

    /**
     * Flag to indicate that there was a error
     * @return true if there was an error, false otherwise
     */
    public static boolean isErrorFlag() {
        return errorFlag;
    }

    /**
     * Set/Reset the error flag.
     * @param errorFlag set to true if error; false to clear
     */
    public static synchronized void setErrorFlag(boolean errorFlag) {
        SystemOut.errorFlag = errorFlag;
    }
    
    /**
     * Flag to indicate that an exception occurred
     * @return true if there was an exception, false otherwise
     */
    public static boolean isExceptionFlag() {
        return exceptionFlag;
    }

    /**
     * Sets the exception flag as part of the printStackTrace method.  This
     * method is not logged in the buffer or command line.
     * @param exceptionFlag set to true if exception, false to clear
     */
    public static synchronized void setExceptionFlag(boolean exceptionFlag) {
        SystemOut.exceptionFlag = exceptionFlag;
    }

    public static Config getCfg() {
        return cfg;
    }

    public static synchronized void setCfg(Config cfg) {
        SystemOut.cfg = cfg;
        
        // A null cfg, or one without a log file, leaves the current writer untouched.
        if (cfg != null && cfg.getLogFile() != null) {
            // Check if output already active and switch log files
            if (out != null) {
                // The old file gets a closing note before the new one is opened.
                out.print(SystemOut.getDateTime() + " switching log file to:" + cfg.getLogFile());
                out.flush();
                out.close();
                out = null;
            }
            
            if (out == null) {
                try {
                    // Opened with appendMode as currently set. If opening fails, out stays null
                    // and the next logged line retries through init with this cfg.
                    out = new PrintWriter(new BufferedWriter(new FileWriter(cfg.getLogFile(), 
                           appendMode)));
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(SystemOut.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                } catch (IOException e) {
                    Logger.getLogger(SystemOut.class.getName()).log(Level.SEVERE, null, e);
                    return;
                }
                out.print(SystemOut.getDateTime() + " ***Program started***\n");
            }
        }
    }
    
    /**
     * Search the classpath entries for the input target file.  For a file
     * entry (e.g. a jar) its parent folder is searched.
     * @param fileName filename as a string
     * @return File the fully qualified path name to the file or null if not found
     */
    public static synchronized File searchClasspath(String fileName) {
        // Search the classpath
        String classpathStr = System.getProperty("java.class.path");
        
        String separator = System.getProperty("path.separator");
        StringTokenizer strTokenizer = new StringTokenizer(classpathStr, separator);
        while(strTokenizer.hasMoreTokens()) {
            String pathElement = strTokenizer.nextToken();
            File directory = new File(pathElement);
            File absoluteDirectory = directory.getAbsoluteFile();
            // A file entry such as a jar is searched in its parent folder; anything else is
            // treated as a folder. The first classpath entry holding the file wins.
            if (absoluteDirectory.isFile()) {
                File target = new File(absoluteDirectory.getParent(), fileName);
                if (target.exists()) {
                    return target;
                }
            } else {
                File target = new File(directory, fileName);
                if (target.exists()) {
                    return target;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void close() throws SecurityException {
        // Only flushes: the writer is static and shared with every other caller, so it stays open
        // for later lines.
        flush();
    }

    /**
     * Called from the system output log object to force the output to flush
     */
    @Override
    public synchronized void flush() {
        staticFlush();
    }

    public static synchronized void staticFlush() {
        // init opens the file first if nothing has been logged yet, so there is a writer to flush.
        init();
        if (out != null) {
            out.flush();
        }
    }

    /**
     * Creates a logger using the given properties
     * @param props LogProperties
     * @return Log object
     */
    public static Log createLogger(Properties props) {
        return new MyLogger(props);
    }

    @Override
    public synchronized void publish(LogRecord record) {
        // getMessage returns the raw, unformatted message, so "{0}" style parameters appear as
        // written; the record's level is not checked.
        if (record.getMessage() != null) {
            println("java.util.logging: " + record.getMessage());
        }
        if (record.getThrown() != null) {
            // Exceptions go through printStackTrace without a parent report; other throwables such
            // as Errors print only their toString.
            if (record.getThrown() instanceof Exception) {
                Exception ex = (Exception) record.getThrown();

                printStackTrace(ex, false);
            }else {
                println("java.util.logging thrown: " + record.getThrown().toString());
            }
        }

    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        SystemOut.debugEnabled = debugEnabled;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    public static void setTraceEnabled(boolean traceEnabled) {
        SystemOut.traceEnabled = traceEnabled;
    }
}
