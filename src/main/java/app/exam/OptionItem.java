/*
 * Inflates one option row and sets its radio marker's number and check and uncheck colours from
 * the app resources. A click on the radio goes to a NavigationClickListener created with action 9
 * and this item. The row keeps the callback it was given in listener.
 */
package app.exam;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bottomsheet.NavigationClickListener;

import com.gallatec.testcentreclient.R;
import com.gallatec.testcentreclient.em.OptionRadioView;

import app.callbacks.TargetResultCallback;
import app.math.ResultCallback;
import app.tasks.TaskRunner;

/**
 * One multiple-choice row, made of a radio marker and an HTML option text. optionNumber is the
 * 1-based option number shown on the marker.
 */
public final class OptionItem
{
	/**
	 * AnswerViews passes a TargetResultCallback with code 4 bound to that AnswerViews.
	 */
	public final ResultCallback listener;
	public LinearLayout root;

	public WebView webView;
	public OptionRadioView optionRadio;
	
	public OptionItem(TaskRunner context, int optionNumber, TargetResultCallback listener)
	{
		this.listener = listener;
		AppCompatActivity activity = context.getActivity();
		
		// The row is inflated without a parent; AnswerViews adds root to its container with its
		// own layout params.
		root = (LinearLayout)LayoutInflater.from(activity).inflate(
                R.layout.em_single_option, null);
		optionRadio = root.findViewById(R.id.radio_view);
		webView = root.findViewById(R.id.webview);
		
		optionRadio.setOptionNumber(optionNumber);
		optionRadio.setCheckColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
		optionRadio.setUncheckColor(ContextCompat.getColor(activity, R.color.almostBlackColor));

		optionRadio.setOnClickListener(new NavigationClickListener(9, this));
	}
}
