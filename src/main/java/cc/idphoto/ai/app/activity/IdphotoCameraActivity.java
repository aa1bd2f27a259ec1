/*
 * Drives android.hardware.Camera by the screen's lifecycle: every resume opens and rotates the
 * camera, the surface callback starts the preview, and every pause releases it. The shutter
 * disables itself, takes one picture, writes the bytes to a file and finishes with that path, so
 * one visit yields at most one photo.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.ToastUtils;

import java.io.ByteArrayInputStream;

import cc.idphoto.ai.app.R;

/**
 * Takes the photo for a spec: the camera preview under the CameraRectView mask; the shutter saves
 * the picture as a JPEG and returns its path as "cameraPath". Extra "name": the spec's name.
 */
public class IdphotoCameraActivity extends IdphotoBaseActivity implements SurfaceHolder.Callback, Camera.PictureCallback {
    public SurfaceView previewView;
    public TextView shutterButton;
    public Camera camera;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_idphoto_camera);
    }

    @Override
    public void initViews() {
        super.initViews();
        previewView = findViewById(R.id.camera_preview);
        shutterButton = findViewById(R.id.camera_shutter);
    }

    @Override
    public void initData() {
        setHeaderTitle(getIntent().getStringExtra("name"));
        // Registered once during onCreate's setup; surfaceCreated then starts the preview if
        // onResumeRefresh has already opened the camera.
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void setViews() {
    }

    @Override
    public void setListeners() {
        shutterButton.setOnClickListener(this);
    }

    @Override
    public void onResumeRefresh() {
        try {
            // Camera.open takes the first back-facing camera and returns null when there is none;
            // the next call then throws a NullPointerException, which the RuntimeException catch
            // also handles by closing the screen.
            camera = Camera.open();
            // The back camera's sensor lies landscape: the preview and the saved picture are turned upright.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // setRotation affects only the saved JPEG while setDisplayOrientation affects only the
            // preview, so both are needed.
            parameters.setRotation(90);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            ToastUtils.show(this, "相机打开失败");
            finish();
            return;
        }
        // A surface kept from before a pause gets no new surfaceCreated: the preview restarts on it here.
        if (previewView.getHolder().getSurface() != null && previewView.getHolder().getSurface().isValid()) {
            surfaceCreated(previewView.getHolder());
        }
    }

    @Override
    public void onPause() {
        // Only one client can hold the camera, so it is released on every pause and reopened by
        // onResumeRefresh; camera is set to null so the shutter and surfaceCreated ignore it
        // meanwhile.
        super.onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The surface can appear while the camera is closed or failed to open; then nothing
            // starts, and onResumeRefresh retries on the next resume.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
            // A failed preview start is only logged; the screen stays open without a preview.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.camera_shutter && camera != null) {
            // Disabled before takePicture because a second call while one is pending throws; it is
            // never re-enabled, as the activity finishes once the picture arrives.
            shutterButton.setEnabled(false);
            camera.takePicture(null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // data is already JPEG-encoded, so it is written as is under the album folder with a name
        // built from the current time.
        String cameraPath = BaseApplication.filesPath + "/album/CAM_" + DateUtils.getCurrentTime() + ".jpeg";
        FileUtils.writeFile(cameraPath, new ByteArrayInputStream(data));
        // Only the path is returned, not the bytes, so the result Intent stays small.
        setResult(RESULT_OK, new Intent().putExtra("cameraPath", cameraPath));
        finish();
    }
}
