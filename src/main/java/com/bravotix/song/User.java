/*
 * Wraps one WebSocket so connected clients can be kept in a list.
 */
package com.bravotix.song;

import fi.iki.elonen.WebSocket;

public class User {
    public WebSocket webSocket;
}
