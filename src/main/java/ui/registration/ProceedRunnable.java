/*
 * Runs after CbtDataLoader.extract to finish a proceed request: it closes the progress dialog and
 * re-enables the registration field, then either shows the failure message or builds a new
 * TestSession from params plus the extracted data under "cbt" and opens the preview.
 */
package ui.registration;

import android.app.AlertDialog;

import app.calc.TestSession;
import app.db.ops.DialogHelper;

import app.tasks.TaskRunner;

import java.util.Map;

public final class ProceedRunnable implements Runnable{
	public final CentreIdFragment  fragment;
	public final AlertDialog       progressDialog;
	public final CbtDataLoader     result;
	public final Map               params;
	
	@Override
	public final void run(){
		progressDialog.dismiss();
		fragment.regnoContainer.setEnabled(true);
		
		if(!result.extracted) {
			DialogHelper.showMessageDialog(fragment.getContext(), result.statusMessage, "Proceed Test", "", null, "Close"); return;
		}
		
		// Adds to the caller's own map, which the new session then receives.
		params.put("cbt", result.extractedData);
		(TestSession.instance = new TestSession(params, true)).centreId = fragment.lastCentreId;
		TestSession.instance.testType = fragment.sessionKey;
		(new TaskRunner(2, new TaskRunner(11, TestSession.instance))).execute();
		
		fragment.proceedToPreview();
	}
	
	public ProceedRunnable(final CentreIdFragment f, final AlertDialog pd, final CbtDataLoader r, final Map p){
		fragment = f;
		progressDialog = pd;
		result = r;
		params = p;
	}
}
