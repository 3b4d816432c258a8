/*
 * Lets the user pick a city from a list and returns the city's name to the calling screen. The
 * "type" extra chooses between two city lists from ModelUtil (1 uses getCityDatas, 2 uses
 * getCityData). Tapping a row sets RESULT_OK with the name under "city" and closes; the back and
 * exit buttons close without setting a result here.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.adapter.CityAdapter;
import com.zaltevia.shell.model.CityModel;
import com.zaltevia.shell.model.ModelUtil;
import com.zaltevia.shell.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @function: 选择城市界面
 */
public class SelectCityActivity extends BaseActivity{
    private MyListView lv_city;
    private List<CityModel> list_city;
    private Intent intent;

    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("SelectCityActivity");
    }
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("SelectCityActivity");
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcity);
        initView();
        // initView must run first, because initDate reads the intent and the list view that it
        // stores.
        initDate();
    }
    /**
     * For any "type" other than 1 or 2, list_city stays the empty list created in initView, so the
     * screen shows no rows.
     */
    private void initDate() {
        if(intent.getIntExtra("type",0)==1){
            list_city= ModelUtil.getCityDatas();
        }else if (intent.getIntExtra("type",0)==2){
            list_city= ModelUtil.getCityData();
        }

        lv_city.setAdapter(new CityAdapter(getApplicationContext(),list_city));
    }

    private void initView() {
        intent=getIntent();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        lv_city= (MyListView)findViewById(R.id.lv_city);
        // Ensures list_city is never null, even when initDate matches no type.
        list_city=new ArrayList<CityModel>();
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result carries the city of the tapped row.
                Intent intent=new Intent();
                // position indexes the same list the adapter was given, so the row and the
                // returned name agree.
                intent.putExtra("city",list_city.get(position).getName());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
