package telnerex.cte.help;

/**
 * A dialog content that shows its own help: PropertyDialog's Help button asks it for its help id
 * and lets it display the help instead of the dialog's own.
 */
public interface CustomHelpListener {

    String getHelpId();

    void displayHelp(Object source);
}
