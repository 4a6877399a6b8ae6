/*
 * Shows one level of a JSON menu tree as rows and starts service resets from it. The top level
 * parses the VehicleType.json asset. Each "menu" row opens a new instance of this activity,
 * passing its child array as "menuTree" and a longer "selectPath" breadcrumb. Each "vehicle" row
 * passes its id to doServiceReset. That method shows manual steps built by manualReset when
 * ServiceUtil has text for the id; otherwise it opens ProgramResetActivity if a matching file
 * exists in the Program asset folder.
 */
package com.galtarex.fobd.feature.servicereset;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.ble.blebase.ByteUtil;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.PromptActivity;
import com.galtarex.fobd.utils.MyFileUtils;
import com.galtarex.fobd.utils.MyStringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResetActivity extends FOBDBaseActivity {
    private String menuPath;
    private JSONArray jsonMenu;
    private ArrayList <TextView> menuItems;
    /**
     * Listing of the Program asset folder, cached once per process and shared by all instances. If
     * listing throws, it stays null and the next vehicle click tries again.
     */
    private static String [] programFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_reset_activity);

        Intent intent = getIntent();
        menuPath = intent.getStringExtra("selectPath");
        // No breadcrumb means the top level, shown with an empty path.
        if(menuPath == null)
            menuPath = "";
        TextView tv = (TextView) findViewById(R.id.selectPath);
        tv.setText(menuPath);

        String menuTree = intent.getStringExtra("menuTree");
        // Only the top level has no "menuTree" extra, so it loads the root tree from assets.
        if( menuTree == null)
        {
            menuTree = loadJsonString("VehicleType.json");
        }
        try {
            jsonMenu = new JSONArray(menuTree);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        menuItems = new ArrayList();
        LinearLayout layout = (LinearLayout) findViewById(R.id.menuLayout);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50));
        int hgap = SizeUtils.dp2px(15);
        params2.setMargins(hgap, hgap / 2, hgap, hgap / 2);

        // The tag set here decides what a click does: a JSONArray of children for "menu", or a
        // String id for "vehicle". Entries of any other itemtype get no row.
        for( int i = 0 ; i< jsonMenu.length() ; i++ )
        {
            JSONObject menu = jsonMenu.optJSONObject(i);
            String itemType = menu.optString("itemtype");
            tv = new TextView(this);
            switch(itemType) {
                case "menu":
                    tv.setText(menu.optString("menutext"));
                    tv.setTag(menu.optJSONArray("content"));
                    break;
                case "vehicle":
                    tv.setText(menu.optString("itemtext"));
                    tv.setTag(menu.optString("id"));
                    break;
                default:
                    continue;
            }
            tv.setBackgroundColor(0xFF808080);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setGravity(Gravity.CENTER);
            tv.setHeight(SizeUtils.dp2px(50));
            tv.setLayoutParams(params2);
            tv.setTextColor(0xFFFFFFFF);
            tv.setOnClickListener(onClickListener);
            menuItems.add(tv);
            layout.addView(tv);
        }
    }


    /**
     * Reads the asset file line by line and joins the lines with no separator; any exception is
     * printed and yields "".
     */
    public String loadJsonString(String path){
        StringBuilder sb = new StringBuilder("");
        try {
            getApplicationContext().getAssets();
            BufferedReader reader =MyFileUtils.openAssertLanFile(path);
            String jsonLine;
            while ((jsonLine = reader.readLine()) != null) {
                sb.append(jsonLine);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void finish() {
        super.finish();
        // Gives no close animation, matching the zero transition used when a submenu opens.
        overridePendingTransition(0, 0);
    }

    private View.OnClickListener  onClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v)
        {
            Object o = v.getTag();
            if( o instanceof String) {
                doServiceReset(o.toString());
            }
            else if( o instanceof JSONArray)
            {
                Intent intent = new Intent(getActivity(), ServiceResetActivity.class);

                TextView textView = (TextView) v;
                // Example: tapping "A" at the top gives the path "A", and tapping "B" inside it
                // gives "A > B".
                if( menuPath.equals("") )
                    intent.putExtra("selectPath", textView.getText() );
                else
                        intent.putExtra("selectPath", menuPath+" > "+textView.getText());
                // The child array is passed as JSON text and parsed again in the new instance's
                // onCreate.
                intent.putExtra("menuTree", o.toString() );
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            for(int i = 0 ; i < menuItems.size() ; i++ ) {       // highlight the clicked item
                TextView textView = menuItems.get(i);
                if (textView == v) {
                    textView.setBackgroundColor(0xFF2C81EA);
                }
                else
                    textView.setBackgroundColor(0xFF808080);
            }
        }
    };


    public void doServiceReset( String itemTag )
    {
        // A non-null list from ServiceUtil means the id has manual steps. Otherwise the id must
        // name a program file: id "12" needs "12.json" in the Program assets, or else an
        // internal-error popup showing the id appears.
        JSONArray jsonArray = ServiceUtil.getTextList( itemTag );
        if( jsonArray != null)
        {
            manualReset( jsonArray );
        }
        else
        {
            if( programFiles == null) {
                try {
                    programFiles = getAssets().list("Program");
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            String fileName = itemTag + ".json";

            if(Arrays.asList(programFiles).contains(fileName))
                programReset(fileName);
            else
                popWindow(getString(R.string.msg_internal_error) + ":" + itemTag, getString(R.string.button_confirm), "");
        }
    }

    public void programReset( String fileName ) {
        Intent intent = new Intent(getActivity(), ProgramResetActivity.class);
        intent.putExtra("title", getString( R.string.service_reset_program ));
        intent.putExtra("imageID", R.mipmap.program_reset);
        intent.putExtra("titleColor", R.color.cl_rst);
        intent.putExtra("centerStyle", false);
        intent.putExtra("processFile", fileName );
        startActivity(intent);
    }

    /**
     * Each entry must be a string. A numeric entry is a string id looked up in ServiceUtil and
     * followed by a blank line; "..." stands for the ids between its two neighbours; any other
     * text is appended as is. Example: "10", "...", "13" gives the strings for ids 10, 11, 12 and
     * 13. index numbers consecutive steps through replaceSerialNumber; an empty return leaves that
     * string unnumbered and restarts the count at 1.
     */
    public void manualReset( JSONArray jsonArray )
    {
        String message="";
        int index = 1;
        for( int i = 0 ; i < jsonArray.length() ; i++ )
        {
            String result="";
            String text = (String) jsonArray.opt(i);
            // "..." expands to every string id strictly between its neighbours
            if(text.equals("...")) {
                // "..." must sit between two numeric entries, because both neighbours are parsed
                // as longs. The end ids are added by their own entries, not here.
                long from = Long.valueOf((String)jsonArray.opt(i-1));
                long to = Long.valueOf((String)jsonArray.opt(i+1));
                for(long id = from +1L ; id < to ; id++ )
                {
                    result = ServiceUtil.getString( id);
                    String replace = MyStringUtils.replaceSerialNumber( result, index);
                    if(replace.equals("")) index = 1;
                    else { result = replace; index++; }
                    message += result+"\n\n";
                }
            }
            else if (ByteUtil.isNumeric(text)){
                result = ServiceUtil.getString(Long.valueOf(text) );
                String replace = MyStringUtils.replaceSerialNumber( result, index);
                if(replace.equals("")) index = 1;
                else { result = replace; index++; }
                message += result+"\n\n";
            }
            else {
                message += text;
            }
        }
        Intent intent = new Intent(getActivity(), PromptActivity.class);
        intent.putExtra("title", getString( R.string.service_reset_manual ));
        intent.putExtra("imageID", R.mipmap.manual_reset);
        intent.putExtra("message", message);
        intent.putExtra("titleColor", R.color.cl_rst);
        intent.putExtra("centerStyle", false);
        startActivity(intent);
    }
}
