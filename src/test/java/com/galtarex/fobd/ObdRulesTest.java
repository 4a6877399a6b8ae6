/*
 * Checks ObdUtil's value formulas, the DTC code encoding and text lookup, and the splitting of
 * item text and unit, all against the lookup tables the app ships. Extending AppTestBase gives the
 * tests the application context that the text lookups read their strings from.
 */
package com.galtarex.fobd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtarex.fobd.utils.ObdUtil;

import org.junit.Test;

/** The rules the OBD jobs rest on, with the tables the app ships. */
public class ObdRulesTest extends AppTestBase {

    /**
     * Pads the data to four bytes, so unused bytes read as zero, then looks up the formula for the
     * id and formats the result; for example, value(0x0500, 0) gives 0 - 40 = "-40".
     */
    private static String value(int id, int... data) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        return ObdUtil.calcDsValue(ObdUtil.getCalcFromTable(id), bytes).getValueString();
    }

    @Test
    public void calcDsValueFormulas() {
        // 0x2E = 46 and 0xE0 = 224, so (256 × 46 + 224) / 4 = 12000 / 4 = 3000.
        assertEquals("3000", value(0x0C00, 0x2E, 0xE0));           // word scaled: (256A+B)/4
        assertEquals("-40", value(0x0500, 0));                      // byte with offset: A-40
        assertEquals("2.50", value(0x1000, 0x00, 0xFA));            // small values keep two decimals
        // 0x83 and 0x03 differ only in bit 7, which selects On or Off, while 0x83 & 0x7F = 3 gives
        // the value below.
        assertEquals("On", value(0x0101, 0x83));                    // bit to text
        assertEquals("Off", value(0x0101, 0x03));
        assertEquals("3", value(0x0100, 0x83));                     // low 7 bits
        assertEquals("P0133", value(0x0200, 0x01, 0x33));           // code text
        assertEquals(" ", ObdUtil.calcDsValue(new byte[16], new byte[4]).getValueString());
    }

    @Test
    public void dtcItemCodesAndTheNotFoundText() {
        // The top two bits select the letter (00 P, 01 C, 10 B, 11 U) and the other 14 bits print
        // as four hex digits, so 0x9001 gives B and 0x1001.
        assertEquals("P0133", ObdUtil.DtcItem.intToDtcCode(0x0133));
        assertEquals("C0035", ObdUtil.DtcItem.intToDtcCode(0x4035));
        assertEquals("B1001", ObdUtil.DtcItem.intToDtcCode(0x9001));
        assertEquals("U0100", ObdUtil.DtcItem.intToDtcCode(0xC100));
        // A code that is missing from the table still formats, but its text falls back to
        // msg_dtc_not_found.
        ObdUtil.DtcItem unknown = new ObdUtil.DtcItem(0x0999, 3);
        assertEquals("P0999", unknown.getDtcCode());
        assertEquals(app.getString(R.string.msg_dtc_not_found), unknown.getDtcText());
    }

    @Test
    public void splitTextUnit() {
        // The result is unit first, then text, split at a run of spaces; trailing spaces give an
        // empty unit, and a single space does not split.
        assertArrayEquals(new String[]{"rpm", "Engine speed"}, ObdUtil.DsItem.splitTextUnit("Engine speed   rpm"));
        assertArrayEquals(new String[]{"", "Engine speed"}, ObdUtil.DsItem.splitTextUnit("Engine speed   "));
        assertArrayEquals(new String[]{"", "Min Max"}, ObdUtil.DsItem.splitTextUnit("Min Max"));
        // An id that has no table entry gives null.
        assertNull(ObdUtil.getCalcFromTable(0x7777));
    }
}
