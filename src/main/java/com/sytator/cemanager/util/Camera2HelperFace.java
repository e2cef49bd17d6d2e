/*
 * Construction starts a background handler thread and opens the camera either at once or when the
 * texture's surface appears. The device callback then builds one capture session with two outputs,
 * the preview surface and the JPEG ImageReader. Camera and capture callbacks run on the background
 * thread, and the fields they set (_cameraDevice, _captureSession) are what takePic checks before
 * acting. Face bounds from each preview result go through mapToView, while stills go through the
 * image reader listener. onDestroy releases the session, device, reader and thread, the reverse of
 * the order in which they were created.
 */
package com.sytator.cemanager.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.sytator.cemanager.custom.widget.face.AutoFitTextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Front-camera preview with the camera's own face detection (camera2). Once the texture view is
 * ready it opens the camera, shows the preview and reports the faces of every preview frame;
 * takePic captures a JPEG still and hands it back as an upright bitmap. Listener calls run on the
 * main thread.
 */
public class Camera2HelperFace {

    /**
     * Preview and still sizes are kept at or below this many pixels.
     */
    private static final int MAX_PIXELS = 1920 * 1080;

    /**
     * Used for the camera system service and for posting listener calls with runOnUiThread.
     */
    private final Activity _activity;
    /**
     * Its SurfaceTexture is the preview target, its aspect ratio is set from the preview size, and
     * its current width and height scale the face rectangles.
     */
    private final AutoFitTextureView _textureView;

    /**
     * May be null or replaced at any time; both posted callbacks read it on the main thread and
     * skip the call when it is null.
     */
    private OnFaceDetectListener _faceDetectListener;

    private CameraManager _cameraManager;
    /**
     * The first front-facing camera id, or the first id of the list when no camera faces front.
     */
    private String _cameraId;
    private CameraCharacteristics _characteristics;
    /**
     * In degrees, 0 when the camera does not report it; it drives the aspect-ratio swap, the
     * rotation in mapToView and the rotation of the still.
     */
    private int _sensorOrientation;
    private boolean _isFront;
    /**
     * Sensor coordinates in which the camera reports face bounds; mapToView crops and normalises
     * within it.
     */
    private Rect _activeArray;
    /**
     * Starts at OFF and is raised in openCamera to the highest mode the camera lists.
     */
    private int _faceDetectMode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF;
    private Size _previewSize;

    /**
     * Set in onOpened and cleared on disconnect, error or onDestroy; null means no capture can be
     * made.
     */
    private CameraDevice _cameraDevice;
    /**
     * Set only once the session is configured, so takePic does nothing until the preview is
     * running.
     */
    private CameraCaptureSession _captureSession;
    private CaptureRequest.Builder _previewBuilder;
    /**
     * Holds at most two images at a time; each one is closed right after its bytes are copied.
     */
    private ImageReader _imageReader;

    private HandlerThread _backgroundThread;
    private Handler _backgroundHandler;

    /**
     * Without camera permission the SecurityException from openCamera is only logged and no
     * callback ever fires.
     */
    public Camera2HelperFace(Activity activity, AutoFitTextureView textureView) {
        _activity = activity;
        _textureView = textureView;

        // The thread must be running before openCamera, which hands _backgroundHandler to the
        // camera and the image reader.
        _backgroundThread = new HandlerThread("Camera2HelperFace");
        _backgroundThread.start();
        _backgroundHandler = new Handler(_backgroundThread.getLooper());

        // A surface that already exists would not trigger onSurfaceTextureAvailable again, so the
        // camera is opened directly.
        if (_textureView.isAvailable()) {
            openCamera();
        } else {
            _textureView.setSurfaceTextureListener(_surfaceTextureListener);
        }
    }

    public void setFaceDetectListener(OnFaceDetectListener listener) {
        _faceDetectListener = listener;
    }

    private final TextureView.SurfaceTextureListener _surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            // Runs once, when the texture view first has a surface; later size changes are
            // ignored.
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            // Returning true lets the view release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };

    /**
     * Picks the front camera (or the first one when there is none), its sizes and its best face
     * detection mode, then opens it. The view's size does not matter: the view fits itself to
     * the preview's ratio.
     */
    private void openCamera() {
        _cameraManager = (CameraManager) _activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = _cameraManager.getCameraIdList();
            // With no camera the fields stay unset, so takePic returns early and no faces are ever
            // reported.
            if (ids.length == 0) {
                Logger.d("Camera2HelperFace", "no camera");
                return;
            }
            _cameraId = ids[0];
            // Stops at the first front-facing camera; without one, the default from the line above
            // stands.
            for (String id : ids) {
                Integer facing = _cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    _cameraId = id;
                    break;
                }
            }
            _characteristics = _cameraManager.getCameraCharacteristics(_cameraId);
            Integer facing = _characteristics.get(CameraCharacteristics.LENS_FACING);
            _isFront = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            Integer orientation = _characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            _sensorOrientation = orientation == null ? 0 : orientation;
            _activeArray = _characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            int[] modes = _characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            if (modes != null) {
                for (int mode : modes) {
                    // Face detect modes rise from OFF to SIMPLE to FULL, so the maximum is the
                    // richest mode; for example, modes {OFF, SIMPLE} give SIMPLE.
                    _faceDetectMode = Math.max(_faceDetectMode, mode);
                }
            }

