package com.arellomobile.android.anlibsupport.json;

import com.arellomobile.android.anlibsupport.logger.SysLog;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Annotation-driven JSON mapping with per-class metadata cached in sClassCache, plus the
 * JWriteable/JReadable interfaces for hand-written conversion.
 */
@SuppressWarnings("unchecked")
public class Jsoner {
	
	private static final String TAG = "Jsoner";
	/**
	 * Shared by all calls. Class metadata is looked up per class on every read and write.
	 */
	private static final JsonCache sClassCache = new JsonCache();
	
	
	/**
	 * Write any object in JSON format.
	 * Follow for changes with annotation.
	 * 
	 * @param data - object which should be written
	 * @return {@link JSONObject}
	 */
	public static <T> JSONObject writeJson(T data) {
		if (data == null) {
			throw new IllegalArgumentException("Data cannot be null");
		}
		
		JSONObject json = new JSONObject();
		Class<?> clazz = data.getClass();
		//look in class
		do {
			JsonCache.ClassHolder holder = sClassCache.readClass(clazz);
			for(JsonCache.FieldHolder field : holder.fields) {
				if (field.info.direction.canWrite()) {
					// A new processor per field and call gets its per-field state through these
					// fields, so calls on other threads don't share it.
					JsonProcessor processor = new JsonProcessor();
					processor.mInfo = field.info;
					processor.mField = field.field;
					processor.mObjectInfo = holder.info;
					processor.mJson = json;
					processor.mTarget = data;
					processor.writeJson();
				}
			}
			//check if parent fields should be included ...
			if (holder.info == null || !holder.info.inherit) {
				return json;
			}
			clazz = clazz.getSuperclass();
		} while (clazz != null);
		
		return json;
	}
	
	/**
	 * Write {@link JWriteable} object to JSON format.
	 * 
	 * @param data - object which should be written
	 * @return {@link JSONObject}
	 */
	public static <T extends JWriteable> JSONObject writeJWritable(T data) {
		if (data == null) {
			throw new IllegalArgumentException("Data cannot be null");
		}
		
		// ClassCastException here means writeJson returned something other than a JSONObject.
		try {
			return (JSONObject) data.writeJson();
		} catch (ClassCastException e) {
			throw new IllegalStateException("Could not write JWritable object", e);
		} catch (InvalidItemException e) {
			throw new IllegalStateException("Could not write JWritable object", e);
		} catch (JSONException e) {
			throw new IllegalStateException("Could not write JWritable object", e);
		}
	}
	
