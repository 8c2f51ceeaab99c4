/*
 * Stand-in for the old NanoHTTPD WebSocket API, which no registry serves: a NanoHTTPD 2.1.1 server
 * whose subclass answers WebSocket upgrades through a WebSocketResponseHandler.
 */
package fi.iki.elonen;

public abstract class NanoWebSocketServer extends NanoHTTPD {

    public NanoWebSocketServer(int port) {
        super(port);
    }
}
