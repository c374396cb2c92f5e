/*
 * Describes one downloadable file as Gson maps it from JSON, together with fields for tracking its
 * download on the device. Title, url, file name, size, status and end date come from server keys.
 * savingName, downloading and prdownloadId are the only fields with setters, so they are the ones
 * updated after parsing.
 */
package ir.ixvaRel.App.Models;

import com.google.gson.annotations.SerializedName;

public class DownloadsModel {

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("file_name")
    public String fileName;

    @SerializedName("file_size")
    public String fileSize;

    @SerializedName("status")
    public String status;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("downloadStatus")
    public String downloadStatus;

    /**
     * The JSON key is spelled isDownloding; the annotation must match that exact text, or Gson
     * leaves the flag false.
     */
    @SerializedName("isDownloding")
    public boolean downloading;

    @SerializedName("savingName")
    public String savingName;

    /**
     * Defaults to 0 when the key is absent from the JSON.
     */
    @SerializedName("prdownload_id")
    public int prdownloadId;

    public String getEndDate() {
        return endDate;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getPrdownloadId() {
        return prdownloadId;
    }

    public String getSavingName() {
        return savingName;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setSavingName(String savingName) {
        this.savingName = savingName;
    }

    public void setPrdownloadId(int prdownloadId) {
        this.prdownloadId = prdownloadId;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
