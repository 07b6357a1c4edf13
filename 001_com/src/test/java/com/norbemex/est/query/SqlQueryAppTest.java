package com.norbemex.est.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evroro.est.common.utils.ResourceUtils;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** SqlQueryApp run as its users run it, in a child process, against MariaDB and a WebSocket endpoint. */
public class SqlQueryAppTest {

    private static final String DB = "jdbc:mysql://127.0.0.1:3306/test";
    /**
     * A datagen sequence from 1 to 50 makes the source bounded, so a query over it finishes on its
     * own; the expected rows 11..30 and 1, 2 come from this sequence.
     */
    private static final String NUMBERS = "CREATE TABLE numbers (n INT) WITH ('connector' = 'datagen', "
            + "'fields.n.kind' = 'sequence', 'fields.n.start' = '1', 'fields.n.end' = '50')";
    /**
     * The last message of a query that completes normally; the shutdown test checks that it is
     * absent.
     */
    private static final String DONE = "{\"data\":\"数据查询完成\"}";

    /**
     * Written by the server's thread in onMessage and read by the test thread after the child
     * exits, hence a concurrent list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Read on the server's thread, so it is volatile; a test must set it before calling run.
     */
    private volatile boolean shutdownOnFirstRow;
    private WebSocketServer endpoint;

    @Before
    public void startEndpoint() throws Exception {
        // run reads endpoint.getPort, so setUp blocks until onStart confirms the server is
        // listening.
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is passed to the child in
        // --web_socket_url.
        endpoint = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() {
                started.countDown();
            }
            public void onMessage(WebSocket conn, String message) {
                received.add(message);
                if (shutdownOnFirstRow) {
                    // The reply goes back on the same connection after every message, so the app
                    // is told to stop as soon as its first row arrives.
                    conn.send("{\"contentText\":\"shutdown\"}");
                }
            }
        };
        endpoint.start();
        started.await();
    }

    @After
    public void stopEndpoint() throws Exception {
        // Stopping the server frees its port; JUnit builds a new test instance per test, so
        // received and the flag also start fresh each time.
        endpoint.stop();
    }

    private int run(String queryId, String tables, String query, String... parameters) throws Exception {
        try (Connection connection = DriverManager.getConnection(DB, "root", "")) {
            // Runs the /flink_job_config.sql test resource as one statement before the job row is
            // written.
            connection.createStatement().execute(ResourceUtils.getFile(SqlQueryAppTest.class, "/flink_job_config.sql"));
            // One row per call, keyed by the given query_id, which the child then looks up through
            // --query_config.
            PreparedStatement row = connection.prepareStatement("REPLACE INTO flink_job_config (query_id, flink_tables, sql_query) VALUES (?, ?, ?)");
            row.setString(1, queryId);
            row.setString(2, tables);
            row.setString(3, query);
            row.executeUpdate();
        }
        // The child uses the java binary of the running JVM and, below, the test classpath, so it
        // runs the same classes as the test.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"));
        // Only the --add-opens flags are copied, so the child gets the same module access as the
        // test JVM.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("--add-opens")).forEach(command::add);
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), SqlQueryApp.class.getName(), "--query_config", queryId,
                "--query_db_url", DB, "--query_db_username", "root", "--web_socket_url", "ws://127.0.0.1:" + endpoint.getPort()));
        // Extra arguments follow the fixed ones, for example "--min", "10" to fill ${min}.
        command.addAll(Arrays.asList(parameters));
        // Standard error is merged into standard output, and the combined output is appended to
        // target/SqlQueryApp.log, so the log keeps the output of every run.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target", "SqlQueryApp.log"))).start();
        // waitFor returns false on timeout, which fails the test before exitValue is read.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return process.exitValue();
    }

    @Test
    public void sendsAtMost20FilteredRowsAsJsonThenCompletes() throws Exception {
        // n > 10 matches 40 rows (11..50), yet only the first 20 (11..30) are sent, each as a JSON
        // object, followed by DONE.
        assertEquals(0, run("est_numbers", NUMBERS, "SELECT n FROM numbers WHERE n > ${min}", "--min", "10"));
        List<String> expected = new ArrayList<>();
        for (int n = 11; n <= 30; n++) {
            expected.add("{\"n\":" + n + "}");
        }
        expected.add(DONE);
        assertEquals(expected, received);
        // a limit of the query's own, in capitals, is kept
        received.clear();
        // LIMIT 2 is below the 20-row cap, so only rows 1 and 2 arrive before DONE.
        assertEquals(0, run("est_first", NUMBERS, "SELECT n FROM numbers LIMIT 2"));
        assertEquals(Arrays.asList("{\"n\":1}", "{\"n\":2}", DONE), received);
    }

    @Test
    public void placeholderWithoutValueSendsAnErrorAndExitsWith1() throws Exception {
        // Without --min, ${min} stays unresolved; the app sends a single error message that names
        // the placeholder and exits with 1.
        assertEquals(1, run("est_missing", NUMBERS, "SELECT n FROM numbers WHERE n > ${min}"));
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("{\"data\":\"数据查询错误") && received.get(0).contains("${min}"));
    }

    @Test
    public void shutdownFromTheServerEndsTheQuery() throws Exception {
        // Must be set before run, because the child starts sending rows as soon as it is launched.
        shutdownOnFirstRow = true;
        // rows-per-second with no end makes the source unbounded, so only the server's shutdown
        // can end it; the app still exits with 0.
        assertEquals(0, run("est_ticks", "CREATE TABLE ticks (n INT) WITH ('connector' = 'datagen', 'rows-per-second' = '1')", "SELECT n FROM ticks"));
        // At one row a second, fewer than 5 messages shows that the query stopped soon after its
        // first row.
        assertTrue(received.size() < 5);
        assertFalse(received.contains(DONE));
    }
}
