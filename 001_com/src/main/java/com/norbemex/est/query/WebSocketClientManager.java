/*
 * Opens a WebSocket client to the given address and ties the process lifetime to it. A message
 * whose contentText is "shutdown" ends the process with status 0, and so does the connection
 * closing. Other messages and errors are only logged.
 */
package com.norbemex.est.query;

import com.evroro.est.common.utils.JsonUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketClientManager {
    private static final Logger log = LoggerFactory.getLogger(WebSocketClientManager.class);

    /**
     * Returns once the handshake has finished, so that messages can be sent at once.
     */
    public static WebSocketClient getClient(String url) throws URISyntaxException, InterruptedException {

        // Draft_6455 selects the standard RFC 6455 WebSocket protocol.
        WebSocketClient webSocketClient = new WebSocketClient(new URI(url), new Draft_6455()) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                WebSocketClientManager.log.info("[websocket] 连接成功");
            }

            @Override
            public void onMessage(String message) {
                WebSocketClientManager.log.info("[websocket] 收到消息={}", message);
                try{
                    // Text that is not a JSON object, or that lacks contentText, throws inside
                    // this try and is ignored.
                    Map map = JsonUtils.parseObject(message, Map.class);
                    if(map.get("contentText").equals("shutdown")){
                        System.out.println("查询退出！"+message);
                        System.exit(0);
                    }
                }catch (Exception e){
                    //ignore
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                WebSocketClientManager.log.info("[websocket] 退出连接");
                // Because closing exits the process, the client.close() at the end of
                // SqlQueryApp.main also ends the process.
                System.exit(0);
            }

            @Override
            public void onError(Exception ex) {
                WebSocketClientManager.log.info("[websocket] 连接错误={}", ex.getMessage());
            }
        };
        webSocketClient.connectBlocking();
        return webSocketClient;
    }
}
