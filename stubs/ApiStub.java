/*
 * Stand-in for the two web APIs that the app reads, Airly's sensor measurements and GIOS's data
 * series, which can't be reached here. It serves the two requests the app makes from the readings
 * in a data file (stubs/readings.txt by default), keyed by sensor id, and answers 404 for an
 * unknown id:
 *   GET /v1/sensor/measurements?sensorId=N  ->  {"currentMeasurements": {"pm1": ..., ...}}
 *   GET /pjp-api/rest/data/getData/N        ->  {"key": ..., "values": [{"date": ..., "value": ...}]}
 * Run it alone from the project's root with: java stubs/ApiStub.java [port] [data file]
 * (port 8089 by default); the app reaches it when the system property informator.server is
 * http://127.0.0.1:<port>. The tests start it in-process on a free port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApiStub {
    private static final String[] AIRLY_FIELDS = {"pm1", "pm25", "pm10", "pressure", "humidity", "temperature", "pollutionLevel"};
    private static final String GIOS_PATH = "/pjp-api/rest/data/getData/";

    /** Reads the data file and starts serving on the loopback address; port 0 picks a free one. */
    public static HttpServer start(int port, Path data) throws IOException {
        Map<String, String> airly = new HashMap<>();
        Map<String, String> gios = new HashMap<>();
        // Lines: airly;<sensor id>;<one value per AIRLY_FIELDS> or gios;<sensor id>;<key>;<date>=<value>;...
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(";");
            if (f[0].equals("airly")) {
                StringBuilder json = new StringBuilder("{\"currentMeasurements\": {");
                for (int i = 0; i < AIRLY_FIELDS.length; i++)
                    json.append(i > 0 ? ", " : "").append('"').append(AIRLY_FIELDS[i]).append("\": ").append(f[i + 2]);
                airly.put(f[1], json.append("}}").toString());
            } else if (f[0].equals("gios")) {
                StringBuilder json = new StringBuilder("{\"key\": \"" + f[2] + "\", \"values\": [");
                for (int i = 3; i < f.length; i++) {
                    String[] reading = f[i].split("=", 2);
                    json.append(i > 3 ? ", " : "").append("{\"date\": \"").append(reading[0]).append("\", \"value\": ")
                            .append(reading[1].isEmpty() ? "null" : reading[1]).append('}');
                }
                gios.put(f[1], json.append("]}").toString());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/sensor/measurements", exchange -> {
            String sensorId = null;
            String query = exchange.getRequestURI().getQuery();
            for (String param : (query == null ? "" : query).split("&"))
                if (param.startsWith("sensorId="))
                    sensorId = param.substring("sensorId=".length());
            answer(exchange, airly.get(sensorId));
        });
        server.createContext(GIOS_PATH, exchange ->
                answer(exchange, gios.get(exchange.getRequestURI().getPath().substring(GIOS_PATH.length()))));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = (json == null ? "{\"error\": \"unknown sensor\"}" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/readings.txt");
        HttpServer server = start(port, data);
        System.out.println("Stand-in API on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
