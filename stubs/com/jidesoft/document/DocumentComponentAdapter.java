// Stand-in for JIDE document's DocumentComponentAdapter (commercial, not served): empty listener.
package com.jidesoft.document;

public abstract class DocumentComponentAdapter implements DocumentComponentListener {

    public void documentComponentOpened(DocumentComponentEvent e) {
    }

    public void documentComponentClosing(DocumentComponentEvent e) {
    }

    public void documentComponentClosed(DocumentComponentEvent e) {
    }

    public void documentComponentActivated(DocumentComponentEvent e) {
    }
}
