/*
 * Lets the user pick one image from the media store, or take one with the camera, and returns its
 * path to the caller. onCreate picks the mode from the "TAKE" extra, and each mode first checks
 * its permission through granted. When granted has to ask, onRequestPermissionsResult resumes the
 * same mode. Grid mode fills mPaths and draws cells with the loader set on the ImagePicker
 * singleton; camera mode saves the returned picture to the cache directory. Both end in deliver,
 * while a denial, cancel or failure finishes with no result set.
 */
package cn.zalvotec.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.zalvotec.imagepicker.ImagePicker;
import cn.zalvotec.imagepicker.R;
import cn.zalvotec.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the phone's images, newest first; tapping one hands its path back. With the extra "TAKE"
 * it asks the camera for a picture instead and hands back the saved file.
 */
public class ImageGridActivity extends Activity {
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAMERA = 2;
    /**
     * Grid cells, newest image first, filled once by loadImages and read by position in the
     * adapter and the click listener.
     */
    private final List<String> mPaths = new ArrayList<>();
    private BaseAdapter mAdapter;
    private boolean mTake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTake = getIntent().getBooleanExtra("TAKE", false);
        // Camera mode returns before setContentView, so no grid or adapter exists.
        // onRequestPermissionsResult relies on mTake to avoid calling loadImages in that case.
        if (mTake) {
            if (granted(Manifest.permission.CAMERA)) takePicture();
            return;
        }
        setContentView(R.layout.activity_image_grid);
        GridView gridView = findViewById(R.id.gv_images);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public String getItem(int position) {
                return mPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                // Cells are a third of the screen width tall, e.g. a 1080 px wide screen gives 360
                // px, and the loader is asked for that square size. ImagePicker's image loader
                // must be set before this screen opens.
                int size = getResources().getDisplayMetrics().widthPixels / 3;
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImagePicker.getInstance().getImageLoader().displayImage(ImageGridActivity.this, mPaths.get(position), imageView, size, size);
                return imageView;
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setEmptyView(findViewById(R.id.tv_no_images));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deliver(mPaths.get(position));
            }
        });
        if (granted(Manifest.permission.READ_EXTERNAL_STORAGE)) loadImages();
    }

    /**
     * True when the permission is held; otherwise asks for it, and the answer goes on in
     * onRequestPermissionsResult.
     */
    private boolean granted(String permission) {
        // Below Android M, permissions are granted at install, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return true;
        requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        return false;
    }

    private void takePicture() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    private void loadImages() {
        // Reads only the file path column, newest added first, and appends each row's path. A null
        // cursor leaves the list empty, and the grid then shows its empty view.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked, since both modes use REQUEST_PERMISSION. A denial, or an
        // empty result from an interrupted request, closes the screen without a result.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mTake) takePicture();
            else loadImages();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without EXTRA_OUTPUT the camera app returns a small bitmap in the "data" extra. It is
        // written as a JPEG at quality 90 under a name made from the current time. A cancel, a
        // missing bitmap or a write error falls through to finish with no result set.
        Bitmap bitmap = data == null ? null : data.getParcelableExtra("data");
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && bitmap != null) {
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                deliver(file.getPath());
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * The caller receives RESULT_CODE_ITEMS, not RESULT_OK, together with a list holding exactly
     * one ImageItem.
     */
    private void deliver(String path) {
        ImageItem item = new ImageItem();
        item.path = path;
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
