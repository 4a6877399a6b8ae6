package com.galtarex.fobd.feature.ble.request.ota;

import android.content.res.AssetManager;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.feature.ble.BLECommand;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 读取一个文件
 */
public class OTAFileReader {
    private byte[] data;
    private String fileName;
    private int startAddress;
    private int endAddress;
    private int pakageLength;

    private int alreadyReadLength;

    /**
     *
     * @param fileName assets/ota 目录下的文件名
     * @param startEndAndLengthBytes <p>首4个字节为该程序数据的存储起始地址；
     *                               <br>紧跟着4个字节为该程序数据的存储结束地址；
     *                               <br>再跟2个字节为该程序数据单包发送的长度（字节数）。</p>
     */
    public OTAFileReader(String fileName, byte[] startEndAndLengthBytes) {
        this.fileName = fileName;
        // The 10-byte block holds bytes 0-3 as the start address, bytes 4-7 as the end address and
        // bytes 8-9 as the length of one packet.
        startAddress = ByteUtil.intFrom4Bytes(ByteUtil.subBytes(startEndAndLengthBytes, 0, 4));
        endAddress = ByteUtil.intFrom4Bytes(ByteUtil.subBytes(startEndAndLengthBytes, 4, 4));
        pakageLength = ByteUtil.intFrom2Bytes(ByteUtil.subBytes(startEndAndLengthBytes, 8, 2));
        initData();
    }

    private void initData() {
        AssetManager am = MyApplication.getInstance().getBaseContext()
                .getAssets();
        InputStream stream = null;
        try {
            stream = am
                    .open("ota/" + fileName);
            // The asset is read to its end, whatever available() or a single read returns.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedInputStream bis = new BufferedInputStream(stream);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = bis.read(buffer)) > 0) out.write(buffer, 0, n);
            data = out.toByteArray();
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取一部分数据去发送
     */
    private byte[] readDataToSend(int need) {
        byte[] toRead = null;
        //已经读完
        if (alreadyReadLength == data.length) {
            toRead = null;
        } else if (alreadyReadLength + need > data.length) {
            //剩余的还不够一包,补00到4的倍数
            toRead = ByteUtil.subBytes(data, alreadyReadLength, data.length - alreadyReadLength);
            ArrayList<Byte> sendDataList = ByteUtil.BytesToArrayList(toRead);
            int leftLength = sendDataList.size();
            // Zero bytes fill the packet up to a multiple of 4, for example 9 remaining bytes get
            // 4 - 9 % 4 = 3, so the packet grows to 12 bytes.
            int left = leftLength % 4;
            if (left != 0) {
                for (int j = 0; j < 4 - left; j++) {
                    sendDataList.add((byte) 0x00);
                }
            }
            // The offset is set to the file length, not advanced by the padded size, so
            // isAllReaded() becomes true after the last packet.
            alreadyReadLength = data.length;
            toRead = ByteUtil.arrayListToBytes(sendDataList);
        } else {
            //够一包
            toRead = ByteUtil.subBytes(data, alreadyReadLength, need);
            alreadyReadLength += need;
        }
        return toRead;
    }

    public BLECommand nextBLECommandToSend() {
        ArrayList<Byte> payload = new ArrayList<>();
        // The payload is a 4-byte address, a 2-byte length and then the data, where the address is
        // the chunk's start, the offset before this read. For example, with start 0x1000 and
        // 128-byte packets, the second packet starts at offset 128, giving 0x1080.
        int chunkAddress = startAddress + alreadyReadLength;
        ArrayList<Byte> sendDataList = ByteUtil.BytesToArrayList(readDataToSend(pakageLength));
        payload.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo4Bytes(chunkAddress)));
        payload.addAll(ByteUtil.BytesToArrayList(ByteUtil.intTo2Bytes(sendDataList.size())));
        payload.addAll(sendDataList);
        BLECommand bleCommand = new BLECommand(7944, payload);
        return bleCommand;
    }

    public int getTotalLength() {
        return data.length;
    }

    public int getAlreadyReadLength() {
        return alreadyReadLength;
    }

    public boolean isAllReaded() {
        return alreadyReadLength == getTotalLength();
    }
}