	/**
	 * Read JSONObject to the object of the 'targetClass' class
	 * 
	 * @param json - source
	 * @param targetClass - holder class
	 * @return instance of 'targetClass'
	 */
	public static <T> T readJson(JSONObject json, Class<T> targetClass) {
		if (json == null) {
			throw new IllegalArgumentException("JSONObject cannot be null");
		}
		if (targetClass == null) {
			throw new IllegalArgumentException("Class cannot be null");
		}
		
		T targetObject = null;
		try {
			Class<?> clazz = targetClass;
			// Needs an accessible no-arg constructor. Failures surface as
			// IllegalArgumentException.
			targetObject = targetClass.newInstance();
			// Same superclass walk and inherit rule as writeJson.
			do {
				JsonCache.ClassHolder holder = sClassCache.readClass(clazz);
				for(JsonCache.FieldHolder fieldHolder : holder.fields) {
					if (fieldHolder.info.direction.canRead()) {
						JsonProcessor processor = new JsonProcessor();
						processor.mInfo = fieldHolder.info;
						processor.mField = fieldHolder.field;
						processor.mObjectInfo = holder.info;
						processor.mJson = json;
						processor.mTarget = targetObject;
						processor.readJson();
					}
				}
				//check if parent fields should be included ...
				if (holder.info == null || !holder.info.inherit) {
					return targetObject;
				}
				clazz = clazz.getSuperclass();
			} while (clazz != null);
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("Could not instantiate target object", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Could not instantiate target object", e);
		}
		return targetObject;
	}
	
	/**
	 * Writes {@link Collection} of alternative objects to the {@link JSONArray}
	 * These objects should be marked up with annotations.
	 * 
	 * @param collection - source for {@link JSONArray}
	 * @return {@link JSONArray}
	 */
	public static <T> JSONArray writeCollectionOfObject(Collection<T> collection) {
		if (collection == null) {
			throw new IllegalArgumentException("ArrayList cannot be null");
		}
		
		JSONArray json = new JSONArray();
		for(T object : collection) {
			// A null element makes writeJson throw IllegalArgumentException, which aborts the
			// whole array.
			json.put(writeJson(object));
		}
		return json;
	}
	
	/**
	 * Writes array of alternative objects to the {@link JSONArray}
	 * These objects should be marked up with annotations.
	 * 
	 * @param array - source for {@link JSONArray}
	 * @return {@link JSONArray}
	 */
	public static <T> JSONArray writeArrayOfObject(T[] array) {
		if (array == null) {
			throw new IllegalArgumentException("ArrayList cannot be null");
		}
		
		JSONArray json = new JSONArray();
		for(T object : array) {
			json.put(writeJson(object));
		}
		return json;
	}
	
	/**
	 * Writes {@link Collection} of simple objects (have auto JSON support) to {@link JSONArray}
	 * 
	 * @param collection - source for {@link JSONArray}
	 * @return {@link JSONArray}
	 */
	public static <T> JSONArray writeSimpleCollection(Collection<T> collection) {
		if (collection == null) {
			throw new IllegalArgumentException("ArrayList cannot be null");
		}
		
		JSONArray json = new JSONArray();
		for(T object : collection) {
			json.put(object);
		}
		return json;
	}
	
	/**
	 * Writes Array of simple objects (have auto JSON support) to {@link JSONArray}
	 * 
	 * @param array - source for {@link JSONArray}
	 * @return {@link JSONArray}
	 */
	public static <T> JSONArray writeSimpleArray(T[] array) {
		if (array == null) {
			throw new IllegalArgumentException("ArrayList cannot be null");
		}
		
		JSONArray json = new JSONArray();
		for(T object : array) {
			json.put(object);
		}
		return json;
	}
	
	/**
	 * Writes {@link List} to the {@link JSONArray}
	 * Class of objects must implement {@link JWriteable} interface.
	 * 
	 * @param list - source for {@link JSONArray}
	 * @return {@link JSONArray}
	 */
	public static JSONArray writeCollection(List<? extends JWriteable> list) {
		if (list == null) {
			throw new IllegalArgumentException("List cannot be null");
		}
		
		JSONArray json = new JSONArray();
		// Items that fail are logged and skipped, so the result can be shorter than the list.
		for(JWriteable item : list) {
			try {
				json.put(item.writeJson());
			} catch (InvalidItemException e) {
				SysLog.vf(TAG, "Skiping object while building json array");
			} catch (JSONException e) {
				SysLog.vf(TAG, "Skiping object while building json array (writable fail)");
			}
		}
		return json;
	}
	
	/**
	 * Writes array to the {@link JSONArray}
	 * Class of objects must implement {@link JWriteable} interface.
	 * 
	 * @param array - source for {@link JSONArray}
	 * @return {@link JSONArray}
	 */
	public static <T extends JWriteable> JSONArray writeArray(T[] array) {
		if (array == null) {
			throw new IllegalArgumentException("Array cannot be null");
		}
		
		JSONArray json = new JSONArray();
		for(JWriteable item : array) {
			try {
				json.put(item.writeJson());
			} catch (ClassCastException e) {
				SysLog.vf(TAG, "Skiping object while building json array", e);
			} catch (InvalidItemException e) {
				SysLog.vf(TAG, "Skiping object while building json array", e);
			} catch (JSONException e) {
				SysLog.vf(TAG, "Skiping object while building json array (writable fail)", e);
			}
		}
		return json;
	}
	
	/**
	 * Reads any {@link JSONArray} where itemClazz is object type.
	 * Returns list of JSON objects as objects of the 'itemClazz' class.
	 * Object should be marked up with annotation.
	 * 
	 * @param array - inputArray
	 * @param itemClazz - class which contains such array
	 * @return {@link ArrayList}
	 */
	public static <T> ArrayList<T> readCollectionOfObject(JSONArray array, Class<T> itemClazz) {
		if (array == null) {
			throw new IllegalArgumentException("JSONArray cannot be null");
		}
		if (itemClazz == null) {
			throw new IllegalArgumentException("Class cannot be null");
		}
		ArrayList<T> list = new ArrayList<T>(array.length());
		for(int i = 0; i < array.length(); i++) {
			// Non-object elements are skipped, so list indexes can shift relative to the input.
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				list.add(readJson(object, itemClazz));
			} else {
				SysLog.ef(TAG, "Could not read array item: index = " + i);
			}
		}
		return list;
	}
	
	/**
	 * Reads any {@link JSONArray} where itemClazz is object type.
	 * Returns array of JSON objects as objects of the 'itemClazz' class.
	 * Object should be marked up with annotation.
	 * 
	 * @param array - inputArray
	 * @param itemClazz - class which contains such array
	 * @return array
	 */
	public static <T> T[] readArrayOfObject(JSONArray array, Class<T> itemClazz) {
		if (array == null) {
			throw new IllegalArgumentException("JSONArray cannot be null");
		}
		if (itemClazz == null) {
			throw new IllegalArgumentException("Class cannot be null");
		}
		Object list = Array.newInstance(itemClazz, array.length());
		for(int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			// Array variants leave null at skipped indexes, so positions match the input.
			if (object != null) {
				Array.set(list, i, readJson(object, itemClazz));
			} else {
				SysLog.ef(TAG, "Could not read array item: index = " + i);
			}
		}
		return (T[]) list;
	}
	
