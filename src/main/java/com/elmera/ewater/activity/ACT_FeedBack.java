/*
 * Collects a free-text suggestion and POSTs it with the user's stored token, closing the screen
 * when the server reports HANDLE_SUCCESS. A text watcher copies the field into a static string,
 * which feeds both the check and the request body. The same watcher switches the submit button
 * between a pressed-state drawable and flat gray. Because the string is static it outlives the
 * activity, so an unsent draft is put back into the field the next time the screen initializes. A
 * successful submit clears it.
 */
package com.elmera.ewater.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.utils.Constants;
import com.elmera.ewater.utils.JsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户反馈界面，反馈信息，用户提交建议
 */
public class ACT_FeedBack extends YiActivity {
	private static final String TAG = "Act_FeedBack";
	private ImageView backIv;
	private Button commitBtn;
	private EditText suggestionEt;
	private String token;
	/**
	 * Static, so every instance of this screen shares it and it survives the activity finishing,
	 * until the process ends or a submit succeeds.
	 */
	private static String input;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// No trim is applied, so whitespace alone counts as content both here and in
			// checkInput.
			input = s.toString();
			if (input.length() > 0) {
				// 有输入内容，按钮高亮
				commitBtn
						.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.selector_pressd_gray_deep_gray));
			} else {
				// 无输入内容，按钮置灰
				commitBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			}
			Log.d(TAG,"input = " + input);
		}
	};
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_act_feed_back_back:
				finish(ANIM_TYPE.RIGHT_OUT);
				break;
			case R.id.act_feed_back_commit:
				if (checkInput()) {// 输入内容正确，提交建议
					uploadSuggestion();
				}
				break;
			}
		}

	};

	@Override
	protected int getLayoutId() {
		return R.layout.act_feed_back;
	}

	@Override
	public void init() {
		// initView must run first. It attaches the watcher, so the setText in initViewState fires
		// it and sets the button background for a restored draft.
		initView();
		initResources();
		initViewState();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.iv_act_feed_back_back);
		commitBtn = (Button) findViewById(R.id.act_feed_back_commit);
		suggestionEt = (EditText) findViewById(R.id.act_feed_back_suggestion_et);
		suggestionEt.addTextChangedListener(textWatcher);
		commitBtn.setOnClickListener(mClickListener);
		backIv.setOnClickListener(mClickListener);
	}

	private void initResources() {
		// Read once during init; the request sends this copy.
		token = SpUtil.getInstance(ACT_FeedBack.this)
				.getToken();
	}

	private void initViewState() {
		if (!TextUtils.isEmpty(input)) {
			suggestionEt.setText(input);
		}
	}

	/**
	 * 上传建议到服务器.
	 */
	public void uploadSuggestion() {
		StringRequest suggestionRequest = new StringRequest(Request.Method.POST,
				"https://api.waterapp.example/app-mobile/ass/makeSuggestions", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "uploadSuggestion.. response = " + response);
						Object value = JsonUtil.getValue(response,
								Constants.resultCode);
						String resultCode = "";
						// A missing result code leaves the empty string and is treated as a
						// failure.
						if (value != null) {
							resultCode = (String) value;
						}
						Log.v(TAG,"resultCode = " + resultCode);
						if (!TextUtils.isEmpty(resultCode) && resultCode.equals("HANDLE_SUCCESS")) {
							ToastUtil.showToast("建议已提交", Toast.LENGTH_SHORT);
							// Clearing the field re-runs the watcher, which empties input and
							// grays the button.
							suggestionEt.setText("");
							input = "";
							finish(ANIM_TYPE.RIGHT_OUT);
						} else {
							ToastUtil.showToast("提交失败", Toast.LENGTH_SHORT);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast("提交失败", Toast.LENGTH_SHORT);
						Log.e(TAG, "uploadSuggestion error = " + error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The advice is the static draft as it stands when Volley builds the body.
				params.put("token", token);
				params.put("advice", input);

				return params;
			}
		};

		mQueue.add(suggestionRequest);
	}

	protected boolean checkInput() {
		boolean ret = false;
		// Checks the watcher's copy rather than reading the field again.
		if (TextUtils.isEmpty(input)) {
			ToastUtil.showToast("您未输入任何内容", Toast.LENGTH_SHORT);
		} else {
			ret = true;
		}
		return ret;
	}

}
