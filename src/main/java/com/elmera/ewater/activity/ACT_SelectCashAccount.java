/*
 * Shows the current user's bound withdrawal accounts (bank cards and Alipay) in a swipe-menu list,
 * and lets the user pick one, add one, or unbind one. Each onResume rebuilds the adapter and
 * fetches the account list through Volley. The response replaces bankCardDatas,
 * findSelectedPosition marks the row whose card number matches the "nowAccount" extra, and the
 * adapter redraws. Tapping a row returns that card number to the caller and closes the screen.
 * Swiping a row and confirming the dialog sends a delete request, then fetches the list again.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.AccountBankCardBean;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.DisplayUtils;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;
import com.elmera.ewater.widget.dialog.SimpleDialog;
import com.elmera.ewater.widget.dialog.YiBaseDialog;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.SwipeMenu;
import com.elmera.ewater.widget.swipemenulistview.SwipeMenuCreator;
import com.elmera.ewater.widget.swipemenulistview.SwipeMenuItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提现账号 界面
 */
public class ACT_SelectCashAccount extends YiActivity {

    private static final String TAG = "ACT_SelectCashAccount";
    @ViewInject(R.id.iv_act_select_cache_account_back)
    private ImageView backIv;
    @ViewInject(R.id.select_cache_account_add_account)
    private TextView addAccount;
    @ViewInject(R.id.select_cache_account_listview)
    private PullToRefreshSwipeMenuListView listview;
    /**
     * Card number passed in by the caller as the "nowAccount" extra; it is compared with each
     * card's cardNo to choose the row that gets the check mark.
     */
    private String nowChoosedAccountNum;
    private Myadapter adapter;
    /**
     * Replaced as a whole by each successful fetch. It can be null if parsing yields null, which
     * getCount and findSelectedPosition both allow for.
     */
    private List<AccountBankCardBean> bankCardDatas;
    /**
     * Index into bankCardDatas of the checked row, or -1 when no card matches. The row tap handler
     * also overwrites it.
     */
    private int selectedPosition;
    /**
     * Holds the most recent add-account popup so that dismissPop can close it from the button
     * handlers.
     */
    private PopupWindow popWindow;
    /**
     * Read from SpUtil on every resume and appended as a query parameter to both request URLs.
     */
    String token = "";


    @Override
    protected int getLayoutId() {
        return R.layout.act_select_cache_account;
    }

    @Override
    public void init() {
    }

    /**
     * Everything is set up again on each resume, so coming back from the add-bank-card or
     * add-Alipay screen fetches the list again and shows the new account. initResources must run
     * before initViewState, because initViewState passes the adapter that initResources has just
     * created to the list.
     */
    @Override
    protected void onResume() {
        initView();
        initResources();
        initViewState();
        super.onResume();
    }

    private void initView() {
        addAccount.setOnClickListener(mOnClickListener);
        backIv.setOnClickListener(mOnClickListener);

    }

    /**
     * Pull-to-refresh and load-more are switched off so the view acts as a plain list. Its header
     * view still exists with a transparent background, which is why list positions are offset by
     * one in the row tap handler.
     */
    private void initViewState() {
        listview.getHeaderView().setContainerBackgroundColor(getResources().getColor(R.color.transparent));
        listview.setPullRefreshEnable(false);
        listview.setPullLoadEnable(false);
        listview.setAutoLoadEnable(false);
        listview.setDivider(null);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(itemClickListener);
        listview.setOnMenuItemClickListener(menuItemClickListener);
        listview.setMenuCreator(creator);

    }


    /**
     * getCacheAccountInfo only queues an asynchronous request, so bankCardDatas is set to an empty
     * list right after the call and the list shows no rows until the response replaces it.
     */
    private void initResources() {
        token = SpUtil.getInstance(this).getToken();
        adapter = new Myadapter();
        nowChoosedAccountNum = getIntent().getStringExtra("nowAccount");
        getCacheAccountInfo();
        bankCardDatas = new ArrayList<>();
    }


