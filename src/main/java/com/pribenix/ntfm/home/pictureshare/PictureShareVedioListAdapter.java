/*
 * Feeds a list of picture or video files, each row showing the file's time to the second, its
 * name, a type icon and a selection marker visible in batch mode. getView recycles rows through a
 * ViewHolder, and loadViewData fills them from the item at the position. The selection methods and
 * the mAlreadyThumbs bookkeeping work as in PictureShareLocaleGridAdapter, while a row's image is
 * a bundled picture or video icon chosen by mIsPic.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.common.util.DateUtil;
import com.pribenix.ntfm.home.pictureshare.model.PictureFileItemModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureShareVedioListAdapter extends BaseAdapter {

    private static final String TAG = PictureShareVedioListAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Holds the caller's own list when one was passed in, so the add and clear methods change that
     * list too.
     */
    private List<PictureFileItemModel> mPictureFileItemModels; //文件数据
    private boolean mIsBatchMode;//是否允许批量操作，true:允许
    private List<PictureFileItemModel> mSelectedData;//已经选择的数据
    /**
     * Items whose icon has been set since the last clearList or addList; matched with
     * List.contains.
     */
    private List<PictureFileItemModel> mAlreadyThumbs;//已经生成缩略图的item

    private boolean mIsPic;//是否是图片

    /**
     * A null files list leaves an empty list of the adapter's own in place.
     */
    public PictureShareVedioListAdapter(Context context, List<PictureFileItemModel> files,boolean isPic){
        mContext = context;
        mIsPic = isPic;
        mPictureFileItemModels = new ArrayList<>();
        mSelectedData = new ArrayList<>();
        mAlreadyThumbs = new ArrayList<>();
        if(files!=null){
            mPictureFileItemModels = files;
        }
        mInflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to the current rows; emptying mAlreadyThumbs lets every row set its icon again on
     * its next bind, so the icon follows the new isPic. Null files skip the refresh.
     */
    public void addList(List<PictureFileItemModel> files,boolean isPic){
        Log.d("mPictureFileItemModels", "mPictureFileItemModels1111:   " + mPictureFileItemModels.size());
        mIsPic = isPic;
        mAlreadyThumbs.clear();
        if(files!=null){
            mPictureFileItemModels.addAll(files);
            notifyDataSetChanged();
        }
        Log.d("mPictureFileItemModels", "mPictureFileItemModels2222:   " + mPictureFileItemModels.size());
    }

    /**
     * Clears the rows and the icon record, then redraws an empty list.
     */
    public void clearList(){
        Log.d(TAG, "=====clear======");
        mPictureFileItemModels.clear();
        mAlreadyThumbs.clear();
        notifyDataSetChanged();
    }

    /**
     * Leaves mAlreadyThumbs and the shown rows untouched until something else refreshes the list.
     */
    public void clearListNoNotify(){
        mPictureFileItemModels.clear();
    }


    /**
     * Switching batch mode in either direction drops the current selection.
     */
    public void batchMode(boolean isBatchMode){
        mSelectedData.clear();
        mIsBatchMode = isBatchMode;
        notifyDataSetChanged();
    }

    /**
     * Clearing first keeps the selection to one entry per row, e.g. three rows select three items
     * however many were picked before.
     */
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
     * The returned list is the adapter's own, so later toggles show through it.
     */
    public List<PictureFileItemModel> getSelectedData(){
        return mSelectedData;
    }

    /**
     * contains and remove go by the model's equals, so an equal copy of a selected item also
     * toggles it off.
     */
    public void toggleItem(PictureFileItemModel fileItemModel){
        if(mSelectedData.contains(fileItemModel)){
            mSelectedData.remove(fileItemModel);
        }else{
            mSelectedData.add(fileItemModel);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPictureFileItemModels==null?0:mPictureFileItemModels.size();
    }

    @Override
    public PictureFileItemModel getItem(int i) {
        return mPictureFileItemModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {

        ViewHolder mHolder;

        // Only a new row is inflated and its views looked up; a recycled row reuses the ViewHolder
        // kept in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.picture_vedio_listitem_layout, viewgroup, false);
            mHolder = new ViewHolder();
            setViews(mHolder,convertView);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder)convertView.getTag();
        }

        loadViewData(mHolder,position);
        return convertView;
    }


    private class ViewHolder{
        private TextView mPictureVedioDateTextView;
        private TextView mPictureVedioNameTextView;
        private ImageView mPictureVedioItemImg;
        private ImageView mPictureVedioItemSelectImg;
    }

    private void setViews(ViewHolder holder,View convertView){
        holder.mPictureVedioDateTextView = (TextView)convertView.findViewById(R.id.picture_vedio_date_textview);
        holder.mPictureVedioNameTextView = (TextView) convertView.findViewById(R.id.picture_vedio_decr_textview);
        holder.mPictureVedioItemImg = (ImageView) convertView.findViewById(R.id.picture_vedio_item_img);
        holder.mPictureVedioItemSelectImg = (ImageView) convertView.findViewById(R.id.picture_vedio_item_select_img);
    }

    private void loadViewData(ViewHolder viewHolder,int position){

        PictureFileItemModel pictureVediodata = getItem(position);
        // Long.parseLong throws NumberFormatException unless getTime is a decimal number, read as
        // epoch milliseconds; rows show date and time down to seconds.
        viewHolder.mPictureVedioDateTextView.setText(DateUtil.date2string(new Date(Long.parseLong(pictureVediodata.getTime())),"yyyy-MM-dd HH:mm:ss"));
        viewHolder.mPictureVedioNameTextView.setText(pictureVediodata.getName());

        // The icon is set only on the first bind of an item since the last clear; later binds
        // leave the image view as the row holds it.
        if(!mAlreadyThumbs.contains(pictureVediodata)){
            mAlreadyThumbs.add(pictureVediodata);

            // The type is read at bind time, so a row gets the icon for the mode current when it
            // first binds.
            if (mIsPic) {
                viewHolder.mPictureVedioItemImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_picture));
            }else{
                viewHolder.mPictureVedioItemImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_video));
            }
        }

        // The marker shows in batch mode only, while its checked or unchecked image is set on
        // every bind, so a recycled row never keeps another item's state.
        if(mIsBatchMode){
            viewHolder.mPictureVedioItemSelectImg.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mPictureVedioItemSelectImg.setVisibility(View.GONE);
        }

        if(mSelectedData.contains(pictureVediodata)){
            viewHolder.mPictureVedioItemSelectImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.btn_select_selected));
        }else{
            viewHolder.mPictureVedioItemSelectImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.btn_select_defalt));
        }
    }


    private Bitmap drawableToBitamp(Drawable drawable) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    private class BitmapLoadTask extends AsyncTask<Object, Object, Bitmap> {
        private String filePath;
        private ImageView mItemImg;

        public BitmapLoadTask(ImageView imag,String filepath) {
            filePath = filepath;
            mItemImg = imag;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap thumBmp = null;
            if (mIsPic) {
                thumBmp = BitmapUtils.decodeSampledBitmapFromFd(filePath, 80, 80, mContext);
                if (thumBmp == null) {
                    thumBmp = drawableToBitamp(mContext.getResources().getDrawable(R.mipmap.icon_picture));
                }
            } else {//获取视频缩略图
                thumBmp = BitmapUtils.getVedioFirstFrame(filePath, 80, 80, mContext);
                if(thumBmp == null){
                    thumBmp = drawableToBitamp(mContext.getResources().getDrawable(R.mipmap.icon_video));
                }
            }
            return thumBmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            Log.d("getHeight ========= ", result.getHeight()+"");
            mItemImg.setImageBitmap(result);
        }
    }
}
