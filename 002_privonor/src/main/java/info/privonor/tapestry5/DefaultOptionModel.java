/*
 * Holds one option's value and label, set once by the constructor and returned unchanged by the
 * two getters.
 */
package info.privonor.tapestry5;

public class DefaultOptionModel extends AbstractOptionModel {
	private Object value;

	private String label;

	public DefaultOptionModel(Object value, String label) {
		this.value = value;
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Object getValue() {
		return value;
	}

}
