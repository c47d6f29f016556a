/*
 * Shows saved search queries from ChatRepository as wrapping chips, in reverse of their stored
 * order. getData refills the list handed to the adapter, notifies the adapter, and shows or hides
 * the header and list together; initView calls it once the adapter and views exist. The clear
 * button asks for confirmation before deleting all stored history. The adapter's delete callback
 * hides the list when it reports a size of 1.
 */
package com.pelvonor.chat.modules.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.modules.search.adapter.SearchHistoryAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryFragment extends BaseLazyFragment implements SearchHistoryAdapter.OnItemDeleteListener {
    /**
     * Created in initView and given to the adapter at construction. getData refills this same
     * object rather than replacing it, then calls notifyDataSetChanged.
     */
    private List<SearchHistory> list;
    private SearchHistoryAdapter searchHistoryAdapter;
    private RecyclerView mHistoryRecyclerView;
    private View mHistoryHeaderView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.search_history_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        list = new ArrayList<>();
        mHistoryHeaderView = view.findViewById(R.id.ll_search_history_header);
        mHistoryRecyclerView = view.findViewById(R.id.lv_search_history);
        // The host must be a SearchActivity; any other activity makes this cast throw
        // ClassCastException.
        searchHistoryAdapter = new SearchHistoryAdapter((SearchActivity) getActivity(), list);
        // Chips flow left to right, wrap onto new lines and pack at the start of each line.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        mHistoryRecyclerView.setLayoutManager(flexboxLayoutManager);
        searchHistoryAdapter.setonItemDeleteListener(this);
        mHistoryRecyclerView.setAdapter(searchHistoryAdapter);
        // Loaded here directly because getData needs the adapter and both views created just
        // above.
        lazyLoad();
        view.findViewById(R.id.clear_search_history).setOnClickListener(v -> {
            clearSearchHistory();
        });
    }

    private void clearSearchHistory() {
        // Nothing is deleted unless the yes button is pressed.
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                .setText(getString(R.string.clear_search_history))
                .setNoText(getString(R.string.cancel))
                .setYesText(getString(R.string.clear_all))
                .setYesClickListener(v -> {
                    // Storage is emptied first, then the adapter, and both the header and the list
                    // are hidden.
                    ChatRepository.getInstance().delAllSearchHistory();
                    searchHistoryAdapter.clear();
                    mHistoryRecyclerView.setVisibility(View.GONE);
                    mHistoryHeaderView.setVisibility(View.GONE);
                }).show(getActivity());
    }

    private void getData() {
        list.clear();
        RealmResults<SearchHistory> result = ChatRepository.getInstance().getSearchHistory();
        if (result != null && !result.isEmpty()) {
            list.addAll(result);
            // Reverses the copied results, so stored a, b, c are shown as c, b, a. Null or empty
            // results leave the list empty.
            Collections.reverse(list);
        }
        if (list.size() == 0) {
            mHistoryRecyclerView.setVisibility(View.GONE);
            mHistoryHeaderView.setVisibility(View.GONE);
        } else {
            mHistoryRecyclerView.setVisibility(View.VISIBLE);
            mHistoryHeaderView.setVisibility(View.VISIBLE);
        }
        // The adapter is notified after every refill, including an empty one, so stale chips
        // disappear.
        searchHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void lazyLoad() {
        getData();
    }

    @Override
    public void onItemDelete(int size) {
        // A reported size of 1 hides the list, and any other size, 0 included, shows it. Header
        // visibility is left unchanged here.
        if (size == 1) {
            mHistoryRecyclerView.setVisibility(View.GONE);
        } else {
            mHistoryRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
