package cc.calraria.asensetek.SpectrumGenius;

/**
 * Conversions between numbers and bytes, little-endian (low byte first), the byte order of the
 * meter's frames and of the PC link's message header.
 */
public class Converter {

    /**
     * One byte as a one-element array.
     */
    public static byte[] byteToByteArray(byte value) {
        return new byte[] { value };
    }

    /**
     * The four bytes of value, low byte first: 4 gives {4, 0, 0, 0}.
     */
    public static byte[] intToByteArray(int value) {
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            result[i] = (byte) (value >> (8 * i));
        }
        return result;
    }

    /**
     * Reads four bytes from offset, low byte first; the inverse of intToByteArray.
     */
    public static int byteArrayToInt(byte[] bytes, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (bytes[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    /**
     * The IEEE 754 bits of value, low byte first, i.e. the bytes the meter sent for it.
     */
    public static byte[] floatToByteArray(float value) {
        return intToByteArray(Float.floatToRawIntBits(value));
    }
}
