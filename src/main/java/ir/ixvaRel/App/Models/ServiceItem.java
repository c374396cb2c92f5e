/*
 * A service entry with an id, a title and int fields pic and uri, filled either by Gson from JSON
 * or through the setters. The URI key maps to an int, so a non-numeric JSON string there fails to
 * parse. frag has neither a getter nor a setter.
 */
package ir.ixvaRel.App.Models;

import com.google.gson.annotations.SerializedName;

public class ServiceItem {
    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("pic")
    public int pic;
    @SerializedName("URI")
    public int uri;
    @SerializedName("isFrag")
    public String frag;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getUri() {
        return uri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public void setUri(int uri) {
        this.uri = uri;
    }

    public int getPic() {
        return pic;
    }

}
