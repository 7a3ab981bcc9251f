/*
 * Shows a four-tile grid menu and, when a tile is tapped, opens a child screen chosen by the
 * tile's position and by the "isadmin" extra, always forwarding the "dcid" extra. onCreate runs
 * initData, which reads the extras and builds the tile list, before setupGridView hands that list
 * to the adapter. Each child screen is started for a result. If a child returns result code 80,
 * this menu returns the same code and closes, so the close passes up to whoever opened the menu.
 * Tapping either of the two bound views closes the menu directly.
 */
package io.dcloud.dzyx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.dcloud.dzyx.R;
import io.dcloud.dzyx.util.ActivityStack;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeMenuActivity extends AppCompatActivity {

    private Context context;
    /**
     * Defaults to -1 when the extra is missing, which disables every tile. A value above 0 opens
     * the editing screens for the first two tiles, and 0 or a negative value other than -1 opens
     * the list screens.
     */
    private int isAdmin;
    @BindView(R.id.grid_notice)
    GridView gridNotice;

    private ArrayList<HashMap<String, Object>> dataList;
    /**
     * Defaults to 0 when the extra is missing, and is passed unchanged to every child screen.
     */
    private long dcid;
    /**
     * Result code that means close this menu as well; checked in onActivityResult.
     */
    private int resultCode = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_menu);
        ButterKnife.bind(this);
        context=getApplicationContext();
        ActivityStack.getInstance().addActivity("NoticeMenu",this);
        // Must run before setupGridView, because the adapter is built from dataList, which is null
        // until initData fills it.
        initData();
        setupGridView();
    }

    private void setupGridView() {
        // Each map in dataList becomes one cell: the value under "ItemImage" goes into
        // img_item_grid and the value under "ItemText" goes into text_item_grid.
        SimpleAdapter simpleAdapter=new SimpleAdapter(context,dataList,R.layout.item_gridview,new String[]{
                "ItemImage","ItemText"},new int[]{
                R.id.img_item_grid,R.id.text_item_grid});
        gridNotice.setAdapter(simpleAdapter);
        gridNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //isadmin为-1时不处理点击
                if (isAdmin!=-1){
                    // Positions follow the order in which initData adds the maps. For example,
                    // with isadmin 1, position 0 opens NoticeActivity; with isadmin 0 it opens
                    // NoticeListActivity.
                    if (position==0){
                        //点击的是通知
                        if (isAdmin>0){
                            Intent intent=new Intent(context,NoticeActivity.class);
                            intent.putExtra("dcid",dcid);
                            startActivityForResult(intent,0);
                        }else {
                            Intent intent=new Intent(context,NoticeListActivity.class);
                            intent.putExtra("dcid",dcid);
                            startActivityForResult(intent,0);
                        }
                    }else if (position==1){
                        if (isAdmin>0){
                            Intent intent=new Intent(context,HomeworkActivity.class);
                            intent.putExtra("dcid",dcid);
                            // Only the admin homework screen receives "theName", copied from this
                            // screen's own intent; it is null if the extra was not supplied.
                            intent.putExtra("theName",getIntent().getStringExtra("theName"));
                            startActivityForResult(intent,0);
                        }else {
                            Intent intent=new Intent(context,HomeworkListActivity.class);
                            intent.putExtra("dcid",dcid);
                            startActivityForResult(intent,0);
                        }
                    }else if (position==2){
                        // The last two tiles open the same screen for every user and pass the raw
                        // isAdmin value on, instead of branching here.
                        Intent intent=new Intent(context,DynamicActivity.class);
                        intent.putExtra("dcid",dcid);
                        intent.putExtra("isadmin",isAdmin);
                        startActivityForResult(intent,0);
                    }else if (position==3){
                        Intent intent=new Intent(context,VoteListActivity.class);
                        intent.putExtra("dcid",dcid);
                        intent.putExtra("isadmin",isAdmin);
                        startActivityForResult(intent,0);
                    }
                }

            }
        });
    }

    private void initData() {
        isAdmin = getIntent().getIntExtra("isadmin", -1);
        dcid = getIntent().getLongExtra("dcid",0);
        // Insertion order fixes the tile positions 0 to 3 that onItemClick relies on, so
        // reordering these blocks changes which screen each tile opens.
        dataList=new ArrayList<>();
        HashMap<String,Object> map=new HashMap<>();
        map.put("ItemImage",R.drawable.icon_notice);
        map.put("ItemText","通知");
        dataList.add(map);

        HashMap<String,Object> map1=new HashMap<>();
        map1.put("ItemImage",R.drawable.icon_homework);
        map1.put("ItemText","作业");
        dataList.add(map1);

        HashMap<String,Object> map2=new HashMap<>();
        map2.put("ItemImage",R.drawable.icon_dynamic);
        map2.put("ItemText","动态");
        dataList.add(map2);

        HashMap<String,Object> map3=new HashMap<>();
        map3.put("ItemImage",R.drawable.icon_vote);
        map3.put("ItemText","投票");
        dataList.add(map3);
    }

    /**
     * Both the release button and the grid container close the menu without setting a result.
     */
    @OnClick({R.id.button_release, R.id.rel_grid})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_release:
                finish();
                break;
            case R.id.rel_grid:
                finish();
                break;
        }
    }

    /**
     * The request code is ignored. Any result code other than 80, including a cancel, leaves the
     * menu open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //子页面返回此结果码时一并关闭
        if (resultCode==this.resultCode){
            // Passes code 80 upward so the screen that started this menu can close too.
            setResult(this.resultCode);
            finish();
        }
    }
}
