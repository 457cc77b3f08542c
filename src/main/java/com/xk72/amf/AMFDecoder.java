/*
 * Parses AMF0 and AMF3 bytes from a DataInputStream held in a field, so each entry point replaces
 * that stream and clears the shared AMFContext tables before reading a value. readAMF0 dispatches
 * on a type byte and hands over to readAMF3 at the AVMPLUS marker. Both add complex values to the
 * context's reference tables before reading their contents, so a later reference marker, even one
 * nested inside the value itself, resolves to the same instance wrapped in an AMFReference. Each
 * header and body starts with cleared tables, and each AMF3 run inside AMF0 starts with cleared
 * AMF3 tables. Because the stream and context are fields, one decoder reads one input at a time.
 */
package com.xk72.amf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads AMF0 and AMF3: remoting packets (deserialize), bare AMF3 values (deserializeAMF3Object)
 * and FLV script data (deserializeFLVMetadata). Data that AMF does not allow throws
 * NotAMFException; data that ends early throws EOFException.
 */
public class AMFDecoder {
    static final int AMF0_NUMBER = 0x00;
    static final int AMF0_BOOLEAN = 0x01;
    static final int AMF0_STRING = 0x02;
    static final int AMF0_OBJECT = 0x03;
    static final int AMF0_MOVIECLIP = 0x04;
    static final int AMF0_NULL = 0x05;
    static final int AMF0_UNDEFINED = 0x06;
    static final int AMF0_REFERENCE = 0x07;
    static final int AMF0_ECMA_ARRAY = 0x08;
    static final int AMF0_OBJECT_END = 0x09;
    static final int AMF0_STRICT_ARRAY = 0x0A;
    static final int AMF0_DATE = 0x0B;
    static final int AMF0_LONG_STRING = 0x0C;
    static final int AMF0_UNSUPPORTED = 0x0D;
    static final int AMF0_XML_DOCUMENT = 0x0F;
    static final int AMF0_TYPED_OBJECT = 0x10;
    static final int AMF0_AVMPLUS = 0x11;

    /**
     * AMF3 type markers. The encoder also passes the vector markers to AMFStrictArray as vector
     * types and writes them back unchanged.
     */
    static final int AMF3_UNDEFINED = 0x00;
    static final int AMF3_NULL = 0x01;
    static final int AMF3_FALSE = 0x02;
    static final int AMF3_TRUE = 0x03;
    static final int AMF3_INTEGER = 0x04;
    static final int AMF3_DOUBLE = 0x05;
    static final int AMF3_STRING = 0x06;
    static final int AMF3_XML_DOCUMENT = 0x07;
    static final int AMF3_DATE = 0x08;
    static final int AMF3_ARRAY = 0x09;
    static final int AMF3_OBJECT = 0x0A;
    static final int AMF3_XML = 0x0B;
    static final int AMF3_BYTE_ARRAY = 0x0C;
    static final int AMF3_VECTOR_INT = 0x0D;
    static final int AMF3_VECTOR_UINT = 0x0E;
    static final int AMF3_VECTOR_DOUBLE = 0x0F;
    static final int AMF3_VECTOR_OBJECT = 0x10;

    /**
     * IExternalizable classes whose external form is a single AMF3 value.
     */
    private static final String[] SINGLE_VALUE_EXTERNALIZABLES = {
            "flex.messaging.io.ArrayCollection",
            "flex.messaging.io.ArrayList",
            "flex.messaging.io.ObjectProxy",
            "mx.collections.ArrayCollection",
            "mx.collections.ArrayList",
            "mx.utils.ObjectProxy",
    };

    /**
     * Shared by every read and cleared at the start of each header, body or bare value, so it only
     * holds values from the part being read.
     */
    private AMFContext context;
    private DataInputStream in;

    public AMFDecoder() {
        this(new AMFContext());
    }

    /**
     * Every read clears a context passed in here, so it cannot carry references from one packet
     * into another.
     */
    public AMFDecoder(AMFContext context) {
        this.context = context;
    }

    public AMFMessage deserialize(byte[] data) throws IOException {
        return deserialize(new ByteArrayInputStream(data));
    }

