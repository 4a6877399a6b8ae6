/*
 * Turns raw OBD diagnostic bytes into displayable data-stream items and fault codes, using three
 * lookup tables. The tables are read from text assets on first use and kept in static hash maps:
 * formulas from DSCALC.TXT, and texts and fault-code descriptions opened through MyFileUtils.
 * checkSupportDsItem walks a support bitmap and builds a DsItem for each id that has both a
 * formula and a text. calcDsValue applies one such formula to up to four data bytes and returns a
 * DsBean. bytes2DtcItems splits a buffer into 4-byte codes and wraps each code in a DtcItem that
 * carries every matching description.
 */
package com.galtarex.fobd.utils;

import android.content.res.AssetManager;

import com.galtarex.fobd.MyApplication;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Title		: ObdUtil.java
 * Description	: Obd 数据处理类
 */
public class ObdUtil {
    /**
     * 诊断支持项目
     */
    public static class DsItem implements Serializable {
        public int id;            //ID
        public byte[] calc;        //计算公式
        public String text;        //文字描述
        public String unit;        //单位

        public float f;        //解析后的数值
        public String val;        //值

        /**
         * 构造Item,初始化
         *
         * @param id ID
         */
        public DsItem(int id) {
            this.id = id;
            // Sixteen bytes matches the length of every formula row stored by getCalcFromTable.
            this.calc = new byte[16];
            this.text = "";
            this.unit = "";
        }

        /**
         * 根据ID创建
         *
         * @param id       ID
         * @param textBase 文字说明基数
         * @param calcBase 计算公式基数
         */
        public static DsItem createDsItem(int id, int textBase, int calcBase) {
            // Both lookups put the base in the high bits and the low 16 bits of the id below them,
            // so id 0x0105 with a base of 0x20000 gives key 0x20105.
            DsItem item = new DsItem(id);

            //取DS计算公式表数据
            item.calc = getCalcFromTable(calcBase | (0xFFFF & id));

            //取文字说明表数据
            String strBuf = getStrFromTable((0xFFFF & id) | textBase);
            // Null tells checkSupportDsItem to drop this id, because either its formula or its
            // text is not in the tables.
            if (item.calc == null || strBuf == null) return null;

            // The unit is what follows the last run of three spaces; for example, "Engine speed
            // rpm" gives unit "rpm" and text "Engine speed".
            String[] parts = splitTextUnit(strBuf);
            item.unit = parts[0];
            item.text = parts[1];

            return item;
        }

        /**
         * 分离字符串：文字和单位
         *
         * @param strall 全字符串
         * @return 分离后字符串
         */
        public static String[] splitTextUnit(String strall) {
            String[] parts = new String[2];

            int spaceIndex = strall.lastIndexOf("   ");
            // If there are no three spaces (-1), the run starts the string (0), or it ends the
            // string, the whole trimmed string is the text and the unit is empty.
            if (spaceIndex == strall.length() - 3 || spaceIndex <= 0) {
                parts[0] = "";
                parts[1] = strall.trim();
            } else {
                // Only the text is trimmed, so any space after the run stays in the unit.
                parts[0] = strall.substring(spaceIndex + 3);
                parts[1] = strall.substring(0, spaceIndex).trim();
            }

            return parts;
        }
    }

    /**
     * 获取数据流信息的说明
     */
    public static class DsBean implements Serializable {
        public int dsID;
        public float dsData;
        private String dsValue;

        public String getValueString() {
            // An empty dsValue means the formula produced no text, and a null one that its text
            // is missing from the table, so the number is formatted. Above 10 in magnitude it is
            // rounded, so 12.6 gives "13"; otherwise it gets two decimals with trailing zeros
            // trimmed.
            if (dsValue == null || dsValue.equals("")) {
                float value = Math.abs(dsData);
                if (value > 10) {
                    return String.format("%d", Math.round(dsData));
                } else {
                    String strData = String.format("%.2f", dsData);
                    return MyStringUtils.trimDecimalZero(strData);
                }
            } else {
                return dsValue;
            }
        }
    }

