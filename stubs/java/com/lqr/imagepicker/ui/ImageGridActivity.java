// 替身: ImagePicker (com.lqr.imagepicker) 的选图界面: 列出 MediaStore 中的图片, 选好后以 1004 返回
package com.lqr.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the ImagePicker library's grid, this stub shows all images in one flat grid with no
 * folder switch, camera tile, preview or crop, and keeps the selection in the activity, not in
 * ImagePicker.
 */
public class ImageGridActivity extends Activity {
    private final List<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private Button ok;
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImages();
        size = getResources().getDisplayMetrics().widthPixels / 3;

        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView == null ? new ImageView(ImageGridActivity.this) : (ImageView) convertView;
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageItem item = images.get(position);
                ImagePicker.getInstance().getImageLoader().displayImage(ImageGridActivity.this, item.path, iv, size, size);
                // 选中的图片变暗
                iv.setAlpha(selected.contains(item) ? 0.4f : 1f);
                return iv;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ImageItem item = images.get(position);
            int limit = ImagePicker.getInstance().getSelectLimit();
            if (selected.contains(item)) {
                selected.remove(item);
            } else if (selected.size() >= limit) {
                Toast.makeText(this, "最多选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
            } else {
                selected.add(item);
            }
            adapter.notifyDataSetChanged();
            updateOk();
        });

        ok = new Button(this);
        ok.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, selected);
            data.putExtra("isOrigin", false);
            setResult(ImagePicker.RESULT_CODE_ITEMS, data);
            finish();
        });
        updateOk();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    // 查询系统图库, 新的在前
    private void loadImages() {
        // The query runs on the main thread during onCreate, whereas the library loads images in
        // the background through a loader.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            ImageItem item = new ImageItem();
            item.id = c.getLong(0);
            item.path = c.getString(1);
            images.add(item);
        }
        c.close();
    }

    private void updateOk() {
        ok.setText("完成(" + selected.size() + "/" + ImagePicker.getInstance().getSelectLimit() + ")");
        ok.setEnabled(!selected.isEmpty());
    }
}
