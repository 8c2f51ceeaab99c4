/*
 * Runs a websocket server on port 9090 that only sends to its clients. Each handshake goes through
 * the factory to a new Ws, whose constructor adds a User to userList. Closing or an I/O error
 * removes that User again. MainActivity broadcasts through userList, and incoming frames are
 * ignored.
 */
package com.bravotix.song;

import fi.iki.elonen.IWebSocketFactory;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWebSocketServer;
import fi.iki.elonen.WebSocket;
import fi.iki.elonen.WebSocketFrame;
import fi.iki.elonen.WebSocketResponseHandler;

import java.io.IOException;

public class helloSocket extends NanoWebSocketServer{

    IWebSocketFactory webSocketFactory = new IWebSocketFactory() {
        @Override
        public WebSocket openWebSocket(IHTTPSession handshake) {
        return new Ws(handshake);
        }
    };
    WebSocketResponseHandler responseHandler = new WebSocketResponseHandler(webSocketFactory);
    UserList userList = new UserList();

    public helloSocket() {
        super(9090);
    }

    @Override
    public Response serve(IHTTPSession session){
        // The handler answers websocket upgrade requests. When it returns null, as for an ordinary
        // HTTP request, a short plain-text reply is sent instead.
        Response thisResponse = responseHandler.serve(session);
        if(thisResponse == null) thisResponse = new Response("hello, i am runing....");
        return thisResponse;
    }

    public class Ws extends WebSocket {
        User user = new User();
        NanoHTTPD.IHTTPSession httpSession;
        public Ws(IHTTPSession handshakeRequest) {
            super(handshakeRequest);
            this.user.webSocket = this;
            // Registration happens in the constructor, so every socket the factory creates stays
            // in userList until onClose or onException removes it.
            userList.addUser(user);
            this.httpSession = handshakeRequest;

        }

        @Override
        protected void onPong(WebSocketFrame pongFrame) {
            // nothing
        }

        @Override
        protected void onMessage(WebSocketFrame messageFrame) {
            // incoming messages are ignored
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            userList.removeUser(user);
        }

        @Override
        protected void onException(IOException e) {
            userList.removeUser(user);
        }
    }
}
