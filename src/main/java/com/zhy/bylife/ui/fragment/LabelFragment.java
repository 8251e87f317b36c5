/*
 * Shows up to five labels, each in a fixed slot with an image and a title, and opens the circle
 * list for a label when its slot is tapped. A caller hands the list in through setLabels.
 * fetchData then binds the first slots in list order, and onClick reads the same list to map a
 * tapped slot back to its label. Slots and list entries are paired by index, so slot one is always
 * entry 0 and entries past the fifth are never shown.
 */
package com.zhy.bylife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.model.LabelModel;
import com.zhy.bylife.ui.activity.CircleListActivity;
import com.zhy.bylife.util.ImageLoader;

import java.util.List;

public class LabelFragment extends BaseLazyFragment implements View.OnClickListener {

    private View firstItem;
    private ImageView firstItemImage;
    private TextView firstItemTitle;

    private View secondItem;
    private ImageView secondItemImage;
    private TextView secondItemTitle;

    private View thirdItem;
    private ImageView thirdItemImage;
    private TextView thirdItemTitle;

    private View fourthItem;
    private ImageView fourthItemImage;
    private TextView fourthItemTitle;

    private View fifthItem;
    private ImageView fifthItemImage;
    private TextView fifthItemTitle;

    /**
     * Held by reference exactly as passed to setLabels; both fetchData and onClick index into it,
     * and it stays null until setLabels is called.
     */
    private List<LabelModel.ResultListBean> labels;

    @Override
    protected View createContentView(ViewGroup container, Bundle savedInstanceState) {
        // The five slots reuse one item layout, so each slot's image and title are looked up
        // inside that slot's own view with the same two ids.
        View view = inflater.inflate(R.layout.bs_fragment_post, container, false);
        firstItem = view.findViewById(R.id.i_post_fragment_1);
        firstItem.setOnClickListener(this);
        firstItemImage = (ImageView) firstItem.findViewById(R.id.iv_look_post_item);
        firstItemTitle = (TextView) firstItem.findViewById(R.id.tv_look_post_item);
        secondItem = view.findViewById(R.id.i_post_fragment_2);
        secondItem.setOnClickListener(this);
        secondItemImage = (ImageView) secondItem.findViewById(R.id.iv_look_post_item);
        secondItemTitle = (TextView) secondItem.findViewById(R.id.tv_look_post_item);
        thirdItem = view.findViewById(R.id.i_post_fragment_3);
        thirdItem.setOnClickListener(this);
        thirdItemImage = (ImageView) thirdItem.findViewById(R.id.iv_look_post_item);
        thirdItemTitle = (TextView) thirdItem.findViewById(R.id.tv_look_post_item);
        fourthItem = view.findViewById(R.id.i_post_fragment_4);
        fourthItem.setOnClickListener(this);
        fourthItemImage = (ImageView) fourthItem.findViewById(R.id.iv_look_post_item);
        fourthItemTitle = (TextView) fourthItem.findViewById(R.id.tv_look_post_item);
        fifthItem = view.findViewById(R.id.i_post_fragment_5);
        fifthItem.setOnClickListener(this);
        fifthItemImage = (ImageView) fifthItem.findViewById(R.id.iv_look_post_item);
        fifthItemTitle = (TextView) fifthItem.findViewById(R.id.tv_look_post_item);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before labels are set, or when the list is empty, do nothing.
        if (labels == null) return;
        final int count = labels.size();
        if (count == 0) return;
        switch (v.getId()) {
            case R.id.i_post_fragment_1:
                // Each case checks the count before indexing, so a tap on a slot without a
                // matching label is ignored; with three labels, tapping the fourth slot fails
                // count > 3 and opens nothing.
                if (count > 0) openCircleList(labels.get(0).name);
                break;
            case R.id.i_post_fragment_2:
                if (count > 1) openCircleList(labels.get(1).name);
                break;
            case R.id.i_post_fragment_3:
                if (count > 2) openCircleList(labels.get(2).name);
                break;
            case R.id.i_post_fragment_4:
                if (count > 3) openCircleList(labels.get(3).name);
                break;
            case R.id.i_post_fragment_5:
                if (count > 4) openCircleList(labels.get(4).name);
                break;
        }
    }

    @Override
    protected void fetchData() {
        // If setLabels has not run yet, nothing is bound and every slot keeps the state its layout
        // gave it.
        if (labels == null) return;
        int count = labels.size();
        if (count == 0) return;
        // The branches bind exactly min(count, 5) slots from the front; with count 3, slots one to
        // three get entries 0 to 2 and slots four and five are left untouched.
        if (count == 1) {
            bindItem(0, firstItem, firstItemImage, firstItemTitle);
        } else if (count == 2) {
            bindItem(0, firstItem, firstItemImage, firstItemTitle);
            bindItem(1, secondItem, secondItemImage, secondItemTitle);
        } else if (count == 3) {
            bindItem(0, firstItem, firstItemImage, firstItemTitle);
            bindItem(1, secondItem, secondItemImage, secondItemTitle);
            bindItem(2, thirdItem, thirdItemImage, thirdItemTitle);
        } else if (count == 4) {
            bindItem(0, firstItem, firstItemImage, firstItemTitle);
            bindItem(1, secondItem, secondItemImage, secondItemTitle);
            bindItem(2, thirdItem, thirdItemImage, thirdItemTitle);
            bindItem(3, fourthItem, fourthItemImage, fourthItemTitle);
        } else if (count >= 5) {
            bindItem(0, firstItem, firstItemImage, firstItemTitle);
            bindItem(1, secondItem, secondItemImage, secondItemTitle);
            bindItem(2, thirdItem, thirdItemImage, thirdItemTitle);
            bindItem(3, fourthItem, fourthItemImage, fourthItemTitle);
            bindItem(4, fifthItem, fifthItemImage, fifthItemTitle);
        }
    }

    private void openCircleList(String name) {
        // A label with a null or empty name opens nothing.
        if (TextUtils.isEmpty(name)) return;
        Intent intent = new Intent(context, CircleListActivity.class);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    private void bindItem(int index, View parent, ImageView imageView, TextView textView) {
        LabelModel.ResultListBean bean = labels.get(index);
        // Binding also makes the slot visible, and this is the only place the class changes slot
        // visibility.
        parent.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, bean.image, imageView, -1);
        textView.setText(bean.name);
    }

    /**
     * Only stores the list; slots that are already bound are not redrawn, so the list must be set
     * before fetchData runs for it to appear.
     */
    public void setLabels(List<LabelModel.ResultListBean> labels) {
        this.labels = labels;
    }
}