    /**
     * Reads a remoting packet: version, headers (name, must-understand, length, value) and bodies
     * (target, response, length, value).
     */
    public AMFMessage deserialize(InputStream stream) throws IOException {
        in = new DataInputStream(stream);
        // Only versions 0, 1 and 3 are accepted; any other throws NotAMFException. Input shorter
        // than two bytes throws EOFException here.
        int version = in.readUnsignedShort();
        if (version != 0 && version != 1 && version != 3) {
            throw new NotAMFException("Unknown AMF version " + version);
        }

        AMFMessage message = new AMFMessage(version);
        int headerCount = in.readUnsignedShort();
        for (int i = 0; i < headerCount; i++) {
            String name = readUTF();
            boolean mustUnderstand = in.readUnsignedByte() != 0;
            in.readInt(); // length, often -1 (unknown)
            // Clearing the tables per header makes reference indices count from zero in each
            // header, as the encoder does when it resets for each part.
            context.reset();
            message.getHeaders().add(new AMFHeaderPart(name, mustUnderstand, readAMF0()));
        }

        int bodyCount = in.readUnsignedShort();
        for (int i = 0; i < bodyCount; i++) {
            String target = readUTF();
            String response = readUTF();
            // The body length is read and dropped like the header length; AMF0 values are
            // self-delimiting, so parsing does not depend on it.
            in.readInt();
            context.reset();
            message.getBodies().add(new AMFBodyPart(target, response, readAMF0()));
        }

        // Any byte left after the last body means the input is not a single AMF packet.
        if (in.read() != -1) {
            throw new NotAMFException("Unexpected data after the AMF message");
        }
        return message;
    }

    /**
     * Reads one AMF3 value, as sent with the application/x-amf3-object content type.
     */
    public Object deserializeAMF3Object(byte[] data) throws IOException {
        in = new DataInputStream(new ByteArrayInputStream(data));
        // On this path only the AMF3 tables are used, because readAMF3 never goes back to
        // readAMF0.
        context.reset();
        Object value = readAMF3();
        if (in.read() != -1) {
            throw new NotAMFException("Unexpected data after the AMF3 object");
        }
        return value;
    }

    /**
     * Reads FLV script data: an AMF0 event name (usually onMetaData) and its AMF0 value. The value
     * is returned as an object named after the event.
     */
    public AMFValue deserializeFLVMetadata(byte[] data) throws IOException {
        in = new DataInputStream(new ByteArrayInputStream(data));
        context.reset();
        // Both values share one set of tables, so the second value may refer to objects opened in
        // the first; bytes after the second value are left unread.
        Object name = readAMF0();
        Object value = readAMF0();

        // String.valueOf turns a null name into the text null instead of failing.
        AMFTypedObject result = new AMFTypedObject(String.valueOf(name));
        // Anonymous and typed AMF0 objects also pass this test, because readAMF0Properties fills
        // them as AMFMixedArray. Their properties are therefore copied flat. Other values, such as
        // a number or strict array, are kept under the key value.
        if (value instanceof AMFMixedArray) {
            result.putAll((AMFMixedArray) value);
        } else {
            result.put("value", value);
        }
        return result;
    }

    private String readUTF() throws IOException {
        // A two-byte unsigned length comes first, so a string holds 0 to 65535 UTF-8 bytes.
        return new String(readBytes(in.readUnsignedShort()), "UTF-8");
    }

    private String readLongUTF() throws IOException {
        int length = in.readInt();
        // The four-byte length is signed, so a value with its top bit set is rejected here before
        // it reaches readBytes.
        if (length < 0) {
            throw new NotAMFException("Invalid string length " + length);
        }
        return new String(readBytes(length), "UTF-8");
    }

