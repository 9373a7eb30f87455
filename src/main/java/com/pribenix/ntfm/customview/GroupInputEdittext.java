/*
 * Six-box entry field for a six-character code, in which each box is meant to hold one character.
 * One shared text watcher, focus listener and key listener move focus between the boxes. Typing
 * into the focused box advances focus, and if a box gets more than one character it keeps only the
 * last one typed. When the joined text reaches six characters, a registered OnEditTextListener
 * gets inputComplete. The delete key moves focus backwards, using per-box Boolean tags set by the
 * watcher, and reports inputNotComplete. The cached inputnumber ties these together: the watcher
 * refreshes it, the key handler empties it and the focus handler reads it.
 */
package com.pribenix.ntfm.customview;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pribenix.ntfm.R;

public class GroupInputEdittext extends LinearLayout {
    private EditText one, two, three, four, five, six;
    private OnEditTextListener onEditTextListener;//监听接口
    private onFocusListeners onfocuslistener;
    private onKeyListeners onkeylistener;
    /**
     * Last joined text of the six boxes. The focus listener only skips filled boxes while this has
     * length 6, and every handled delete resets it to empty.
     */
    private String inputnumber;
    /**
     * Counts delete-key events across all six boxes; the key handler acts on every second one.
     */
    private int count = 0;
    private TextWatcher tw_pwd;

    public OnEditTextListener getOnEditTextListener() {
        return onEditTextListener;
    }

    public void setOnEditTextListener(OnEditTextListener onEditTextListener) {
        this.onEditTextListener = onEditTextListener;
    }

    public GroupInputEdittext(Context context) {
        super(context);
        init(context);
        // Reads the boxes right after init, so inputnumber is never null when the focus listener
        // measures it.
        inputnumber = getEditNumber();
    }

