/*
 * Builds a four-column grid of the device's images, read from MediaStore on a background thread
 * and newest first, or, when started with the TAKE extra, inserts an empty MediaStore entry and
 * hands it to the camera app as the output file. Grid taps go through select: single mode returns
 * the tapped image at once, while multi mode toggles it in selected up to the limit, and 完成
 * returns that list. returnItems wraps each path in an ImageItem, cropping only in single mode
 * with crop on, and finishes with result code 1004. photoUri is kept across recreation so the
 * camera's result can still be read.
 */
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Working replacement of ImagePicker's grid screen. It lists the device's images from MediaStore,
 * newest first, as thumbnails drawn by ImagePicker's loader. In single mode a tap returns the image;
 * in multi mode taps select up to the limit and 完成 returns them. With EXTRAS_TAKE_PICKERS it takes
 * a photo with the camera app into a new MediaStore file instead. A single image is cropped around
 * its centre to the focus ratio and saved at the output size when crop is on.
 * Result: code 1004, an ArrayList of ImageItem under "extra_result_items".
 */
public class ImageGridActivity extends Activity {

    public static final String EXTRAS_TAKE_PICKERS = "TAKE";

    private static final int RESULT_CODE_ITEMS = 1004;
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_PERMISSION = 1002;

    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private ImagePicker picker;
    private boolean take;
    private Uri photoUri;
    private BaseAdapter adapter;
    private TextView doneView;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        take = getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false);
        if (savedInstanceState != null) {
            // Recreated while the camera app was open: wait for its result
            photoUri = savedInstanceState.getParcelable("photo_uri");
            if (take) return;
        }
        if (!take) buildGrid();
        String[] permissions = take
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
                return;
            }
        }
        start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "没有权限", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        start();
    }

    private void start() {
        if (take) {
            takePhoto();
        } else {
            loadImages();
        }
    }

    private void buildGrid() {
        float density = getResources().getDisplayMetrics().density;
        int spacing = (int) (2 * density);
        cellSize = (getResources().getDisplayMetrics().widthPixels - 3 * spacing) / 4;

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF303135);
        TextView back = barText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back);
        bar.addView(barText("图片"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneView = barText("完成");
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) returnItems(selected);
            }
        });
        doneView.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        bar.addView(doneView);

        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setBackgroundColor(Color.BLACK);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(ImageGridActivity.this);
                    ImageView image = new ImageView(ImageGridActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
                    TextView check = new TextView(ImageGridActivity.this);
                    check.setText("✓");
                    check.setTextColor(Color.WHITE);
                    check.setGravity(Gravity.CENTER);
                    check.setBackgroundColor(0xFF1AAD19);
                    cell.addView(check, new FrameLayout.LayoutParams(cellSize / 4, cellSize / 4, Gravity.TOP | Gravity.END));
                }
                String path = paths.get(position);
                picker.getImageLoader().displayImage(ImageGridActivity.this, path,
                        (ImageView) cell.getChildAt(0), cellSize, cellSize);
                cell.getChildAt(1).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(paths.get(position));
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private TextView barText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> found = new ArrayList<>();
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">0",
                        null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        found.add(cursor.getString(0));
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paths.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void select(String path) {
        if (!picker.isMultiMode()) {
            returnItems(Collections.singletonList(path));
            return;
        }
        if (!selected.remove(path)) {
            if (selected.size() >= picker.getSelectLimit()) {
                Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        doneView.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
        adapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (photoUri == null || intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "无法启动相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        if (resultCode != RESULT_OK) {
            // The empty file made for the photo is removed again
            getContentResolver().delete(photoUri, null, null);
            finish();
            return;
        }
        Cursor cursor = getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            returnItems(Collections.singletonList(cursor.getString(0)));
        } else {
            finish();
        }
        if (cursor != null) cursor.close();
    }

    private void returnItems(List<String> chosen) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : chosen) {
            ImageItem item = new ImageItem();
            // Unlike the library, which opens a crop screen where the user moves the image inside
            // the focus frame, this stub crops without asking: it takes the centred region at the
            // focus width-to-height ratio, scales it to the output size and returns the saved
            // file's path.
            item.path = picker.isCrop() && !picker.isMultiMode() ? crop(path) : path;
            items.add(item);
        }
        setResult(RESULT_CODE_ITEMS, new Intent().putExtra("extra_result_items", items));
        finish();
    }

    /**
     * 按裁剪框的宽高比取图片中间部分, 缩放到输出大小后存入缓存目录; 解码或保存失败时返回原图
     */
    private String crop(String path) {
        int outX = picker.getOutPutX();
        int outY = picker.getOutPutY();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / outX, options.outHeight / outY));
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) return path;

        float ratio = (float) picker.getFocusWidth() / picker.getFocusHeight();
        int width = Math.min(source.getWidth(), Math.round(source.getHeight() * ratio));
        int height = Math.min(source.getHeight(), Math.round(width / ratio));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        Bitmap output = Bitmap.createScaledBitmap(cropped, outX, outY, true);

        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            output.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return path;
        }
        return file.getAbsolutePath();
    }
}
