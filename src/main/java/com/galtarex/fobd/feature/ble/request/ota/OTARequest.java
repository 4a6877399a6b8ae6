/*
 * Runs a firmware update over BLE as a chain of commands, where each response handled in
 * onResponseCatchException chooses the next command and getCommandProtected hands it back on the
 * next send. The chain goes 4104, 7940, 7941 with the encrypted serial, 4101, 8160, 7949, then
 * repeated 7944 data packets from the pkg reader and then the bin reader, then 7954 and finally
 * 4102. The 8160 reply builds both readers from pkgFileName and binFileName, so those must be set
 * before it arrives.
 */
package com.galtarex.fobd.feature.ble.request.ota;

import com.galtarex.fobd.feature.ble.BLECommand;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.ble.request.base.ParseException;

/**
 * 先发送pkg文件,再发送bin文件
 */
public class OTARequest extends BaseRequest<BaseResult> {
    public String pkgFileName;
    public String binFileName;

    /**
     * Both readers stay null until an 8160 reply with at least 36 payload bytes arrives, and the
     * 7949 and 7944 branches use them directly.
     */
    private OTAFileReader pkgFileReader;
    private OTAFileReader binFileReader;

    //下一路待发送的数据
    private BLECommand nextSendCommand;
    private OnProgressListener onProgressListener;
    private int progress = 0;

    @Override
    protected BLECommand getCommandProtected(BLECommand lastResult) {
        // A null lastResult starts the chain with 4104; otherwise the command chosen by the last
        // handled response is returned, or the earlier one if that response chose none.
        if (lastResult == null) {
            nextSendCommand = new BLECommand(4104);
        }
        return nextSendCommand;
    }

