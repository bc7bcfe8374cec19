package telnerex.msgs.CvEntities;

import telnerex.cte.common.xml.CTEProcessingModel;

/**
 * Entity reference by name and id. Only its class and property names are used (SchemaUtils,
 * EncoderUtils); the fields travel as XML children of the same names.
 */
public class CommCellEntity extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private String commCellName;
	private int commCellId;
}
