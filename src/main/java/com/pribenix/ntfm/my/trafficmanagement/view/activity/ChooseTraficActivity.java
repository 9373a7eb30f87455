/*
 * Shows the packages on sale, grouped by category, and lets the user choose exactly one before
 * paying. onCreate binds the header views and fills them from the intent extra or from stored
 * preferences. It then asks ChooseTraficPayActivityVM for the package list, which arrives through
 * getPurchaseTraficList. That method inflates one expandable list per category into linList and
 * wires expand and collapse listeners, which keep selectedItem matched to the single open package
 * across all lists. The buy button checks that selection and asks for confirmation, and gotoPay
 * copies the chosen package into a SeletedInfoEntity for PayActivity.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.customview.ScrListView;
import com.pribenix.ntfm.flycar.model.PackageModel;
import com.pribenix.ntfm.luyou.adapter.ExpandableListViewaAdapter;
import com.pribenix.ntfm.main.adapter.CustomDialog;
import com.pribenix.ntfm.my.myservice.activity.ServiceDescriptionActivity;
import com.pribenix.ntfm.my.trafficmanagement.bean.PurchaseTrafic;
import com.pribenix.ntfm.my.trafficmanagement.bean.SeletedInfoEntity;
import com.pribenix.ntfm.my.trafficmanagement.view.customview.CustomExpandableListView;
import com.pribenix.ntfm.my.trafficmanagement.view.interfaceview.IChooseTraficActivity;
import com.pribenix.ntfm.my.trafficmanagement.viewmodel.ChooseTraficPayActivityVM;

import java.util.List;

/**
 * 选择套餐的页面
 */

