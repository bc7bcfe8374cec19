package telnerex.cte.component;

import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.swing.DefaultOverlayable;

import telnerex.cte.CteStringBank;
import telnerex.cte.util.Application;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * StatusBar Implemention for the console
 */
public class StatusBar extends com.jidesoft.status.StatusBar {
  LabelStatusBarItem csName       = new LabelStatusBarItem("CommServe-Name");
  LabelStatusBarItem csVersion    = new LabelStatusBarItem("CommServe-Version");
  LabelStatusBarItem uName        = new LabelStatusBarItem("userName");
  LabelStatusBarItem messageLabel = new LabelStatusBarItem("message");
  LabelStatusBarItem activeAlerts = new LabelStatusBarItem("activeAlerts");
  LabelStatusBarItem saveUserPreferences = new LabelStatusBarItem("SaveUserPreferences");
  ProgressStatusBarItem progressBar = new ProgressStatusBarItem();
  JLabel consoleAlertUnreadCountLB = new JLabel();
  LabelStatusBarItem progressView = new LabelStatusBarItem();
  LabelStatusBarItem lock = new LabelStatusBarItem("Lock");

  /**
   * Only stored and returned here; nothing in this class shows or hides the lock icon from it.
   */
  private boolean isLocked = false;
  /**
   * Sets the overlay's preferred size; setConsoleAlertUnreadCount keeps it current.
   */
  private int alertCount = 0;

