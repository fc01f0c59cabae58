/*
 * Holds the camera state: the CameraX provider future, the camera and its use cases, a target
 * frame size, and lastFrame, which FrameAnalyzer overwrites with each analyzed image. Constructing
 * it starts loading the provider.
 */
package app.math;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.core.Camera;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

public final class CameraController
{
  public ListenableFuture cameraProviderFuture;
  public Camera camera;
  public ImageAnalysis imageAnalysis;
  public ImageCapture imageCapture;
  public static CameraController instance;
  public final Context context;
  public boolean active;
  public int targetWidth;
  public int targetHeight;
  public Bitmap lastFrame;

  public CameraController(Context context)
  {
    this.cameraProviderFuture = null;
    this.active = true;
    this.targetWidth = 1280;
    this.targetHeight = 720;
    this.lastFrame = null;
    this.context = context;
     active = true;
        // These replace the 1280 by 720 set just above, so targetWidth and targetHeight read 640
        // by 360 after construction.
        targetWidth = 640;
        targetHeight = 360;
        cameraProviderFuture = ProcessCameraProvider.getInstance(
        context);
        // The listener runs on the main thread once the provider future completes.
        cameraProviderFuture.addListener(new androidx.camera.core.impl.DialogRunnable(4, 
    this), ContextCompat.getMainExecutor(context));
  }
}
