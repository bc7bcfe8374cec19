/*
 * Hands out value models over one fixed bean, each evaluating an OGNL expression on every read and
 * write. One model is cached per expression string, so repeated getModel calls for the same field
 * return the same instance. OGNL failures are printed; reads then give null and writes are
 * dropped.
 */
package telnerex.cte.binder;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.util.HashMap;

import ognl.Ognl;
import ognl.OgnlException;

public class XPathPresentationModel extends Model {
	private Object bean;

	/**
	 * Keyed by the exact expression text, so "a.b" and "a .b" get separate models.
	 */
	private HashMap<String, ValueModel> valueModels = new HashMap<String, ValueModel>();

	public XPathPresentationModel(Object bean) {
		super();
		this.bean = bean;
	}

	public ValueModel getModel(String field) {
		ValueModel vm = valueModels.get(field);
		if (vm == null) {
			vm = createValueModel(field);
			valueModels.put(field, vm);
		}
		return vm;
	}

	private ValueModel createValueModel(final String field) {
		return new AbstractValueModel() {

			@Override
			public Object getValue() {
				try {
					return Ognl.getValue(field, bean);
				} catch (OgnlException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public void setValue(Object newValue) {
				try {
					Ognl.setValue(field, bean, newValue);
				} catch (OgnlException e) {
					e.printStackTrace();
				}

			}

		};
	}
}
