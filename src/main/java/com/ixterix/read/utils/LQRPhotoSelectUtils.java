package com.ixterix.read.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery and hands its File and Uri to the
 * listener. The crop flag is accepted; the picture is handed back uncropped.
 */
public class LQRPhotoSelectUtils {
    private static final int REQ_TAKE_PHOTO = 10101;
    private static final int REQ_SELECT_PHOTO = 10102;

    private Activity mActivity;
    private PhotoSelectListener mListener;
    private boolean mShouldCrop;
    private File mOutputFile;

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }

    public LQRPhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean shouldCrop) {
        mActivity = activity;
        mListener = listener;
        mShouldCrop = shouldCrop;
    }

    public void takePhoto() {
        mOutputFile = new File(mActivity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 相机经 FileProvider 的 content:// Uri 写入照片（file:// Uri 不能交给别的应用）
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity,
                mActivity.getPackageName() + ".fileprovider", mOutputFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQ_SELECT_PHOTO);
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQ_TAKE_PHOTO) {
            mListener.onFinish(mOutputFile, Uri.fromFile(mOutputFile));
        } else if (requestCode == REQ_SELECT_PHOTO && data != null && data.getData() != null) {
            // The picked image is copied into a file of our own, so the listener gets a File.
            mOutputFile = new File(mActivity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(mOutputFile);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            mListener.onFinish(mOutputFile, Uri.fromFile(mOutputFile));
        }
    }
}
