/*
 * Thin subclass of the JGoodies PresentationModel that forwards the bean and optional trigger
 * channel constructors and adds nothing else.
 */
package telnerex.cte.binder;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.value.ValueModel;

public class CVPresentationModel<B> extends PresentationModel<B> {
	private static final long serialVersionUID = 1L;

	public CVPresentationModel(B bean) {
		super(bean);
	}

	public CVPresentationModel(B bean,ValueModel triggerChannel) {
		super(bean,triggerChannel);
	}
}
