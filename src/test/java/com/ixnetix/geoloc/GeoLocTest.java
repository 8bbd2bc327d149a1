/*
 * Runs the compiled plug-in from target/classes inside the Server stub, feeds it scripted console
 * lines and checks what it prints. One GeoService, started for the whole class from
 * stubs/ranges.csv, answers the lookups, because the JVM-wide http.proxyHost and http.proxyPort
 * properties send plain HTTP requests to it. Every run() builds a new Server in the test's temp
 * folder, so the config.yml written there lasts through one test.
 */
package com.ixnetix.geoloc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import ipapi.GeoService;

/** Runs the built plug-in on the stand-in server, with lookups going to the stand-in service. */
class GeoLocTest {
	/**
	 * Shared by all tests and stopped once after them; the proxy port property names its port.
	 */
	static HttpServer service;

	@TempDir
	Path dir;

	@BeforeAll
	static void startService() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress() below.
		service = GeoService.start(0, Path.of("stubs/ranges.csv"));
		// Through an HTTP proxy the request line carries the full URL, and GeoService's getPath()
		// still yields /line/ADDRESS from it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + service.getAddress().getPort());
	}

	@AfterAll
	static void stopService() {
		service.stop(0);
	}

	/**
	 * The input ends after the last line, so the loop stops and onDisable runs even without a stop
	 * line. UTF-8 on both sides keeps § and the Chinese names intact.
	 */
	String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Server("target/classes", dir.toFile(), new PrintStream(out, true, UTF_8))
				.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return out.toString(UTF_8);
	}

	@Test
	void enableWritesDefaultConfigOnlyWhenAbsent() throws Exception {
		String out = run("stop");
		// startsWith pins the two enable lines as the first output, and endsWith pins the two
		// disable lines as the last.
		assertTrue(out.startsWith("[GeoLoc] Enabling GeoLoc...\n[GeoLoc] Succesfully enabled GeoLoc!\n"), out);
		assertTrue(out.endsWith("[GeoLoc] Disabling GeoLoc...\n[GeoLoc] Succesfully disabled GeoLoc!\n"), out);
		// The first run wrote the bundled config here, so editing it and running again shows that
		// the edited file is kept and read, not replaced.
		Path config = dir.resolve("plugins/GeoLoc/config.yml");
		Files.writeString(config, Files.readString(config).replace("%player% has joined.", "Hello %player%"));
		assertTrue(run("join Alice 192.0.2.7").contains("[broadcast] Hello Alice\n"));
	}

	@Test
	void geolocAnswersWithoutLookup() throws Exception {
		// Bob is no operator at first, so he is refused. The console, which has every permission,
		// gets the usage and offline-player replies. After op Bob, the same bare command gives Bob
		// the usage reply instead of a refusal.
		String out = run("join Bob 198.51.100.20", "as Bob geoloc Bob", "geoloc", "geoloc Nobody", "op Bob", "as Bob geoloc");
		assertTrue(out.contains("[Bob] §6[GeoLoc] You do not have permission to use this command.\n"), out);
		assertTrue(out.contains("[console] §6[GeoLoc] Usage: /geoloc <player>\n"), out);
		assertTrue(out.contains("[console] §6[GeoLoc] That player is not online.\n"), out);
		assertTrue(out.contains("[Bob] §6[GeoLoc] Usage: /geoloc <player>\n"), out);
	}

	@Test
	void joinAndQuitMessagesAreReplaced() throws Exception {
		String out = run("join Alice 192.0.2.7", "quit Alice");
		assertTrue(out.contains("[broadcast] Alice has joined.\n"), out);
		assertTrue(out.contains("[broadcast] Alice has left.\n"), out);
	}

	@Test
	void firstJoinWelcomeReachesEveryOnlinePlayerOnFirstJoinOnly() throws Exception {
		String out = run("join Alice 192.0.2.7", "join Bob 198.51.100.20", "quit Alice", "join Alice 192.0.2.7");
		assertTrue(out.contains("[Alice] Welcome Bob, joining for the first time!\n"), out);
		assertTrue(out.contains("[Bob] Welcome Bob, joining for the first time!\n"), out);
		// split yields one more piece than there are matches, so this checks that Alice is
		// welcomed exactly once: on her first join, while she alone is online. On her rejoin,
		// hasPlayedBefore is true.
		assertEquals(1, out.split("Welcome Alice").length - 1, out);
	}

	@Test
	void geolocShowsWholeFieldsOrIPError() throws Exception {
		// Eve's address is expected in no row of the table, so the service answers fail, while
		// Carol's loopback address is still sent and answered.
		String out = run("join Alice 192.0.2.7", "join Carol 127.0.0.1", "join Eve 192.0.2.200", "geoloc Alice", "geoloc Carol", "geoloc Eve");
		assertTrue(out.contains("[console] §r\n[console] Player: Alice\n[console] IP: 192.0.2.7\n[console] Country: Hong Kong\n"
				+ "[console] Country code: HK\n[console] City: Central\n[console] ISP: Example Broadband HK\n"
				+ "[console] Latitude: 22.2793\n[console] Longitude: 114.1628\n[console] Time zone: Asia/Hong_Kong\n"), out);
		assertTrue(out.contains("[console] Country: Singapore\n"), out);
		assertTrue(out.contains("[console] §6[GeoLoc] Could not look up the location of 192.0.2.200\n"), out);
	}

	@Test
	void joinDetectsCountryAndFailedLookupKeepsIt() throws Exception {
		String out = run("join Alice 192.0.2.7", "join Dave 203.0.113.5", "join Bob 198.51.100.20", "join Eve 192.0.2.200");
		assertTrue(out.contains("[Alice] Detected location: HK (香港 / 香港)\n"), out);
		assertTrue(out.contains("[Dave] Detected location: DE (未知 / 未知)\n"), out);
		assertTrue(out.contains("[Bob] Detected location: TW (台灣 / 台湾)\n"), out);
		// Eve's lookup fails, yet she is shown TW, the result of Bob's join just before. The
		// detected country is one value shared across players.
		assertTrue(out.contains("[Eve] Detected location: TW (台灣 / 台湾)\n"), out);
	}

	@Test
	void lookupsWaitingOnASilentServiceStallNoLine() throws Exception {
		// The socket accepts connections but never answers, so every lookup hangs.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + silent.getLocalPort());
			// This passes only if run() finishes while the lookups still hang: it waits at most a
			// second per task for each line, and those threads are daemons.
			assertTimeoutPreemptively(Duration.ofSeconds(9), () -> run("join Alice 192.0.2.7", "geoloc Alice"));
		} finally {
			// The property is JVM-wide, so later tests need the service's port back.
			System.setProperty("http.proxyPort", "" + service.getAddress().getPort());
		}
	}
}
