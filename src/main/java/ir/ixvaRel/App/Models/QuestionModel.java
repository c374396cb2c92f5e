/*
 * One exam question with its number and text, plus an Integer answer that setAnswer records.
 */
package ir.ixvaRel.App.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionModel {
    @Expose
    @SerializedName("number")
    public String number;
    @Expose
    @SerializedName("question")
    public String question;
    @Expose
    @SerializedName("answer")
    public Integer answer;

    public Integer getAnswer() {
        return answer;
    }

    public String getNumber() {
        return number;
    }

    public String getQuestion() {
        return question;
    }

    public void setAnswer(Integer answer) {
        this.answer = answer;
    }
}
