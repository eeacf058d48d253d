/*
 * Stand-in for the root services server that RootServices.URL names
 * (map.webservice.example:8888, /json/MapService/GetRootServices), which can't be had here.
 * It answers from its own list, stubs/root-services.tsv, working out for the query's
 * UserLatitude/UserLongitude which system is Closest and whether the user is within each
 * system's Radius (metres). Run from the project root:
 *   java stubs/com/brarovex/stubs/RootServicesServer.java
 * and let map.webservice.example resolve to this machine (stubs/hosts).
 */
package com.brarovex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RootServicesServer {

	private static final double EARTH_RADIUS_METRES = 6371000;

	private final HttpServer server;

	private RootServicesServer(HttpServer server) {
		this.server = server;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Root services stand-in on http://127.0.0.1:8888/json/MapService/GetRootServices");
	}

	public static RootServicesServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
		server.createContext("/json/MapService/GetRootServices", RootServicesServer::answer);
		server.start();
		return new RootServicesServer(server);
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		double lat = Double.parseDouble(query.get("UserLatitude"));
		double lng = Double.parseDouble(query.get("UserLongitude"));

		List<String> lines = Files.readAllLines(Paths.get("stubs", "root-services.tsv"));
		List<String[]> systems = new ArrayList<>();
		double[] distances = new double[lines.size() - 1];
		int closest = 0;
		for (int i = 1; i < lines.size(); i++) {
			String[] s = lines.get(i).split("\t");
			systems.add(s);
			distances[i - 1] = distance(lat, lng, Double.parseDouble(s[3]), Double.parseDouble(s[4]));
			if (distances[i - 1] < distances[closest]) {
				closest = i - 1;
			}
		}

		StringBuilder json = new StringBuilder("{\"result\":{\"RootServices\":[");
		for (int i = 0; i < systems.size(); i++) {
			String[] s = systems.get(i);
			json.append(i > 0 ? "," : "").append(String.format(Locale.ROOT,
					"{\"SystemID\":\"%s\",\"Description\":\"%s\",\"ServiceURL\":\"%s\","
					+ "\"Latitude\":%s,\"Longitude\":%s,\"Radius\":%s,"
					+ "\"UserWithinRange\":%b,\"Closest\":%b}",
					s[0], s[1], s[2], s[3], s[4], s[5],
					distances[i] <= Integer.parseInt(s[5]), i == closest));
		}
		byte[] body = json.append("]}}").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Great-circle distance in metres (haversine). */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
	}
}
