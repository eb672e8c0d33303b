package com.brivolin.app.moudle.bitmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brivolin.app.R;
import com.dorlator.framework.network.Net;

import java.util.List;

/**
 * 查看一张已选图片，可删除。图片列表取自extra "dataChoosed"，没有时用BimpTempHelper的共享列表
 */
public class PhotoActivity extends Activity {

    private List<ImageItem> dataChoosed;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initData();
        initView();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // Defaults to the first image; the index must lie within the chosen list, or get throws
        // IndexOutOfBoundsException.
        position = getIntent().getIntExtra("ID", 0);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable("dataChoosed") != null) {
            dataChoosed = (List<ImageItem>) extras.getSerializable("dataChoosed");
        } else {
            dataChoosed = BimpTempHelper.getInstance().getImageItemsChoosend();
        }
    }

    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.viewpager);
        String path = dataChoosed.get(position).imagePath;
        // 网络图片（订单里已上传的）走网络加载，本地图片按屏幕大小解码
        if (path.contains("http://")) {
            Net.displayImage(path, imageView, R.drawable.default_doctor);
        } else {
            // For example, a 1080x1920 screen gives 1920, so a 4000-pixel photo is decoded with
            // sample size 4 to about 1000 pixels.
            int screenSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            new BitmapCache(this, screenSide).displayBmp(imageView, path, null);
        }
        findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.photo_bt_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除当前图片后返回
                dataChoosed.remove(position);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
