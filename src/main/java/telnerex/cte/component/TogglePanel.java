/*
 * A panel headed by a toggle button whose selection enables or disables everything in a content
 * panel. The panel lays out the button row, three spacer panels and the content panel itself, then
 * reroutes setLayout and every add call to the content panel, so callers fill only the content.
 * setChildState walks the content tree on each component add and, where a constructor registers a
 * listener, on each selection change. The titled border made in the constructor is painted over
 * the children in paint.
 */
package telnerex.cte.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.PopupMenu;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TogglePanel extends JPanel {

        protected JToggleButton	_togglebtn	= null;
        private JPanel					_content	= null;

         private static final int BORDER_OFFSET = 2;
         private static final int DBL_BORDER_OFFSET = 4;

        private Border border = null;
        private boolean toggleControls = true;
        private JPanel		eastPanel = new JPanel(), westPanel = new JPanel();
        private JPanel      tglpnl 		= new JPanel();
        /**
         * When this is 1 (the default), disabling also deselects nested TogglePanel buttons; any
         * other value only disables them.
         */
        private int				changeChildState = 1;
        
        public TogglePanel(JToggleButton togglebtn, Border title) {
                // this refers to the container things are
                // added to

                _togglebtn = togglebtn;

                // Change events also fire for rollover, arm and press, so the tree is walked only
                // when the content's enabled state and the selection disagree.
                _togglebtn.addChangeListener(new ChangeListener() {
		    public void stateChanged(ChangeEvent event) {
			if (_content.isEnabled() != _togglebtn.isSelected())
			    setChildState(_content, _togglebtn.isSelected());
		    }
		});;
                
                _content = new JPanel(new BorderLayout());

                _content.getInsets(new Insets(1, 1, 1, 1));

                this.border = new ComponentTitledBorder(title, togglebtn);
                initDisplay();
       }
       
	/**
	 * With syncChildState false no listener is added, so the button's selection changes nothing
	 * until setEnable or an add call.
	 */
	public TogglePanel(JToggleButton togglebtn, boolean syncChildState) {
            // this refers to the container things are
            // added to

            _togglebtn = togglebtn;

            if (syncChildState) {
		_togglebtn.addChangeListener(new ChangeListener() {
		    public void stateChanged(ChangeEvent event) {
			if (_content.isEnabled() != _togglebtn.isSelected())
			    setChildState(_content, _togglebtn.isSelected());
		    }
		});;
            }

            _content = new JPanel(new BorderLayout());

            _content.getInsets(new Insets(1, 1, 1, 1));

            this.border = new ComponentTitledBorder(togglebtn);
            initDisplay();
       }

       public TogglePanel(JToggleButton togglebtn) {
                // The cast picks the Border constructor, since a bare null would also match the
                // JComponent one.
                this(togglebtn,(Border)null);
       }

       public TogglePanel(JToggleButton togglebtn, int changeChildState) {
           this(togglebtn,(Border)null);
           this.changeChildState = changeChildState;
      }

       public TogglePanel(JToggleButton togglebtn, JComponent pnl) {
                this(togglebtn);
                // This goes to the override, making the content panel a BorderLayout before pnl is
                // added to its center.
                this.setLayout(new BorderLayout());
                this.add(pnl);
       }

       public TogglePanel() {
                this(new JToggleButton());
        }

        public JToggleButton getToggleButton() {
                return _togglebtn;
        }

    JPanel southPanel = new JPanel();
        /**
         * Uses super.setLayout and super.add to build this panel's real layout. The later plain
         * setLayout call reaches the override and gives the content panel a GridBagLayout by
         * default.
         */
        private void initDisplay() {
                super.setLayout(new BorderLayout());

                tglpnl.setLayout(new FlowLayout(FlowLayout.LEFT, 10,0));
                tglpnl.add(_togglebtn);
                super.add(tglpnl , BorderLayout.NORTH);
                super.add(eastPanel, BorderLayout.EAST);
                super.add(westPanel, BorderLayout.WEST);
                super.add(southPanel, BorderLayout.SOUTH);
                super.add(_content, BorderLayout.CENTER);
                setLayout(new GridBagLayout());

                // Brings the content into line with the button's starting selection.
                setChildState(_content, _togglebtn.isSelected());
        }

        protected void setChildState(Container container, boolean state) {
		
		// setControllState(false) turns off all enable and disable propagation.
		if (!controllState)
		    return;
		
                if (container != null && toggleControls) {
                    // A nested TogglePanel is not descended into; only its button is switched, and
                    // its own listener, if it has one, updates its content.
                    if(container instanceof CheckBoxPanel) {
                        ((CheckBoxPanel)container).setState();
                    } else if(container instanceof TogglePanel) {
                        ((TogglePanel)container).getToggleButton().setEnabled(state);
                        if(changeChildState == 1 && !state) {
                            ((TogglePanel)container).getToggleButton().setSelected(state);
                        }
                    } else {
                        Component[] comp = container.getComponents();
                        // Each child is recursed into before being switched itself, and the
                        // container is switched last. For example, a text field inside a JPanel in
                        // the content is disabled, then the JPanel, then the content.
                        for (int i = comp.length - 1; i >= 0; i--) {
                            if (comp[i] instanceof Container) {
                                setChildState((Container) comp[i], state);
                            }
                            comp[i].setEnabled(state);
                        }
                        
                        container.setEnabled(state);
                    }
                }
        }

        public void setControllState(boolean controllState) {
			this.controllState = controllState;
		}
        
        private boolean controllState = true;
        private boolean initialized = true;
        private boolean doNotShowBorder; 

        public void paint(Graphics g) {
        		if (!initialized) {
        			_togglebtn.setLocation(_togglebtn.getLocation().x + DBL_BORDER_OFFSET,
        			               _togglebtn.getLocation().y -  3 * BORDER_OFFSET);
        			initialized = true;
        		}
                super.paint(g);
                // Painted after the children and offset 2 pixels down, so it lies over them.
                if(!doNotShowBorder) 
                border.paintBorder(this, g, 0, BORDER_OFFSET, getWidth(), getHeight());
        }

/*
 * The following lines deal only with _content, not any
 * of the child components. This means when TogglePanels are
 * added to other components, the set of setXXX() and add()
 * calls work, but getXXX() calls may not (length, etc.)
 *
 * Alternative: Override the other container calls to pass
 * everything off to _content so the inner component iface
 * looks like a container with additional action related functionality.
 */
    public void setLayout(LayoutManager mgr) {
	// The JPanel constructor calls setLayout before _content is assigned, hence the null check.
	if (_content != null) {
               _content.setLayout(mgr);
        }
    }

    public Component add(Component comp) {
        if ( _content != null) {
            _content.add(comp);
        }
       	// Runs on every add so that a newly added component matches the current selection.
       	setChildState(_content, _togglebtn.isSelected());
        return comp;

    }

    public Component add(String name, Component comp) {
        if (_content != null) {
            _content.add(name,comp);
            setChildState(_content, _togglebtn.isSelected());
        }

        return comp;
    }

    public Component add(Component comp, int index) {
        if (_content != null) {
            _content.add(comp, index);
            setChildState(_content, _togglebtn.isSelected());
        }
        return comp;
    }
    public void add(Component comp, Object constraints) {
        if (_content != null) {
            _content.add(comp, constraints);
            setChildState(_content, _togglebtn.isSelected());            
        }

    }
    public void add(Component comp, Object constraints, int index) {
		if (_content != null) {
		    _content.add(comp, constraints, index);
		    setChildState(_content, _togglebtn.isSelected());
		}
	}
         /**
          * A popup menu is not a Component in the tree, so no state is applied.
          */
         public void add(PopupMenu popup) {
                if ( _content != null)
                        _content.add(popup);
        }
// Everything up to this point deals only with the _content.

    /**
     * @param toggleControls The toggleControls to set.
     */
    public void setToggleControls(boolean toggleControls) {
        this.toggleControls = toggleControls;
    }
    /**
     * @return Returns the toggleControls.
     */
    public boolean getToggleControls() {
        return toggleControls;
    }

    /**
     * Arguments come as height then width, while setSize takes width then height.
     */
    public void setSouthPanelSize(int pnlHeight,int pnlWidth) {
        southPanel.setSize(pnlWidth,pnlHeight);
    }

    public void removeSouthPanelSize() {
        // Shrinks the bottom spacer to a 2-pixel strip and lays out the panel again.
        southPanel.setPreferredSize(new Dimension(5,2));
        this.invalidate();
        this.revalidate();
    }

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getBorder()
	 */
	public Border getBorder() {
		return border;
	}
	
	/**
	 * Ignored, so only a constructor sets the painted border; setDoNotShowBorder reaches the real
	 * one through super.setBorder.
	 */
	public void setBorder(Border border) {
    }
    
    /**
     * Besides hiding the painted border, this removes everything already added to the content
     * panel.
     */
    public void setDoNotShowBorder(boolean doNotShowBorder) {
    	super.setBorder(BorderFactory.createEmptyBorder());
		this.doNotShowBorder = doNotShowBorder;
	    _content.removeAll();
	}

	public void setEnable(boolean flag) {
		// Switches the content without touching the button's selection.
		setChildState(_content, flag);
	}
    
    public void setOpaque(boolean flag) {
    	super.setOpaque(flag);
    	
    	// setOpaque can run from the JPanel constructor before these fields are assigned, so each
    	// one is checked for null.
    	if(_content != null) {
    		_content.setOpaque(flag);
    	}
    	if(southPanel != null) {
    		southPanel.setOpaque(flag);
    	}
    	if(_togglebtn != null) {
    		_togglebtn.setOpaque(flag);
    	}
    	
    	if(eastPanel != null) {
    		eastPanel.setOpaque(flag);
    	}
    	if(westPanel != null) {
    		westPanel.setOpaque(flag);
    	}
    	if(tglpnl != null) {
    		tglpnl.setOpaque(flag);
    	}
    }        
}
