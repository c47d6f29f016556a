/*
 * Shows question and answer pairs in a RecyclerView and passes each clicked question and its
 * position to an OnQuestionClickListener. A flag set at construction chooses between two row
 * layouts and controls whether the right arrow is visible, and the two-argument constructor turns
 * it on. The adapter works on the caller's list directly: refresh, addNewOne and updateQuestion
 * change that list and send the matching RecyclerView notification.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.modules.userinfo.listener.OnQuestionClickListener;
import com.pelvonor.chat.modules.userinfo.model.Question;

import java.util.List;

/**
 * 展示问答的适配器（可选显示箭头）
 */
@SuppressWarnings("ALL")
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionHolder>{

    private LayoutInflater mInflater;

    private List<Question> mData;

    /**
     * Fixed at construction and read both when inflating rows and when binding them.
     */
    private boolean mShowArrowRight = true;

    public QuestionAdapter(Context context, List<Question> data){
        this(context, data, true);
    }


    public QuestionAdapter(Context context, List<Question> data, boolean shouldShowArrowRight){
        mInflater = LayoutInflater.from(context);
        mData = data;
        mShowArrowRight = shouldShowArrowRight;
    }

    private OnQuestionClickListener mListener;

    public void setOnQuestionClickListener(OnQuestionClickListener listener){
        this.mListener = listener;
    }


    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is picked from the flag, so all rows of one adapter share the same layout.
        return new QuestionHolder(mInflater.inflate(mShowArrowRight ? R.layout
                        .question_with_answer_item_in_edit : R.layout.question_with_answer_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(QuestionHolder holder, final int position) {
        final Question question = mData.get(position);
        holder.tvAnswer.setText(question.getAnswer());
        holder.tvQuesiton.setText(question.getQuestion());
        // The listener captures the position at bind time. The notifications in the methods below
        // rebind changed rows, so the captured position stays current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onQuesiontClick(question, position);
                }
            }
        });


        // Arrow visibility follows the same flag, so it is hidden when the adapter was built with
        // false.
        holder.viewArrow.setVisibility(mShowArrowRight ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void refresh(List<Question> data){
        mData.clear();
        mData.addAll(data);

        notifyDataSetChanged();
    }

    /**
     * Appends at the end, so only the new index is announced. With 3 questions, the new one lands
     * at index 3 and earlier rows keep their positions.
     */
    public void addNewOne(Question question){
        mData.add(question);

        notifyItemInserted(mData.size() - 1);
    }


    /**
     * The position must already exist in the list. Only that row is rebound.
     */
    public void updateQuestion(Question q, int position){
        mData.set(position, q);
        notifyItemChanged(position);
    }

    static class QuestionHolder extends RecyclerView.ViewHolder{
        TextView tvQuesiton;
        TextView tvAnswer;
        View viewArrow;
        public QuestionHolder(View itemView) {
            super(itemView);
            tvQuesiton = (TextView) itemView.findViewById(R.id.tv_question);
            tvAnswer = (TextView) itemView.findViewById(R.id.tv_answer);
            viewArrow = itemView.findViewById(R.id.iv_arrow_right);
        }
    }

}
