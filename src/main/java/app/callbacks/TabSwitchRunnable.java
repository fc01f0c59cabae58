/*
 * Switches the main screen to one of three tabs. Kind 0 shows the local test fragment, kind 1 the
 * online test fragment, and any other kind the virtual class fragment. Each fragment is shown
 * under its own tag, and the action bar title is set to match. The owner's listener must be a
 * MainActivity or the casts throw.
 */
package app.callbacks;

import com.gallatec.testcentreclient.act.MainActivity;

public final class TabSwitchRunnable implements Runnable {
    public final HomeFragment owner;
    public final int kind;

    public TabSwitchRunnable(HomeFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.owner.listener).
                        showFragment(((MainActivity) this.owner.listener).localTestFragment, "lt_frag");
                ((MainActivity) this.owner.listener).
                        setActionBarTitle("Local Test");
                break;
            case 1:
                ((MainActivity) this.owner.listener).
                        showFragment(((MainActivity) this.owner.listener).onlineTestFragment, "ot_frag");
                ((MainActivity) this.owner.listener).
                        setActionBarTitle("Online Test");
                break;
            // Every kind other than 0 and 1 ends up on the virtual class tab.
            default:
                ((MainActivity) this.owner.listener).
                        showFragment(((MainActivity) this.owner.listener).virtualClassFragment, "st_frag");
                ((MainActivity) this.owner.listener).
                        setActionBarTitle("Virtual Class");
                break;
        }
    }


}
