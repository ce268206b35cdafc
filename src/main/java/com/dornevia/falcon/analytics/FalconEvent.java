/*
 * Builds named analytics events through static factories and sends them with track(). Each factory
 * picks a fixed or caller-given event name. Where it has attributes, it fills one map for the
 * SimpleReport parent, text in the strings map or numbers in the values map, and passes null for
 * the other. Factories without attributes use the name-only constructor. track() checks the
 * configured server mode at call time and hands the event to the application's FalconEventTags
 * only in LIVE mode; otherwise it just logs.
 */
package com.dornevia.falcon.analytics;

import com.dornevia.report.impl.SimpleReport;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.service.Logging;

import java.util.HashMap;
import java.util.Map;

public class FalconEvent extends SimpleReport  {

	/**
	 * Log tag taken from the class's simple name and used by track() for its debug lines.
	 */
	private static final String logTag = FalconEvent.class.getSimpleName();

	/**
	 * Both constructors are private, so events come only from the static factories; this one sends
	 * the name with no attribute maps.
	 */
	private FalconEvent(String eventName) {
		super(eventName);
	}

	/**
	 * Each factory passes one map and null for the other: strings for text attributes, values for
	 * numbers.
	 */
	private FalconEvent(String eventName, Map<String, String> strings, Map<String, Double> values) {
		super(eventName, strings, values);
	}

	//CUSTOM EVENT CONTENT

	public static FalconEvent activeApp (long upTime) {
		// The uptime is widened from long to double for the numeric map, so 1500 becomes 1500.0
		// under the key time.
		final Map<String, Double> mapOfValues = new HashMap<>(1);
		mapOfValues.put("time", (double) upTime);
		return new FalconEvent("active_app", null, mapOfValues);
	}

	public static FalconEvent inactiveApp (long upTime) {
		final Map<String, Double> mapOfValues = new HashMap<>(1);
		mapOfValues.put("time", (double) upTime);
		return new FalconEvent("inactive_app", null, mapOfValues);
	}

