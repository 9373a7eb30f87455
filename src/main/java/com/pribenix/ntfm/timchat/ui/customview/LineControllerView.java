/*
 * Builds a settings row from its own layout and three XML attributes, then lets code fill the
 * content text, set the switch and listen to it.
 */
package com.pribenix.ntfm.timchat.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenix.ntfm.R;

/**
 * One settings row: a name on the left, and on the right a content text, a switch (isSwitch) or
 * an arrow (canNav). Attributes: app:name, app:isSwitch, app:canNav.
 */
public class LineControllerView extends LinearLayout {
    private TextView tvName;
    private TextView tvContent;
    private SwitchCompat btnSwitch;

    public LineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root puts the layout's views directly under this
        // LinearLayout, so the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_line_controller, this);
        tvName = (TextView) findViewById(R.id.lcv_name);
        tvContent = (TextView) findViewById(R.id.lcv_content);
        btnSwitch = (SwitchCompat) findViewById(R.id.lcv_switch);
        View arrow = findViewById(R.id.lcv_arrow);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineControllerView);
        try {
            tvName.setText(ta.getString(R.styleable.LineControllerView_name));
            boolean isSwitch = ta.getBoolean(R.styleable.LineControllerView_isSwitch, false);
            // Switch and content text are exclusive: isSwitch shows one and hides the other, and
            // its default of false gives a text row. The arrow follows canNav alone, so a row may
            // show text or switch plus arrow.
            btnSwitch.setVisibility(isSwitch ? VISIBLE : GONE);
            tvContent.setVisibility(isSwitch ? GONE : VISIBLE);
            arrow.setVisibility(ta.getBoolean(R.styleable.LineControllerView_canNav, false) ? VISIBLE : GONE);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            ta.recycle();
        }
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setSwitch(boolean on) {
        // setChecked fires the listener from setCheckListener when the state changes, so a
        // listener set before the initial value also hears that value.
        btnSwitch.setChecked(on);
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        btnSwitch.setOnCheckedChangeListener(listener);
    }
}
