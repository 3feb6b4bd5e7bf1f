/*
 * Option whose value is an Integer and whose label is its decimal text, or empty for null.
 */
package info.privonor.tapestry5;

public class IntegerOptionModel extends AbstractOptionModel {
	private Integer value;

	public IntegerOptionModel(Integer value) {
		this.value = value;
	}

	@Override
	public String getLabel() {
		return value == null ? "" : value.toString();
	}

	@Override
	public Object getValue() {
		return value;
	}

}
