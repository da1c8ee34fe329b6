/*
 * Loads a photo from the file path passed in as "photoData" and shows it, or a default header when
 * nothing loads. The user can turn it in 90° steps, and submit then either uploads it or hands its
 * JPEG bytes back to the caller. onCreate reads the extras and decodes the file into mBitmap
 * before init binds the views, and every later step reads and replaces that one shared bitmap.
 * With a token, submit posts the Base64 image and finishes with "photostr" only when the server
 * reports success. onDestroy recycles whatever bitmap is current at that point.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @des 修改照片
 */
@ContentView(R.layout.takepicture_layout)
public class TakePictureActivity extends BaseActivity {

    /**
     * The photo being edited. It is null when the file was missing or could not be decoded, and
     * each rotation replaces it with a new bitmap, so the ImageView must be pointed at it again
     * after every change.
     */
    Bitmap mBitmap = null;


    private String delat;
    private String token;
    private String photoData;
    private String image_best;
    private String userid;
    private String id;
    private String filepath;
    @ViewInject(R.id.face_recognitions_img)
    ImageView mPhoto;
    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.face_recognition_btn_submit)
    TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // Any of these extras may be absent, but getBitmap needs photoData to be a non-null path
        // because it builds a File from it.
        userid = intent.getStringExtra("userid");
        token = intent.getStringExtra("token");
        photoData = intent.getStringExtra("photoData");
        // Decoding must come before init, which chooses between the bitmap and the default header
        // by testing mBitmap.
        getBitmap(photoData);
        init();
    }

    private void init() {
        title.setText("修改照片");
        rLeft.setVisibility(View.VISIBLE);
        rLeft.setOnClickListener(this);
        if (mBitmap != null) {
            mPhoto.setImageBitmap(mBitmap);
        } else {
            mPhoto.setImageResource(R.mipmap.default_header);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixels of the last bitmap. The field is then cleared so nothing later draws
        // the recycled one.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back area is the view routed here, and it leads to exit() with no result set in this
        // method.
        if (v.getId() == R.id.rLeft) {
            exit();
        }
    }

    @OnClick(R.id.face_recognition_btn_rotation)
    public void rotationClick(View view) {
        // Each tap turns the current bitmap another 90° clockwise and replaces it, so every tap
        // swaps width and height and four taps restore the first orientation. With no bitmap
        // (the default header is shown) there is nothing to turn.
        if (mBitmap == null) {
            return;
        }
        mBitmap = rotationPhoto(mBitmap, 90);
        mPhoto.setImageBitmap(mBitmap);

    }

    @OnClick(R.id.face_recognition_btn_submit)
    public void submitClick(View view) {
        // With a bitmap and a non-empty token the photo is uploaded as Base64; when the token is
        // empty the JPEG bytes go back to the caller under "data" instead. With no bitmap the
        // screen closes with no result.
        if (mBitmap != null && !TextUtils.isEmpty(token)) {
            String image_best = Utils.bitmapToBase64(mBitmap);
            changePicuture(userid, image_best, token);
        } else {
            if (mBitmap != null) {
                Intent intent = new Intent();
                intent.putExtra("data", getBitmapData());
                setResult(RESULT_OK, intent);
            }
            exit();
        }

    }


    /**
     * 图片旋转
     *
     * @param bitmap 要旋转的图片
     * @param angle  要旋转的角度
     * @return 旋转后的图片
     */
    private Bitmap rotationPhoto(Bitmap bitmap, int angle) {
        // The matrix maps each source point (x, y) to (height - y, x): it turns 90° clockwise
        // about the centre, then shifts so the image lands inside a canvas of swapped size. For
        // 240×320, rotating about (120, 160) sends the origin to (280, 40). The post-translate of
        // (320 - 280, 0 - 40) = (40, -40) then moves it to (320, 0), the top-right corner of the
        // new 320×240 bitmap.
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        float translateX;
        float translateY;
        if (angle == 90) {
            translateX = bitmap.getHeight();
            translateY = 0;
        } else {
            translateX = bitmap.getHeight();
            translateY = bitmap.getWidth();
        }


        float[] values = new float[9];
        // The translation already inside the rotation matrix is read back, so the post-translate
        // can be written as the difference from the wanted corner position.
        matrix.getValues(values);
        matrix.postTranslate(translateX - values[Matrix.MTRANS_X], translateY - values[Matrix.MTRANS_Y]);

        // The target is height × width so the turned image fits exactly. It is ARGB_8888 whatever
        // the source config, so after one turn the photo is no longer RGB_565.
        Bitmap roBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(roBitmap);
        canvas.drawBitmap(bitmap, matrix, paint);

        return roBitmap;
    }

    /**
     * 根据路径获取bitmap
     *
     * @param path 图片路径
     */
    private void getBitmap(String path) {
        FileInputStream fis = null;
        File file = new File(path);
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                // The stream decode is tried first, and a decode by path is a second attempt when
                // it yields null.
                mBitmap = BitmapFactory.decodeStream(fis);
                if (mBitmap == null) {
                    mBitmap = BitmapFactory.decodeFile(path);
                }
                // The copy is mutable and RGB_565, half the bytes per pixel of ARGB_8888. A file
                // that does not decode leaves mBitmap null, as a missing one does.
                if (mBitmap != null) {
                    mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true);
                }
                // The result of Utils.ratio with 240 and 320 becomes the photo. This line is
                // reached for any existing file, even when both decodes gave null.
                mBitmap = Utils.ratio(mBitmap, 240, 320);
            } else {

                // A missing file only shows a toast. mBitmap stays null, and init falls back to
                // the default header.
                Utils.showToast(this, "图片不存在", Toast.LENGTH_SHORT);
            }


        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Closing in finally releases the stream whether decoding returned normally or threw.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 修改头像
     */
    private void changePicuture(String userid, String headsculptrue, String token) {
        // Builds the form fields from the user id and the Base64 image, then posts them to
        // Constant.EDIT_PHOTO with the token. The callbacks drive the progress indicator and
        // decide whether the screen closes.
        List<NameValuePair> requestParams = DataService.editPhoto(userid, headsculptrue);
        HttpUtilsImpl post = new HttpUtilsImpl(requestParams);
        post.sendPost(Constant.EDIT_PHOTO, token, this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
                showWithStatus();
            }

            @Override
            protected void response(String response) {
                // The progress indicator is dismissed first, so it is hidden whatever the reply
                // says.
                dismissWithStatus();
                Boolean state = DataUtil.checkIsSuccess(response);
                submit.setEnabled(true);
                Utils.log("result===" + response, 101);
                String msg = DataUtil.getStringData(response, "msg");
                String data = DataUtil.getStringData(response, "data");
                Utils.showToast(TakePictureActivity.this, msg, Toast.LENGTH_SHORT);
                // Only a successful reply stores the returned "data" in both the result extra
                // "photostr" and the shared preference "photo" before closing. Otherwise the toast
                // is all the user sees, and the screen stays open for another try.
                if (state) {
                    Intent intent = new Intent();
                    intent.putExtra("photostr", data);
                    SharedPreferencesUtil.setParameter("photo", data);
                    setResult(RESULT_OK, intent);
                    exit();
                }
            }

            @Override
            protected void fail(String tips) {
                // On a failed request the screen stays open with the submit button enabled, so the
                // user can send again.
                super.fail(tips);
                dismissWithStatus();
                submit.setEnabled(true);

            }
        });

    }


    /**
     * @description : 获取图片数据
     */
    private byte[] getBitmapData() {
        // Reached only from submitClick when mBitmap is non-null. JPEG quality 100 is the least
        // lossy setting, and the whole encoded image is held in memory before it is put in the
        // result Intent.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapByte = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapByte;
    }


}