            StreamConfigurationMap map = _characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Preview and still sizes are chosen separately, so the JPEG may have a different
            // ratio from the preview.
            _previewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class));
            Size jpegSize = chooseSize(map.getOutputSizes(ImageFormat.JPEG));
            _imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 2);
            // The listener runs on the background handler, so JPEG decoding and rotation stay off
            // the main thread.
            _imageReader.setOnImageAvailableListener(_onImageAvailableListener, _backgroundHandler);

            // The sensor is landscape; on a portrait screen the preview is turned by 90 or 270.
            if (_sensorOrientation == 90 || _sensorOrientation == 270) {
                // For example, a 1280x720 preview on a sensor turned 270 degrees gives the view a
                // 720:1280 portrait ratio.
                _textureView.setAspectRatio(_previewSize.getHeight(), _previewSize.getWidth());
            } else {
                _textureView.setAspectRatio(_previewSize.getWidth(), _previewSize.getHeight());
            }

            // Opening is asynchronous; the result arrives in _stateCallback on the background
            // thread.
            _cameraManager.openCamera(_cameraId, _stateCallback, _backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            // SecurityException comes from a missing camera permission.
            Logger.d("Camera2HelperFace", "openCamera: " + e);
        }
    }

    /**
     * The largest size within MAX_PIXELS, or the first size when none is that small.
     */
    private Size chooseSize(Size[] sizes) {
        Size best = null;
        for (Size size : sizes) {
            // The product is taken as long so it cannot overflow int.
            long pixels = (long) size.getWidth() * size.getHeight();
            // Example with MAX_PIXELS 2,073,600: of 4000x3000, 1920x1080 and 1280x720 it picks
            // 1920x1080, whose area equals the limit. The strict greater-than keeps the first of
            // two sizes with equal area.
            if (pixels <= MAX_PIXELS && (best == null || pixels > (long) best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best != null ? best : sizes[0];
    }

    private final CameraDevice.StateCallback _stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            _cameraDevice = camera;
            // The session is built as soon as the device opens, on the background thread.
            createPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Clearing the field makes takePic and a late onConfigured see no camera.
            camera.close();
            _cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Logger.d("Camera2HelperFace", "camera error " + error);
            camera.close();
            _cameraDevice = null;
        }
    };

    private void createPreviewSession() {
        try {
            SurfaceTexture texture = _textureView.getSurfaceTexture();
            // Sets the buffers to the chosen preview size instead of the view's size, so the
            // frames and the aspect ratio set in openCamera agree.
            texture.setDefaultBufferSize(_previewSize.getWidth(), _previewSize.getHeight());
            Surface previewSurface = new Surface(texture);

            _previewBuilder = _cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            _previewBuilder.addTarget(previewSurface);
            _previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            _previewBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, _faceDetectMode);

            // Both outputs are in the one session, so a still can target the reader later without
            // reconfiguring the preview.
            _cameraDevice.createCaptureSession(Arrays.asList(previewSurface, _imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // The camera may have been disconnected or closed while the session
                            // was being configured; in that case the session is not used.
                            if (_cameraDevice == null) {
                                return;
                            }
                            _captureSession = session;
                            try {
                                // A repeating request, so _previewCallback fires for every preview
                                // frame.
                                _captureSession.setRepeatingRequest(_previewBuilder.build(), _previewCallback, _backgroundHandler);
                            } catch (CameraAccessException e) {
                                Logger.d("Camera2HelperFace", "preview: " + e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            Logger.d("Camera2HelperFace", "session configuration failed");
                        }
                    }, _backgroundHandler);
        } catch (CameraAccessException e) {
            Logger.d("Camera2HelperFace", "createPreviewSession: " + e);
        }
    }

    /**
     * Every preview frame reports its faces, with their bounds mapped to the texture view's
     * pixels. A frame without faces reports an empty list.
     */
    private final CameraCaptureSession.CaptureCallback _previewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            // Runs on the background thread; the faces array may be null when the result carries
            // none.
            final Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            final List<RectF> rects = new ArrayList<>();
            if (faces != null) {
                for (Face face : faces) {
                    rects.add(mapToView(face.getBounds()));
                }
            }
            // The rectangles are built here and only the listener call is posted to the main
            // thread.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_faceDetectListener != null) {
                        _faceDetectListener.onFaceDetect(faces, rects);
                    }
                }
            });
        }
    };

    /**
     * Sensor coordinates to view coordinates: normalise within the part of the active array that
     * the preview shows, turn by the sensor orientation, mirror for the front camera, then scale
     * to the view.
     */
    private RectF mapToView(Rect bounds) {
        // The preview shows the centred part of the active array that has the preview's ratio.
        float cropW = _activeArray.width();
        float cropH = _activeArray.height();
        float ratio = _previewSize.getWidth() / (float) _previewSize.getHeight();
        // If the active array is wider than the preview ratio, the width is cropped; otherwise the
        // height is. Example: a 4000x3000 array and a 1920x1080 preview give cropH 2250 and
        // cropTop 375.
        if (cropW / cropH > ratio) {
            cropW = cropH * ratio;
        } else {
            cropH = cropW / ratio;
        }
        float cropLeft = _activeArray.left + (_activeArray.width() - cropW) / 2;
        float cropTop = _activeArray.top + (_activeArray.height() - cropH) / 2;
        float[] corners = {
                (bounds.left - cropLeft) / cropW,
                (bounds.top - cropTop) / cropH,
                (bounds.right - cropLeft) / cropW,
                (bounds.bottom - cropTop) / cropH
        };
        // Two passes, one for the left-top corner at index 0 and one for the right-bottom corner
        // at index 2.
        for (int i = 0; i < corners.length; i += 2) {
            float x = corners[i];
            float y = corners[i + 1];
            // Each case turns the unit square. Example for 270 with a front camera: the normalised
            // corners (0.25, 0.1) and (0.5, 0.6) turn to (0.1, 0.75) and (0.6, 0.5), then mirror
            // to (0.9, 0.75) and (0.4, 0.5).
            switch (_sensorOrientation) {
                case 90:
                    corners[i] = 1 - y;
                    corners[i + 1] = x;
                    break;
                case 180:
                    corners[i] = 1 - x;
                    corners[i + 1] = 1 - y;
                    break;
                case 270:
                    corners[i] = y;
                    corners[i + 1] = 1 - x;
                    break;
                // 0 and any value other than 90, 180 or 270 leave the corner unturned.
                default:
                    break;
            }
            // Mirroring comes after the turn, so it flips the horizontal axis of the view.
            if (_isFront) {
                corners[i] = 1 - corners[i];
            }
        }
        // Read at call time; before layout both are 0 and every rectangle collapses to zero size.
        int width = _textureView.getWidth();
        int height = _textureView.getHeight();
        // Turning and mirroring can swap corners, so min and max rebuild left, top, right and
        // bottom. Continuing the example on a 1080x1920 view: (432, 960, 972, 1440).
        return new RectF(
                Math.min(corners[0], corners[2]) * width,
                Math.min(corners[1], corners[3]) * height,
                Math.max(corners[0], corners[2]) * width,
                Math.max(corners[1], corners[3]) * height);
    }

    /**
     * Captures one JPEG still; the bitmap arrives through OnFaceDetectListener.getBitmap.
     */
    public void takePic() {
        // Before the session is configured, or after the camera is lost, the call returns without
        // any callback.
        if (_cameraDevice == null || _captureSession == null) {
            return;
        }
        try {
            // The request targets only the reader, so the still does not also go to the preview
            // surface.
            CaptureRequest.Builder builder = _cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(_imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // No capture callback is given; the result is seen only through the image reader.
            _captureSession.capture(builder.build(), null, _backgroundHandler);
        } catch (CameraAccessException e) {
            Logger.d("Camera2HelperFace", "takePic: " + e);
        }
    }

    /**
     * Decodes the still and turns it upright; a front-camera still is mirrored like the preview
     * the user saw.
     */
    private final ImageReader.OnImageAvailableListener _onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Takes the newest image and drops older ones; null means nothing is waiting.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            // A JPEG image has one plane holding the whole compressed file.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            // Closed right after copying, to free one of the reader's two slots.
            image.close();

            // Bytes that do not decode end the call without a listener call.
            Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (source == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(_sensorOrientation);
            if (_isFront) {
                // postScale after postRotate mirrors the already turned image, matching the
                // horizontal flip applied to the face rectangles.
                matrix.postScale(-1, 1);
            }
            // With a 0-degree rotation and no mirror the matrix is identity, and createBitmap may
            // return the source itself.
            final Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // The source is recycled only when a new bitmap was made, because the returned one
            // would otherwise be unusable.
            if (bitmap != source) {
                source.recycle();
            }
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_faceDetectListener != null) {
                        _faceDetectListener.getBitmap(bitmap);
                    }
                }
            });
        }
    };

    /**
     * Closes the session, the camera and the image reader and stops the background thread.
     */
    public void onDestroy() {
        // The session is closed before the camera device it belongs to.
        if (_captureSession != null) {
            _captureSession.close();
            _captureSession = null;
        }
        if (_cameraDevice != null) {
            _cameraDevice.close();
            _cameraDevice = null;
        }
        if (_imageReader != null) {
            _imageReader.close();
            _imageReader = null;
        }
        if (_backgroundThread != null) {
            // quitSafely lets messages already queued on the thread finish before the looper
            // stops.
            _backgroundThread.quitSafely();
            _backgroundThread = null;
            _backgroundHandler = null;
        }
    }

    /**
     * Both methods are called on the main thread through runOnUiThread.
     */
    public interface OnFaceDetectListener {

        /**
         * faces as the camera reports them (null when it reports none), and their bounds in the
         * texture view's pixels.
         */
        void onFaceDetect(Face[] faces, List<RectF> list);

        /**
         * The still taken by takePic, upright.
         */
        void getBitmap(Bitmap bitmap);
    }
}
