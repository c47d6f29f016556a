/*
 * Shows a two-column grid whose content comes entirely from MallAdapter, told through isBag
 * whether it lists the bag or the shop.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.modules.me.adapter.MallAdapter;

public class MallFragment extends BaseLazyFragment {


    private boolean isBag = false;

    public MallFragment() {
    }

    /**
     * isBag is not stored in the arguments. An instance recreated through the no-argument
     * constructor therefore shows with isBag false.
     */
    public MallFragment(boolean isBag){
        this.isBag = isBag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_mall, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(2131298304);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(new MallAdapter(getContext(), isBag));
    }

    /**
     * Empty, because the grid is fully set up in initView.
     */
    @Override
    protected void lazyLoad() {
    }
}
