/*
 * Keeps a static registry of home-screen function tiles keyed by string. Two ordered lists are
 * built from it: the tiles currently shown and the full set treated as enabled. The static block
 * fills the registry once per class load, init resets both lists to the same six tiles, and the
 * add methods append entries without duplicates. isDisplay answers from the full list, while
 * getDisplayList hands out the live current list. All state is static, so every caller shares the
 * same lists.
 */
package com.pribenix.ntfm.common.util;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.home.model.HomeFunModuleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeDisplayUtils {
    /**
     * Entries are created once and reused, so a lookup returns the same instance for a key each
     * time.
     */
    private static HashMap<String,HomeFunModuleModel> cache = new HashMap<>();
    private static List<HomeFunModuleModel> currentHomeDispayList = new ArrayList<>();
    private static List<HomeFunModuleModel> totalDispayList = new ArrayList<>();

    public static final String KEY_YUYUEDAOHANG = "key_navi";
    public static final String KEY_RENGONGDAOHANG = "man_navi";
    public static final String KEY_QIDONGTIXING = "my_start";
    public static final String KEY_WEIZHANGCHAXUN = "illegal_query";
    public static final String KEY_JIUYUANVIP = "rescue_vip";
    public static final String KEY_CHELIANGGUIJI = "vehicle_track";
    public static final String KEY_WENJIANFENXIANG = "file_share";

    static {
        HomeFunModuleModel homeFunModuleModel1 = new HomeFunModuleModel();
        homeFunModuleModel1.indexId = 1;
        homeFunModuleModel1.text = "预约导航";
        homeFunModuleModel1.resId = R.mipmap.ic_home_nav;
        homeFunModuleModel1.key = KEY_YUYUEDAOHANG;
        cache.put(homeFunModuleModel1.key,homeFunModuleModel1);

        HomeFunModuleModel homeFunModuleModel2 = new HomeFunModuleModel();
        homeFunModuleModel2.indexId = 2;
        homeFunModuleModel2.text = "启动提醒";
        homeFunModuleModel2.resId = R.mipmap.ic_home_remind;
        homeFunModuleModel2.key = KEY_QIDONGTIXING;
        cache.put(homeFunModuleModel2.key,homeFunModuleModel2);

        HomeFunModuleModel homeFunModuleModel3 = new HomeFunModuleModel();
        homeFunModuleModel3.indexId = 3;
        homeFunModuleModel3.text = "违章查询";
        homeFunModuleModel3.resId = R.mipmap.ic_home_illegal;
        homeFunModuleModel3.key = KEY_WEIZHANGCHAXUN;
        cache.put(homeFunModuleModel3.key,homeFunModuleModel3);

        HomeFunModuleModel homeFunModuleModel4 = new HomeFunModuleModel();
        homeFunModuleModel4.indexId = 4;
        homeFunModuleModel4.text = "救援VIP";
        homeFunModuleModel4.resId = R.mipmap.ic_home_rescur;
        homeFunModuleModel4.key = KEY_JIUYUANVIP;
        cache.put(homeFunModuleModel4.key,homeFunModuleModel4);

        HomeFunModuleModel homeFunModuleModel5 = new HomeFunModuleModel();
        homeFunModuleModel5.indexId = 5;
        homeFunModuleModel5.text = "车辆轨迹";
        homeFunModuleModel5.resId = R.mipmap.ic_home_traj;
        homeFunModuleModel5.key = KEY_CHELIANGGUIJI;
        cache.put(homeFunModuleModel5.key,homeFunModuleModel5);

        HomeFunModuleModel homeFunModuleModel6 = new HomeFunModuleModel();
        homeFunModuleModel6.indexId = 6;
        homeFunModuleModel6.text = "图片视频分享";
        homeFunModuleModel6.resId = R.mipmap.ic_home_share;
        homeFunModuleModel6.key = KEY_WENJIANFENXIANG;
        cache.put(homeFunModuleModel6.key,homeFunModuleModel6);

        HomeFunModuleModel homeFunModuleModel7 = new HomeFunModuleModel();
        // The manual-navigation entry has index -1, empty text and no icon. init never adds it to
        // either list, so it appears only if a caller adds it.
        homeFunModuleModel7.indexId = -1;
        homeFunModuleModel7.text = "";
        homeFunModuleModel7.resId = 0;
        homeFunModuleModel7.key = KEY_RENGONGDAOHANG;
        cache.put(homeFunModuleModel7.key,homeFunModuleModel7);

    }

    /**
     * Clears both lists first, so calling it again restores the six default tiles in index order 1
     * to 6 and drops anything added since.
     */
    public static void init(){
        currentHomeDispayList.clear();
        totalDispayList.clear();
        addToDisplayList(getHomeFunModuleModelByKey(KEY_YUYUEDAOHANG));
        addToDisplayList(getHomeFunModuleModelByKey(KEY_QIDONGTIXING));
        addToDisplayList(getHomeFunModuleModelByKey(KEY_WEIZHANGCHAXUN));
        addToDisplayList(getHomeFunModuleModelByKey(KEY_JIUYUANVIP));
        addToDisplayList(getHomeFunModuleModelByKey(KEY_CHELIANGGUIJI));
        addToDisplayList(getHomeFunModuleModelByKey(KEY_WENJIANFENXIANG));

        addToTotalDisplayList(getHomeFunModuleModelByKey(KEY_YUYUEDAOHANG));
        addToTotalDisplayList(getHomeFunModuleModelByKey(KEY_QIDONGTIXING));
        addToTotalDisplayList(getHomeFunModuleModelByKey(KEY_WEIZHANGCHAXUN));
        addToTotalDisplayList(getHomeFunModuleModelByKey(KEY_JIUYUANVIP));
        addToTotalDisplayList(getHomeFunModuleModelByKey(KEY_CHELIANGGUIJI));
        addToTotalDisplayList(getHomeFunModuleModelByKey(KEY_WENJIANFENXIANG));
    }

    /**
     * Trims the key before lookup, so " my_start " finds the same tile. An unknown key gives null,
     * and a null key throws NullPointerException.
     */
    public static HomeFunModuleModel getHomeFunModuleModelByKey(String key){
        return cache.get(key.trim());
    }

    /**
     * Returns the live list, not a copy, so a caller's changes are seen by every later reader.
     */
    public static List<HomeFunModuleModel> getDisplayList(){
        return currentHomeDispayList;
    }

    /**
     * Only the full list is cleared. After this, isDisplay returns false for every key until tiles
     * are added back.
     */
    public static void clearTotalDisplayList(){
        totalDispayList.clear();
    }

    public static void addToDisplayList(HomeFunModuleModel homeFunModuleModel){
        // contains compares with equals, and registry lookups return the same instance, so adding
        // the same key twice leaves one entry.
        if (!currentHomeDispayList.contains(homeFunModuleModel)) {
            currentHomeDispayList.add(homeFunModuleModel);
        }
    }

    public static void addToTotalDisplayList(HomeFunModuleModel homeFunModuleModel){
        if (!totalDispayList.contains(homeFunModuleModel)) {
            totalDispayList.add(homeFunModuleModel);
        }
    }

    public static boolean isDisplay(String key){
        // Checks only the full list, so a tile missing from the current list still counts as
        // displayed if the full list holds it.
        key = key.trim();
        for (HomeFunModuleModel homeFunModuleModel : totalDispayList){
            if(key.equals(homeFunModuleModel.key)){
                return true;
            }
        }
        return false;
    }

}
