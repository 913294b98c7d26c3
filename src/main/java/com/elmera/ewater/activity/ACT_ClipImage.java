/*
 * Screen that loads an image, from a path given in the launching intent, into a clip layout sized
 * to the display. On confirm it returns the clipped, compressed bitmap bytes to the caller. The
 * clip width and height also come from the intent as widget_w and widget_h. Cancel only finishes
 * the screen and sets no result.
 */
package com.elmera.ewater.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.utils.ImageUtils;
import com.elmera.ewater.widget.clip_image.ClipImageLayout;

/**
 * 图像剪切界面
 * activity
 */

public class ACT_ClipImage extends YiActivity implements View.OnClickListener {

    public static final String IMAGE_PATH = "image_path";
    public static final String BITMAP = "bitmap";
    public static final String BITMAP_DATA = "bitmap_data";

    @ViewInject(R.id.id_clipImageLayout)
    ClipImageLayout mClipImageLayout;

    @ViewInject(R.id.btn_clip_cancel)
    Button btn_clip_cancel;

    @ViewInject(R.id.btn_clip_confirm)
    Button btn_clip_confirm;

    /**
     * This is the target clip size from the intent extras. Both values are -1 when the caller does
     * not supply them, and they are passed unchanged to clip.
     */
    private int widget_w;
    private int widget_h;

    @Override
    protected int getLayoutId() {
        return R.layout.act_clip_image;
    }

    @Override
    public void init() {
        btn_clip_confirm.setOnClickListener(this);
        btn_clip_cancel.setOnClickListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        ACT_ClipImage.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Intent intent = getIntent();
        String path = intent.getStringExtra(ACT_ClipImage.IMAGE_PATH);
        widget_w = intent.getIntExtra("widget_w", -1);
        widget_h = intent.getIntExtra("widget_h", -1);

        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);

        // With an empty or missing path the layout is given no image.
        if (!TextUtils.isEmpty(path)) {
            mClipImageLayout.setZoomImageView(path, dm.widthPixels, dm.heightPixels);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clip_cancel:
                finish(ANIM_TYPE.RIGHT_OUT);
                break;
            case R.id.btn_clip_confirm:
                confirm();
                break;
        }
    }

    private void confirm() {
        // The clip uses the size taken from the intent, and ImageUtils then compresses the bitmap
        // by quality with a limit of 200 before the bytes go into the result intent.
        Bitmap bitmap = mClipImageLayout.clip(widget_w, widget_h);
        byte[] data = ImageUtils.compressImageByQualityToByte(bitmap, 200);
        Intent intent = new Intent();
        intent.putExtra(BITMAP_DATA, data);
        // Callers must check for ACT_MyInfo.IMAGE_RESULT_CODE, not RESULT_OK (-1), and read the bytes from BITMAP_DATA.
        setResult(ACT_MyInfo.IMAGE_RESULT_CODE, intent);
        finish(ANIM_TYPE.RIGHT_OUT);
    }
}
