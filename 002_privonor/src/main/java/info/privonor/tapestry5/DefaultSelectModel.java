/*
 * Serves a fixed option list to a select component and also acts as its value encoder. Each
 * option's label is sent to the client, and a submitted label is mapped back to its value. Both
 * lookups use two maps built once in the constructor.
 */
package info.privonor.tapestry5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.OptionGroupModel;
import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.ValueEncoder;
import org.apache.tapestry5.util.AbstractSelectModel;

public class DefaultSelectModel extends AbstractSelectModel implements ValueEncoder<Object> {
	private Map<Object, String> valueMap;
	private Map<String, Object> labelMap;
	private List<? extends OptionModel> options;

	public DefaultSelectModel(List<? extends OptionModel> options) {
		this.options = options;
		valueMap = new HashMap<Object, String>();
		labelMap = new HashMap<String, Object>();
		// If two options share a value or a label, the later option wins in that map, so the two
		// maps can disagree.
		for (OptionModel optionModel : options) {
			String label = optionModel.getLabel();
			Object value = optionModel.getValue();
			valueMap.put(value, label);
			labelMap.put(label, value);
		}
	}

	@Override
	public List<OptionGroupModel> getOptionGroups() {
		return null;
	}

	@Override
	public List<OptionModel> getOptions() {
		return (List<OptionModel>) options;
	}

	@Override
	public String toClient(Object value) {
		return valueMap.get(value);
	}

	@Override
	public Object toValue(String label) {
		// 首先会有可能为null
		return labelMap.get(label);
	}

}
