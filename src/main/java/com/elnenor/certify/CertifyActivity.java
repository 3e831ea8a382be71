package com.elnenor.certify;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.camera21.R;
import com.elnenor.cameralib.v1.CameraView;
import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.BaseModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Real-person certification page, opened by the action "<package>.sociality.action.certify":
 * a front-camera preview and a shoot button. The photo goes to the OSS bucket and its object key
 * to user-authentication; a stored photo closes the page with RESULT_OK and CERTIFY_SUCCESS 1 (under
 * review), a failure keeps it open for another shot.
 */
public class CertifyActivity extends BaseActivity implements CertifyView2, View.OnClickListener, Camera.PictureCallback {
    private CameraView cameraView;
    private View shootButton;
    private CertifyUploadPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CertifyLayoutIds.layoutId);
        cameraView = new CameraView(this);
        ((ViewGroup) findViewById(R.id.certify_preview)).addView(cameraView);
        shootButton = findViewById(R.id.certify_shoot);
        shootButton.setOnClickListener(this);
        presenter = new CertifyUploadPresenter(this);
        presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        if (v == shootButton) {
            cameraView.getCamera().takePicture(this);
        }
    }

    /** Saves the JPEG and uploads it on a plain thread, as the avatar pages do. */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        shootButton.setEnabled(false);
        File photo = new File(getCacheDir(), "certify_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            onUploadFailed(0);
            return;
        }
        final AliyunUploader.UploadBatch batch = new AliyunUploader.UploadBatch();
        batch.files = new ArrayList<>();
        final UploadTask task = new UploadTask();
        task.fileKey = photo.getAbsolutePath();
        batch.files.add(task);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliyunUploader.uploadFiles(CertifyActivity.this, batch, new AliyunUploader.UploadCallback() {
                    @Override
                    public void onProgress(long uploadedBytes, long totalBytes, int doneCount, int totalCount) {
                    }

                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                presenter.uploadPhotoUrl(task.fileName);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onUploadFailed(0);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void onUploadSuccess(BaseModel baseModel) {
        setResult(RESULT_OK, new android.content.Intent().putExtra("CERTIFY_SUCCESS", 1));
        finish();
    }

    /** Stays on the page: the preview restarts and another photo can be taken. */
    @Override
    public void onUploadFailed(int s) {
        shootButton.setEnabled(true);
        cameraView.getCamera().startPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
