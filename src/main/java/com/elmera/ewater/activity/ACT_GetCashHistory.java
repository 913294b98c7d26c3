/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more. init
 * runs initViews, initData and resetAdapter in that order. requestPage adds a WithdrawRequest to
 * the shared queue, with listeners that receive this activity and the requested page. onLoadResult
 * then uses dataList, currentPage and pageCount to decide whether more pages can be pulled and to
 * end the refresh and load-more animations. Nothing in this class assigns currentPage or pageCount
 * beyond their initial values, so whatever fills them must do so before onLoadResult runs.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.AccountWctdBean;
import com.elmera.ewater.utils.YLog;
import com.elmera.ewater.util.DataManager;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.RefreshTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ACT_GetCashHistory extends YiActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    @ViewInject(R.id.iv_my_back)
    private ImageView backButton;
    private PullToRefreshSwipeMenuListView listView;
    private CashHistoryAdapter adapter;
    List<AccountWctdBean> dataList;
    List<AccountWctdBean> cacheList;
    long pageCount;
    long totalRecords;
    DataManager dataManager;
    /**
     * Used both as the page size sent to the server and as the threshold below which onLoadResult
     * treats the list as complete.
     */
    private final int pageSize = 12;
    /**
     * -1 means no page has been recorded yet; onLoadResult skips its last-page check while it
     * holds -1.
     */
    int currentPage = -1;
    private String pendingText = "";
    private View.OnClickListener clickListener = new CashHistoryBackListener(this);

    /**
     * @param page 从第几页开始加载
     * @param size 每页包括多少数据项
     */
    private void requestPage(int page, int size) {
        // Token, page number and size all travel as query parameters of a GET request.
        String finalUrl = "https://mobile.service.example/app-mobile/account/wctd/findWithdrawCashTd?token="
                + SpUtil.getInstance(mContext).getToken() + "&pageNum=" + page + "&pageSize=" + size;
        // The response listener is given the page number, so the result can be matched to the page
        // that was asked for.
        WithdrawRequest request = new WithdrawRequest(this, Request.Method.GET, finalUrl,
                new WithdrawResponseListener(this, page),
                new WithdrawErrorListener(this));
        mQueue.add(request);
    }

    /**
     * Called with the outcome of a load and always refreshes the header's time label first, from
     * the value onRefresh stored.
     */
    final void onLoadResult(boolean success) {
        listView.setRefreshTime(RefreshTime.getRefreshTime(mContext));

        if (success) {//加载成功
            // An empty or missing list turns off load-more, stops the refresh animation, shows the
            // "no data" toast and returns before the last-page check.
            if (dataList == null || dataList.size() == 0) {
                listView.setPullLoadEnable(false);
                listView.setAutoLoadEnable(false);
                listView.stopRefresh();
                ToastUtil.showToast("无提现数据", Toast.LENGTH_SHORT);
                return;
            }
            // Compares the size of dataList with pageSize 12: 7 entries turns load-more off, and
            // 12 or more turns it on.
            if(dataList.size() < pageSize){
                listView.setPullLoadEnable(false);
                listView.setAutoLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
                listView.setAutoLoadEnable(true);
            }
            adapter.notifyDataSetChanged();
        } else {//加载失败
            ToastUtil.showToast("加载失败", Toast.LENGTH_SHORT);
        }

        // For example, with currentPage 3 and pageCount 3 this shows the last-page toast and
        // disables loading, but a single page (pageCount 1) shows nothing.
        if (currentPage != -1 && currentPage == pageCount) {
            if (pageCount == 1) {//只有一页时不提示
            } else {
                ToastUtil.showToast("已至最后一页", Toast.LENGTH_SHORT);
                listView.setPullLoadEnable(false);
                listView.setAutoLoadEnable(false);
            }
        }
        // Both stop calls run, so whichever gesture started the load has its indicator ended.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private void initViews() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_cashhistory);
        listView.setDividerHeight(0);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(RefreshTime.getRefreshTime(mContext));
        listView.getHeaderView().setContainerBackgroundColor(getResources().getColor(R.color.colorPrimaryDark)).setTextColor(getResources().getColor(R.color.white));

        this.backButton = (ImageView) this.findViewById(R.id.iv_my_back);
        adapter = new CashHistoryAdapter(this);
        listView.setAdapter(adapter);
        this.backButton.setOnClickListener(clickListener);
    }

    private void initData() {
        YLog.deBug = false;
        // The request is queued before the lists below are created, so this relies on the response
        // arriving after these assignments.
        requestPage(1, this.pageSize);
        dataManager = new DataManager();
        dataList = new ArrayList<>();
        cacheList = new ArrayList<>();
    }

    /**
     * Replaces the adapter made in initViews with a fresh one bound to the list.
     */
    private void resetAdapter() {
        adapter = new CashHistoryAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 下拉刷新去获取新的数据
     */
    @Override
    public void onRefresh() {
        requestPage(1, pageSize);//无论当前是否处于第一页，下拉刷新都从1开始
        // The "MM-dd HH:mm" timestamp is saved through RefreshTime and read back by onLoadResult
        // for the header label.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        RefreshTime.setRefreshTime(mContext, dateFormat.format(new java.util.Date()));
    }

    /**
     * 上拉加载数据，一次请求某一页完整的数据
     */
    @Override
    public void onLoadMore() {
        //上拉加载总是在当前页基础上+1
        if (currentPage < pageCount) {
            // For example, currentPage 2 with pageCount 5 requests page 3.
            requestPage(currentPage + 1, pageSize);
        } else {
            ToastUtil.showToast("无更多数据了", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Appends every cacheList entry to dataList in order; a null cacheList adds nothing, and
     * dataList must already exist.
     */
    protected void copyToDataList() {
        if (cacheList != null) {
            for (int i = 0; i < cacheList.size(); i++) {
                AccountWctdBean bean = cacheList.get(i);
                dataList.add(bean);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_getcash_history;
    }

    @Override
    public void init() {
        initViews();
        initData();
        resetAdapter();
    }
}
