/*
 * Names an online class and its link. The online flag is a Boolean object, so Gson leaves it null
 * when isOnline is missing, and setOnline can change it after parsing.
 */
package ir.ixvaRel.App.Models;

import com.google.gson.annotations.SerializedName;

public class OnlineClassModel {
    @SerializedName("name")
    public String name;

    @SerializedName("link")
    public String link;

    @SerializedName("isOnline")
    public Boolean online;

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }
}
