/*
 * STAND-IN for the third-party HTTP data service that an HTTP_DATA node calls; not that service.
 * It answers GET and POST on 127.0.0.1:<port> with the JSON object that a data file holds for the
 * request's parameters (the query string of a GET, the flat JSON object of a POST body).
 *
 *   java stubs/HttpDataService.java <port> <data file>
 *
 * The data file holds one answer a line: "<name>=<value>[&<name>=<value>...] <JSON object>"; '#'
 * starts a comment line. A line matches when the request carries each of its parameters with that
 * value; the first match is the answer (200), none gives 404 and {}. Each request is printed.
 */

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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpDataService {

    private static final Pattern JSON_FIELD = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"([^\"]*)\"|([^,}\\s]+))");

    public static void main(String[] args) throws IOException {
        List<String[]> answers = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                int space = line.indexOf(' ');
                answers.add(new String[]{line.substring(0, space), line.substring(space + 1).trim()});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> request = new HashMap<>();
            if ("GET".equals(exchange.getRequestMethod())) {
                request = parameters(exchange.getRequestURI().getRawQuery());
            } else {
                Matcher field = JSON_FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                while (field.find()) {
                    request.put(field.group(1), field.group(2) != null ? field.group(2) : field.group(3));
                }
            }
            String answer = "{}";
            int status = 404;
            for (String[] candidate : answers) {
                if (request.entrySet().containsAll(parameters(candidate[0]).entrySet())) {
                    answer = candidate[1];
                    status = 200;
                    break;
                }
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + request
                    + " " + exchange.getRequestHeaders().entrySet() + " -> " + status + " " + answer);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("HTTP data service stand-in on 127.0.0.1:" + args[0] + ", " + answers.size() + " answers");
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }
}
