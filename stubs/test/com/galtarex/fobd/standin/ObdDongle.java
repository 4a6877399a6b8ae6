/*
 * Stand-in for the OBD-II Bluetooth LE dongle (test and start code only): it hooks Robolectric's
 * Bluetooth shadows, advertises, takes the app's GATT connection, reads the framed commands the
 * app writes and answers each from its own state and the EmulatedCar's, in 20-byte notifications.
 */
package com.galtarex.fobd.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galtarex.fobd.feature.ble.request.ota.OTARequest;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

public class ObdDongle {
    public static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final long REPLY_DELAY_MS = 20;

    public final EmulatedCar car = new EmulatedCar();
    public final String address;
    public String name = "FOBD";
    public String serial = "B344A1B2C3D4";
    public String hardwareVersion = "FOBDB344_H2.0";
    public String firmwareVersion = "FOBDB344_V1.0";
    /** Serial of the chip that OTA unlocking uses, 4 bytes. */
    public byte[] chipSerial = {(byte) 0xC5, 0x3E, 0x37, 0x58};
    /** Commands to which the dongle answers with an error status instead. */
    public List<Integer> rejected = new ArrayList<>();
    /** Commands that are not answered at all. */
    public List<Integer> silent = new ArrayList<>();
    /** The link drops after the first 20-byte part of the next answer. */
    public boolean dropMidway;
    /** Every command id received, in order. */
    public final List<Integer> received = new ArrayList<>();

    /** OTA: the image as written, by address, and whether the upgrade was finished. */
    public final TreeMap<Integer, Byte> flash = new TreeMap<>();
    public boolean otaUnlocked;
    public boolean otaDone;
    public final int[][] otaBlocks = {{0x00010000, 0x0001FFFF, 16}, {0x00020000, 0x0002FFFF, 16}};

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public ObdDongle(String address) {
        this.address = address;
    }

    /** Turns Bluetooth on and makes the dongle visible to the app's next scan. */
    public void install(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        // The scan result carries no scan record, so the app can only tell the dongle by the name
        // set on its shadow device; a real Android scan result from an advertising dongle comes
        // with a ScanRecord holding the advertised data.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    /** Switches the adapter as a user would, with the broadcast the shadow does not send. */
    public static void setBluetooth(Context context, boolean on) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(on);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** The dongle drops the link. */
    public void dropLink() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(address);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        incoming.reset();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setGattCallback(new Forwarder());
        main.post(() -> shadow.notifyConnection(address));
    }

