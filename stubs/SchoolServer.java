// A stand-in for the school's server, for running and testing the app on this machine.
// Run from the project's folder: java stubs/SchoolServer.java
// stubs/students.txt holds one student a line as a JSON object and is read at each request; device
// registrations are kept in memory.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SchoolServer {
	static final Set<String> registrations = new HashSet<>();

	public static void main(String[] args) throws IOException {
		Path data = Path.of("stubs/students.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
		server.createContext("/GetStudentDetail", ex -> answer(ex, student(data, query(ex), false)));
		server.createContext("/Login", ex -> answer(ex, student(data, query(ex), true)));
		server.createContext("/DeleteUser", ex -> {
			Map<String, String> q = query(ex);
			answer(ex, String.valueOf(registrations.remove(q.get("imei") + " " + q.get("regId"))).getBytes());
		});
		server.createContext("/photo.png", ex -> answer(ex, Files.readAllBytes(Path.of("stubs/photo.png"))));
		server.start();
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
		}
		return q;
	}

	// The student of the admission number as a JSON array, empty when unknown; a login also needs
	// the password and registers the device.
	static byte[] student(Path data, Map<String, String> q, boolean login) throws IOException {
		for (String line : Files.readAllLines(data)) {
			if (line.contains("\"sadmission\":\"" + q.get("admissionNo") + "\"")
					&& (!login || line.contains("\"spassword\":\"" + q.get("password") + "\""))) {
				if (login) {
					registrations.add(q.get("imei") + " " + q.get("admissionNo"));
				}
				return ("[" + line + "]").getBytes(StandardCharsets.UTF_8);
			}
		}
		return "[]".getBytes();
	}

	static void answer(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
