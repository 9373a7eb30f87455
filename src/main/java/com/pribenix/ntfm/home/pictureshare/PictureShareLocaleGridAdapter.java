/*
 * Feeds a grid of picture or video files: each cell shows the file's time, a thumbnail decoded off
 * the UI thread, and a selection marker that appears in batch mode. getView recycles cells through
 * a ViewHolder and hands each to loadViewData. loadViewData starts a BitmapLoadTask only when the
 * item has no load on record in mAlreadyThumbs or the cell's image view is tagged with another
 * item. The task reads mIsPic when it runs to choose a picture decoder or a video first-frame
 * grabber, then sets the bitmap on the UI thread only if the cell still shows its item. Selection
 * lives in mSelectedData, which batchMode, batchSelectAll, batchApprovalSelectNone and toggleItem
 * change before refreshing the grid.
 */
package com.pribenix.ntfm.home.pictureshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.common.util.DateUtil;
import com.pribenix.ntfm.home.pictureshare.model.PictureFileItemModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureShareLocaleGridAdapter extends BaseAdapter {

    private static final String TAG = PictureShareLocaleGridAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Holds the caller's own list when one is passed to the constructor, so addList, clearList and
     * clearListNoNotify change that list too.
     */
    private List<PictureFileItemModel> mPictureFileItemModels; //文件数据
    private boolean mIsBatchMode;//是否允许批量操作，true:允许
    private List<PictureFileItemModel> mSelectedData;//已经选择的数据
    /**
     * Items that have had a thumbnail load started, or were skipped for a null path, since the
     * last clearList or addList; matched with List.contains.
     */
    private List<PictureFileItemModel> mAlreadyThumbs;//已经生成缩略图的item

    private boolean mIsPic;//是否是图片展示
    private WindowManager mWindowManager;


    /**
     * A null files list leaves an empty list of the adapter's own in place.
     */
    public PictureShareLocaleGridAdapter(Context context, List<PictureFileItemModel> files, boolean isPic) {
        mContext = context;
        mIsPic = isPic;
        mPictureFileItemModels = new ArrayList<>();
        mSelectedData = new ArrayList<>();
        mAlreadyThumbs = new ArrayList<>();
        if (files != null) {
            mPictureFileItemModels = files;
        }
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Appends rather than replaces; emptying mAlreadyThumbs makes every item load again on its
     * next bind, so thumbnails follow the new isPic. With null files the grid is not refreshed.
     */
    public void addList(List<PictureFileItemModel> files, boolean isPic) {
        Log.d("mPictureFileItemModels", "mPictureFileItemModels1111:   " + mPictureFileItemModels.size());
        mIsPic = isPic;
        mAlreadyThumbs.clear();
        if (files != null) {
            mPictureFileItemModels.addAll(files);
            notifyDataSetChanged();
        }
        Log.d("mPictureFileItemModels", "mPictureFileItemModels2222:   " + mPictureFileItemModels.size());
    }

    public void clearList() {
        Log.d(TAG, "=====clear======");
        mPictureFileItemModels.clear();
        mAlreadyThumbs.clear();
        notifyDataSetChanged();
    }

    /**
     * Changes the type only for loads started later; thumbnails already shown stay until a clear
     * or addList.
     */
    public void setIsPic(boolean isPic){
        mIsPic = isPic;
    }

    /**
     * Leaves mAlreadyThumbs and the shown cells as they are until the next refresh.
     */
    public void clearListNoNotify() {
        mPictureFileItemModels.clear();
    }


    /**
     * Entering or leaving batch mode always starts from an empty selection.
     */
    public void batchMode(boolean isBatchMode) {
        mSelectedData.clear();
        mIsBatchMode = isBatchMode;
        notifyDataSetChanged();
    }

    public void batchSelectAll() {
        mSelectedData.clear();
        mSelectedData.addAll(mPictureFileItemModels);
        notifyDataSetChanged();
    }

    public void batchApprovalSelectNone() {
        mSelectedData.clear();
        notifyDataSetChanged();
    }


    /**
     * Returns the live list, so the caller sees later selection changes.
     */
    public List<PictureFileItemModel> getSelectedData() {
        return mSelectedData;
    }

    /**
     * A second toggle of the same item removes it again, so this method never adds an item twice.
     */
    public void toggleItem(PictureFileItemModel fileItemModel) {
        if (mSelectedData.contains(fileItemModel)) {
            mSelectedData.remove(fileItemModel);
        } else {
            mSelectedData.add(fileItemModel);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPictureFileItemModels == null ? 0 : mPictureFileItemModels.size();
    }

    @Override
    public PictureFileItemModel getItem(int i) {
        return mPictureFileItemModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions and are not tied to items.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {

        ViewHolder mHolder;

        // Only a new cell is inflated and its views looked up; a recycled cell reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.picture_vedio_grid_layout, viewgroup, false);
            mHolder = new ViewHolder();
            setViews(mHolder, convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        loadViewData(mHolder, position);
        return convertView;
    }


    private class ViewHolder {
        private TextView mPictureVedioDateTextView;
        private ImageView mPictureVedioItemImg;
        private ImageView mPictureVedioItemSelectImg;
    }

    private void setViews(ViewHolder holder, View convertView) {
        holder.mPictureVedioDateTextView = (TextView) convertView.findViewById(R.id.picture_vedio_date_textview);
        holder.mPictureVedioItemImg = (ImageView) convertView.findViewById(R.id.picture_vedio_item_img);
        holder.mPictureVedioItemSelectImg = (ImageView) convertView.findViewById(R.id.picture_vedio_item_select_img);
    }

    private void loadViewData(ViewHolder viewHolder, int position) {

        PictureFileItemModel pictureVediodata = getItem(position);
        // getTime must hold epoch milliseconds as a decimal string, or Long.parseLong throws here.
        viewHolder.mPictureVedioDateTextView.setText(DateUtil.date2string(new Date(Long.parseLong(pictureVediodata.getTime())), "MM月dd日 HH:mm"));

        Log.d(TAG, "position=========== " + position);
        // A load starts on the first bind of an item since the last clear, and when a recycled
        // cell is bound to an item it was not showing; the cell is blank until its own thumbnail
        // arrives. Later binds of a cell to its item leave the image view untouched. Items with a
        // null path are still marked, so they never get a load task.
        if (!mAlreadyThumbs.contains(pictureVediodata) || viewHolder.mPictureVedioItemImg.getTag() != pictureVediodata) {
            Log.d(TAG, "mAlreadyThumbs=========== " + mAlreadyThumbs.size());
            if (!mAlreadyThumbs.contains(pictureVediodata)) {
                mAlreadyThumbs.add(pictureVediodata);
            }
            // The tag must be set before the task is built, because its constructor records getTag
            // as the item the load belongs to.
            viewHolder.mPictureVedioItemImg.setTag(pictureVediodata);
            viewHolder.mPictureVedioItemImg.setImageDrawable(null);

            //异步加载
            if (pictureVediodata.getFilePath() != null) {
                new BitmapLoadTask(viewHolder.mPictureVedioItemImg, pictureVediodata.getFilePath()).execute();
            }
        }

        // The marker shows in batch mode only, while its checked or unchecked image is set on
        // every bind.
        if (mIsBatchMode) {
            viewHolder.mPictureVedioItemSelectImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mPictureVedioItemSelectImg.setVisibility(View.GONE);
        }

        if (mSelectedData.contains(pictureVediodata)) {
            viewHolder.mPictureVedioItemSelectImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.btn_select_selected));
        } else {
            viewHolder.mPictureVedioItemSelectImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.btn_select_defalt));
        }
    }


    /**
     * Throws ClassCastException if the resource is not a BitmapDrawable.
     */
    private Bitmap drawableToBitamp(Drawable drawable) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    /**
     * Decodes a square thumbnail off the UI thread; the captured image view and tag let
     * onPostExecute drop results for cells that have moved on to another item.
     */
    private class BitmapLoadTask extends AsyncTask<Object, Object, Bitmap> {
        private String filePath;
        private ImageView mItemImg;
        private Object mItem;

        public BitmapLoadTask(ImageView imag, String filepath) {
            filePath = filepath;
            mItemImg = imag;
            // the item the cell shows as the load starts
            mItem = imag.getTag();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // The target edge is a quarter of the display width after 20 pixels are taken off,
            // e.g. a 1080-pixel display gives (1080 - 20) / 4 = 265 pixels, used for both width
            // and height.
            int width = (mWindowManager.getDefaultDisplay().getWidth() - 20) / 4;
            Bitmap thumBmp = null;
            Log.d(TAG, "width:=========== " + width);

            // mIsPic is read here on the worker thread, so a setIsPic between execute and this
            // point changes which decoder runs; each branch falls back to a bundled icon when
            // decoding returns null.
            if (mIsPic) {
                thumBmp = BitmapUtils.decodeSampledBitmapFromFd(filePath, width, width, mContext);
                if (thumBmp == null) {
                    thumBmp = drawableToBitamp(mContext.getResources().getDrawable(R.mipmap.icon_picture));
                }
            } else {//获取视频缩略图
                thumBmp = BitmapUtils.getVedioFirstFrame(filePath, width, width, mContext);
                if(thumBmp == null){
                    thumBmp = drawableToBitamp(mContext.getResources().getDrawable(R.mipmap.icon_video));
                }
            }
            return thumBmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            Log.d("getHeight ========= ", result.getHeight() + "");

            // Refreshing rebinds the visible cells. Their items are already in mAlreadyThumbs and
            // their cells show them, so this starts no further loads. A cell bound to another item
            // since the load started keeps that item's thumbnail.
            if (mItemImg != null && mItemImg.getTag() == mItem) {
                mItemImg.setImageBitmap(result);
                notifyDataSetChanged();
            }
        }
    }
}
