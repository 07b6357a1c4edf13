/*
 * STAND-IN for the platform's WebSocket endpoint that receives SqlQueryApp's rows; not that
 * endpoint. It listens on ws://127.0.0.1:<port>, prints every text message it receives, and sends
 * {"contentText":"shutdown"} to its clients when the line "shutdown" is typed on its input.
 * It needs Java-WebSocket, which is in 001_com's build:
 *
 *   mvn -q -pl 001_com exec:exec -Dmain.class=../stubs/WebSocketEndpoint.java -Dapp.args=8765
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WebSocketEndpoint extends WebSocketServer {

    public WebSocketEndpoint(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    public static void main(String[] args) throws Exception {
        WebSocketEndpoint endpoint = new WebSocketEndpoint(Integer.parseInt(args[0]));
        endpoint.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.trim().equals("shutdown")) {
                endpoint.broadcast("{\"contentText\":\"shutdown\"}");
                System.out.println("sent shutdown to " + endpoint.getConnections().size() + " client(s)");
            }
        }
    }

    @Override
    public void onStart() {
        System.out.println("WebSocket endpoint stand-in on ws://127.0.0.1:" + getPort() + "; type shutdown to end the clients");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("client connected: " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("client left: " + code);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("error: " + ex);
    }
}
