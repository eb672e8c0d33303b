/*
 * Grid picker over the device's images, newest first, that edits the shared BimpTempHelper list in
 * place as cells are tapped. Each tap adds or removes a path while keeping at most MAX_COUNT
 * items, and the adapter redraws each cell's mark from that list. The done button only returns
 * RESULT_OK, so callers read the choice from the shared list.
 */
package com.brivolin.app.moudle.bitmap;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivolin.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本机图片，选中结果放在BimpTempHelper的共享列表里，最多9张
 */
public class ImageGridActivity extends Activity {

    private static final int MAX_COUNT = 9;

    private GridView gridView;
    private Button bt;
    private ImageGridAdapter adapter;
    private List<String> imagePaths = new ArrayList<String>();
    private List<ImageItem> dataChoosed;
    private BitmapCache cache;
    /**
     * Created with the activity on the main thread, so decoded thumbnails are posted to the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        // This is the shared list itself, so every change below is visible to other screens at
        // once, and items chosen on earlier visits start out selected.
        dataChoosed = BimpTempHelper.getInstance().getImageItemsChoosend();
        // Thumbnails are decoded to at most 250 pixels on the longest side.
        cache = new BitmapCache(this, 250);
        initView();
        loadImages();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        bt = (Button) findViewById(R.id.bt);
        adapter = new ImageGridAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(imagePaths.get(position));
            }
        });
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is put in the result; leaving by Back keeps the changes too, since they
                // already went into the shared list.
                setResult(RESULT_OK);
                finish();
            }
        });
        // Counts items already chosen before this screen opened.
        updateButton();
    }

    /**
     * 读取本机图片，最新的在前
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                // Rows without a file path are skipped, so grid positions follow imagePaths rather
                // than the cursor.
                if (path != null) {
                    imagePaths.add(path);
                }
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 已选中则取消，未选中则加入（已满9张时提示）
     */
    private void toggle(String path) {
        // For example, with 9 chosen, tapping a chosen cell removes it and leaves 8, while tapping
        // an unchosen one only shows the toast.
        int index = indexOfChoosed(path);
        if (index >= 0) {
            dataChoosed.remove(index);
        } else if (dataChoosed.size() >= MAX_COUNT) {
            Toast.makeText(this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            ImageItem item = new ImageItem();
            item.imagePath = path;
            dataChoosed.add(item);
        }
        adapter.notifyDataSetChanged();
        updateButton();
    }

    /**
     * Linear search matching by imagePath, where -1 means not chosen; it runs for every visible
     * cell on each redraw.
     */
    private int indexOfChoosed(String path) {
        for (int i = 0; i < dataChoosed.size(); i++) {
            if (path.equals(dataChoosed.get(i).imagePath)) {
                return i;
            }
        }
        return -1;
    }

    private void updateButton() {
        bt.setText("完成(" + dataChoosed.size() + ")");
    }

    public class ImageGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reused cells keep their holder in the tag, so the view lookups run only once per
            // inflated cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.isselected = (ImageView) convertView.findViewById(R.id.isselected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = imagePaths.get(position);
            // displayBmp records this path for the reused ImageView, so an older decode for the
            // cell's former path is not shown.
            cache.displayBmp(holder.image, path, handler);
            // Recomputed on each bind because reused cells carry the previous position's mark.
            holder.isselected.setImageResource(indexOfChoosed(path) >= 0
                    ? R.drawable.photo_select : R.drawable.photo_unselect);
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public ImageView isselected;
        }
    }
}
