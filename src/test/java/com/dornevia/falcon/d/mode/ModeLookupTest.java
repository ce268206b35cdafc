/*
 * Checks the lookups on the mode enums: each constant parses back from its own string, unmatched
 * strings give null, battery percentages fall into bands, and program codes give modes.
 */
package com.dornevia.falcon.d.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ModeLookupTest {

    @Test
    public void broadcastStringsParseBackAndUnknownOnesGiveNull() {
        // ConnectionFlowState is checked through two lookups: fromString against toString, and
        // fromValue against name.
        for (ConnectionFlowState state : ConnectionFlowState.values()) {
            assertEquals(state, ConnectionFlowState.fromString(state.toString()));
            assertEquals(state, ConnectionFlowState.fromValue(state.name()));
        }
        for (ConnectionState state : ConnectionState.values()) {
            assertEquals(state, ConnectionState.fromValue(state.toString()));
        }
        for (Side side : Side.values()) {
            assertEquals(side, Side.fromValue(side.name()));
        }
        for (FirmwareUpdateState state : FirmwareUpdateState.values()) {
            assertEquals(state, FirmwareUpdateState.fromValue(state.toString()));
        }
        // Lookups that miss return null rather than throwing. Side.fromName does not match "left"
        // in lower case.
        assertNull(ConnectionFlowState.fromString(null));
        assertNull(ConnectionState.fromName("Connected"));
        assertNull(Side.fromName("left"));
        assertNull(FirmwareUpdateState.fromValue("DONE"));
    }

    @Test
    public void batteryLevelFallsInTheBandOfItsLowestPercentage() {
        // From the cases here: null and -1 give UNKNOWN, 0–4 give CRITICAL, 5–9 give LOW and 10
        // gives FULL.
        assertEquals(SignalLevel.UNKNOWN, SignalLevel.fromValue(null));
        assertEquals(SignalLevel.UNKNOWN, SignalLevel.fromValue(-1));
        assertEquals(SignalLevel.CRITICAL, SignalLevel.fromValue(0));
        assertEquals(SignalLevel.CRITICAL, SignalLevel.fromValue(4));
        assertEquals(SignalLevel.LOW, SignalLevel.fromValue(5));
        assertEquals(SignalLevel.LOW, SignalLevel.fromValue(9));
        assertEquals(SignalLevel.FULL, SignalLevel.fromValue(10));
    }

    @Test
    public void programTemplateGivesProgramMode() {
        // Codes 38 and 53 give Zen and MT, 0 gives Standard, and -1 matches no mode.
        assertEquals(ProgramMode.Zen, ProgramMode.fromCode(38));
        assertEquals(ProgramMode.MT, ProgramMode.fromCode(53));
        assertEquals(ProgramMode.Standard, ProgramMode.fromCode(0));
        assertNull(ProgramMode.fromCode(-1));
    }
}
