/*
 * Tests the AMF codec by building messages byte by byte into a shared buffer, decoding them and
 * checking the objects. Most cases then encode the message and decode the result again. The two
 * helpers write the AMF0 string form (a two-byte length, then the bytes) and the inline AMF3
 * string form (the length shifted left with the low bit set). The cases cover AMF0 headers and
 * bodies with references; AMF3 values with trait, string and object references; trait numbering
 * after an externalizable object; rejection of non-AMF input; and pairing a call with its result.
 */
package com.xk72.amf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.amf.rpc.AMFRPC$AMFMethodList;
import com.xk72.amf.rpc.AMFRPCMethod;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class AMFCodecTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty buffer.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private void utf(String s) throws IOException {
        // writeBytes keeps only the low byte of each char, so the length matches the bytes written
        // only for one-byte characters.
        out.writeShort(s.length());
        out.writeBytes(s);
    }

    private void amf3String(String s) throws IOException {
        // "id" has length 2, so it gives (2 << 1) | 1 = 5; the low bit marks an inline string
        // rather than a reference. This fits one byte only for lengths up to 63.
        out.writeByte((s.length() << 1) | 1);
        out.writeBytes(s);
    }

    /**
     * AMF0 request: one header, one body "svc.echo" / "/1" holding
     * [typed object Person{name, born: date, friend: anonymous{n: 1}}, reference to the Person].
     */
    private byte[] amf0Request() throws IOException {
        // Version 0, then one header: name, mustUnderstand byte 1, length -1, and a string value
        // (marker 0x02).
        out.writeShort(0);
        out.writeShort(1);
        utf("Credentials");
        out.writeByte(1);
        out.writeInt(-1);
        out.writeByte(0x02);
        utf("secret");
        // One body: target, response URI "/1", length -1.
        out.writeShort(1);
        utf("svc.echo");
        utf("/1");
        out.writeInt(-1);
        // Marker 0x0A is a strict array; the int that follows gives its 2 elements.
        out.writeByte(0x0A);
        out.writeInt(2);
        // Marker 0x10 is a typed object: its class name, then name/value pairs.
        out.writeByte(0x10);
        utf("Person");
        utf("name");
        out.writeByte(0x02);
        utf("Ann");
        utf("born");
        // Marker 0x0B is a date: a double of milliseconds (86400000 is one day), then a two-byte
        // time zone of 0.
        out.writeByte(0x0B);
        out.writeDouble(86400000d);
        out.writeShort(0);
        utf("friend");
        // Marker 0x03 is an anonymous object; its member n is a number (marker 0x00) holding 1.
        out.writeByte(0x03);
        utf("n");
        out.writeByte(0x00);
        out.writeDouble(1);
        // An empty name followed by 0x09 ends an object. This one closes friend, and the next pair
        // closes Person.
        out.writeShort(0);
        out.writeByte(0x09);
        out.writeShort(0);
        out.writeByte(0x09);
        // Marker 0x07 refers to an earlier complex value by a two-byte index.
        out.writeByte(0x07);
        out.writeShort(1); // 0 is the strict array, 1 the Person
        return bytes.toByteArray();
    }

    @Test
    public void decodesAndReencodesAMF0Message() throws IOException {
        byte[] data = amf0Request();
        AMFMessage message = new AMFDecoder().deserialize(data);

        AMFHeaderPart header = (AMFHeaderPart) message.getHeaders().get(0);
        assertEquals("Credentials", header.getName());
        assertTrue(header.isMustUnderstand());
        assertEquals("secret", header.getContent());

        AMFBodyPart body = (AMFBodyPart) message.getBodies().get(0);
        assertEquals("svc.echo", body.getTarget());
        List args = (List) body.getData();
        AMFTypedObject person = (AMFTypedObject) args.get(0);
        assertEquals("Person", person.getName());
        assertEquals("Ann", person.get("name"));
        assertEquals(86400000L, ((AMFDate) person.get("born")).getTime());
        assertEquals(new Double(1), ((AMFTypedObject) person.get("friend")).get("n"));
        // The reference resolves to the very same Person instance.
        assertSame(person, ((AMFReference) args.get(1)).getReferencee());

        // written back with real part lengths (the request had -1); reading that gives the same bytes again
        byte[] encoded = new AMFEncoder().serialize(message);
        AMFMessage again = new AMFDecoder().deserialize(encoded);
        List args2 = (List) ((AMFBodyPart) again.getBodies().get(0)).getData();
        // After the round trip, the reference still resolves to the newly decoded Person.
        assertSame(args2.get(0), ((AMFReference) args2.get(1)).getReferencee());
        // Encoding the re-decoded message gives the same bytes, so the encoding is stable once the
        // lengths are real.
        assertArrayEquals(encoded, new AMFEncoder().serialize(again));
    }

    /**
     * AMF3 behind the AMF0 switch: a dynamic object with a sealed member, a date, a nested object
     * reusing the traits and a string reference, and a reference back to the outer object.
     */
    @Test
    public void decodesAndReencodesAMF3Values() throws IOException {
        // Version 3, no headers, one body with target "null" and response URI "/2".
        out.writeShort(3);
        out.writeShort(0);
        out.writeShort(1);
        utf("null");
        utf("/2");
        out.writeInt(-1);
        // 0x11 switches this value to AMF3; 0x0A then starts an object.
        out.writeByte(0x11);
        out.writeByte(0x0A);
        // 0x1B is 11011 in binary. Read from the low end: not a reference, traits inline, not
        // externalizable, dynamic, and 0x1B >> 4 = 1 sealed member.
        out.writeByte(0x1B); // inline traits, dynamic, 1 sealed member
        amf3String("Item");
        // The sealed member names come first, then their values. id is an integer (0x04) of 0x7F.
        amf3String("id");
        out.writeByte(0x04);
        out.writeByte(0x7F); // id = 127
        // After the sealed values come the dynamic members as name/value pairs: "when" is a date
        // (0x08) with the inline flag 0x01, then a double of milliseconds.
        amf3String("when");
        out.writeByte(0x08);
        out.writeByte(0x01);
        out.writeDouble(1000d);
        amf3String("child");
        out.writeByte(0x0A);
        out.writeByte(0x01); // traits reference 0
        out.writeByte(0x04);
        // Four 0xFF bytes. The first three carry seven bits each with the continuation bit set,
        // and the fourth carries all eight. The resulting 29 set bits, read as signed, give -1.
        out.writeInt(-1); // id = -1, all 29 bits set
        amf3String("label");
        out.writeByte(0x06);
        out.writeByte(0x00); // string reference 0: "Item"
        amf3String("parent");
        out.writeByte(0x0A);
        out.writeByte(0x00); // object reference 0: the outer Item
        out.writeByte(0x01); // end of the child's dynamic members
        // The empty string 0x01 ends the outer Item's dynamic members, after child.
        out.writeByte(0x01);
        byte[] data = bytes.toByteArray();

        AMFMessage message = new AMFDecoder().deserialize(data);
        AMFTypedObject item = (AMFTypedObject) ((AMFBodyPart) message.getBodies().get(0)).getData();
        assertEquals("Item", item.getName());
        // AMF3 integers decode to Integer.
        assertEquals(new Integer(127), item.get("id"));
        assertEquals(1000L, ((AMFDate) item.get("when")).getTime());
        AMFTypedObject child = (AMFTypedObject) item.get("child");
        assertEquals(new Integer(-1), child.get("id"));
        assertEquals("Item", child.get("label"));
        assertSame(item, ((AMFReference) child.get("parent")).getReferencee());

        AMFMessage again = new AMFDecoder().deserialize(new AMFEncoder().serialize(message));
        AMFTypedObject item2 = (AMFTypedObject) ((AMFBodyPart) again.getBodies().get(0)).getData();
        // Re-encoding must keep the member order of the object.
        assertEquals(item.getKeysInOrder(), item2.getKeysInOrder());
        AMFTypedObject child2 = (AMFTypedObject) item2.get("child");
        assertEquals(new Integer(-1), child2.get("id"));
        assertSame(item2, ((AMFReference) child2.get("parent")).getReferencee());
    }

    /**
     * An AMF3 array [ArrayCollection[1], Item{id: 1}, Item{id: 2}] whose third element refers to
     * the second traits, counted after the externalizable ones.
     */
    @Test
    public void traitsAfterAnExternalizableObjectKeepTheirReferences() throws IOException {
        out.writeShort(3);
        out.writeShort(0);
        out.writeShort(1);
        utf("null");
        utf("/3");
        out.writeInt(-1);
        out.writeByte(0x11);
        // 0x09 starts an array; 0x07 is (3 << 1) | 1, giving 3 dense elements. The 0x01 after it
        // is an empty associative part.
        out.writeByte(0x09);
        out.writeByte(0x07); // 3 dense elements
        out.writeByte(0x01);
        out.writeByte(0x0A);
        // 0x07 is 111 in binary: not a reference, traits inline, externalizable. These traits
        // become index 0.
        out.writeByte(0x07); // inline traits, externalizable
        amf3String("flex.messaging.io.ArrayCollection");
        // The externalized body is an array with one dense element (0x03), an empty associative
        // part, and the integer 1.
        out.writeByte(0x09);
        out.writeByte(0x03);
        out.writeByte(0x01);
        out.writeByte(0x04);
        out.writeByte(0x01);
        out.writeByte(0x0A);
        // 0x13 is 10011 in binary: inline traits, neither externalizable nor dynamic, and 0x13 >>
        // 4 = 1 sealed member. These traits become index 1.
        out.writeByte(0x13); // inline traits, 1 sealed member
        amf3String("Item");
        amf3String("id");
        out.writeByte(0x04);
        out.writeByte(0x01);
        out.writeByte(0x0A);
        // 0x05 >> 2 = 1 selects the Item traits because the externalizable traits took index 0.
        out.writeByte(0x05); // traits reference 1: Item
        out.writeByte(0x04);
        out.writeByte(0x02);

        AMFMessage message = new AMFDecoder().deserialize(bytes.toByteArray());
        // The check runs on the re-decoded message, so it passes only if the encoder numbers the
        // traits the same way.
        AMFMessage again = new AMFDecoder().deserialize(new AMFEncoder().serialize(message));
        List items = (List) ((AMFBodyPart) again.getBodies().get(0)).getData();
        assertEquals("Item", ((AMFTypedObject) items.get(2)).getName());
        assertEquals(new Integer(2), ((AMFTypedObject) items.get(2)).get("id"));
    }

    @Test
    public void rejectsDataThatIsNotAMF() throws IOException {
        AMFDecoder decoder = new AMFDecoder();
        try {
            // HTML must raise NotAMFException; reaching fail() means it was accepted.
            decoder.deserialize("<html></html>".getBytes("US-ASCII"));
            fail();
        } catch (NotAMFException expected) {
        }
        // a bare AMF3 value (application/x-amf3-object) is read with deserializeAMF3Object
        assertEquals("hi", decoder.deserializeAMF3Object(new byte[]{0x06, 0x05, 'h', 'i'}));
    }

    @Test
    public void pairsRemotingCallsWithResults() throws IOException {
        AMFMessage request = new AMFDecoder().deserialize(amf0Request());
        // The response body is built by hand; its target "/1/onResult" matches the request's
        // response URI "/1".
        AMFMessage response = new AMFMessage(0);
        response.getBodies().add(new AMFBodyPart("/1/onResult", "null", "done"));

        AMFRPC$AMFMethodList methods = AMFRPC.getMethods(null, request, response);
        AMFRPCMethod method = (AMFRPCMethod) methods.get(0);
        assertEquals("svc.echo", method.getTarget());
        // The two parameters are the two elements of the request's strict array.
        assertEquals(2, ((List) method.getParameters()).size());
        assertEquals("done", method.getResult());
    }
}
