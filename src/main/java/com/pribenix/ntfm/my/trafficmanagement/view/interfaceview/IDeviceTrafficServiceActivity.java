package com.pribenix.ntfm.my.trafficmanagement.view.interfaceview;

import com.pribenix.ntfm.appsdk.activity.IBaseView;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemTrafic;

/**
 * 业务设置界面
 */
public interface IDeviceTrafficServiceActivity extends IBaseView {
    /**
     * 获取流量业务界面gv网格各个条目所需要的数据
     */
    void getGvItemTraficList(GVItemTrafic gvItemTrafic);
}
