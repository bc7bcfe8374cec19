package telnerex.cte.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * The library's log: lines go to standard output (the current System.out), or, after
 * setOutput(LOG_TO_FILE), to the file LOG_FILE_NAME + ".log" in the working directory (the files
 * CVMonitor.sendLog mails).
 */
public class Logger {

	public static final int ERROR = 1;
	public static final int INFO = 2;
	public static final int FINEST = 3;
	public static final int JC = 4;

	public static final String LOG_FILE_NAME = "cte";

	public enum LoggerType {
		LOG_TO_FILE
	}

	private static final Logger instance = new Logger();

	/** The log file once LOG_TO_FILE is set; null while logging to standard output. */
	private PrintStream file;

	public static Logger instance() {
		return instance;
	}

	public synchronized void setOutput(LoggerType type) {
		if (type == LoggerType.LOG_TO_FILE && file == null) {
			try {
				file = new PrintStream(new FileOutputStream(LOG_FILE_NAME + ".log", true), true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/** Always on: there is no switch to turn the log off. */
	public boolean isLogging() {
		return true;
	}

	/** One line: level, source, method and message. */
	public static void write(int level, Object source, String method, Object message) {
		instance.println(level + " " + source + " " + method + ": " + message);
	}

	public synchronized void println(String line) {
		(file != null ? file : System.out).println(line);
	}

	public void println(String line, int value) {
		println(line + value);
	}

	public void println(Object[] values) {
		println(Arrays.toString(values));
	}

	public void println(int level, Object[] values) {
		println(level + " " + Arrays.toString(values));
	}
}
