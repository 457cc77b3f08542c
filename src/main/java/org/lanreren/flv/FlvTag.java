package org.lanreren.flv;

/**
 * An FLV tag: type (8 audio, 9 video, 18 script data), timestamp in milliseconds and data.
 */
public class FlvTag {
    private int type;
    private int timestamp;
    private byte[] data;

    public FlvTag(int type, int timestamp, byte[] data) {
        this.type = type;
        this.timestamp = timestamp;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The codec of a video tag (low four bits of its first byte), or of an audio tag (high four
     * bits); -1 when the tag has no data.
     */
    public int getCodecId() {
        if (data.length == 0) {
            return -1;
        }
        // The mask drops the sign extension from the shift of a negative byte.
        return type == 8 ? (data[0] >> 4) & 0x0f : data[0] & 0x0f;
    }
}
