package telnerex.cte.help;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import telnerex.cte.util.Logger;

/**
 * Maps help ids to help pages. A help file's map is the classpath resource
 * "<help file>.properties" beside this class (key: help id, value: the page's URL), read once;
 * the default help file is "MainHelp". A missing file maps nothing.
 */
public class HelpManager {

    private static final String MAIN_HELP = "MainHelp";

    private static final HelpManager instance = new HelpManager();

    private final Map<String, Properties> helpMaps = new HashMap<String, Properties>();

    public static HelpManager getInstance() {
        return instance;
    }

    /**
     * The page mapped to helpId in helpFile (MAIN_HELP when null), or null when it has none.
     */
    public synchronized String checkHelpMap(String helpId, String helpFile) {
        if (helpId == null) return null;
        String file = helpFile == null ? MAIN_HELP : helpFile;
        Properties map = helpMaps.get(file);
        if (map == null) {
            map = new Properties();
            InputStream in = HelpManager.class.getResourceAsStream(file + ".properties");
            if (in != null) {
                try {
                    map.load(in);
                    in.close();
                } catch (IOException e) {
                    Logger.instance().println("help map " + file + ": " + e);
                }
            }
            helpMaps.put(file, map);
        }
        return map.getProperty(helpId);
    }
}
