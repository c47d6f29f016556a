/*
 * Shows a bottom sheet with tabs of InviteToTalkFragment pages for inviting people to a seat,
 * using a room id and seat number passed in the arguments. An "online" tab is always present, and
 * an "admin" tab is added only when the current user's id equals the room id. Each page reports a
 * sent invitation back through OnSendInvitationListener, and the dialog then dismisses itself.
 * Listeners are set both on newly created pages and on pages the child fragment manager restored,
 * so dismissal also works after the dialog is recreated.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.TitleTabAdapter;
import com.pelvonor.chat.modules.room.fragments.InviteToTalkFragment;

import java.util.ArrayList;
import java.util.List;

//外围dialog
public class InviteToTalkDialog extends AppCompatDialogFragment implements View.OnClickListener, InviteToTalkFragment.OnSendInvitationListener {
    private GalaTabLayout galaTabLayout;
    private ViewPager viewPager;
    /**
     * The room id and seat come from the arguments in onCreate and stay null and 0 when no
     * arguments are given.
     */
    private String roomId;
    private int seat;
    private VpAdapter mVpAdapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog is built by hand with the app's dialog style instead of through setStyle. Its
        // window is made full width and content height, anchored to the bottom, and given the
        // dialog animation.
        Dialog dialog = new Dialog(getActivity(),R.style.dialog);
        Window window = dialog.getWindow();
        // A translucent status bar is requested only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These must be read before onCreateView, because both page fragments are created with
            // them.
            roomId = getArguments().getString("room_id");
            seat = getArguments().getInt("seat");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invite_to_talk, container, false);
        galaTabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.vp);
        List<InviteToTalkFragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.on_line));
        InviteToTalkFragment onlineFragment =  InviteToTalkFragment.newInstance("online", roomId,seat);
        onlineFragment.setOnSendInvitationListener(this);
        fragmentList.add(onlineFragment);
        // The user id is compared as a string with the room id, and only the room's owner gets the
        // admin tab; this gives one tab for others and two for the owner.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(roomId)){
            InviteToTalkFragment adminFragment =  InviteToTalkFragment.newInstance("admin", roomId,seat);
            adminFragment.setOnSendInvitationListener(this);
            fragmentList.add(adminFragment);
            titleList.add(getString(R.string.admin));
        }
        mVpAdapter = new VpAdapter(getChildFragmentManager(),fragmentList,titleList);
        // After recreation the pager's adapter can reuse fragments the child manager restored
        // rather than the new instances in fragmentList. Setting the listener on restored pages
        // keeps onSendInvitationSuc reaching this dialog.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof InviteToTalkFragment) {
                ((InviteToTalkFragment) restored).setOnSendInvitationListener(this);
            }
        }
        viewPager.setAdapter(mVpAdapter);
        // The tab strip is driven by the pager's adapter, so tab titles come from getPageTitle.
        galaTabLayout.setAdapter(new TitleTabAdapter(viewPager));
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSendInvitationSuc() {
        // A successful invitation from any tab closes the whole dialog.
        dismiss();
    }

    /**
     * The fragment and title lists are parallel and filled together, so position n in one matches
     * position n in the other, and getCount uses the fragment list's size.
     */
    static class VpAdapter extends FragmentPagerAdapter{
        private List<InviteToTalkFragment> fragments;
        private List<String> titles;
        public VpAdapter(@NonNull FragmentManager fm,List<InviteToTalkFragment> fragmentList,List<String> titleList) {
            super(fm);
            this.fragments = fragmentList;
            this.titles = titleList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
