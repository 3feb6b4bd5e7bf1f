/*
 * Base for option models that adds no extra attributes and never disables an option, leaving label
 * and value to subclasses.
 */
package info.privonor.tapestry5;

import java.util.Map;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.beaneditor.NonVisual;

public abstract class AbstractOptionModel implements OptionModel {

	@Override
	public Map<String, String> getAttributes() {
		return null;
	}

	@Override
	@NonVisual
	public boolean isDisabled() {
		return false;
	}

}
