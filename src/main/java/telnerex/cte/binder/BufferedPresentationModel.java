/*
 * Presentation model whose getModel hands out JGoodies buffered models, so edits reach the bean
 * only when the trigger channel commits them.
 */
package telnerex.cte.binder;

import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

public class BufferedPresentationModel<B> extends CVPresentationModel<B> {

	public BufferedPresentationModel(B bean, ValueModel triggerChannel) {
		super(bean,triggerChannel);
	}

	public AbstractValueModel getModel(String propertyName) {
		return getBufferedModel(propertyName);
	}

}
