/*
 * Option whose label and value are the same string, with an empty label used for null.
 */
package info.privonor.tapestry5;

public class StringOptionModel extends AbstractOptionModel {
	private String value;

	public StringOptionModel(String value) {
		this.value = value;
	}

	@Override
	public String getLabel() {
		return value == null ? "" : value;
	}

	@Override
	public Object getValue() {
		return value;
	}

}
