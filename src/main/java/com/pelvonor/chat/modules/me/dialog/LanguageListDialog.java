/*
 * Shows a full-screen popup below an anchor view that lists the languages given to the constructor
 * and marks the current one. show reads the saved language tag from PreferenceManager, or falls
 * back to the device default, and turns it into a LanguageModel. initView then builds a
 * LanguageListAdapter over the same list, with the matching entry checked. Tapping a row dismisses
 * the popup. If that row differs from the current language, the dialog updates its state and
 * reports the new language through OnLanguageChangeListener. Tapping the background only
 * dismisses.
 */
package com.pelvonor.chat.modules.me.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.me.model.LanguageModel;
import com.pelvonor.chat.utils.LogUtil;

import java.util.List;
import java.util.Locale;

public class LanguageListDialog {
    private OnLanguageChangeListener listener;
    private LanguageListAdapter adapter;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Language treated as selected; it is rebuilt from preferences on each show and replaced when
     * the user picks a different row.
     */
    private LanguageModel currentLanguage;
    /**
     * The list is kept as given, not copied, and both initView and the adapter read this same
     * instance.
     */
    private List<LanguageModel> mLanguages;


    public LanguageListDialog(List<LanguageModel> languages){
        this.mLanguages = languages;
    }

    public void setOnLanguageChangeListener(OnLanguageChangeListener listener){
        this.listener = listener;
    }

    /**
     * The context must be an Activity, since it is cast to one to read the display metrics; each
     * call builds a new view, adapter and PopupWindow.
     */
    public void show(Context context, final View anchor){
        this.context = context;
        String str = PreferenceManager.getInstance().getLocalLanguage();
        LogUtil.log("show get save --> "+str);
        Locale loca;
        if(TextUtils.isEmpty(str)){
            loca = Locale.getDefault();
        }else{
            // Saved tags are split at '-': "pt-BR" gives Locale("pt","BR"), "fr" gives
            // Locale("fr"), and any parts after the second are ignored.
            String[] strs = str.split("-");
            if(strs.length > 1){
                loca = new Locale(strs[0],strs[1]);
            }else{
                loca = new Locale(strs[0]);
            }
        }

        currentLanguage = new LanguageModel();
        LogUtil.log("show --> "+loca.getCountry()+" -- "+loca.getLanguage());
        // Map legacy ISO codes returned by Locale to their current forms
        if("in".equalsIgnoreCase(loca.getLanguage())){
            currentLanguage.setLanguage("id");
        }else if("iw".equalsIgnoreCase(loca.getLanguage())){
            currentLanguage.setLanguage("he");
        }else if("ji".equalsIgnoreCase(loca.getLanguage())){
            currentLanguage.setLanguage("yi");
        }else{
            currentLanguage.setLanguage(loca.getLanguage());
        }
        // Country stays as parsed, so it is empty when the saved tag had no second part.
        currentLanguage.setCountry(loca.getCountry());
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rank_lang_list, null, false);
        // initView must run after currentLanguage is set, because it searches the list for that
        // language to pick the checked row.
        initView(view);
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        final int height = metric.heightPixels;
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        // The popup is full-screen and focusable, so it takes touches until dismissed. The row and
        // background click handlers read the popupWindow field only when tapped, which is why
        // assigning it after initView still works.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.anim.top_in);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<LanguageModel> list = buildData();

        // Index of the first entry whose getLanguageStr equals the current one's; it stays 0 when
        // nothing matches, so the first row is then shown checked.
        int defaultPos = 0;
        if(currentLanguage != null){
            for (int i = 0; i < list.size(); i++){
                if(currentLanguage.getLanguageStr().equals(list.get(i).getLanguageStr())){
                    defaultPos = i;
                    break;
                }
            }
        }else{
            currentLanguage = list.get(defaultPos);
        }

        adapter = new LanguageListAdapter(buildData(), defaultPos);
        // The popup is dismissed on every tap. State changes and the listener fires only when the
        // tapped model is not equal to the current one, so re-picking the checked row does nothing
        // more.
        adapter.setOnLanguageCheckedListener((pos, language) -> {
            popupWindow.dismiss();
            if(!language.equals(currentLanguage)){
                currentLanguage = language;
                adapter.setCheckedPos(pos);
                if(listener != null)listener.onLanguageChange(currentLanguage);
            }
        });
        recyclerView.setAdapter(adapter);
        // Tapping the root layout outside the rows closes the popup without changing the language.
        view.findViewById(R.id.cl_root).setOnClickListener(v -> popupWindow.dismiss());
    }

    private List<LanguageModel> buildData() {
        return mLanguages;
    }

    private String getLanguageData() {
        return "";
    }


    public interface OnLanguageChangeListener{
        void onLanguageChange(LanguageModel language);
    }

    /**
     * Renders each LanguageModel as its language name and marks the row at checkedPos; clicks are
     * forwarded with the row position and model.
     */
    static class LanguageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private List<LanguageModel> data;
        private int checkedPos = 0;
        private OnLanguageCheckedListener listener;

        public LanguageListAdapter(List<LanguageModel> data, int defaultPos) {
            this.data = data;
            this.checkedPos = defaultPos;
        }

        public void setOnLanguageCheckedListener(OnLanguageCheckedListener listener) {
            this.listener = listener;
        }

        /**
         * Rebinds every row, so the old checked row loses its mark and the new one gains it.
         */
        public void setCheckedPos(int pos){
            checkedPos = pos;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LanguageItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_rank_language_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LanguageItemHolder h = (LanguageItemHolder) holder;
            final LanguageModel languageModel = data.get(position);
            // The name is shown in the language itself, e.g. Locale("de","DE") gives "Deutsch", so
            // each row reads in its own language.
            Locale l = new Locale(languageModel.getLanguage(), languageModel.getCountry());
            h.tvLanguage.setText(l.getDisplayLanguage(l));
            if(checkedPos == position){
                h.tvLanguage.setTextColor(Color.parseColor("#7a67ff"));
                h.ivChecked.setVisibility(View.VISIBLE);
            }else{
                h.tvLanguage.setTextColor(ContextCompat.getColor(h.tvLanguage.getContext(), R.color.gala_main_color));
                h.ivChecked.setVisibility(View.GONE);
            }

            // The last row hides its divider line; every other row shows it.
            if(position == getItemCount()-1){
                h.viewLine.setVisibility(View.GONE);
            }else{
                h.viewLine.setVisibility(View.VISIBLE);
            }
            // The position and model captured at bind time are passed unchanged to the listener;
            // taps before a listener is set are dropped.
            h.itemView.setOnClickListener(v -> {
               if(listener != null)listener.onLanguageChecked(position, languageModel);
            });
        }


        @Override
        public int getItemCount() {
            return data.size();
        }

        public interface OnLanguageCheckedListener{
            void onLanguageChecked(int pos, LanguageModel language);
        }
    }

    static class LanguageItemHolder extends RecyclerView.ViewHolder{
        private TextView tvLanguage;
        private View viewLine;
        private ImageView ivChecked;
        public LanguageItemHolder(View itemView) {
            super(itemView);
            tvLanguage = itemView.findViewById(R.id.tv_language);
            ivChecked = itemView.findViewById(R.id.iv_checked);
            viewLine = itemView.findViewById(R.id.view_line);
        }
    }

}
