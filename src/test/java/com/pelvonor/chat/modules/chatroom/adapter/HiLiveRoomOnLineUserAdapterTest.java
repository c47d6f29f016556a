/*
 * Checks that HiLiveRoomOnLineUserAdapter shows a second page of members after the first, so a
 * list of twelve can be scrolled to its last member. A fixed-size RecyclerView is built on a bare
 * FragmentActivity and given the adapter. The adapter is filled by two refresh calls, three
 * members and then nine more, with a wait between them for the first page to show.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** The room's audience list (RoomAudienceListDialog's), page after page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HiLiveRoomOnLineUserAdapterTest {

    @Test
    public void aFurtherPageOfMembersShowsBelowTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HiLiveRoomOnLineUserAdapter adapter = new HiLiveRoomOnLineUserAdapter(host);
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        ChatRoomMemberList members = new ChatRoomMemberList();
        List<ChatRoomMemberList.ChatRoomMember> audience = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // ChatRoomMember is an inner class, so each one is made through an enclosing
            // ChatRoomMemberList instance.
            ChatRoomMemberList.ChatRoomMember member = members.new ChatRoomMember();
            member.setId(i);
            member.setNickname("观众" + i);
            audience.add(member);
        }
        // A subList is a view of audience, so each page is copied into its own ArrayList before
        // the adapter gets it.
        adapter.refresh(true, new ArrayList<>(audience.subList(0, 3)));
        AppHost.waitFor("the first page", () -> AppHost.viewShowing(list, "观众1"));
        // Here the flag is false, unlike the first call, and the nine members go below the three
        // already shown.
        adapter.refresh(false, new ArrayList<>(audience.subList(3, 12)));
        // The twelfth row is looked for only after a swipe to the list's end.
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "观众12"));
    }
}
