/*
 * Callback for a tap on a question, given the question and its position.
 */
package com.pelvonor.chat.modules.userinfo.listener;

import com.pelvonor.chat.modules.userinfo.model.Question;

public interface OnQuestionClickListener {
    void onQuesiontClick(Question question,int position);
}