    @Override
    public boolean onResponseCatchException(BLECommand receivedCommand) throws ParseException {
        if (receivedCommand.getCommandID() == 4104) {
            try {
                // The 4104 reply holds the calling thread for one second before 7940 is chosen.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            nextSendCommand = new BLECommand(7940);
        } else if (receivedCommand.getCommandID() == 7940) {
            byte[] serialNumber = receivedCommand.getPayloadBytes();
            // Only the first four serial bytes feed encrypt; a shorter payload leaves the next
            // command as it was.
            if (serialNumber != null && serialNumber.length >= 4) {
                byte[] serialNumberAfterEncrypt = encrypt(serialNumber);
                nextSendCommand = new BLECommand(7941, serialNumberAfterEncrypt);
            }
        } else if (receivedCommand.getCommandID() == 7941) {
            nextSendCommand = new BLECommand(4101);
        } else if (receivedCommand.getCommandID() == 4101) {
            nextSendCommand = new BLECommand(8160);
        } else if (receivedCommand.getCommandID() == 8160) {
            //从返回的数据中取出两个文件的起始地址、结束地址和包长，初始化两个文件的OTAFileReader
            byte[] startEndAndLengthBytes = receivedCommand.getPayloadBytes();
            if (startEndAndLengthBytes != null && startEndAndLengthBytes.length >= 36) {
                // The 8160 payload holds one 10-byte block per file, bytes 2 to 11 for pkg and 26
                // to 35 for bin, each a 4-byte start address, a 4-byte end address and a 2-byte
                // packet length.
                pkgFileReader = new OTAFileReader(pkgFileName, ByteUtil.subBytes(startEndAndLengthBytes, 2, 10));
                binFileReader = new OTAFileReader(binFileName, ByteUtil.subBytes(startEndAndLengthBytes, 26, 10));
                nextSendCommand = new BLECommand(7949);
            }
        } else if (receivedCommand.getCommandID() == 7949) {
            // The first pkg packet goes out here, so pkg's read count is above zero by the first
            // 7944 reply.
            nextSendCommand = pkgFileReader.nextBLECommandToSend();
        } else if (receivedCommand.getCommandID() == 7944) {
            int totalLength = pkgFileReader.getTotalLength() + binFileReader.getTotalLength();
            // Progress is the truncated share of both files sent so far: with pkg at 1000 of 1000
            // bytes and bin at 500 of 3000, 1500 / 4000 * 100 gives 37.
            progress = (int) ((pkgFileReader.getAlreadyReadLength() + binFileReader.getAlreadyReadLength()) / (float) totalLength * 100);
            progress = Math.min(progress, 100);
            //两个条件保证先发送pkg数据再发送bin,pkg的数据发完了，并且bin还没有发过的时候，跳转到了bin
            if (pkgFileReader.getAlreadyReadLength() != 0 && binFileReader.getAlreadyReadLength() == 0 && !pkgFileReader.isAllReaded()) {
                nextSendCommand = pkgFileReader.nextBLECommandToSend();
            } else if (binFileReader.isAllReaded()) {
                nextSendCommand = new BLECommand(7954);
            } else {
                nextSendCommand = binFileReader.nextBLECommandToSend();
            }
        } else if (receivedCommand.getCommandID() == 7954) {
            nextSendCommand = new BLECommand(4102);
        } else if (receivedCommand.getCommandID() == 4102) {
            //收到升级成功命令
            callProgressListener();
            callCallbackSuccess(new BaseResult());
            // Only 4102 returns true; every other response returns false after the progress
            // report.
            return true;
        }
        callProgressListener();
        return false;
    }

    private void callProgressListener() {
        if (onProgressListener != null) {
            onProgressListener.onProgress(progress);
        }
    }

    /**
     * Packs the first four input bytes high to low in the order 3, 1, 0, 2, adds one constant and
     * XORs another (Java applies + before ^), exchanges the bit pairs listed in swapped, clears
     * the masked bits of v0 and ORs swapped in (& before |), then repeats an add and an XOR. Bits
     * 31 down to 0 of the result are written out big-endian.
     */
    private static byte[] encrypt(byte[] input) {
        byte[] output = new byte[4];
        byte[] data = input;

        //第一步，字节重排后IV加，再IV异或
        long v0 = ((data[3] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[0] & 0xff) << 8 | data[2] & 0xff)
                + 1419277894L ^ 0x35987981L;

        //交织操作：成对交换掩码中的位，其余位保持不变
        long swapped = (0x20000000L & v0) >> 7 | (0x400000L & v0) << 7
                | (0x10000000L & v0) >> 3 | (0x2000000L & v0) << 3
                | (0x8000000L & v0) >> 26 | (2L & v0) << 26
                | (0x1000000L & v0) >> 18 | (0x40L & v0) << 18
                | (0x80000L & v0) >> 5 | (0x4000L & v0) << 5
                | (0x40000L & v0) >> 9 | (0x200L & v0) << 9
                | (0x10000L & v0) >> 13 | (8L & v0) << 13
                | (0x1000L & v0) >> 4 | (0x100L & v0) << 4
                | (0x20L & v0) >> 5 | (1L & v0) << 5;

        //第二步，IV加；第三步，IV异或
        long IV_7A = (v0 & ~0x3b4d536bL | swapped) + 1754534694L ^ 0x35979421L;

        output[0] = (byte) ((IV_7A & ~0xffffffL) >> 24);
        output[1] = (byte) ((IV_7A & 0xff0000L) >> 16);
        output[2] = (byte) ((IV_7A & 0xff00L) >> 8);
        output[3] = (byte) ((IV_7A & 0xffL));

        return output;
    }

    /**
     * Prints a fixed four-byte input and its encrypt output as comma-separated hex.
     */
    public static void main(String[] args) {
        byte[] input = {(byte) 0xC5, 0x3E, 0x37, 0x58};
        System.out.println(ByteUtil.bytesToHexStringWithComma(input));

        byte[] encrypt = encrypt(input);

        System.out.println(ByteUtil.bytesToHexStringWithComma(encrypt));
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    public long getTimeOut() {
        return 10000;
    }

    /**
     * Receives a percentage from 0 to 100 after every handled response, so the same value can
     * arrive many times.
     */
    public interface OnProgressListener {
        void onProgress(int progress);
    }
}
