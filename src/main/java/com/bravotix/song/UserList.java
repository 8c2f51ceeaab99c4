package com.bravotix.song;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserList {
    // sockets add and remove users while the WebView thread sends
    final List<User> users = new CopyOnWriteArrayList<User>();

    public void addUser(User user) {
        users.add(user);
    }

    public void removeUser(User user) {
        users.remove(user);
    }

    // sends the text to every user; a user whose socket fails is dropped
    public void sendToAll(String msg) {
        // Loops over a snapshot, so removing a failed user mid-loop neither throws nor skips the
        // users after it.
        for (User user : users) {
            try {
                user.webSocket.send(msg);
            } catch (IOException e) {
                removeUser(user);
            }
        }
    }
}
