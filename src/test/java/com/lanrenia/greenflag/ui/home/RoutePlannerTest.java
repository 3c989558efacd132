/*
 * Exercises the route planner: filling the start field from a location fix, building directions,
 * the Recent and Favourites lists, the map's route and alert pins, and a lookup that fails. The
 * LeedsGeocoder shadow turns any fix into one fixed address, so the start field's text is known in
 * advance. setUp opens the planner from the home screen before each test. directions() stores the
 * map view in the map field, and overlay() and tapLastPin() read that field, so they are valid
 * only after a build.
 */
package com.lanrenia.greenflag.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.TestHost;
import com.lanrenia.greenflag.ui.DirectionMapView;
import com.lanrenia.greenflag.ui.MainTabsetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoutePlannerTest.LeedsGeocoder.class)
public class RoutePlannerTest {
	/** The device's geocoder: every fix is at Park Row, Leeds. */
	@Implements(Geocoder.class)
	public static class LeedsGeocoder {
		/**
		 * Replaces Geocoder.getFromLocation: the coordinates and max are ignored, and the result
		 * is always one two-line UK address.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.UK);
			a.setAddressLine(0, "1 Park Row");
			a.setAddressLine(1, "Leeds");
			return Collections.singletonList(a);
		}
	}

	private MainTabsetActivity tabs;

	@Before
	public void setUp() {
		TestHost.setUp();
		tabs = TestHost.startTabs();
		TestHost.click(tabs, R.id.route_planner_button);
		assertTrue(TestHost.screen(tabs) instanceof RoutePlannerSubActivity);
	}

	private EditText field(int id) {
		return (EditText) TestHost.view(tabs, id);
	}

	private void type(String start, String end) {
		field(R.id.start_point).setText(start);
		field(R.id.end_point).setText(end);
	}

	private ListView list(int id) {
		return (ListView) TestHost.view(tabs, id);
	}

	/**
	 * Checks that the top screen is the directions screen and that its intent carries the given
	 * start, end and mode; a missing mode extra reads as 0.
	 */
	private void assertDirections(String start, String end, int mode) {
		Activity screen = TestHost.screen(tabs);
		assertTrue(screen instanceof BuildDirectionSubActivity);
		assertEquals(start, screen.getIntent().getStringExtra(RoutePlannerSubActivity.START_POINT));
		assertEquals(end, screen.getIntent().getStringExtra(RoutePlannerSubActivity.END_POINT));
		assertEquals(mode, screen.getIntent().getIntExtra(RoutePlannerSubActivity.ROUTE_MODE, 0));
	}

	/** Start from the current location's address, Build saves to Recent and opens it; a Recent row reopens it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // gives focus in touch mode, as a device does
	public void buildFromCurrentAddressSavesRecentAndOpensDirections() {
		LocationManager lm = (LocationManager) TestHost.screen(tabs).getSystemService(Context.LOCATION_SERVICE);
		// The fix is tagged with the provider that getBestProvider reports for an empty Criteria,
		// with enabled-only off.
		Location fix = new Location(lm.getBestProvider(new Criteria(), false));
		fix.setLatitude(53.7997);
		fix.setLongitude(-1.5492);
		shadowOf(lm).simulateLocation(fix);
		TestHost.idle(100);
		// The screen joins the address lines from the last to the first, each followed by a space:
		// "Leeds" + " " + "1 Park Row" + " ".
		assertEquals("Leeds 1 Park Row ", field(R.id.start_point).getText().toString());

		field(R.id.end_point).setText("York");
		TestHost.click(tabs, R.id.button_walking);
		TestHost.click(tabs, R.id.button_build);
		// With the walking button pressed the mode is 2; the favourite later in the class, built
		// with no mode button pressed, opens with mode 1.
		assertDirections("Leeds 1 Park Row ", "York", 2);

		TestHost.click(tabs, R.id.navigation_back);
		TestHost.click(tabs, R.id.tab_recent);
		// Building saved the route once, so Recent holds exactly one row, and tapping it reopens
		// the same start, end and mode.
		ListView recent = list(R.id.recent_routes);
		assertEquals(1, recent.getAdapter().getCount());
		recent.performItemClick(null, 0, 0);
		TestHost.idle(100);
		assertDirections("Leeds 1 Park Row ", "York", 2);
	}

	/** Leaving the planner before a location fix stops its location updates. */
	@Test
	public void leavingBeforeAFixStopsLocationUpdates() {
		Activity planner = TestHost.screen(tabs);
		LocationManager lm = (LocationManager) planner.getSystemService(Context.LOCATION_SERVICE);
		// While open, the planner is registered as a location listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(planner));
		TestHost.click(tabs, R.id.navigation_back);
		TestHost.click(tabs, R.id.about_button); // takes the planner's place in the stack, which ends it
		// The listener is expected to be gone only once the activity is destroyed.
		assertTrue(planner.isDestroyed());
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(planner));
	}