    /**
     * 故障码Item
     */
    public static class DtcItem implements Serializable {
        /**
         * Indexed by the top two bits of the 16-bit code, so the index is always in 0 to 3.
         */
        private static String[] DTC_CODE_HEAD = {"P", "C", "B", "U"};

        private ArrayList<DtcBean> dtcContent;    //所有故障码内容
        private int dtcStatus;            //状态

        /**
         * 构造，从故障码初始化
         *
         * @param dtc    整型故障码
         * @param status 故障码状态
         */
        public DtcItem(int dtc, int status) {
            //取故障码说明数据
            dtcContent = searchDtcContent(dtc);
            // searchDtcContent returns a new list and never null. A code with no description gets
            // one placeholder entry, so the get(0) calls in the getters always find an element.
            if (dtcContent.isEmpty()) {
                DtcBean content = new DtcBean();
                content.strCode = intToDtcCode(dtc);
                content.strContent = MyApplication.getInstance().getResources().getString(R.string.msg_dtc_not_found);
                content.strBrand = "";
                dtcContent.add(content);
            }
            this.dtcStatus = status;
        }

        /**
         * 取故障码所有Brand的文字说明
         *
         * @return 所有文字说明
         */
        public ArrayList<DtcBean> getAllDtcText() {
            return dtcContent;
        }

        /**
         * 取非Generic Brand的文字说明
         *
         * @return 文字说明
         */
        public String getExBrand() {
            // The first entry has the lowest brand index, so an entry stored with no brand (index
            // 0) comes first and gives an empty string.
            return dtcContent.get(0).strBrand;
        }

        /**
         * 整型故障码转文字形式：P1234
         *
         * @param dtc 整型故障码
         * @return 文字说明
         */
        public static String intToDtcCode(int dtc) {
            // Masking with 0xC000 ignores every bit above 15. For example, 0x4123 gives letter
            // "C", and ByteUtil renders the low 14 bits, 0x0123, as hex.
            String strCode = DTC_CODE_HEAD[(dtc & 0xC000) >> 14];
            String strDtcHex = ByteUtil.bytesToHexString(ByteUtil.intTo2Bytes(dtc & 0x3FFF));
            return strCode + strDtcHex;
        }

        public String getDtcCode() {
            return dtcContent.get(0).strCode;
        }

        public String getDtcText() {
            return dtcContent.get(0).strContent;
        }

        public int getDtcStatus() {
            return dtcStatus;
        }
    }

    /**
     * 故障码类
     */
    public static class DtcBean implements Serializable {
        public String strCode;        //故障码
        public String strBrand;    //Brand
        public String strContent;    //故障码说明
    }

    /**
     * 故障码状态
     */
    public final static int DTC_STATUS_ALL = 0;
    /**
     * The values 0 to 3 double as indexes into DTC_STATUS_ID, whose order matches them.
     */
    public final static int DTC_STATUS_CURRENT = 1;
    public final static int DTC_STATUS_HISTORY = 2;
    public final static int DTC_STATUS_FOREVER = 3;

    /**
     * OBD 协议
     */
    public static final String[] OBD_PROTOCOL_TYPE = {"---",
            "SAE-J1850-PWM", "SAE-J1850-VPW",
            "ISO-9141-2", "ISO-14230-Slow", "ISO-14230-Fast",
            "ISO-15765-11Bit-500K", "ISO-15765-29Bit-500K",
            "ISO-15765-11Bit-250K", "ISO-15765-29Bit-250K",
    };

    /**
     * 故障码状态文字资源
     */
    public static final int[] DTC_STATUS_ID = {R.string.status_all, R.string.status_current,
            R.string.status_history, R.string.status_forever,
    };

