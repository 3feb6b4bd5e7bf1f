/*
 * Builds a select model of integer options, either from an inclusive range or from listed numbers,
 * with no option groups.
 */
package info.privonor.tapestry5;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.OptionGroupModel;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.util.AbstractSelectModel;

public class IntegerSelectModel extends AbstractSelectModel {
	private List<OptionModel> options;

	/**
	 * 
	 * @param start 包含在内
	 * @param end 包含在内
	 */
	public IntegerSelectModel(int start, int end) {
		// Both ends are included, so start 1 and end 3 give 1, 2, 3.
		options = new ArrayList<OptionModel>(end - start + 1);
		for (int i = start; i <= end; i++) {
			options.add(new IntegerOptionModel(i));
		}
	}

	/**
	 * A call with exactly two ints resolves to the range constructor, so listing two numbers needs
	 * an int array.
	 */
	public IntegerSelectModel(int... numbers) {
		options = new ArrayList<OptionModel>(numbers.length);
		for (int i : numbers) {
			options.add(new IntegerOptionModel(i));
		}
	}

	public List<OptionGroupModel> getOptionGroups() {
		return null;
	}

	public List<OptionModel> getOptions() {
		return options;
	}
}