    /** Passes the framework's events to the app, taking every written chunk on the way. */
    private class Forwarder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] chunk = c.getValue().clone();
            // A real Android stack calls BluetoothGattCallback methods on a binder thread unless
            // connectGatt was given a Handler. Here the app's write callback is posted to the main
            // looper instead, so it runs only when the test idles that looper.
            main.post(() -> app.onCharacteristicWrite(g, c, status));
            take(chunk);
        }
    }

    private void take(byte[] chunk) {
        incoming.write(chunk, 0, chunk.length);
        byte[] buf = incoming.toByteArray();
        if (buf.length < 9) return;
        int length = ((buf[5] & 0xFF) << 8) | (buf[6] & 0xFF);
        if (buf.length < 7 + length) return;
        incoming.reset();
        int id = ((buf[7] & 0xFF) << 8) | (buf[8] & 0xFF);
        byte[] payload = Arrays.copyOfRange(buf, 9, 7 + length);
        received.add(id);
        if ((buf[0] & 0xFF) != 0x55 || (buf[1] & 0xFF) != 0xAA || buf[2] != 0x01 || (buf[3] & 0xFF) != 0x81
                || buf[4] != checksum(id, payload)) {
            ack(id, 0x04);
            return;
        }
        if (silent.contains(id)) return;
        if (rejected.contains(id)) {
            ack(id, 0x02);
            return;
        }
        byte[] reply = answer(id, payload);
        if (reply == null) {
            ack(id, 0x01);
        } else {
            send(id, reply);
        }
    }

    /** The answer's payload, or null for an error status. */
    private byte[] answer(int id, byte[] p) {
        switch (id) {
            case 0x1106:
                return serial.getBytes();
            case 0x1001:
                return firmwareVersion.getBytes();
            case 0x1002:
                return hardwareVersion.getBytes();
            case 0x8008:
            case 0x8006:
                return new byte[]{0};
            case 0x8005: {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(car.protocol);
                if (car.protocol >= 4 && car.protocol <= 9) {
                    out.write(1);
                    out.write(car.ecuIds.size());
                    for (int ecu : car.ecuIds) {
                        out.write(4);
                        out.write(ecu >> 24);
                        out.write(ecu >> 16);
                        out.write(ecu >> 8);
                        out.write(ecu);
                    }
                }
                return out.toByteArray();
            }
            case 0x800A: {
                int ecu = ((p[0] & 0xFF) << 24) | ((p[1] & 0xFF) << 16) | ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
                if (!car.ecuIds.contains(ecu)) return null;
                return new byte[]{0};
            }
            case 0x8007:
                return group(car.answer(p));
            case 0x800B: {
                List<Integer> codes = p[0] == 3 ? car.storedDtcs : p[0] == 7 ? car.pendingDtcs : car.permanentDtcs;
                byte[] out = new byte[1 + 4 * codes.size()];
                for (int i = 0; i < codes.size(); i++) {
                    out[3 + 4 * i] = (byte) (codes.get(i) >> 8);
                    out[4 + 4 * i] = (byte) (int) codes.get(i);
                }
                return out;
            }
            case 0x800C: {
                byte[] info = car.vehicleInfo(p[1] & 0xFF);
                if (info == null) return null;
                byte[] out = new byte[info.length + 1];
                out[0] = (byte) info.length;
                System.arraycopy(info, 0, out, 1, info.length);
                return out;
            }
            default:
                return ota(id, p);
        }
    }

    /** OBD answer as the dongle groups it: [0][1 group][1 entry][length][answer]; a refusal is an error. */
    private static byte[] group(byte[] obd) {
        if (obd == null || obd[0] == 0x7F) return null;
        byte[] out = new byte[4 + obd.length];
        out[1] = 1;
        out[2] = 1;
        out[3] = (byte) obd.length;
        System.arraycopy(obd, 0, out, 4, obd.length);
        return out;
    }

    private byte[] ota(int id, byte[] p) {
        switch (id) {
            case 4104:
            case 4101:
            case 7949:
            case 7954:
                return new byte[]{0};
            case 7940:
                return chipSerial;
            case 7941:
                otaUnlocked = Arrays.equals(p, encrypted(chipSerial));
                return otaUnlocked ? new byte[]{0} : null;
            case 8160: {
                if (!otaUnlocked) return null;
                byte[] out = new byte[36];
                for (int b = 0; b < 2; b++) {
                    int at = b == 0 ? 2 : 26;
                    int[] block = otaBlocks[b];
                    for (int i = 0; i < 4; i++) {
                        out[at + i] = (byte) (block[0] >> (24 - 8 * i));
                        out[at + 4 + i] = (byte) (block[1] >> (24 - 8 * i));
                    }
                    out[at + 8] = (byte) (block[2] >> 8);
                    out[at + 9] = (byte) block[2];
                }
                return out;
            }
            case 7944: {
                int address = ((p[0] & 0xFF) << 24) | ((p[1] & 0xFF) << 16) | ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
                int length = ((p[4] & 0xFF) << 8) | (p[5] & 0xFF);
                boolean inBlock = false;
                for (int[] block : otaBlocks) {
                    inBlock |= address >= block[0] && address + length - 1 <= block[1];
                }
                if (!otaUnlocked || !inBlock || length != p.length - 6) return null;
                for (int i = 0; i < length; i++) flash.put(address + i, p[6 + i]);
                return new byte[]{0};
            }
            case 4102:
                otaDone = otaUnlocked;
                return otaDone ? new byte[]{0} : null;
            default:
                return null;
        }
    }

    /** The unlock answer the app must give: OTARequest's own encryption of the chip serial. */
    private static byte[] encrypted(byte[] serial) {
        try {
            Method encrypt = OTARequest.class.getDeclaredMethod("encrypt", byte[].class);
            encrypt.setAccessible(true);
            return (byte[]) encrypt.invoke(null, (Object) serial);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An ack frame 0x7F00 for the command; status 8 means still running. */
    public void ack(int id, int status) {
        send(0x7F00, new byte[]{(byte) (id >> 8), (byte) id, (byte) status});
    }

    /**
     * Frames an answer (55 AA 81 01, checksum, length, id, payload) and notifies it in 20-byte
     * parts, REPLY_DELAY_MS after the request as a real link takes time.
     */
    public void send(int id, byte[] payload) {
        int length = payload.length + 2;
        byte[] frame = new byte[7 + length];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) 0x81;
        frame[3] = 0x01;
        frame[4] = checksum(id, payload);
        frame[5] = (byte) (length >> 8);
        frame[6] = (byte) length;
        frame[7] = (byte) (id >> 8);
        frame[8] = (byte) id;
        System.arraycopy(payload, 0, frame, 9, payload.length);
        for (int at = 0; at < frame.length; at += 20) {
            if (dropMidway && at > 0) {
                dropMidway = false;
                main.postDelayed(this::dropLink, REPLY_DELAY_MS);
                break;
            }
            byte[] part = Arrays.copyOfRange(frame, at, Math.min(at + 20, frame.length));
            // A real stack notifies on a binder thread as the data arrives. Here each 20-byte part
            // reaches the app on the main looper after REPLY_DELAY_MS of looper time. All parts of
            // one frame fall due at the same moment and run in the order they were posted.
            main.postDelayed(() -> {
                characteristic.setValue(part);
                app.onCharacteristicChanged(gatt, characteristic, part);
            }, REPLY_DELAY_MS);
        }
    }

    /** Sum of the payload XOR the id, rotated left in 16 bits by the length mod 16; its low byte. */
    static byte checksum(int id, byte[] payload) {
        int sum = 0;
        for (byte b : payload) sum = (sum + (b & 0xFF)) & 0xFFFF;
        int cs = (sum ^ id) & 0xFFFF;
        int shift = ((payload.length + 2) & 0xFF) % 16;
        return (byte) ((cs << shift) | (cs >> (16 - shift)));
    }
}
