/*
 * Serializes an AMFStream into bytes, writing each header and body value into a scratch buffer
 * first so that its length can precede it. writeAMF0 dispatches on Java type, and any value
 * flagged as AMF3, directly or through an AMFReference, goes to writeAMF3 after the AVMPLUS marker
 * with fresh AMF3 tables. The objects, objects3, strings3 and traits3 fields mirror AMFContext's
 * tables. They are cleared for each part and filled in the same order the decoder fills its own,
 * so the reference indices written here point at the same values when read back. The out field is
 * swapped during writePart, so one encoder serializes one stream at a time.
 */
package com.xk72.amf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes an AMF packet back out, in the form AMFDecoder reads. Values that were read as AMF3 are
 * written as AMF3 again (behind the AMF0 switch marker); references are written against the
 * values written before them.
 */
public class AMFEncoder {
    private DataOutputStream out;
    /**
     * Keyed by identity, so two distinct maps with equal contents get separate AMF0 indices; each
     * value is the index the decoder will assign.
     */
    private Map objects = new IdentityHashMap();
    private Map objects3 = new IdentityHashMap();
    /**
     * Keyed by string content, which is how AMF3 string references match.
     */
    private Map strings3 = new java.util.HashMap();
    /**
     * Traits keys are stored in the order the decoder adds traits, so a key's list index is its
     * traits reference index.
     */
    private List traits3 = new ArrayList();

    public AMFEncoder() {
    }

    public byte[] serialize(AMFStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);

        // The layout is the version, the header count, then each header's name, must-understand
        // byte and length-prefixed value, as deserialize reads them.
        out.writeShort(stream.getVersion());
        List headers = stream.getHeaders();
        out.writeShort(headers.size());
        for (Iterator i = headers.iterator(); i.hasNext();) {
            AMFHeaderPart header = (AMFHeaderPart) i.next();
            writeUTF(header.getName());
            out.writeByte(header.isMustUnderstand() ? 1 : 0);
            writePart(header.getContent());
        }

        List bodies = stream.getBodies();
        out.writeShort(bodies.size());
        for (Iterator i = bodies.iterator(); i.hasNext();) {
            AMFBodyPart body = (AMFBodyPart) i.next();
            writeUTF(body.getTarget());
            writeUTF(body.getResponse());
            writePart(body.getData());
        }

        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Writes a header or body value preceded by its length.
     */
    private void writePart(Object value) throws IOException {
        // out is swapped for a scratch buffer so the value's byte length is known first. The outer
        // stream is restored before the length and bytes are written.
        DataOutputStream outer = out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        // Tables are cleared per part, matching the decoder's reset before each header and body.
        reset();
        writeAMF0(value);
        out.flush();
        out = outer;
        out.writeInt(bytes.size());
        bytes.writeTo(out);
    }

    private void reset() {
        objects.clear();
        resetAMF3();
    }

    private void resetAMF3() {
        objects3.clear();
        strings3.clear();
        traits3.clear();
    }

    private void writeUTF(String s) throws IOException {
        // A null string is written as empty; the two-byte length counts UTF-8 bytes, not chars.
        byte[] b = (s != null ? s : "").getBytes("UTF-8");
        out.writeShort(b.length);
        out.write(b);
    }

    private static boolean isAMF3(Object value) {
        // AMFTypedObject passes this first test because the decoder fills it as an AMFMixedArray.
        // Plain Java values have no AMF3 flag and are written as AMF0.
        if (value instanceof AMFMixedArray) {
            return ((AMFMixedArray) value).isAMF3();
        } else if (value instanceof AMFStrictArray) {
            return ((AMFStrictArray) value).isAMF3();
        } else if (value instanceof AMFDate) {
            return ((AMFDate) value).isAMF3();
        } else if (value instanceof AMFSimpleValue) {
            return ((AMFSimpleValue) value).isAMF3();
        } else if (value instanceof AMFReference) {
            return isAMF3(((AMFReference) value).getReferencee());
        }
        return false;
    }

