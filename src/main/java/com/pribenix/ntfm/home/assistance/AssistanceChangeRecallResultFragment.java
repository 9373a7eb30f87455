/*
 * Shows the callback number that was just saved, passed in under the "recallNumber" argument. Its
 * return button calls AssistanceActivity.goHome, which clears the stacked form and this screen and
 * rebuilds the base fragment. The host must be AssistanceActivity, because of the cast in
 * onCreate.
 */
package com.pribenix.ntfm.home.assistance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribenix.ntfm.R;

public class AssistanceChangeRecallResultFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = AssistanceChangeRecallResultFragment.class.getSimpleName();
    /**
     * Must match the key AssistanceChangeRecallFragment uses when it builds the arguments.
     */
    private static final String RECALL_NUMBER = "recallNumber";
    private AssistanceActivity mContext;
    private TextView mRecallNumTextview;
    private AppCompatButton mReturnBtn;
    private String mRecallNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (AssistanceActivity) getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the arguments exist but lack the key, the number defaults to "", so the label
            // shows only its prefix.
            mRecallNumber = arguments.getString(RECALL_NUMBER, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mContainerView = inflater.inflate(R.layout.fragment_assistance_change_recall_success_layout, container, false);
        initView(mContainerView);
        return mContainerView;
    }

    private void initView(View containerView) {
        mContext.setTitle(mContext.getString(R.string.assistance_chenge_recall_no));
        mRecallNumTextview = (TextView) containerView.findViewById(R.id.change_recall_new_number);
        mRecallNumTextview.setText("新号码：" + mRecallNumber);
        mReturnBtn = (AppCompatButton) containerView.findViewById(R.id.change_number_return_textview);
        mReturnBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.change_number_return_textview:
                // goHome is used instead of back, so the change form under this screen is
                // discarded too.
                mContext.goHome();
                break;
        }
    }
}
