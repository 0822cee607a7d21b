// Stand-in for Umeng's feedback SDK (com.umeng.fb.FeedbackAgent): there is no feedback service to
// open a conversation with, so the call is only logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Log.d("Umeng", "feedback requested from " + context.getClass().getSimpleName() + "; no feedback service");
    }
}