  DefaultOverlayable overlayableLabel;
  /**
   * Set hourglass 
   */
  public void setHourGlass() {
    // Posted to the event dispatch thread so any thread may call it; the icon changes after this
    // returns.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        messageLabel.setIcon(Application.instance().getIconSource().getIcon("hourGlass16"));
      }
    });
  }

  /**
   * reset to normal
   */
  public void resetHourGlass() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        messageLabel.setIcon(Application.instance().getIconSource().getIcon("transparent16"));
      }
    });
  }

  /**
   * Constructor for the StatusBar object
   */
  public StatusBar() {
    // Order of the add calls sets the left-to-right layout. The progress view is inserted at index
    // 0, so it stays first.
    createProgressView();
    add(messageLabel, "vary");
    add(csName, "flexible");
    add(csVersion, "flexible");
    add(uName, "flexible");
    addConosoleAlertIcon();
    addSaveUserPreferencesIcon();
    addLockIcon();
    progressBar.setPreferredWidth(200);
    add(progressBar, "flexible");
  }

  private void addSaveUserPreferencesIcon() {
    saveUserPreferences.setIcon(Application.instance().getIconSource().getIcon("jgraphx/save.gif"));
    saveUserPreferences.setToolTipText(CteStringBank.Save_User_Preferences.getI18n());
    add(saveUserPreferences, "flexible");
  }
  
  public void addLockIcon() {
    lock.setIcon(Application.instance().getIconSource().getIcon("Locked.png"));
    lock.setToolTipText(CteStringBank.LockApplication.getI18n());
    add(lock, "flexible");
    // Added hidden: the lock item is in the layout but invisible until something shows it, for
    // example through getLockButton.
    lock.setVisible(false);
  }
  
  private void addConosoleAlertIcon() {
    activeAlerts.setIcon(Application.instance().getIconSource().getIcon("Console_Alerts_Gray16x16"));
    activeAlerts.setToolTipText(CteStringBank.Live_Feeds.getI18n());    
    overlayableLabel = new DefaultOverlayable(activeAlerts, consoleAlertUnreadCountLB, SwingConstants.NORTH_WEST) {
      @Override
      public Dimension getPreferredSize() {
        // Width is the count's text width plus 20, or 25 when Utilities.userDefinedFont is 14 or
        // more; height is 20. Only positive insets are added. Example: text width 12, font 12,
        // insets (3,-16,0,6) give 38 by 23.
        if (alertCount > 0) {
          FontMetrics fontMetrics = consoleAlertUnreadCountLB.getFontMetrics(consoleAlertUnreadCountLB.getFont());
          int width = fontMetrics.stringWidth(alertCount + "");          
          // With no actual component, sizing starts from zero before insets are added.
          Dimension preferredSize = getActualComponent() == null ? new Dimension(0, 0) : new Dimension(width + (Utilities.userDefinedFont < 14 ? 20 : 25), 20);
          Insets insets = getOverlayLocationInsets();
          if (insets != null) {
            preferredSize.width += Math.max(0, insets.left) + Math.max(0, insets.right);
            preferredSize.height += Math.max(0, insets.top) + Math.max(0, insets.bottom);
          }
          return preferredSize;
        }
        else {
          return super.getPreferredSize(); 
        }
      }
    };
    overlayableLabel.setOverlayLocation(overlayableLabel.getOverlayComponents()[0], SwingConstants.NORTH_WEST);
    add(overlayableLabel, "flexible");
  }
  
  /**
   * Update the console alert unread count in the status bar.
   * @param unreadCount number of unread alerts
   */
  public void setConsoleAlertUnreadCount(int unreadCount) {
    // Unlike the message and progress setters, this runs on the calling thread, so callers need to
    // be on the event dispatch thread.
    String icon = "Console_Alerts_Gray16x16";
    Insets iconInset = null;
    // Negative left insets pull the count over the icon; the preferred-size code clamps them to
    // zero.
    if (unreadCount > 0) {
      iconInset = new Insets(3, -16, 0, 6);
    }
    else {
      iconInset = new Insets(3, -15, 0, 6);
    }
    if(unreadCount > 0) {
      // Non-breaking spaces pad the bold count on both sides.
      consoleAlertUnreadCountLB.setText("<html><body >" + "<B>" + "&nbsp;" + unreadCount + "&nbsp;" + "</B>" + "</body></html>");
      icon = "Console_Alerts16x16";
    } else {
      consoleAlertUnreadCountLB.setText("");
    }
    overlayableLabel.setOverlayLocationInsets(iconInset);
    activeAlerts.setIcon(Application.instance().getIconSource().getIcon(icon));
    // alertCount must be set before revalidate, so the recomputed preferred size uses the new
    // count.
    alertCount = unreadCount;
    overlayableLabel.revalidate(); //revalidate the overlayLabel to get the correct preferred size
    overlayableLabel.repaint();

  }


  /**
   * get the active alerts button
   */
  public LabelStatusBarItem getActiveAlertButton() {
    return activeAlerts;
  }

  /**
   * Update the command server name in the status bar.
   *
   * @param name the CommServe name
   */
  public void setCommServerName( String name) {
    // A null name is ignored and the current text is kept; the version and user setters work the
    // same way.
    if ( name != null ) {
      csName.setText( name);
      csName.setToolTipText("CommServe: " + name);
    }
  }

  /**
   * Update the command server version in the status bar.
   * 
   * @param version the CommServe version
   */
  public void setCommServerVersion( String version) {
    if ( version != null ) {
        csVersion.setText( version);
        csVersion.setToolTipText("CommServe Version: " + version);
    }
  }
  
  /**
   * Update the user name in the status bar.
   *
   * @param name the current user name
   */
  public void setUserName( String name) {
    if ( name != null ) {
      uName.setText( name);
      uName.setToolTipText("Current User: " + name);
    }
  }

  /**
   * Set the status message in the status bar.
   *
   * @param statusText the message to show
   */
  public void setStatusMessage(final String statusText) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        messageLabel.setText( statusText);
      }
    });
  }

  /**
   * Reset the status message
   *
   */
  public void resetStatusMessage() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        messageLabel.setText( "");
      }
    });
  }

  /**
   * Set the value of the progress bar. A value above zero shows the bar;
   * zero hides it if it currently holds a non-zero value.
   */
  public void setProgress( final int value) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Zero hides the bar only if it currently holds a non-zero value. A negative value changes
        // no visibility but is still passed on.
        if(value == 0 && progressBar.getProgressBar().getValue() != 0) {
           progressBar.getProgressBar().setVisible(false);
        }
        if(value > 0) {
          progressBar.getProgressBar().setVisible(true);
        }
        progressBar.setProgress(value);
        progressBar.repaint();
      }
    });
  }

  /**
   * Set whether this is an indeterminate progress bar; the bar is
   * shown only while indeterminate.
   */
  public void setProgressAsIndeterminate( final boolean indeterminate) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Visibility follows the flag, so leaving indeterminate mode hides the bar even if a value
        // is set.
        progressBar.getProgressBar().setVisible(indeterminate);
        progressBar.setIndeterminate(indeterminate);
        progressBar.repaint();        
        }
    });
  }

  /**
   * Changes progress view icon based on value of isGreen
   *
   * @param isGreen that determines whether progress icon should be green
   */
  synchronized public void changeProgressViewIcon(boolean isGreen) {
    // Synchronized on the status bar; unlike the other setters, it sets the icon on the calling
    // thread.
    if(isGreen) {
      progressView.setIcon(Application.instance().getIconSource().getIcon("statusGreen"));
      return;
    }

    progressView.setIcon(Application.instance().getIconSource().getIcon("statusRed"));
  }
 
  /**
   * Creates a progress view icon to display
   */
  private void createProgressView() {
    // Index 0 puts the progress view before every item added after it.
    add(progressView, 0);
    progressView.setIcon(Application.instance().getIconSource().getIcon("statusGreen"));
  }

  public void setCancelListener(MouseListener mLis) {
     // Each call adds another listener; none are removed here.
     progressView.addMouseListener(mLis);
  }

  public void hideProgressBar() {
    // Hides the progress view icon, not the progress bar item.
    progressView.setVisible(false);
  }

  public LabelStatusBarItem getSaveUserPreferenceButton() {
    return saveUserPreferences;
  }

  public LabelStatusBarItem getLockButton() {
    return lock;
  }
  
  public void setLocked(boolean isLocked) {
    this.isLocked = isLocked;
  }
  
  public boolean isLocked() {
   return this.isLocked;
  }
}
