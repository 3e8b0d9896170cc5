package ex.dev.tool.ringcontrol.util.cryption;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Arrays;

/**
 * Reads a PKCS#1 RSA private key, the DER encoding of
 * RSAPrivateKey ::= SEQUENCE { version, modulus, publicExponent, privateExponent, prime1, prime2,
 * exponent1, exponent2, coefficient }, into a spec that KeyFactory("RSA") accepts.
 */
public class PKCS1Util {
    private static final int TAG_SEQUENCE = 0x30;
    private static final int TAG_INTEGER = 0x02;

    /**
     * Throws IOException when the bytes are not such a DER structure (wrong tag, bad or
     * overlong length, missing integer).
     */
    public static KeySpec decodePKCS1(byte[] keyBytes) throws IOException {
        DerReader sequence = new DerReader(new DerReader(keyBytes).read(TAG_SEQUENCE));
        sequence.readInteger(); // version
        BigInteger modulus = sequence.readInteger();
        BigInteger publicExponent = sequence.readInteger();
        BigInteger privateExponent = sequence.readInteger();
        BigInteger prime1 = sequence.readInteger();
        BigInteger prime2 = sequence.readInteger();
        BigInteger exponent1 = sequence.readInteger();
        BigInteger exponent2 = sequence.readInteger();
        BigInteger coefficient = sequence.readInteger();

        return new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
                prime1, prime2, exponent1, exponent2, coefficient);
    }

    /**
     * Reads tag-length-value elements one after another from a byte array.
     */
    private static class DerReader {
        private final byte[] mData;
        private int mPos = 0;

        DerReader(byte[] data) {
            mData = data;
        }

        /**
         * Returns the value of the next element, which must carry the given tag.
         */
        byte[] read(int tag) throws IOException {
            if (readByte() != tag) {
                throw new IOException("DER: unexpected tag, expected " + tag);
            }
            int length = readLength();
            if (length > mData.length - mPos) {
                throw new IOException("DER: length past the end of data");
            }
            byte[] value = Arrays.copyOfRange(mData, mPos, mPos + length);
            mPos += length;
            return value;
        }

        BigInteger readInteger() throws IOException {
            byte[] value = read(TAG_INTEGER);
            if (value.length == 0) {
                throw new IOException("DER: empty integer");
            }
            return new BigInteger(value);
        }

        /**
         * Short form (below 0x80) or long form (0x80 | count, then count big-endian bytes).
         */
        private int readLength() throws IOException {
            int first = readByte();
            if (first < 0x80) {
                return first;
            }
            int count = first & 0x7f;
            if (count == 0 || count > 4) {
                throw new IOException("DER: unsupported length");
            }
            int length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | readByte();
            }
            if (length < 0) {
                throw new IOException("DER: unsupported length");
            }
            return length;
        }

        private int readByte() throws IOException {
            if (mPos >= mData.length) {
                throw new IOException("DER: unexpected end of data");
            }
            return mData[mPos++] & 0xff;
        }
    }
}
