/*
 * Lists question texts, without answers, in a RecyclerView and passes each clicked question and
 * its position to an OnQuestionClickListener. It holds the caller's list by reference, binds rows
 * from it on demand, and can replace the list's contents in place with a full refresh.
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
 * 显示问题的adapter
 */
@SuppressWarnings("ALL")
public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter
        .QuestionListHolder>{
    private LayoutInflater mInflater;

    private List<Question> mData;

    private OnQuestionClickListener mListener;

    public QuestionListAdapter(Context context, List<Question> data){
        mInflater = LayoutInflater.from(context);
        mData = data;

    }

    public void setOnQuestionClickListener(OnQuestionClickListener listener){
        mListener = listener;
    }

    @Override
    public QuestionListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuestionListHolder(mInflater.inflate(R.layout.question_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(QuestionListHolder holder, final int position) {
        final Question q = mData.get(position);
        holder.tvQuestion.setText(q.getQuestion());

        // The handler keeps the question and position from this bind. The list change below
        // notifies the adapter so rows are rebound with current values.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onQuesiontClick(q, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Clears and refills the shared list in place, then redraws every row, since positions and
     * contents may all differ.
     */
    public void refrresh(List<Question> data){
        mData.clear();
        mData.addAll(data);

        notifyDataSetChanged();
    }

    static class QuestionListHolder extends RecyclerView.ViewHolder{
        TextView tvQuestion;

        public QuestionListHolder(View itemView) {
            super(itemView);
            tvQuestion = (TextView) itemView.findViewById(R.id.tv_question);
        }
    }
}
