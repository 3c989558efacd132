/*
 * Moves one field between a JSON object and a Java object along the dotted path in the m* fields.
 * readJson walks existing objects and converts the leaf with fromJson, while writeJson creates
 * missing objects and stores toJson's result. Object values recurse through Jsoner.
 */
package com.arellomobile.android.anlibsupport.json;

import com.arellomobile.android.anlibsupport.logger.SysLog;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes one annotated field: String, Double, Integer, Long, Boolean (or primitive),
 * List of those or of annotated objects, or a nested annotated object.
 * Jsoner sets the m* fields right before each call.
 */
public class JsonProcessor {
	
	private static final String TAG = "JsonProcessor";
	
	JsonCache.FieldInfo mInfo;
	Field mField;
	JsonCache.ObjectInfo mObjectInfo;
	JSONObject mJson;
	Object mTarget;
	
	public void readJson() {
		Field field = mField;
		Object target = mTarget;
		String[] path = mInfo.path;
		JSONObject json = mJson;
		for (int i = 0; i < path.length - 1 && json != null; i++) {
			json = json.optJSONObject(path[i]);
		}
		String name = path[path.length - 1];
		// An absent leaf or an explicit JSON null leaves the field as it was, so an initial value
		// survives.
		if (json == null || json.isNull(name)) {
			return;
		}
		try {
			field.set(target, fromJson(json.opt(name), field.getType(), field.getGenericType()));
		} catch (ClassCastException | NumberFormatException e) {
			// A conversion failure, such as non-numeric text for a number, is logged and leaves
			// the field's prior value.
			SysLog.ef(TAG, "Could not read field " + field.getName(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public void writeJson() {
		Object value;
		try {
			value = mField.get(mTarget);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (value == null) {
			return;
		}
		String[] path = mInfo.path;
		JSONObject json = mJson;
		String fieldName = mField.getName();
		try {
			// Existing objects are reused, so fields sharing a prefix such as "leg.distance.text"
			// and "leg.duration.text" end up in one "leg" object.
			for (int i = 0; i < path.length - 1; i++) {
				JSONObject next = json.optJSONObject(path[i]);
				if (next == null) {
					next = new JSONObject();
					json.put(path[i], next);
				}
				json = next;
			}
			json.put(path[path.length - 1], toJson(value));
		} catch (JSONException e) {
			SysLog.ef(TAG, "Could not write field " + fieldName, e);
		}
	}
	
	/**
	 * Any class not listed below is read as a nested annotated object, so its value must then be a
	 * JSONObject.
	 */
	private static Object fromJson(Object value, Class<?> type, Type genericType) {
		if (type == String.class) {
			return value.toString();
		}
		if (type == Boolean.class || type == boolean.class) {
			// Only "true", in any letter case, gives true; a JSON number here throws
			// ClassCastException.
			return value instanceof String ? Boolean.valueOf((String) value) : (Boolean) value;
		}
		if (type == Double.class || type == double.class) {
			return toNumber(value).doubleValue();
		}
		if (type == Integer.class || type == int.class) {
			return toNumber(value).intValue();
		}
		if (type == Long.class || type == long.class) {
			return toNumber(value).longValue();
		}
		if (List.class.isAssignableFrom(type)) {
			// The element class comes from the field's generic type; for example, List<Long> turns
			// both "5" and 6 into Long.
			JSONArray array = (JSONArray) value;
			Class<?> itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
			List<Object> list = new ArrayList<Object>(array.length());
			for (int i = 0; i < array.length(); i++) {
				// Null and unreadable items are skipped, so the list may be shorter than the array
				// but keeps its order.
				if (!array.isNull(i)) {
					try {
						list.add(fromJson(array.opt(i), itemType, itemType));
					} catch (ClassCastException | NumberFormatException e) {
						SysLog.ef(TAG, "Could not read array item: index = " + i, e);
					}
				}
			}
			return list;
		}
		return Jsoner.readJson((JSONObject) value, type);
	}
	
	/**
	 * Numeric text is parsed as BigDecimal, so "5.7" read into an int becomes 5; non-numeric text
	 * throws NumberFormatException.
	 */
	private static Number toNumber(Object value) {
		return value instanceof String ? new BigDecimal((String) value) : (Number) value;
	}
	
	private static Object toJson(Object value) {
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(item == null ? JSONObject.NULL : toJson(item));
			}
			return array;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		return Jsoner.writeJson(value);
	}
}
