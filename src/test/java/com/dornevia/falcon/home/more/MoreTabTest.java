/*
 * Opens the More tab's entries from Home's nav bar and checks, for each one, that a
 * FeaturesActivity starts with the expected screen type, title and contents. openFromMore carries
 * every test except the connection-screen one. That test drops both simulated aids so the app goes
 * back to the connection screen, and it opens the guide from there. JUnit builds a new instance
 * per test method, so each test gets a fresh AndroidHost. Tests that seed preferences write them
 * on its app before Home launches.
 */
package com.dornevia.falcon.home.more;

import static com.dornevia.falcon.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.R;
import com.dornevia.falcon.connection.ConnectionActivity;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.FirmwareUpdateState;
import com.dornevia.falcon.service.device.AssetVersion;
import com.dornevia.falcon.service.device.DeviceSessionManager;
import com.dornevia.falcon.util.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The More tab's jobs, each from Home's nav bar: the screen each button opens and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoreTabTest {

    private final AndroidHost host = new AndroidHost();

    /** Starts the app, goes to the More tab and taps the given entry; returns the screen it opens. */
    private FeaturesActivity openFromMore(int buttonId, ScreenNavigator.Screen expected) {
        Activity home = host.launchToHome();
        home.findViewById(R.id.btn_more).performClick();
        host.settle(500);
        View button = home.findViewById(buttonId);
        // The entry must be visible on the More tab, not merely present in the layout.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Activity shown = host.settle(1000);
        // The failure message names the activity that came up instead.
        assertTrue(String.valueOf(shown), shown instanceof FeaturesActivity);
        assertEquals(expected, ((FeaturesActivity) shown).getScreenType());
        return (FeaturesActivity) shown;
    }

    private static String title(Activity activity) {
        // Reads the toolbar title through AndroidHost's shared text helper.
        return text(activity, R.id.toolbar_title);
    }

    @Test
    public void aboutShowsTheAppVersionTheProductAndTheAidsFirmware() throws Exception {
        FeaturesActivity about = openFromMore(R.id.btn_about, ScreenNavigator.Screen.About);

        assertEquals("About", title(about));
        assertEquals("Dornevia Falcon", text(about, R.id.txt_appName));
        // The version string is fixed here, while the UDI text is built from the installed
        // package's versionName.
        assertEquals("1.2.2 (10202029)", text(about, R.id.txt_appVersion));
        PackageInfo info = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
        assertEquals(about.getString(R.string.udi_value, info.versionName), text(about, R.id.txt_UDI));
        // The pair reported its firmware; the newer side's version shows.
        AssetVersion left = FirmwareUpdateState.leftListeners.b();
        AssetVersion right = FirmwareUpdateState.rightListeners.b();
        // The right side's version is taken when the left one is missing or when compareTo returns
        // 1 for right against left. With equal versions the left one stays. With both missing,
        // newer is null and the next check fails.
        AssetVersion newer = right != null && (left == null || right.compareTo(left) == 1) ? right : left;
        assertTrue(newer != null);
        assertEquals(newer.formatVersion(), text(about, R.id.txt_ha_firmwareVersion));
    }

    @Test
    public void faqQuestionOpensAndClosesItsAnswer() {
        FeaturesActivity faq = openFromMore(R.id.btn_faq, ScreenNavigator.Screen.Faq);
        String[] questions = faq.getResources().getStringArray(R.array.questions);
        String[] answers = faq.getResources().getStringArray(R.array.answers);
        RecyclerView list = (RecyclerView) faq.findViewById(R.id.rec_faq);

        assertEquals("Help", title(faq));
        assertEquals(questions.length, list.getAdapter().getItemCount());
        for (int i = 0; i < questions.length; i++) {
            // Every question's row is read by child index, so all rows must be laid out at once at
            // this screen size.
            assertEquals(questions[i], ((TextView) list.getChildAt(i).findViewById(R.id.txt_question)).getText().toString());
        }

        // Opening the first question shows its answer right under it; a second tap closes it.
        list.getChildAt(0).performClick();
        host.settle(1000);
        // An open answer is one more adapter item, placed right after its question.
        assertEquals(questions.length + 1, list.getAdapter().getItemCount());
        assertEquals(answers[0], ((TextView) list.getChildAt(1).findViewById(R.id.txt_answer)).getText().toString());
        // The first row is already in view, so opening it starts no smooth scroll.
        assertFalse(list.getLayoutManager().isSmoothScrolling());
        list.getChildAt(0).performClick();
        host.settle(1000);
        assertEquals(questions.length, list.getAdapter().getItemCount());
        // Closing brings the count back, and the second question moves up to child 1.
        assertEquals(questions[1], ((TextView) list.getChildAt(1).findViewById(R.id.txt_question)).getText().toString());

        // Opening the last question, with another one open above it, scrolls the list to its answer.
        list.getChildAt(1).performClick();
        host.settle(1000);
        // With the second question's answer open, the last position still holds the last question.
        int last = list.getAdapter().getItemCount() - 1;
        list.findViewHolderForAdapterPosition(last).itemView.performClick();
        // The smooth scroll is checked before settling, while it is still running.
        assertTrue(list.getLayoutManager().isSmoothScrolling());
        host.settle(3000);
        // Two answers are open now, so the count is two more than the questions.
        assertEquals(questions.length + 2, list.getAdapter().getItemCount());
        View lastRow = list.getChildAt(list.getChildCount() - 1);
        assertEquals(answers[answers.length - 1], ((TextView) lastRow.findViewById(R.id.txt_answer)).getText().toString());
    }

    @Test
    public void connectionGuideFromMoreShowsTheSteps() {
        FeaturesActivity guide = openFromMore(R.id.btn_connection_guide, ScreenNavigator.Screen.ConnectionGuide);

        assertEquals("Connection guide", title(guide));
        // Steps one and four carry a number prefix and step one's text a dash, while the problems
        // title has none; the Android-specific line ends the problems text.
        assertEquals("1. " + guide.getString(R.string.more_help_connectionguide_step1_title), text(guide, R.id.preparation_title));
        assertEquals("- " + guide.getString(R.string.more_help_connectionguide_step1_text_1), text(guide, R.id.preparation_text));
        assertEquals("4. " + guide.getString(R.string.more_help_connectionguide_step4_title), text(guide, R.id.ready_title));
        assertEquals(guide.getString(R.string.more_help_connectionguide_step5_title), text(guide, R.id.problems_title));
        assertTrue(text(guide, R.id.problems_text).endsWith(
                "- " + guide.getString(R.string.more_help_connectionguide_step5_text_5_android)));
    }

    @Test
    public void connectionGuideFromTheConnectionScreenClosesWhenThePairStartsConnecting() {
        // Home is launched directly, since here the guide is reached from the connection screen
        // rather than from More.
        host.launchToHome();
        // The developer menu's side switches act on the last simulated session made; during the
        // start another one is made besides the service's (reported), so they are pointed at the
        // service's own.
        ReflectionHelpers.setStaticField(DeviceSessionManager.class, "instance",
                ReflectionHelpers.getField(host.service, "deviceManager"));
        // Both aids go away: the app goes back to the connection screen.
        DeviceSessionManager.selectSide(Side.Left);
        // The left aid's loss is given time to settle before the right one goes.
        host.settle(500);
        DeviceSessionManager.selectSide(Side.Right);
        // settle returns the activity in front, which must now be the connection screen.
        Activity connection = host.settle(2000);
        assertTrue(String.valueOf(connection), connection instanceof ConnectionActivity);

        connection.findViewById(R.id.button_connectionGuide).performClick();
        Activity guide = host.settle(1000);
        assertTrue(String.valueOf(guide), guide instanceof FeaturesActivity);
        assertEquals(ScreenNavigator.Screen.ConnectionGuideFromConnectionScreen, ((FeaturesActivity) guide).getScreenType());
        assertEquals("Connection guide", title(guide));
        assertEquals("1. " + guide.getString(R.string.more_help_connectionguide_step1_title), text(guide, R.id.preparation_title));

        // An aid comes back: the guide closes itself.
        ReflectionHelpers.setStaticField(DeviceSessionManager.class, "instance",
                ReflectionHelpers.getField(host.service, "deviceManager"));
        // The instance is pointed at the service's session again just before, so this switch also
        // acts on it.
        DeviceSessionManager.selectSide(Side.Left);
        host.settle(200);
        // Either state is accepted, since after 200 ms the guide may be finishing without having
        // been destroyed yet.
        assertTrue(guide.isFinishing() || guide.isDestroyed());
    }

    @Test
    public void videoGuideRowOpensItsPreview() {
        FeaturesActivity guides = openFromMore(R.id.btn_video_guides, ScreenNavigator.Screen.VideoGuides);

        assertEquals("Video guides", title(guides));
        // The second video's duration follows the duration label as minutes and seconds.
        assertEquals(guides.getString(R.string.videoguides_duration) + ": 00:12", text(guides, R.id.txt_second_video_duration));

        guides.findViewById(R.id.layout_video_two).performClick();
        Activity preview = host.settle(1000);
        // The preview opens as another FeaturesActivity, titled with the second video's short
        // name.
        assertEquals(ScreenNavigator.Screen.VideoPreview, ((FeaturesActivity) preview).getScreenType());
        assertEquals(guides.getString(R.string.videoguides_onoff_short), title(preview));
        VideoView video = (VideoView) preview.findViewById(R.id.video_view);
        // The video is loaded from the app's raw resource named video_two.
        assertEquals("android.resource://" + preview.getPackageName() + "/raw/video_two",
                shadowOf(video).getVideoURIString());
    }

    @Test
    public void devOptionsButtonOpensTheLoggerSettings() {
        // The logger address is stored before Home launches, so the dev options screen can show it
        // in its label.
        host.app.getSharedPreferences(UiUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(UiUtils.KEY_LOGGER_IP_ADDRESS, "logger.local").commit();
        FeaturesActivity options = openFromMore(R.id.btn_dev_options, ScreenNavigator.Screen.DevOptions);

        assertEquals(options.getString(R.string.ip_dev_options), title(options));
        assertEquals(options.getString(R.string.ip_label, "logger.local"), text(options, R.id.ip_address_text));
        assertEquals(View.VISIBLE, options.findViewById(R.id.dev_fw_updater).getVisibility());
    }
}