    /**
     * 取可用的DS
     *
     * @param bufDs     DS数据
     * @param textBase  DS数据文字说明基数
     * @param calcBase  DS数据计算基数
     * @return 可用的DS
     */
    public static ArrayList<DsItem> checkSupportDsItem(ArrayList<Byte> bufDs, int textBase, int calcBase) {
        //判断是否扩展DS
        int bExDS = ((bufDs.get(3) & 0x08) > 0) ? 1 : 0;

        //辨别扩展格式的DSxxxx处理方式
        ArrayList<DsItem> dsItemList = new ArrayList<>();
        // bufDs must hold at least four entries because of the get(3) above. Bits are numbered
        // from 1, starting at the top bit of byte 0, so the extended flag 0x08 of byte 3 is itself
        // support bit 29.
        int dsIndex = 0;    //从1开始的位序号
        // At most ten bytes are read, which covers support bits 1 to 80.
        for (int bytes = 0; bytes < 10 && bytes < bufDs.size(); bytes++) {
            byte bByte = bufDs.get(bytes);
            for (int bits = 0x80; bits > 0; bits = bits >> 1) {
                dsIndex++;
                // The sign of bByte does not matter, because every mask here lies within the low
                // eight bits.
                if ((bByte & bits) > 0) {
                    // The bit number becomes the high byte of the id; for example, bit 12 gives
                    // 0x0C00.
                    int idHigh = dsIndex << 8;
                    int max = 2;
                    // Bits 1 and 65 expand to 26 sub-ids, bits 6 to 9 expand to one sub-id when
                    // the extended flag is clear, and every other bit expands to two. For example,
                    // bit 3 gives 0x0300 and 0x0301.
                    if (dsIndex == 1 || dsIndex == 65) {
                        max = 26;
                    } else if (dsIndex >= 6 && dsIndex <= 9 && bExDS == 0) {
                        max = 1;
                    }
                    for (int idLow = 0; idLow != max; ++idLow) {
                        int id;
                        //扩展DS在以下范围内低字节偏移2
                        if (((dsIndex >= 20 && dsIndex <= 27) || (dsIndex >= 36 && dsIndex <= 43)
                                || (dsIndex >= 52 && dsIndex <= 59)) && (bExDS != 0)) {
                            // In extended format, bits 20 to 27, 36 to 43 and 52 to 59 start at
                            // low byte 2, so bit 20 gives 0x1402 and 0x1403.
                            id = idHigh + idLow + 2;
                        } else {
                            id = idHigh + idLow;
                        }
                        DsItem dsItem = DsItem.createDsItem(id, textBase, calcBase);
                        if (null != dsItem) dsItemList.add(dsItem);
                    }
                }
            }
        }

        return dsItemList;
    }

    /**
     * Maps an Integer id to a 16-byte formula. It is filled once by getCalcFromTable.
     */
    private static HashMap mCalcTable = new HashMap();

    /**
     * 自DSCALC.TXT取DS计算公式
     *
     * @param desID DS ID
     * @return 计算公式
     */
    public static byte[] getCalcFromTable(int desID) {
        // The table loads only while the map is empty, so an asset with no valid rows is read
        // again on every call.
        if (mCalcTable.isEmpty()) {
            try {
                AssetManager am = MyApplication.getInstance().getBaseContext().getAssets();
                BufferedReader cr = new BufferedReader(new InputStreamReader(am.open("DSCALC.TXT")));
                String str;
                while ((str = cr.readLine()) != null) {
                    // Lines shorter than ten characters and lines starting with "//" are skipped.
                    if (str.length() < 10) continue;

                    String comment = str.substring(0, 2);
                    if (comment.equals("//")) continue;

                    int tabIndex = str.indexOf("\t");
                    // The key before the first tab must be 6 to 12 characters long.
                    if (tabIndex < 6 || tabIndex > 12) continue;

                    String[] parts = str.split("\t", 2);
                    // Only the characters after the first two of the key are checked as hex.
                    if (!ByteUtil.isHexadecimal(parts[0].substring(2))) continue;

                    int id = ByteUtil.hexStringToInt(parts[0]);

                    byte[] rb = new byte[16];
                    int index = 0;
                    // Long.decode accepts decimal, "0x" and "#" forms, and byteValue keeps the low
                    // 8 bits, so "0x1FF" stores 0xFF.
                    String[] strParts = parts[1].split(",");
                    for (String p : strParts) {
                        rb[index++] = Long.decode(p).byteValue();
                        // At most 16 values are stored; any further values on the line are
                        // ignored.
                        if (index > 15) break;
                    }
                    mCalcTable.put(id, rb);
                }
                cr.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // A bad number ends the whole load. The rows already stored stay, and because the
                // map is then non-empty, the load is not retried.
                e.printStackTrace();
            }
        }

        // Returns null for an unknown id. If a key appears twice, the later row has overwritten
        // the earlier one.
        if (mCalcTable.containsKey(desID)) return (byte[]) mCalcTable.get(desID);
        return null;
    }

