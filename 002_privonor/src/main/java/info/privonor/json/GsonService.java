package info.privonor.json;

/**
 * 可支持到汉字的Gson服务。
 */
public interface GsonService {
	/**
	 * 从Json串转回Java对象
	 * 
	 * @param json String
	 * @param classOfT Class
	 * @return T
	 */
	public <T> T fromJson(String json, Class<T> classOfT);

	/**
	 * 将Java对象转成Json字符串
	 * 
	 * @param obj Object
	 * @return String
	 */
	public String toJson(Object obj);
}
