package telnerex.msgs.Workflow;

import java.util.ArrayList;
import java.util.List;

import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.App.XMLSchema;

/**
 * A filled form: one entry per field of the form schema, each carrying its default values.
 */
public class InputForm extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private List<XMLSchema> entries;

	public List<XMLSchema> getEntries() {
		if (entries == null)
			entries = new ArrayList<XMLSchema>();
		return entries;
	}
}
