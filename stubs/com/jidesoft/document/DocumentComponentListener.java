// Stand-in for JIDE document's DocumentComponentListener (commercial, not served): what a
// DocumentPane tells a document.
package com.jidesoft.document;

import java.util.EventListener;

public interface DocumentComponentListener extends EventListener {

    void documentComponentOpened(DocumentComponentEvent e);

    /** Before closing; a listener may veto by DocumentComponent.setAllowClosing(false). */
    void documentComponentClosing(DocumentComponentEvent e);

    void documentComponentClosed(DocumentComponentEvent e);

    void documentComponentActivated(DocumentComponentEvent e);
}
