/*
 * Runs each lookup on a thread pool of its own and hands the result to Flink's ResultFuture:
 * asyncInvoke submits lookup, lookup builds the parameters and reads the answer, and request
 * performs the HTTP exchange. open must run before asyncInvoke, because it creates the pool that
 * close shuts down.
 */
package org.apache.flink.connector.http.lookup;

import com.evroro.est.common.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.async.ResultFuture;
import org.apache.flink.streaming.api.functions.async.RichAsyncFunction;
import org.apache.flink.types.Row;
import org.apache.flink.util.IOUtils;

/**
 * Looks each upstream row up in an HTTP data service. The request carries routeParam's entries and,
 * for each dimJoin entry, the upstream column named by its value under the name given by its key:
 * in the query string for GET, as a JSON body otherwise. The row is completed with the values that
 * the JSON answer holds under the rightColumns names, in that order (null where absent).
 */
public class HttpRichAsyncFunction extends RichAsyncFunction<Row, Row> {

    private final String url;
    private final String method;
    private final Map<String, String> headers;
    /**
     * Sent with every request; a dimJoin key of the same name replaces the value.
     */
    private final Map<String, Object> routeParam;
    private final Map<String, String> dimJoin;
    /**
     * Field names of the upstream row in field order; indexOf on this list turns a dimJoin value
     * into a field position.
     */
    private final List<String> leftColumns;
    private final List<String> rightColumns;

    /**
     * Transient, so it is not serialized with the function; each parallel instance builds its own
     * in open.
     */
    private transient ExecutorService executor;

    public HttpRichAsyncFunction(String url, String method, Map<String, String> headers, Map<String, Object> routeParam,
                                 Map<String, String> dimJoin, List<String> leftColumns, List<String> rightColumns) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.routeParam = routeParam;
        this.dimJoin = dimJoin;
        this.leftColumns = leftColumns;
        this.rightColumns = rightColumns;
    }

    @Override
    public void open(Configuration parameters) {
        // Two threads, so one instance has at most two requests running at a time.
        executor = Executors.newFixedThreadPool(2);
    }

    @Override
    public void close() {
        executor.shutdownNow();
    }

    @Override
    public void asyncInvoke(Row input, ResultFuture<Row> resultFuture) {
        // One output row per input row; any error thrown by lookup fails the future instead of
        // emitting a row.
        CompletableFuture.supplyAsync(() -> lookup(input), executor).whenComplete((row, error) -> {
            if (error != null) {
                resultFuture.completeExceptionally(error);
            } else {
                resultFuture.complete(Collections.singletonList(row));
            }
        });
    }

    private Row lookup(Row input) {
        // A copy, so routeParam itself stays unchanged, and in insertion order, so the query
        // string or body lists the parameters in a stable order.
        Map<String, Object> params = new LinkedHashMap<>(routeParam);
        for (Map.Entry<String, String> join : dimJoin.entrySet()) {
            params.put(join.getKey(), input.getField(leftColumns.indexOf(join.getValue())));
        }
        try {
            // Status and connection failures arrive here as IOException; an answer that Jackson
            // cannot read as a map fails inside JsonUtils with IllegalArgumentException instead.
            Map<?, ?> answer = JsonUtils.parseObject(request(params), Map.class);
            Object[] values = new Object[rightColumns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = answer.get(rightColumns.get(i));
            }
            // The looked-up values follow the input's fields, so the output has the input's arity
            // plus rightColumns.size() fields.
            return Row.join(input, Row.of(values));
        } catch (IOException e) {
            throw new IllegalStateException("HTTP lookup at " + url + " failed: " + e.getMessage(), e);
        }
    }

    private String request(Map<String, Object> params) throws IOException {
        boolean get = "GET".equalsIgnoreCase(method);
        String target = url;
        if (get && !params.isEmpty()) {
            StringJoiner query = new StringJoiner("&");
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Keys and values are URL-encoded in UTF-8; String.valueOf turns a null value into
                // the text "null".
                query.add(URLEncoder.encode(param.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // A url that already holds '?' gets '&' before the pairs; any other url gets '?'.
            target += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(get ? "GET" : method.toUpperCase());
        headers.forEach(connection::setRequestProperty);
        if (!get) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JsonUtils.toJsonString(params).getBytes(StandardCharsets.UTF_8));
            }
        }
        // Only statuses 200 to 299 pass: integer division turns 204 into 2 but 302 into 3.
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("status " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        IOUtils.copyBytes(connection.getInputStream(), body);
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
