package telnerex.cte.common.xml;

import java.io.Serializable;

/**
 * Base class of the message beans (telnerex.msgs.*): plain JavaBeans that are sent as XML through
 * XMLEncoder and XMLDecoder. SchemaUtils treats any subclass as a message.
 */
public class CTEProcessingModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
