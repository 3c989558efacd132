/*
 * Checks the two ways route data reaches the app. MapService parses a KML document from a file or
 * HTTP URL into a NavigationDataSet, and a RouteRequest run through the app's networker reads
 * TestHost.SERVER's directions JSON. The HTTP test runs its own one-thread server on a loopback
 * socket and counts the connections it accepts.
 */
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MapServiceTest {
	/**
	 * Three placemarks, the last named "Route"; only the other two are expected in getPlacemarks,
	 * and the route one comes back on its own through getRoutePlacemark. One description holds an
	 * entity, and two coordinate texts span several lines.
	 */
	private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<kml xmlns=\"http://earth.google.com/kml/2.1\"><Document>"
			+ "<Placemark><name>Head north</name><description>2 mi</description>"
			+ "<Point><coordinates>-1.5492,53.7997,0</coordinates></Point></Placemark>"
			+ "<Placemark><name>Arrive at York</name><description>20 mi &amp; 25 min</description>"
			+ "<LineString><coordinates>\n -1.3,53.9,0\n -1.0815,53.9590,0\n</coordinates></LineString></Placemark>"
			+ "<Placemark><name>Route</name><description>Distance: 22 mi</description><GeometryCollection><LineString>"
			+ "<coordinates>\n -1.5492,53.7997,0\n -1.0815,53.9590,0\n</coordinates></LineString></GeometryCollection></Placemark>"
			+ "</Document></kml>";

	/** A KML document at a URL becomes the placemarks and the "Route" placemark with its coordinates. */
	@Test
	public void kmlFromFileUrlGivesPlacemarksAndRoute() throws Exception {
		File kml = File.createTempFile("route", ".kml");
		kml.deleteOnExit();
		Files.write(kml.toPath(), KML.getBytes(StandardCharsets.UTF_8));

		NavigationDataSet set = MapService.getNavigationDataSet(kml.toURI().toURL().toString());
		assertEquals(2, set.getPlacemarks().size());
		Placemark first = set.getPlacemarks().get(0);
		assertEquals("Head north", first.getName());
		assertEquals("2 mi", first.getDescription());
		assertEquals("-1.5492,53.7997,0", first.getCoordinates());
		Placemark last = set.getPlacemarks().get(1);
		assertEquals("Arrive at York", last.getName());
		// texts the parser hands on in pieces: one with an entity, one of several lines
		assertEquals("20 mi & 25 min", last.getDescription());
		// Trimmed because these coordinates start with a newline and a space; the route's
		// coordinates are compared untrimmed below, so they must come back without them.
		assertEquals("-1.3,53.9,0\n -1.0815,53.9590,0", last.getCoordinates().trim());
		assertEquals("Distance: 22 mi", set.getRoutePlacemark().getDescription());
		assertEquals("-1.5492,53.7997,0\n -1.0815,53.9590,0", set.getRoutePlacemark().getCoordinates());

		// A file that does not exist gives null rather than an exception.
		assertNull(MapService.getNavigationDataSet(new File(kml.getPath() + ".gone").toURI().toURL().toString()));
	}

	/** The KML is read over the one connection opened, the one with the read timeout. */
	@Test
	public void kmlFetchOverHttpOpensOneConnection() throws Exception {
		AtomicInteger connections = new AtomicInteger();
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Once close is called, accept throws, the catch swallows it and the loop condition
			// ends the thread.
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					connections.incrementAndGet();
					s.setSoTimeout(1000); // a connection with no request is dropped
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					// Reads the request headers up to the blank line; the reply is HTTP/1.0 with
					// no length, so closing the socket at the end of the try ends the body.
					for (String line; (line = in.readLine()) != null && !line.isEmpty(); );
					s.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + KML).getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					// next connection
				}
			}
		}).start();
		NavigationDataSet set = MapService.getNavigationDataSet("http://127.0.0.1:" + server.getLocalPort() + "/route.kml");
		server.close();
		assertEquals(2, set.getPlacemarks().size());
		// The count is raised right after accept, before the reply is sent, so it is final by the
		// time the fetch has returned.
		assertEquals(1, connections.get());
	}

	/** RouteRequest through the app's networker reads the directions JSON into a Journey of steps with placemarks. */
	@Test
	public void routeRequestThroughNetworkerGivesJourney() throws Exception {
		// Loading TestHost also runs its static block, which points the greenflag.directionsUrl
		// property at TestHost.SERVER.
		TestHost.setUp();
		Journey journey = new ApplicationClient(RuntimeEnvironment.getApplication()).getNetworker()
				.performRequest(new RouteRequest("London", "Cambridge", RouteRequest.JourneyType.DRIVE));
		Step first = journey.getRoutes().get(0).getLegs().get(0).getSteps().get(0);
		Placemark start = first.getStartPlaceMark();
		assertEquals("51.5074,-0.1278", start.getCoordinates());
		assertEquals("Head <b>north</b>", start.getName());
		assertTrue(start.getDescription().matches("[0-9.]+ mi"));
		String[] end = first.getEndPlaceMark().getCoordinates().split(",");
		// The first step's end latitude must lie strictly between the start's 51.5074 and 52.2053.
		assertTrue(Double.parseDouble(end[0]) > 51.5074 && Double.parseDouble(end[0]) < 52.2053);
	}
}
