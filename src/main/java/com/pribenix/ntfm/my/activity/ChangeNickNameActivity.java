/*
 * Lets the user edit a nickname, checks it locally, and posts it to the server. On success, the
 * new name is stored in user preferences and handed back to the calling activity. onCreate wires
 * the title-bar save button to three checks: empty, longer than 15 characters, and mostly unusual
 * symbols (through isMessyCode). Only input that passes all three reaches changeNickName.
 * changeNickName shows a progress dialog and sends the form through OkHttp; each outcome dismisses
 * the dialog and posts any toast back to the UI thread with runOnUiThread.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickNameActivity extends BaseActivity {

    /**
     * Intent extra key under which the accepted nickname is returned with RESULT_OK, so the caller
     * reads the new name from this key.
     */
    public static final String RETURN_EXTRA = "result";

    private Context mContext;
    private CountDownProgressDialog mProgressDialog;

    private AppCompatEditText tvNewNickName;

    private static final String TAG = ChangeNickNameActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_change_nickname);
        mContext = ChangeNickNameActivity.this;
        tvNewNickName = (AppCompatEditText) findViewById(R.id.tv_new_nick_name);

        setRightText("保存");
        setTitle("更改昵称");
        setRightClick(new View.OnClickListener() {
            public String changedName;

            @Override
            public void onClick(View view) {
                // The text is trimmed before every check, so leading or trailing spaces neither
                // count toward the 15-character limit nor reach the server.
                changedName = tvNewNickName.getText().toString().trim();
                if (TextUtils.isEmpty(changedName)) {
                    Toast.makeText(ChangeNickNameActivity.this, "新的昵称名不能为空", Toast.LENGTH_SHORT).show();
                } else if (changedName.length() > 15) {
                    Toast.makeText(ChangeNickNameActivity.this, "昵称最大字符长度不能大于15个字符", Toast.LENGTH_SHORT).show();
                } else if (isMessyCode(changedName)) {
                    Toast.makeText(ChangeNickNameActivity.this, "禁止输入特殊字符", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "changedName:"+ changedName);
                    changeNickName(changedName);
                }
            }
        });

        tvNewNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns true for CJK ideographs and also for characters in the CJK punctuation,
     * half/full-width forms and general punctuation blocks, so isMessyCode does not count
     * full-width symbols as odd characters.
     */
    private static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    /**
     * Strips whitespace and Unicode punctuation (\p{P}), then counts the remaining characters that
     * are neither letters, digits nor in the blocks isChinese accepts. Returns true when those
     * exceed 40% of what remains. For example, "ab$$$" keeps all five characters because $ is a
     * currency symbol rather than punctuation, giving 3/5 = 0.6 and true, while "ab$" gives 1/3
     * and false. If nothing remains, float 0/0 is NaN, the comparison is false, and the name is
     * accepted.
     */
    public static boolean isMessyCode(String strName) {
        // Each alternative can also match the empty string; replacing those empty matches with
        // nothing leaves the text unchanged apart from the removed whitespace.
        Pattern p = Pattern.compile("\\s*|\t*|\r*|\n*");
        Matcher m = p.matcher(strName);
        String after = m.replaceAll("");
        String temp = after.replaceAll("\\p{P}", "");
        char[] ch = temp.trim().toCharArray();
        float chLength = ch.length;
        float count = 0;
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (!Character.isLetterOrDigit(c)) {
                if (!isChinese(c)) {
                    count = count + 1;
                    System.out.print(c);
                }
            }
        }
        float result = count / chLength;
        if (result > 0.4) {
            return true;
        } else {
            return false;
        }
    }

    private void changeNickName(final String nickname) {

        // Kept in a field so that both callbacks below can dismiss it.
        mProgressDialog = CountDownProgressDialog.show(this);
        RequestBody formBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(mContext).getKeyIdentifier())
                .add("nickName", nickname)
                .build();
        Request request = new Request.Builder().url("https://api.example/fm/user/changenickname").post(formBody).build();

        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // each toast is wrapped in runOnUiThread.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d(TAG, e.toString());
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // A non-2xx status is closed here and routed through onFailure, so it gets the
                // same log, dismissal and network toast as a transport error.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    String body = response.body().string();
                    Log.d(TAG, body);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(body);
                        // The server signals success with the string code "0"; any other code
                        // shows the server's msg text instead.
                        if ("0".equals(jsonObject.getString("code"))) {
                            // 修改昵称成功,更新本地缓存的昵称
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(mContext, "修改昵称成功");
                                }
                            });

                            // The cache and the activity result are updated only on this success
                            // path, so a rejected or failed request leaves the stored nickname
                            // unchanged.
                            UserPreferences.getInstance(mContext).setKeyNickname(nickname);
                            Intent intent = new Intent();
                            intent.putExtra(RETURN_EXTRA, nickname);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Log.d(TAG, jsonObject.getString("msg"));
                            final String msg = jsonObject.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(mContext, msg);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // A body that is not valid JSON is only printed; the dialog is already
                        // dismissed, no toast is shown, and the activity stays open.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
