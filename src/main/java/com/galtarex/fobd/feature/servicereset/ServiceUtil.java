package com.galtarex.fobd.feature.servicereset;

import com.galtarex.fobd.utils.MyFileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;

/**
 * Texts of the service reset, from the language file ServiceReset.json: "steps" maps a vehicle
 * item id to its list of manual steps, "texts" maps a text number to its text.
 */
public class ServiceUtil {
    private static JSONObject table;

    private static JSONObject getTable() {
        if (table == null) {
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader reader = MyFileUtils.openAssertLanFile("ServiceReset.json");
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                reader.close();
                table = new JSONObject(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return new JSONObject();
            }
        }
        return table;
    }

    /**
     * The manual steps of a vehicle item, or null when it has none.
     */
    public static JSONArray getTextList(String id) {
        JSONObject steps = getTable().optJSONObject("steps");
        return steps == null ? null : steps.optJSONArray(id);
    }

    public static String getString(long id) {
        JSONObject texts = getTable().optJSONObject("texts");
        return texts == null ? "" : texts.optString(String.valueOf(id), "");
    }
}
