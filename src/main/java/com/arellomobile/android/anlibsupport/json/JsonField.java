/*
 * Runtime annotation binding a field to a JSON path and choosing whether Jsoner reads it, writes
 * it, or both; BOTH is the default.
 */
package com.arellomobile.android.anlibsupport.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a dotted JSON path, e.g. "distance.text".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
	String value();
	Direction direction() default Direction.BOTH;
	
	public enum Direction {
		READ, WRITE, BOTH;
		
		/**
		 * Each check excludes only the opposite one-way value, so BOTH passes both.
		 */
		public boolean canRead() {
			return this != WRITE;
		}
		public boolean canWrite() {
			return this != READ;
		}
	}
}
