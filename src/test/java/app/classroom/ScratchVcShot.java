package app.classroom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.gallatec.testcentreclient.Harness;
import com.gallatec.testcentreclient.act.ClassroomActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchVcShot extends VirtualClassTest {
    static void shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/" + name + ".png")) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        ClassroomActivity room = classroom("VC-1001", -1);
        shot(main.getWindow().getDecorView(), "vc-regno");
        holder(room, 0).downloadButton.performClick();
        Harness.await(() -> "Successfully downloaded Cell Biology Materials".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        shot(room.getWindow().getDecorView(), "vc-subjects");
    }
}