    private void writeAMF0(Object value) throws IOException {
        // AMF3 values follow the AVMPLUS marker with the AMF3 tables cleared, as the decoder
        // clears its own at that marker.
        if (isAMF3(value)) {
            out.writeByte(AMFDecoder.AMF0_AVMPLUS);
            resetAMF3();
            writeAMF3(value);
        } else if (value == null) {
            out.writeByte(AMFDecoder.AMF0_NULL);
        } else if (value instanceof Number) {
            out.writeByte(AMFDecoder.AMF0_NUMBER);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            out.writeByte(AMFDecoder.AMF0_BOOLEAN);
            out.writeByte(((Boolean) value).booleanValue() ? 1 : 0);
        } else if (value instanceof String) {
            byte[] b = ((String) value).getBytes("UTF-8");
            // More than 65535 UTF-8 bytes needs the long-string form; for example, 70000 bytes
            // gets a four-byte length.
            if (b.length > 0xffff) {
                out.writeByte(AMFDecoder.AMF0_LONG_STRING);
                out.writeInt(b.length);
            } else {
                out.writeByte(AMFDecoder.AMF0_STRING);
                out.writeShort(b.length);
            }
            out.write(b);
        } else if (value instanceof Date) {
            out.writeByte(AMFDecoder.AMF0_DATE);
            out.writeDouble(((Date) value).getTime());
            // A plain Date has no time-zone field and is written with 0.
            out.writeShort(value instanceof AMFDate ? ((AMFDate) value).getTimeZone() : 0);
        } else if (value instanceof AMFDataValue) {
            // Only the type Unsupported maps back to its own marker; every other AMFDataValue is
            // written as undefined.
            out.writeByte("Unsupported".equals(((AMFDataValue) value).getType()) ? AMFDecoder.AMF0_UNSUPPORTED : AMFDecoder.AMF0_UNDEFINED);
        } else if (value instanceof AMFReference) {
            // The lookup is by identity, so the referenced value must have been written earlier in
            // this part.
            Integer index = (Integer) objects.get(((AMFReference) value).getReferencee());
            if (index == null) {
                throw new IOException("Reference to a value that was not written before it");
            }
            out.writeByte(AMFDecoder.AMF0_REFERENCE);
            out.writeShort(index.intValue());
        } else if (value instanceof AMFSimpleValue) {
            // Simple values without the AMF3 flag are always written as AMF0 XML documents with a
            // four-byte length.
            byte[] b = String.valueOf(((AMFSimpleValue) value).getValue()).getBytes("UTF-8");
            out.writeByte(AMFDecoder.AMF0_XML_DOCUMENT);
            out.writeInt(b.length);
            out.write(b);
        } else if (value instanceof AMFTypedObject) {
            // The object is recorded before its properties, so a nested reference to it gets this
            // index, matching the decoder's add-before-read order.
            objects.put(value, new Integer(objects.size()));
            String name = ((AMFTypedObject) value).getName();
            // A null or empty class name gives a plain object, which the decoder reads back with
            // an empty name.
            if (name == null || name.length() == 0) {
                out.writeByte(AMFDecoder.AMF0_OBJECT);
            } else {
                out.writeByte(AMFDecoder.AMF0_TYPED_OBJECT);
                writeUTF(name);
            }
            writeAMF0Properties((Map) value);
        } else if (value instanceof Map) {
            objects.put(value, new Integer(objects.size()));
            out.writeByte(AMFDecoder.AMF0_ECMA_ARRAY);
            out.writeInt(((Map) value).size());
            writeAMF0Properties((Map) value);
        } else if (value instanceof List) {
            objects.put(value, new Integer(objects.size()));
            List list = (List) value;
            out.writeByte(AMFDecoder.AMF0_STRICT_ARRAY);
            out.writeInt(list.size());
            for (Iterator i = list.iterator(); i.hasNext();) {
                writeAMF0(i.next());
            }
        } else {
            throw new IOException("Cannot write " + value.getClass().getName() + " as AMF");
        }
    }

