package telnerex.cte.component;

/**
 * Object containing the save options for a particular workspace so that
 * the user doesn't have to keep specifying the options; it is the job of
 * this class to maintain the values for the various options.
 */
public class SaveOptions {
    
    /* Various instance variables to hold save options */
    protected String    paperSize = null;
    /**
     * Null means the option is unset; each getter replaces null with a default and stores it.
     */
    protected Integer   pageOrientation = null;
    protected Integer   tableOverflowMode = null;
    protected Integer   zoom = null;
    

    /** Constructor */
    public SaveOptions(String paper, Integer orientation, Integer tableOverflow, Integer pageZoom) {
        paperSize = paper;
        pageOrientation = orientation;
        tableOverflowMode = tableOverflow;
        zoom = pageZoom;
    }
    
    /** Constructor */
    public SaveOptions() {
    }

    /** Copy Constructor */
    public SaveOptions(SaveOptions options) {
        // A null source leaves every field null, like the no-argument constructor.
        if (options == null) {
            return;
        }
        
        paperSize = options.paperSize;
        // Each Integer is re-boxed from its int value; the String reference is shared because
        // strings are immutable.
        pageOrientation = options.pageOrientation == null ? null : new Integer(options.pageOrientation.intValue());
        tableOverflowMode = options.tableOverflowMode == null ? null : new Integer(options.tableOverflowMode.intValue());
        zoom = options.zoom == null ? null : new Integer(options.zoom.intValue());
    }
    
    /**
     * Gets the paperSize attribute of the SaveOptions object
     *
     * @return String containing the paperSize
     */
    public String getPaperSize() {
        // Reading an unset paper size stores "" in the field, so even a getter changes the
        // object's state.
        if ( paperSize == null ) {
            paperSize = "";
        }
        return paperSize;
    }

    /**
     * Sets the paperSize attribute of the SaveOptions object
     *
     * @param newPaperSize String containing the newPaperSize
     */
    public void setPaperSize(String newPaperSize) {
        // A null argument is ignored, so the paper size cannot be reset to unset. The Integer
        // setters, by contrast, accept null.
        if ( newPaperSize != null) {
            paperSize = new String(newPaperSize);
        }
    }
    
    /**
     * Gets the pageOrientation attribute of the SaveOptions object
     *
     * @return Integer containing the pageOrientation
     */
    public Integer getPageOrientation() {
        // An unset orientation becomes 0 and is kept.
        if ( pageOrientation == null ) {
            pageOrientation = new Integer(0);
        }
        return pageOrientation;
    }

    /**
     * Sets the pageOrientation attribute of the SaveOptions object
     *
     * @param newPageOrientation Integer containing the pageOrientation
     */
    public void setPageOrientation(Integer newPageOrientation) {
            // Null is accepted here; the next getPageOrientation turns it back into 0.
            pageOrientation = newPageOrientation;
    }

    /**
     * Gets the tableOverflowMode attribute of the SaveOptions object
     *
     * @return Integer containing the table overflow mode
     */
    public Integer getTableOverflowMode() {
        if ( tableOverflowMode == null ) {
            tableOverflowMode = new Integer(0);
        }
        return tableOverflowMode;
    }

    /**
     * Sets the tableOverflowMode attribute of the SaveOptions object
     *
     * @param newTableOverflowMode Integer containing the table overflow mode
     */
    public void setTableOverflowMode( Integer newTableOverflowMode ) {
        tableOverflowMode = newTableOverflowMode;
    }
    
    /**
     * Gets the Zoom attribute of the SaveOptions object
     *
     * @return Integer containing the Zoom
     */
    public Integer getZoom() {
        if ( this.zoom == null ) {
            this.zoom = new Integer(0);
        }
        return this.zoom;
    }

    /**
     * Sets the Zoom attribute of the SaveOptions object
     *
     * @param newZoom Integer containing the Zoom
     */
    public void setZoom(Integer newZoom) {
        this.zoom = newZoom;
    }
}
