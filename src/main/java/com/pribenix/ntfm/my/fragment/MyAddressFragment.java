/*
 * Collects a recipient name, phone and address in three edit fields and switches between an
 * editable form and a read-only summary. The button runs onClickCommit: while editable it reads
 * and checks the fields through getRecipientInfo and, if all three are non-empty, sets isInputing
 * to false; while read-only it sets isInputing back to true. updateView draws whichever state
 * isInputing holds, so the flag is always changed before updateView is called. doToolbarClose lets
 * the host's back action leave the read-only state before any real back navigation. onResume and
 * onPause report the page start and end to MobclickAgent under the class name.
 */
package com.pribenix.ntfm.my.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pribenix.ntfm.R;

public class MyAddressFragment extends Fragment {
    /**
     * Keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // 收货人信息标题
    private static final String NAME_TITLE = "收货人：";
    private static final String TEL_TITLE = "联系方式：";
    private static final String ADDRESS_TITLE = "收货地址：";

    private String mParam1;
    private String mParam2;

    // UI组件
    private AppCompatEditText etRecipientName;
    private AppCompatEditText etRecipientTel;
    private AppCompatEditText etRecipientAddr;
    private AppCompatButton btnRecipientInfoCommit;

    // 保存需要提交的数据
    private String mRecipientName = "";
    private String mRecipientTel = "";
    private String mRecipientAddr = "";

    // 保存标识用户的输入状态
    private boolean isInputing;

    private OnFragmentInteractionListener mListener;

    private View view;


    public MyAddressFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyAddressFragment.
     */
    public static MyAddressFragment newInstance(String param1, String param2) {
        MyAddressFragment fragment = new MyAddressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Storing the values as arguments rather than fields lets onCreate read them back when the
        // fragment is recreated.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the empty constructor has no arguments, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Start editable. onClickCommit reads the input only while this is true.
        isInputing = true; // 初始化为true
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_address, container, false);
        // initViews must run before updateView can be called, because updateView uses the views it
        // looks up.
        initViews(view);
        return view;
    }

    /**
     * 初始化视图组件
     * @param view
     */
    private void initViews(View view) {
        etRecipientName = (AppCompatEditText)view.findViewById(R.id.ed_recipient_name);
        etRecipientTel = (AppCompatEditText)view.findViewById(R.id.ed_recipient_phone);
        etRecipientAddr = (AppCompatEditText)view.findViewById(R.id.ed_recipient_address);
        btnRecipientInfoCommit = (AppCompatButton)view.findViewById(R.id.btn_recipient_commit);

        btnRecipientInfoCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCommit();
            }
        });
    }

    private void updateView(){
        // Putting the plain values back replaces the coloured "title + value" text, so the next
        // commit does not read the title as part of the value.
        if (isInputing){ // 如果允许输入,每个EditText恢复原总颜色样式
            etRecipientName.setEnabled(true);
            etRecipientTel.setEnabled(true);
            etRecipientAddr.setEnabled(true);

            etRecipientAddr.clearFocus();
            etRecipientTel.clearFocus();
            etRecipientName.clearFocus();

            etRecipientName.setText(mRecipientName);
            etRecipientTel.setText(mRecipientTel);
            etRecipientAddr.setText(mRecipientAddr);
            btnRecipientInfoCommit.setText("确定");
        }else {
            // 如果是禁止输入,但是需要看到提交的数据效果
            int titleColor = getActivity().getResources().getColor
                    (R.color.background_gray5);
            int valueColor = getActivity().getResources().getColor
                    (R.color.theme_ciyao_gray);
            //收货人标题部分
            SpannableString ssb = new SpannableString(NAME_TITLE + mRecipientName);
            ssb.setSpan(new ForegroundColorSpan(titleColor), 0, NAME_TITLE.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With an empty value the value span has zero length and only the title shows.
            ssb.setSpan(new ForegroundColorSpan(valueColor), NAME_TITLE.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            etRecipientName.setText(ssb);
            // 联系方式标题部分
            ssb = new SpannableString(TEL_TITLE + mRecipientTel);
            ssb.setSpan(new ForegroundColorSpan(titleColor), 0, TEL_TITLE.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(valueColor), TEL_TITLE.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            etRecipientTel.setText(ssb);
            // 收货地址部分
            ssb = new SpannableString(ADDRESS_TITLE + mRecipientAddr);
            ssb.setSpan(new ForegroundColorSpan(titleColor), 0, ADDRESS_TITLE.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(valueColor), ADDRESS_TITLE.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            etRecipientAddr.setText(ssb);

            // 禁止编辑
            etRecipientName.setEnabled(false);
            etRecipientTel.setEnabled(false);
            etRecipientAddr.setEnabled(false);

            // 提交按钮变成修改按钮
            btnRecipientInfoCommit.setText("修改");

        }
    }
    // 单击提交按钮的操作
    private void onClickCommit(){
        // In read-only state a click (the button reads 修改) returns to editing, as doToolbarClose does.
        if (isInputing){ //如果是可输入状态
            // 单击后首先获取用户输入,如果有效则变为禁止输入状态,
            // 如果无效,则提示原因并保持可输入状态
            boolean isValid = getRecipientInfo();
            // On invalid input the toast has already been shown by getRecipientInfo and the form
            // stays editable.
            if (isValid){// 输入有效
                isInputing = false;
                updateView();
            }
        } else {
            // Going back to editable puts the saved plain values back into the fields through
            // updateView.
            isInputing = true;
            updateView();
        }
    }

    //获取用户输入,如果用户输入是有效的,则消除按钮逻辑继续执行
    private boolean getRecipientInfo(){
        boolean isValid = false;
        // The saved values are overwritten even when the checks below fail, so a rejected entry
        // replaces the last valid one.
        mRecipientName = etRecipientName.getText().toString();
        mRecipientTel = etRecipientTel.getText().toString();
        mRecipientAddr = etRecipientAddr.getText().toString();

        if (mRecipientName == null || mRecipientTel == null || mRecipientAddr == null){
            Toast.makeText(getActivity(), "填写异常！", Toast.LENGTH_SHORT).show();
        }else if (mRecipientName.isEmpty()){
            // The checks run in the order name, phone, address, and only the first empty one is
            // reported; whitespace-only text passes because isEmpty does not trim.
            Toast.makeText(getActivity(), "收货人姓名不能为空！", Toast.LENGTH_SHORT).show();
        }else if (mRecipientTel.isEmpty()){
            Toast.makeText(getActivity(), "收货人手机号码不能为空！", Toast.LENGTH_SHORT).show();
        }else if (mRecipientAddr.isEmpty()){
            Toast.makeText(getActivity(), "收货人地址不能为空！", Toast.LENGTH_SHORT).show();
        }else {
            isValid = true;
        }
        return isValid;
    }


    /**
     * 响应返回按钮的逻辑，如果当前处于修改状态则退回到原始状态，然后禁止方法继续执行；
     * 如果当前处于原始状态，则不进行任何操作，返回true，允许方法继续执行；
     */

    public boolean doToolbarClose() {
        // True tells the caller to go on with its own back handling; false means this call only
        // left the read-only state.
        boolean doBack = true;
        if (!isInputing) { // 如果已经处于原始状态了
            // 则恢复输入状态
            isInputing = true;
            updateView();
            doBack = false;
        }
        return doBack;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * 统计代码
     */
    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd here pairs with onPageStart in onResume under the same class-name key.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    /**
     * Callback for passing an interaction in this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
