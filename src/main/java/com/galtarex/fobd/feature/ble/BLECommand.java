/*
 * Builds, reassembles and reads framed commands. A frame is a four-byte header, a checksum byte at
 * index 4, a two-byte length at 5–6 counting the command ID and payload, a two-byte command ID at
 * 7–8, then the payload from index 9. Outgoing frames are built by init and handed out in chunks
 * of at most 20 bytes; incoming ones start from the raw-bytes constructor, grow through
 * appendBytes until isBytesFillEnough is true, and are then read through the ID, length and
 * payload getters.
 */
package com.galtarex.fobd.feature.ble;

import com.galtarex.fobd.feature.ble.blebase.ByteUtil;

import java.util.ArrayList;

/**
 * 创建命令，拆分命令，还原命令，命令校验
 */
public class BLECommand {

    public ArrayList<Byte> data;//单条的命令
    private int sendIndex = 0;//记录命令的发送的位置

    public BLECommand(int id) {
        init(id, new ArrayList<Byte>());
    }

    public BLECommand(int id, ArrayList<Byte> payload) {
        if (payload == null) {
            payload = new ArrayList<>();
        }
        init(id, payload);
    }

    public BLECommand(int id, byte[] payload) {
        if (payload == null) {
            payload = new byte[]{};
        }
        init(id, ByteUtil.BytesToArrayList(payload));
    }

    /**
     * Stores received bytes as they are, adding no header, so the getters only work once at least
     * the first nine bytes are present.
     */
    public BLECommand(byte[] commandData) {
        this.data = ByteUtil.BytesToArrayList(commandData);
    }

    public static boolean isCommandBeginBytes(byte[] bytes) {
        if (bytes.length < 9) return false;
        if (ByteUtil.equal(bytes[0], 0x55) && ByteUtil.equal(bytes[1], 0xAA)) {
            // Bytes 2–3 are accepted in either order, 01 81 as init writes them or 81 01.
            if ((ByteUtil.equal(bytes[2], 0x01) && ByteUtil.equal(bytes[3], 0x81)) ||
                    (ByteUtil.equal(bytes[2], 0x81) && ByteUtil.equal(bytes[3], 0x01))) {
                return true;
            } else
                return false;
        } else {
            return false;
        }
    }

    public static void main(String args[]) {
        ArrayList<Byte> arrayList = ByteUtil.BytesToArrayList(new byte[]{});
        BLECommand testCommand = new BLECommand(0x1506, arrayList);

        System.out.printf(ByteUtil.bytesToHexStringWithComma(ByteUtil.arrayListToBytes(testCommand.data)));
    }

