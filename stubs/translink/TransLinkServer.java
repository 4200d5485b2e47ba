/*
 * Stand-in for TransLink's real-time API, which can't be reached from these machines. It answers
 * GET .../stops/{n}/estimates from a data file of stops and their routes' timetables, with each
 * departure's times computed from the current Vancouver time. Not TransLink's server.
 *
 * Start: java stubs/translink/TransLinkServer.java <port> [data file]
 */
package translink;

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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TransLinkServer {
    private static final ZoneId VANCOUVER = ZoneId.of("America/Vancouver");
    /**
     * Only estimates are answered; other paths the real API serves, such as a stop's details or
     * its buses, get a 404 here.
     */
    private static final Pattern ESTIMATES = Pattern.compile(".*/stops/(\\d+)/estimates");
    /** Departures given for each route, as TransLink's default count. */
    private static final int COUNT = 6;

    private final Map<String, List<String[]>> stops = new LinkedHashMap<>();

    private TransLinkServer(Path data) throws IOException {
        List<String[]> routes = null;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.startsWith("stop ")) {
                routes = new ArrayList<>();
                stops.put(line.substring(5).trim(), routes);
            } else if (line.startsWith("route ") && routes != null) {
                routes.add(line.substring(6).trim().split("\\|"));
            }
        }
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free one, which the server's address tells.
     */
    public static HttpServer start(int port, Path data) throws IOException {
        TransLinkServer api = new TransLinkServer(data);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/translink/stops.txt");
        HttpServer server = start(Integer.parseInt(args[0]), data);
        System.out.println("TransLink stand-in on http://127.0.0.1:"
                + server.getAddress().getPort() + "/rttiapi/v1/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = ESTIMATES.matcher(exchange.getRequestURI().getPath());
        // The query string is never read, so TransLink's required API key and its count, timeframe
        // and route filters have no effect; each route gets at most six departures.
        if (!exchange.getRequestMethod().equals("GET") || !matcher.matches()) {
            send(exchange, 404, error("404", "Not found"));
            return;
        }
        List<String[]> routes = stops.get(matcher.group(1));
        if (routes == null) {
            send(exchange, 404, error("3002", "Stop number not found"));
            return;
        }
        LocalDateTime now = LocalDateTime.now(VANCOUVER).withNano(0);
        StringBuilder body = new StringBuilder("[");
        for (String[] route : routes) {
            String schedules = schedules(route, now);
            if (schedules.isEmpty()) {
                continue;
            }
            if (body.length() > 1) {
                body.append(',');
            }
            body.append("{\"RouteNo\":").append(quote(route[0]))
                    .append(",\"RouteName\":").append(quote(route[1]))
                    .append(",\"Direction\":").append(quote(route[2]))
                    .append(",\"Schedules\":[").append(schedules).append("]}");
        }
        if (body.length() == 1) {
            send(exchange, 404, error("3005", "No stop estimates found."));
            return;
        }
        send(exchange, 200, body.append(']').toString());
    }

    /**
     * The route's next departures, today's and then tomorrow's, from its first to its last
     * departure every N minutes.
     */
    private static String schedules(String[] route, LocalDateTime now) {
        LocalTime first = LocalTime.parse(route[5]);
        LocalTime last = LocalTime.parse(route[6]);
        int every = Integer.parseInt(route[7]);
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("h:mma", Locale.US);
        String lastUpdate = now.format(DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US))
                .toLowerCase(Locale.US);
        StringBuilder out = new StringBuilder();
        int found = 0;
        for (LocalDate day = now.toLocalDate(); found < COUNT && day.isBefore(now.toLocalDate().plusDays(2));
             day = day.plusDays(1)) {
            for (LocalTime time = first; found < COUNT && !time.isAfter(last); time = time.plusMinutes(every)) {
                LocalDateTime leave = day.atTime(time);
                if (leave.isBefore(now)) {
                    continue;
                }
                String leaveTime = leave.format(clock).toLowerCase(Locale.US);
                if (!day.equals(now.toLocalDate())) {
                    leaveTime += " " + day;
                }
                out.append(found++ > 0 ? "," : "")
                        .append("{\"Pattern\":").append(quote(route[3]))
                        .append(",\"Destination\":").append(quote(route[4]))
                        .append(",\"ExpectedLeaveTime\":").append(quote(leaveTime))
                        .append(",\"ExpectedCountdown\":")
                        .append(java.time.Duration.between(now, leave).toMinutes())
                        .append(",\"ScheduleStatus\":\"*\",\"CancelledTrip\":false,\"CancelledStop\":false")
                        .append(",\"AddedTrip\":false,\"AddedStop\":false,\"LastUpdate\":")
                        .append(quote(lastUpdate)).append('}');
                if (time.plusMinutes(every).isBefore(time)) {
                    break; // past midnight
                }
            }
        }
        return out.toString();
    }

    private static String error(String code, String message) {
        return "{\"Code\":" + quote(code) + ",\"Message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
