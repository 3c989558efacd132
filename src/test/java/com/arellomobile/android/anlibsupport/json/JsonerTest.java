/*
 * Checks Jsoner on the plain JVM: dotted paths, nested objects and lists in both directions, what
 * reading keeps or converts, JReadable collections dropping items whose readJson returns false,
 * and two threads reading and writing one class at once.
 */
package com.arellomobile.android.anlibsupport.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

/** Jsoner is plain Java, so these run on the JVM alone, where threads meet often. */
@RunWith(JUnit4.class)
public class JsonerTest {
	/**
	 * Leg mixes a three-segment path, a nested annotated object, lists of annotated objects and of
	 * boxed numbers, and an initial value that reading must keep.
	 */
	public static class Leg {
		@JsonField("leg.distance.text") String distance;
		@JsonField("leg.end_location") Point end;
		@JsonField("steps") List<Step> steps;
		@JsonField("ids") List<Long> ids;
		@JsonField("leg.duration.text") String duration = "kept";
	}

	public static class Point {
		@JsonField("lat") double lat;
		@JsonField("lng") String lng;
	}

	public static class Step {
		@JsonField("text") String text;
		@JsonField("value") int value;
	}

	/**
	 * Reads itself by hand rather than through annotations; returning false marks the item as
	 * rejected.
	 */
	public static class Named implements Jsoner.JReadable {
		String name;

		@Override
		public boolean readJson(JSONObject data) {
			name = data.optString("name", null);
			return name != null;
		}
	}

	@Test
	public void annotatedObjectsReadAndWriteWithPathsNestingAndLists() throws Exception {
		// The input has no duration or ids, so reading keeps "kept" and leaves ids null; writing
		// then emits duration under leg and no ids key.
		JSONObject json = new JSONObject("{\"leg\":{\"distance\":{\"text\":\"1.2 mi\"},\"end_location\":{\"lat\":51.5,\"lng\":-0.12}},"
				+ "\"steps\":[{\"text\":\"Head north\",\"value\":400},{\"text\":\"Turn left\",\"value\":90}]}");
		Leg leg = Jsoner.readJson(json, Leg.class);
		assertEquals("1.2 mi", leg.distance);
		assertEquals(51.5, leg.end.lat, 0);
		assertEquals(2, leg.steps.size());
		assertEquals("Turn left", leg.steps.get(1).text);
		assertEquals(400, leg.steps.get(0).value);

		JSONObject out = Jsoner.writeJson(leg);
		assertEquals("1.2 mi", out.getJSONObject("leg").getJSONObject("distance").getString("text"));
		assertEquals(51.5, out.getJSONObject("leg").getJSONObject("end_location").getDouble("lat"), 0);
		assertEquals(90, out.getJSONArray("steps").getJSONObject(1).getInt("value"));
		assertEquals("kept", out.getJSONObject("leg").getJSONObject("duration").getString("text"));
	}

	@Test
	public void readRules() throws Exception {
		// lat is absent, so end is built with lat still 0.0; ids mixes a numeric string and a
		// number.
		Leg leg = Jsoner.readJson(new JSONObject("{\"leg\":{\"end_location\":{\"lng\":-0.12}},\"ids\":[\"5\",6]}"), Leg.class);
		assertEquals("kept", leg.duration); // leg.duration is missing
		assertNull(leg.distance);
		assertEquals("-0.12", leg.end.lng); // a JSON number into a String field
		assertEquals(Arrays.asList(5L, 6L), leg.ids); // items converted to the List's element type
	}

	@Test
	public void readableCollectionDropsRejectedItems() throws Exception {
		// The middle item has no name, so its readJson returns false and only a and b remain, in
		// order.
		JSONArray array = new JSONArray("[{\"name\":\"a\"},{\"other\":1},{\"name\":\"b\"}]");
		List<Named> items = Jsoner.readCollection(array, Named.class);
		assertEquals(2, items.size());
		assertEquals("b", items.get(1).name);
	}

	/** Two threads reading and writing objects of one class at once each keep their own values. */
	@Test
	public void threadsAtOnceKeepTheirOwnValues() throws Exception {
		// Each thread reads and writes its own JSON 100000 times and counts any result carrying
		// another value, which would mean the threads' calls mixed.
		AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			// Copied into an effectively final local so the lambda can capture it.
			int value = t;
			JSONObject json = new JSONObject("{\"text\":\"step " + t + "\",\"value\":" + t + "}");
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 100000; i++) {
					Step step = Jsoner.readJson(json, Step.class);
					if (step.value != value || !("step " + value).equals(Jsoner.writeJson(step).optString("text")))
						wrong.incrementAndGet();
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		assertEquals(0, wrong.get());
	}
}
