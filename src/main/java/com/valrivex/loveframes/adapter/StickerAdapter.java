/*
 * Binds sticker thumbnails off the main thread. Each bind tags the ImageView with the sticker's
 * path. A shared pool resolves that path to a local file, downloading a remote one into the
 * category folder when it is not there yet, and decodes it. The bitmap is posted back to the main
 * thread and shown only if the tag still matches. updateStickers changes the list and the category
 * folder together. Clicks go to an optional StickerClickListener with the adapter position.
 */
package com.valrivex.loveframes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.valrivex.loveframes.model.StickerFile;
import com.valrivex.romantic.photo.frames.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stickers of one category. A sticker on the content server is saved, the first time it is
 * shown, under the sticker folder of its category by its file name ("food_3.png"), where the
 * editor's click and the offline listing read it.
 */
public class StickerAdapter extends ThumbAdapter<StickerFile> {

    public interface StickerClickListener {
        void onStickerClick(View view, int position);
    }

    /**
     * Static, so every instance shares the same two worker threads, and at most two files are
     * fetched or decoded at once.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String category;
    private StickerClickListener stickerClickListener;

    public StickerAdapter(Context context, List<StickerFile> stickers, String category) {
        super(R.layout.item_thumb_love, stickers);
        this.context = context;
        this.category = category;
    }

    public void setStickerClickListener(StickerClickListener listener) {
        stickerClickListener = listener;
    }

    public List<StickerFile> getStickers() {
        return items;
    }

    public void updateStickers(List<StickerFile> stickers, String category) {
        // Replaces the list reference and the category, then rebinds everything. Loads already
        // queued still use the folder computed when they were bound.
        this.items = stickers;
        this.category = category;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(ThumbHolder holder, int position) {
        final ImageView image = holder.image;
        final String path = items.get(position).getPath();
        // The folder is the external storage root, then the app's sticker folder string, then "/"
        // and the category.
        final File folder = new File(Environment.getExternalStorageDirectory().toString()
                + context.getString(R.string.app_folder_sticker) + "/" + category);
        // Cleared at once so a recycled view does not keep showing the previous sticker while the
        // new one loads.
        image.setImageDrawable(null);
        image.setTag(path);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                File file = localFile(path, folder);
                // A missing file or an undecodable one yields null, which clears the image.
                final Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view may show another sticker by now.
                        if (path.equals(image.getTag())) {
                            image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The file of a sticker: a local path as it is, a server URL saved into folder first.
     */
    private static File localFile(String path, File folder) {
        // Any path not starting with "http" is treated as a local file; https URLs also match the
        // prefix and are downloaded.
        if (!path.startsWith("http")) {
            return new File(path);
        }
        // The saved name is everything after the last slash, e.g. "a/b/food_3.png" is saved as
        // food_3.png in the folder.
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        // An existing file is reused without contacting the server.
        if (!file.exists()) {
            // Bytes go to a ".part" file first and are renamed only after the whole body is
            // written, so the final name never holds a half-written download. On any exception the
            // partial file is deleted.
            File partial = new File(folder, file.getName() + ".part");
            try {
                folder.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                // Any other response writes nothing, so the file stays missing and the next bind
                // tries again.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(partial);
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                    partial.renameTo(file);
                }
                connection.disconnect();
            } catch (Exception e) {
                partial.delete();
            }
        }
        return file;
    }

    @Override
    protected void onItemClicked(View view, int position) {
        if (stickerClickListener != null) {
            stickerClickListener.onStickerClick(view, position);
        }
    }
}