	public static FalconEvent haConnected (String firmwareVersion) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("fw_version", firmwareVersion);
		return new FalconEvent ("ha_connected", mapOfStrings, null);
	}

	public static FalconEvent volumeChanged (String volumeFrom, String volumeTo) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		// Unlike most factories, the key here is the caller's from-value and the value is the
		// to-value, so volumeChanged("3", "5") yields the single pair 3 -> 5.
		mapOfStrings.put(volumeFrom, volumeTo);
		return new FalconEvent ("volume_changed", mapOfStrings, null);
	}

	/**
	 * Shares the volume_changed name with volumeChanged but carries no attributes.
	 */
	public static FalconEvent volumeChangedBare () {
		return new FalconEvent ("volume_changed", null, null);
	}

	public static FalconEvent eqPresetUsed (String preset) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("preset", preset);
		return new FalconEvent ("eq_preset_used", mapOfStrings, null);
	}

	public static FalconEvent eqUsed (String band, String value) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		// The band name itself becomes the key, so eqUsed("bass", "+3") gives the single pair bass
		// -> +3.
		mapOfStrings.put(band, value);
		return new FalconEvent ("eq_used", mapOfStrings, null);
	}

	public static FalconEvent eqLeftScreen (String preset, String program) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("preset", preset);
		mapOfStrings.put("program", program);
		return new FalconEvent ("eq_left_screen", mapOfStrings, null);
	}

	public static FalconEvent inputMixerUsed () {


		return new FalconEvent ("input_mixer_used");
	}

	public static FalconEvent inputMixerVolume () {
		return new FalconEvent ("input_mixer_volume");
	}

	public static FalconEvent inputMixerLeftScreen (String level, String program) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("level", level);
		mapOfStrings.put("program", program);
		return new FalconEvent ("input_mixer_left_screen", mapOfStrings, null);
	}

	public static FalconEvent muteIconUsed () {
		return new FalconEvent ("mute_icon_used");
	}

	public static FalconEvent showBatteryStatus() {
		return new FalconEvent ("show_battery_status");
	}

	/**
	 * The place is stored under the key tab.
	 */
	public static FalconEvent findMyHaUsed (String placeOfHa) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("tab", placeOfHa);
		return new FalconEvent ("find_my_ha_used", mapOfStrings, null);
	}

	public static FalconEvent helpUsed (String screen) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("screen", screen);
		return new FalconEvent ("help_used", mapOfStrings, null);
	}

	public static FalconEvent appOpened() {
		return new FalconEvent ("app_opened");
	}

	public static FalconEvent nonPersonalProgramUsedStart (String program) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program", program);
		return new FalconEvent ("non_personal_program_used_start_screen", mapOfStrings, null);
	}

	public static FalconEvent nonPersonalProgramUsedProgram (String program) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program", program);
		return new FalconEvent ("non_personal_program_used_program_screen", mapOfStrings, null);
	}

	public static FalconEvent personalProgramUsedProgram (String program) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program", program);
		return new FalconEvent ("personal_program_used_program_screen", mapOfStrings, null);
	}

	/**
	 * The event name comes from the caller; customProgramEventAlt and programEvent build the same
	 * name-plus-program event.
	 */
	public static FalconEvent customProgramEvent (String customProgramEvent, String program) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program", program);
		return new FalconEvent (customProgramEvent, mapOfStrings, null);
	}

	public static FalconEvent demoModeEntered() {
		return new FalconEvent ("demo_mode_entered");
	}

	public static FalconEvent customProgramEventAlt (String customProgramEvent, String program) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program", program);
		return new FalconEvent (customProgramEvent, mapOfStrings, null);
	}

	public static FalconEvent programEvent (String customProgramEvent, String program) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program", program);
		return new FalconEvent (customProgramEvent, mapOfStrings, null);
	}

	/**
	 * Both attributes are strings, so the count arrives already formatted by the caller.
	 */
	public static FalconEvent differentVolume (String numberOfPrograms, String programs) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("number_of_different_volume", numberOfPrograms);
		mapOfStrings.put("program", programs);
		return new FalconEvent ("different_volume", mapOfStrings, null);
	}

	/**
	 * The argument is stored under the program key, the same key the program events use.
	 */
	public static FalconEvent freeFocusChanged (String wunschton) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program", wunschton);
		return new FalconEvent ("free_focus_changed", mapOfStrings, null);
	}

	/**
	 * Sends any caller-given name with no attributes.
	 */
	public static FalconEvent namedEvent (String event) {
		return new FalconEvent (event);
	}

	public static FalconEvent adjustHa (String activeProgram) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("from", activeProgram);
		return new FalconEvent ("adjust_ha", mapOfStrings, null);
	}

	/**
	 * Records the program and the toggle state as text; Boolean.valueOf(true).toString() gives
	 * "true" and false gives "false".
	 */
	public static FalconEvent toggleEvent (String programEvent, String program, boolean isactive) {
		final Map<String, String> mapOfStrings = new HashMap<>(2);
		mapOfStrings.put("program", program);
		mapOfStrings.put("toggle", Boolean.valueOf(isactive).toString());
		return new FalconEvent (programEvent, mapOfStrings, null);
	}

	public static FalconEvent batteryStatusLowOrCritical() {
		return new FalconEvent ("battery_status_low_or_critical");
	}

	public static FalconEvent personalProgramCreate() {
		return new FalconEvent ("personal_program_create");
	}

	public static FalconEvent personalProgramNameChange (String programName) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program", programName);
		return new FalconEvent ("personal_program_name_change", mapOfStrings, null);
	}

	public static FalconEvent personalProgramUsedStart (String program) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program", program);
		return new FalconEvent ("personal_program_used_start_screen", mapOfStrings, null);
	}

	/**
	 * Two fixed keys, from and to, so pageChange("home", "eq") gives from -> home and to -> eq.
	 */
	public static FalconEvent pageChange (String pageChangeFrom, String pageChangeTo) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("from", pageChangeFrom);
		mapOfStrings.put("to", pageChangeTo);
		return new FalconEvent ("page_change", mapOfStrings, null);
	}

	public static FalconEvent maxNumberPrograms (String maxNumberPrograms) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program_number", maxNumberPrograms);
		return new FalconEvent ("max_number_programs", mapOfStrings, null);
	}

	/**
	 * The location also goes under the program key.
	 */
	public static FalconEvent programGeoTagging (String location) {
		final Map<String, String> mapOfStrings = new HashMap<>(1);
		mapOfStrings.put("program", location);
		return new FalconEvent ("program_geo_tagging", mapOfStrings, null);
	}

	/**
	 * The mode is read on every call, so an event built in one mode and tracked after a switch
	 * follows the mode at tracking time.
	 */
	public void track () {
		if (AppConfig.serverMode.equals(AppConfig.AppMode.LIVE)) {
			Logging.Logger.logDebug(logTag, "FalconEvent.track() | I'm in LIVE, I'm going to track it");
			final DorneviaBeyondApp dorneviaApplication = DorneviaBeyondApp.getInstance();
			final FalconEventTags falconEventTags  = dorneviaApplication.getFalconEventTags();
			// The event itself is dispatched; FalconEventTags adds no handling beyond
			// ListenerDispatcher.
			falconEventTags.dispatch(this);
		} else {
			// Any mode other than LIVE, not only DEMO, ends here, and the event is not dispatched.
			Logging.Logger.logDebug(logTag, "FalconEvent.track() | I'm in DEMO, I'm NOT going to track it");
		}
	}
}
