/*
 * Shows flow packages in a grid and lets the user pick one to buy. onCreate builds the views and
 * the adapter, wires the buy button and grid taps to this class, then asks FlowPackageActivityVM
 * for the list, which comes back through getGvItemFlowList. The tapped position is kept in
 * seletedItem. The buy button turns the entry at that position into a SeletedInfoEntity and sends
 * it to PayActivity.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemFlow;
import com.pribenix.ntfm.my.trafficmanagement.bean.SeletedInfoEntity;
import com.pribenix.ntfm.my.trafficmanagement.view.adapter.GvFlowPackageAdapter;
import com.pribenix.ntfm.my.trafficmanagement.view.interfaceview.IFlowPackageActivity;
import com.pribenix.ntfm.my.trafficmanagement.viewmodel.FlowPackageActivityVM;

import java.util.List;

/**
 * des: 选择加油包
 */

public class ChooseFlowPackageActivity extends BaseActivity implements
        View.OnClickListener, IFlowPackageActivity, AdapterView.OnItemClickListener {
    private GridView gvFlowPackage;
    private List<GVItemFlow> aryGvItemFlow;
    private Button btBuy;

    private GvFlowPackageAdapter gvFlowPackageAdapter;

    private FlowPackageActivityVM flowPackageActivityVM;

    /**
     * -1 means no package has been tapped yet; the buy button stops with a toast while it holds
     * that value.
     */
    private int seletedItem = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_flow);
        initViews();
        initOnClickEvent();
        // Runs after initViews because the list callback passes data to gvFlowPackageAdapter,
        // which initViews creates.
        initData();

    }


    public void initViews() {
        setTitle("加油包");
        gvFlowPackage = (GridView) findViewById(R.id.gv_flow_package);
        btBuy = (Button) findViewById(R.id.bt_buy);
        gvFlowPackageAdapter = new GvFlowPackageAdapter(this, gvFlowPackage);

        setAdapter();

    }

    public void initOnClickEvent() {
        btBuy.setOnClickListener(this);
        gvFlowPackage.setOnItemClickListener(this);

    }

    public void setAdapter() {

        gvFlowPackage.setAdapter(gvFlowPackageAdapter);

    }

    public void initData() {

        flowPackageActivityVM = new FlowPackageActivityVM(this);
        flowPackageActivityVM.getFlowList();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_buy:

                if(seletedItem==-1){
                    showToast("请选择加油包");
                    return;
                }
                Intent intent = new Intent(this , PayActivity.class);
                SeletedInfoEntity seletedInfoEntity = new SeletedInfoEntity();
                // Relies on aryGvItemFlow having arrived; a grid position can only be tapped once
                // the adapter is showing that list.
                GVItemFlow gvItemFlow = aryGvItemFlow.get(seletedItem);
                seletedInfoEntity.setPackType(gvItemFlow.getPackType());
                // Concatenation with "" turns the long id and the double fee into text, so an id
                // of 12 and a fee of 5.0 become "12" and "5.0".
                seletedInfoEntity.setPackId(""+gvItemFlow.getPackId());
                seletedInfoEntity.setPackFee(""+gvItemFlow.getPackFee());
                seletedInfoEntity.setGroupName(gvItemFlow.getPackName());
                seletedInfoEntity.setPackDesc(gvItemFlow.getPackDesc());
                seletedInfoEntity.setPackName(gvItemFlow.getPackName());
                // Stored under ChooseTraficActivity.CURRENT_TRAFIC, so the receiving screen must
                // read it with that key.
                intent.putExtra(ChooseTraficActivity.CURRENT_TRAFIC , seletedInfoEntity);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears the highlight on the previously chosen cell, when it is on screen, before handling
        // the new tap. Children are counted from the first visible position.
        View seletedView = parent.getChildAt(seletedItem - parent.getFirstVisiblePosition());
        if(seletedItem!=-1 && seletedView!=null){
            seletedView.findViewById(R.id.lin_content).setSelected(false);

        }

        // Tapping the current cell again first clears it in the step above and then sets it again
        // here, so a selected cell stays selected. With seletedItem 7 and first visible position
        // 4, child 3 is cleared before the toggle.
        if(view.findViewById(R.id.lin_content).isSelected()){
            view.findViewById(R.id.lin_content).setSelected(false);
        }else{
            view.findViewById(R.id.lin_content).setSelected(true);
        }
        seletedItem = position;
    }

    @Override
    public void getGvItemFlowList(List<GVItemFlow> aryGvItemFlow) {
        this.aryGvItemFlow = aryGvItemFlow;
        gvFlowPackageAdapter.setDataList(aryGvItemFlow);
    }

}
