package com.pribenix.ntfm.appsdk.activity;

/**
 * Marks a screen that a view model hands its results to.
 */
public interface IBaseView {
}
