/*
 * Adds collapsible sections to a SummaryPanel by title, one inserted at index 0, then finds each
 * section's component again by its title.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Summary sections: collapsible panes added by title and found again by it. */
public class SummaryPanelTest
{
	@Test
	void addsAndFindsCollapsibleSections() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			SummaryPanel summary = new SummaryPanel();
			JLabel jobs = new JLabel("jobs");
			JLabel alerts = new JLabel("alerts");
			summary.addCollapsiblePanel("Jobs", jobs);
			summary.addCollapsiblePanel("Alerts", alerts);
			summary.insertCollapsiblePanel("Clients", new JLabel("clients"), 0);
			// addDone is called once all sections are in, before any lookup.
			summary.addDone();
			assertSame(jobs, summary.getComponentFor("Jobs"));
			assertSame(alerts, summary.getComponentFor("Alerts"));
			// A title never added gives null.
			assertNull(summary.getComponentFor("Storage"));
		});
	}
}