    // 提交 添加账户的popwindow
    private void showAddAccountPop() {
        // A generic two-button menu layout is reused here; the first two buttons are restyled and
        // relabelled as bank card and Alipay choices.
        View contentView = getLayoutInflater().inflate(R.layout.pop_menu_dialog, null);

        Button bankAccountBtn = (Button) contentView.findViewById(R.id.btn_item1);
        Button aliPayAccountBtn = (Button) contentView.findViewById(R.id.btn_item2);
        Button cancelBtn = (Button) contentView.findViewById(R.id.btn_item_cancel);

        bankAccountBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_gray_blue_frame));
        aliPayAccountBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_gray_blue_frame));
        bankAccountBtn.setTextColor(Color.parseColor("#358CCF"));
        aliPayAccountBtn.setTextColor(Color.parseColor("#358CCF"));

        bankAccountBtn.setText("银行卡帐号");
        aliPayAccountBtn.setText("支付宝帐号");

        // All three buttons share mOnClickListener, which picks the action by view id.
        bankAccountBtn.setOnClickListener(mOnClickListener);
        aliPayAccountBtn.setOnClickListener(mOnClickListener);
        cancelBtn.setOnClickListener(mOnClickListener);

        // 设置PopupWindow
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        // 在底部显示
        popWindow.setAnimationStyle(R.style.style_pop_anim);
        // The popup is full-size and focusable (the last constructor argument is true), and it is
        // anchored to the bottom of the activity's decor view.
        popWindow.showAtLocation(
                getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // Dims the window to half alpha while the popup is open. The dismiss listener restores
        // full alpha, so every way of closing the popup undoes the dimming.
        DisplayUtils.setBackgroundAlpha(this.mContext, 0.5f);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DisplayUtils.setBackgroundAlpha(mContext, 1.0f);
            }
        });

    }


    /**
     * Does nothing when no popup has been created yet or it is already closed.
     */
    private void dismissPop() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }


    /**
     * 点击事件的处理
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count the header row, so one is subtracted to get the data index. For
            // example, tapping the first card gives position 1, which maps to index 0.
            selectedPosition = position - 1;
            Intent intent = new Intent();


            // The chosen card number goes back under "selectedAccount" with result code 23, which
            // the calling activity reads in its result callback.
            intent.putExtra("selectedAccount", bankCardDatas.get(selectedPosition).cardNo);
            setResult(23, intent);
            adapter.notifyDataSetChanged();
            finish(ANIM_TYPE.RIGHT_OUT);


        }
    };

    // 点击事件
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // One listener handles both the screen's own views and the popup's buttons, so ids
            // from both layouts appear in this switch.
            switch (v.getId()) {
                case R.id.iv_act_select_cache_account_back:
                    finish(ANIM_TYPE.RIGHT_OUT);
                    break;
                case R.id.select_cache_account_add_account:
                    showAddAccountPop();
                    break;
                case R.id.btn_item1:
                    // Opens the add screen and then closes the popup. The new account appears when
                    // this screen resumes and fetches the list again.
                    startActivity(ACT_AddBankCard.class, ANIM_TYPE.RIGHT_IN);
                    dismissPop();
                    break;
                case R.id.btn_item2:
                    startActivity(ACT_AddAliPayAccount.class, ANIM_TYPE.RIGHT_IN);
                    dismissPop();
                    break;
                case R.id.btn_item_cancel:
                    dismissPop();
                    break;
                default:
                    break;
            }
        }


    };


    // 网络请求当前用户绑定的 支付账户
    private void getCacheAccountInfo() {

        // StringRequest built with only a URL issues a GET; the token in the query string decides
        // whose cards are returned.
        String url = "https://mobile.service.example/app-mobile/account/bc/findAllBankCard?token=" + token;

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "setPassword RESOPNSE jsonStr = " + response);
                // Success requires result_code to be exactly "HANDLE_SUCCESS". A null parse or any
                // other code shows a failure toast and leaves the current list unchanged.
                JsonResultBean resultBean = GsonUtil.fromJson(response, JsonResultBean.class);
                String result_code = resultBean == null ? "" : resultBean.result_code;
                if (TextUtils.isEmpty(result_code) || !"HANDLE_SUCCESS".equals(result_code)) {
                    ToastUtil.showToast("获取信息失败", Toast.LENGTH_SHORT);
                    return;
                }

                TypeToken<List<AccountBankCardBean>> typeToken = new TypeToken<List<AccountBankCardBean>>() {
                };
                // result_data arrives as an untyped object, so it is written back to JSON and
                // parsed again with a TypeToken to get a typed List of AccountBankCardBean.
                bankCardDatas = GsonUtil.fromJson(GsonUtil.toJson(resultBean.result_data), typeToken);

                // The selected index is recomputed before the redraw, so the check mark lands on
                // the row matching nowChoosedAccountNum in the new list.
                findSelectedPosition();
                adapter.notifyDataSetChanged();
                if (bankCardDatas == null)
                    return;
                for (int i = 0; i < bankCardDatas.size(); i++) {
                    AccountBankCardBean card = bankCardDatas.get(i);
                    Log.d(TAG, card.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
                Log.e(TAG, "网络请求错误  error = " + error);
            }
        });

        mQueue.add(request);

    }


    /**
     * On success the list is fetched again, so the removed account disappears and the check mark
     * is recomputed.
     */
    private void unbindBankCard(String bankCardId ) {

        String url = "https://mobile.service.example/app-mobile/account/bc/deleteBankCard?token=" + token + "&bankCardId=" + bankCardId;

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "unbindBandCard RESOPNSE jsonStr = " + response);
                JsonResultBean resultBean = GsonUtil.fromJson(response, JsonResultBean.class);
                String result_code = resultBean == null ? "" : resultBean.result_code;
                if (TextUtils.isEmpty(result_code) || !"HANDLE_SUCCESS".equals(result_code)) {
                    ToastUtil.showToast("解绑失败", Toast.LENGTH_SHORT);
                    return;
                }

                ToastUtil.showToast("解绑成功", Toast.LENGTH_SHORT);

                getCacheAccountInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast("网络出错", Toast.LENGTH_SHORT);
                Log.e(TAG, "网络请求错误  error = " + error);
            }
        });
        mQueue.add(request);
    }


    /**
     * Reads the outer bankCardDatas field directly, so replacing that field and calling
     * notifyDataSetChanged is enough to refresh rows. getItem and getItemId return fixed values;
     * the click handlers index bankCardDatas themselves.
     */
    private class Myadapter extends BaseAdapter {


        @Override
        public int getCount() {
            return bankCardDatas == null ? 0 : bankCardDatas.size();
        }


        @Override
        public Object getItem(int position) {
            return null;
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // A new row stores its looked-up child views in a ViewHolder tag, and a recycled row
            // takes them back from the tag without calling findViewById again.
            if (convertView == null) {
                view = View.inflate(ACT_SelectCashAccount.this, R.layout.bank_view_item, null);
                viewHolder = new ViewHolder();
                viewHolder.logo = (ImageView) view.findViewById(R.id.bank_view_item_logo_iv);
                viewHolder.hook = (ImageView) view.findViewById(R.id.bank_view_item_hook_iv);
                viewHolder.bankName = (TextView) view.findViewById(R.id.bank_view_item_bank_name_tv);
                viewHolder.cardInfo = (TextView) view.findViewById(R.id.bank_view_item_card_info_tv);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            if (position <= bankCardDatas.size()) {
                AccountBankCardBean card = bankCardDatas.get(position);
                // Keeps the last four characters of the card number, e.g. "6222001234" gives
                // "1234"; cardNo must therefore hold at least four characters.
                String cardNoTail = card.cardNo.substring(card.cardNo.length() - 4);
                String bankName = card.bankName;
                // The bank name must match one of these names exactly to pick a logo; a name that
                // matches none sets no image.
                if ("中国农业银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.nongyeyinghang);
                } else if ("中国工商银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.gongshagnyinhang);
                } else if ("中国建设银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.jiansheyinghang);
                } else if ("支付宝".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.zhifubao);
                } else if ("华夏银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.ancient);
                } else if ("渤海银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.bohai);
                } else if ("中国银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.china);
                } else if ("中信银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.citic);
                } else if ("深圳发展银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.development);
                } else if ("光大银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.everbright);
                } else if ("广发银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.gf);
                } else if ("晋商银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.latter);
                } else if ("招商银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.merchants);
                } else if ("平安银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.peace);
                } else if ("民生银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.people);
                } else if ("邮政储蓄银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.postal);
                } else if ("浦东银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.pudong);
                } else if ("兴业银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.societe_generale);
                } else if ("交通银行".equals(bankName)) {
                    viewHolder.logo.setImageResource(R.drawable.traffic);
                }

                // Type 1 shows a debit label such as "尾号1234的储蓄卡", type 2 a credit label, and type
                // 3 shows the full account number. Any other type sets no text.
                if (card.cardType == 1) {
                    viewHolder.cardInfo.setText("尾号" + cardNoTail + "的储蓄卡");
                } else if (card.cardType == 2) {
                    viewHolder.cardInfo.setText("尾号" + cardNoTail + "的信用卡");
                } else if (card.cardType == 3) {
                    viewHolder.cardInfo.setText(card.cardNo);
                }

                viewHolder.bankName.setText(card.bankName);
            }
            // Only the row equal to selectedPosition shows the hook icon, so a value of -1 hides
            // it on every row.
            if (position == selectedPosition) {
                viewHolder.hook.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hook.setVisibility(View.GONE);
            }
            return view;
        }


    }


    private class ViewHolder {
        public ImageView logo;
        public ImageView hook;
        public TextView bankName;
        public TextView cardInfo;
    }


    // 找出选中的item
    protected void findSelectedPosition() {
        // Reset first, so that if the current account is no longer in the list (for example, just
        // unbound) no row stays checked.
        selectedPosition = -1;

        if (bankCardDatas == null) return;

        for (int i = 0; i < bankCardDatas.size(); i++) {
            AccountBankCardBean card = bankCardDatas.get(i);
            // The first card whose non-empty cardNo equals the passed-in number wins, and the loop
            // stops there.
            if (!TextUtils.isEmpty(card.cardNo) && card.cardNo.equals(nowChoosedAccountNum)) {
                selectedPosition = i;
                break;
            }
        }
        Log.d(TAG, "selectedPosition = " + selectedPosition);
    }

    /**
     * Built on first use and reused for later unbind requests.
     */
    SimpleDialog simpleDialog;
    // 待解绑账户在列表中的位置，对话框复用时也取最新值
    private int unbindPosition;

    private void showUnbindDialog(final int position) {
        // The dialog's listener is created only once, so it reads this field instead of a captured
        // parameter. Storing the position here makes a reused dialog act on the row swiped most
        // recently.
        unbindPosition = position;

        if (simpleDialog == null) {
            simpleDialog = SimpleDialog.builder(this, "解绑该账户？", "取消", "确定", new YiBaseDialog.OnButtonClickListener2() {
                @Override
                public void onClick(YiBaseDialog dialog, YiBaseDialog.BtnType type) {
                    dialog.dismiss();
                    if (type == YiBaseDialog.BtnType.RIGHT) {
                        // Only the right-hand (确定) button unbinds, passing that card's id; the
                        // left button just closes the dialog.
                        unbindBankCard(bankCardDatas.get(unbindPosition).id);
                    }
                }
            });
        }

        simpleDialog.show();

    }


    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // Called by the list to build each row's swipe menu: one unbind item, with its
            // background colour from resources and a width of 50dp converted to pixels for the
            // screen density.
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.backgroud_title)));
            deleteItem.setWidth(AndroidUtil.dip2px(mContext, 50));

            deleteItem.setTitle("解绑");
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setTitleSize(15);
            menu.addMenuItem(deleteItem);
        }
    };


    /**
     * 菜单item 点击事件
     */
    private PullToRefreshSwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The swipe-menu position is passed straight to showUnbindDialog and used there as the
            // index into bankCardDatas.
            Log.d(TAG, "menuItemClickListener position = " + position);
            showUnbindDialog(position);
        }
    };


}
