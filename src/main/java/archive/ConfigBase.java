package archive;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import utilities.SystemOut;

/**
 * Code to handle common config items such as commandline args.
 * There are two kinds of parameters: boolean and valued.
 * For command line, boolean parameters are words that begin with '-'.
 *    - Special args (e.g., "^") are skipped
 *    - For every boolean arg found, it is tagged TRUE and special handling for this (if any) is performed by the extending class
 * For command line, valued parameters are 2 words: name (begining with '-') followed by value.
 *    - Special args (e.g., "^") are skipped
 *    - For every name-value pair found, this is tagged in a map and special handling for this (if any) is performed by the extending class
 *
 * A lookup exists in this base class for either kind of parameter.
 */
public abstract class ConfigBase {

    /**
     * Stored in lowercase, so every lookup is case-insensitive.
     */
    protected Set<String> booleanArgs = new TreeSet<String>();

    protected abstract void booleanArgSpecialHandling(String arg) throws Exception;

    protected abstract void valueArgSpecialHandling(String argName, String value) throws Exception;

    /** return true if the specified arg is to be ignored */
    protected boolean ignoreArg(String args[], int subscript) {
        // "^" is a placeholder that argument parsing skips.
        return args[subscript].equals("^");
    }

    /** return true if argName is an boolean arg */
    protected boolean isBooleanArg(String arg) {
        return booleanArgs.contains(arg.toLowerCase());
    }

    /** set arg as a boolean and perform any special handling for this arg */
    protected void setBooleanArg(String arg)
    throws Exception {
        // Special handling sees the original case and runs first. If it throws, the arg is not
        // recorded.
        booleanArgSpecialHandling(arg);
        booleanArgs.add(arg.toLowerCase());
    }

    /** remove arg from the boolean args */
    protected void clearBooleanArg(String arg) {
        booleanArgs.remove(arg.toLowerCase());
    }

    /** remove all values of the valued arg */
    protected void clearValueArg(String arg) {
        valueArgs.remove(arg.toLowerCase());
    }

    protected Map<String, ArrayList<String>> valueArgs = new TreeMap<String, ArrayList<String>>();

    /** clear all defined parameters */
    protected void clearAll() {
        valueArgs.clear();
        booleanArgs.clear();
    }

    /** Parse and process the value associated with subscript th argument */
    protected int parseArgsValue(String args[], int subscript)
    throws Exception {
        int nextSub = subscript + 1;
        // Treats the arg as a boolean when the next word is missing, begins with "-" or is "^". A
        // value such as "-5" therefore reads as a flag. Returns the subscript, or -1 when the arg
        // is not boolean.
        if (subscript < args.length && args[subscript].startsWith("-")
        && (nextSub == args.length  || args[nextSub].startsWith("-") || args[nextSub].equals("^"))) {
            setBooleanArg(args[subscript].substring(1));
            return subscript;
        }
        return -1;
    }

    /** add a name-value pair */
    protected void addValueArg(String argName, String value)
    throws Exception {
        String lower = argName.toLowerCase();
        ArrayList<String> values = valueArgs.get(lower);
        if (values == null) {
            values = new ArrayList<String>();
            values.add(value);
            valueArgs.put(lower, values);
        } else {
            values.add(value);
        }

        // Runs after the value is stored, so if it throws the value is still kept.
        valueArgSpecialHandling(argName, value);
    }

    protected void setValueArg(String argName, String value) {
        // Replaces all earlier values. Handling errors are logged and dropped, while the value
        // stays stored.
        clearValueArg(argName);
        try {
            addValueArg(argName, value);
        } catch(Exception e) {
            SystemOut.println("Ignoring " + e + " while setting " + argName);
        }
    }

    /** look up the most recent value assciated with the name given, returns null if this value is not found */
    protected String lookupArgValue(String argName) {
        String lower = argName.toLowerCase();
        ArrayList<String> values = valueArgs.get(lower);
        if (values == null) {
            return null;
        }
        else {
            // The last value wins: "-db a -db b" gives "b".
            return values.get(values.size()-1);
        }
    }

    /** look up all values for the given name, returns an empty ArrayList if the name does not exist */
    protected ArrayList<String> lookupArgValues(String argName) {
        String lower = argName.toLowerCase();
        ArrayList<String> values = valueArgs.get(lower);
        // Returns the stored list itself, so changes to it change the stored values.
        return (values == null) ? new ArrayList<String>() : values;
    }

    /** add name-value pair for each valued arg, add boolean args */
    public void parseArgs(String args[]) 
    throws Exception {

		// Masking works on a copy, so parsing still sees the real values. Any flag containing
		// "password", in any case, masks the following word.
		String[] argsCopy = args.clone();

        String argName = null;
        // mask password values before printing the args
        for (int i = 0; i < argsCopy.length; i++) {
            String s = argsCopy[i].toLowerCase();
            if (s.startsWith("-") && s.contains("password") && i < argsCopy.length - 1) {
                argsCopy[i + 1] = "**PasswordRemoved**";
            }
        }

        SystemOut.println(Arrays.toString(argsCopy));

        for (int i = 0; i < args.length; i++) {
            if (ignoreArg(args, i)) {
                // skip ignored args
            }
            else {
                String s = args[i];
                if (s.startsWith("-")) {
                    String rest = s.substring(1);
                    // A name still pending when the next flag arrives becomes boolean: "-trial -db
                    // x" gives trial=true and db=x.
                    if (argName != null) {
                        setBooleanArg(argName);
                    }
                    argName = rest;
                }
                else {
                    if (argName == null) {
                        SystemOut.println("Arg value '" + s + "' at subscript " + i + " is ignored");
                    }
                    else {
                        addValueArg(argName, s);
                        argName = null;
                    }
                }
            }
        }

        // catch case when there is a trailing boolean arg
        if (argName != null) {
            setBooleanArg(argName);
        }
    }

    public static List<String> readAllLines(String path) throws Exception {
		// The file is read as UTF-8, and the reader is closed in finally even if a read fails.
		InputStream is = new FileInputStream(path);
		BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		ArrayList<String> lines = new ArrayList<String>();
		try {
			String line;
			while ((line=br.readLine()) != null) lines.add(line);
		} finally {
			br.close();
		}
    	return lines;
    }
}
