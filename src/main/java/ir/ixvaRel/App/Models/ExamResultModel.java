/*
 * One exam result entry read by Gson, with an id, a title, a date and two links, link and
 * link_trap. All values stay strings and are exposed read-only through getters.
 */
package ir.ixvaRel.App.Models;

import com.google.gson.annotations.SerializedName;

public class ExamResultModel {
    @SerializedName("id")
    public String id;

    @SerializedName("exam_title")
    public String examTitle;

    @SerializedName("link")
    public String link;

    @SerializedName("exam_date")
    public String examDate;

    @SerializedName("link_trap")
    public String linkTrap;

    public String getExamDate() {
        return examDate;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public String getLink() {
        return link;
    }

    public String getLinkTrap() {
        return linkTrap;
    }
}
