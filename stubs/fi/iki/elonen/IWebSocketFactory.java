// Stand-in for the old NanoHTTPD WebSocket API (no registry serves it): makes the WebSocket for an upgrade.
package fi.iki.elonen;

public interface IWebSocketFactory {

    WebSocket openWebSocket(NanoHTTPD.IHTTPSession handshake);
}
