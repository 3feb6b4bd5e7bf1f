package info.privonor.tapestry5.report;

import java.util.HashMap;

/**
 * 生成报表所需要的条件等
 */
public class ReportCondition extends HashMap<String, Object> {

	/**
	 * Serialized through HashMap; keep this id so saved conditions still deserialize.
	 */
	private static final long serialVersionUID = 4828663177221564482L;

	/**
	 * The value under key, typed as the caller's variable.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		return (T) super.get(key);
	}

}
