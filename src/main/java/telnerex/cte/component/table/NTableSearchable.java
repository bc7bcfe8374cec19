package telnerex.cte.component.table;

import com.jidesoft.swing.SearchableProvider;
import com.jidesoft.swing.TableSearchable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.Timer;

/**
 * NTableSearchable
 * <p/>
 * Table searchable that searches on typed keys; the typed search text is cleared after half a second
 * without typing.
 */
class NTableSearchable extends TableSearchable {

    final NTable table;

    NTableSearchable(NTable table, JTable jTable) {
        super(jTable);

        this.table = table;

        setSearchableProvider(createSearchProvider());
    }

    private SearchableProvider createSearchProvider() {
        return new SearchableProvider() {
            StringBuffer buf = new StringBuffer();
            long lastKeyTime = 0;
            // Each typed key restarts this 500 ms timer. When it fires, the collected search text
            // is emptied, so the next key starts a new search.
            Timer timer = new Timer(500, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    buf.setLength(0);
                }
            });

            public boolean isPassive() {
                return true;
            }

            /**
             * Gets the text that current searching.
             *
             * @return the text that currently searching.
             */
            public String getSearchingText() {
                return buf.toString();
            }

            /**
             * Appends the typed character to the search text and selects the next match.
             *
             * @param e the key event for searching
             */
            public void processKeyEvent(KeyEvent e) {
                // Only KEY_TYPED events carry a character; key press and release events are
                // ignored.
                if (e.getID() != KeyEvent.KEY_TYPED) {
                    return;
                }
                timer.stop();
                timer.start();

                buf.append(e.getKeyChar());
                int index = findNext(getSearchingText());
                // With Ctrl held, the existing selection is kept and the match is added to it.
                if (!e.isControlDown()) {
                    table.clearSelection();
                }
                setSelectedIndex(index, true);
            }
        };
    }
}
