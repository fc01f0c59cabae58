/*
 * Shows lecture material inside a ClassroomSubjectActivity, which must also implement
 * ActivityHolder. onCreateView wires the next, previous and menu buttons to NavClickListener
 * actions 0, 1 and 2. It also creates one viewer per material kind, prepares a topic list for a
 * bottom sheet and opens the session's current item. The session timers are shared state: onResume
 * and sheet dismissal restart them, while onStop and opening the menu call pause so elapsed time
 * is credited to the current item.
 */
package app.classroom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.TargetResultCallback;
import app.math.TextReplacer;
import util.CommonUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.zenvotro.nicev.NiceRoundLabel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.ClassroomSubjectActivity;

import exam.ContentItem;

/*
 * Lecture material screen: shows the current item with previous/next
 * navigation and a bottom sheet menu for picking another item.
 */
public class LectureMaterialFragment extends Fragment {

    public static final int DEFAULT_ACTION = 0;
    public RecyclerView recyclerView;
    /**
     * Set in onAttach, which runs before onCreateView, so the viewers and casts built there can
     * rely on it.
     */
    public ActivityHolder host;
    /**
     * keeps track of the dialog menu
     */
    public BottomSheetDialog menuDialog = null;
    public View recyclerWrapper; // view inflated from recycler_view_wrapper.xml
    public DocumentMaterialViewer webViewer, pdfViewer;
    public MaterialViewer audioViewer, fileViewer;
    public VideoMaterialViewer videoViewer;
    public LectureTestViewer testViewer;
    public LinearLayout viewerContainer;
    public NiceRoundLabel topicLabel;
    public TextReplacer currentViewer = null;
    public View prevButton, nextButton;

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_lecture_material, container, false);

        viewerContainer = root.findViewById(R.id.viewer_container);

        topicLabel = root.findViewById(R.id.topic_label);
        prevButton = root.findViewById(R.id.previous_button);
        nextButton = root.findViewById(R.id.next_button);

        // Action codes: 0 moves to the next item, 1 to the previous item, 2 shows the topic menu.
        nextButton.setOnClickListener(new NavClickListener(this, 0));
        prevButton.setOnClickListener(new NavClickListener(this, 1));
        View menuButton = root.findViewById(R.id.show_menu_button);
        menuButton.setOnClickListener(new NavClickListener(this, 2));

        topicLabel.setOnClickListener(new androidx.navigation.TopicLabelClickListener(1, this));

        // Every viewer receives the host activity; for the document and plain material viewers,
        // the integer 0 or 1 picks which of two instances is built.
        testViewer = new LectureTestViewer(host);
        pdfViewer = new DocumentMaterialViewer(host, 0);
        webViewer = new DocumentMaterialViewer(host, 1);
        videoViewer = new VideoMaterialViewer(host);
        audioViewer = new MaterialViewer(host, 0);
        fileViewer = new MaterialViewer(host, 1);

        // The topic list is inflated once with no parent so that showMenu can reuse the same view
        // in each new dialog.
        this.recyclerWrapper =
                LayoutInflater.from(getContext()).inflate(
                        R.layout.recycler_view_wrapper,
                        null, false);

        this.recyclerView = recyclerWrapper.findViewById(R.id.recyclerView);

        this.recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext()));

        // The adapter is built over the session held by the activity and given a
        // TargetResultCallback bound to this fragment with code 6.
        TopicAdapter topicAdapter =
                new TopicAdapter(((ClassroomSubjectActivity) host).navigator,
                        new TargetResultCallback(
                                6, this));

        recyclerWrapper.setBackgroundColor(getContext().getResources().getColor(R.color.whiteSmoke));

        recyclerView.setAdapter(topicAdapter);

        ClassroomSubjectActivity activity = (ClassroomSubjectActivity) host;

        LectureSession session = activity.navigator;

        // Opens the session's current item as soon as the view exists, so the screen starts on the
        // selected or restored material.
        activity.openLecture(session.selection.getCurrentItem());

        return root;
    }

    /**
     * shows the menu for picking a new lecture
     */
    public final void showMenu() {
        menuDialog = new BottomSheetDialog(getActivity());

        // The wrapper may still be attached to an earlier dialog, and a view can have only one
        // parent, so it is detached first; otherwise setContentView would throw
        // IllegalStateException.
        if (recyclerWrapper.getParent() != null)
            ((ViewGroup) recyclerWrapper.getParent())
                    .removeView(recyclerWrapper);

        menuDialog.setContentView(recyclerWrapper);
        menuDialog.setCancelable(true);
        menuDialog.setOnDismissListener(new SheetDismissListener(this));
        // design_bottom_sheet is the Material library's sheet container id; the sheet is opened
        // fully expanded.
        BottomSheetBehavior bottomSheet =
                BottomSheetBehavior.from(menuDialog.findViewById(R.id.design_bottom_sheet));
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheet.setSkipCollapsed(false);
        ((ClassroomSubjectActivity) host).navigator.pause();
        // Time up to this moment was credited by the pause just above; SheetDismissListener
        // restarts the timers when the sheet closes.
        menuDialog.show();
        LectureSession session = ((ClassroomSubjectActivity) host).navigator;

        ContentItem item = session.selection.getCurrentItem();

        // Scrolls to the current item's topic path within subjectKeys; indexOf gives -1 when the
        // topic is not listed.
        int index = session.subjectKeys.indexOf(item.topicPath);

        this.recyclerView.getAdapter().notifyDataSetChanged();

        this.recyclerView.getLayoutManager().scrollToPosition(index);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LectureSession session = ((ClassroomSubjectActivity) host).navigator;
        session.resumed = true;
        // Active time restarts from now, while total time keeps an earlier start unless none was
        // set (0).
        int now = (int) CommonUtils.currentSeconds();
        session.activeStart = now;
        if (session.timeSpentStart == 0)
            session.timeSpentStart = now;
    }

    @Override
    public final void onStop() {
        super.onStop();
        ((ClassroomSubjectActivity) host).navigator.pause();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement ActivityHolder fails here at attach time rather than
        // later in onCreateView.
        if (!(context instanceof ActivityHolder)) {
            throw new ClassCastException(context.toString()
                    + " must implement the appropriate interface");
        }
        host = (ActivityHolder) context;
    }

}