    private byte[] readBytes(int length) throws IOException {
        // read in chunks, so a corrupt length fails with EOF before a huge allocation
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(length, 65536));
        byte[] buf = new byte[8192];
        while (length > 0) {
            // read may return fewer bytes than requested, so the loop continues until length
            // reaches zero, asking for at most 8192 bytes per pass.
            int n = in.read(buf, 0, Math.min(buf.length, length));
            if (n == -1) {
                throw new EOFException();
            }
            bytes.write(buf, 0, n);
            length -= n;
        }
        return bytes.toByteArray();
    }

    Object readAMF0() throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
            case AMF0_NUMBER:
                return new Double(in.readDouble());
            case AMF0_BOOLEAN:
                return Boolean.valueOf(in.readUnsignedByte() != 0);
            case AMF0_STRING:
                return readUTF();
            case AMF0_OBJECT: {
                // Anonymous objects get an empty class name, which the encoder uses to pick the
                // plain object marker again. The object enters the table before its properties, so
                // a nested reference to it resolves.
                AMFTypedObject obj = new AMFTypedObject("");
                context.objects.add(obj);
                readAMF0Properties(obj);
                return obj;
            }
            case AMF0_NULL:
                return null;
            case AMF0_UNDEFINED:
                return new AMFDataValue();
            case AMF0_UNSUPPORTED:
                return new AMFDataValue("Unsupported");
            case AMF0_REFERENCE: {
                // Indices count objects, ECMA arrays, strict arrays and typed objects in the order
                // they were opened; for example, an outer object is 0 and the first object inside
                // it is 1.
                int index = in.readUnsignedShort();
                if (index >= context.objects.size()) {
                    throw new NotAMFException("Invalid AMF0 reference " + index);
                }
                // The value is wrapped instead of returned directly, so the encoder can write it
                // back as a reference and not as a second copy.
                return new AMFReference((AMFValue) context.objects.get(index));
            }
            case AMF0_ECMA_ARRAY: {
                AMFMixedArray array = new AMFMixedArray();
                context.objects.add(array);
                in.readInt(); // associative count, a hint only
                readAMF0Properties(array);
                return array;
            }
            case AMF0_STRICT_ARRAY: {
                AMFStrictArray array = new AMFStrictArray();
                context.objects.add(array);
                // The count is unsigned, so the mask reads 0xFFFFFFFF as 4294967295 and not as -1.
                long count = in.readInt() & 0xffffffffL;
                for (long i = 0; i < count; i++) {
                    array.add(readAMF0());
                }
                return array;
            }
            case AMF0_DATE: {
                // Milliseconds arrive as a double and are truncated to long. The signed 16-bit
                // time-zone field is stored on the AMFDate, and the encoder writes it back.
                double time = in.readDouble();
                int timeZone = in.readShort();
                return new AMFDate((long) time, timeZone, false);
            }
            case AMF0_LONG_STRING:
                return readLongUTF();
            case AMF0_XML_DOCUMENT:
                // AMF0 XML documents use a four-byte length and are flagged as not AMF3, so the
                // encoder writes them with the AMF0 marker again.
                return new AMFSimpleValue(AMFSimpleValue.XML_DOCUMENT, readLongUTF(), false);
            case AMF0_TYPED_OBJECT: {
                AMFTypedObject obj = new AMFTypedObject(readUTF());
                context.objects.add(obj);
                readAMF0Properties(obj);
                return obj;
            }
            case AMF0_AVMPLUS:
                // Each switch to AMF3 starts with empty AMF3 tables while the AMF0 table keeps its
                // entries; the encoder clears its AMF3 tables at the same point.
                context.resetAMF3();
                return readAMF3();
        }
        // Types not handled above end up here, such as MOVIECLIP, a stray OBJECT_END or any byte
        // above 0x11.
        throw new NotAMFException("Unknown AMF0 type " + type);
    }

    private void readAMF0Properties(AMFMixedArray obj) throws IOException {
        while (true) {
            String key = readUTF();
            // An empty key marks the end and must be followed by OBJECT_END; anything else throws,
            // so an empty property name cannot be read.
            if (key.length() == 0) {
                int end = in.readUnsignedByte();
                if (end != AMF0_OBJECT_END) {
                    throw new NotAMFException("Missing AMF0 object end marker");
                }
                return;
            }
            obj.put(key, readAMF0());
        }
    }

    /**
     * Reads a variable length unsigned 29-bit integer.
     */
    private int readU29() throws IOException {
        // Up to three bytes carry 7 bits each, with the high bit as a continue flag. For example,
        // 0x81 0x00 gives (1 << 7) | 0 = 128, and 0x05 gives 5.
        int result = 0;
        for (int i = 0; i < 3; i++) {
            int b = in.readUnsignedByte();
            if ((b & 0x80) == 0) {
                return (result << 7) | b;
            }
            result = (result << 7) | (b & 0x7f);
        }
        // A fourth byte contributes all 8 bits, for 7 + 7 + 7 + 8 = 29 bits, so the result is
        // never negative.
        return (result << 8) | in.readUnsignedByte();
    }

    private String readAMF3String() throws IOException {
        int ref = readU29();
        // A low bit of 0 means a table reference; for example, ref 0x02 is entry 1.
        if ((ref & 1) == 0) {
            int index = ref >> 1;
            if (index >= context.strings3.size()) {
                throw new NotAMFException("Invalid AMF3 string reference " + index);
            }
            return (String) context.strings3.get(index);
        }
        // A low bit of 1 means an inline string; for example, ref 0x0B gives 5 bytes of UTF-8 to
        // read.
        int length = ref >> 1;
        if (length == 0) {
            // The empty string is never added to the table, so it cannot be referenced and does
            // not shift later indices.
            return "";
        }
        String s = new String(readBytes(length), "UTF-8");
        context.strings3.add(s);
        return s;
    }

    Object readAMF3() throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
            case AMF3_UNDEFINED:
                return new AMFDataValue();
            case AMF3_NULL:
                return null;
            case AMF3_FALSE:
                return Boolean.FALSE;
            case AMF3_TRUE:
                return Boolean.TRUE;
            case AMF3_INTEGER: {
                // For example, 0x1FFFFFFF shifted left by 3 and arithmetically back gives -1,
                // while 0x0FFFFFFF stays positive.
                int i = readU29();
                // sign-extend the 29-bit value
                return new Integer((i << 3) >> 3);
            }
            case AMF3_DOUBLE:
                return new Double(in.readDouble());
            case AMF3_STRING:
                return readAMF3String();
            case AMF3_XML_DOCUMENT:
            case AMF3_XML: {
                int ref = readU29();
                // XML, dates, byte arrays, arrays, objects and vectors all share objects3, so a
                // reference here may point to any of them.
                if ((ref & 1) == 0) {
                    return objectReference(ref >> 1);
                }
                // The text is ref >> 1 bytes long. The marker decides between XML and
                // XML_DOCUMENT, so the value is written back with the same marker.
                AMFSimpleValue xml = new AMFSimpleValue(type == AMF3_XML ? AMFSimpleValue.XML : AMFSimpleValue.XML_DOCUMENT,
                        new String(readBytes(ref >> 1), "UTF-8"), true);
                context.objects3.add(xml);
                return xml;
            }
            case AMF3_DATE: {
                int ref = readU29();
                if ((ref & 1) == 0) {
                    return objectReference(ref >> 1);
                }
                // The inline flag is followed by a double of milliseconds. AMF3 dates have no
                // time-zone field, so 0 is stored.
                AMFDate date = new AMFDate((long) in.readDouble(), 0, true);
                context.objects3.add(date);
                return date;
            }
            case AMF3_ARRAY:
                return readAMF3Array();
            case AMF3_OBJECT:
                return readAMF3Object();
            case AMF3_BYTE_ARRAY: {
                int ref = readU29();
                if ((ref & 1) == 0) {
                    return objectReference(ref >> 1);
                }
                AMFSimpleValue bytes = new AMFSimpleValue(AMFSimpleValue.BYTE_ARRAY, readBytes(ref >> 1), true);
                context.objects3.add(bytes);
                return bytes;
            }
            case AMF3_VECTOR_INT:
            case AMF3_VECTOR_UINT:
            case AMF3_VECTOR_DOUBLE:
            case AMF3_VECTOR_OBJECT:
                return readAMF3Vector(type);
        }
        throw new NotAMFException("Unknown AMF3 type " + type);
    }

    private AMFReference objectReference(int index) throws IOException {
        // A reference can only point to a value already added to the table, including one still
        // being read.
        if (index >= context.objects3.size()) {
            throw new NotAMFException("Invalid AMF3 object reference " + index);
        }
        return new AMFReference((AMFValue) context.objects3.get(index));
    }

    private Object readAMF3Array() throws IOException {
        int ref = readU29();
        if ((ref & 1) == 0) {
            return objectReference(ref >> 1);
        }
        // ref >> 1 is the dense count. The associative keys come first and end with an empty
        // string.
        int denseCount = ref >> 1;

        String key = readAMF3String();
        // An empty first key means there is no associative part, which gives a strict array; for
        // example, ref 0x07 followed by 0x01 is a strict array of 3 values.
        if (key.length() == 0) {
            AMFStrictArray array = new AMFStrictArray();
            array.setAMF3(true);
            context.objects3.add(array);
            for (int i = 0; i < denseCount; i++) {
                array.add(readAMF3());
            }
            return array;
        }

        // an associative part makes it a mixed array; the dense entries follow under "0", "1", ...
        AMFMixedArray array = new AMFMixedArray();
        array.setAMF3(true);
        // The array is added before any entries are read, so nested values can refer back to it.
        context.objects3.add(array);
        while (key.length() != 0) {
            array.put(key, readAMF3());
            key = readAMF3String();
        }
        for (int i = 0; i < denseCount; i++) {
            array.put(String.valueOf(i), readAMF3());
        }
        return array;
    }

    private Object readAMF3Object() throws IOException {
        // A low bit of 0 means an object reference; otherwise bits 2, 4 and 8 describe the traits.
        int ref = readU29();
        if ((ref & 1) == 0) {
            return objectReference(ref >> 1);
        }

        AMFClassDefinition traits;
        if ((ref & 2) == 0) {
            // With bit 2 clear, ref >> 2 indexes the traits table; for example, ref 0x05 uses
            // traits entry 1.
            int index = ref >> 2;
            if (index >= context.traits3.size()) {
                throw new NotAMFException("Invalid AMF3 traits reference " + index);
            }
            traits = (AMFClassDefinition) context.traits3.get(index);
        } else {
            boolean externalizable = (ref & 4) != 0;
            boolean dynamic = (ref & 8) != 0;
            // For example, ref 0x1B means inline traits, dynamic, not externalizable, with one
            // sealed member (0x1B >> 4 = 1).
            int memberCount = ref >> 4;
            // The class name and member names are AMF3 strings, so they also fill the string
            // table.
            traits = new AMFClassDefinition(readAMF3String(), dynamic, externalizable);
            for (int i = 0; i < memberCount; i++) {
                traits.getMemberNames().add(readAMF3String());
            }
            // Traits are appended after their names are read, so the new entry's index equals the
            // table size before the add.
            context.traits3.add(traits);
        }

        // each object gets its own definition so that renaming one object's class leaves the others
        AMFClassDefinition def = new AMFClassDefinition(traits.getClassName(), traits.isDynamic(), traits.isExternalizable());
        // Copying the member list means edits to one object's members leave the shared traits
        // entry untouched.
        def.getMemberNames().addAll(traits.getMemberNames());

        if (traits.isExternalizable()) {
            // Only the listed classes, whose external form is one AMF3 value, can be read; any
            // other throws IOException, not NotAMFException.
            if (!isSingleValueExternalizable(traits.getClassName())) {
                throw new IOException("Cannot read externalizable class " + traits.getClassName());
            }
            AMFExternalizedObject ext = new AMFExternalizedObject(def, null);
            ext.setAMF3(true);
            // The wrapper enters the table before its data is read, so the data can refer back to
            // it.
            context.objects3.add(ext);
            ext.setData(readAMF3());
            return ext;
        }

        AMFTypedObject obj = new AMFTypedObject(def);
        obj.setAMF3(true);
        context.objects3.add(obj);
        // Sealed values follow in the order of the traits' member names, with no names on the
        // wire.
        List members = traits.getMemberNames();
        for (int i = 0; i < members.size(); i++) {
            obj.put(members.get(i), readAMF3());
        }
        // Dynamic members follow the sealed ones as name/value pairs ended by an empty string.
        if (traits.isDynamic()) {
            String key = readAMF3String();
            while (key.length() != 0) {
                obj.put(key, readAMF3());
                key = readAMF3String();
            }
        }
        return obj;
    }

    private static boolean isSingleValueExternalizable(String className) {
        for (int i = 0; i < SINGLE_VALUE_EXTERNALIZABLES.length; i++) {
            if (SINGLE_VALUE_EXTERNALIZABLES[i].equals(className)) {
                return true;
            }
        }
        return false;
    }

    private Object readAMF3Vector(int type) throws IOException {
        int ref = readU29();
        if ((ref & 1) == 0) {
            return objectReference(ref >> 1);
        }
        int count = ref >> 1;
        // A nonzero byte marks a fixed-length vector; the flag is kept so the encoder writes it
        // back.
        boolean fixed = in.readUnsignedByte() != 0;
        AMFStrictArray vector = new AMFStrictArray();
        vector.setAMF3(true);
        // Only object vectors carry an element class name, and it is read before the vector enters
        // the table.
        String className = type == AMF3_VECTOR_OBJECT ? readAMF3String() : null;
        vector.setVector(type, fixed, className);
        context.objects3.add(vector);
        for (int i = 0; i < count; i++) {
            switch (type) {
                case AMF3_VECTOR_INT:
                    // Int, uint and double elements are raw big-endian values without AMF3 type
                    // markers.
                    vector.add(new Integer(in.readInt()));
                    break;
                case AMF3_VECTOR_UINT:
                    // Unsigned elements are masked into a Long; for example, bytes FF FF FF FF
                    // give 4294967295 and not -1.
                    vector.add(new Long(in.readInt() & 0xffffffffL));
                    break;
                case AMF3_VECTOR_DOUBLE:
                    vector.add(new Double(in.readDouble()));
                    break;
                default:
                    vector.add(readAMF3());
            }
        }
        return vector;
    }
}
