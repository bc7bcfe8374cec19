/*
 * Adapts the commons-logging Log interface to SystemOut. Each call prints its message after a
 * level prefix such as "LOG_WARN ", and the forms that take a throwable also print its stack
 * trace. Debug and trace output, and their enabled checks, follow SystemOut's switches. Info,
 * warn, error and fatal always print and always report themselves enabled.
 */
package utilities;

import java.util.Properties;

import org.apache.commons.logging.Log;

class MyLogger implements Log {

    protected Properties props;


    public MyLogger(Properties props) {
        this.props = props;
    }

    public void debug(Object message) {
    	if (SystemOut.isDebugEnabled())
    		SystemOut.println("LOG_DEBUG " + message);
    }

    public void debug(Object message, Throwable throwable) {
    	if (SystemOut.isDebugEnabled()) {
    		SystemOut.println("LOG_DEBUG " + message);
    		SystemOut.printStackTrace(throwable, false);
    	}
    }

    public void error(Object message) {
    	SystemOut.println("LOG_ERROR " + message);
    }

    /**
     * Error and fatal pass true as printStackTrace's second argument, while debug, info, trace and
     * warn pass false. The two groups differ in whatever that flag selects in SystemOut.
     */
    public void error(Object message, Throwable throwable) {
    	SystemOut.println("LOG_ERROR " + message);
    	SystemOut.printStackTrace(throwable, true);
    }

    public void fatal(Object message) {
    	SystemOut.println("LOG_FATAL " + message);
    }

    public void fatal(Object message, Throwable throwable) {
    	SystemOut.println("LOG_FATAL " + message);
        SystemOut.printStackTrace(throwable, true);
    }

    public void info(Object message) {
    	SystemOut.println("LOG_INFO " + message);
    }

    public void info(Object message, Throwable throwable) {
    	SystemOut.println("LOG_INFO " + message);
        SystemOut.printStackTrace(throwable, false);
    }

    /**
     * Returns SystemOut's own setting, so a caller that checks this before building a message sees
     * the same gate that debug applies.
     */
    public boolean isDebugEnabled() {
        return SystemOut.isDebugEnabled();
    }

    public boolean isErrorEnabled() {
        return true;
    }

    public boolean isFatalEnabled() {
        return true;
    }

    public boolean isInfoEnabled() {
        return true;
    }

    public boolean isTraceEnabled() {
        return SystemOut.isTraceEnabled();
    }

    public boolean isWarnEnabled() {
        return true;
    }

    public void trace(Object message) {
    	if (SystemOut.isTraceEnabled())
    		SystemOut.println("LOG_TRACE " + message);
    }

    public void trace(Object message, Throwable throwable) {
    	if (SystemOut.isTraceEnabled()) {
    		SystemOut.println("LOG_TRACE " + message);
    		SystemOut.printStackTrace(throwable, false);
    	}
    }

    public void warn(Object message) {
    	SystemOut.println("LOG_WARN " + message);
    }

    public void warn(Object message, Throwable throwable) {
    	SystemOut.println("LOG_WARN " + message);
    	SystemOut.printStackTrace(throwable, false);
    }
}