    private void init(int commandID, ArrayList<Byte> payload) {
        data = new ArrayList<>();

        data.addAll(ByteUtil.BytesToArrayList(new byte[]{0x55, (byte) 0xAA, 0x01, (byte) 0x81}));

        // For example, a two-byte payload gives length 4.
        int commandLength = payload.size() + 2;

        // checksum, written as byte 4 of the command
        char sum = 0;
        for (int i = 0; i < payload.size(); i++) {
            // Payload bytes are added unsigned into a 16-bit char, so the sum wraps at 65536.
            sum += (payload.get(i) & 0xFF);
        }

        char CS = (char) (sum ^ commandID);
        int CS_MOD_16 = commandLength & 0xFF;

        // The XOR of sum and ID is rotated left within 16 bits by length mod 16, and only the low
        // byte is kept. For payload 01 02 and ID 0x1506: sum 3, XOR 0x1505, length 4, rotation
        // 0x5051, byte 0x51. With a shift of 0 the right shift by 16 yields 0 and the value stays
        // unchanged.
        int mov = CS_MOD_16 % 16;
        int top = CS << mov;  //对余数进行左移到高位
        int top_revert = CS >> (16 - mov);//再将数据右移到地位
        char CS_result = (char) (top | top_revert);  //高位、低位相或

        data.addAll(ByteUtil.BytesToArrayList(new byte[]{(byte) CS_result}));

        data.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(commandLength)));

        data.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(commandID)));

        data.addAll(payload);
    }

    public ArrayList<Byte> getData() {
        return data;
    }

    public void resetSendIndex() {
        this.sendIndex = 0;
    }

    public int getCommandID() {//返回8~9位的数值
        return ByteUtil.intFrom2Bytes(ByteUtil.arrayListToBytes(data.subList(7, 9)));
    }

    public boolean isSameCommandID(BLECommand subCommand) {
        if (subCommand == null) return false;
        return getCommandID() == subCommand.getCommandID();
    }

    public int getLength() {//返回6~7位的数值
        return ByteUtil.intFrom2Bytes(ByteUtil.arrayListToBytes(data.subList(5, 7)));
    }

    public byte[] getPayloadBytes() {
        int length = getLength();
        // A length of 2 or less means only the ID is present and gives null; otherwise length
        // minus 2 bytes are copied from index 9.
        return length <= 2 ? null : ByteUtil.arrayListToBytes(data.subList(9, length - 2 + 9));
    }

    public ArrayList<Byte> getPayloadArray() {//返回payload
        return ByteUtil.BytesToArrayList(getPayloadBytes());
    }

    public byte[][][] getDataGroupBytes(int posBegin) {

        return formatBytes3D(getPayloadBytes(), posBegin);
    }

    /**
     * Parses a count-prefixed layout from posBegin: a group count, then per group an item count,
     * then per item a length byte and that many bytes. For example 02 01 02 0A 0B 01 01 0C gives
     * two groups holding {0A 0B} and {0C}. Running past the payload end inside the loops makes the
     * result null instead of throwing.
     */
    public static byte[][][] formatBytes3D(byte[] payload, int posBegin) {
        if (payload == null) return null;
        int size_0 = payload[posBegin] & 0xff;
        byte[][][] bytes = new byte[size_0][][];//首先创建需要解析到数组的容量

        int posIndex = posBegin + 1;//从这个位置开始解析数据

        try {
            for (int i = 0; i < size_0; i++) {//第一维循环
                int size_2 = payload[posIndex] & 0xff;//实测这里获取的byte类型的数值有可能为负并且会造成错误，此处做转换成为无符号的int。
                bytes[i] = new byte[size_2][];//设置容量

                posIndex++;//指针加1

                for (int j = 0; j < size_2; j++) {//第二维循环
                    int size_3 = payload[posIndex] & 0xff;//实测这里获取的byte类型的数值有可能为负并且会造成错误，此处做转换成为无符号的int。

                    bytes[i][j] = new byte[size_3];//设置容量

                    posIndex++;

                    for (int k = 0; k < size_3; k++) {//第三维循环
                        bytes[i][j][k] = payload[posIndex];//取数据

                        posIndex++;
                    }
                }
            }
        } catch (Exception e) {
            bytes = null;
        }
        return bytes;
    }

    public byte[] getDataValidBytes(int posBegin) {
        byte[][][] bytes_data_valid_3D = getDataGroupBytes(posBegin);
        if (bytes_data_valid_3D == null) return null;

        // The first pass sums item lengths so the output is sized exactly; the second copies items
        // in order, so the formatBytes3D example flattens to 0A 0B 0C.
        int maxIndex = 0;//记录到最大的数值下标。

        for (byte[][] bytes_2 : bytes_data_valid_3D) {
            for (byte[] bytes1 : bytes_2) {
                maxIndex += bytes1.length;
            }
        }

        int cursor = 0;//设置游标

        byte[] bytes_out = new byte[maxIndex];

        for (byte[][] bytes_2 : bytes_data_valid_3D) {
            for (byte[] bytes1 : bytes_2) {
                for (byte b : bytes1) {
                    bytes_out[cursor++] = b;//指针加1
                }
            }
        }

        return bytes_out;
    }

    public void appendBytes(byte[] newBytes) {
        ArrayList<Byte> arrayListToAppend = ByteUtil.BytesToArrayList(newBytes);
        data.addAll(arrayListToAppend);
    }

    public boolean isBytesFillEnough() {
        // Bytes from index 7 on must cover the length; for length 4 the frame needs 11 bytes.
        return (data.size() - 7 >= getLength());
    }

    public byte[] getNext20BytesToSend() {
        // Each call advances sendIndex, so a 45-byte frame comes out as 20, 20 and 5 bytes, then
        // null; resetSendIndex starts the sequence again.
        if (sendIndex > data.size() - 1) return null;

        int length = Math.min(20, data.size() - sendIndex);

        byte[] bytes20 = ByteUtil.arrayListToBytes(data.subList(sendIndex, sendIndex + length));
        sendIndex += length;
        return bytes20;
    }
}
