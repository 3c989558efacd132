package com.lanrenia.greenflag.kml;

import com.arellomobile.android.anlibsupport.app.ApplicationClient;
import com.lanrenia.greenflag.TestHost;
import com.lanrenia.greenflag.kml.route.Journey;
import com.lanrenia.greenflag.kml.route.RouteRequest;
import com.lanrenia.greenflag.kml.route.Step;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MapServiceTest {
	/** Job 18: a KML document at a URL becomes the placemarks and the "Route" placemark with its coordinates. */
	@Test
	public void kmlFromFileUrlGivesPlacemarksAndRoute() throws Exception {
		File kml = File.createTempFile("route", ".kml");
		kml.deleteOnExit();
		Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<kml xmlns=\"http://earth.google.com/kml/2.1\"><Document>"
				+ "<Placemark><name>Head north</name><description>2 mi</description>"
				+ "<Point><coordinates>-1.5492,53.7997,0</coordinates></Point></Placemark>"
				+ "<Placemark><name>Arrive at York</name><description>20 mi</description>"
				+ "<Point><coordinates>-1.0815,53.9590,0</coordinates></Point></Placemark>"
				+ "<Placemark><name>Route</name><description>Distance: 22 mi</description><GeometryCollection><LineString>"
				+ "<coordinates>\n -1.5492,53.7997,0\n -1.0815,53.9590,0\n</coordinates></LineString></GeometryCollection></Placemark>"
				+ "</Document></kml>").getBytes(StandardCharsets.UTF_8));

		NavigationDataSet set = MapService.getNavigationDataSet(kml.toURI().toURL().toString());
		assertEquals(2, set.getPlacemarks().size());
		Placemark first = set.getPlacemarks().get(0);
		assertEquals("Head north", first.getName());
		assertEquals("2 mi", first.getDescription());
		assertEquals("-1.5492,53.7997,0", first.getCoordinates());
		assertEquals("Arrive at York", set.getPlacemarks().get(1).getName());
		assertEquals("Distance: 22 mi", set.getRoutePlacemark().getDescription());
		assertEquals("-1.5492,53.7997,0\n -1.0815,53.9590,0", set.getRoutePlacemark().getCoordinates());

		assertNull(MapService.getNavigationDataSet(new File(kml.getPath() + ".gone").toURI().toURL().toString()));
	}

	/** Issues 3 and 5: RouteRequest through the app's networker reads the directions JSON into a Journey of steps with placemarks. */
	@Test
	public void routeRequestThroughNetworkerGivesJourney() throws Exception {
		TestHost.setUp();
		Journey journey = new ApplicationClient(RuntimeEnvironment.getApplication()).getNetworker()
				.performRequest(new RouteRequest("London", "Cambridge", RouteRequest.JourneyType.DRIVE));
		Step first = journey.getRoutes().get(0).getLegs().get(0).getSteps().get(0);
		Placemark start = first.getStartPlaceMark();
		assertEquals("51.5074,-0.1278", start.getCoordinates());
		assertEquals("Head <b>north</b>", start.getName());
		assertTrue(start.getDescription().matches("[0-9.]+ mi"));
		String[] end = first.getEndPlaceMark().getCoordinates().split(",");
		assertTrue(Double.parseDouble(end[0]) > 51.5074 && Double.parseDouble(end[0]) < 52.2053);
	}
}
