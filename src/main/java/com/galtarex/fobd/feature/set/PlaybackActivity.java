/*
 * Lists the recorded sessions kept as files ending in .ds in the app's private storage and replays
 * a chosen one. onCreate builds one TableRow2C per file and uses each row's tag as a Boolean
 * selected flag, which the shared click callback keeps true on at most one row. The return button
 * reads every serialized DsBean from the selected file, opens ChartsActivity with one DsItem per
 * distinct dsID, then after a delay posts the beans one by one on the default EventBus. The erase
 * button deletes the selected file after the user confirms, and removes its row.
 */
package com.galtarex.fobd.feature.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtarex.fobd.R;
import com.galtarex.fobd.feature.obdii.ChartsActivity;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.TableRow2C;
import com.galtarex.fobd.utils.ObdUtil;

import de.greenrobot.event.EventBus;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackActivity extends FOBDBaseActivity {

    private int selectIndex = -1;
    /**
     * Rows in the order the files were listed; each tag is a Boolean that marks the selected row.
     */
    private ArrayList<TableRow2C> dataFileList;
    /**
     * Clears the highlight on any selected row, then marks and highlights the clicked row, so at
     * most one tag is true at any time.
     */
    private TableRow2C.selectClick clickCB = new TableRow2C.selectClick() {
        @Override
        public void selectClicked(TableRow2C selItem) {
            for (TableRow2C curItem: dataFileList) {
                if ((Boolean)curItem.getTag()) {
                    curItem.setTag(false);
                    curItem.setBackColor(getResources().getColor(R.color.clWhite));
                }
            }
            selItem.setTag(true);
            selItem.setBackColor(getResources().getColor(R.color.cl_press));
        }
    };

    //=== Initial Methods =======================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_activity);
        ButterKnife.bind(this);

        try {
            int nLen;
            // fileList gives the names of the app's private files; the .ds extension is stripped
            // for display and added back when a file is opened or deleted.
            String[] names = fileList();
            dataFileList = new ArrayList<>();
            for (String item:names) {
                nLen = item.length();
                // For a name like run1.ds, nLen is 7 and substring(4) is ".ds", so the row shows
                // run1.
                if (!item.substring(nLen-3).equals(".ds")) continue;

                TableRow2C curItem = new TableRow2C(this);
                curItem.setRowText(item.substring(0, nLen-3), "");
                // Every row starts unselected; the callback and both button handlers cast this tag
                // to Boolean.
                curItem.setTag(false);
                dataFileList.add(curItem);
            }

            // With no session files the hint text says there is nothing to show and no rows are
            // added.
            if (dataFileList.isEmpty()) {
                TextView mText = (TextView)findViewById(R.id.textHint);
                mText.setText(getResources().getText(R.string.msg_no_useful_item));
            } else {
                LinearLayout mLayout = (LinearLayout) findViewById(R.id.layoutList);
                for (TableRow2C curItem: dataFileList) {
                    curItem.setBackColor(getResources().getColor(R.color.clWhite));
                    curItem.setClickCallBack(clickCB);
                    mLayout.addView(curItem);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //=== Click Methods =========================================
    @OnClick({ R.id.button_return, R.id.button_erase })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_return:
                String dataFile = null;
                // Takes the first row whose tag is true, which is the only selected one.
                for (TableRow2C curItem: dataFileList) {
                    if ((Boolean)curItem.getTag()) {
                        dataFile = curItem.getRowText1() + ".ds";
                        break;
                    }
                }
                // nothing selected
                if (dataFile == null) return;

                // open file and retrieve data
                ObjectInputStream input;
                // The file stream is kept apart so it can be closed if the ObjectInputStream
                // constructor fails while reading the stream header.
                FileInputStream fis = null;
                try {
                    fis = openFileInput(dataFile);
                    input = new ObjectInputStream(fis);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A file without a stream header is closed again.
                    try {
                        if (fis != null) fis.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }

                ArrayList<ObdUtil.DsItem> dsList = new ArrayList<>();
                final ArrayList<ObdUtil.DsBean> dbList = new ArrayList<>();
                ObdUtil.DsBean newDsBean;
                try {
                    // Reads beans until the end of the file; EOFException is the normal way out of
                    // this loop, while any other error stops reading and keeps what was read so
                    // far.
                    while (true) {
                        newDsBean = (ObdUtil.DsBean) input.readObject();
                        dbList.add(newDsBean);
                        // dsList gets one DsItem per distinct dsID in first-seen order: IDs 5, 7,
                        // 5 give two items, 5 and 7, while dbList keeps all three beans.
                        boolean itemExist = false;
                        for (ObdUtil.DsItem curItem: dsList) {
                            if (curItem.id == newDsBean.dsID) {
                                itemExist = true;
                                break;
                            }
                        }
                        if (!itemExist) {
                            dsList.add(ObdUtil.DsItem.createDsItem(newDsBean.dsID, 0x30000, 0));
                        }
                    }
                } catch (EOFException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Closing the object stream also closes the file stream beneath it.
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A file with no readable beans opens no chart screen.
                if (dsList.isEmpty()) return;
                Intent newIntent= new Intent(getActivity(), ChartsActivity.class);
                newIntent.putExtra("DSs", dsList);
                newIntent.putExtra("titleColor", R.color.clGray);
                startActivity(newIntent);

                // send data after delay time
                if (dbList.isEmpty()) return;
                // The timer waits 500 ms after ChartsActivity is started, then on its own thread
                // posts every bean in file order with a 25 ms pause between posts; 100 beans thus
                // take about 2.5 s after that delay.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        for (ObdUtil.DsBean dsItem: dbList) {
                            EventBus.getDefault().post(dsItem);
                            try {
                                Thread.sleep(25L);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The replay is over, so the timer's thread ends too.
                        timer.cancel();
                    }
                };
                timer.schedule(task, 500);
                break;
            case R.id.button_erase:
                // Only the first selected row is handled; the dialog callback reaches that row and
                // the list layout through final captures.
                final LinearLayout ll = (LinearLayout) findViewById(R.id.layoutList);
                for (final TableRow2C tr: dataFileList) {
                    if ((Boolean)tr.getTag()) {
                        popWindow(
                                getString(R.string.msg_delete_confirm),
                                getString(R.string.button_cancel),
                                getString(R.string.button_delete),
                                new PopWindowClick() {
                                    @Override
                                    public void buttonClicked(int btnID) {
                                        switch (btnID) {
                                            default:
                                            // Any button other than 2, including cancel as 1,
                                            // leaves the file and the row in place.
                                            case 1:
                                                break;
                                            case 2:
                                                // A failed delete is only logged; the row is still
                                                // removed from the layout and from dataFileList.
                                                try {
                                                    deleteFile(tr.getRowText1() + ".ds");
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                ll.removeView(tr);
                                                // The for loop has already ended through the break
                                                // below by the time this runs, so removing from
                                                // dataFileList does not disturb that iteration.
                                                dataFileList.remove(tr);
                                                break;
                                        }
                                    }
                                });
                        break;
                    }
                }
                break;
        }
    }
}
