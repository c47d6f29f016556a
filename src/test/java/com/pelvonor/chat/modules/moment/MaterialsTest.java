/*
 * Covers the materials pages under Robolectric. The invite page demands a bound WeChat id before
 * opening them. The newcomer group then shows its own materials and copies a suggested comment to
 * the clipboard, while a tag in the tag bar opens only that tag's materials. The right tab turns
 * the pager to all materials. The last test drives MomentsAdapter directly in a plain
 * FragmentActivity: it loads a first page and then a further one, and checks that the further page
 * is announced as ten appended rows and can be scrolled to. The first two tests read their data
 * from the stub server; the last builds Moment objects itself.
 */
package com.pelvonor.chat.modules.moment;

import static com.pelvonor.chat.AppHost.click;
import static com.pelvonor.chat.AppHost.waitFor;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.frame;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.rowShowing;
import static com.pelvonor.chat.modules.dynamic.MomentsTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivityTest;
import com.pelvonor.chat.modules.apprentice.InviteFriendActivity;
import com.pelvonor.chat.modules.index.IndexListsTest;
import com.pelvonor.chat.modules.moment.adapter.MomentsAdapter;
import com.pelvonor.chat.modules.moment.model.Moment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MaterialsTest {

    @Test
    public void theNewcomerMaterialsOpenOnceAWechatIsBoundAndATagShowsItsOwn() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000041");
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();

        // Without a WeChat id the page asks for one first.
        click(invite, R.id.tv_add_wechat);
        // The latest dialog after the first click is the WeChat dialog, filled and saved here.
        Dialog bind = waitFor("the WeChat dialog", ShadowDialog::getLatestDialog);
        ((EditText) bind.findViewById(R.id.et_wechat)).setText("wx_h16_01");
        bind.findViewById(R.id.save).performClick();
        waitFor("the WeChat id saved", () -> "微信保存成功".equals(AppHost.lastToast()));
        // The same button, clicked again now that an id is saved, opens the materials instead of
        // the dialog.
        click(invite, R.id.tv_add_wechat);
        MomentsActivity moments = AppHost.next(invite, MomentsActivity.class);

        // The newcomer group, newest first, with its comment to copy.
        rowShowing(moments, "真诚是交朋友最好的开场");
        rowShowing(moments, "今天做了一桌好菜，晒一晒");
        RecyclerView list = moments.findViewById(R.id.recyclerview);
        // The adapter reports 3 here, and a material from the other tag is not shown, so the
        // newcomer group is listed on its own.
        assertEquals(3, list.getAdapter().getItemCount());
        assertNull(textView(moments.getWindow().getDecorView(), "傍晚的江边，风很舒服"));
        rowShowing(moments, "真诚是交朋友最好的开场").findViewById(R.id.ll_copy_comment).performClick();
        ClipboardManager clipboard = (ClipboardManager) moments.getSystemService(Context.CLIPBOARD_SERVICE);
        // The row's copy button puts that material's comment on the clipboard as the first item of
        // its primary clip.
        assertEquals("说得太对了", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The tag bar: one tag opens the materials of that tag.
        waitFor("the tags", () -> {
            frame(moments);
            return textView(moments.findViewById(R.id.ll_horizon_tag_container), "晒生活");
        }).performClick();
        MomentsWithTagActivity tagged = AppHost.next(moments, MomentsWithTagActivity.class);
        rowShowing(tagged, "傍晚的江边，风很舒服");
        rowShowing(tagged, "今天做了一桌好菜，晒一晒");
        // The tag page lists 2 materials, and the newcomer material without that tag is absent.
        assertEquals(2, ((RecyclerView) tagged.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertNull(textView(tagged.getWindow().getDecorView(), "真诚是交朋友最好的开场"));
    }

    @Test
    public void theRightTabTurnsThePagerToAllTheMaterials() throws Exception {
        ApiServer server = AppHost.start();
        AppHost.signUp(server, "13716000042");
        MomentsActivity moments = Robolectric.buildActivity(MomentsActivity.class).setup().get();
        click(moments, R.id.tv_moment_right);
        // The right tab turns the pager to index 1, where all materials are listed.
        assertEquals(1, ((ViewPager) moments.findViewById(R.id.view_pager)).getCurrentItem());
        rowShowing(moments, "傍晚的江边，风很舒服");
    }

    private static List<Moment> materials(int from, int to) {
        // Builds a Moment for each index from from to to, both inclusive, with only its text set,
        // so materials(1, 10) gives ten items "素材1" to "素材10".
        List<Moment> page = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            Moment moment = new Moment();
            moment.setText_content("素材" + i);
            page.add(moment);
        }
        return page;
    }

    @Test
    public void aFurtherPageOfMaterialsShowsBelowTheBannerAndTheFirst() throws Exception {
        AppHost.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MomentsAdapter adapter = new MomentsAdapter(host, new ArrayList<>(), new Ad_list.AdListBean());
        // The list is given a fixed size so that some rows fall outside it.
        RecyclerView list = ApprenticeActivityTest.fixedSizeList(host, adapter);
        // A first page longer than the screen: its last row is out of sight.
        adapter.refresh(true, materials(1, 10));
        waitFor("the first page", () -> AppHost.viewShowing(list, "素材1"));
        // appended counts the rows the adapter announces as inserted from here on, so the first
        // page's load is not counted.
        AtomicInteger appended = IndexListsTest.appended(adapter);

        // refresh with false adds this page after the rows already held, where the earlier call
        // with true had set the first page.
        adapter.refresh(false, materials(11, 20));
        // Told to the list as ten rows added at its end, after the banner and the first page.
        assertEquals(10, appended.get());
        // The list is swiped to its end so the last row is bound; finding "素材20" shows the further
        // page is reachable by scrolling.
        AppHost.swipeToEnd(list, 1);
        assertNotNull(AppHost.viewShowing(list, "素材20"));
    }
}
