package com.baidu.bdgame.sdk.pay;

/**
 * Numbers to and from bytes in network byte order (big-endian).
 */
public final class ByteConverter {

    private ByteConverter() {
    }

    public static byte[] shortToBytes(short value) {
        return new byte[] {
                (byte) (value >> 8), (byte) value
        };
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {
                (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value
        };
    }

    /**
     * Reads the first four bytes.
     */
    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8)
                | (bytes[3] & 0xFF);
    }
}
