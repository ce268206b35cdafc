// Stand-in for the obfuscated name of HockeySDK's FeedbackMessage (g); hands on to the real class of HockeySDK 5.1.0.
package net.hockeyapp.android.d;

import net.hockeyapp.android.objects.FeedbackMessage;

public class g extends FeedbackMessage {
}
