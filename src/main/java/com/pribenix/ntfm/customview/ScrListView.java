package com.pribenix.ntfm.customview;

import android.content.Context;
import android.widget.ListView;

/**
 * A ListView for use inside a ScrollView; the code only declares a field of this type.
 */
public class ScrListView extends ListView {

    public ScrListView(Context context) {
        super(context);
    }
}
