/*
 * Provides an abstract Swing panel for a calendar view, with an optional header bar holding the
 * view's tab component on the left, a title label in the middle and back and forward buttons on
 * the right. The buttons call the subclass's navigateLeft and navigateRight, and subclasses also
 * supply the focus time, filtering and refresh. setDataLoaded reports back to the owning
 * CalendarView once data is in place.
 */
package telnerex.cte.component.calender;

import com.jidesoft.swing.JideButton;

import telnerex.cte.util.Application;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class CalNavigationPanel extends JPanel
{
    /**
     * Title text set by subclasses; it is only shown when the header bar is built.
     */
    protected JLabel currentView = new JLabel();
    protected CalendarView outlookView;

    public CalNavigationPanel(CalendarView view)
    {
        this(view, true);
    }

    public CalNavigationPanel(CalendarView context, boolean usePanelTitle)
    {
        super(new BorderLayout());
        // Must be assigned before createNavigationBar runs, because the bar asks this view for its
        // tab component.
        this.outlookView = context;
        // With usePanelTitle false no header is added, so the back and forward buttons and the
        // title label never appear.
        if (usePanelTitle)
        {
            add(createNavigationBar(), BorderLayout.NORTH);
        }

    }

    private JComponent createNavigationBar()
    {
        JPanel navigationBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navigationBar.setOpaque(false);
        AbstractButton prevIcon = new JideButton(Application.instance().getIconSource().getIcon("backIcon12"));
        navigationBar.add(prevIcon);
        JButton nextIcon = new JideButton(Application.instance().getIconSource().getIcon("forwardIcon12"));

        navigationBar.add(nextIcon);
        prevIcon.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {

                CalNavigationPanel.this.navigateLeft();
            }
        });
        nextIcon.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                CalNavigationPanel.this.navigateRight();
            }
        });
        JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        textPanel.setOpaque(false);
        textPanel.add(currentView);
        // Title is drawn at 16 points, derived from the label's default font.
        currentView.setFont(currentView.getFont().deriveFont(16f));

        JComponent bigPanel = new ToolbarPanel(new BorderLayout(0, 0));

        bigPanel.add(outlookView.getTabView(), BorderLayout.WEST);
        bigPanel.add(textPanel);
        bigPanel.add(navigationBar, BorderLayout.EAST);

        return bigPanel;
    }

    protected void setDataLoaded()
    {
        outlookView.setLoaded(true);
    }

    public abstract Date getFocusTime();

    public abstract void setFocusTime(Date focusTime);

    protected abstract void navigateRight();

    protected abstract void navigateLeft();

    /**
     * Empty hook that subclasses may override to release their data.
     */
    public void unLoad()
    {

    }

    public abstract void applyFilter();

    public abstract void refresh();

}
