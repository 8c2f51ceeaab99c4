// Stand-in for the old NanoHTTPD WebSocket API (no registry serves it): answers an upgrade request with the
// RFC 6455 handshake, anything else with null.
package fi.iki.elonen;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;

public class WebSocketResponseHandler {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private final IWebSocketFactory factory;

    public WebSocketResponseHandler(IWebSocketFactory factory) {
        this.factory = factory;
    }

    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        String key = headers.get("sec-websocket-key");
        if (key == null || !"websocket".equalsIgnoreCase(headers.get("upgrade"))) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((key.trim() + GUID).getBytes(StandardCharsets.US_ASCII));
            return factory.openWebSocket(session).handshake(Base64.getEncoder().encodeToString(digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
