/*
 * Serialises objects to pretty-printed JSON that keeps nulls and writes dates as yyyy-MM-dd
 * HH:mm:ss. The constructor builds two Gson instances once, and they share these settings. toJson
 * picks staffGson when the object is a Staff and gson for anything else. Both write the related
 * entities they register as bare ids through MyTypeAdapter, so the output does not follow those
 * entity links.
 */
package mo.com.widebox.mdatt.services;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import info.privonor.hibernate.Entity;
import info.privonor.json.Ignore;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Grading;
import mo.com.widebox.mdatt.entities.Position;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.StaffPhoto;

public class GsonServiceImpl implements GsonService{
	
	/**
	 * Writes a whole entity as its id: a reference to an entity with id 7 becomes 7, and a null
	 * reference becomes JSON null.
	 */
	@SuppressWarnings("rawtypes")
	class MyTypeAdapter<T extends Entity> extends TypeAdapter<T>{
		@Override
		public T read(JsonReader reader) throws IOException {
			return null;
		}
		@Override
		public void write(JsonWriter writer, T obj)throws IOException{
			if(obj==null){
				writer.nullValue();
				return;
			}
			writer.value(obj.getId());
		}
	}
	
	private Gson gson;
	private Gson staffGson;
	
	public GsonServiceImpl(){
		 // In gson, any Staff nested inside the object being written is reduced to its id.
		 gson = new GsonBuilder().registerTypeAdapter(Staff.class,new MyTypeAdapter<Staff>())
					.serializeNulls().setExclusionStrategies(new MyExclusionStrategy()).setDateFormat("yyyy-MM-dd HH:mm:ss").setPrettyPrinting().create();
		 // staffGson writes the Staff's own fields in full. Values of type Department, Position,
		 // Grading, RosterType and StaffPhoto become ids.
		 staffGson = new GsonBuilder().registerTypeAdapter(Department.class, new MyTypeAdapter<Department>())
				 	.registerTypeAdapter(Position.class, new MyTypeAdapter<Position>())
					.registerTypeAdapter(Grading.class, new MyTypeAdapter<Grading>())
					.registerTypeAdapter(RosterType.class, new MyTypeAdapter<RosterType>())
				 	.registerTypeAdapter(StaffPhoto.class, new MyTypeAdapter<StaffPhoto>())
				 	.serializeNulls().setExclusionStrategies(new MyExclusionStrategy()).setDateFormat("yyyy-MM-dd HH:mm:ss").setPrettyPrinting().create();
	}

	@Override
	public String toJson(Object o) {
		if(o instanceof Staff){
			return staffGson.toJson(o);
		}
		else{
			return gson.toJson(o);
		}
	}
	
	class MyExclusionStrategy implements ExclusionStrategy {
		
		private boolean isClassCollection(Class<?> c){
			// Map does not extend Collection, so both checks are needed to catch lists, sets and
			// maps alike.
			if(Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)){
				return true;
			}
			else {
				return false;
			}
		}
		
		@Override
		public boolean shouldSkipClass(Class<?> c) {
			return isClassCollection(c);
		}

		@Override
		public boolean shouldSkipField(FieldAttributes fa) {
			if(fa.getAnnotation(Deprecated.class) != null || fa.getAnnotation(Ignore.class) != null){
				return true;
			}else{
				return false;
			}
		}
	}

}
