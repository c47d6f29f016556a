package com.pelvonor.chat.modules.rank;

import static com.pelvonor.chat.AppHost.next;
import static com.pelvonor.chat.AppHost.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.index.IndexFragment2;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;
import stubserver.Fixtures;
import stubserver.Peer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RankTest {

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void theRankButtonOpensTheBoardsWithTodaysTopEarner() throws Exception {
        ApiServer server = AppHost.start();
        Peer star = Peer.signUp(server, "13916000001", 2, "RankStar");
        Peer patron = Peer.signUp(server, "13916000003", 1, "Patron");
        Fixtures.paidRecharge(server, "13916000003", 2_000_000);
        patron.call("gift-log/create", "gift_id=5&to_uid=" + star.uid + "&number=999");
        MainActivity main = AppHost.signUp(server, "13916000002");
        IndexFragment2 index = waitFor("the index page and its menu", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof IndexFragment2 && f.getView() != null) return (IndexFragment2) f;
            }
            return null;
        });
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        index.getView().findViewById(R.id.rankButton).performClick();
        RankActivity rank = next(main, RankActivity.class);

        assertTrue(!rank.isFinishing());
        RecyclerView list = rank.findViewById(R.id.recycler_view);
        waitFor("the charm board", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(first, 0);
        assertTrue(shows(first.itemView, "RankStar"));
    }
}
