/*
 * Shows the locally stored pictures or videos in a grid, switches folders through a two-tab bar,
 * and opens or deletes files. initView creates an adapter over an empty list; initData then
 * rescans the current folder and installs a new adapter over the rebuilt list, and each tab switch
 * and each confirmed delete calls initData again. A long press enters batch mode. In batch mode
 * the bottom bar appears, taps toggle selection instead of opening, and the fragment registers as
 * the activity's back listener, so back and the title-bar left button leave batch mode. Deleting
 * removes the selected files from disk after a confirm dialog, then leaves batch mode and rescans.
 */
package com.pribenix.ntfm.home.pictureshare;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.common.view.CustomTabView;
import com.pribenix.ntfm.home.pictureshare.model.PictureFileItemModel;
import com.pribenix.ntfm.main.adapter.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureShareLocaleFragment extends Fragment implements CustomTabView.ITabViewListener,
    AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
    PictureShareActivity.IOnBackPressedListener, View.OnClickListener {

    private PictureShareActivity mActivity;
    private static final String TAG = PictrueSharePageFragment.class.getSimpleName();
    /**
     * Backs only the first adapter made in initView; after initData the grid is built from
     * mLocaleTempPictureFileItemModels.
     */
    private List<PictureFileItemModel> mPictureFileItemModels;
    private List<PictureFileItemModel> mLocaleTempPictureFileItemModels;

    private GridView mVedioGridView;
    /**
     * True for the picture tab and false for the video tab; it picks the scanned folder, the
     * intent type on tap and the mode of each new adapter.
     */
    private boolean mCurrentTabIsPic;
    private PictureShareLocaleGridAdapter mShareLocaleGridAdapter;
    /**
     * While true, taps toggle selection and the bottom delete bar is visible.
     */
    private boolean mIsBatchMode;
    private LinearLayout mBottomBar;
    private WindowManager mWindowManager;
    private CustomTabView mCustomTabView;
    private TextView mDeleteBtn;
    private boolean mIsInited;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a PictureShareActivity and throws ClassCastException
        // otherwise.
        mActivity = (PictureShareActivity) getActivity();
        mCurrentTabIsPic = true;
        mIsInited = false;
        mPictureFileItemModels = new ArrayList<>();
        mLocaleTempPictureFileItemModels = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mContainerView = inflater.inflate(R.layout.fragment_picture_locale_page_layout, container, false);
        // initView must run before initData, which uses the grid and adapter created there.
        initView(mContainerView);
        doLog("==========onCreateView==========");
        if (!mIsInited) {
            initData();
        }
        return mContainerView;
    }

    /**
     * Rebuilds the grid from <external storage>/pribenix/picture or /pribenix/vedio, depending on
     * mCurrentTabIsPic. Directories and zero-length files are skipped. listFiles returns null for
     * a missing or unreadable folder, which leaves the grid empty.
     */
    private void initData() {
        mPictureFileItemModels.clear();
        // Empties the adapter currently shown; initData replaces it at the end.
        mShareLocaleGridAdapter.clearList();
        mLocaleTempPictureFileItemModels.clear();
        doLog("size=========11====" + mShareLocaleGridAdapter.getCount());
        String path;
        if (mCurrentTabIsPic) {
            path = Environment.getExternalStorageDirectory() + "/pribenix/picture";
        }else {
            path = Environment.getExternalStorageDirectory() + "/pribenix/vedio";
        }
        File file = new File(path);
        doLog("path ===== " + path);
        File[] tempList = file.listFiles();
        if (tempList != null) {
            doLog("tempList.length================ " + tempList.length);
            // listFiles gives no ordering guarantee, so the grid follows the file system's order.
            for (int i = 0; i < tempList.length; i++) {
                if (tempList[i].isFile() ) {
                    if (tempList[i].length() != 0) {
                        PictureFileItemModel fileItemModel = new PictureFileItemModel();
                        fileItemModel.setFilePath(tempList[i].getPath());
                        fileItemModel.setName(tempList[i].getName());
                        // Stored as lastModified milliseconds in decimal text.
                        fileItemModel.setTime("" + tempList[i].lastModified());
                        mLocaleTempPictureFileItemModels.add(fileItemModel);
                        doLog(mLocaleTempPictureFileItemModels.size() + "  size=========22===="
                                + mShareLocaleGridAdapter.getCount());
                        doLog("文件路径：" + tempList[i].getPath() + "  修改时间： " + tempList[i].length()
                            + "  文件名:  " + tempList[i].getName());
                    }
                }
                if (tempList[i].isDirectory()) {
                    doLog("文件夹：" + tempList[i]);
                }
            }
        }
        // A new adapter replaces the old one on every scan, so later calls such as setIsPic and
        // getSelectedData act on this instance.
        mShareLocaleGridAdapter = new PictureShareLocaleGridAdapter(mActivity, mLocaleTempPictureFileItemModels,
            mCurrentTabIsPic);
        mVedioGridView.setAdapter(mShareLocaleGridAdapter);
    }



    private void initView(View containerView) {
        mBottomBar = (LinearLayout) containerView
            .findViewById(R.id.picture_bottom_bar);
        mVedioGridView = (GridView) containerView
            .findViewById(R.id.pic_share_vedio_gridview);
        mShareLocaleGridAdapter = new PictureShareLocaleGridAdapter(mActivity, mPictureFileItemModels,
            mCurrentTabIsPic);
        mVedioGridView.setAdapter(mShareLocaleGridAdapter);
        mVedioGridView.setOnItemClickListener(this);
        mVedioGridView.setOnItemLongClickListener(this);
        // CustomTabView
        mCustomTabView = (CustomTabView) containerView.findViewById(R.id.pic_type_tab);
        mCustomTabView.setOnTabViewListener(this);
        mCustomTabView.setLeftTextView("照片");
        mCustomTabView.setRightTextView("视频");
        // mCurrentTabIsPic is a field, so the selected tab survives recreation of the view.
        mCustomTabView.setIsRightSelected(!mCurrentTabIsPic);

        containerView.findViewById(R.id.pic_select_all_btn).setOnClickListener(this);
        mDeleteBtn = (TextView) containerView.findViewById(R.id.pic_delelte_btn);
        mDeleteBtn.setOnClickListener(this);
    }

    @Override
    public void onTabViewClick(View view) {
        // Leaving batch mode first resets the bottom bar and hands back handling back to the
        // activity before the grid is rebuilt.
        if (mIsBatchMode) {
            batchApproval(false);
        }
        switch (view.getId()) {
            case R.id.tab_bar_left_textview:
                mCurrentTabIsPic = true;
                // setIsPic updates the current adapter, and initData then builds a new adapter
                // with the same flag.
                mShareLocaleGridAdapter.setIsPic(true);
                mCustomTabView.setIsRightSelected(false);
                initData();
                break;
            case R.id.tab_bar_right_textview:
                mCurrentTabIsPic = false;
                mShareLocaleGridAdapter.setIsPic(false);
                mCustomTabView.setIsRightSelected(true);
                initData();
                break;
            default:
                break;
        }
    }

    private void doLog(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PictureFileItemModel fileItemModel = mShareLocaleGridAdapter.getItem(position);
        // In batch mode a tap changes only the selection and never opens the file.
        if (mIsBatchMode) {
            mShareLocaleGridAdapter.toggleItem(fileItemModel);
        }else {
            if (mCurrentTabIsPic) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK is added and the chooser asks for a viewer app each time.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(new File(fileItemModel.getFilePath()));// uri为照片的地址
                intent.setDataAndType(uri, "image/*");
                startActivity(Intent.createChooser(intent, "请选择"));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
                Uri uri = Uri.fromFile(new File(fileItemModel.getFilePath()));
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackKeyPressed() {
        // While registered, back only leaves batch mode and never navigates.
        batchApproval(false) ;
    }

    /**
     * true shows the bar, routes back to this fragment and changes the left button to text; false
     * reverses all three.
     */
    public void batchApproval(boolean isBatchMode) {
        Log.d(TAG, "getSelectedData size ============== " + mShareLocaleGridAdapter.getSelectedData().size());
        mIsBatchMode = isBatchMode;
        mShareLocaleGridAdapter.batchMode(isBatchMode);
        if (isBatchMode) {
            mBottomBar.setVisibility(View.VISIBLE);
            mActivity.setIOnBackPressedListener(this);
            mActivity.setLeftText("取消");
        } else {
            mBottomBar.setVisibility(View.GONE);
            mActivity.setIOnBackPressedListener(null);
            mActivity.setLeftView(R.drawable.ic_back_selector);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Every long press enters batch mode, even one made while batch mode is already on.
        batchApproval(true);
        // 返回 false：不消费长按事件
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_select_all_btn:
                mShareLocaleGridAdapter.batchSelectAll();
                break;
            case R.id.pic_delelte_btn:
                List<PictureFileItemModel> mSelectedDatas = mShareLocaleGridAdapter.getSelectedData();
                doLog("mSelectedDatas.size:============ " + mSelectedDatas.size());
                // An empty selection shows a toast instead of the confirm dialog.
                if (mSelectedDatas.size() == 0) {
                    Toast.makeText(mActivity, "请选择要删除的文件", Toast.LENGTH_SHORT).show();
                }else {
                    deleteComfirm() ;
                }
                break;
            default:
                break;
        }
    }

    private void deleteComfirm() {
        new CustomDialog.Builder(mActivity).setTitle("您确定要删除吗？")
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is read again when the user confirms, from the adapter currently
                // installed.
                List<PictureFileItemModel> mSelectedDatas = mShareLocaleGridAdapter.getSelectedData();
                for (PictureFileItemModel itemModel : mSelectedDatas) {
                    doLog("getFilePath:============ " + itemModel.getFilePath());
                    deleteFile(itemModel.getFilePath()) ;
                }
                // Batch mode is turned off before the rescan, so the new adapter starts outside
                // it.
                batchApproval(false) ;
                initData();
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Directories are left in place. The result of delete is not checked, so a file that could not
     * be removed reappears when initData rescans.
     */
    public void deleteFile(String filePath) {

        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        } else {
            Toast.makeText(mActivity, "文件已经不存在", Toast.LENGTH_SHORT).show();
        }

    }

}
