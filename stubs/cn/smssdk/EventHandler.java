// Stand-in for Mob SMSSDK's cn.smssdk.EventHandler (SMS verification service): told the outcome of each SMSSDK
// call (event, result, data).
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
