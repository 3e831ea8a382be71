/*
 * Hosts a PhotoPickerLayout, configures it from the launching intent (picker mode, pick type and
 * pre-chosen media) and wires its callbacks, then asks for storage permissions before loading
 * albums. A selection leaves either through onSend, which returns "check_imgs" and
 * "destory_after_read", or through handleSelection, which returns images directly and sends a
 * video to a preview screen first. onActivityResult handles the screens this activity or its
 * layout starts: request 0x111 either refreshes the layout's selection or passes on a finished
 * selection, and requests 0x333, 0x444 and 0x555 copy their data straight into this activity's
 * result and close it.
 */
package com.elnenor.socialitylib.photopicker;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.app.social.R;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.socialitylib.base.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoPickerActivity extends BaseActivity {

    PhotoPickerLayout pickerLayout;

    ArrayList<Media> choosePhotos;
    /**
     * Set from a 0x111 RESULT_OK result and from onOriginalChanged, and passed back into the
     * layout together with the returned selection.
     */
    boolean destroyAfterRead = false;
    //选择模式
    int mode = 0;
    //筛选类型
    String pickType = "media/*";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x111) {
            if (data != null && resultCode == RESULT_OK) {
                // Unchecked cast; if the extra is missing, null is handed to the layout.
                ArrayList<Media> selectedMedias = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
                destroyAfterRead = data.getBooleanExtra("destory_after_read", false);
                pickerLayout.setSelectedMedias(selectedMedias, destroyAfterRead);
            } else if (data != null && resultCode == 0x222) {
                // Only mode 2 re-routes the returned selection through handleSelection, so images
                // finish here and a video opens the preview. Every other mode returns the 0x222
                // data unchanged as RESULT_OK.
                if (mode == 2) {
                    ArrayList<Media> selectedMedias = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
                    pickerLayout.setSelectedMedias(selectedMedias, false);
                    handleSelection(selectedMedias);
                } else {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        } else if (requestCode == 0x333) {
            if (data != null && resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 0x444) {
            if (data != null && resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 0x555) {
            if (data != null && resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so when handleBackPress returns false the press is
        // absorbed and the activity stays.
        if (pickerLayout.handleBackPress()) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        StatusBarUtil.fitStatusBarLight(this);

        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("KEY_PICKER_MODE", 0);

            String picker_type = intent.getStringExtra("KEY_PICKER_TYPE");
            if (!TextUtils.isEmpty(picker_type)) {
                this.pickType = picker_type;
            }

            // Stays null when the extra or the intent is absent. The value is handed to the layout
            // as is.
            choosePhotos = (ArrayList<Media>) intent.getSerializableExtra("KEY_CHOOSE_PHOTOS");
        }

        pickerLayout = (PhotoPickerLayout) findViewById(R.id.photo_picker_layout);
        pickerLayout.setMode(mode);
        pickerLayout.setPickType(pickType);
        pickerLayout.setupRecyclerView();
        pickerLayout.setChoosePhotos(choosePhotos);
        pickerLayout.setOnPhotoActionListener(new PhotoPickerLayout.PhotoActionListener() {
            @Override
            public void onClose() {
                PhotoPickerActivity.this.finish();
            }

            @Override
            public void onOriginalChanged(boolean destroy_after) {
                PhotoPickerActivity.this.destroyAfterRead = destroy_after;
            }

            @Override
            public void onPreview(ArrayList<Media> selected) {
                handleSelection(selected);
            }

            @Override
            public void onSend(ArrayList<Media> selected, boolean destroy_after) {
                // An empty selection shows a toast and keeps the picker open instead of returning
                // an empty result.
                if (selected.size() <= 0) {
                    ToastUtils.showToast(PhotoPickerActivity.this, "请至少选择一张图片或一个视频", Toast.LENGTH_SHORT);
                    return;
                }
                Intent data = new Intent();
                // Uses the same extra keys as the 0x111 preview result, so callers read one format
                // whichever way the selection arrives.
                data.putExtra("check_imgs", selected);
                data.putExtra("destory_after_read", destroy_after);
                setResult(RESULT_OK, data);
                PhotoPickerActivity.this.finish();
            }
        });

        // loadAlbums runs only once both storage permissions are granted. On denial a toast is
        // shown and no albums load.
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean granted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (granted) {
                            PhotoPickerActivity.this.pickerLayout.loadAlbums();
                        } else {
                            ToastUtils.showToast(PhotoPickerActivity.this, "打开相册失败，请设置允许存储权限", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pickerLayout.release();
        //release more resource
        Glide.get(this).clearMemory();
    }

    /**
     * 图片直接返回结果，视频先打开预览页
     */
    private void handleSelection(ArrayList<Media> selected) {
        // The first item alone decides the branch. For example, a selection starting with a video
        // opens VIDEO_PREVIEW with request 0x555, whose RESULT_OK data onActivityResult then
        // forwards and finishes.
        if (selected.size() <= 0) {
            ToastUtils.showToast(this, "请至少选择一张图片或一个视频", Toast.LENGTH_SHORT);
            return;
        }

        if (selected.get(0).isImage()) {
            Intent intent = new Intent();
            intent.putExtra("check_imgs", selected);
            intent.putExtra("isVideo", false);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            HashMap<String, Object> metas = new HashMap<>();
            metas.put("videoUrl", selected.get(0).path);
            ActivityRouter.openForResult(this, ActivityRoutes.VIDEO_PREVIEW, metas, 0x555);
        }
    }
}
