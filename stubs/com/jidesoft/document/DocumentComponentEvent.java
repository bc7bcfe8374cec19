// Stand-in for JIDE document's DocumentComponentEvent (commercial, not served): names the document.
package com.jidesoft.document;

import java.util.EventObject;

public class DocumentComponentEvent extends EventObject {

    public DocumentComponentEvent(DocumentComponent document) {
        super(document);
    }

    public DocumentComponent getDocumentComponent() {
        return (DocumentComponent) getSource();
    }
}
