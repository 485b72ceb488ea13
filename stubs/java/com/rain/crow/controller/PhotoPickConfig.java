// Stand-in for the rain.crow photo picker (com.rain.crow): asks the system picker for up to N
// images, copies each into PhotoPickOptions.imagePath (the app's cache when that can't be
// written), compressed to JPEG when asked, and hands the copies' paths to the callback.
package com.rain.crow.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.rain.crow.PhotoPick;
import com.rain.crow.bean.MediaData;
import com.rain.crow.impl.PhotoSelectCallback;
import com.rain.crow.loader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PhotoPickConfig {
    public static final int GRID_SPAN_COUNT = 3;
    public static final int MODE_PICK_MORE = 2;
    /** Longest side of a compressed copy, in pixels. */
    private static final int MAX_SIDE = 1920;

    private PhotoPickConfig() {}

    /** Opens the system picker over activity; nothing is picked when maxPickSize is below 1. */
    public static void pick(Activity activity, int maxPickSize, boolean compress, ImageLoader loader,
                            PhotoSelectCallback callback) {
        if (maxPickSize < 1) {
            return;
        }
        PickFragment fragment = new PickFragment();
        fragment.maxPickSize = maxPickSize;
        fragment.compress = compress;
        fragment.loader = loader;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, PickFragment.TAG).commitAllowingStateLoss();
    }

    static Intent pickerIntent(int maxPickSize) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES).setType("image/*");
            if (maxPickSize > 1) {
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, Math.min(maxPickSize, MediaStore.getPickImagesMaxLimit()));
            }
            return intent;
        }
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPickSize > 1);
    }

    static List<Uri> pickedUris(Intent data, int maxPickSize) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris.size() > maxPickSize ? uris.subList(0, maxPickSize) : uris;
    }

    static File outputDir(Context context) {
        if (PhotoPick.getOptions() != null && PhotoPick.getOptions().imagePath != null) {
            File dir = new File(PhotoPick.getOptions().imagePath);
            if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
                return dir;
            }
        }
        File dir = new File(context.getCacheDir(), "photo_pick");
        dir.mkdirs();
        return dir;
    }

    /** Copies one picked image into dir; returns the copy's path, or null when it can't be read. */
    static String copy(Context context, Uri uri, File dir, String name, boolean compress) {
        ContentResolver resolver = context.getContentResolver();
        try {
            if (compress) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = resolver.openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_SIDE) {
                    opts.inSampleSize *= 2;
                }
                Bitmap bitmap;
                try (InputStream in = resolver.openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, opts);
                }
                if (bitmap != null) {
                    File out = new File(dir, name + ".jpg");
                    try (OutputStream os = new FileOutputStream(out)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    }
                    bitmap.recycle();
                    return out.getAbsolutePath();
                }
            }
            File out = new File(dir, name + extension(resolver.getType(uri)));
            try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.w("PhotoPick", "cannot read " + uri, e);
            return null;
        }
    }

    static String extension(String mimeType) {
        if (mimeType != null && mimeType.startsWith("image/") && !mimeType.endsWith("*")) {
            String ext = mimeType.substring("image/".length());
            return "." + ("jpeg".equals(ext) ? "jpg" : ext);
        }
        return ".jpg";
    }

    /** Headless fragment that holds one pick: it starts the system picker and takes its result. */
    public static final class PickFragment extends Fragment {
        static final String TAG = "com.rain.crow.pick";
        private static final int PICK_CODE = 2048;
        int maxPickSize;
        boolean compress;
        ImageLoader loader;
        PhotoSelectCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // recreated by the system after the pick was lost: nothing to answer
                remove();
                return;
            }
            startActivityForResult(pickerIntent(maxPickSize), PICK_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != PICK_CODE) {
                return;
            }
            Context context = getActivity();
            remove();
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            File dir = outputDir(context);
            String stamp = "IMG_" + System.currentTimeMillis();
            ArrayList<MediaData> photos = new ArrayList<>();
            List<Uri> uris = pickedUris(data, maxPickSize);
            for (int i = 0; i < uris.size(); i++) {
                String path = copy(context, uris.get(i), dir, stamp + "_" + i, compress);
                if (path != null) {
                    photos.add(new MediaData(path));
                }
            }
            if (loader != null) {
                loader.clearMemoryCache(context);
            }
            if (!photos.isEmpty()) {
                callback.selectResult(photos);
            }
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