	/**
	 * Reads any {@link JSONArray} by cast value to the 'itemClazz' class
	 * 
	 * @param array - inputArray
	 * @param itemClazz - class which contains such array
	 * @return collection
	 */
	public static <T> ArrayList<T> readSimpleCollection(JSONArray array, Class<T> itemClazz) {
		if (array == null) {
			throw new IllegalArgumentException("JSONArray cannot be null");
		}
		ArrayList<T> list = new ArrayList<T>(array.length());
		for(int i = 0; i < array.length(); i++) {
			try {
				Object object = array.opt(i);
				// Class.cast does no conversion. Mismatched elements are logged and left out.
				list.add(itemClazz.cast(object));
			} catch (ClassCastException e) {
				SysLog.ef(TAG, "Could not read array item: index = " + i, e);
			}
		}
		return list;
	}
	
	/**
	 * Reads any {@link JSONArray} by cast value to the 'itemClazz' class
	 * 
	 * @param array - inputArray
	 * @param itemClazz - class which contains such array
	 * @return array
	 */
	public static <T> T[] readSimpleArray(JSONArray array, Class<T> itemClazz) {
		if (array == null) {
			throw new IllegalArgumentException("JSONArray cannot be null");
		}
		Object list = Array.newInstance(itemClazz, array.length());
		for(int i = 0; i < array.length(); i++) {
			try {
				Object object = array.opt(i);
				Array.set(list, i, itemClazz.cast(object));
			} catch (ClassCastException e) {
				SysLog.ef(TAG, "Could not read array item: index = " + i, e);
			}
		}
		return (T[]) list;
	}
	
	/**
	 * 
	 * @param array - inputArray
	 * @param itemClazz - class should implement {@link JReadable} interface
	 * @return collection
	 */
	public static <T extends JReadable> ArrayList<T> readCollection(JSONArray array, Class<T> itemClazz) {
		if (array == null) {
			throw new IllegalArgumentException("JSONArray cannot be null");
		}
		if (itemClazz == null) {
			throw new IllegalArgumentException("Class cannot be null");
		}
		try {
			ArrayList<T> list = new ArrayList<T>(array.length());
			for(int i = 0; i < array.length(); i++) {
				// A fresh instance per index. readJson returning false drops the item.
				T object = itemClazz.newInstance();
				// A non-object element throws ClassCastException here, which propagates to the
				// caller.
				JSONObject json = (JSONObject) array.opt(i);
				if (json != null) {
					try {
						if (object.readJson(json)) {
							list.add(object);
						}
					} catch (JSONException e) {
						SysLog.ef(TAG, "Could not read array item (readable fail): index = " + i);
					}
				} else {
					SysLog.ef(TAG, "Could not read array item: index = " + i);
				}
			}
			return list;
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("Could not instantiate target object", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Could not instantiate target object", e);
		}
	}
	
	/**
	 * 
	 * @param array - inputArray
	 * @param itemClazz - class should implement {@link JReadable} interface
	 * @return array
	 */
	public static <T extends JReadable> T[] readArray(JSONArray array, Class<T> itemClazz) {
		if (array == null) {
			throw new IllegalArgumentException("JSONArray cannot be null");
		}
		if (itemClazz == null) {
			throw new IllegalArgumentException("Class cannot be null");
		}
		try {
			Object list = Array.newInstance(itemClazz, array.length());
			for(int i = 0; i < array.length(); i++) {
				T object = itemClazz.newInstance();
				// A non-object element ends the whole read via the outer catch as
				// IllegalArgumentException.
				JSONObject json = (JSONObject) array.opt(i);
				if (json != null) {
					try {
						if (object.readJson(json)) {
							Array.set(list, i, object);
						}
					} catch (JSONException e) {
						SysLog.ef(TAG, "Could not read array item (readable fail): index = " + i);
					}
				} else {
					SysLog.ef(TAG, "Could not read array item: index = " + i);
				}
			}
			return (T[]) list;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Could not instantiate target object", e);
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("Could not instantiate target object", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Could not instantiate target object", e);
		}
	}
	
	/**
	 * writeJWritable requires the returned value to be a JSONObject. The array writers accept any
	 * JSON value.
	 */
	public static interface JWriteable {
		public Object writeJson() throws InvalidItemException, JSONException;
	}
	
	/**
	 * Return false to have the item left out of the result.
	 */
	public static interface JReadable {
		public boolean readJson(JSONObject data) throws JSONException;
	}
}
