/*
 * Stand-in for the platform's YUV-to-JPEG encoder (android.graphics.YuvImage.compressToJpeg, native
 * code) under Robolectric (the app's host), which has none and would write nothing. It encodes an
 * NV21 image (Y rows, then V and U interleaved; a last missing chroma byte reads as grey) with the
 * JDK's JPEG writer. Part of the camera stand-in (CameraProviderShadow); registered in
 * src/test/resources/robolectric.properties.
 */
package camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@Implements(YuvImage.class)
public class YuvImageShadow {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
        if (real.getYuvFormat() != ImageFormat.NV21) throw new UnsupportedOperationException("only NV21 is encoded here");
        byte[] yuv = real.getYuvData();
        int stride = real.getStrides()[0], chroma = real.getStrides()[1], start = stride * real.getHeight();
        BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        for (int row = 0; row < rect.height(); row++)
            for (int col = 0; col < rect.width(); col++) {
                int x = rect.left + col, y = rect.top + row, at = start + y / 2 * chroma + (x & ~1);
                double luma = yuv[y * stride + x] & 255;
                double v = (at < yuv.length ? yuv[at] & 255 : 128) - 128, u = (at + 1 < yuv.length ? yuv[at + 1] & 255 : 128) - 128;
                image.setRGB(col, row, clamp(luma + 1.402 * v) << 16 | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u));
            }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return true;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
