package app.math;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class FrameAnalyzer
  implements ImageAnalysis.Analyzer
{
  public FrameAnalyzer(CameraController cameraController)
  {
    this.camera = cameraController;
  }

  @Override
  public final void analyze(ImageProxy image)
  {
    Bitmap bitmap = null;
    Image i = image.getImage();
    // Only this image format is converted; any other format, or no image, stores a null frame.
    if ((i != null) && (i.getFormat() == 35))
    {
      // Y plane followed by the V plane, read as NV21
      ByteBuffer y = i.getPlanes()[0].getBuffer();
      ByteBuffer v = i.getPlanes()[2].getBuffer();
      int ysize = y.remaining();
      int vsize = v.remaining();
      byte[] nv21 = new byte[ysize + vsize];
      y.get(nv21, 0, ysize);
      v.get(nv21, ysize, vsize);
      YuvImage yuvImage = new YuvImage(nv21, 17, image.getWidth(), image.getHeight(), null);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(),
        yuvImage.getHeight()), 100, out);
      byte[] bytes = out.toByteArray();
      bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      if (bitmap != null)
      {
        Matrix mat = new Matrix();
        // Rotating by -90 degrees swaps the sides, so a 640x360 frame becomes 360x640.
        mat.postRotate(-90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
          bitmap.getWidth(), bitmap.getHeight(), mat, true);
      }
    }
    camera.lastFrame = bitmap;
    // CameraX delivers no further frames until the image is closed. The bitmap was built from
    // copied bytes.
    image.close();
  }

  public final CameraController camera;
}
