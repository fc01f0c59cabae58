/*
 * Runs ExamHandler callbacks: mode 0 marks speech finished and resets the voice button, and any
 * other mode is one countdown tick. A tick advances the session and, outside study mode, redraws
 * the bulb bar and the remaining time. Once no time is left, it disables the countdown and
 * submits.
 */
package app.exam;

import com.zenvotro.nicev.BulbProgressBar;

import app.db.ops.DialogHelper;
import exam.ExamSession;
import util.CommonUtils;

public final class ProgressTick implements Runnable {
    public final int mode;
    public final ExamHandler holder;

    public ProgressTick(ExamHandler holder, int mode) { this.mode = mode; this.holder = holder; }

    @Override public final void run() {
        ExamHandler eh = holder;
        switch (mode) {
            case 0:
                eh.speaking = false;
                DialogHelper.setSpeakingState(eh.voiceButton, false);
                return;
            default:
                ExamHost host = eh.host;
                ExamSession session = host.getTestState();
                // When time is already at or below zero, the tick is skipped and the code goes
                // straight to submit.
                if (session.totalTime - session.usedTime > 0) {
                    session.tick();
                    ExamSession nextSession = host.getTestState();
                    if (!nextSession.isStudy()) {
                        BulbProgressBar bulbProgressBar = eh.timerView;
                        int total = nextSession.totalTime;
                        int used = nextSession.usedTime;
                        // The bar shows the fraction of time left: totalTime 3600 with usedTime
                        // 900 gives 0.75.
                        bulbProgressBar.setCompletionLevel((float) (total - used) / total);
                        eh.timerView.setText(CommonUtils.formatTime(nextSession.totalTime - nextSession.usedTime));
                    }
                    // If time is still left after the tick, the method returns; the tick that uses
                    // up the last unit falls through to submit.
                    if (session.totalTime - session.usedTime > 0) return;
                }
                // Time is up: stop the countdown and submit
                eh.countdown.setEnabled(false);
                eh.submit();
        }
    }
}
