/*
 * Lists the user's paid orders in two swipeable tabs, a package tab and a flow tab, each an
 * XListView with pull-to-refresh and load-more. initViews inflates both pages, wires the list
 * listeners and pager, then loads page 1 of the package tab; selecting a tab reloads its page 1.
 * getPackageList and getFlowList send the same paged GET request, differing only in orderType, and
 * handle the reply on an OkHttp worker thread, posting every view change to the UI thread. Each
 * tab keeps its own page number, total and adapter in fields, which its load-more listener reads
 * to request the next page.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.my.listview.XListView;
import com.pribenix.ntfm.my.trafficmanagement.bean.Order;
import com.pribenix.ntfm.my.trafficmanagement.view.adapter.PurchaseHistoryAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：亖流量和流量包订单
 * 
 */
public class PurchaseHistoryActivity extends BaseActivity implements View.OnClickListener {
	private TextView packageHistory;//流量包订单按钮
	private TextView flowHistory;//亖流量订单按钮
	private RelativeLayout packageNoHistory;//暂没有流量包订单
	/**
	 * Both tabs look up the same no_history id, but each inside its own inflated page, so these
	 * are two separate views.
	 */
	private RelativeLayout flowNoHistory;
	private ViewPager viewPager;// viewpager
	private List<Fragment> lists;//fragment--listView
	private List<View> viewList;// Tab页面组
	private List<Order> packageList;
	private List<Order> flowList;
	/**
	 * One dialog field shared by both loaders; each request overwrites it, and the callbacks
	 * dismiss whichever dialog the field holds when they run.
	 */
	private CountDownProgressDialog mProgressDialog;
	private XListView lvPackage;
	private XListView lvFlow;
	private PurchaseHistoryAdapter packageAdapter;
	private PurchaseHistoryAdapter flowAdapter;
	/**
	 * Last page number reported by the server for each tab, starting at 1; load-more requests this
	 * value plus one, so it must be updated from each successful reply.
	 */
	private int packagePageNum = 1;
	private int flowPageNum = 1;
	/**
	 * The server's total value, compared with the page number to decide whether load-more stays
	 * enabled.
	 */
	private int packageTotalPage;
	private int flowTotalPage;
	private View packageView, flowView;//流量多选项卡
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners and OkHttp callbacks can reach the activity as a
		// Context.
		mContext = this;
		setContentView(R.layout.activity_puchase_history);
		setTitle("我的缴费订单");
		initViews();
		initClickEvent();
	}

	public void initViews() {
		packageHistory = (TextView) findViewById(R.id.package_history);
		flowHistory = (TextView) findViewById(R.id.flow_history);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		viewList = new ArrayList<View>();
		LayoutInflater inflater = this.getLayoutInflater();
		// Both tab pages are inflated once here and reused by the pager adapter below rather than
		// created per position.
		packageView = inflater.inflate(R.layout.list_package, null);
		lvPackage = (XListView) packageView.findViewById(R.id.listview_package);
		packageNoHistory = (RelativeLayout) packageView.findViewById(R.id.no_history);
		flowView = inflater.inflate(R.layout.list_flow, null);
		lvFlow = (XListView) flowView.findViewById(R.id.listview_flow);
		flowNoHistory = (RelativeLayout) flowView.findViewById(R.id.no_history);
		viewList.add(packageView);
		viewList.add(flowView);
		// Load-more starts enabled; each page-1 reply then enables or disables it against the
		// total.
		lvPackage.setPullLoadEnable(true);
		lvPackage.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 刷新，请求第一页内容
				getPackageList(1);
				Log.e("lvPackage", "onRefresh");
			}

			@Override
			public void onLoadMore() {
				// 加载更多，请求下一页
				getPackageList(packagePageNum + 1);
				Log.e("lvPackage", "onLoadMore");
			}
		});
		lvFlow.setPullLoadEnable(true);
		lvFlow.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 刷新，请求第一页内容
				getFlowList(1);
				Log.e("lvPackage", "onRefresh");
			}

			@Override
			public void onLoadMore() {
				// 加载更多，请求下一页
				getFlowList(flowPageNum + 1);
				Log.e("lvPackage", "onLoadMore");
			}
		});
		// The adapter adds and removes the prebuilt pages from viewList, so position 0 is the
		// package page and 1 the flow page, matching onPageSelected and onClick.
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each selection recolours the two tab headers and reloads that tab from page 1,
				// so pages loaded earlier through load-more are replaced by a fresh first page.
				switch (position) {
				case 0:
					packageHistory.setBackground(ContextCompat.getDrawable(PurchaseHistoryActivity.this, R.drawable.bg_corner_left_green));
					flowHistory.setBackground(ContextCompat.getDrawable(PurchaseHistoryActivity.this, R.drawable.bg_corner_right_white));
					packageHistory.setTextColor(ContextCompat.getColor(PurchaseHistoryActivity.this, R.color.white));
					flowHistory.setTextColor(ContextCompat.getColor(PurchaseHistoryActivity.this, R.color.yt_primary));
					getPackageList(1); // 流量包
					break;
				case 1:
					packageHistory.setBackground(ContextCompat.getDrawable(PurchaseHistoryActivity.this, R.drawable.bg_corner_left_white));
					flowHistory.setBackground(ContextCompat.getDrawable(PurchaseHistoryActivity.this, R.drawable.bg_corner_right_green));
					packageHistory.setTextColor(ContextCompat.getColor(PurchaseHistoryActivity.this, R.color.yt_primary));
					flowHistory.setTextColor(ContextCompat.getColor(PurchaseHistoryActivity.this, R.color.white));
					getFlowList(1);// 亖卡
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The pager opens on position 0, so the package tab's first page is loaded here directly.
		getPackageList(1);// 流量购买历史
	}


	/**
	 * 获取亖流量卡充值历史
	 * 
	 * @param pageNo
	 */
	private void getFlowList(int pageNo) {
		// A progress dialog is shown for every request, including refresh and load-more.
		mProgressDialog = CountDownProgressDialog.show(mContext);
		// Page size is fixed at 10 and orderState at 1; only pageNo and orderType vary between
		// calls and between the two tabs.
		String url = "http://api.example/fm/user/order/pageOrder"+"?userId="+UserPreferences.getInstance(mContext).getKeyIdentifier()+"&orderType=2&pageNo="+pageNo+"&pageSize=10"+"&orderState=1";
		new FormBody.Builder()
				.add("userId",UserPreferences.getInstance(mContext).getKeyIdentifier())
				.add("orderType","1")
				.add("pageNo","1")
				.add("pageSize","10")
				.build();
		Request request = new Request.Builder()
				.url(url)
				.build();
		request.toString();
		Call call = OkHttpHelper.getInstance().newCall(request);
		// enqueue runs the callbacks on an OkHttp worker thread, which is why each view change
		// below is posted with runOnUiThread.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if(mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				PurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, "网络异常，请重试");
						// pageNo tells which gesture started the request: page 1 was a refresh or
						// first load, so the list is hidden and its refresh spinner stopped, while
						// higher pages only stop the load-more footer.
						if (pageNo == 1) {
							lvFlow.setVisibility(View.GONE);
							flowNoHistory.setVisibility(View.VISIBLE);
							lvFlow.stopRefresh();
						} else {
							lvFlow.stopLoadMore();
						}
					}
				});
			}


			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				// A non-2xx reply is routed through onFailure so it gets the same toast and list
				// handling as a network error; the response is closed first because its body will
				// not be read.
				if (!response.isSuccessful()) {
					response.close();
					onFailure(call, new IOException("Unexpected code " + response));
					return;
				}
				// string() reads the whole body and closes it, so it can be called only once per
				// response.
				String responseString = response.body().string();
				try {
					JSONObject responseObject = new JSONObject(responseString);
					// The reply must be a JSON object whose success field, read as text, equals
					// true; data is parsed again as a JSON object holding page, total and rows.
					String result = responseObject.getString("success");
					if ("true".equals(result)) {
						JSONObject data = new JSONObject(responseObject.getString("data"));
						// The server's page value, not the requested pageNo, becomes the tab's
						// current page and chooses below between replacing the list and appending
						// to it.
						flowPageNum = data.getInt("page");
						flowTotalPage = data.getInt("total");
						// fastjson maps each element of the rows array to an Order.
						flowList = JSON.parseArray(data.getString("rows"), Order.class);
						Log.e("list", "flowPageNum = "+flowPageNum+"flowTotalPage"+flowTotalPage);
						// A null or empty rows array hides the list and shows the empty view, then
						// returns without creating or extending an adapter.
						if (flowList ==null || flowList.size()== 0) {
							PurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									lvFlow.setVisibility(View.GONE);
									flowNoHistory.setVisibility(View.VISIBLE);
								}
							});
							return;
						}
						// Page 1 gets a fresh adapter that replaces the old list; for example page
						// 1 with total 3 keeps load-more on, while page 1 with total 1 turns it
						// off.
						if (flowPageNum == 1){
							flowAdapter = new PurchaseHistoryAdapter(mContext, flowList);
							PurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									lvFlow.setVisibility(View.VISIBLE);
									flowNoHistory.setVisibility(View.GONE);
									lvFlow.setAdapter(flowAdapter);
									lvFlow.stopRefresh();
									if ( flowPageNum == flowTotalPage){
										lvFlow.setPullLoadEnable(false);
									}else {
										lvFlow.setPullLoadEnable(true);
									}
								}
							});
						}else {
							// Later pages are appended to the existing adapter; a reply of page 3
							// with total 3 turns load-more off, and only a later page-1 reply can
							// turn it back on.
							PurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									flowAdapter.addData(flowList);
									lvFlow.stopLoadMore();
									if ( flowPageNum == flowTotalPage){
										lvFlow.setPullLoadEnable(false);
									}
								}
							});

						}

					} else {
						PurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pageNo == 1) {
									lvFlow.setVisibility(View.GONE);
									flowNoHistory.setVisibility(View.VISIBLE);
									lvFlow.stopRefresh();
								} else {
									lvFlow.stopLoadMore();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * 获取流量包订单
	 * @param pageNo
	 */
	private void getPackageList(int pageNo) {
		// Same request and reply handling as getFlowList, but using the package tab's fields and
		// views and a list of order types in the query.
		mProgressDialog = CountDownProgressDialog.show(mContext);
		String url = "http://api.example/fm/user/order/pageOrder"+"?userId="+UserPreferences.getInstance(mContext).getKeyIdentifier()+"&orderType=0,1,3&pageNo="+pageNo+"&pageSize=10"+"&orderState=1";
		new FormBody.Builder()
				.add("userId",UserPreferences.getInstance(mContext).getKeyIdentifier())
				.add("orderType","1")
				.add("pageNo","1")
				.add("pageSize","10")
				.build();
		Request request = new Request.Builder()
				.url(url)
				.build();
		request.toString();
		Call call = OkHttpHelper.getInstance().newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if(mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				PurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, "网络异常，请重试");
						if (pageNo == 1) {
							lvPackage.setVisibility(View.GONE);
							packageNoHistory.setVisibility(View.VISIBLE);
							lvPackage.stopRefresh();
						} else {
							lvPackage.stopLoadMore();
						}
					}
				});
			}


			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(mProgressDialog!=null) {
					mProgressDialog.dismiss();
				}
				if (!response.isSuccessful()) {
					response.close();
					onFailure(call, new IOException("Unexpected code " + response));
					return;
				}
				String responseString = response.body().string();
				try {
					JSONObject responseObject = new JSONObject(responseString);
					String result = responseObject.getString("success");
					if ("true".equals(result)) {
						JSONObject data = new JSONObject(responseObject.getString("data"));
						packagePageNum = data.getInt("page");
						packageTotalPage = data.getInt("total");
						packageList = JSON.parseArray(data.getString("rows"), Order.class);
						if (packageList ==null || packageList.size()== 0) {
							PurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									lvPackage.setVisibility(View.GONE);
									packageNoHistory.setVisibility(View.VISIBLE);
								}
							});
							return;
						}
						if (packagePageNum == 1){
							packageAdapter = new PurchaseHistoryAdapter(mContext, packageList);
							PurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									lvPackage.setVisibility(View.VISIBLE);
									packageNoHistory.setVisibility(View.GONE);
									lvPackage.setAdapter(packageAdapter);
									lvPackage.stopRefresh();
									if ( packagePageNum == packageTotalPage){
										lvPackage.setPullLoadEnable(false);
									}else {
										lvPackage.setPullLoadEnable(true);
									}
								}
							});
						}else {
							PurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									packageAdapter.addData(packageList);
									lvPackage.stopLoadMore();
									if ( packagePageNum == packageTotalPage){
										lvPackage.setPullLoadEnable(false);
									}
								}
							});

						}

					} else {
						// On a false success flag this tab switches to its empty view whatever
						// pageNo was.
						PurchaseHistoryActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							lvPackage.setVisibility(View.GONE);
							packageNoHistory.setVisibility(View.VISIBLE);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Must run after initViews, since the header TextViews it wires are looked up there.
	 */
	public void initClickEvent() {
		packageHistory.setOnClickListener(this);
		flowHistory.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.package_history://流量包点击事件
			// Changing the pager page fires onPageSelected, which recolours the headers and
			// reloads that tab's first page.
			viewPager.setCurrentItem(0);
			break;
		case R.id.flow_history://亖流量点击事件
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

}
