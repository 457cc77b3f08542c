/*
 * Builds a small FLV recording in memory and checks that FlvReader reads its header and complete
 * tags and stops at a truncated last tag. The recording holds a script tag with onMetaData in AMF0
 * form, one video tag, and a tag header whose declared data never arrives. AMFDecoder then turns
 * the script tag's data back into a typed object.
 */
package org.lanreren.flv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.amf.AMFDecoder;
import com.xk72.amf.AMFTypedObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.lanreren.flv.io.FlvInputStream;

public class FlvReaderTest {
    /**
     * Writes one FLV tag: type, 24-bit data size, the timestamp's lower 24 bits and then its upper
     * 8, a 3-byte stream id of zeros, the data, and the previous-tag size of 11 header bytes plus
     * the data.
     */
    private static void tag(DataOutputStream out, int type, int timestamp, byte[] data) throws IOException {
        out.writeByte(type);
        // The 24-bit size is written as bits 16 to 23 in one byte and then a short, of which
        // writeShort keeps only the low 16 bits.
        out.writeByte(data.length >> 16);
        out.writeShort(data.length);
        out.writeByte(timestamp >> 16);
        out.writeShort(timestamp);
        out.writeByte(timestamp >> 24);
        out.write(new byte[3]);
        out.write(data);
        out.writeInt(11 + data.length);
    }

    @Test
    public void readsHeaderTagsAndMetadataOfAPartialRecording() throws IOException {
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(meta);
        // AMF0 string marker; writeUTF writes a 2-byte length and the bytes, the same layout as an
        // AMF0 string for these ASCII names.
        m.writeByte(0x02);
        m.writeUTF("onMetaData");
        // ECMA array marker with a count of 2, then each key as a length-prefixed name followed by
        // a number marker (0x00) and an 8-byte double.
        m.writeByte(0x08);
        m.writeInt(2);
        m.writeUTF("duration");
        m.writeByte(0x00);
        m.writeDouble(2.5);
        m.writeUTF("width");
        m.writeByte(0x00);
        m.writeDouble(320);
        // An empty key followed by the end marker 0x09 closes the array.
        m.writeShort(0);
        m.writeByte(0x09);

        ByteArrayOutputStream flv = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(flv);
        out.writeBytes("FLV");
        out.writeByte(1);
        out.writeByte(0x01); // video only
        // Header size 9, then the first previous-tag size, which is 0 since no tag precedes it.
        out.writeInt(9);
        out.writeInt(0);
        tag(out, 18, 0, meta.toByteArray());
        tag(out, 9, 40, new byte[]{0x12, 0, 0, 0});
        // A type 9 tag declaring 100 data bytes with none following, so the reader must stop here
        // and keep the two tags before it.
        out.write(new byte[]{9, 0, 0, 100, 0}); // a tag cut off by the end of the recording

        FlvReader reader = new FlvReader();
        reader.read(new FlvInputStream(new ByteArrayInputStream(flv.toByteArray())));

        assertEquals(1, reader.getHeader().getVersion());
        assertTrue(reader.getHeader().hasVideo());
        assertFalse(reader.getHeader().hasAudio());
        assertEquals(2, reader.getTags().size());
        FlvTag video = (FlvTag) reader.getTags().get(1);
        assertEquals(9, video.getType());
        // The first data byte 0x12 holds the frame type in its upper 4 bits and the codec id in
        // its lower 4, which gives 2.
        assertEquals(2, video.getCodecId());
        assertEquals(40, video.getTimestamp());

        FlvTag script = (FlvTag) reader.getTags().get(0);
        AMFTypedObject metadata = (AMFTypedObject) new AMFDecoder().deserializeFLVMetadata(script.getData());
        assertEquals("onMetaData", metadata.getName());
        assertEquals(new Double(2.5), metadata.get("duration"));
        // Entries print in the order written, and the width comes back as a double, 320.0.
        assertEquals("onMetaData {duration=2.5, width=320.0}", metadata.toString());
    }
}
