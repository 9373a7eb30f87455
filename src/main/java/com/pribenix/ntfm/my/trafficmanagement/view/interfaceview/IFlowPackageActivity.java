/*
 * Callback that hands a view the GVItemFlow list fetched for buying flow packages, in one call.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.interfaceview;

import com.pribenix.ntfm.appsdk.activity.IBaseView;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemFlow;

import java.util.List;

/**
 * 流量包购买界面
 */
public interface IFlowPackageActivity extends IBaseView {
    void getGvItemFlowList(List<GVItemFlow> gvItemFlows);
}
