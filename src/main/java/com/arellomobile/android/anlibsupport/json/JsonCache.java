/*
 * Scans a class for @JsonField fields, keeping each with its dot-split path and direction, plus
 * the @JsonClass inherit flag. readClass is synchronized, so concurrent callers share one map and
 * each class is scanned once.
 */
package com.arellomobile.android.anlibsupport.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-class JSON metadata, read once by reflection.
 */
public class JsonCache {
	
	private final Map<Class<?>, ClassHolder> mClasses = new HashMap<Class<?>, ClassHolder>();
	
	public synchronized ClassHolder readClass(Class<?> clazz) {
		ClassHolder holder = mClasses.get(clazz);
		if (holder == null) {
			holder = new ClassHolder();
			JsonClass jsonClass = clazz.getAnnotation(JsonClass.class);
			if (jsonClass != null) {
				// info stays null for classes without @JsonClass.
				holder.info = new ObjectInfo();
				holder.info.inherit = jsonClass.inherit();
			}
			// getDeclaredFields returns only the class's own fields, not a superclass's;
			// setAccessible lets private fields be read and set later.
			for (Field field : clazz.getDeclaredFields()) {
				JsonField jsonField = field.getAnnotation(JsonField.class);
				if (jsonField != null) {
					field.setAccessible(true);
					FieldHolder fieldHolder = new FieldHolder();
					fieldHolder.info = new FieldInfo();
					// split takes a regex, so the dot is escaped; "leg.distance.text" becomes
					// three segments, and a name with no dot becomes a single one.
					fieldHolder.info.path = jsonField.value().split("\\.");
					fieldHolder.info.direction = jsonField.direction();
					fieldHolder.field = field;
					holder.fields.add(fieldHolder);
				}
			}
			mClasses.put(clazz, holder);
		}
		return holder;
	}
	
	public static class ClassHolder {
		public ObjectInfo info;
		public final List<FieldHolder> fields = new ArrayList<FieldHolder>();
	}
	
	public static class FieldHolder {
		public FieldInfo info;
		public Field field;
	}
	
	public static class ObjectInfo {
		public boolean inherit;
	}
	
	public static class FieldInfo {
		public String[] path;
		public JsonField.Direction direction;
	}
}
