// Stand-in for the DdlUtils class org.apache.ddlutils.model.ModelException, written from its callers.
package org.apache.ddlutils.model;

/**
 * Thrown when a database model is inconsistent or cannot be read or written.
 */
public class ModelException extends RuntimeException {

    public ModelException(String message) {
        super(message);
    }

    public ModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