    /**
     * Keys are 32-bit ids whose bits 16 and up hold a brand index; each key maps to one DtcBean.
     */
    private static HashMap mDtcTextBase = new HashMap();

    /**
     * 自CODE.TXT取All故障码文字说明
     *
     * @param bufDTC 整型故障码
     * @return 文字说明
     */
    public static ArrayList<DtcBean> searchDtcContent(int bufDTC) {
        //把故障码说明全部转入HASH表中
        if (mDtcTextBase.isEmpty()) {
            try {
                BufferedReader cr = MyFileUtils.openAssertLanFile("CODE.TXT");
                String str;
                while ((str = cr.readLine()) != null) {
                    if (str.length() < 10) continue;

                    String comment = str.substring(0, 2);
                    if (comment.equals("//")) continue;

                    int tabIndex = str.indexOf("\t");
                    if (tabIndex < 6 || tabIndex > 12) continue;

                    String[] parts = str.split("\t", 2);
                    // The key may be written with or without a "0X" prefix in either case.
                    if (parts[0].substring(0, 2).toUpperCase().equals("0X")) {
                        if (!ByteUtil.isHexadecimal(parts[0].substring(2))) continue;
                    } else {
                        if (!ByteUtil.isHexadecimal(parts[0])) continue;
                    }

                    // A dot at position 4 to 9 splits the line into the code shown and its
                    // description; for example, "P0123.Text" gives code "P0123". Otherwise the
                    // code is generated from the key.
                    int maxIndex = parts[1].indexOf(".");
                    if (maxIndex > 3 && maxIndex < 10) {
                        parts = parts[1].split("\\.", 2);
                    } else {
                        parts = new String[]{DtcItem.intToDtcCode(ByteUtil.hexStringToInt(str.substring(0, tabIndex))), parts[1]};
                    }

                    DtcBean content = new DtcBean();
                    content.strCode = parts[0];
                    // Literal backslash-n sequences in the asset become real line breaks.
                    content.strContent = parts[1].replace("\\n", "\n");

                    int id = ByteUtil.hexStringToInt(str.substring(0, tabIndex));
                    // maxIndex is reused to hold the brand index. The brand name comes from text
                    // key 0x40000000 | (index + 1), so index 2 reads 0x40000003, and this may load
                    // the text table as well.
                    maxIndex = (id >> 16);
                    if (maxIndex > 0) {
                        content.strBrand = getStrFromTable(0x40000000 | (maxIndex + 1));
                    } else {
                        content.strBrand = "";
                    }

                    mDtcTextBase.put(id, content);
                }
                cr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //查找故障码文字说明
        ArrayList<DtcBean> result = new ArrayList<>();
        // Probes brand indexes 0 to 0x3F, so the results are ordered by brand. For code 0x0123,
        // the keys probed run from 0x00000123 to 0x003F0123, which assumes the code fits in 16
        // bits.
        for (int i = 0; i < 0x40; i++) {
            int id = (i << 16) | bufDTC;
            if (mDtcTextBase.containsKey(id))
                result.add((DtcBean) mDtcTextBase.get(id));
        }

        return result;
    }

    /**
     * Maps an Integer id to the raw rest of its line after the first tab.
     */
    private static HashMap mTextTable = new HashMap();

    /**
     * 自Text.TXT取文字说明表数据
     *
     * @param desID ID
     */
    public static String getStrFromTable(int desID) {
        // Rows are filtered with the same rules as the formula table.
        if (mTextTable.isEmpty()) {
            try {
                BufferedReader cr = MyFileUtils.openAssertLanFile("Text.TXT");
                String str;
                while ((str = cr.readLine()) != null) {
                    if (str.length() < 10) continue;

                    String comment = str.substring(0, 2);
                    if (comment.equals("//")) continue;

                    int tabIndex = str.indexOf("\t");
                    if (tabIndex < 6 || tabIndex > 12) continue;

                    String[] parts = str.split("\t", 2);
                    if (!ByteUtil.isHexadecimal(parts[0].substring(2))) continue;

                    int id = ByteUtil.hexStringToInt(parts[0]);
                    mTextTable.put(id, parts[1]);
                }
                cr.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mTextTable.containsKey(desID))
            return (String) mTextTable.get(desID);
        // Null here reaches DsBean as a null value, and getValueString then formats the number.
        return null;
    }

    /**
     * 计算DS值
     *
     * @param calc 计算公式
     * @param data DS数据
     * @return DS值
     */
    public static DsBean calcDsValue(byte[] calc, byte[] data) {
        String bDsVal = "";
        float bDsVar = 0.0f;

        // The data bytes land at positions 5 to 8, so calc[1] = 5 addresses data[0]. data must
        // hold at least four bytes.
        byte[] bData = new byte[16];

        for (int index = 0; index < 4; index++) {
            bData[5 + index] = data[index];
        }
        int shiftA = calc[1];
        int bTmp = bData[shiftA] & 0xFF;
        // Big-endian word from the selected byte and the next one; for example, offset 5 gives
        // data[0] << 8 | data[1].
        int wTmp = ((bData[shiftA] & 0xFF) << 8) | (bData[shiftA + 1] & 0xFF);
        int equalA = calc[0] & 0xFF;
        switch (equalA) {
            case 1: {
                // If the byte masked by calc[2] is non-zero, text id calc[3] is chosen, otherwise
                // calc[4]. For example, mask 0x04 and byte 0x06 choose calc[3].
                bTmp = (calc[2] & bTmp) > 0 ? calc[3] : calc[4];
                // Undoes the sign extension of the byte read from calc.
                bTmp &= 0xFF;
                bDsVal = getStrFromTable(bTmp);
                bDsVar = bTmp;
                break;
            }
            case 2: {
                bDsVar = bData[shiftA] & 0xFF;
                break;
            }
            case 3: {
                bDsVar = (wTmp & 0xFFFF);
                break;
            }
            case 4: {
                int i;
                for (i = 0; i < 8; i++) {
                    // Finds the lowest set bit; for example, 0x0C gives i = 2 and text id calc[4].
                    // A zero byte leaves i = 8, which reads calc[10].
                    if (((1 << i) & bTmp) > 0) break;
                }
                bTmp = calc[2 + i] & 0xFF;
                bDsVal = getStrFromTable(bTmp);
                bDsVar = bTmp;
                break;
            }
            case 5: {
                float fga = calc[2] & 0xFF;
                float fgb = calc[3] & 0xFF;
                // The division is done in float, so a zero divisor gives infinity or NaN instead
                // of throwing.
                bDsVar = fga * bTmp / fgb;
                break;
            }
            case 6: {
                int bga = bData[shiftA] & 0xFF;
                int bgb = calc[2] & 0xFF;
                int bgc = calc[3] & 0xFF;
                int bgd = calc[4] & 0xFF;
                // Offset, then scale, in float; for example, byte 80 with offset 40, factor 1 and
                // divisor 1 gives 40.
                bDsVar = (float) (bga - bgb) * bgc / bgd;
                break;
            }
            case 7: {
                int wga = wTmp;
                int wgb = calc[2] & 0xFF;
                int wgc = calc[3] & 0xFF;
                int wgd = calc[4] & 0xFF;
                // Integer arithmetic truncates before the result becomes a float, so with divisor
                // 4, both 1000 and 1001 give 250. A zero divisor throws ArithmeticException.
                bDsVar = (wga - wgb) * wgc / wgd;
                break;
            }
            case 8: {
                float fga = wTmp & 0xFFFF;
                // Both the offset and the divisor are 16-bit values formed from pairs of formula
                // bytes.
                float fgb = ((calc[2] & 0xFF) << 8) | (calc[3] & 0xFF);
                float fgc = calc[4] & 0xFF;
                float fgd = ((calc[5] & 0xFF) << 8) | (calc[6] & 0xFF);
                fga = fga - fgb;
                fga = fga * fgc;
                bDsVar = fga / fgd;
                break;
            }
            case 9: {
                // Reads the word as signed, so 0xFFFF becomes -1. The integer division then
                // truncates toward zero.
                short sga = (short) (wTmp & 0xFFFF);
                short sgb = (short) (calc[2] & 0xFF);
                short sgc = (short) (calc[3] & 0xFF);
                short sgd = (short) (calc[4] & 0xFF);
                bDsVar = sgc * (short) (sga - sgb) / sgd;
                break;
            }
            case 0x80:        //值不变，显示故障码文字
            {
                bDsVar = (wTmp & 0xFFFF);
                // The word is shown as a fault code, as in intToDtcCode.
                bDsVal = DtcItem.intToDtcCode(wTmp);
                break;
            }
            case 0x81:        //取低7位
            {
                bDsVar = (bTmp & 0x7F);
                break;
            }
            case 0x82:        //查表显示文字
            {
                // Values 1 to 13 are kept and all others become 14, so the text ids looked up run
                // from 0x81 to 0x8E.
                if ((bTmp > 0x0D) || (bTmp == 0)) bTmp = 0x0E;
                bTmp += 0x80;
                bDsVal = getStrFromTable(bTmp);
                bDsVar = bTmp;
                break;
            }
            case 0x83:        //乘2再除65536
            {
                // For example, 0x8000 gives 1.0.
                bDsVar = (wTmp * 2.0f / 65536);
                break;
            }
            case 0x84: {
                String strTemp = "";
                int i;
                for (i = 0; i < 8; i++) {
                    // Each set bit overwrites the text, so the highest set bit wins; for example,
                    // 0x05 shows the text of calc[4]. The loop always ends with i = 8, so the
                    // number stored is 8.
                    if (((1 << i) & bTmp) > 0) strTemp = getStrFromTable(calc[2 + i] & 0xFF);
                }
                if (strTemp == null || strTemp.equals("")) strTemp = "????";
                bDsVal = strTemp;
                bDsVar = i;
                break;
            }
            default: {
                bDsVar = 0;
                // The value is a single space rather than empty, so getValueString shows the space
                // and not the number.
                bDsVal = " ";
                break;
            }
        }

        DsBean dsBeanAll = new DsBean();
        dsBeanAll.dsData = bDsVar;
        dsBeanAll.dsValue = bDsVal;

        return dsBeanAll;
    }

    /**
     * 以ArrayList型返回所有DTC信息
     *
     * @param bufDTC DTC信息
     * @param desp   DTC状态
     * @return 所有DTC信息
     */
    public static ArrayList<DtcItem> bytes2DtcItems(byte[] bufDTC, int desp) {
        ArrayList<DtcItem> items = new ArrayList<>();
        // Each 4-byte group becomes one item with the same status, and its descriptions are looked
        // up by searchDtcContent.
        for (int i = 0; i < bufDTC.length - 1; i += 4) {
            int iDTC = ByteUtil.intFrom4Bytes(ByteUtil.subBytes(bufDTC, new ByteUtil.Range(i, 4)));
            DtcItem item = new DtcItem(iDTC, desp);
            items.add(item);
        }
        return items;
    }
}
