/*
 * Declares how a component yields its text, PDF details, a printable component and a file name.
 */
package telnerex.cte.component.table;

import telnerex.cte.common.PDFInfo;

import java.awt.Component;

 public interface ContentExtractor {
     String getContent(Component comp);

     PDFInfo getPdfInfo(Component comp);

     Component getPrintableComponent(Component comp);

     String getFileName();
 }
