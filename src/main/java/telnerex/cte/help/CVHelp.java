package telnerex.cte.help;

import java.awt.Component;
import java.io.IOException;

import telnerex.cte.common.DesktopBrowserLauncher;
import telnerex.cte.util.Logger;

/**
 * Shows the help page of a help id (through HelpManager's main help map) in the desktop browser.
 * An id without a page, or a browser that cannot be started, is only logged.
 */
public class CVHelp {

    private final Component owner;
    private String currentID;

    public CVHelp(Component owner) {
        this.owner = owner;
    }

    public void setCurrentID(String id) {
        currentID = id;
    }

    public void displayHelp() {
        String page = HelpManager.getInstance().checkHelpMap(currentID, null);
        if (page == null) {
            Logger.write(Logger.INFO, owner.getClass().getSimpleName(), "displayHelp", "no help page for " + currentID);
            return;
        }
        try {
            DesktopBrowserLauncher.openURL(page);
        } catch (IOException e) {
            Logger.write(Logger.ERROR, owner.getClass().getSimpleName(), "displayHelp", e);
        }
    }
}
