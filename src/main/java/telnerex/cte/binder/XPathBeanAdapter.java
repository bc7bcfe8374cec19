/*
 * BeanAdapter that treats a property name containing a dot, such as "address.city", as an OGNL
 * expression evaluated against the current bean. Names without a dot go through the standard bean
 * accessors. OGNL failures are printed; a failed read gives null and a failed write is dropped.
 */
package telnerex.cte.binder;

import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.ValueModel;

import ognl.Ognl;
import ognl.OgnlException;

public class XPathBeanAdapter extends BeanAdapter {

	/**
	 * Evaluates the expression against whatever bean the enclosing adapter holds at the time of
	 * each call.
	 */
	public class XPathPropertyAdapter extends SimplePropertyAdapter {
		private String propertyName;

		public XPathPropertyAdapter(String propertyName) {
			// No accessor method names are passed, because OGNL performs the access.
			super(propertyName, null, null);
			this.propertyName = propertyName;
		}

		public Object getValue() {
			try {
				return Ognl.getValue(propertyName, XPathBeanAdapter.this.getBean());
			} catch (OgnlException e) {
				e.printStackTrace();
				return null;
			}
		}

		public void setValue(Object newValue) {
			try {
				Ognl.setValue(propertyName, XPathBeanAdapter.this.getBean(), newValue);
			} catch (OgnlException e) {
				e.printStackTrace();
			}
		}
	}

	public XPathBeanAdapter(Object bean) {
		super(bean);
	}

	public XPathBeanAdapter(ValueModel beanChannel) {
		super(beanChannel);
	}

	protected SimplePropertyAdapter createPropertyAdapter(String propertyName,
			String readMethodName, String writeMethodName) {

		// nested property paths are resolved through OGNL
		if (propertyName.contains(".")) {
			return new XPathPropertyAdapter(propertyName);
		}
		return super.createPropertyAdapter(propertyName, readMethodName,
				writeMethodName);
	}
}
