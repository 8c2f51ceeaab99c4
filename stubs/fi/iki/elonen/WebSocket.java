// Stand-in for the old NanoHTTPD WebSocket API (no registry serves it): one RFC 6455 connection on a NanoHTTPD 2.1.1
// socket. Sends unmasked text frames; reads masked client frames, answers ping and close.
package fi.iki.elonen;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class WebSocket {
    private final InputStream in;
    private OutputStream out;

    public WebSocket(NanoHTTPD.IHTTPSession handshakeRequest) {
        in = new BufferedInputStream(handshakeRequest.getInputStream());
    }

    protected abstract void onPong(WebSocketFrame pongFrame);

    protected abstract void onMessage(WebSocketFrame messageFrame);

    protected abstract void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote);

    protected abstract void onException(IOException e);

    public void send(String text) throws IOException {
        sendFrame(1, text.getBytes(StandardCharsets.UTF_8));
    }

    // before the handshake is written there is no one to send to
    private synchronized void sendFrame(int opCode, byte[] payload) throws IOException {
        if (out == null) {
            return;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opCode);
        int bytes = payload.length < 126 ? 0 : payload.length < 65536 ? 2 : 8;
        frame.write(bytes == 0 ? payload.length : bytes == 2 ? 126 : 127);
        for (int i = bytes - 1; i >= 0; i--) {
            frame.write((int) ((long) payload.length >> (8 * i)));
        }
        frame.write(payload);
        frame.writeTo(out);
        out.flush();
    }

    NanoHTTPD.Response handshake(final String accept) {
        return new NanoHTTPD.Response(NanoHTTPD.Response.Status.SWITCH_PROTOCOL, null, (InputStream) null) {
            @Override
            protected void send(OutputStream outputStream) {
                try {
                    synchronized (WebSocket.this) {
                        outputStream.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out = outputStream;
                    }
                    readFrames();
                } catch (IOException e) {
                    onException(e);
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        };
    }

    private void readFrames() throws IOException {
        while (true) {
            // Only the low four bits are kept, so the FIN bit is ignored and each fragment,
            // continuation frames included, reaches onMessage on its own. The NanoHTTPD WebSocket
            // instead gathers fragments into one message.
            int opCode = read() & 15;
            int second = read();
            long length = second & 127;
            int bytes = length == 126 ? 2 : length == 127 ? 8 : 0;
            for (int i = 0; i < bytes; i++) {
                length = (i == 0 ? 0 : length << 8) | read();
            }
            byte[] mask = new byte[4];
            for (int i = 0; i < 4 && (second & 128) != 0; i++) {
                mask[i] = (byte) read();
            }
            byte[] payload = new byte[(int) length];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) (read() ^ mask[i & 3]);
            }
            if (opCode == 8) {
                boolean coded = payload.length >= 2;
                sendFrame(8, Arrays.copyOf(payload, coded ? 2 : 0));
                onClose(coded ? WebSocketFrame.CloseCode.find(((payload[0] & 255) << 8) | (payload[1] & 255)) : WebSocketFrame.CloseCode.NoStatusRcvd,
                        coded ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "", true);
                return;
            } else if (opCode == 9) {
                sendFrame(10, payload);
            } else if (opCode == 10) {
                onPong(new WebSocketFrame(opCode, payload));
            } else {
                onMessage(new WebSocketFrame(opCode, payload));
            }
        }
    }

    // NanoHTTPD times each read out after 5 s: a silent client stays connected
    private int read() throws IOException {
        while (true) {
            try {
                int b = in.read();
                if (b < 0) {
                    throw new EOFException();
                }
                return b;
            } catch (SocketTimeoutException e) {
                // keep waiting
            }
        }
    }
}
