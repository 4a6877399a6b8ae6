/*
 * Converts an int to and from four big-endian bytes, and uses that round trip to scale the three
 * low colour bytes of a packed ARGB value while the top byte is kept.
 */
package com.galtarex.fobd.utils;

public class DataTypeConvertUtils {

    public static byte[] int2bytes(int num) {
        byte[] bytes = new byte[4];
        int temp = num;
        // Fills from index 3 down, so the lowest byte lands last: 0x11223344 gives {0x11, 0x22,
        // 0x33, 0x44}.
        for(int i = 3; i >= 0; i--) {
            bytes[i] = (byte) temp;
            temp = temp >> 8;
        }
        return  bytes;
    }

    public static int bytes2int(byte[] bytes){
        int sum = 0;
        // Reads only the first four bytes, most significant first.
        for(int i = 0; i < 4; i++) {
            sum = sum << 8;
            sum = sum + (bytes[i] & 0xff);
        }
        return sum;
    }

    public static int light2dark(int oriRgb, float light) {
        byte[] oriRgbBytes = int2bytes(oriRgb);
        byte temp = 0x0000;
        // Starts at 1 so alpha stays; 0xFF804020 at light 0.5 becomes 0xFF402010, and results
        // above 255 clamp.
        for (int i = 1; i < 4; i++) {
            int a = Math.round(light * (oriRgbBytes[i] & 0xff));
            a = a > 255 ? 255 : a;
            temp = (byte) a;
            oriRgbBytes[i] = temp;
        }

        return bytes2int(oriRgbBytes);
    }
}
