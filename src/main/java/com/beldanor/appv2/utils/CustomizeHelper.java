/*
 * Connects each screen's back view to its exit behaviour. A screen calls registBackBtn once its
 * layout is set, because the btnBack view has to be findable by then.
 */
package com.beldanor.appv2.utils;

import android.app.Activity;
import android.view.View;

import com.beldanor.appv2.R;

/**
 * Screen helpers shared by the activities. Every screen layout holds a back view with the id
 * btnBack.
 */
public class CustomizeHelper {

    /**
     * What a screen does instead of simply finishing when its back view is tapped.
     */
    public interface ExitProc {
        void onExit();
    }

    /**
     * Makes the screen's btnBack view leave the screen: it runs proc when one is given, otherwise
     * it finishes the activity.
     */
    public static void registBackBtn(final Activity act, final ExitProc proc) {
        // The listener holds act and proc, so the choice between them is fixed when registBackBtn
        // is called.
        act.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null proc means a tap only finishes the activity, with no result set.
                if (proc != null) {
                    proc.onExit();
                } else {
                    act.finish();
                }
            }
        });
    }
}
