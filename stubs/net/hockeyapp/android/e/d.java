// Stand-in for the obfuscated name of HockeySDK's SendFeedbackTask (net.hockeyapp.android.tasks.SendFeedbackTask 5.1.0).
package net.hockeyapp.android.e;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import net.hockeyapp.android.tasks.SendFeedbackTask;

import java.util.List;

public class d extends SendFeedbackTask {

    public d(Context context, String urlString, String name, String email, String subject, String text,
             String userId, List<Uri> attachmentUris, String token, Handler handler, boolean isFetchMessages) {
        super(context, urlString, name, email, subject, text, userId, attachmentUris, token, handler, isFetchMessages);
    }
}