    private void writeAMF0Properties(Map map) throws IOException {
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            writeUTF(String.valueOf(entry.getKey()));
            writeAMF0(entry.getValue());
        }
        // An empty key followed by OBJECT_END closes the object, as readAMF0Properties expects.
        out.writeShort(0);
        out.writeByte(AMFDecoder.AMF0_OBJECT_END);
    }

    private void writeU29(int value) throws IOException {
        // Masking keeps the low 29 bits, so -1 becomes 0x1FFFFFFF and is written as FF FF FF FF,
        // which the decoder sign-extends back to -1.
        value &= 0x1fffffff;
        if (value < 0x80) {
            out.writeByte(value);
        } else if (value < 0x4000) {
            out.writeByte((value >> 7) | 0x80);
            out.writeByte(value & 0x7f);
        } else if (value < 0x200000) {
            out.writeByte((value >> 14) | 0x80);
            out.writeByte(((value >> 7) & 0x7f) | 0x80);
            out.writeByte(value & 0x7f);
        } else {
            // The four-byte form is three 7-bit groups with continue bits and then a full 8-bit
            // last byte, matching readU29.
            out.writeByte((value >> 22) | 0x80);
            out.writeByte(((value >> 15) & 0x7f) | 0x80);
            out.writeByte(((value >> 8) & 0x7f) | 0x80);
            out.writeByte(value & 0xff);
        }
    }

    private void writeAMF3String(String s) throws IOException {
        // The empty string is always written inline as 1 and never stored, because the decoder
        // never stores it either.
        if (s.length() == 0) {
            writeU29(1);
            return;
        }
        Integer index = (Integer) strings3.get(s);
        if (index != null) {
            writeU29(index.intValue() << 1);
            return;
        }
        // The string is recorded before it is written, with an index equal to the table size,
        // which is the same index the decoder assigns.
        strings3.put(s, new Integer(strings3.size()));
        byte[] b = s.getBytes("UTF-8");
        // The byte count is shifted left with the low bit set; for example, 5 bytes gives 0x0B.
        writeU29((b.length << 1) | 1);
        out.write(b);
    }

    /**
     * Writes the reference if the value was written before and returns true; otherwise records it.
     */
    private boolean writeAMF3Reference(Object value) throws IOException {
        // Called after the marker byte and before any contents, so nested values take later
        // indices, as they do in the decoder.
        Integer index = (Integer) objects3.get(value);
        if (index != null) {
            writeU29(index.intValue() << 1);
            return true;
        }
        objects3.put(value, new Integer(objects3.size()));
        return false;
    }

    private void writeAMF3(Object value) throws IOException {
        if (value == null) {
            out.writeByte(AMFDecoder.AMF3_NULL);
        } else if (value instanceof Boolean) {
            out.writeByte(((Boolean) value).booleanValue() ? AMFDecoder.AMF3_TRUE : AMFDecoder.AMF3_FALSE);
        } else if (value instanceof Integer && ((Integer) value).intValue() >= -0x10000000 && ((Integer) value).intValue() <= 0x0fffffff) {
            out.writeByte(AMFDecoder.AMF3_INTEGER);
            writeU29(((Integer) value).intValue());
        } else if (value instanceof Number) {
            out.writeByte(AMFDecoder.AMF3_DOUBLE);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            out.writeByte(AMFDecoder.AMF3_STRING);
            writeAMF3String((String) value);
        } else if (value instanceof AMFDataValue) {
            out.writeByte(AMFDecoder.AMF3_UNDEFINED);
        } else if (value instanceof AMFReference) {
            AMFValue referencee = ((AMFReference) value).getReferencee();
            Integer index = (Integer) objects3.get(referencee);
            // The tables are reset at each AVMPLUS switch, so the referenced value must have been
            // written earlier in the same AMF3 run.
            if (index == null) {
                throw new IOException("Reference to a value that was not written before it");
            }
            // The marker comes from the referenced value's type, because AMF3 has no separate
            // reference marker.
            out.writeByte(amf3Marker(referencee));
            writeU29(index.intValue() << 1);
        } else if (value instanceof Date) {
            out.writeByte(AMFDecoder.AMF3_DATE);
            if (!writeAMF3Reference(value)) {
                writeU29(1);
                out.writeDouble(((Date) value).getTime());
            }
        } else if (value instanceof AMFSimpleValue) {
            AMFSimpleValue simple = (AMFSimpleValue) value;
            out.writeByte(amf3Marker(simple));
            if (!writeAMF3Reference(value)) {
                // Byte arrays are written raw; other simple values are written as the UTF-8 text
                // of their value.
                byte[] b = simple.getValue() instanceof byte[] ? (byte[]) simple.getValue() : String.valueOf(simple.getValue()).getBytes("UTF-8");
                writeU29((b.length << 1) | 1);
                out.write(b);
            }
        } else if (value instanceof AMFTypedObject) {
            writeAMF3Object((AMFTypedObject) value);
        } else if (value instanceof Map) {
            out.writeByte(AMFDecoder.AMF3_ARRAY);
            if (!writeAMF3Reference(value)) {
                Map map = (Map) value;
                // keys "0".."n-1" make the dense part, the rest the associative part
                int dense = 0;
                // Counts consecutive keys from 0; for example, keys 0, 1, 3 and x give dense 2, so
                // 3 and x become associative pairs.
                while (map.containsKey(String.valueOf(dense))) {
                    dense++;
                }
                writeU29((dense << 1) | 1);
                // Associative pairs come first, ended by an empty string, then the dense values by
                // index, which is the order readAMF3Array reads them.
                for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    String key = String.valueOf(entry.getKey());
                    if (!isDenseKey(key, dense)) {
                        writeAMF3String(key);
                        writeAMF3(entry.getValue());
                    }
                }
                writeAMF3String("");
                for (int i = 0; i < dense; i++) {
                    writeAMF3(map.get(String.valueOf(i)));
                }
            }
        } else if (value instanceof List) {
            writeAMF3List((List) value);
        } else {
            throw new IOException("Cannot write " + value.getClass().getName() + " as AMF3");
        }
    }

    private static boolean isDenseKey(String key, int dense) {
        try {
            int i = Integer.parseInt(key);
            // The round-trip check rejects forms such as 01 or +1, so those are written as
            // associative keys.
            return i >= 0 && i < dense && String.valueOf(i).equals(key);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Picks the marker that a reference must carry, from the referenced value's type; maps and
     * plain lists fall back to the array marker.
     */
    private static int amf3Marker(Object value) {
        if (value instanceof AMFSimpleValue) {
            String type = ((AMFSimpleValue) value).getType();
            if (AMFSimpleValue.BYTE_ARRAY.equals(type)) {
                return AMFDecoder.AMF3_BYTE_ARRAY;
            }
            return AMFSimpleValue.XML.equals(type) ? AMFDecoder.AMF3_XML : AMFDecoder.AMF3_XML_DOCUMENT;
        } else if (value instanceof Date) {
            return AMFDecoder.AMF3_DATE;
        } else if (value instanceof AMFTypedObject) {
            return AMFDecoder.AMF3_OBJECT;
        } else if (value instanceof AMFStrictArray && ((AMFStrictArray) value).getVectorType() != 0) {
            return ((AMFStrictArray) value).getVectorType();
        }
        return AMFDecoder.AMF3_ARRAY;
    }

    private void writeAMF3List(List list) throws IOException {
        // Plain lists, and strict arrays without a vector type, are written as AMF3 arrays.
        int vectorType = list instanceof AMFStrictArray ? ((AMFStrictArray) list).getVectorType() : 0;
        out.writeByte(vectorType != 0 ? vectorType : AMFDecoder.AMF3_ARRAY);
        if (writeAMF3Reference(list)) {
            return;
        }
        // The length carries the inline bit; for example, 3 elements gives 0x07.
        writeU29((list.size() << 1) | 1);
        if (vectorType == 0) {
            writeAMF3String("");
            for (Iterator i = list.iterator(); i.hasNext();) {
                writeAMF3(i.next());
            }
            return;
        }

        AMFStrictArray vector = (AMFStrictArray) list;
        // The fixed flag comes next, then the class name for object vectors only, as
        // readAMF3Vector reads them.
        out.writeByte(vector.isFixed() ? 1 : 0);
        if (vectorType == AMFDecoder.AMF3_VECTOR_OBJECT) {
            writeAMF3String(vector.getVectorClassName() != null ? vector.getVectorClassName() : "");
        }
        for (Iterator i = list.iterator(); i.hasNext();) {
            Object item = i.next();
            if (vectorType == AMFDecoder.AMF3_VECTOR_OBJECT) {
                writeAMF3(item);
            } else if (vectorType == AMFDecoder.AMF3_VECTOR_DOUBLE) {
                out.writeDouble(((Number) item).doubleValue());
            } else {
                // Int and uint elements are cast to int; for example, 4294967295L becomes -1 and
                // is written as FF FF FF FF, which the decoder masks back to 4294967295.
                out.writeInt((int) ((Number) item).longValue());
            }
        }
    }

    private void writeAMF3Object(AMFTypedObject obj) throws IOException {
        out.writeByte(AMFDecoder.AMF3_OBJECT);
        if (writeAMF3Reference(obj)) {
            return;
        }

        AMFClassDefinition def = obj.getClassDefinition();
        String className = def.getClassName() != null ? def.getClassName() : "";
        if (obj instanceof AMFExternalizedObject) {
            // The traits list still gets an entry, so later indices stay aligned with the decoder,
            // which adds every inline traits definition.
            traits3.add(className + "*");
            // The value 7 means inline object, inline traits, externalizable and zero sealed
            // members.
            writeU29(7);
            writeAMF3String(className);
            writeAMF3(((AMFExternalizedObject) obj).getData());
            return;
        }

        // sealed members are the defined ones still present; every other key is written dynamically
        List sealed = new ArrayList();
        for (Iterator i = def.getMemberNames().iterator(); i.hasNext();) {
            Object member = i.next();
            // Sealed members are the definition's names still present in the map, kept in
            // definition order.
            if (obj.containsKey(member)) {
                sealed.add(member);
            }
        }
        // Extra keys force the dynamic flag; for example, members a and b with keys a and c give
        // sealed [a] and dynamic.
        boolean dynamic = def.isDynamic() || sealed.size() < obj.size();

        // The key joins the class name, the dynamic flag and the sealed names, for example
        // Foo+[a]; equal keys share one traits entry.
        String traitsKey = className + (dynamic ? "+" : "-") + sealed;
        int traitsIndex = traits3.indexOf(traitsKey);
        if (traitsIndex != -1) {
            // Bit 2 clear marks a traits reference; for example, index 1 gives 0x05.
            writeU29((traitsIndex << 2) | 1);
        } else {
            traits3.add(traitsKey);
            // For example, one sealed member with dynamic set gives (1 << 4) | 8 | 3 = 0x1B.
            writeU29((sealed.size() << 4) | (dynamic ? 8 : 0) | 3);
            writeAMF3String(className);
            for (Iterator i = sealed.iterator(); i.hasNext();) {
                writeAMF3String(String.valueOf(i.next()));
            }
        }
        // Sealed values are written without names, in the same order as the names in the traits.
        for (Iterator i = sealed.iterator(); i.hasNext();) {
            writeAMF3(obj.get(i.next()));
        }
        if (dynamic) {
            for (Iterator i = obj.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                // Every key that is not sealed is written as a name/value pair, and the empty
                // string below ends them.
                if (!sealed.contains(entry.getKey())) {
                    writeAMF3String(String.valueOf(entry.getKey()));
                    writeAMF3(entry.getValue());
                }
            }
            writeAMF3String("");
        }
    }
}
