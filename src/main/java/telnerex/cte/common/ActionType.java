/*
 * Enumerates toolbar button actions; each constant gets a mode, a group or sub-actions from the
 * constructor it uses. Constants declared with argument 1 get mode 1, which makes isToggle true,
 * and the others keep the default 0.
 */
package telnerex.cte.common;

/**
 * Action types of toolbar buttons
 */
public enum ActionType 
{
	Save,
	Email,
	Print,    
    
    Filter(1),
    Paragraph(1),
    Find(1),
    
    Forward,
    Back,
    Properties,
    Pin(1),
    
    CalenderMode,
    Policy_WithAssociation(1),
    Policy_WithSubTasks(1),

    Separator,
    Separator_Vertical,
    
    Preview(1),
    Filter_Schedule,
    Export,
    
    Save_Table_Layout,
    Delete_Table_Layout;

    private int mode;
    
    private int group;
    
    /**
     * isChoiceButton is true only when this array is non-null, and only the varargs constructor
     * sets it.
     */
    private ActionType[] subActionTypes;

    ActionType() {}

    ActionType(int mode) {
        this.mode = mode;
    }

    ActionType(int mode, int group) {
        this.mode = mode;
        this.group = group;
    }

    ActionType(ActionType... aptions) {
        this.subActionTypes = aptions;
    }

    public boolean isToggle() {
        return mode == 1;
    }

    public int getGroup() {
        return group;
    }

    public ActionType[] getSubActionTypes() {
        return subActionTypes;
    }

    public boolean isChoiceButton() {
        return (subActionTypes != null);
    }
}
