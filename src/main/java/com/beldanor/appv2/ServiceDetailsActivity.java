/*
 * Shows a service details screen where a long press on the main image saves a snapshot of the QR
 * code view to external storage. getViewBitmap draws the QR ImageView into a new bitmap at its
 * current size. saveImageView writes that bitmap to a fixed file and asks the media scanner to
 * index it.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldanor.appv2.utils.CustomizeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ServiceDetailsActivity extends AppCompatActivity {

    private ImageView imageView;

    private ImageView imageQRCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);

        //注册事件
        CustomizeHelper.registBackBtn(this, null);

        imageView = (ImageView) findViewById(R.id.imageMain);
        imageQRCode = (ImageView) findViewById(R.id.imageQRcode);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Captures imageQRCode, not the pressed view. Returning true consumes the long
                // press.
                saveImageView(getViewBitmap(imageQRCode));
                return true;
            }
        });

    }

    /**
     * 保存二维码
     *
     * @param bit
     */
    private void saveImageView(Bitmap bit) {
        // A fixed name in the external storage root, so each save overwrites the previous file.
        String sFileName = "ServiceDetailsCord.png";

        try {
            // When storage is not mounted, nothing is written and no message is shown.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                File file = new File(
                        Environment.getExternalStorageDirectory(), sFileName);
                FileOutputStream fos = new FileOutputStream(file);
                // Encoded as JPEG at quality 100.
                bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Toast.makeText(getApplicationContext(), "二维码保存成功！", Toast.LENGTH_SHORT).show();
                fos.flush();
                fos.close();
                // Broadcasts a scan request for the new file so media apps can list it.
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                this.sendBroadcast(intent);
            }
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "保存失败: " + e.toString(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * 获取ImageView当前显示内容的位图
     *
     * @param view
     * @return
     */
    private Bitmap getViewBitmap(ImageView view) {
        if (view == null) {
            return null;
        }
        // Sized to the view's laid-out width and height at 4 bytes per pixel, so a 300x300 view
        // needs 360,000 bytes; draw renders what the view currently shows.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
