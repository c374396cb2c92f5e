/*
 * An online exam as Gson maps it: id, title and status, plus separate date and time strings for
 * the start and end of its online window. All fields are exposed read-only through getters.
 */
package ir.ixvaRel.App.Models;

import com.google.gson.annotations.SerializedName;

public class OnlineExamsModel {
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("status")
    public String status;
    /**
     * Dates and times are kept as the server's text; nothing in this class parses or compares
     * them.
     */
    @SerializedName("online_start_date")
    public String onlineStartDate;

    @SerializedName("online_start_time")
    public String onlineStartTime;

    @SerializedName("online_end_date")
    public String onlineEndDate;

    @SerializedName("online_end_time")
    public String onlineEndTime;

    public String getId() {
        return id;
    }

    public String getOnlineEndDate() {
        return onlineEndDate;
    }

    public String getOnlineEndTime() {
        return onlineEndTime;
    }

    public String getOnlineStartDate() {
        return onlineStartDate;
    }

    public String getOnlineStartTime() {
        return onlineStartTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

}
