// Stand-in for the geolocation service ip-api.com, not the real one: answers GET /line/ADDRESS, and
// GET /line for the caller's address, in its line format from a table of IPv4 ranges (ranges.csv),
// reached as an HTTP proxy. Usage: ipapi.GeoService PORT TABLE
package ipapi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GeoService {
	public static HttpServer start(int port, Path table) throws IOException {
		List<String[]> rows = Files.readAllLines(table).stream().skip(1).map(row -> row.split(",", -1)).toList();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/line", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String ip = path.startsWith("/line/") ? path.substring(6) : exchange.getRemoteAddress().getAddress().getHostAddress();
			// Every failure here carries one fixed message, whereas ip-api.com states a reason
			// such as private range or reserved range.
			String answer = "fail\nno row holds this address\n" + ip + "\n";
			for (String[] row : rows) {
				if (number(ip) >= number(row[0]) && number(ip) <= number(row[1])) {
					answer = "success\n" + String.join("\n", Arrays.copyOfRange(row, 2, 14)) + "\n" + ip + "\n";
				}
			}
			byte[] body = answer.getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static long number(String ip) {
		long number = 0;
		for (String part : ip.split("\\.")) {
			number = number * 256 + Integer.parseInt(part);
		}
		return number;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args[1]));
	}
}
