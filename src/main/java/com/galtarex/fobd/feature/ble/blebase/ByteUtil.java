/*
 * Static helpers for device frames. They convert between byte arrays, Byte lists and hex text, cut
 * windows out of arrays with zero padding, and pack or unpack big-endian integers.
 */
package com.galtarex.fobd.feature.ble.blebase;

import java.util.ArrayList;
import java.util.List;

/**
 * 字节与十六进制字符串的转换工具，多字节数值均为大端。
 */
public class ByteUtil {

    /**
     * A window of bytes: start position and length.
     */
    public static class Range {
        public int start;
        public int length;

        public Range(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }

    public static ArrayList<Byte> BytesToArrayList(byte[] bytes) {
        ArrayList<Byte> list = new ArrayList<>();
        if (bytes != null) {
            for (byte b : bytes) {
                list.add(b);
            }
        }
        return list;
    }

    public static byte[] arrayListToBytes(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    /**
     * Bytes asked for past the end of the array read as 0.
     */
    public static byte[] subBytes(byte[] bytes, int start, int length) {
        // A negative length gives an empty array. For example, subBytes({1,2,3}, 1, 4) gives
        // {2,3,0,0}, and a null source gives all zeros.
        byte[] out = new byte[Math.max(length, 0)];
        for (int i = 0; i < out.length; i++) {
            int index = start + i;
            if (bytes != null && index >= 0 && index < bytes.length) {
                out[i] = bytes[index];
            }
        }
        return out;
    }

    public static byte[] subBytes(byte[] bytes, Range range) {
        return subBytes(bytes, range.start, range.length);
    }

    public static boolean equal(byte b, int value) {
        // Compares only the low eight bits, so (byte)0xFF equals both 255 and -1.
        return (b & 0xFF) == (value & 0xFF);
    }

    public static String byteToHexString(byte b) {
        // Masking keeps a negative byte to two digits, e.g. -1 gives "FF".
        return String.format("%02X", b & 0xFF);
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(byteToHexString(b));
        }
        return sb.toString();
    }

    public static String bytesToHexStringWithComma(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // {0x0A, 0xFF} gives "0A,FF"; an empty array gives an empty string.
            if (i > 0) sb.append(',');
            sb.append(byteToHexString(bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Accepts keys with or without a leading 0x, e.g. "0x40000001" or "0133".
     */
    public static int hexStringToInt(String hex) {
        String s = hex.trim();
        // The length check keeps the two-character prefix test in bounds for one-character input.
        if (s.length() > 1 && s.substring(0, 2).equalsIgnoreCase("0x")) {
            s = s.substring(2);
        }
        // Parsing as long and then casting accepts eight-digit values above 0x7FFFFFFF. For
        // example, "FFFFFFFF" gives -1 and "0x40000001" gives 1073741825; beyond eight digits only
        // the low 32 bits remain.
        return (int) Long.parseLong(s, 16);
    }

    public static boolean isHexadecimal(String s) {
        // Empty or null strings are neither hexadecimal nor numeric.
        return s != null && s.matches("[0-9A-Fa-f]+");
    }

    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }

    public static int intFrom2Bytes(byte[] bytes) {
        // Reads the first two bytes big-endian, e.g. {0x01, 0x33} gives 307; a shorter array
        // throws.
        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
    }

    public static int intFrom4Bytes(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    public static long longFromBytes(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // Each byte shifts the total left by eight. An empty array gives 0, and beyond eight
            // bytes the leading ones are shifted out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static byte[] intTo2Bytes(int value) {
        // Keeps only the low 16 bits, e.g. 0x12345 gives {0x23, 0x45}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] intTo4Bytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
