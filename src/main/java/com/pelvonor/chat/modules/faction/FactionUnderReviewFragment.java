package com.pelvonor.chat.modules.faction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.laolaiyue.dating.R;

/**
 * Shown in the faction screen while the user's newly created faction waits for review
 * (is_checked 0).
 */
public class FactionUnderReviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faction_under_review, container, false);
    }
}
