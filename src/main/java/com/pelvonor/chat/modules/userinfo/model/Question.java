/*
 * Serializable holder of one question with its id, question text and answer, read and written only
 * through plain getters and setters. Each field is null until set.
 */
package com.pelvonor.chat.modules.userinfo.model;

import java.io.Serializable;

public class Question implements Serializable {

    private String id;
    private String question;
    private String answer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
