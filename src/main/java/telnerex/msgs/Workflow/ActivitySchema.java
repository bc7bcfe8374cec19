package telnerex.msgs.Workflow;

import telnerex.cte.common.xml.CTEProcessingModel;
import telnerex.msgs.App.XMLSchema;

/**
 * The input and output form trees of a workflow activity. Both are created on first access.
 */
public class ActivitySchema extends CTEProcessingModel {

	private static final long serialVersionUID = 1L;

	private XMLSchema inputs;
	private XMLSchema outputs;

	public XMLSchema getInputs() {
		if (inputs == null)
			inputs = new XMLSchema();
		return inputs;
	}

	public void setInputs(XMLSchema inputs) {
		this.inputs = inputs;
	}

	public XMLSchema getOutputs() {
		if (outputs == null)
			outputs = new XMLSchema();
		return outputs;
	}

	public void setOutputs(XMLSchema outputs) {
		this.outputs = outputs;
	}
}
