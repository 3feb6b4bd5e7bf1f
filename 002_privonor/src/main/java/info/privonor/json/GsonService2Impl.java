/*
 * Converts objects to and from JSON through one preconfigured Gson that uses lower-case,
 * underscore-separated field names in both directions, so a field userName becomes user_name. Null
 * fields are written, dates use the yyyy-MM-dd HH:mm:ss pattern, output is pretty-printed, and
 * characters such as < and & are not HTML-escaped. byte[] values go through the injected
 * Base64Service. The exclusion strategy drops Collection and Map types and fields marked
 * @Deprecated or @Ignore.
 */
package info.privonor.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import org.apache.tapestry5.ioc.annotations.Inject;

public class GsonService2Impl implements GsonService2 {
	private Gson gson = new GsonBuilder()//
			.serializeNulls()//
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)//
			.setExclusionStrategies(new MyExclusionStrategy())//
			.setDateFormat("yyyy-MM-dd HH:mm:ss")//
			.registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())//
			.setPrettyPrinting()//
			.disableHtmlEscaping()//
			.create();

	// byte[]字段会使用Base64编解码
	private class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
		@Override
		public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Expects the JSON value to be a Base64 string; the adapter reads base64Service at
			// call time, not when gson is built, so the injected field is in place by then.
			return base64Service.decode(json.getAsString());
		}

		@Override
		public JsonElement serialize(byte[] binary, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(base64Service.encode(binary));
		}
	}

	// 排除集合类型，以及标注了@Deprecated或@Ignore的字段
	class MyExclusionStrategy implements ExclusionStrategy {
		@SuppressWarnings("all")
		private boolean isClassCollection(final Class<?> c) {
			if (Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean shouldSkipClass(final Class<?> c) {
			// Any field whose type implements Collection or Map is left out, for example a List or
			// HashMap field.
			return isClassCollection(c);
		}

		@Override
		public boolean shouldSkipField(final FieldAttributes fa) {
			if (fa.getAnnotation(Deprecated.class) != null || fa.getAnnotation(Ignore.class) != null) {
				return true;
			}
			return false;
		}
	}

	/** IoC注入 */
	@Inject
	private Base64Service base64Service;

	@Override
	public <T> T fromJson(final String json, final Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	@Override
	public String toJson(final Object obj) {
		return gson.toJson(obj);
	}
}
