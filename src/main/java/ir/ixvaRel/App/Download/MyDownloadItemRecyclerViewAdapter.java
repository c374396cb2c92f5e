/*
 * Shows a list of downloadable files as rows and lets each row start, pause and open its file
 * through the PRDownloader request queue. Binding works out a row's look from the disk: a finished
 * file in the public Downloads directory shows the open button, and a file with a ".temp" suffix
 * shows the paused icon. The model's status text can also hide the download button. Each
 * DownloadsModel carries its running flag and request id, which click listeners and download
 * callbacks update along with DownloadItemFragment.itemStates at the same index. Completion and
 * errors call notifyItemChanged so the row is bound again from that state.
 */
package ir.ixvaRel.App.Download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;
import com.downloader.internal.DownloadRequestQueue;
import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import ir.ixvaRel.App.EventBus.download_finish_adapter;
import ir.ixvaRel.App.EventBus.download_from_adapter;
import ir.ixvaRel.App.FaNum;
import ir.ixvaRel.App.Models.DownloadsModel;
import ir.ixvaRel.App.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DownloadsModel};
 */
public class MyDownloadItemRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference, and the adapter writes each model's downloading flag
     * and request id back into it, so the list's owner sees the current download state.
     */
    public final List<DownloadsModel> downloads;
    /**
     * Context is used for permission checks, colors, toasts and the FileProvider URI, while
     * activity is used only to launch the viewer intent.
     */
    public Context context;
    public Activity activity;

    /**
     * The raw List is read as DownloadsModel at every access, so a list holding other types fails
     * with ClassCastException on the first bind.
     */
    public MyDownloadItemRecyclerViewAdapter(List downloads, Context context,Activity activity) {
        this.downloads = downloads;
        this.context = context;
        this.activity = activity;
    }

    /**
     * The stored id of every item, including 0 for items without a request, is passed to
     * DownloadRequestQueue.getInstance().pause.
     */
    public void pauseAll(){
        for (int i=0;i<downloads.size();i++){
            int d_id = downloads.get(i).getPrdownloadId();
            DownloadRequestQueue.getInstance().pause(d_id);
        }
        Log.e("Downloads","pause All");
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only returns this adapter's ViewHolder, and it
        // routes the call to the typed overload below.
        onBindViewHolder((ViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return createViewHolder(parent);
    }

    public ViewHolder createViewHolder(ViewGroup parent){
        // attachToRoot is false because RecyclerView attaches the view itself, while passing the
        // parent still applies its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_downloaditem, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holders are recycled, so every visibility a previous row might have changed is set again
     * here, in order: defaults, then state read from disk, then listeners, then the running-state
     * override last so a download in progress wins over the paused icon.
     */
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Row numbers are one-based: position 0 shows 1, passed through FaNum.toPersianDigits.
        holder.numberView.setText(FaNum.toPersianDigits("" + (position + 1)));
        holder.numberView.setVisibility(View.VISIBLE);
        holder.titleView.setText(FaNum.toPersianDigits(downloads.get(position).getTitle()));
        holder.dateView.setText(FaNum.toPersianDigits("آخرین مهلت دانلود: "+downloads.get(position).getEndDate()));


        // The size string is treated as kilobytes and must be a decimal integer, or
        // Integer.parseInt throws NumberFormatException.
        int size = Integer.parseInt(downloads.get(position).getFileSize());


        // Above 1024 KB the integer division truncates: 2500 gives 2 megabytes, while exactly 1024
        // takes the else branch and shows 1024 kilobytes.
        if(size>1024){
            int mb = size/1024;
            holder.sizeView.setText(FaNum.toPersianDigits("حجم فایل: "+mb+" مگابایت "));
        }else {
            holder.sizeView.setText(FaNum.toPersianDigits("حجم فایل: "+downloads.get(position).getFileSize()+" کیلوبایت "));
        }


        // These are the defaults for a row that is neither finished nor running, and the branches
        // below override them.
        holder.littlePauseIcon.setVisibility(View.GONE);
        holder.pauseButton.setVisibility(View.GONE);
        holder.openButton.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
//        check if file is already downloaded!


            File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + downloads.get(position).getSavingName());
            // A file already at the saving name in the public Downloads directory counts as
            // finished whatever the model's status is, so the open button replaces download and
            // pause.
            if (downloadedFile.exists()) {
                //change layout to open state
                holder.statusIcon.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.GONE);
                holder.openButton.setVisibility(View.VISIBLE);
            } else {
                //check if file is paused!
                File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + downloads.get(position).getSavingName()+".temp");
                // A ".temp" file next to the target name shows the paused icon in place of the row
                // number.
                if (tempFile.exists()){
                    holder.littlePauseIcon.setVisibility(View.VISIBLE);
                    holder.numberView.setVisibility(View.INVISIBLE );
                }else {
                    holder.littlePauseIcon.setVisibility(View.INVISIBLE);
                    holder.numberView.setVisibility(View.VISIBLE);
                }

                // Status strings are compared exactly: "expired" and "notactive" hide the download
                // button and show a red message, and any other value shows no message. getStatus
                // must not return null here, or equals throws.
                if (downloads.get(position).getStatus().equals("expired")){
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setTextColor(ContextCompat.getColor(context,R.color.red));
                    holder.statusView.setText("مهلت دانلود به اتمام رسیده است!");
                }else if (downloads.get(position).getStatus().equals("notactive")){
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setTextColor(ContextCompat.getColor(context,R.color.red));
                    holder.statusView.setText("فایل فعال نمی باشد!");
                }else {
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.statusView.setVisibility(View.GONE);
                }

            }


        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without write permission nothing starts: a download_from_adapter event is posted
                // for a subscriber to handle, and the row is left unchanged.
                int permissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new download_from_adapter());
                } else {


                    // The running layout is shown before the request is built, and also when the
                    // model is already downloading.
                    holder.numberView.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar2.setVisibility(View.VISIBLE);
                    holder.littlePauseIcon.setVisibility(View.INVISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.openButton.setVisibility(View.GONE);
                    holder.pauseButton.setVisibility(View.VISIBLE);


                    String fileTitle = downloads.get(position).getFileName();
                    String type = getExtension(fileTitle);
                    // The downloading flag stops a second request for the same row; when it is
                    // already set, the else branch only logs the queue status of the stored id.
                    if (!downloads.get(position).isDownloading()) {

                        String fileName = downloads.get(position).getSavingName();

                        // The flag is set before start so that a rebind during the download
                        // restores the running layout at the end of onBindViewHolder.
                        downloads.get(position).setDownloading(true);
                        Log.e("file directory",context.getFilesDir().toString());

                        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

                        Log.e("download uri",dirPath);


                        // The target is the public Downloads directory under the saving name, the
                        // same path that bind and open check.
                        DownloadRequestBuilder builder = new DownloadRequestBuilder(downloads.get(position).getUrl(),dirPath, fileName);

                        final ProgressBar progressBar =  holder.progressBar;
                        final ProgressBar progressBar2 =  holder.progressBar2;
                        DownloadRequest request = new DownloadRequest(builder);
                        request.onStartOrResumeListener = new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                            }
                        };
                        request.onPauseListener = new OnPauseListener() {
                            @Override
                            public void onPause() {

                            }
                        };


                        request.onProgressListener = new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // Percent of bytes received, computed in long arithmetic so the
                                // product does not overflow int: 512 of 2048 bytes gives 25.
                                long p =(progress.currentBytes * 100L) / progress.totalBytes;
                                // The holder may show another row by now; that row's bind shows
                                // this one as running.
                                if (holder.getBindingAdapterPosition() == position) {
                                    progressBar.setProgress((int) p);
                                    // Leaving indeterminate mode lets the bar show the percentage
                                    // just set.
                                    progressBar.setIndeterminate(false);
                                }

                            }
                        };
                        int requestId = request.start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {

                                // Clearing the flag lets the rebind started by notifyItemChanged
                                // take the row's layout from the disk instead of the running
                                // state.
                                downloads.get(position).setDownloading(false);

                                // The holder's views are this row's only while it still shows it.
                                if (holder.getBindingAdapterPosition() == position) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressBar2.setVisibility(View.GONE);
                                    holder.numberView.setVisibility(View.VISIBLE);
                                }
                                notifyItemChanged(position);
                                // Zero in itemStates and in the model marks no active request for
                                // this row. itemStates must already hold an entry at this
                                // position, or List.set throws IndexOutOfBoundsException.
                                DownloadItemFragment.itemStates.set(position,0);
                                downloads.get(position).setPrdownloadId(0);
                            }

                            @Override
                            public void onError(com.downloader.Error prError) {
                                downloads.get(position).setDownloading(false);
                                // tell a general failure apart from a full destination directory
                                Log.e("error prdownload", prError.toString());
                                // Only errors whose text contains "Error@" get a toast; all other
                                // errors are just logged.
                                if (prError.toString().contains("Error@")) {
                                    // The value starts at 1 so that if reading the usable space
                                    // fails, the general error message is shown rather than the
                                    // full-disk one.
                                    double spaceLeft = 1;
                                    try {
                                        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile().toString());
                                        spaceLeft = f.getUsableSpace();
                                    }catch (Exception e){

                                    }
                                    // getUsableSpace gives bytes; any value above 0 shows the
                                    // general failure, and 0 shows the not-enough-space message.
                                    if (spaceLeft>0){
                                        Toast.makeText(context, "خطا، مشکلی در دانلود به وجود آمده!", Toast.LENGTH_SHORT).show();
                                    }else {
                                        Toast.makeText(context, "خطا، فضای کافی برای دانلود موجود نیست!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                if (holder.getBindingAdapterPosition() == position) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressBar2.setVisibility(View.GONE);
                                    holder.numberView.setVisibility(View.VISIBLE);
                                    holder.downloadButton.setVisibility(View.VISIBLE);
                                    holder.pauseButton.setVisibility(View.GONE);
                                }
                                notifyItemChanged(position);
                                DownloadItemFragment.itemStates.set(position,0);
                                downloads.get(position).setPrdownloadId(0);

                            }
                        });
                        // The id returned by start is what pause and pauseAll hand to the queue,
                        // so it is stored both in the shared itemStates list and in the model.
                        DownloadItemFragment.itemStates.set(position,requestId);
                        downloads.get(position).setPrdownloadId(requestId);
                        int d_id = downloads.get(position).getPrdownloadId();
                        Log.e("status", ""+ DownloadRequestQueue.getInstance().getStatus(d_id));
                    } else {
                        int d_id = downloads.get(position).getPrdownloadId();
                        Log.e("status", ""+ DownloadRequestQueue.getInstance().getStatus(d_id));
                    }
                }
            }
        });

        holder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This pauses the stored request id, which is 0 if no request was started for this
                // row.
                int d_id = downloads.get(position).getPrdownloadId();
                DownloadRequestQueue.getInstance().pause(d_id);

                downloads.get(position).setDownloading(false);
                holder.pauseButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar2.setVisibility(View.GONE);
                // This is the same paused look a bind gives when it finds the ".temp" file.
                holder.numberView.setVisibility(View.INVISIBLE);
                holder.littlePauseIcon.setVisibility(View.VISIBLE);
            }
        });

        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening needs read permission; without it, the same event posted for missing
                // write permission is sent.
                int permissionRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

                if (permissionRead != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new download_from_adapter());
                } else {

                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + downloads.get(position).getSavingName();
                    File file = new File(filePath);

                    // For example, "report.PDF" yields "pdf", while a name with no dot yields
                    // null, which is replaced by an empty string so the comparisons below don't
                    // throw.
                    String extension = getExtension(filePath);
                    if (extension == null) extension = "";

                    // An extension not listed below leaves the type empty, and the intent is sent
                    // with that empty type.
                    String mimeType = "";

                    if (extension.equals("pdf")) {
                        mimeType = "application/pdf";
                    } else if (extension.equals("jpg")) {
                        mimeType = "image/jpg";
                    } else if (extension.equals("jpeg")) {
                        mimeType = "image/jpeg";
                    } else if (extension.equals("mp3")) {
                        mimeType = "audio/mp3";
                    } else if (extension.equals("wav")) {
                        mimeType = "audio/wav";
                    } else if (extension.equals("zip")) {
                        mimeType = "application/zip";
                    } else if (extension.equals("rar")) {
                        mimeType = "application/x-rar-compressed";
                    } else if (extension.equals("mp4") || extension.equals("avi")) {
                        mimeType = "video/*";
                    } else if (extension.equals("wma")) {
                        mimeType = "audio/x-ms-wma";
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // The authority must match a FileProvider declared in the manifest, and the
                    // file must lie under one of its configured paths, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri fileUri = FileProvider.getUriForFile(context, "ir.ixvaRel.App.provider", file);
                    Log.e(" location to open", fileUri.toString());


                    context.grantUriPermission(context.getPackageName(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.setDataAndType(fileUri, mimeType);
                    // setFlags replaces any other flags with the read grant, which lets the chosen
                    // viewer app read the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Log.e(" extenstion ", extension);

                    try {
                        // If no app can handle the intent, the exception is caught and a long
                        // toast tells the user to look in the downloads folder.
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Log.e(" error open file ", e.toString());
                        Toast.makeText(context, "نرم افزاری برای بازکردن فایل پیدا نشد!\n" + "به پوشه دانلود ها مراجعه کنید", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


//        restore the state of running downloads
        if (downloads.get(position).isDownloading()){
            // This runs last in bind, so a running download overrides the paused icon and open
            // button set earlier.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar2.setVisibility(View.VISIBLE);
            holder.littlePauseIcon.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.openButton.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.VISIBLE);
        }else {
            // Any other row hides both bars, since a recycled holder may still show them.
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.progressBar2.setVisibility(View.GONE);
        }

    }

    //    get file extension from Link

    public String getExtension(String url) {
        url = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            ext = ext.contains("%") ? ext.substring(0, ext.indexOf("%")) : ext;
            ext = ext.contains("/") ? ext.substring(0, ext.indexOf("/")) : ext;
            return ext.toLowerCase();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(download_finish_adapter event) {


    }


    /**
     * Each row view is looked up once, when the holder is created, so binding only sets text,
     * visibility and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView sizeView;
        public final TextView dateView;
        public ImageView statusIcon;
        public final TextView statusView;
        public ProgressBar progressBar;
        public ProgressBar progressBar2;
        public ImageButton downloadButton;
        public ImageButton pauseButton;

        public ImageButton openButton;
        public final TextView numberView;
        public ImageView littlePauseIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.download_item_title);
            sizeView = itemView.findViewById(R.id.download_item_size);
            dateView = itemView.findViewById(R.id.download_item_date);
            statusView = itemView.findViewById(R.id.download_item_status);
            statusIcon = itemView.findViewById(R.id.download_item_status_icon);
            numberView = itemView.findViewById(R.id.download_item_number);
            progressBar = itemView.findViewById(R.id.download_item_pb);
            progressBar2 = itemView.findViewById(R.id.download_item_pb2);
            downloadButton = itemView.findViewById(R.id.download_item_download_btn);
            pauseButton = itemView.findViewById(R.id.download_item_pause_btn);
            openButton = itemView.findViewById(R.id.download_item_open);

            littlePauseIcon = itemView.findViewById(R.id.download_item_little_pause);

        }
    }
}
