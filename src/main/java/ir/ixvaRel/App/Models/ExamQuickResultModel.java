/*
 * Holds one row of a quick exam result as Gson reads it. The correct, wrong and white answer
 * counts are ints, while count, ratio, score and percent are kept as strings. Only title, score
 * and percent have accessors; the other fields are read directly.
 */
package ir.ixvaRel.App.Models;

import com.google.gson.annotations.SerializedName;

public class ExamQuickResultModel {

    @SerializedName("title")
    public String title;
    @SerializedName("count")
    public String count;
    @SerializedName("ratio")
    public String ratio;
    /**
     * Int fields whose keys are missing from the JSON parse as 0.
     */
    @SerializedName("correct")
    public int correct;
    @SerializedName("wrong")
    public int wrong;
    @SerializedName("white")
    public int white;
    @SerializedName("score")
    public String score;
    @SerializedName("percent")
    public String percent;


    public String getPercent() {
        return percent;
    }

    public String getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
