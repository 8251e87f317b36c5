/*
 * Shows a two-level category picker: the left list holds fixed top-level groups and the right list
 * shows the subcategories of whichever group is selected. loadData builds all groups from
 * comma-separated strings and preselects the first group and its first subcategory. Both click
 * listeners keep four fields in step with the isSelect flags on the shared model objects: the two
 * positions and the two display names. The confirm button returns the two names joined by a hyphen
 * as a result, and the back button closes without a result.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.bylife.R;
import com.zhy.bylife.model.PersonCertificationCategoryLiftModel;
import com.zhy.bylife.ui.adapter.PersonCertificationCategoryLiftAdapter;
import com.zhy.bylife.ui.adapter.PersonCertificationCategoryRightAdapter;
import com.zhy.bylife.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonCertificationCategoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both adapters render the same model objects, so a flag change must be followed by
     * notifyItemChanged on the matching adapter to redraw the row.
     */
    private PersonCertificationCategoryLiftAdapter liftAdapter;
    private PersonCertificationCategoryRightAdapter rightAdapter;

    /**
     * Texts of the current selection; loadData sets both, so confirming works even before the user
     * taps anything.
     */
    private String liftName, rightName;
    /**
     * Indexes of the rows whose isSelect is true; liftPosition starts at 0, which matches the
     * group loadData preselects.
     */
    private int liftPosition, rightPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_person_certification_category);
        initViews();
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.iv_title_back_include_right:
                // Both names are filled by loadData, so this toast only appears if selection state
                // was never set.
                if (!TextUtils.isEmpty(liftName) && !TextUtils.isEmpty(rightName)) {
                    Intent intent = new Intent();
                    // For example, the first group with its first subcategory yields "瑜伽/塑身-瑜伽馆".
                    intent.putExtra("data", liftName + "-" + rightName);
                    // Result code 200 is what the caller checks, together with its own request
                    // code, before reading the "data" extra.
                    setResult(200, intent);
                    finish();
                } else {
                    AppUtils.showToast("请先选择分类");
                }
                break;
        }
    }

    private void initViews() {
        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_back_include_middle)).setText("分类");
        TextView textView = (TextView) findViewById(R.id.iv_title_back_include_right);
        textView.setText("确定");
        textView.setOnClickListener(this);

        RecyclerView categoryLift = (RecyclerView) findViewById(R.id.rv_certification_category_lift);
        categoryLift.setLayoutManager(new LinearLayoutManager(this));
        categoryLift.setHasFixedSize(true);
        // Starts empty; loadData fills it, so initViews must run before loadData.
        liftAdapter = new PersonCertificationCategoryLiftAdapter(null);
        categoryLift.setAdapter(liftAdapter);
        liftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the group that is already selected does nothing, which keeps the current
                // subcategory choice.
                if (liftPosition != position) {
                    PersonCertificationCategoryLiftModel model = (PersonCertificationCategoryLiftModel) adapter.getItem(position);
                    if (model != null) {
                        List<PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel> rightModelList = model.rightModelList;
                        // The new group's list may still carry a selection from an earlier visit;
                        // at most one entry is flagged, so the loop stops at the first one it
                        // clears.
                        for (PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel rightModel :
                                rightModelList) {
                            if (rightModel.isSelect) {
                                rightModel.isSelect = false;
                                break;
                            }
                        }
                        // Switching groups always resets to the first subcategory; get(0) cannot
                        // fail because buildLiftModel always creates at least one entry.
                        rightModelList.get(0).isSelect = true;
                        rightAdapter.setNewData(rightModelList);
                        rightName = rightModelList.get(0).str;
                        rightPosition = 0;

                        // Clear and redraw the previously selected group before marking the tapped
                        // one.
                        PersonCertificationCategoryLiftModel model1 = (PersonCertificationCategoryLiftModel) adapter.getItem(liftPosition);
                        if (model1 != null) {
                            model1.isSelect = false;
                            liftAdapter.notifyItemChanged(liftPosition);
                        }
                        liftAdapter.notifyItemChanged(position);
                        liftName = model.str;
                        model.isSelect = true;
                        liftPosition = position;
                    }
                }
            }
        });

        RecyclerView categoryRight = (RecyclerView) findViewById(R.id.rv_certification_category_right);
        categoryRight.setLayoutManager(new LinearLayoutManager(this));
        categoryRight.setHasFixedSize(true);
        rightAdapter = new PersonCertificationCategoryRightAdapter(null);
        categoryRight.setAdapter(rightAdapter);
        rightAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Re-tapping the selected subcategory is ignored.
                if (rightPosition != position) {
                    PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel model = (PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel)
                            adapter.getItem(position);
                    if (model != null) {
                        // Deselect the old row first so that only one subcategory carries the
                        // flag.
                        PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel model1 = (PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel)
                                adapter.getItem(rightPosition);
                        if (model1 != null) {
                            model1.isSelect = false;
                            rightAdapter.notifyItemChanged(rightPosition);
                        }
                        rightName = model.str;
                        model.isSelect = true;
                        rightAdapter.notifyItemChanged(position);
                        rightPosition = position;
                    }
                }
            }
        });
    }

    /**
     * Groups are hard-coded here, eleven in total; each one's subcategories come from one
     * comma-separated string.
     */
    private void loadData() {
        List<PersonCertificationCategoryLiftModel> liftDataList = new ArrayList<>();

        // This local variable hides the field of the same name, which is why the defaults below
        // write through this.
        String liftName;
        String rightNames;
        PersonCertificationCategoryLiftModel model;
        liftName = "瑜伽/塑身";
        rightNames = "瑜伽馆,瑜伽私教,普拉提,健身房,健身私教,专业减肥,产后形体";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        liftName = "舞蹈形体";
        rightNames = "肚皮舞,芭蕾,拉丁舞,爵士舞,街舞,民族舞,钢管舞,舞蹈私教";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        liftName = "体育运动";
        rightNames = "羽毛球,乒乓球,游泳,网球,篮球,足球,高尔夫,桌球,更多";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        liftName = "武道/太极";
        rightNames = "太极,跆拳道,自由搏击,咏春,武术,更多";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        liftName = "美颜美发";
        rightNames = "美发,美容SPA,美甲美睫,彩妆造型,整形与微整形,祛痘";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        liftName = "保健养生";
        rightNames = "推拿按摩,足疗足浴,洗浴汗蒸,中医诊疗,医院社康,口腔齿科,体检中心";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        liftName = "孕产育儿";
        rightNames = "妇幼医院,孕产护理,产后形体,早教中心,儿童才艺,托班/托儿所,亲子玩乐,更多";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        liftName = "文化艺术";
        rightNames = "绘画,书法,摄影,其他美术,钢琴,吉他,小提琴,古筝,架子鼓,唱歌,其他音乐,文化艺术场馆";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        liftName = "兴趣爱好";
        rightNames = "棋牌,厨艺烘焙,DIY手工,花艺,茶艺,钓鱼,纹身,宠物";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        liftName = "职业培训";
        rightNames = "语言培训,IT培训,设计培训,演讲口才,金融理财,企业管理,家政保育,驾校,更多";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        liftName = "家居装饰";
        rightNames = "装修设计,装修建材,家具家纺,厨卫洁具,智能家居";
        model = buildLiftModel(liftName, rightNames);
        liftDataList.add(model);

        // Default selection: the first group and its first subcategory, matching liftPosition and
        // rightPosition of 0.
        liftDataList.get(0).isSelect = true;
        liftDataList.get(0).rightModelList.get(0).isSelect = true;
        this.liftName = liftDataList.get(0).str;
        this.rightName = liftDataList.get(0).rightModelList.get(0).str;

        liftAdapter.setNewData(liftDataList);
        rightAdapter.setNewData(liftDataList.get(0).rightModelList);
    }

    private PersonCertificationCategoryLiftModel buildLiftModel(String liftName, String rightNames) {
        // Each comma-separated token becomes one subcategory, for example "太极,跆拳道,自由搏击,咏春,武术,更多"
        // gives six; even an empty string gives one entry, so the list is never empty.
        String[] split = rightNames.split(",");
        ArrayList<PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel> rightModelList = new ArrayList<>();
        for (String rightName : split) {
            PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel rightModel = new PersonCertificationCategoryLiftModel.PersonCertificationCategoryRightModel();
            rightModel.str = rightName;
            rightModelList.add(rightModel);
        }
        PersonCertificationCategoryLiftModel liftModel = new PersonCertificationCategoryLiftModel();
        liftModel.str = liftName;
        liftModel.rightModelList = rightModelList;
        return liftModel;
    }
}