public class ChooseTraficActivity extends BaseActivity implements IChooseTraficActivity, View.OnClickListener {
    /**
     * Extra key under which gotoPay hands the chosen package to PayActivity.
     */
    public static String CURRENT_TRAFIC = "currentTrafic";
    private static int ADAPTER = 100;
    private ExpandableListView expandableListView;
    private ExpandableListViewaAdapter expandableListViewaAdapter;
    private ExpandableListView expandableListViewVideo;
    private ExpandableListViewaAdapter expandableListViewaAdapterVideo;
    private ScrListView lvTraficInfo;
    private Button btBuy;
    private List<PurchaseTrafic> aryPurchaseTrafic;
    private int intExpandSelctedItem = -1;
    /**
     * Holds the current choice as a category index and a package index, both -1 when nothing is
     * open; the list listeners write it, and the buy button and gotoPay read it.
     */
    private SelectedItem selectedItem;
    private ExpandableListView expandableListViewVidio;
    private ExpandableListViewaAdapter expandableListViewaAdapterView;
    private LinearLayout linList;
    private TextView tvQueryTime;
    private TextView tvTraficType;
    private PackageModel packageModel;
    private TextView tvRemainFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_choose_trafic);
        // Views must be bound before initData, because getIntentData writes straight into the
        // header text views.
        initViews();
        initData();
    }

    public void initViews() {
        setTitle("购买套餐");
        btBuy = (Button) findViewById(R.id.bt_buy);
        linList = (LinearLayout) findViewById(R.id.lin_list);
        tvQueryTime = (TextView) findViewById(R.id.tv_query_time);
        tvTraficType = (TextView) findViewById(R.id.tv_trafic_type);
        tvRemainFlow = (TextView) findViewById(R.id.tv_remain_flow);
        btBuy.setOnClickListener(this);
    }

    public void getIntentData() {
        Object currentTrafic = getIntent().getSerializableExtra(DeviceTrafficServiceActivity.INTENT_CURRENT_TRAFIC);
        // FlyCarFragment puts a PackageModel here; DeviceTrafficServiceActivity's GVItemTrafic counts as none.
        packageModel = currentTrafic instanceof PackageModel ? (PackageModel) currentTrafic : null;
        // Both branches read the remaining traffic from PackagePreferences; only the query time
        // and the package name switch between the PackageModel extra and the stored preferences.
        if (packageModel == null) {
            tvQueryTime.setText("查询时间  " + DevicePreferences.getInstance(this).getKeyDeviceInfoQueryTime());
            tvRemainFlow.setText(PackagePreferences.getInstance().getTheRemainingTraffic());
            tvTraficType.setText(PackagePreferences.getInstance().getCurrentPackage());
        } else {
            tvQueryTime.setText("查询时间  " + packageModel.data.updateTime);
            tvRemainFlow.setText(PackagePreferences.getInstance().getTheRemainingTraffic());
            tvTraficType.setText(packageModel.data.packName);

        }
    }

    public void initData() {
        getIntentData();
        // The view model is given this activity as its IChooseTraficActivity view; the category
        // list comes back through getPurchaseTraficList.
        ChooseTraficPayActivityVM traficPayActivityVM = new ChooseTraficPayActivityVM(this);
        traficPayActivityVM.getTraficInfo();
        selectedItem = new SelectedItem();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_buy://购买
                // The selection stays -1 until a package group is expanded, and it goes back to -1
                // when that group is collapsed again, so a fully collapsed page counts as no
                // choice.
                if (selectedItem.getGroupId() == -1) {
                    showToast("请选择购买套餐!");
                    return;
                }
                new CustomDialog.Builder(this).setMessage("新套餐将覆盖已有套餐，确定购买？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Payment only starts once the package list has loaded; with no list,
                        // pressing confirm does nothing and the dialog stays open.
                        if (aryPurchaseTrafic == null || aryPurchaseTrafic.size() == 0) {
                        } else {
                            gotoPay();
                            dialog.dismiss();
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            // getPurchaseTraficList routes each category row's service explanation link here.
            case R.id.lin_service_explain:
                //服务说明
                Intent intent = new Intent(this, ServiceDescriptionActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 跳转到支付界面
     */
    private void gotoPay() {
        // Resolves selectedItem to aryPurchaseTrafic[groupId].getContent()[childId]. For example,
        // a choice of (1, 0) copies the first package of the second category. Fee and id become
        // strings by concatenation with an empty string. This must only run with a selection set,
        // because -1 indices fail in get.
        Intent intent = new Intent(this, PayActivity.class);
        SeletedInfoEntity seletedInfoEntity = new SeletedInfoEntity();
        seletedInfoEntity.setPackFee("" + aryPurchaseTrafic.get(selectedItem.getGroupId()).getContent().get(selectedItem.getChildId()).getPackFee());
        seletedInfoEntity.setPackId("" + aryPurchaseTrafic.get(selectedItem.getGroupId()).getContent().get(selectedItem.getChildId()).getPackId());
        seletedInfoEntity.setGroupName(aryPurchaseTrafic.get(selectedItem.getGroupId()).getTitle());
        // The expand name and the description come from the package's getCardPackFlow(), while
        // packName and packDesc below come from the package itself.
        seletedInfoEntity.setExpandName(aryPurchaseTrafic.get(selectedItem.getGroupId()).getContent().get(selectedItem.getChildId()).getCardPackFlow().getPackName());
        seletedInfoEntity.setDescribe(aryPurchaseTrafic.get(selectedItem.getGroupId()).getContent().get(selectedItem.getChildId()).getCardPackFlow().getPackDesc());
        seletedInfoEntity.setPackType(aryPurchaseTrafic.get(selectedItem.getGroupId()).getContent().get(selectedItem.getChildId()).getPackType());
        seletedInfoEntity.setPackName(aryPurchaseTrafic.get(selectedItem.getGroupId()).getContent().get(selectedItem.getChildId()).getPackName());
        seletedInfoEntity.setPackDesc(aryPurchaseTrafic.get(selectedItem.getGroupId()).getContent().get(selectedItem.getChildId()).getPackDesc());
        intent.putExtra(CURRENT_TRAFIC, seletedInfoEntity);
        startActivity(intent);
    }

    @Override
    public void getPurchaseTraficList(List<PurchaseTrafic> purchaseTraficList) {
        // Kept for gotoPay and the collapse helpers, which index into it by a list view's tag.
        this.aryPurchaseTrafic = purchaseTraficList;
        for (int i = 0; i < purchaseTraficList.size(); i++) {
            View linearLayout = LayoutInflater.from(this).inflate(R.layout.choose_trafic_listitem, null);
            final ExpandableListView expandableListView = (ExpandableListView) linearLayout.findViewById(R.id.expandableListView);
            // The tag is this category's index i. Listeners and helpers use it to find the
            // category in aryPurchaseTrafic and to compare against selectedItem's group.
            expandableListView.setTag(i);
            linearLayout.findViewById(R.id.lin_service_explain).setOnClickListener(this);
            TextView tvTitle = (TextView) linearLayout.findViewById(R.id.tv_trafic);
            // Each category gets its own adapter; the field keeps only the last one.
            expandableListViewaAdapter = new ExpandableListViewaAdapter(this);
            expandableListView.setAdapter(expandableListViewaAdapter);
            tvTitle.setText(purchaseTraficList.get(i).getTitle());

            // Each package becomes one adapter group, titled with its name and holding its
            // description as its only child. A group position therefore equals the package's index
            // in getContent().
            for (int j = 0; j < purchaseTraficList.get(i).getContent().size(); j++) {
                expandableListViewaAdapter.setData(purchaseTraficList.get(i).getContent().get(j).getPackName(),
                        new String[]{purchaseTraficList.get(i).getContent().get(j).getPackDesc()});
            }
            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Switching to another category collapses every group in all other category
                    // lists. linList holds only these item views, added in order, so child index
                    // ii matches each view's tag.
                    if (selectedItem.getGroupId() != (Integer) expandableListView.getTag()) {
                        for (int ii = 0; ii < linList.getChildCount(); ii++) {
                            if (ii != (Integer) expandableListView.getTag()) {
                                CustomExpandableListView otherListView = (CustomExpandableListView) linList.getChildAt(ii).findViewById(R.id.expandableListView);
                                collapsedAllItem(otherListView);
                            }
                        }
                    }
                    // ExpandableListView.collapseGroup calls the collapse listener, which clears
                    // selectedItem when it hits the old choice, so the new choice is stored only
                    // after collapsing. Example: with (0, 2) chosen, expanding package 1 of
                    // category 1 collapses list 0, which resets the choice to (-1, -1), and then
                    // (1, 1) is stored.
                    collapseAllItemButSelected(expandableListView, groupPosition);
                    int groupId = (int) expandableListView.getTag();
                    selectedItem.setGroupId(groupId);
                    selectedItem.setChildId(groupPosition);
                }
            });
            expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    // Only collapsing the chosen group clears the choice; collapsing any other
                    // group leaves it alone.
                    if (((Integer) expandableListView.getTag()) == selectedItem.getGroupId() && groupPosition == selectedItem.getChildId()) {
                        selectedItem.setChildId(-1);
                        selectedItem.setGroupId(-1);
                    }
                }
            });
            linList.addView(linearLayout);
        }

    }

    /**
     * Collapses every group of the given list except selectedPosition, so at most one package per
     * list stays open.
     */
    public void collapseAllItemButSelected(ExpandableListView expandableListView, int selectedPosition) {
        PurchaseTrafic purchaseTrafic = aryPurchaseTrafic.get((Integer) expandableListView.getTag());
        for (int j = 0; j < purchaseTrafic.getContent().size(); j++) {
            if (selectedPosition != j) {
                expandableListView.collapseGroup(j);
            }
        }
    }

    /**
     * Collapses every group of the given list, taking the group count from the category found
     * through the list's tag.
     */
    public void collapsedAllItem(ExpandableListView expandableListView) {
        PurchaseTrafic purchaseTrafic = aryPurchaseTrafic.get((Integer) expandableListView.getTag());
        for (int j = 0; j < purchaseTrafic.getContent().size(); j++) {
            expandableListView.collapseGroup(j);
        }
    }

    /**
     * groupId indexes the category, which is a list view's tag. childId indexes the package inside
     * it, which is the expandable list's group position, not a child position.
     */
    private class SelectedItem {
        private int groupId = -1;
        private int childId = -1;

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public int getChildId() {
            return childId;
        }

        public void setChildId(int childId) {
            this.childId = childId;
        }
    }
}
