/*
 * Builds the home screen: three coloured menu tiles that each switch to a tab index, laid out by
 * screen width, plus the business name and a logo read from the app cache. The host activity must
 * implement HomeListener, which is checked on attach. Creating the view also turns on the shared
 * polling scheduler and fills in the logo straight away. loadLogo can be called again later and
 * quietly does nothing until the view exists.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.db.ops.DialogHelper;
import app.device.DeviceUtils;
import app.settings.AppSettings;
import app.calc.PollingScheduler;
import com.zenvotro.nicev.RoundImageView;
import com.zenvotro.nicev.RoundLinearLayout;
import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.act.AppController;

import java.io.File;
import java.util.ArrayList;

public class HomeFragment extends Fragment {
    public HomeListener listener;
    public RoundImageView logoView = null;
    public TextView nameView = null;

    public HomeFragment() { }

    public static final int ZERO = 0;

    /**
     * Inflates one tile and tints its icon, edge and title with the same colour over a dark fill;
     * a click runs the given runnable.
     */
    public static RoundLinearLayout createMenuItem(LayoutInflater inflater, final String tabName, int colorId, int iconId, TabSwitchRunnable runnable) {
        final int color = inflater.getContext().getResources().getColor(colorId);
        Bitmap icon = DialogHelper.getTintedBitmap(inflater.getContext(), iconId, color);
        final RoundLinearLayout view = (RoundLinearLayout) inflater.inflate(R.layout.home_menu_item, null, false);
        view.setEdgeColor(color);
        view.setFillColor(inflater.getContext().getResources().getColor(R.color.darkBackground));
        TextView tv = view.findViewById(R.id.title_view);
        tv.setText(tabName);
        tv.setTextColor(color);
        ImageView imgView = view.findViewById(R.id.icon_view);
        imgView.setImageBitmap(icon);
        view.setOnClickListener(new RunnableClickListener(runnable));
        return view;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with ClassCastException when the host cannot receive callbacks, instead of
        // failing later on a null listener.
        if(context instanceof HomeListener) {
            listener = (HomeListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement the appropriate interface");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        this.logoView = view.findViewById(R.id.company_logo_view);
        this.nameView = view.findViewById(R.id.company_name_view);
        LinearLayout mainLayout = view.findViewById(R.id.main_container);
        ArrayList<View> list = new ArrayList<> ();
        // Tab indices 0, 1 and 2 follow the order in which the tiles are added.
        list.add(createMenuItem(inflater, "Local Test", R.color.colorBlueMaterial, R.drawable.local_network, new TabSwitchRunnable(this, 0)));
        list.add(createMenuItem(inflater, "Online Test", R.color.colorGreen, R.drawable.online_test, new TabSwitchRunnable(this, 1)));
        list.add(createMenuItem(inflater, "Virtual Class", R.color.colorOrange, R.drawable.lecture, new TabSwitchRunnable(this, 2)));
        int screenWidth = DialogHelper.getScreenWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int minSpace = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.small_padding);
        boolean isWide = DeviceUtils.isWide(inflater.getContext());
        // Wide devices get fraction 0.5 and 3/7 of the screen width, others 0.33 and 3/10; on a
        // 1080 px screen that is 462 or 324 px.
        DialogHelper.arrange(mainLayout, list, isWide ? 0.5f : 0.33f, params, isWide ? (screenWidth * 3) / 7 : (screenWidth * 3) / 10, minSpace);
        // Each new view re-enables the shared scheduler.
        PollingScheduler.getInstance().enabled = true;
        loadLogo();
        return view;
    }

    public final void loadLogo() {
        // Guards against calls before the view is created or while the fragment is not added.
        if (!isAdded() || logoView == null) return;
        nameView.setText(AppSettings.businessName);
        final File cacheFile = new File(AppController.getInstance().getCacheDir(), "biz_logo.png");
        Bitmap bitmap = null;
        if (cacheFile.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
            } catch (Exception ignored) {}
        }
        // A missing, unreadable or undecodable file leaves bitmap null, so the current logo image
        // is kept.
        if (bitmap != null) {
            logoView.setImageBitmap(bitmap);
        }
    }
}
