/*
 * An arrow button that auto-repeats: pressing it fires one action event at once, then a Swing
 * timer fires one every 100 ms after a 600 ms wait, until release, exit, click or focus loss stops
 * it. The inherited fireActionPerformed is silenced, so events reach listeners only through the
 * explicit super calls here. The buttonPressed flag, which stopTimer clears, gates every tick.
 */
package telnerex.cte.component;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Timer;
import javax.swing.plaf.basic.BasicArrowButton;

public class StickyButton extends BasicArrowButton implements MouseListener, ActionListener {

    private Timer timer = null;

    // whether button is pressed or not
    private boolean buttonPressed = false;

    private boolean timerDisable;

    public StickyButton(int direction) {

        super(direction);

        // Removing first keeps this listener registered once even if it was already added.
        super.removeMouseListener(this);
        super.addMouseListener(this);
        enableEvents(1005L);
        // hook up for focus listener

        addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // nothing here
            }

            @Override
            public void focusLost(FocusEvent e) {
                if(buttonPressed) {
                    stopTimer();
                }
            }

        });
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        stopTimer();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Width becomes two thirds of the base height and height takes the base width; for
        // example, a base of 16 by 16 gives 10 wide and 16 tall.
        return new Dimension((size.height*2)/3, size.width);
    }

    @Override
    public void mousePressed(MouseEvent e) {

        if(!super.isEnabled()) {
            return;
        }
        // inform the class that the button is pressed
        super.fireActionPerformed(new ActionEvent(this, -1, getActionCommand()));

        // stop any currently running timers
        stopTimer();
        // Set after stopTimer, which clears it, so the new timer's ticks keep firing.
        buttonPressed = true;

        // create a new timer on event press
        if(!timerDisable) {
            timer = new Timer(600, this);
            timer.setInitialDelay(600);
            timer.setDelay(100);
            timer.start();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        stopTimer();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // nothing here
    }

    @Override
    public void mouseExited(MouseEvent e) {
        stopTimer();
        // buttonPressed is always false here after stopTimer, so this drops the model's pressed
        // look.
        getModel().setPressed(buttonPressed);
    }

    /**
     * The base class's press and release handling would fire through here; making it do nothing
     * leaves mousePressed, tick and doClick as the only sources of events.
     */
    @Override
    protected void fireActionPerformed(ActionEvent e) {
        // this is a trick; the jre should not be fireing this event
        // no-operation
    }

    protected synchronized void stopTimer() {

        buttonPressed = false;
        // stop the timer gracefully
        if(timer != null)
            timer.stop();
        this.timer = null;
    }

    protected synchronized void tick() {
        if(buttonPressed) {
            super.fireActionPerformed(new ActionEvent(this, -1, getActionCommand()));
        }
        else {
            stopTimer();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // tick the timer
        if(e.getSource() == this.timer) {
            tick();
        }
    }

    @Override
    public void doClick() {
        super.doClick();
        // super.doClick only reaches the silenced override, so one event is fired explicitly here.
        super.fireActionPerformed(new ActionEvent(this, -1, getActionCommand()));
    }

    public void disbleTimer() {
        timerDisable = true;
    }
}
