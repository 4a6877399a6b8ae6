package com.galtarex.fobd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.galtarex.fobd.feature.ble.BLECommand;
import com.galtarex.fobd.feature.ble.SendReceiveUtil;
import com.galtarex.fobd.feature.ble.request.SendReceiveRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseRequest;
import com.galtarex.fobd.feature.ble.request.base.BaseResult;
import com.galtarex.fobd.feature.ble.request.base.RequestFail;
import com.galtarex.fobd.feature.device.DeviceManager;
import com.galtarex.fobd.feature.main.MainActivity;
import com.galtarex.fobd.standin.ObdDongle;

import org.junit.Test;

public class ConnectTest extends AppTestBase {

    @Test
    public void connectsToTheDongleAndShowsTheMainButtons() {
        // startConnected returns only after DeviceManager reports the connected status, so the
        // views checked below already show the connected layout.
        MainActivity main = startConnected();
        assertEquals(View.GONE, main.findViewById(R.id.txtWaitConn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cbtObd).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cbtRst).getVisibility());
        // A successful connection stores the dongle's address as the paired MAC and its hardware
        // model in MyConstants.globalSet.
        assertEquals(dongle.address, MyConstants.globalSet.matchBtMac);
        assertEquals("B344", MyConstants.globalSet.hardWareModel);
        assertEquals(R.mipmap.bt_connect, shadowOf(((ImageView) main.findViewById(R.id.ivBT)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusesAnUnsupportedModelAndSkipShowsTheButtons() {
        // With this serial the app sends 0x1106 and then drops the link, as the wait condition
        // below requires.
        dongle.serial = "X999000";
        MainActivity main = startMain();
        waitFor(() -> dongle.received.contains(0x1106) && !dongle.isConnected());
        // An idle of 11 seconds gives any retry timer time to fire; a single received command
        // afterwards shows that the app asked once and then stopped.
        idle(11000);
        assertEquals(1, dongle.received.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtWaitConn).getVisibility());
        // Skip lets the user go on without a dongle: the button hides itself and the settings
        // button appears.
        main.findViewById(R.id.btnSkip).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.btnSkip).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cbtSet).getVisibility());
    }

    @Test
    public void refusesAShortSerial() {
        // A three-character serial is refused, so no pairing is saved and matchBtMac keeps its
        // "--".
        dongle.serial = "B34";
        startMain();
        waitFor(() -> dongle.received.contains(0x1106) && !dongle.isConnected());
        assertEquals("--", MyConstants.globalSet.matchBtMac);
    }

    @Test
    public void passesOverADongleWithAnotherMacToThePairedOne() {
        // A second dongle is installed and its address is made the paired MAC, so the app has to
        // pass over the default dongle and never send it a command.
        ObdDongle paired = new ObdDongle("66:55:44:33:22:11");
        paired.install(app);
        MyConstants.globalSet.matchBtMac = paired.address;
        startConnected();
        assertTrue(dongle.received.isEmpty());
        assertTrue(paired.isConnected());
    }

    @Test
    public void thePairedDongleIsConnectedAgainWhenTheLinkDropsWhileItsSerialIsAsked() {
        MyConstants.globalSet.matchBtMac = dongle.address;
        // Leaving 0x1106 unanswered keeps the app waiting in the middle of its handshake when the
        // link drops.
        dongle.silent.add(0x1106);
        MainActivity main = startMain();
        waitFor(() -> dongle.received.contains(0x1106));
        // Silence is lifted before the drop so that the reconnect's handshake gets its answers.
        dongle.silent.clear();
        dongle.dropLink();
        // Ten seconds let the app notice the lost link and give up before the dongle is installed
        // again and the icon is tapped.
        idle(10000);
        dongle.install(app);
        main.findViewById(R.id.ivBT).performClick();
        waitFor(() -> DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECTED);
    }

    @Test
    public void bluetoothOffAndOnAgainReconnects() {
        MainActivity main = startConnected();
        ImageView bt = main.findViewById(R.id.ivBT);
        dongle.dropLink();
        // Switching Bluetooth off must move DeviceManager to BLE_INVALID and show the unusable
        // icon.
        ObdDongle.setBluetooth(app, false);
        idle(100);
        assertEquals(DeviceManager.BLE_INVALID, DeviceManager.getInstance().getBleStatus());
        assertEquals(R.mipmap.bt_unusable, shadowOf(bt.getDrawable()).getCreatedFromResId());
        // While Bluetooth is off, a tap on the icon asks the system to enable it through the
        // REQUEST_ENABLE action instead of scanning.
        bt.performClick();
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", nextStarted().getAction());

        dongle.install(app);
        // Switching Bluetooth back on reconnects without any tap.
        ObdDongle.setBluetooth(app, true);
        waitFor(() -> DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECTED);
        assertEquals(R.mipmap.bt_connect, shadowOf(bt.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTapOnTheIconWhileDisconnectedScansAgain() {
        MainActivity main = startConnected();
        dongle.dropLink();
        // After a drop, ten idle seconds end in BLE_CONNECT_FAIL; a tap then starts a new scan,
        // which finds the reinstalled dongle.
        idle(10000);
        assertEquals(DeviceManager.BLE_CONNECT_FAIL, DeviceManager.getInstance().getBleStatus());
        dongle.install(app);
        main.findViewById(R.id.ivBT).performClick();
        waitFor(() -> DeviceManager.getInstance().getBleStatus() == DeviceManager.BLE_CONNECTED);
    }

    @Test
    public void aReplyCutByADroppedLinkIsNotJoinedToTheNextOne() {
        MainActivity main = startConnected();
        // dropMidway makes the dongle cut its reply to the next request partway through; this
        // request's own outcome is ignored.
        dongle.dropMidway = true;
        send(0x1001, null);
        idle(10000);
        dongle.install(app);
        main.findViewById(R.id.ivBT).performClick();
        idle(1000);
        // If the leftover half reply were joined to the new reply, the handshake would fail to
        // parse, so still being connected one second after the tap shows that the partial bytes
        // were dropped.
        assertEquals(DeviceManager.BLE_CONNECTED, DeviceManager.getInstance().getBleStatus());
    }

    /** Result of one request sent through SendReceiveUtil. */
    static class Outcome {
        /**
         * Set only by onSuccess; it stays null while the request is pending or if it failed.
         */
        byte[] payload;
        /**
         * Set only by onFail, with the RequestFail code or the code from the dongle's error ack.
         */
        Integer error;
    }

    /**
     * Returns at once with an empty Outcome that the callback fills in later, so callers idle
     * before they check it.
     */
    static Outcome send(int cmd, byte[] payload) {
        final Outcome outcome = new Outcome();
        SendReceiveUtil.sendReceiveCommand(cmd, payload, new SendReceiveUtil.SendReceiveCallback() {
            @Override
            public void onSuccess(BaseRequest request, SendReceiveRequest.Result result) {
                outcome.payload = result.responsePayloadData;
            }

            @Override
            public void onFail(BaseRequest request, int errorCode, String error, @Nullable BaseResult result) {
                outcome.error = errorCode;
            }
        });
        return outcome;
    }

    @Test
    public void anAckWhileRunningRestartsTheTimeoutAndAnErrorAckFails() {
        startConnected();
        // Silence on 0x8007 means that only the explicit ack and send below answer this request.
        dongle.silent.add(0x8007);
        Outcome running = send(0x8007, new byte[]{1, 0x0D});
        idle(4000);
        dongle.ack(0x8007, 8);
        // Four seconds plus four seconds pass the five-second timeout shown in
        // aRequestWithoutAnswerTimesOut, so no error here shows that the ack restarted the timer.
        idle(4000);
        assertNull(running.error);
        // The final reply's seventh byte, 60, arrives unchanged at payload[6].
        dongle.send(0x8007, new byte[]{0, 1, 1, 3, 0x41, 0x0D, 60});
        idle(100);
        assertEquals(60, running.payload[6]);

        // The dongle answers 0x1001 with an error ack, and the request fails with code 2 instead
        // of waiting for the timeout.
        dongle.rejected.add(0x1001);
        Outcome rejected = send(0x1001, null);
        idle(500);
        assertEquals(Integer.valueOf(2), rejected.error);
    }

    @Test
    public void aRequestWithoutAnswerTimesOut() {
        startConnected();
        dongle.silent.add(0x1002);
        Outcome outcome = send(0x1002, null);
        // Still pending at 4.9 seconds and failed by 5.1 seconds, so the timeout falls between the
        // two.
        idle(4900);
        assertNull(outcome.error);
        idle(200);
        assertEquals(Integer.valueOf(RequestFail.BLE_TIME_OUT), outcome.error);
    }

    @Test
    public void requestsWhileDisconnectedFail() {
        // Bluetooth is off before MainActivity starts, so there is never a link; both queued
        // requests fail with BLE_DISCONNECTED, and neither reaches the dongle.
        ObdDongle.setBluetooth(app, false);
        startMain();
        Outcome first = send(0x1001, null);
        Outcome second = send(0x1002, null);
        idle(100);
        assertEquals(Integer.valueOf(RequestFail.BLE_DISCONNECTED), first.error);
        assertEquals(Integer.valueOf(RequestFail.BLE_DISCONNECTED), second.error);
        assertTrue(dongle.received.isEmpty());
    }

    @Test
    public void formatBytes3DReadsGroupsAndRejectsShortInput() {
        // The assertions read this layout: the leading 6 is outside the groups, index 1 holds the
        // group count (2), each group starts with an item count and each item with its length, so
        // group 1 holds one item of length 1 (0x33) and one of length 3.
        byte[] payload = {6, 2, 1, 2, 0x11, 0x22, 2, 1, 0x33, 3, 0x44, 0x55, 0x66};
        byte[][][] groups = BLECommand.formatBytes3D(payload, 1);
        assertEquals(2, groups.length);
        assertArrayEquals(new byte[]{0x11, 0x22}, groups[0][0]);
        assertArrayEquals(new byte[]{0x33}, groups[1][0]);
        assertArrayEquals(new byte[]{0x44, 0x55, 0x66}, groups[1][1]);
        // One group with one item of length 4 has only one data byte left, so the parse returns
        // null instead of a short array.
        assertNull(BLECommand.formatBytes3D(new byte[]{6, 1, 1, 4, 0x11}, 1));
        assertFalse(BLECommand.isCommandBeginBytes(new byte[]{0x55, (byte) 0xAA, 1, (byte) 0x81}));
    }
}
