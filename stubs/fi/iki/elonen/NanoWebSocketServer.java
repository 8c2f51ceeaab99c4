// Stand-in for the old NanoHTTPD WebSocket API (no registry serves it): the NanoHTTPD 2.1.1 server under helloSocket.
package fi.iki.elonen;

public abstract class NanoWebSocketServer extends NanoHTTPD {

    public NanoWebSocketServer(int port) {
        super(port);
    }
}
