/*
 * Gson data holder: the JSON key "image" fills imageUrl, title and link map by their own names,
 * and each getter returns its field unchanged.
 */
package ir.ixvaRel.App.Models;

import com.google.gson.annotations.SerializedName;

public class SliderItemModel {
    @SerializedName("title")
    public String title;

    @SerializedName("image")
    public String imageUrl;

    @SerializedName("link")
    public String link;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
