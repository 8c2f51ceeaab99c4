// Stand-in for the old NanoHTTPD WebSocket API (no registry serves it): a received frame, and the close codes.
package fi.iki.elonen;

public class WebSocketFrame {
    public final int opCode;
    public final byte[] payload;

    public WebSocketFrame(int opCode, byte[] payload) {
        this.opCode = opCode;
        this.payload = payload;
    }

    public enum CloseCode {
        NormalClosure(1000), GoingAway(1001), ProtocolError(1002), UnsupportedData(1003), NoStatusRcvd(1005),
        AbnormalClosure(1006), InvalidFramePayloadData(1007), PolicyViolation(1008), MessageTooBig(1009),
        MandatoryExt(1010), InternalServerError(1011), TLSHandshake(1015);

        private final int code;

        CloseCode(int code) {
            this.code = code;
        }

        public static CloseCode find(int code) {
            for (CloseCode closeCode : values()) {
                if (closeCode.code == code) {
                    return closeCode;
                }
            }
            return null;
        }
    }
}
