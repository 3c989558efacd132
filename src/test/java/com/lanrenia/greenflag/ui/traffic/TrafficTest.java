/*
 * Opens the traffic alerts screen at a simulated location fix and checks the alerts around the map
 * centre, shown both as list rows and as map pins. It also covers the filters, the list/map
 * switch, dragging to load another area, a row's details screen, an empty load and the reload on
 * return. shown() flattens the screen into one list: the list routes in adapter order, then
 * "title:pin resource name" for each itemized overlay item, so one string comparison covers both
 * views. openTrafficAt must run first because it sets the fields the helpers read.
 */
package com.lanrenia.greenflag.ui.traffic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.TestHost;
import com.lanrenia.greenflag.data.TrafficAlertItem;
import com.lanrenia.greenflag.ui.MainTabsetActivity;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
	private MainTabsetActivity tabs;
	private Activity screen;
	private MapView map;
	private ListView list;

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	/** Home's Traffic updates button, then the first location fix at (lat, lon). */
	private void openTrafficAt(double lat, double lon) {
		tabs = TestHost.startTabs();
		TestHost.click(tabs, R.id.traffic_updates_button);
		screen = TestHost.screen(tabs);
		assertTrue(screen instanceof TrafficAlertsSubActivity);
		map = (MapView) ((ViewGroup) TestHost.view(tabs, R.id.map_container)).getChildAt(0);
		list = (ListView) TestHost.view(tabs, R.id.listview_alerts);
		// The GPS fix goes to the screen's own location manager, and alerts are then loaded around
		// it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Routes in the list, and "route:pin" for each pin on the map. */
	private List<String> shown() {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A null adapter counts as no rows.
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(((TrafficAlertItem) a.getItem(i)).getRoute());
		for (Overlay o : map.getOverlays())
			if (o instanceof ItemizedOverlay)
				for (OverlayItem item : ReflectionHelpers.<List<OverlayItem>>getField(o, "mOverlays")) {
					BitmapDrawable pin = ReflectionHelpers.getField(item, "marker");
					out.add(item.getTitle() + ":" + screen.getResources().getResourceEntryName(shadowOf(pin).getCreatedFromResId()));
				}
		return out;
	}

	private void touch(int action, float x, float y) {
		// The down time is 0 and the event time is now; each call dispatches one separate event.
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void alertsAroundTheMapCentreAsPinsAndList() {
		openTrafficAt(52.2200, 0.0980);
		// Six entries: three list rows and three pins.
		TestHost.await(() -> shown().size() == 6);
		// nearest first; the Event is not shown; severity 1 green, 2-3 orange, 4+ red
		assertEquals("[B1049 Histon Road, A1303 Madingley Road, A14, Roadworks:pin_green, Roadworks:pin_orange, Road - Live:pin_red]", shown().toString());
		View row = list.getAdapter().getView(2, null, list);
		// Row index 2 is the A14, the farthest of the three rows, at 0.9 mi.
		assertEquals("0.9 mi", ((TextView) row.findViewById(R.id.distance)).getText().toString());

		TestHost.click(tabs, R.id.button_options);
		// Unticking roadworks leaves one row and one pin; ticking it again restores them, and
		// unticking accidents then leaves 4 entries.
		TestHost.click(tabs, R.id.checkbox_roadworks);
		assertEquals("[A14, Road - Live:pin_red]", shown().toString());
		TestHost.click(tabs, R.id.checkbox_roadworks);
		TestHost.click(tabs, R.id.checkbox_accident);
		assertEquals(4, shown().size());
		TestHost.click(tabs, R.id.checkbox_accident);

		TestHost.click(tabs, R.id.button_switch_view);
		// 700 ms of idle time lets the switch animation end before visibility is read.
		TestHost.idle(700);
		assertEquals(View.VISIBLE, TestHost.view(tabs, R.id.list_view).getVisibility());
		assertEquals(View.GONE, TestHost.view(tabs, R.id.map_view).getVisibility());
		TestHost.click(tabs, R.id.button_options);
		TestHost.click(tabs, R.id.button_switch_view);
		TestHost.idle(700);
		assertEquals(View.VISIBLE, TestHost.view(tabs, R.id.map_view).getVisibility());

		// four drags north-east to Histon Road: the incidents there come in
		for (int i = 0; i < 4; i++) {
			// Each drag moves the finger 280 px left and 190 px down, which shifts the view
			// north-east; four drags move the centre far enough to load another area.
			touch(MotionEvent.ACTION_DOWN, 300, 10);
			touch(MotionEvent.ACTION_MOVE, 20, 200);
			touch(MotionEvent.ACTION_UP, 20, 200);
		}
		String histon = "[B1049 Histon Road, A10 Milton Road, Roadworks:pin_green, Road - Live:pin_orange]";
		TestHost.await(() -> shown().toString().equals(histon));
		assertEquals(histon, shown().toString());
		// A refresh installs a new adapter, so a different adapter object shows that the reload
		// happened.
		ListAdapter before = list.getAdapter();
		TestHost.click(tabs, R.id.button_refresh);
		TestHost.await(() -> list.getAdapter() != before);
		assertNotSame(before, list.getAdapter());

		// GeoPoint takes millionths of a degree, so this point is 52.225, 0.110; the tap lands 10
		// px above its pixel.
		Point pin = map.getProjection().toPixels(new GeoPoint(52225000, 110000), null);
		touch(MotionEvent.ACTION_DOWN, pin.x, pin.y - 10);
		touch(MotionEvent.ACTION_UP, pin.x, pin.y - 10);
		TestHost.idle(50);
		TextView balloon = (TextView) map.findViewById(R.id.text);
		assertTrue(balloon.isShown());
		assertEquals("Roadworks", balloon.getText().toString());
		assertEquals(View.VISIBLE, TestHost.view(tabs, R.id.roadwork).getVisibility());
		assertTrue(((TextView) TestHost.view(tabs, R.id.roadwork_text)).getText().toString().startsWith("Utility works"));
	}

	@Test
	public void listRowOpensRoadworkOnItsOwnMap() {
		openTrafficAt(52.2200, 0.0980);
		TestHost.await(() -> shown().size() == 6);
		TestHost.click(tabs, R.id.button_options);
		TestHost.click(tabs, R.id.button_switch_view);
		// With the list showing, row 1, A1303 Madingley Road, opens the roadwork details screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		TestHost.idle(100);
		NavigationSubActivity details = (NavigationSubActivity) TestHost.screen(tabs);
		assertTrue(details instanceof RoadworkDetailsSubActivity);
		MapView own = (MapView) ((ViewGroup) details.getContent().findViewById(R.id.map_container)).getChildAt(0);
		// The details map centres on the roadwork at 52.21, 0.09, within one millionth of a
		// degree, and has one overlay.
		assertEquals(52210000, own.getMapCenter().getLatitudeE6(), 1);
		assertEquals(90000, own.getMapCenter().getLongitudeE6(), 1);
		assertEquals(1, own.getOverlays().size());
		assertEquals("Cycle lane works, narrow lanes westbound.",
				((TextView) details.getContent().findViewById(R.id.roadwork_description)).getText().toString());
	}

	/** A load with no incidents hides the progress view and clears the last area's pins and list. */
	@Test
	public void noIncidentsHidesProgressAndClearsTheLastArea() {
		openTrafficAt(52.2200, 0.0980);
		TestHost.await(() -> shown().size() == 6);
		// The centre moves to 50, -4 degrees, where the refresh finds no incidents.
		map.getController().animateTo(new GeoPoint(50000000, -4000000));
		TestHost.click(tabs, R.id.button_refresh);
		View progress = TestHost.view(tabs, R.id.progress);
		// mTrafficAlerts is the screen's private alert list, read by reflection.
		TestHost.await(() -> ReflectionHelpers.<List<?>>getField(screen, "mTrafficAlerts").isEmpty() && progress.getVisibility() == View.GONE);
		assertEquals(0, ReflectionHelpers.<List<?>>getField(screen, "mTrafficAlerts").size());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("[]", shown().toString());
	}

	/** The pins cleared on leaving the screen load again on coming back to the same centre. */
	@Test
	public void pinsComeBackOnReturn() {
		openTrafficAt(52.2200, 0.0980);
		TestHost.await(() -> shown().size() == 6);
		// Leaving for Home and then coming back clears the pins, and they must load again at the
		// same centre.
		TestHost.tab(tabs, MainTabsetActivity.HOME_TAB);
		TestHost.tab(tabs, MainTabsetActivity.TRAFFIC_TAB);
		TestHost.await(() -> shown().size() == 6);
		assertEquals(6, shown().size());
	}
}
