/*
 * Exercises Home's controls on a simulated hearing-aid pair. Each test opens the app through
 * AndroidHost, acts on Home's views with clicks or hand-made touch events, and lets simulated time
 * pass with settle. It then checks both the screen and what the pair reports through a separate
 * Pair client. The host, the Home activity and the Pair are shared fields, set by open or by the
 * test itself, and must be set before any helper runs. Tests that change the program select the
 * earlier one again at the end, because the simulated aids keep their state after a test.
 */
package com.dornevia.falcon.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevia.falcon.AndroidHost;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.R;
import com.dornevia.falcon.controls.programselector.ProgramSelector;
import com.dornevia.falcon.controls.volumecontrol.VolumeControlSeekBar;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.d.mode.SignalLevel;
import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.features.FeaturesActivity;
import com.dornevia.falcon.focus.ProgramResources;
import com.dornevia.falcon.location.model.GeoFence;
import com.dornevia.falcon.navigation.ScreenNavigator;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.device.DeviceSessionManager;
import com.dornevia.falcon.ui.BackgroundManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Home's jobs on the simulated pair, each from Home as the app opens it: what shows on screen and
 * what the pair then holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    private AndroidHost host;
    private Activity home;
    private Pair pair;

    /**
     * Launches the app to Home and only then builds the Pair, which binds to the host's running
     * service.
     */
    private void open() {
        host = new AndroidHost();
        home = host.launchToHome();
        pair = new Pair(host);
    }

    /**
     * Clicks a Home view and gives the resulting work a second of simulated time.
     */
    private void click(int id) {
        home.findViewById(id).performClick();
        host.settle(1000);
    }

    /** Lets time pass until the condition holds: the pair and the blur work on threads of their own. */
    private void waitFor(java.util.function.BooleanSupplier condition) {
        // Checks at most 50 times with 200 ms between checks, about ten seconds of simulated time,
        // then fails with the assertion below if the condition still does not hold.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            host.settle(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The carousel's items on screen: their title views. */
    private List<TextView> carouselTitles() {
        // Only the item views the selector holds at this moment are read, so an item scrolled out
        // of view is missing; the tests scroll the selector before looking for an item at the far
        // end.
        ProgramSelector selector = home.findViewById(R.id.program_selector);
        List<TextView> titles = new ArrayList<>();
        for (int i = 0; i < selector.getChildCount(); i++) {
            titles.add((TextView) selector.getChildAt(i).findViewById(R.id.textView_programTitle));
        }
        return titles;
    }

    private TextView carouselTitle(String name) {
        for (TextView title : carouselTitles()) {
            if (title.getText().toString().equals(name)) {
                return title;
            }
        }
        // A missing title fails the test with its name rather than returning null.
        throw new AssertionError("no " + name + " in the carousel");
    }

    private int color(int id) {
        // Resolves a color resource with no theme, for comparing with a view's current text color.
        return home.getResources().getColor(id, null);
    }

    @Test
    public void carouselShowsThePairsProgramsAndTappingOneSelectsItOnThePair() {
        open();
        // Reading first fills pair.program, which is compared with the session Home holds as
        // active.
        pair.read();
        ProgramSettings active = BackgroundManager.getInstance().getSession();
        assertEquals(pair.program, active.getLegacyLevel());
        ProgramSelector selector = home.findViewById(R.id.program_selector);
        assertTrue(selector.isShown() && selector.getHeight() > 0);

        String activeName = ProgramResources.getProgramDescription(home, active);
        TextView other = null;
        for (TextView title : carouselTitles()) {
            View item = (View) title.getParent();
            assertTrue(title.getHeight() > 0 && title.getText().length() > 0);
            assertNotNull(((ImageView) item.findViewById(R.id.imageButton_programIcon)).getDrawable());
            // An item counts as marked when its title uses the pressed color; the assertion then
            // requires that only the active program's title is marked, with the title text as the
            // failure message.
            boolean marked = title.getCurrentTextColor() == color(R.color.selector_connection_screen_pressed);
            assertEquals(title.getText().toString(), title.getText().toString().equals(activeName), marked);
            // The first unmarked item other than free focus becomes the one to tap, since tapping
            // free focus opens a picker rather than selecting a program.
            if (!marked && other == null && !title.getText().toString().equals(home.getString(R.string.freefocus))) {
                other = title;
            }
        }
        assertNotNull(other);
        String otherName = other.getText().toString();

        ((View) other.getParent()).findViewById(R.id.imageButton_programIcon).performClick();
        host.settle(2000);

        pair.read();
        // The pair now holds a different program, the session follows it, and the two titles swap
        // colors.
        assertNotEquals(active.getLegacyLevel(), pair.program);
        ProgramSettings now = BackgroundManager.getInstance().getSession();
        assertEquals(pair.program, now.getLegacyLevel());
        assertEquals(otherName, ProgramResources.getProgramDescription(home, now));
        assertEquals(color(R.color.selector_connection_screen_pressed), carouselTitle(otherName).getCurrentTextColor());
        assertEquals(color(R.color.selector_connection_screen_text_color), carouselTitle(activeName).getCurrentTextColor());
        // The program's picture, blurred, becomes the background.
        int program = pair.program;
        waitFor(() -> BackgroundManager.getInstance().getBackground() != null
                && BackgroundManager.getInstance().getBackground().getIndex() == program);
        pair.select(active.getLegacyLevel());
    }

    @Test
    public void plusAndMinusChangeBothSidesOnThePairAndTheNumberFollows() {
        open();
        // Starting at 4 on both sides, one plus gives 5 on the pair and 6 in the number, which
        // shows the level plus one; two minuses from 5 then give 3 and 4.
        pair.setVolume(4, 4);
        click(R.id.img_volumeHigh);
        assertEquals(5, pair.read().left);
        assertEquals(5, pair.right);
        assertEquals(View.VISIBLE, home.findViewById(R.id.volume_center).getVisibility());
        assertEquals("6", text(R.id.volume_center));

        click(R.id.img_volumeLow);
        click(R.id.img_volumeLow);
        assertEquals(3, pair.read().left);
        assertEquals(3, pair.right);
        assertEquals("4", text(R.id.volume_center));
    }

    @Test
    public void withTheSidesApartPlusMovesBothAndKeepsTheirDistance() {
        open();
        // Left 6 and right 4 stay 2 apart, so one plus gives 7 and 5.
        pair.setVolume(6, 4);
        click(R.id.img_volumeHigh);
        pair.read();
        assertEquals(7, pair.left);
        assertEquals(5, pair.right);
        // One meter a side: the left aid's level in the blue meter, the right aid's in the red one.
        assertEquals(View.GONE, home.findViewById(R.id.volume_center).getVisibility());
        // 8 is the left level 7 plus one, and 6 the right level 5 plus one.
        assertEquals("8", text(R.id.volume_right));
        assertEquals("6", text(R.id.volume_left));
    }

    @Test
    public void draggingAndTappingTheBarChangeTheVolumeOnThePair() {
        open();
        pair.setVolume(2, 2);
        VolumeControlSeekBar bar = home.findViewById(R.id.sb_volume);
        // The bar's progress is the level times this step, so level 2 puts it at 2 * step.
        int step = bar.getVolumeControlSmootheness();
        assertEquals(2 * step, bar.getProgress());

        // Drag the thumb four steps to the right.
        float x = bar.getPaddingLeft() + bar.getThumb().getBounds().centerX();
        float y = bar.getHeight() / 2f;
        // Pixels per volume level: the track width inside the padding, divided by the bar's
        // maximum and multiplied by the step.
        float perStep = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (float) bar.getMax() * step;
        long down = SystemClock.uptimeMillis();
        touch(bar, down, MotionEvent.ACTION_DOWN, x, y);
        // Eight moves of half a level each reach four levels, 2 + 4 = 6, and the up event is sent
        // at the final position.
        for (int i = 1; i <= 8; i++) {
            touch(bar, down, MotionEvent.ACTION_MOVE, x + perStep * i / 2, y);
        }
        touch(bar, down, MotionEvent.ACTION_UP, x + perStep * 4, y);
        host.settle(1000);

        assertEquals(6, pair.read().left);
        assertEquals(6, pair.right);
        // The progress lands on a whole level, 6 * step.
        assertEquals(6 * step, bar.getProgress());

        // A tap right of the thumb steps up once; the bar first takes the snapped end of the drag as
        // its own, so that takes a second tap.
        for (int i = 0; i < 2; i++) {
            // Each down lands one pixel inside the right padding and gets a down time of its own,
            // since each one starts a new gesture.
            touch(bar, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bar.getWidth() - bar.getPaddingRight() - 1, y);
        }
        host.settle(1000);
        // From the drag's 6, the two taps leave 7 on the pair, shown as 8.
        assertEquals(7, pair.read().left);
        assertEquals(7, pair.right);
        assertEquals("8", text(R.id.volume_center));
    }

    @Test
    public void aPressThatChangesNoVolumeLeavesTheBarFollowingThePair() {
        open();
        pair.setVolume(2, 2);
        VolumeControlSeekBar bar = home.findViewById(R.id.sb_volume);
        int step = bar.getVolumeControlSmootheness();

        // Pressed on the thumb and let go where it was.
        float x = bar.getPaddingLeft() - bar.getThumbOffset() + bar.getThumb().getBounds().centerX();
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down and up go to the same point, so the thumb does not move and no volume changes.
        touch(bar, down, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, down, MotionEvent.ACTION_UP, x, y);
        host.settle(1000);
        // A volume change from outside after the press must still move the bar: level 5 gives 5 *
        // step.
        pair.setVolume(5, 5);
        assertEquals(5 * step, bar.getProgress());

        // The plus sign pressed, and the press slid off it.
        View plus = home.findViewById(R.id.img_volumeHigh);
        down = SystemClock.uptimeMillis();
        touch(plus, down, MotionEvent.ACTION_DOWN, plus.getWidth() / 2f, plus.getHeight() / 2f);
        // A cancel instead of an up ends the press on the plus sign without a click.
        touch(plus, down, MotionEvent.ACTION_CANCEL, plus.getWidth() / 2f, plus.getHeight() / 2f);
        host.settle(1000);
        pair.setVolume(3, 3);
        assertEquals(3 * step, bar.getProgress());
        // The cancelled press changed nothing on the pair, which holds the 3 set from outside.
        assertEquals(3, pair.read().left);
    }

    private static void touch(View view, long down, int action, float x, float y) {

        // The down time stays the same for every event of one gesture while the event time is now;
        // meta state 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once the view has handled it.
        event.recycle();
    }

    @Test
    public void muteMutesThePairAndUnmuteUnmutesIt() {
        open();
        click(R.id.img_mute);
        assertEquals(Boolean.TRUE, pair.read().muted);
        // Home's own mute state is checked through HomeView as well as on the pair.
        assertTrue(((HomeView) home).getMutedState().b());

        click(R.id.img_mute);
        assertEquals(Boolean.FALSE, pair.read().muted);
        assertTrue(!((HomeView) home).getMutedState().b());
    }

    @Test
    public void batteryPopupShowsBothLevelsAndTheConnectionFromThePair() {
        open();
        // The pair is read before the popup opens, so the expected texts come from its current
        // battery levels.
        pair.read();
        click(R.id.img_batteryStatus);
        assertTrue(home.findViewById(R.id.frag_overlay).isShown());
        assertTrue(home.findViewById(R.id.txt_leftBatteryStatus).isShown());
        assertEquals(batteryText(pair.leftBattery), text(R.id.txt_leftBatteryStatus));
        assertEquals(batteryText(pair.rightBattery), text(R.id.txt_rightBatteryStatus));
        assertEquals("Connected", text(R.id.txt_leftBluetoothStatus));
        assertEquals("Connected", text(R.id.txt_rightBluetoothStatus));

    }

    @Test
    public void batteryPopupOpenedAgainShowsTheLevelsThePairHasThen() {
        open();
        click(R.id.img_batteryStatus);
        // Tapping the overlay closes the popup; then the left aid's battery drops.
        click(R.id.frag_overlay);
        DeviceSessionManager.cycleSoundMode(Side.Left);
        host.settle(1000);
        // The pair is read after the change has settled, so the expected texts below hold the new
        // left level.
        pair.read();

        click(R.id.img_batteryStatus);
        assertTrue(home.findViewById(R.id.txt_leftBatteryStatus).isShown());
        assertEquals(batteryText(pair.leftBattery), text(R.id.txt_leftBatteryStatus));
        assertEquals(batteryText(pair.rightBattery), text(R.id.txt_rightBatteryStatus));
    }

    private String batteryText(int level) {
        // Maps a level through SignalLevel to the popup's text: FULL gives the high text, LOW the
        // medium one, CRITICAL the low one, and any other value the unknown one.
        switch (SignalLevel.fromValue(level)) {
            case FULL: return home.getString(R.string.batterystatus_high);
            case LOW: return home.getString(R.string.batterystatus_medium);
            case CRITICAL: return home.getString(R.string.batterystatus_low);
            default: return home.getString(R.string.batterystatus_unknown);
        }
    }

    @Test
    public void freeFocusPickerSetsTheChosenDirectionOnThePair() {
        // This test builds its own host and Home because the free-focus entry must be stored
        // before Home launches for it to appear in the carousel.
        host = new AndroidHost();
        // Free focus shown on the start screen, as Edit program's "show on start screen" stores it.
        GeoFence freeFocus = GeoFence.load(ProgramSettings.createDefault());
        freeFocus.setFlagged(true);
        // Stored under the entry's key in the app's state before launch, so the carousel built at
        // launch can include it.
        DorneviaBeyondApp.getInstance().getFalconState().putObject(freeFocus.getKey(), freeFocus);
        home = host.launchToHome();
        pair = new Pair(host);
        // The program held before the test, selected again at the end.
        int before = pair.read().program;

        // Free focus comes after the pair's programs: swipe the carousel to its end.
        ProgramSelector selector = home.findViewById(R.id.program_selector);
        // Scrolls to the adapter's last position so the free-focus item is laid out and
        // carouselTitle can find it.
        selector.scrollToPosition(selector.getAdapter().getItemCount() - 1);
        host.settle(500);
        TextView title = carouselTitle(home.getString(R.string.freefocus));
        ((View) title.getParent()).findViewById(R.id.imageButton_programIcon).performClick();
        host.settle(2000);
        View picker = home.findViewById(R.id.directionl_focus_dialog);
        assertTrue(picker.isShown());
        assertTrue(home.findViewById(R.id.txt_frontFocus).isShown());

        View leafs = home.findViewById(R.id.directional_focus_leafs);
        // The screen draws the leaves before a finger can reach them; Robolectric draws nothing.
        leafs.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                leafs.getWidth(), leafs.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // Touch coordinates are given in units of the view's width divided by 46: the point (23,
        // 5) lies on the horizontal center near the top edge, and the assertions below expect it
        // to pick FrontFocus.
        float scale = leafs.getWidth() / 46f;
        touch(leafs, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 23 * scale, 5 * scale);
        host.settle(3000);

        assertEquals(ProgramId.FrontFocus.getCode(), pair.read().program);
        assertEquals(ProgramId.FrontFocus.getCode(), BackgroundManager.getInstance().getSession().getLegacyLevel());
        // Choosing a direction also closes the picker.
        assertTrue(!picker.isShown());

        // Leaving the focus program for another turns its place in the carousel back into free focus.
        selector.scrollToPosition(0);
        host.settle(500);
        // After scrolling to the start, the first item is taken as a regular program.
        TextView regular = carouselTitles().get(0);
        String regularName = regular.getText().toString();
        ((View) regular.getParent()).findViewById(R.id.imageButton_programIcon).performClick();
        host.settle(2000);
        assertNotEquals(ProgramId.FrontFocus.getCode(), pair.read().program);
        assertEquals(color(R.color.selector_connection_screen_pressed), carouselTitle(regularName).getCurrentTextColor());
        selector.scrollToPosition(selector.getAdapter().getItemCount() - 1);
        host.settle(500);
        // carouselTitle throws if free focus is gone, so this call alone checks that the item came
        // back.
        carouselTitle(home.getString(R.string.freefocus));
        pair.select(before);
    }

    @Test
    public void helpOverlayOpensPagesAndCloses() {
        open();
        click(R.id.img_help);
        View overlay = home.findViewById(R.id.frag_overlay);
        assertTrue(overlay.isShown());
        android.support.v7.widget.RecyclerView tips = home.findViewById(R.id.rec_help_items);
        // The pager holds three tips: previous is hidden on the first one, and on the last one
        // next gives way to close.
        assertEquals(3, tips.getAdapter().getItemCount());
        assertTrue(home.findViewById(R.id.btn_next).isShown());
        assertTrue(!home.findViewById(R.id.btn_previous).isShown());
        assertEquals(home.getString(R.string.help_start_program_title), shownTip(tips));

        click(R.id.btn_next);
        assertTrue(home.findViewById(R.id.btn_previous).isShown());
        assertEquals(home.getString(R.string.help_start_volume_title), shownTip(tips));
        click(R.id.btn_next);
        assertTrue(!home.findViewById(R.id.btn_next).isShown());
        assertTrue(home.findViewById(R.id.btn_close).isShown());
        assertEquals(home.getString(R.string.help_start_mute_title), shownTip(tips));

        click(R.id.btn_close);
        assertTrue(!overlay.isShown());
    }

    /** The title of the tip that the help pager shows whole. */
    private static String shownTip(android.support.v7.widget.RecyclerView tips) {
        android.support.v7.widget.LinearLayoutManager pages = (android.support.v7.widget.LinearLayoutManager) tips.getLayoutManager();
        // The page reported is the first wholly visible one, so the pager must have come to rest
        // on a single page when this is called.
        View page = pages.findViewByPosition(pages.findFirstCompletelyVisibleItemPosition());
        return ((TextView) page.findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void navBarTabsSwitchBetweenHomeProgramsAndMore() {
        open();
        // Each tab both shows its screen and updates ScreenNavigator's current screen.
        click(R.id.btn_favorite);
        assertTrue(home.findViewById(R.id.rec_programsList).isShown());
        assertEquals(ScreenNavigator.Screen.Programs, ScreenNavigator.getInstance().getCurrent());

        click(R.id.btn_more);
        assertTrue(home.findViewById(R.id.btn_about).isShown());
        assertEquals(ScreenNavigator.Screen.More, ScreenNavigator.getInstance().getCurrent());

        click(R.id.btn_home);
        assertTrue(home.findViewById(R.id.program_selector).isShown());
        assertEquals(ScreenNavigator.Screen.Home, ScreenNavigator.getInstance().getCurrent());
        assertTrue(carouselTitles().size() > 0);
    }

    @Test
    public void soundButtonOpensTheEqualizerForAStreamedProgram() {
        open();
        // For a regular program, the button reads as the sound menu.
        assertEquals(home.getString(R.string.baseframe_sound), ((Button) home.findViewById(R.id.btn_sound_menu)).getText().toString());

        int before = pair.read().program;
        // The pair switches to its line-in input.
        pair.select(ProgramId.LineInMusic.getCode());
        // For this program isDex holds, the button text becomes the fine-tuning one, and the
        // carousel shows a single item.
        assertTrue(ProgramId.fromCode(pair.read().program).isDex());
        assertEquals(home.getString(R.string.advancedsound_finetuning), text(R.id.btn_sound_menu));
        assertEquals(1, carouselTitles().size());

        home.findViewById(R.id.btn_sound_menu).performClick();
        // settle returns the activity in front after the wait, here the features screen that the
        // button opened.
        Activity shown = host.settle(1000);
        assertTrue(shown instanceof FeaturesActivity);
        assertEquals(ScreenNavigator.Screen.EqualizerFromDex, ((FeaturesActivity) shown).getScreenType());
        // The simulated aids outlive the test: they go back to the program they had.
        pair.select(before);
    }
}
