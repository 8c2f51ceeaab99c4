/*
 * Stand-in for the old NanoHTTPD WebSocket API, which no registry serves: makes the WebSocket for an upgrade request.
 */
package fi.iki.elonen;

public interface IWebSocketFactory {

    WebSocket openWebSocket(NanoHTTPD.IHTTPSession handshake);
}
