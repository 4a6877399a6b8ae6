package com.galtarex.fobd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.utils.ObdUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the OBD jobs rest on, with the tables the app ships. */
public class ObdRulesTest extends AppTestBase {

    private static String value(int id, int... data) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        return ObdUtil.calcDsValue(ObdUtil.getCalcFromTable(id), bytes).getValueString();
    }

    @Test
    public void calcDsValueFormulas() {
        assertEquals("3000", value(0x0C00, 0x2E, 0xE0));           // word scaled: (256A+B)/4
        assertEquals("-40", value(0x0500, 0));                      // byte with offset: A-40
        assertEquals("2.50", value(0x1000, 0x00, 0xFA));            // small values keep two decimals
        assertEquals("On", value(0x0101, 0x83));                    // bit to text
        assertEquals("Off", value(0x0101, 0x03));
        assertEquals("3", value(0x0100, 0x83));                     // low 7 bits
        assertEquals("P0133", value(0x0200, 0x01, 0x33));           // code text
        assertEquals("U0100", value(0x0200, 0xC1, 0x00));
        assertEquals(" ", ObdUtil.calcDsValue(new byte[16], new byte[4]).getValueString());
    }

    @Test
    public void checkSupportDsItemFollowsTheBitmapAndTheTables() {
        ArrayList<Byte> bitmap = ByteUtil.BytesToArrayList(new byte[]{(byte) 0x88, 0x18, 0, 0});  // PIDs 01, 05, 0C, 0D
        ArrayList<String> names = new ArrayList<>();
        for (ObdUtil.DsItem item : ObdUtil.checkSupportDsItem(bitmap, 0x30000, 0)) names.add(item.text + "|" + item.unit);
        assertEquals(Arrays.asList("Stored trouble codes|", "Malfunction indicator lamp|", "Coolant temperature|°C",
                "Engine speed|rpm", "Vehicle speed|km/h"), names);
        assertEquals(1, ObdUtil.checkSupportDsItem(ByteUtil.BytesToArrayList(new byte[]{0x40, 0, 0, 0}), 0x20000, 0).size());
        assertEquals(0, ObdUtil.checkSupportDsItem(ByteUtil.BytesToArrayList(new byte[]{0x40, 0, 0, 0}), 0x30000, 0).size());
    }

    @Test
    public void dtcItemCodesAndBrands() {
        assertEquals("P0133", ObdUtil.DtcItem.intToDtcCode(0x0133));
        assertEquals("C0035", ObdUtil.DtcItem.intToDtcCode(0x4035));
        assertEquals("B1001", ObdUtil.DtcItem.intToDtcCode(0x9001));
        assertEquals("U0100", ObdUtil.DtcItem.intToDtcCode(0xC100));
        ObdUtil.DtcItem generic = new ObdUtil.DtcItem(0x0133, 1);
        assertEquals(2, generic.getAllDtcText().size());
        assertEquals("", generic.getExBrand());
        assertEquals("Volkswagen", generic.getAllDtcText().get(1).strBrand);
        ObdUtil.DtcItem brandOnly = new ObdUtil.DtcItem(0x1234, 2);
        assertEquals("Volkswagen", brandOnly.getExBrand());
        ObdUtil.DtcItem unknown = new ObdUtil.DtcItem(0x0999, 3);
        assertEquals("P0999", unknown.getDtcCode());
        assertEquals(app.getString(R.string.msg_dtc_not_found), unknown.getDtcText());
        assertEquals(2, ObdUtil.bytes2DtcItems(new byte[]{0, 0, 1, 0x33, 0, 0, 0x04, 0x20}, 1).size());
    }

    @Test
    public void splitTextUnit() {
        assertArrayEquals(new String[]{"rpm", "Engine speed"}, ObdUtil.DsItem.splitTextUnit("Engine speed   rpm"));
        assertArrayEquals(new String[]{"", "Engine speed"}, ObdUtil.DsItem.splitTextUnit("Engine speed   "));
        assertArrayEquals(new String[]{"", "Min Max"}, ObdUtil.DsItem.splitTextUnit("Min Max"));
        assertNull(ObdUtil.getCalcFromTable(0x7777));
    }
}