	/** Favourites are added only with both fields (else the empty ones shake), shown, and deleted in Edit mode. */
	@Test
	public void favouritesNeedBothFieldsAndEditDeletes() {
		Context app = RuntimeEnvironment.getApplication();
		// A shake is checked as an animation set on the field: the empty end field gets one and
		// the filled start field does not.
		type("Leeds", "");
		TestHost.view(tabs, R.id.button_add_to_favorites).performClick();
		assertEquals(app.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
		assertNull(field(R.id.start_point).getAnimation());
		assertNotNull(field(R.id.end_point).getAnimation());

		// Build with both fields empty shakes the start field and stays on the planner.
		type("", "");
		TestHost.view(tabs, R.id.button_build).performClick();
		assertNotNull(field(R.id.start_point).getAnimation());
		assertTrue(TestHost.screen(tabs) instanceof RoutePlannerSubActivity);

		type("Leeds", "York");
		TestHost.click(tabs, R.id.button_add_to_favorites);
		assertEquals(app.getString(R.string.route_added), ShadowToast.getTextOfLatestToast());
		// Adding a favourite leaves Recent empty; only a build adds there.
		TestHost.click(tabs, R.id.tab_recent);
		assertEquals(0, list(R.id.recent_routes).getAdapter().getCount());
		TestHost.click(tabs, R.id.tab_favorites);
		ListView favourites = list(R.id.favorite_routes);
		assertEquals(1, favourites.getAdapter().getCount());
		favourites.performItemClick(null, 0, 0);
		TestHost.idle(100);
		assertDirections("Leeds", "York", 1);

		TestHost.click(tabs, R.id.navigation_back);
		// In Edit mode, tapping a row's deleter shows its delete button when the row is rebound
		// through getView with the same view; pressing that button removes the item.
		TestHost.click(tabs, R.id.button_edit);
		favourites = list(R.id.favorite_routes);
		View row = favourites.getAdapter().getView(0, null, favourites);
		row.findViewById(R.id.route_deleter).performClick();
		row = favourites.getAdapter().getView(0, row, favourites);
		assertEquals(View.VISIBLE, row.findViewById(R.id.button_delete).getVisibility());
		row.findViewById(R.id.button_delete).performClick();
		assertEquals(0, favourites.getAdapter().getCount());
	}

	/**
	 * Set by directions() and read by overlay() and tapLastPin().
	 */
	private DirectionMapView map;

	/** Builds the route and waits (up to 5 s) for it and the alerts around it. */
	private void directions(String start, String end, int overlays) {
		type(start, end);
		TestHost.click(tabs, R.id.button_build);
		// The map view is the first child of the map container.
		map = (DirectionMapView) ((ViewGroup) TestHost.view(tabs, R.id.map)).getChildAt(0);
		// Waits until the progress view hides and at least the given number of overlays exists, so
		// a count of 0 waits for the progress view alone.
		TestHost.await(() -> TestHost.view(tabs, R.id.progress).getVisibility() == View.GONE && map.getOverlays().size() >= overlays);
	}

	private ItemizedOverlay<?> overlay(int index) {
		return (ItemizedOverlay<?>) map.getOverlays().get(index);
	}

	/** Taps the pin of the overlay's last (topmost) item; returns the item. */
	private OverlayItem tapLastPin(ItemizedOverlay<?> pins) {
		// createItem is protected in ItemizedOverlay, so it is called by reflection; index size()
		// - 1 is the last item.
		OverlayItem item = ReflectionHelpers.callInstanceMethod(pins, "createItem", ReflectionHelpers.ClassParameter.from(int.class, pins.size() - 1));
		Point at = map.getProjection().toPixels(item.getPoint(), null);
		// A down and then an up at the pin's pixel, 2 px above its anchor point, make a tap.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y - 2, 0));
		return item;
	}

	private String text(int id) {
		return ((TextView) TestHost.view(tabs, id)).getText().toString();
	}

	/** The route as path and pins, steps under the overall distance, alerts with their options, a pin's details, list flip. */
	@Test
	public void directionsShowRouteStepsAlertsAndFlip() {
		// Three overlays: the route path at index 0, the route pins at 1 and the alerts at 2.
		directions("Leeds", "York", 3);
		assertTrue(map.getOverlays().get(0) instanceof DirectionMapView.PathOverlay);
		assertEquals(4, overlay(1).size());
		ListView steps = list(R.id.listview_directions);
		// The list has one more row than the 4 route pins; row 1 holds the first instruction.
		assertEquals(1 + 4, steps.getAdapter().getCount());
		assertEquals("Head north-east", ((TextView) steps.getAdapter().getView(1, null, steps).findViewById(R.id.instruction)).getText().toString());
		assertTrue(text(R.id.overall_distance).matches("[0-9.]+ mi"));

		// Ten alerts lie along this route before any filter is applied.
		assertEquals(10, overlay(2).size());
		// leaving the screen and coming back draws the route and its alerts again
		TestHost.tab(tabs, MainTabsetActivity.CONTACT_TAB);
		TestHost.tab(tabs, MainTabsetActivity.HOME_TAB);
		TestHost.await(() -> map.getOverlays().size() == 3);
		assertEquals(10, overlay(2).size());
		// A tap opens the placemark panel and a balloon on the map, both titled from the tapped
		// item.
		OverlayItem alert = tapLastPin(overlay(2));
		assertEquals(View.VISIBLE, TestHost.view(tabs, R.id.placemark).getVisibility());
		assertEquals(alert.getTitle(), text(R.id.placemark_title));
		assertEquals(alert.getSnippet(), text(R.id.placemark_text));
		assertEquals(alert.getTitle(), ((TextView) map.findViewById(R.id.text)).getText().toString());

		TestHost.click(tabs, R.id.button_options);
		// Unticking roadworks drops 6 of the 10 alerts; unticking accidents as well removes the
		// alert overlay, leaving 2 overlays.
		TestHost.click(tabs, R.id.checkbox_roadworks);
		assertEquals(4, overlay(2).size());
		TestHost.click(tabs, R.id.checkbox_accident);
		assertEquals(2, map.getOverlays().size());
		// With the alerts gone, index 1 is the route pins, and the last pin shows a route step.
		tapLastPin(overlay(1));
		assertEquals("Route", text(R.id.placemark_title));
		assertEquals("Continue north-east", text(R.id.placemark_text));

		// While the list shows, the button reads "Map" and Options is disabled; 600 ms of looper
		// time lets the flip finish before visibility is checked.
		TestHost.click(tabs, R.id.button_list);
		assertEquals("Map", text(R.id.button_list));
		assertFalse(TestHost.view(tabs, R.id.button_options).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.VISIBLE, TestHost.view(tabs, R.id.list_view).getVisibility());
		assertEquals(View.GONE, TestHost.view(tabs, R.id.map_view).getVisibility());
		TestHost.click(tabs, R.id.button_list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.VISIBLE, TestHost.view(tabs, R.id.map_view).getVisibility());
		assertTrue(TestHost.view(tabs, R.id.button_options).isEnabled());
	}

	/** A place the directions service doesn't know gives "Route not found!". */
	@Test
	public void unknownPlaceGivesRouteNotFound() {
		// A count of 0 ends the wait as soon as the progress view hides.
		directions("Atlantis", "York", 0);
		assertEquals("Route not found!", ShadowToast.getTextOfLatestToast());
		// The steps list gets no adapter when no route is found.
		assertNull(list(R.id.listview_directions).getAdapter());
	}
}
