/*
 * Stand-in for a car behind the OBD-II dongle (test and start code only): its state is set by a
 * run or a test, and every answer is computed from the request and that state. null means the
 * car does not answer.
 */
package com.galtarex.fobd.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class EmulatedCar {
    /** Index into ObdUtil.OBD_PROTOCOL_TYPE; 6-9 are CAN. */
    public int protocol = 6;
    public List<Integer> ecuIds = new ArrayList<>(Arrays.asList(0x7E8));
    public List<Integer> storedDtcs = new ArrayList<>();
    public List<Integer> pendingDtcs = new ArrayList<>();
    public List<Integer> permanentDtcs = new ArrayList<>();
    public boolean refuseClear;
    /** Mode 01 values: PID to data bytes. PID 01 is computed from the stored codes. */
    public TreeMap<Integer, byte[]> liveData = new TreeMap<>();
    /** Mode 02 values of frame 0; PID 02 is the code that stored it. */
    public TreeMap<Integer, byte[]> freezeFrame = new TreeMap<>();
    /** PID 13 bitmap of O2 sensor locations, bank 1 in the low nibble. */
    public int o2Sensors = 0x03;
    /** Mode 05 results by test id, the same for every sensor. */
    public TreeMap<Integer, byte[]> o2Tests = new TreeMap<>();
    /** Mode 06 records (MID, TID, unit id, value, min, max) by MID. */
    public TreeMap<Integer, List<int[]>> monitorResults = new TreeMap<>();
    public Set<Integer> onBoardTests = new HashSet<>(Arrays.asList(1, 2));
    public String vin = "1GALTAREX0B344001";
    public List<String> calibrationIds = new ArrayList<>(Arrays.asList("CAL-ENGINE-00001"));
    /** Mode 31 routines (service resets) the car runs. */
    public Set<Integer> routines = new HashSet<>(Arrays.asList(0x0101));

    public EmulatedCar() {
        liveData.put(0x05, new byte[]{(byte) 130});            // coolant 90 °C
        liveData.put(0x0B, new byte[]{35});                    // MAP 35 kPa
        liveData.put(0x0C, new byte[]{0x0B, (byte) 0xB8});     // 750 rpm
        liveData.put(0x0D, new byte[]{60});                    // 60 km/h
        liveData.put(0x0F, new byte[]{65});                    // intake 25 °C
        liveData.put(0x10, new byte[]{0x01, (byte) 0xF4});     // MAF 5.00 g/s
        freezeFrame.put(0x05, new byte[]{(byte) 125});
        freezeFrame.put(0x0C, new byte[]{0x0F, (byte) 0xA0});
        o2Tests.put(1, new byte[]{90});                        // 0.450 V
        o2Tests.put(5, new byte[]{25, 30, 20});
        monitorResults.put(0x01, new ArrayList<>(Arrays.asList(new int[]{0x01, 0x0A, 3700, 3000, 4500})));
    }

    public byte[] answer(byte[] request) {
        int mode = request[0] & 0xFF;
        int pid = request.length > 1 ? request[1] & 0xFF : 0;
        switch (mode) {
            case 0x01:
                return pid % 0x20 == 0 ? bitmap(mode, pid, new byte[0], supportedPids())
                        : value(mode, pid, new byte[0], pid == 0x01 ? monitorStatus()
                        : pid == 0x13 ? new byte[]{(byte) o2Sensors} : liveData.get(pid));
            case 0x02: {
                byte[] frame = {request.length > 2 ? request[2] : 0};
                Set<Integer> pids = new HashSet<>(freezeFrame.keySet());
                if (!freezeFrame.isEmpty()) pids.add(0x02);
                return pid % 0x20 == 0 ? bitmap(mode, pid, frame, pids)
                        : value(mode, pid, frame, pid == 0x02 && pids.contains(0x02) ? freezeDtc() : freezeFrame.get(pid));
            }
            case 0x04:
                if (refuseClear) return negative(mode, 0x22);
                storedDtcs.clear();
                pendingDtcs.clear();
                freezeFrame.clear();
                return new byte[]{0x44};
            case 0x05: {
                byte[] sensor = {request.length > 2 ? request[2] : 0};
                if ((o2Sensors & sensor[0] & 0xFF) == 0) return null;
                return pid % 0x20 == 0 ? bitmap(mode, pid, sensor, o2Tests.keySet()) : value(mode, pid, sensor, o2Tests.get(pid));
            }
            case 0x06: {
                if (pid % 0x20 == 0) return bitmap(mode, pid, new byte[0], monitorResults.keySet());
                List<int[]> records = monitorResults.get(pid);
                if (records == null) return null;
                byte[] out = new byte[1 + records.size() * 9];
                out[0] = 0x46;
                for (int i = 0; i < records.size(); i++) {
                    int[] r = records.get(i);
                    byte[] rec = {(byte) pid, (byte) r[0], (byte) r[1], (byte) (r[2] >> 8), (byte) r[2],
                            (byte) (r[3] >> 8), (byte) r[3], (byte) (r[4] >> 8), (byte) r[4]};
                    System.arraycopy(rec, 0, out, 1 + i * 9, 9);
                }
                return out;
            }
            case 0x08:
                return pid % 0x20 == 0 ? bitmap(mode, pid, new byte[0], onBoardTests)
                        : onBoardTests.contains(pid) ? new byte[]{0x48, (byte) pid, 0, 0, 0, 0, 0} : null;
            case 0x31: {
                int routine = request.length > 3 ? ((request[2] & 0xFF) << 8) | (request[3] & 0xFF) : -1;
                if (!routines.contains(routine)) return negative(mode, 0x31);
                byte[] out = request.clone();
                out[0] = 0x71;
                return out;
            }
            default:
                return negative(mode, 0x11);
        }
    }

    /** Mode 09 answer: [49, type, count, data…]. */
    public byte[] vehicleInfo(int type) {
        List<byte[]> items = new ArrayList<>();
        if (type == 0x00) {
            // types 01 (VIN message count, not offered as a button), 02, 04
            int bits = 1 << 31 | (vin != null ? 1 << 30 : 0) | (calibrationIds.isEmpty() ? 0 : 1 << 28);
            return new byte[]{0x49, 0, 1, (byte) (bits >> 24), 0, 0, 0};
        } else if (type == 0x02) {
            items.add(vin.getBytes());
        } else if (type == 0x04) {
            for (String id : calibrationIds) items.add(Arrays.copyOf(id.getBytes(), 16));
        } else {
            return null;
        }
        int size = 0;
        for (byte[] item : items) size += item.length;
        byte[] out = new byte[3 + size];
        out[0] = 0x49;
        out[1] = (byte) type;
        out[2] = (byte) items.size();
        int pos = 3;
        for (byte[] item : items) {
            System.arraycopy(item, 0, out, pos, item.length);
            pos += item.length;
        }
        return out;
    }

    private Set<Integer> supportedPids() {
        Set<Integer> pids = new HashSet<>(liveData.keySet());
        pids.add(0x01);
        if (o2Sensors != 0) pids.add(0x13);
        return pids;
    }

    private byte[] monitorStatus() {
        int count = storedDtcs.size();
        return new byte[]{(byte) ((count > 0 ? 0x80 : 0) | Math.min(count, 0x7F)), 0x07, (byte) 0xE5, 0x00};
    }

    private byte[] freezeDtc() {
        int dtc = storedDtcs.isEmpty() ? 0 : storedDtcs.get(0);
        return new byte[]{(byte) (dtc >> 8), (byte) dtc};
    }

    /** Support bitmap of ids base+1 … base+0x20; the last bit says a later range has ids. */
    private static byte[] bitmap(int mode, int base, byte[] extra, Set<Integer> ids) {
        long bits = 0;
        for (int id : ids) {
            if (id > base && id <= base + 0x20) bits |= 1L << (base + 0x20 - id);
            if (id > base + 0x20) bits |= 1;
        }
        return value(mode, base, extra, new byte[]{(byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8), (byte) bits});
    }

    private static byte[] value(int mode, int pid, byte[] extra, byte[] data) {
        if (data == null) return null;
        byte[] out = new byte[2 + extra.length + data.length];
        out[0] = (byte) (mode + 0x40);
        out[1] = (byte) pid;
        System.arraycopy(extra, 0, out, 2, extra.length);
        System.arraycopy(data, 0, out, 2 + extra.length, data.length);
        return out;
    }

    private static byte[] negative(int mode, int code) {
        return new byte[]{0x7F, (byte) mode, (byte) code};
    }
}
