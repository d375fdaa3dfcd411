/*
 * Shows a specialist page whose QR code image can be saved by long-pressing it. The long-press
 * handler renders the image view, as currently drawn, into a bitmap. It writes the bitmap as a
 * JPEG to the root of external storage and asks the media scanner to pick up the file so it
 * appears in the gallery. Each save uses the same file name, so a new save replaces the previous
 * file.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldanor.appv2.utils.CustomizeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 专员页面
 */
public class IhomeSpecialistActivity extends AppCompatActivity {

    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihome_specialist);
        CustomizeHelper.registBackBtn(this, null);


        TextView textDescription2 = (TextView)this.findViewById(R.id.textDescription2_3);
        // Italic style is applied from code for this one description.
        textDescription2.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));

        imageView = (ImageView)this.findViewById(R.id.imageQRcode);

        /**设置ImageView为可长按的点击事件*/
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveImageView(getViewBitmap(imageView));    //保存图片
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    /** 保存得到的Bitmap */
    private void saveImageView(Bitmap bitmap) {
        /** 存储的文件名，存放在外部存储根目录下 */
        String fileName = "IhomeSpecialistQRcode.jpg";
        // When external storage is not mounted, nothing is written and no message is shown.
        try
        {
            /** 判断是否安装了Sdcard */
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                /**创建一个File指向该目录*/
                File f = new File(Environment.getExternalStorageDirectory(),
                        fileName);
                FileOutputStream fos = new FileOutputStream(f);
                // Quality 100 keeps the JPEG as close to the bitmap as the format allows. The
                // result of compress decides between the success and failure toast.
                boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                // The stream is flushed and closed before the scan request so the scanner sees the
                // complete file.
                fos.flush();
                fos.close();
                Toast.makeText(getApplicationContext(), saved ? "二维码保存成功！" : "保存失败", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //刷新相册方法
                Uri uri = Uri.fromFile(f);
                intent.setData(uri);
                sendBroadcast(intent);
            }
        } catch (IOException e)
        {
            // Any write error ends here with its message in the toast, and no scan request is
            // sent.
            Toast.makeText(getApplicationContext(), "保存失败: " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /** 获取得到Bitmap */
    private Bitmap getViewBitmap(ImageView addViewContent) {
        if (addViewContent == null) {
            return null;
        }
        // The bitmap matches the view's laid-out size, so the image is captured as displayed,
        // including any scaling the view applies.
        Bitmap bitmap = Bitmap.createBitmap(addViewContent.getWidth(),
                addViewContent.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        addViewContent.draw(canvas);
        return bitmap;
    }
}
