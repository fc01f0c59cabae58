package app.classroom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gallatec.testcentreclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchShotTest {
    static void shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("/tmp/shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/shots/" + name + ".png")) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        ClassroomSubjectTest t = new ClassroomSubjectTest();
        t.setUp();
        t.goTo("cb-04");
        ShadowLooper.idleMainLooper();
        com.zenvotro.nicev.NicePdfViewer pdf = (com.zenvotro.nicev.NicePdfViewer) ((MaterialViewer2) t.activity.viewerPanel.currentViewer).view;
        ClassroomSubjectTest.drag(pdf, 400, -150);
        ShadowLooper.idleMainLooper();
        shot(t.activity.getWindow().getDecorView(), "pdf");
        t.activity.findViewById(R.id.show_menu_button).performClick();
        ShadowLooper.idleMainLooper();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "menu");
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        shadowOf(t.activity).clickMenuItem(R.id.progressReportMenu);
        com.gallatec.testcentreclient.Harness.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).contains("Report"));
        shot(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "report");
        shadowOf(t.activity).clickMenuItem(R.id.searchNoteActionMenu);
        ShadowLooper.idleMainLooper();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "search");
    }
}
