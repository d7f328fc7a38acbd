package cc.calraria.asensetek.SpectrumGenius;

/**
 * Messages of the PC link.
 */
public class Message {

    /**
     * One message: a 10-byte header (1-byte id, 1-byte ack, 4-byte version, 4-byte length)
     * followed by its data.
     */
    public static class NetSendMessage {
        public byte msgID;
        public byte bAck;
        public int msgVersion;
        public int dataLength;
        public byte[] data;
    }
}
