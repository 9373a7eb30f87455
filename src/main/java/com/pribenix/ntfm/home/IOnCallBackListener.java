/*
 * A single callback that asks the implementer to carry out an action picked by an int code.
 */
package com.pribenix.ntfm.home;

public interface IOnCallBackListener {
    void onNeedSomeAction(int action);
}
