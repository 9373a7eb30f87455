/*
 * List row view that inflates an item layout holding a label, a radio button and an image. Its
 * checked state is exposed through Checkable, so a list can drive the row's selection, and the
 * image is loaded from a URL and cropped to a circle.
 */
package com.pribenix.ntfm.customview;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribenix.ntfm.R;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ChoiceView extends FrameLayout implements Checkable {
    private Context mContext;

    private TextView mTextView;
    private RadioButton mRadioButton;

    private ImageView imgdevice;

    public ChoiceView(Context context){
        super(context);

        View.inflate(context, R.layout.search_list_item, this);

        mTextView = (TextView)findViewById(R.id.stritem);
        mRadioButton = (RadioButton)findViewById(R.id.radio);
        imgdevice = (ImageView)findViewById(R.id.imgdevice);

        mContext = context;
    }

    public void setText(String text){
        mTextView.setText(text);
    }

    public void setImgdevice(String url){
        // Glide loads the URL asynchronously and crops the image to a circle before showing it in
        // this row's image view.
        Glide.with(mContext).load(url).bitmapTransform(new CropCircleTransformation(getContext())).into(imgdevice);
    }

    @Override
    public void setChecked(boolean checked) {
        mRadioButton.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mRadioButton.isChecked();
    }

    @Override
    public void toggle() {
        mRadioButton.toggle();
    }
}
