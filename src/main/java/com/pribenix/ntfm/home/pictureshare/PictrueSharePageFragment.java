/*
 * Lists and downloads photos and videos from a device reached at the Wi-Fi gateway address on port
 * 8089. On the first view creation it requests /dirList, keeps the parsed directories in
 * mPictureDirItemModels, and for each directory whose type code fits the current tab and mTabType
 * it requests /fileList, appending each reply to the single list adapter on the UI thread. A tab
 * click clears the adapter and repeats the per-directory requests for the other media type. A long
 * press enters batch mode: clicks then toggle selection, and the download button starts one thread
 * per selected file, each writing under external storage. Leaving batch mode restores the
 * activity's back handling and title bar.
 */
package com.pribenix.ntfm.home.pictureshare;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.view.CustomTabView;
import com.pribenix.ntfm.home.pictureshare.model.PictureDirItemModel;
import com.pribenix.ntfm.home.pictureshare.model.PictureFileItemModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PictrueSharePageFragment extends Fragment implements CustomTabView.ITabViewListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, PictureShareActivity.IOnBackPressedListener, View.OnClickListener {

    private static final String  TAG = PictrueSharePageFragment.class.getSimpleName();
    private PictureShareActivity mActivity;
    private CustomTabView mCustomTabView;
    private ListView             mVedioListView;
    private PictureShareVedioListAdapter mShareVedioListAdapter;
    /**
     * True for the left (photo) tab; it chooses which directory type codes are fetched and which
     * storage folder a download is written to.
     */
    private boolean mCurrentTabIsPic;
    /**
     * Set only after /dirList answers with code "0"; while true, onCreateView skips the directory
     * request, so a recreated view does not fetch again.
     */
    private boolean mIsInited;
    private boolean                    mIsBatchMode;
    private LinearLayout               mBottomBar;
    private TextView                   mDownLoadBtn;
    /**
     * Starts empty, so a tab click before the directory reply issues no requests; the /dirList
     * reply replaces the whole list.
     */
    private List<PictureDirItemModel>  mPictureDirItemModels;
    /**
     * Given to the adapter as its initial list; file replies reach the adapter through addList,
     * not through this field.
     */
    private List<PictureFileItemModel> mPictureFileItemModels;
    /**
     * Read from the "dataType" argument, selecting the code pair per tab: 0 uses "3" for photos
     * and "4" for videos, 1 uses "1" and "2".
     */
    private int mTabType;
    private String mDeviceId;

    private List<PictureFileItemModel> mLocaleTempPictureFileItemModels;

    private CountDownProgressDialog mProgressDialog;

    //================================================================================================================
    // super lifecycle
    //================================================================================================================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a PictureShareActivity, or this cast throws ClassCastException.
        mActivity = (PictureShareActivity) getActivity();
        Bundle bundle = getArguments();
        mCurrentTabIsPic = true;
        mIsInited = false;
        if (bundle != null) {
            // A missing key gives 0; with no arguments at all the field keeps its default of 0.
            mTabType = bundle.getInt("dataType", 0);
        }

        // Sent as the deviceId query parameter of every request this fragment makes.
        mDeviceId = DevicePreferences.getInstance(mActivity).getKeyDeviceId();
        doLog(mDeviceId + "   ===mDeviceId======mTabType========== " + mTabType);

        mPictureDirItemModels = new ArrayList<>();
        mPictureFileItemModels = new ArrayList<>();
        mLocaleTempPictureFileItemModels = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mContainerView = inflater.inflate(R.layout.fragment_picture_share_page_layout, container, false);
        initView(mContainerView);
        doLog("==========onCreateView==========");
        // Only the directory request starts here; the file-list requests follow from its reply.
        if (!mIsInited) {
            initData();
        }

        return mContainerView;
    }

    //================================================================================================================
    // private methods
    //================================================================================================================
    private void initData() {
        getDirList(mDeviceId);
    }

    private void initView(View containerView) {
        mBottomBar = (LinearLayout) containerView.findViewById(R.id.picture_bottom_bar);
        mVedioListView = (ListView) containerView.findViewById(R.id.pic_share_vedio_listview);
        // A new adapter is built for each view; the tab flag is passed so rows match the tab
        // selected at that moment.
        mShareVedioListAdapter = new PictureShareVedioListAdapter(mActivity, mPictureFileItemModels, mCurrentTabIsPic);
        mVedioListView.setAdapter(mShareVedioListAdapter);
        mVedioListView.setOnItemClickListener(this);
        mVedioListView.setOnItemLongClickListener(this);
        mCustomTabView = (CustomTabView) containerView.findViewById(R.id.pic_type_tab);
        mCustomTabView.setOnTabViewListener(this);
        mCustomTabView.setLeftTextView("照片");
        mCustomTabView.setRightTextView("视频");
        // Keeps the highlighted tab in step with mCurrentTabIsPic, which survives view recreation.
        mCustomTabView.setIsRightSelected(!mCurrentTabIsPic);
        containerView.findViewById(R.id.pic_select_all_btn).setOnClickListener(this);
        mDownLoadBtn = (TextView) containerView.findViewById(R.id.pic_download_btn);
        mDownLoadBtn.setOnClickListener(this);
    }

    @Override
    public void onTabViewClick(View view) {

        // Batch mode is left first, so the selection and bottom bar of the old tab do not carry
        // over to the new list.
        if (mIsBatchMode) {
            batchApproval(false);
        }

        switch (view.getId()) {
            case R.id.tab_bar_left_textview:

                mCurrentTabIsPic = true;
                mCustomTabView.setIsRightSelected(false);
                // Cleared before the requests because each file-list reply appends; without this
                // the two media types would mix in one list.
                mShareVedioListAdapter.clearList();
                for (PictureDirItemModel dirItemModel : mPictureDirItemModels) {
                    // Example: with mTabType 0 and directories of types "3", "3" and "4", the left
                    // tab sends two /fileList requests, each with its own dialog, and their
                    // results are appended in arrival order.
                    if (mTabType == 0) {
                        if ("3".equals(dirItemModel.getType())) {
                            getFileList(mDeviceId, dirItemModel.getSn());
                        }
                    } else if (mTabType == 1) {
                        if ("1".equals(dirItemModel.getType())) {
                            getFileList(mDeviceId, dirItemModel.getSn());
                        }
                    }
                }

                break;
            case R.id.tab_bar_right_textview:

                mCurrentTabIsPic = false;
                mCustomTabView.setIsRightSelected(true);
                mShareVedioListAdapter.clearList();
                for (PictureDirItemModel dirItemModel : mPictureDirItemModels) {
                    if (mTabType == 0) {
                        if ("4".equals(dirItemModel.getType())) {
                            getFileList(mDeviceId, dirItemModel.getSn());
                        }
                    } else if (mTabType == 1) {
                        if ("2".equals(dirItemModel.getType())) {
                            getFileList(mDeviceId, dirItemModel.getSn());
                        }
                    }
                }

                break;
        }

    }

    private void doLog(String msg) {
        Log.d(TAG, msg);
    }


    /**
     * Reads the DHCP gateway of the current Wi-Fi network as the device's host; any exception is
     * logged and null is returned.
     */
    public String getGwAddress() {
        String ip = null;
        try {
            WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo di = wifiManager.getDhcpInfo();
            int ipAddress = di.gateway;
            ip = intToIp(ipAddress);
            doLog("getDhcpInfo IP=============== " + ip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ip;
    }

    private String intToIp(int address) {
        return (address & 0xFF) + "." +
                ((address >> 8) & 0xFF) + "." +
                ((address >> 16) & 0xFF) + "." +
                (address >> 24 & 0xFF);
    }

    //================================================================================================================
    // GET: /dirList 获取设备文件目录
    //================================================================================================================
    private void getDirList(String deiveId) {
        // Each request shows its own dialog and stores it in this one field; its callbacks dismiss
        // their own dialog, kept in a local, even when later requests have replaced the field.
        mProgressDialog = CountDownProgressDialog.show(mActivity);
        final CountDownProgressDialog progressDialog = mProgressDialog;
        String request_url = String.format("http://%s:8089/dirList?deviceId=%s",getGwAddress(), deiveId);
        doLog("request_url====" + request_url);
        Request request = new Request.Builder()
                .url(request_url)
                .get()
                .build();

        // OkHttp runs these callbacks off the main thread, which is why every UI change below is
        // posted with runOnUiThread.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, e.toString());
                if (progressDialog != null) progressDialog.dismiss();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mActivity, "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the body and reuses onFailure, so the user sees the same
                // toast; the return keeps the dialog from being dismissed twice.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // string() reads the whole body and closes it.
                String body = response.body().string();
                Log.d(TAG, body + "   =====body1========");

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String result_code = jsonObject.getString("code");
                    // Only code "0" counts as success; any other code logs the "reason" field, and
                    // if that field is absent getString throws JSONException, which the catch
                    // below logs.
                    if ("0".equals(result_code)) {
                        String strData = jsonObject.get("items").toString();
                        Log.d(TAG, "strData: " + strData);
                        mIsInited = true;
                        Gson gson = new Gson();
                        // The field is replaced on the OkHttp thread and then read by the
                        // UI-thread runnable posted next.
                        mPictureDirItemModels = gson.fromJson(strData, new TypeToken<List<PictureDirItemModel>>() {
                        }.getType());
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the photo codes, matching the left tab that onCreate
                                // selects before the first load.
                                for (PictureDirItemModel dirItemModel : mPictureDirItemModels) {
                                    if (mTabType == 0) {
                                        if ("3".equals(dirItemModel.getType())) {
                                            getFileList(mDeviceId, dirItemModel.getSn());
                                        }
                                    } else if (mTabType == 1) {
                                        if ("1".equals(dirItemModel.getType())) {
                                            getFileList(mDeviceId, dirItemModel.getSn());
                                        }
                                    }

                                }
                            }
                        });

                    } else {
                        Log.d(TAG, jsonObject.getString("reason") + ": == reason");
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException:  " + e);
                }
                // Reached after success, a non-zero code or a JSON error; the file-list requests
                // started from the UI thread show and dismiss their own dialogs.
                if (progressDialog != null) progressDialog.dismiss();

            }
        });
    }

    //================================================================================================================
    // GET: /fileList 获取文件列表
    //================================================================================================================
    private void getFileList(String deviceId, String sn) {

        mProgressDialog = CountDownProgressDialog.show(mActivity);
        final CountDownProgressDialog progressDialog = mProgressDialog;
        // sn names the directory whose files are requested.
        String request_url = String.format("http://%s:8089/fileList?deviceId=%s&sn=%s",getGwAddress(), deviceId, sn);

        doLog("request_url====" + request_url);
        Request request = new Request.Builder()
                .url(request_url)
                .get()
                .build();

        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, e.toString());
                if (progressDialog != null) progressDialog.dismiss();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mActivity, "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                String body = response.body().string();
                Log.d(TAG, body + "   =====body1========");

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String result_code = jsonObject.getString("code");
                    if ("0".equals(result_code)) {
                        String strData = jsonObject.get("items").toString();
                        Log.d(TAG, "strData: " + strData);
                        Gson gson = new Gson();
                        // This directory's list is kept in a local, so a list that another
                        // directory's reply parses meanwhile can't take its place. The adapter
                        // receives it through addList below.
                        final List<PictureFileItemModel> fileItemModels = gson.fromJson(strData, new TypeToken<List<PictureFileItemModel>>() {
                        }.getType());

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends rather than replaces, so the lists of several
                                // directories of one type collect in a single adapter list.
                                mShareVedioListAdapter.addList(fileItemModels, mCurrentTabIsPic);
                                doLog("mPictureFileItemModels   =====2==   " + fileItemModels.size());
                            }
                        });

                    } else {
                        // This endpoint's error text is read from "msg", unlike "reason" in the
                        // /dirList reply.
                        Log.d(TAG, jsonObject.getString("msg") + ": == msg");
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException:  " + e);
                }

                if (progressDialog != null) progressDialog.dismiss();
            }
        });
    }

    //================================================================================================================
    // GET: /file 获取文件
    //================================================================================================================
    private void downloadFile(String fileName, String sn) {
        doLog("downloadFile()" + " ++");
        try {
            String url = String.format("http://%s:8089/file?name=%s&deviceId=%s&sn=%s",getGwAddress(), fileName, mDeviceId, sn);
            doLog(url);
            String dirPath;
            // The folder follows the tab selected when the download runs, not when the file was
            // listed.
            if (mCurrentTabIsPic) {
                dirPath = Environment.getExternalStorageDirectory() + "/pribenix/picture/";
            } else {
                dirPath = Environment.getExternalStorageDirectory() + "/pribenix/vedio/";
            }
            String path = dirPath + fileName;

            File file = new File(path);
            // Names that resolve outside the target folder are dropped; for example "../x.jpg"
            // resolves to .../pribenix/x.jpg, which does not start with .../pribenix/picture/.
            if (!isInsideDir(new File(dirPath), file)) {
                doLog("invalid file name: " + fileName);
                return;
            }
            // An existing file of the same name is deleted first, so a repeated download replaces
            // it.
            if (file.exists()) {
                file.delete();
            }
            // Creates the pribenix/picture or pribenix/vedio folders on first use.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            file.createNewFile();

            long startTime = System.currentTimeMillis();
            // Blocks until the whole file is written, so this must run off the UI thread, as
            // onClick does.
            getDownLoadFile(file, url, fileName);
            long endTime = System.currentTimeMillis();
            doLog(String.format("time=%d", endTime - startTime));

        } catch (Exception e) {
            // Any failure, including path resolution, only logs; the user gets no toast for it.
            Log.e(TAG, "getMessage:  " + e.getMessage());
        }
    }

    /**
     * The separator appended to the folder path keeps siblings from matching: with folder
     * /s/picture, the file /s/pictures/x fails because its path does not start with "/s/picture/".
     * The folder itself also fails, since its canonical path lacks the trailing separator.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    private void getDownLoadFile(File datFile, String datUrl, final String myFileName) {

        // Does nothing when the file or URL is null.
        if (datFile != null && datUrl != null) {
            URL url = null;
            HttpURLConnection conn = null;
            BufferedInputStream bis = null;
            FileOutputStream fos = null;

            try {
                url = new URL(datUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout (14 s) is set; reads use the connection's default
                // timeout.
                conn.setConnectTimeout(14000);
                conn.connect();

                // HttpURLConnection throws here for error statuses, and the exception is logged by
                // the catch below.
                bis = new BufferedInputStream(conn.getInputStream());
                fos = new FileOutputStream(datFile);

                long total = 0;
                // Copies in 8 KB chunks until read returns -1; total counts the bytes written, for
                // the log.
                byte[] data = new byte[1024 * 8];
                int len;
                while ((len = bis.read(data)) != -1) {
                    fos.write(data, 0, len);
                    total += len;
                }

                doLog("finish=====  " + total);

                // The toast is posted from this worker thread to the UI thread before the streams
                // are flushed.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, "下载" + myFileName + "完成", Toast.LENGTH_SHORT).show();
                    }
                });

                // flush close
                fos.flush();
                fos.close();
                bis.close();

            } catch (IOException e) {
                doLog(e.getMessage() + "");

            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (bis != null)
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (conn != null)
                    conn.disconnect();
            }
        }
    }


    //================================================================================================================
    // event
    //================================================================================================================
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside batch mode a plain click does nothing.
        if (mIsBatchMode) {
            PictureFileItemModel fileItemModel = mShareVedioListAdapter.getItem(position);
            mShareVedioListAdapter.toggleItem(fileItemModel);
        }
    }

    @Override
    public void onBackKeyPressed() {
        batchApproval(false);
    }


    /**
     * 是否进入批量审批模式
     *
     * @param isProcess 是否 批量处理
     */
    public void batchApproval(boolean isProcess) {
        // True shows the download bar, registers this fragment for back presses and sets the left
        // title text; false hides the bar, unregisters and restores the back icon. The adapter is
        // told through batchMode either way.
        Log.d(TAG, "batchApproval============ " + isProcess);

        Log.d(TAG, "getSelectedData size ===11=========== " + mShareVedioListAdapter.getSelectedData().size());

        this.mIsBatchMode = isProcess;
        mShareVedioListAdapter.batchMode(isProcess);
        if (isProcess) {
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
        // Any long press enters batch mode, whichever row it was on.
        batchApproval(true);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_select_all_btn:
                // The adapter decides what select-all does; the fragment only forwards the click.
                mShareVedioListAdapter.batchSelectAll();
                break;
            case R.id.pic_download_btn:
                final List<PictureFileItemModel> mSelectedDatas = mShareVedioListAdapter.getSelectedData();

                doLog("mSelectedDatas.size:============ " + mSelectedDatas.size());

                // With nothing selected the user is told to pick files, and batch mode stays on.
                if (mSelectedDatas.size() == 0) {
                    Toast.makeText(mActivity, "请选择下载的文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                // One thread per file, so the downloads run at the same time; the selection is
                // read before batch mode is turned off below.
                for (final PictureFileItemModel itemModel : mSelectedDatas) {
                    new Thread() {
                        @Override
                        public void run() {
                            downloadFile(itemModel.getName(), itemModel.getSn());
                        }
                    }.start();
                }
                batchApproval(false);
                break;
        }

    }
}
