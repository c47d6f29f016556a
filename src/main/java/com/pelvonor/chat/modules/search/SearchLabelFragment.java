/*
 * Shows tag chips in a flow layout. Each chip is a TextView inflated per item, with the tag's name
 * as text and a background chosen from its category. The root view is inflated once and kept, so
 * later onCreateView calls return the same view after detaching it from any old parent. The
 * adapter is created lazily over mTagList and reused.
 */
package com.pelvonor.chat.modules.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.customview.flowlayout.TagAdapter;
import com.pelvonor.chat.customview.flowlayout.TagFlowLayout;
import com.pelvonor.chat.model.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面标签列表
 */
public class SearchLabelFragment extends BaseFragment {
    private View rootView;
    private Context context;
    private TagFlowLayout tfl_tag;
    private MyTagAdapter myTagAdapter;
    private ArrayList<Tag> mTagList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflating tag views in the adapter.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_label, null);
            initView();
        }
        // A view can have only one parent, so adding the cached root to a new container while it
        // is still attached would throw IllegalStateException.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        tfl_tag = rootView.findViewById(R.id.tfl_tag);

        tfl_tag.setAdapter(getAdapter());
        tfl_tag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                mTagList.get(position);
                return false;
            }
        });
    }

    private MyTagAdapter getAdapter() {
        if (myTagAdapter == null) {
            myTagAdapter = new MyTagAdapter(mTagList);
        }
        return myTagAdapter;
    }

    class MyTagAdapter extends TagAdapter {
        MyTagAdapter(List mTagList) {
            super(mTagList);
        }

        @Override
        public View getView(FlowLayout parent, int position, Object o) {
            // Each item must be a Tag, or this cast throws. Inflating against tfl_tag without
            // attaching gives the TextView layout params of the flow layout's type.
            Tag tag = (Tag) getItem(position);
            String tagName = tag.getName();
            String tagClor = tag.getCategory();
            TextView tvTag = (TextView) LayoutInflater.from(context).inflate(R.layout.tv_tag,
                    tfl_tag, false);
            tvTag.setText(tagName);
            // The category selects the background through ImageRes, and the result is used as a
            // drawable resource id.
            tvTag.setBackgroundResource(ImageRes.getTagBgColor(tagClor));
            return tvTag;
        }
    }

}
