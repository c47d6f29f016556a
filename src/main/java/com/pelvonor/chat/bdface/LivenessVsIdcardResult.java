package com.pelvonor.chat.bdface;

/**
 * Result of comparing a face with the photo on file for an ID card number: the match score,
 * 0 to 100.
 */
public class LivenessVsIdcardResult {

    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
