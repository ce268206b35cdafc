/*
 * Checks that a program type follows its (code, variant) pair, that each fixed program
 * ProgramFactory builds carries its id's code and type, and that language ids map to locales with
 * English as the fallback. Runs on a plain Application, so the app's own start-up is not involved.
 */
package com.dornevia.falcon.d.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.ProgramFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProgramTypeTest {

    @Test
    public void codeAndVariantPickTheTypeAndOtherVariantsFallBackToThePlainType() {
        // For code 50, variant 41 picks ZenPlus2, while other variants such as 0 or 130 fall back
        // to Zen. A null variant is accepted (43 gives Universal), and unmatched or null codes
        // give Unknown.
        assertEquals(ProgramType.ZenPlus2, ProgramType.fromCodeAndVariant(50, 41));
        assertEquals(ProgramType.Zen, ProgramType.fromCodeAndVariant(50, 0));
        assertEquals(ProgramType.Zen, ProgramType.fromCodeAndVariant(50, 130));
        assertEquals(ProgramType.Universal, ProgramType.fromCodeAndVariant(43, null));
        assertEquals(ProgramType.Unknown, ProgramType.fromCodeAndVariant(99, 0));
        assertEquals(ProgramType.Unknown, ProgramType.fromCodeAndVariant(null, null));
    }

    @Test
    public void fixedProgramsThatTheFactoryBuildsResolveToTheirIdsType() {
        // Each id except Unknown is built from its code. The built program's key must map back to
        // the same id, and its SmartSpeak A/B pair must give the id's type.
        for (ProgramId id : ProgramId.values()) {
            if (id == ProgramId.Unknown) {
                continue;
            }
            DeviceProgram program = ProgramFactory.createProgram(id.getCode());
            assertEquals(id, ProgramId.fromCode(program.getProgramKey()));
            assertEquals(id.getType(), ProgramType.fromCodeAndVariant(program.getSmartSpeakA(), program.getSmartSpeakB()));
        }
        // 130 matches no program id, and the factory builds nothing for code 3.
        assertEquals(ProgramId.Unknown, ProgramId.fromCode(130));
        assertNull(ProgramFactory.createProgram(3));
    }

    @Test
    public void languageIdGivesLocaleAndUnknownIdsGiveEnglish() {
        // Id 1 gives the German locale de-DE; id 42 matches no language and falls back to English.
        assertEquals("de", LanguageCode.fromId(1).getLanguage());
        assertEquals("DE", LanguageCode.fromId(1).getCountry());
        assertEquals(LanguageCode.English, LanguageCode.fromId(42));
    }
}
