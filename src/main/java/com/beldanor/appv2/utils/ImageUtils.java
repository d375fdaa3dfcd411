/*
 * Wraps the shared Universal Image Loader to show images in views with optional rounded corners
 * and fade-in. Static helpers downscale, rotate and JPEG-compress a bitmap into Base64, and decode
 * Base64 back into a bitmap. A photo-picking flow runs across several calls: selectPhoto opens a
 * popup whose camera or album button starts an activity, the host activity passes the result to
 * selectPhotoResult, and, if read permission had to be requested, passes the permission outcome to
 * selectPhotoPermissionResult. Fields set by the popup buttons and by selectPhotoResult carry
 * state between these calls, so the calls must come in that order on the same instance. Results
 * map a file path to the rotation in degrees the image needs.
 */
package com.beldanor.appv2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.beldanor.appv2.R;
import com.beldanor.appv2.widget.IHPopupWindow;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImageUtils {

    /**
     * Values for the constructor's fadeInType: ALWAYS animates every successful load, FIRST
     * animates only the first successful load of each URI, and any other value gives no fade.
     */
    public static final int FADEIN_TYPE_ALWAYS = 0;
    public static final int FADEIN_TYPE_FIRST = 1;
    /**
     * Output path of the last camera capture, set when the camera button is pressed and returned
     * by selectPhotoResult.
     */
    private String cameraCurrentPath;
    /**
     * Which popup button was pressed last, "Camera" or "Album"; selectPhotoResult branches on it
     * and uses it without a null check.
     */
    private String cameraBtnType;
    /**
     * Media id or path tail taken from the album result URI, read later by getSelectPhotoResult,
     * possibly after a permission round trip.
     */
    private String currentIndexStr;
    ImageLoaderConfiguration config;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    ImageLoadingListener fadeInListener;

    /**
     * 默认最大宽高
     */
    public static final float MAX_WIDTH_HEIGHT = 1920f;
    /**
     * 图片压缩大小kb
     */
    public static final int MAX_IMAGE_SIZE = 200;

    /**
     * The photo popup; it is replaced only when absent or closed, and selectPhotoResult closes it.
     */
    IHPopupWindow popup;
    /**
     * Request code of the album result being resolved, kept so the host can match it after a
     * permission request.
     */
    public int currentRequestCode;

    public ImageUtils(Context ctx, boolean needRadius, boolean fadeIn, int fadeInType) {
        this(ctx, needRadius, fadeIn, fadeInType, null);
    }

    public ImageUtils(Context ctx, boolean needRadius, boolean fadeIn, int fadeInType, Integer onFailDrawableId) {
        // Builds a 30 MiB LRU memory cache and a pool of five loader threads, then initialises the
        // process-wide ImageLoader singleton with it, so every instance displays through the same
        // loader.
        config = new ImageLoaderConfiguration.Builder(ctx)
                .writeDebugLogs() // Remove for release app
                .memoryCache(new LruMemoryCache(30 * 1024 * 1024))
                .threadPoolSize(5)
                .build();

        // Initialize ImageLoader with configuration.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        // A null fail drawable falls back to the default item image.
        if (onFailDrawableId == null) {
            onFailDrawableId = R.drawable.item_def;
        }

        // Both option sets cache in memory and on disk, decode as RGB_565 (two bytes per pixel
        // instead of four) and apply EXIF orientation; needRadius only adds a rounded-corner
        // displayer with radius 20.
        if (needRadius) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(onFailDrawableId)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(20))
                    .considerExifParams(true)
                    .build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(onFailDrawableId)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .build();
        }

        // The listener is chosen once here and reused by every load call that brings no listener
        // of its own; fade-in off, or an unknown type, leaves it null.
        if (fadeIn) {
            if (fadeInType == FADEIN_TYPE_ALWAYS) {
                fadeInListener = new FadeInListener();
            } else if (fadeInType == FADEIN_TYPE_FIRST) {
                fadeInListener = new FirstFadeInListener();
            } else {
                fadeInListener = null;
            }
        } else {
            fadeInListener = null;
        }
    }

    public void load(String imgPath, ImageView imgView) {
        imageLoader.displayImage(imgPath, imgView, options, fadeInListener);
    }

    /**
     * A caller's listener replaces the fade listener rather than adding to it, so such loads never
     * fade in.
     */
    public void load(String imgPath, ImageView imgView, ImageLoadingListener listener) {
        if (listener != null) {
            imageLoader.displayImage(imgPath, imgView, options, listener);
        } else {
            imageLoader.displayImage(imgPath, imgView, options, fadeInListener);
        }
    }

    /**
     * Runs a one-second fade on each successful load; failed loads with a null bitmap get no
     * animation.
     */
    public class FadeInListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                FadeInBitmapDisplayer.animate((ImageView) view, 1000);
            }
        }
    }

    public class FirstFadeInListener extends SimpleImageLoadingListener {

        /**
         * URIs already faded by this listener, kept for its whole lifetime, so a URI fades only on
         * its first successful load through this ImageUtils instance.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * 图像缩放并压缩
     *
     * @param srcPath        照片路径
     * @param degree         旋转角度
     * @param maxWidthHeight 最大宽高
     * @param maxFileSize    经过缩放后的图片压缩的最大空间大小
     * @return
     */
    public static String imageScaleCompress(String srcPath, int degree, Float maxWidthHeight, Integer maxFileSize) {

        // A null or blank path returns null before any decoding.
        if (srcPath == null || srcPath.trim().equals("")) {
            return null;
        }

        Bitmap img = imageScale(srcPath, degree, maxWidthHeight);
        return imageCompress(img, maxFileSize);
    }

    /**
     * 按比例缩放图像
     *
     * @param srcPath        原图像
     * @param degree         旋转角度
     * @param maxWidthHeight 最大宽高
     * @return 新的bitmap图像
     */
    public static Bitmap imageScale(String srcPath, int degree, Float maxWidthHeight) {
        // Decodes the whole file at full size before scaling it down.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        return imageScale(bitmap, degree, maxWidthHeight);
    }

    public static Bitmap imageScale(Bitmap bitmap, int degree, Float maxWidthHeight) {

        // A null or non-positive limit means the default of 1920.
        float tmpMaxWidthHeight = MAX_WIDTH_HEIGHT;

        if (maxWidthHeight != null && maxWidthHeight > 0) {
            tmpMaxWidthHeight = maxWidthHeight;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The scale shrinks the longer side to the limit and never enlarges. For example,
        // 4000x3000 with limit 1920 gives 1920/4000 = 0.48, so 1920x1440, while a 1000x1500 image
        // keeps scale 1.
        float scale = 1f;
        if (w > h) {
            if (w > tmpMaxWidthHeight) {
                scale = tmpMaxWidthHeight / w;
            }
        } else if (w < h) {
            if (h > tmpMaxWidthHeight) {
                scale = tmpMaxWidthHeight / h;
            }
        } else {
            scale = w > tmpMaxWidthHeight ? tmpMaxWidthHeight / w : 1f;
        }

        Matrix m = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scaling is applied before the rotation; a rotation of 90 or 270 also swaps the output's
        // width and height.
        m.postScale(scale, scale);
        if (degree != 0) {
            m.postRotate(degree);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m,
                true);//通过创建图片来进行缩放
    }

    /**
     * 图像进行压缩
     *
     * @param image 要压缩的图像
     * @param maxFileSize 要压缩到的最大kb，若为null或<=0，则使用默认值 MAX_IMAGE_SIZE
     * @return 转换后的base64字符串
     */
    public static String imageCompress(Bitmap image, Integer maxFileSize) {
        int tmpTargetSize = MAX_IMAGE_SIZE;

        if (maxFileSize != null && maxFileSize > 0) {
            tmpTargetSize = maxFileSize;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Size is judged in whole kilobytes by integer division, so with the default of 200,
        // anything up to 205823 bytes (200 KB plus 1023 bytes) passes.
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Each pass re-encodes at the current quality and then lowers it by 10. The last pass
        // encodes at quality 0, after which the counter drops below 0 and the method returns null
        // instead of a string.
        while (baos.toByteArray().length / 1024 > tmpTargetSize) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
            if (options < 0) {
                return null;
            }
        }
        // Base64.DEFAULT wraps the text into lines of 76 characters, so the result contains
        // newlines.
        String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        try {
            baos.reset();
            baos.close();
        } catch (IOException e) {
            LogUtils.printStack(e);
        }
        return base64;
    }

    /**
     * 将Base64转换为bitmap
     * @param base64Data
     * @return
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Malformed Base64 makes decode throw IllegalArgumentException, and bytes that are not an
        // image make BitmapFactory return null.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 选择照片
     * @param act
     * @param needRequestCode
     */
    public void selectPhoto(final Activity act, final int needRequestCode, IHPopupWindow.IHDismissListener dl) {

        // While the popup is open this does nothing, so repeated taps neither stack popups nor
        // replace the first set of listeners.
        if (popup == null || !popup.isOpen()) {

            popup = new IHPopupWindow();
            popup.setup(act, R.layout.popup_camera, R.id.btnPopupClose, true, true, dl);

            popup.getView().findViewById(R.id.btnOpenCamera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                    StringBuffer path = new StringBuffer();
                    // Photos go into an ihomecache folder at the external storage root, named by
                    // the current epoch milliseconds with a .jpg suffix.
                    path.append(Environment.getExternalStorageDirectory().getPath()).append("/ihomecache");
                    File file = new File(path.toString());
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path.append("/" + System.currentTimeMillis());
                    path.append(".jpg");

                    File photoFile = new File(path.toString());
                    // The file URI is handed to the camera as EXTRA_OUTPUT, so the camera writes
                    // the image to that path; selectPhotoResult then reads the path from
                    // cameraCurrentPath rather than from the result Intent.
                    Uri uri = Uri.fromFile(photoFile);

                    cameraCurrentPath = path.toString();
                    cameraBtnType = "Camera";

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    act.startActivityForResult(intent, needRequestCode);
                }
            });

            popup.getView().findViewById(R.id.btnOpenAlbum).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Both buttons use the same request code, so cameraBtnType is the only way
                    // selectPhotoResult can tell them apart.
                    cameraBtnType = "Album";

                    act.startActivityForResult(intent, needRequestCode);

                }
            });

        }

    }

    /**
     * 获取选取图片的结果
     * @param act
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public Map<String, Integer> selectPhotoResult(final Activity act, int requestCode, int resultCode, Intent data) {

        // Returns null when the user cancelled, when an album result has no Intent, or while the
        // read permission is being requested.
        Map<String, Integer> result = null;

        // Expects selectPhoto to have run on this instance and one of its buttons to have been
        // pressed, because popup and cameraBtnType are used without null checks.
        popup.close();

        if (resultCode == Activity.RESULT_OK) {

            if (cameraBtnType.equals("Album") && data != null) {

                String[] sp = null;
                // Takes the last segment of the URI path as the id: "/external/images/media/42"
                // splits on '/' to give "42", and "/document/image:42" splits on ':' to give "42".
                String uriPath = data.getData().getPath();
                if (uriPath.indexOf(":") > -1) {
                    sp = uriPath.split(":");
                } else if (uriPath.indexOf("/") > -1) {
                    sp = uriPath.split("/");
                }
                String indexStr = sp[sp.length - 1];
                // Stored on the instance because, when permission is missing, the lookup finishes
                // later in selectPhotoPermissionResult.
                currentIndexStr = indexStr;
                currentRequestCode = requestCode;

                int permissionCheck = ContextCompat.checkSelfPermission(act,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // Requests the permission with code 0 and returns null; the host must forward
                    // the outcome to selectPhotoPermissionResult to get the map.
                    ActivityCompat.requestPermissions(act,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            0
                    );
                } else {
                    result = getSelectPhotoResult(act);
                }

            } else if (cameraBtnType.equals("Camera")) {
                // A camera result maps the capture path to rotation 0; no EXIF data is read on
                // this path.
                result = new HashMap<>();
                result.put(cameraCurrentPath, 0);
            }

        }

        return result;
    }

    /**
     * 权限允许后，获取选取图片的结果
     * @param act
     * @param grantResults
     * @return
     */
    public Map<String, Integer> selectPhotoPermissionResult(Activity act, int[] grantResults) {

        Map<String, Integer> result = null;
        // Only the first grant result is checked, matching the single permission requested in
        // selectPhotoResult; a denial or an empty array returns null.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            result = getSelectPhotoResult(act);
        }

        return result;

    }

    /**
     * Never returns null, but returns an empty map when no readable path is found.
     */
    @NonNull
    private Map<String, Integer> getSelectPhotoResult(Activity act) {
        Map<String, Integer> result;
        result = new HashMap<>();

        String imgPath = null;
        int degree = 0;

        String[] proj = {MediaStore.Images.Media.DATA};
        // Looks up the stored id by _ID among external images to get the file path from the DATA
        // column.
        Cursor cursor = act.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                proj, MediaStore.Images.Media._ID + "=?", new String[]{currentIndexStr}, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index > -1) {
                imgPath = cursor.getString(column_index);
            }
        }
        cursor.close();
        // A document provider's storage path ("primary:DCIM/a.jpg") is no media id: the text
        // after the colon is then the file's path under the storage root.
        File file = new File(Environment.getExternalStorageDirectory(), currentIndexStr);
        if (imgPath == null && file.isFile()) {
            imgPath = file.getPath();
        }

        // Rotation comes from the EXIF orientation tag: the three rotate values map to 90, 180 or
        // 270, and any other value, flips included, stays 0. If reading EXIF fails, the error is
        // logged and the path is still returned with 0.
        if (imgPath != null) {
            try {
                ExifInterface exif = new ExifInterface(imgPath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            } catch (IOException e) {
                LogUtils.printStack(e);
            }
            result.put(imgPath, degree);
        }
        return result;
    }

    /**
     * 根据Uri获取实际路径
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        // A URI with no scheme or the file scheme yields its own path, the content scheme yields
        // the DATA column from the resolver, and any other scheme or an empty lookup yields null.
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

}
