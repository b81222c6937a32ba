/*
 * Holds one application-wide RecordBallView, built from the application context when the singleton
 * is first obtained. removeView tears the view down and clears the singleton, so the next get
 * builds a fresh manager and view.
 */
package com.prilavio.acr.manager;

import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.view.RecordBallView;

public class RecordBallManager {
    private static RecordBallManager manager;
    private RecordBallView recordBallView;

    private RecordBallManager() {
        recordBallView = new RecordBallView(MyApplication.getInstance());
    }

    public static RecordBallManager get() {
        if (manager == null)
            manager = new RecordBallManager();

        return manager;
    }

    public void removeView() {
        // Once the view is cleared, a repeat call does nothing.
        if (recordBallView != null) {
            recordBallView.removeView();
            recordBallView = null;
            manager=null;
        }

    }
}
