package com.galtarex.fobd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galtarex.fobd.feature.device.DeviceManager;
import com.galtarex.fobd.feature.main.MainActivity;

import org.junit.Test;

public class ConnectTest extends AppTestBase {

    @Test
    public void connectsToTheDongleAndShowsTheMainButtons() {
        MainActivity main = startConnected();
        assertEquals(View.GONE, main.findViewById(R.id.txtWaitConn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cbtObd).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cbtRst).getVisibility());
        assertEquals(dongle.address, MyConstants.globalSet.matchBtMac);
        assertEquals("B344", MyConstants.globalSet.hardWareModel);
        assertTrue(dongle.received.contains(0x1106));
    }
}
