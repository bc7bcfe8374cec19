package telnerex.msgs.CM;

import telnerex.cte.common.xml.CTEProcessingModel;

/**
 * Answer of a procedure that failed: an error code other than 0 and its message.
 */
public class GenericResp extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
