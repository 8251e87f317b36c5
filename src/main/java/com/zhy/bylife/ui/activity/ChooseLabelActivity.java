/*
 * Lets the user pick one label for a pending circle post and then publishes that post. The draft
 * is read as JSON from preferences under "circle_model", and the default label list is fetched
 * from the gateway into a flow layout whose callback records the chosen label. Tapping publish
 * requires a login and a selection, writes the label into the draft, saves the draft back and
 * posts it. After a successful post a share popup appears, and dismissing it, or a response
 * without post details, ends the activity with result code 200.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.umeng.socialize.UMShareAPI;
import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.ProgressDialogHelper;
import com.zhy.bylife.util.JsonCallback;
import com.zhy.bylife.util.ApiRequest;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;
import com.zhy.bylife.util.ShareUtils;
import com.zhy.bylife.model.CircleModel;
import com.zhy.bylife.model.LabelModel;
import com.zhy.bylife.model.SendCircleModel;
import com.zhy.bylife.ui.widget.FlowLayout;

import java.util.List;

public class ChooseLabelActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Shared by both requests: shown when each one starts and dismissed in its onFinish. It is
	 * created only after the draft parses.
	 */
	private ProgressDialogHelper loadingDialog;
	/**
	 * Root view used as the anchor for the share popup shown after publishing.
	 */
	private LinearLayout shareLayout;

	/**
	 * Draft being labelled and published; it is non-null whenever the views exist, because a
	 * failed parse finishes early.
	 */
	private CircleModel circleModel;
	private FlowLayout labelLayout;
	// 被选中的标签
	private String selectedLabel;

	/*==================初始化================*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_choose_label);

		// 获取圈子对象
		String json = (String) PreferenceHelper.getInstance().get("circle_model", "");
		AppUtils.logDebug("圈子数据:"+json);
		// A missing draft, or one that fails to parse, shows an error toast and finishes before
		// any view or click listener is set up.
		if (!TextUtils.isEmpty(json)) {
			circleModel = AppUtils.fromJsonOrNull(json, CircleModel.class);
			if (circleModel == null) {
				AppUtils.showToast("数据异常");
				finish();
				return;
			}

			loadingDialog = new ProgressDialogHelper(this);
			initViews();
			loadLabels();

		} else {
			AppUtils.showToast("数据异常");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_back_include_left:
				this.finish();
				break;

			// 发布圈子
			case R.id.iv_title_back_include_right:
				// 判断是否登录
				boolean isLogin = (boolean) PreferenceHelper.getInstance().get("is_login", false);
				// When not logged in, the login screen opens and the draft is left untouched; the
				// user has to tap publish again afterwards.
				if (!isLogin) {
					startActivity(new Intent(this, PersonLoginActivity.class));
					return;
				}

				if (TextUtils.isEmpty(selectedLabel)) {
					AppUtils.showToast("请先选择标签");
					return;
				}
				// The label is put into the draft before saving, so the stored copy and the
				// request carry the same label.
				circleModel.column_label = selectedLabel;

				String json1 = AppUtils.toJsonOrEmpty(circleModel);
				// The save and the publish both happen only when serialization gives non-empty
				// JSON.
				if (!TextUtils.isEmpty(json1)) {
					PreferenceHelper.getInstance().put("circle_model", AppUtils.toJsonOrEmpty(circleModel));
					publishCircle(circleModel);
				}

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on so the share API can finish flows started from the share
		// popup.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the share API's hold on this activity.
		UMShareAPI.get(this).release();
	}

	// 初始化UI
	private void initViews() {
		shareLayout = (LinearLayout) findViewById(R.id.activity_choose_label);
		findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("添加标签");

		TextView tv = (TextView) findViewById(R.id.iv_title_back_include_right);
		tv.setText("发布");
		tv.setOnClickListener(this);
		labelLayout = (FlowLayout) findViewById(R.id.fl_choose_label);
	}

	// 加载标签列表
	private void loadLabels() {
		loadingDialog.show();

		HttpParams params = ApiRequest.buildCommonParams();
		params.put("event", "quan_zi", new boolean[0]);
		params.put("method", "get_column", new boolean[0]);
		params.put("is_default", "1", new boolean[0]);

		ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<LabelModel>() {
			@Override
			public void onSuccess(Response<LabelModel> response) {
				LabelModel model = response.body();
				if (model == null) return;

				List<LabelModel.ResultListBean> labels = model.result_list;
				if (labels == null) return;

				// Each label tap overwrites selectedLabel through the sink, so only the last tap
				// counts. A null body or list leaves the layout empty, and publishing then stops
				// at the empty-label check.
				labelLayout.addCircleLabels(labels, new MessageSink() {
					@Override
					public void send(String text) {
						selectedLabel = text;
					}
				});
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the dialog never stays open.
				loadingDialog.dismiss();
			}
		});
	}

	/*==================数据交互================*/

	// 发布圈子
	private void publishCircle(final CircleModel cm) {
		loadingDialog.show();

		HttpParams params = ApiRequest.buildCommonParams();
		params.put("event", "quan_zi", new boolean[0]);
		params.put("method", "add", new boolean[0]);
		params.put("type", cm.type, new boolean[0]);
		params.put("introduction", cm.introduction, new boolean[0]);
		// Title is sent only for type "3"; other types omit the parameter.
		if ("3".equals(cm.type)) {
			params.put("title", cm.title, new boolean[0]);
		}

		if (!TextUtils.isEmpty(cm.cover)) {
			params.put("cover", cm.cover, new boolean[0]);
		}
		// A null or empty content list is sent as the literal "[]", so the parameter is always
		// present.
		if (cm.content2 == null || cm.content2.size() == 0) {
			params.put("content", "[]", new boolean[0]);
		} else {
			params.put("content", AppUtils.toJsonOrEmpty(cm.content2), new boolean[0]);
		}
		params.put("column_label", cm.column_label, new boolean[0]);

		ApiRequest.postRequest(this, "gatewayAction", params, new JsonCallback<SendCircleModel>() {
			@Override
			public void onSuccess(Response<SendCircleModel> response) {
				AppUtils.showToast("上传成功");

				SendCircleModel sendCircleModel = response.body();
				if (sendCircleModel == null) {
					finishWithResult();
					return;
				}

				SendCircleModel.QuanZiDetailBean quanZiDetailBean = sendCircleModel.quan_zi_detail;
				if (quanZiDetailBean == null) {
					finishWithResult();
					return;
				}

				// Only the "dismiss" message from the popup finishes the activity; other messages
				// keep it open.
				ShareUtils.showSharePopup(ChooseLabelActivity.this, shareLayout, null, new MessageSink() {
					@Override
					public void send(String text) {
						if ("dismiss".equals(text)) {
							finishWithResult();
						}
					}
				}, "share_quan_zi", quanZiDetailBean.id, cm.introduction, cm.title, cm.cover,
						"https://share.example/pageServlet?url=share_quan_zi&id=" + quanZiDetailBean.id);
			}

			@Override
			public void uploadProgress(Progress progress) {
				super.uploadProgress(progress);
				// Example: a fraction of 0.456 becomes 45.6, the int cast truncates it to 45, and
				// the dialog shows " 45%".
				loadingDialog.setMessage(" " + (int) (progress.fraction * 100.0F) + "%");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}
		});
	}

	private void finishWithResult() {
		// Both successful branches hand code 200 to the caller.
		setResult(200);
		finish();
	}
}
