/*
 * Gson data holder: the JSON keys title, date and content fill the same-named public fields, and
 * each getter returns its field unchanged.
 */
package ir.ixvaRel.App.Models;

import com.google.gson.annotations.SerializedName;

public class Profile_news_model {
    @SerializedName("title")
    public String title;

    @SerializedName("date")
    public String date;

    @SerializedName("content")
    public String content;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