    public GroupInputEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        inputnumber = getEditNumber();
    }

    private void init(Context context) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.edittext_password, this);
        one = (EditText) findViewById(R.id.one);
        two = (EditText) findViewById(R.id.two);
        three = (EditText) findViewById(R.id.three);
        four = (EditText) findViewById(R.id.four);
        five = (EditText) findViewById(R.id.five);
        six = (EditText) findViewById(R.id.six);
        // 删除键处理会读取tag，先初始化为false
        cleartag();
        onfocuslistener = new onFocusListeners();
        onkeylistener = new onKeyListeners();
        // The watcher must exist before it is attached below. The same instance serves all six
        // boxes, which is why its callbacks pick the box by checking which one has focus.
        editPwdWatcher(context);
        one.addTextChangedListener(tw_pwd);
        two.addTextChangedListener(tw_pwd);
        three.addTextChangedListener(tw_pwd);
        four.addTextChangedListener(tw_pwd);
        five.addTextChangedListener(tw_pwd);
        six.addTextChangedListener(tw_pwd);

        one.setOnFocusChangeListener(onfocuslistener);
        two.setOnFocusChangeListener(onfocuslistener);
        three.setOnFocusChangeListener(onfocuslistener);
        four.setOnFocusChangeListener(onfocuslistener);
        five.setOnFocusChangeListener(onfocuslistener);
        six.setOnFocusChangeListener(onfocuslistener);
        one.setOnKeyListener(onkeylistener);
        two.setOnKeyListener(onkeylistener);
        three.setOnKeyListener(onkeylistener);
        four.setOnKeyListener(onkeylistener);
        five.setOnKeyListener(onkeylistener);
        six.setOnKeyListener(onkeylistener);
    }

    //监听输入
    private void editPwdWatcher(final Context context) {
        tw_pwd = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // s is the text before the edit. Every tag is reset, then the focused box is
                // marked true only if it held exactly one character. For example, box four holding
                // "8" when backspace deletes it becomes true. The delete handler reads this tag to
                // decide whether the press emptied the box itself or should move back.
                cleartag();
                if (s.toString().length() == 1) {
                    if (one.isFocused()) {
                        one.setTag(true);
                    } else if (two.isFocused()) {
                        two.setTag(true);
                    } else if (three.isFocused()) {
                        three.setTag(true);
                    } else if (four.isFocused()) {
                        four.setTag(true);
                    } else if (five.isFocused()) {
                        five.setTag(true);
                    } else if (six.isFocused()) {
                        six.setTag(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeping the cursor at the end makes a character typed into a filled box land
                // after the old one, so the branch for more than one character keeps the newly
                // typed character.
                Selection.setSelection(s, s.length());
                if (s.toString().length() == 1) {
                    if (one.isFocused()) {
                        one.clearFocus();
                        two.requestFocus();
                    } else if (two.isFocused()) {
                        two.clearFocus();
                        three.requestFocus();
                    } else if (three.isFocused()) {
                        three.clearFocus();
                        four.requestFocus();
                    } else if (four.isFocused()) {
                        four.clearFocus();
                        five.requestFocus();
                    } else if (five.isFocused()) {
                        five.clearFocus();
                        six.requestFocus();
                    } else if (six.isFocused()) {
                        inputnumber = getEditNumber();
                        if (onEditTextListener != null && inputnumber.length() == 6) {//输入完成
                            onEditTextListener.inputComplete(1, inputnumber);
                        }
                    }
                } else if (s.length() > 1) {
                    // Example: box two holds "4" and the user types "7", giving "47", so subStr is
                    // "7". setText re-runs this watcher with one character while box two still has
                    // focus, and that nested run already moves focus on to box three.
                    String subStr = s.subSequence(s.length() - 1, s.length()).toString();
                    if (one.isFocused()) {
                        one.setText(subStr);
                        one.clearFocus();
                        two.requestFocus();
                    } else if (two.isFocused()) {
                        two.setText(subStr);
                        two.clearFocus();
                        three.requestFocus();
                    } else if (three.isFocused()) {
                        three.setText(subStr);
                        three.clearFocus();
                        four.requestFocus();
                    } else if (four.isFocused()) {
                        four.setText(subStr);
                        four.clearFocus();
                        five.requestFocus();
                    } else if (five.isFocused()) {
                        five.setText(subStr);
                        five.clearFocus();
                        six.requestFocus();
                    } else if (six.isFocused()) {
                        // Trimmed like the other boxes; the change this makes reports the number.
                        six.setText(subStr);
                    }
                }
                // Runs after every change, deletions included. Only a full number is reported, once:
                // box six reports its own character above, and a trimmed box reports through the
                // change its setText makes.
                inputnumber = getEditNumber();
                // Example: the boxes hold "1", "2", empty, "4", "5", "6", and "3" is typed into
                // box three. The one-character branch moves focus to box four, the joined text
                // "123456" has length 6, and s is box three's text, so inputComplete fires here.
                if (onEditTextListener != null && inputnumber.length() == 6 && s.length() == 1 && s != six.getText()) {//输入完成
                    onEditTextListener.inputComplete(1, inputnumber);
                }
            }
        };
    }

    /**
     * Within this class, type is always passed as 1, and inputNotComplete is only called by the
     * delete handler.
     */
    public interface OnEditTextListener {
        void inputComplete(int type, String number);

        void inputNotComplete();
    }

    // 焦点监听
    public class onFocusListeners implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When a box that already holds a character gains focus while the last joined number
            // was complete, focus is pushed on to the next box. Box five requests box six without
            // clearing its own focus first, and box six has no case, so it keeps focus.
            switch (v.getId()) {
                case R.id.one:
                    if (hasFocus && one.getText().length() == 1
                            && inputnumber.length() == 6) {
                        one.clearFocus();
                        two.requestFocus();
                    }
                    break;
                case R.id.two:
                    if (hasFocus && two.getText().length() == 1
                            && inputnumber.length() == 6) {
                        two.clearFocus();
                        three.requestFocus();
                    }
                    break;
                case R.id.three:
                    if (hasFocus && three.getText().length() == 1
                            && inputnumber.length() == 6) {
                        three.clearFocus();
                        four.requestFocus();
                    }
                    break;
                case R.id.four:
                    if (hasFocus && four.getText().length() == 1
                            && inputnumber.length() == 6) {
                        four.clearFocus();
                        five.requestFocus();
                    }
                    break;
                case R.id.five:
                    if (hasFocus && five.getText().length() == 1
                            && inputnumber.length() == 6) {
                        six.requestFocus();
                    }
                    break;
            }
        }

    }

    // 删除
    class onKeyListeners implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // OnKeyListener receives both the down and the up event of a press, so acting on every
            // second delete event handles a press once. Returning false lets the box still perform
            // its own deletion.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                ++count;
                if (count >= 2) {
                    count = 0;
                    // Every handled delete marks the number incomplete, which also stops the focus
                    // listener from skipping filled boxes.
                    inputnumber = "";
                    if (six.isFocused()) {//最后一个输入框
                        // A true tag means this press just deleted the box's only character, so
                        // focus stays. Otherwise the box was already empty, so focus moves back to
                        // box five, which is then cleared.
                        if (!(boolean) six.getTag()) {
                            six.clearFocus();
                            five.requestFocus();
                            Selection.setSelection(five.getText(), five.getText().length());
                            five.setText("");//直接等于会当他是id
                            // setText("") runs the watcher, whose beforeTextChanged marks the
                            // now-focused box five true. Resetting the tag lets the next delete
                            // press move further back instead of stopping here.
                            five.setTag(false);
                        }
                        // Reset, so that another delete on this now-empty box moves back.
                        six.setTag(false);
                    } else if (five.isFocused()) {//第五个输入框
                        // The same steps repeat for boxes five down to two, each moving back one
                        // box. Box one has no branch, so a delete there only resets the number and
                        // reports inputNotComplete.
                        if (!(boolean) five.getTag()) {
                            five.clearFocus();
                            four.requestFocus();
                            Selection.setSelection(four.getText(), four.getText().length());
                            four.setText("");
                            four.setTag(false);
                        }
                        five.setTag(false);
                    } else if (four.isFocused()) {//第四个输入框
                        if (!(boolean) four.getTag()) {
                            four.clearFocus();
                            three.requestFocus();
                            Selection.setSelection(three.getText(), three.getText().length());
                            three.setText("");
                            three.setTag(false);
                        }
                        four.setTag(false);
                    } else if (three.isFocused()) {//第三个输入框
                        if (!(boolean) three.getTag()) {
                            three.clearFocus();
                            two.requestFocus();
                            Selection.setSelection(two.getText(), two.getText().length());
                            two.setText("");
                            two.setTag(false);
                        }
                        three.setTag(false);
                    } else if (two.isFocused()) {//第二个输入框
                        if (!(boolean) two.getTag()) {
                            two.clearFocus();
                            one.requestFocus();
                            Selection.setSelection(one.getText(), one.getText().length());
                            one.setText("");
                            one.setTag(false);
                        }
                        two.setTag(false);
                    }
                    if (onEditTextListener != null) {//输入不是完成
                        onEditTextListener.inputNotComplete();
                    }
                }
            }
            return false;
        }

    }

    /**
     * The length of the result counts every character in all the boxes, and callers treat length 6
     * as a complete number. Empty boxes add nothing: "1" and "2" in the first two boxes with the
     * rest empty give "12".
     */
    public String getEditNumber() {
        String number = "";
        number += one.getText().toString();
        number += two.getText().toString();
        number += three.getText().toString();
        number += four.getText().toString();
        number += five.getText().toString();
        number += six.getText().toString();
        return number;
    }

    /**
     * Also called at the start of each beforeTextChanged, so at most one box is marked true at a
     * time.
     */
    private void cleartag() {//没有用set key，这里就不管是什么类型了，都是false
        one.setTag(false);
        two.setTag(false);
        three.setTag(false);
        four.setTag(false);
        five.setTag(false);
        six.setTag(false);
    }
}
