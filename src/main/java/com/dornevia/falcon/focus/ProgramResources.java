/*
 * Maps a program id and type id pair onto display resources: an icon drawable, a large image
 * drawable, a title string and a view id. Every lookup first turns the pair into a ProgramType
 * through ProgramType.fromCodeAndVariant and then into a constant of the nested Program enum, and
 * the public helpers read one field of that constant. The overloads that take ProgramSettings
 * first load a GeoFence for those settings and use the fence's index and sort order as the id pair
 * whenever either one is set. Label lookup can also switch to the locale of a selected language
 * when the app runs in live mode.
 */
package com.dornevia.falcon.focus;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dornevia.falcon.R;
import com.dornevia.falcon.d.environment.AppConfig;
import com.dornevia.falcon.d.program.LanguageCode;
import com.dornevia.falcon.d.program.ProgramType;
import com.dornevia.falcon.service.HearingServiceBase;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.location.model.GeoFence;
import com.dornevia.falcon.util.ImageUtils;

import java.util.Locale;

public class ProgramResources {

    @SuppressWarnings("unused")
    private static final String TAG = ProgramResources.class.getName();

    /**
     * Returns title resource for program id.
     *
     * @param id program id
     * @return resource id for program title
     */
    private static int getTitleResOfCode(final int id) {

            // Always uses variant 0, so the result is the title of the bare program code whatever
            // variant the caller has in mind. Unknown, On and Off have a null title, so a caller
            // that unboxes the result gets a NullPointerException for codes that resolve to them.
            return Program.fromCode(id).getTitleRes();

    }

    /**
     * Returns the icon drawable of the matched Program. The Integer field is unboxed to int here,
     * so a pair that resolves to Unknown, On or Off, whose icon is null, throws
     * NullPointerException.
     */
    public static int getIconRes(final int programId, final int typeId) {
        return Program.fromCategory(programId, typeId).getIconRes();
    }

    public static int getIconRes(final ProgramSettings programInfo) {

        GeoFence gf = GeoFence.load(programInfo);
        // The settings' own program and type ids are used only when the fence has neither an index
        // nor a sort order. Otherwise the fence's index becomes the program id and its sort order
        // becomes the type id.
        if(gf.getIndex()==null && gf.getSortOrder() ==null){
            return getIconRes(programInfo.getProgramId(), programInfo.getTypeId());
        }else{
            return getIconRes(gf.getIndex(), gf.getSortOrder());
        }

    }

    /**
     * Builds the display label for a program pair. The three ZenPlus programs use their own single
     * title. For any other program, a positive typeId yields two titles joined by a space: the
     * program code's title, then the typeId's title looked up as if it were a program code. A
     * typeId of 0 or below yields the pair's own title. For example, programId p with typeId 7
     * gives title(fromCode(p)) + " " + title(fromCode(7)), unless the pair p, 7 itself resolves to
     * a ZenPlus program.
     */
    public static String getProgramLabel(final Context context, final int programId, final int typeId) {
        Resources r = context.getResources();

        // in live mode, resolve the strings with the locale of the selected language
        if(AppConfig.serverMode == AppConfig.AppMode.LIVE){
            // The copied configuration keeps every other setting and replaces only the locale.
            // createConfigurationContext returns a separate context, so the caller's context and
            // its Resources keep their own locale.
            ContextWrapper wrapper = new ContextWrapper(context);
            // The language is picked by converting the id returned by
            // HearingServiceBase.getConnectionCount() with LanguageCode.fromId, and its language
            // and country form the new Locale.
            LanguageCode l = LanguageCode.fromId(HearingServiceBase.getConnectionCount());
            Configuration config = new Configuration(wrapper.getResources().getConfiguration());
            config.setLocale(new Locale(l.getLanguage(), l.getCountry()));
            r = wrapper.createConfigurationContext(config).getResources();
        }


        Program p = Program.fromCategory(programId, typeId);
        String programLabel = "";

        // The switch tests the resolved Program rather than the raw ids, so a pair counts as
        // ZenPlus whenever the ProgramType mapping produces one of the three ZenPlus types.
        switch (p){
            case ZenPlus1:
            case ZenPlus2:
            case ZenPlus3:
                programLabel = r.getString(getTitleRes(programId, typeId));
                break;
            default:
                if (typeId > 0) {
                    // Each half is resolved separately with variant 0. Both codes must map to
                    // Programs with a title, because getString receives the unboxed Integer.
                    programLabel = r.getString(getTitleResOfCode(programId)) + " " + r.getString(getTitleResOfCode(typeId));
                } else {
                    programLabel = r.getString(getTitleRes(programId, typeId));
                }
        }
        return programLabel;
    }

    /**
     * Returns an image location as a string. It returns the fence label when the label is non-null
     * and ImageUtils.fileExists reports that it exists; otherwise it returns the resource URI of
     * the matched Program's image drawable. Unlike the icon and id helpers, it ignores the fence's
     * index and sort order and always uses the settings' own program and type ids for the
     * fallback.
     */
    public static String getProgramName(final Context context, final ProgramSettings programInfo) {

        GeoFence gf = GeoFence.load(programInfo);
        if(gf.getLabel()!=null && ImageUtils.fileExists(gf.getLabel())) {
            return gf.getLabel();
        }else{
            return ImageUtils.getResourceUri(context, Program.fromCategory(programInfo.getProgramId(), programInfo.getTypeId()).getImageRes()).toString();
        }

    }

    /**
     * Returns the id field of the matched Program. For every constant except Unknown this is an
     * R.id value; Unknown carries the literal 1.
     */
    public static int getImageRes(final int programId, final int typeId) {
        return Program.fromCategory(programId, typeId).getId();
    }

    public static int getImageRes(final ProgramSettings programInfo) {

        GeoFence gf = GeoFence.load(programInfo);
        // Uses the same fence-first choice of id pair as getIconRes(ProgramSettings): the fence's
        // index and sort order replace the settings' ids unless both are null.
        if(gf.getIndex()==null && gf.getSortOrder() ==null){
            return getImageRes(programInfo.getProgramId(), programInfo.getTypeId());
        }else{
            return getImageRes(gf.getIndex(), gf.getSortOrder());
        }

    }

    /**
     * Returns localized name for given program type
     *
     * @param context application context for fetching resources
     * @param conf    configuration for selecting program
     * @return program name
     */


    public static String getProgramDescription(final Context context, final ProgramSettings conf) {

        // A null configuration yields the fixed text "No program", which is not taken from
        // resources and so is never localized.
        if (conf != null) {
            // This check runs before any id lookup, so this legacy index returns the freefocus
            // string whatever the program and type ids hold. That string comes from the given
            // context, so it does not follow the live-mode locale switch that getProgramLabel
            // applies.
            if(conf.getLegacyIndex() == -100){ // FREE_FOCUS
                return context.getString(R.string.freefocus);
            }
            return ProgramResources.getProgramLabel(context, conf.getProgramId(), conf.getTypeId());

        }

        return "No program";

    }


    /**
     * Unlike getTitleResOfCode, this keeps the sub-program id, so the variant takes part in
     * resolving the Program and its title.
     */
    private static int getTitleRes(final int id, final int subProgramId) {

        return Program.fromCategory(id, subProgramId).getTitleRes();
    }


    /**
     * Each constant binds a ProgramType to its icon drawable, large image drawable, title string
     * and an id. Unknown, On and Off carry null for the three resources. Several constants share
     * resources: Noise1 and Noise share icon, image and title; Five through Nine all use program_5
     * as their image; the four directional focus constants share program_directional; Zen and
     * ZenPlus1 share program_zen1.
     */
    public enum Program {


        /**
         * Unknown is the fallback for any pair that fromCategory cannot match, and its id is the
         * plain number 1 rather than a view id.
         */
        Unknown(ProgramType.Unknown, null, null, null, 1),
        DEX(ProgramType.DEX, R.drawable.ic_program_dex, R.drawable.program_dex, R.string.programname_wlinkstream, R.id.program_dex),
        Universal(ProgramType.Universal, R.drawable.ic_program_universal, R.drawable.program_universal, R.string.programname_universal, R.id.program_43_0),
        Quiet(ProgramType.Quiet, R.drawable.ic_program_quiet, R.drawable.program_quiet, R.string.programname_quiet, R.id.program_44_0),
        Party(ProgramType.Party, R.drawable.ic_program_party, R.drawable.program_party, R.string.programname_party, R.id.program_45_0),
        Urban(ProgramType.Urban, R.drawable.ic_program_urban, R.drawable.program_urban, R.string.programname_urban, R.id.program_46_0),
        Transport(ProgramType.Transport, R.drawable.ic_program_transport, R.drawable.program_transport, R.string.programname_transport, R.id.program_47_0),
        Music(ProgramType.Music, R.drawable.ic_program_music, R.drawable.program_music, R.string.programname_music, R.id.program_48_0),
        Phone(ProgramType.Phone, R.drawable.ic_program_phone, R.drawable.program_phone, R.string.programname_phone, R.id.program_49_0),
        Zen(ProgramType.Zen, R.drawable.ic_program_zen, R.drawable.program_zen1, R.string.programname_relaxtone, R.id.program_50_0),
        Telecoil(ProgramType.Telecoil, R.drawable.ic_program_telecoil, R.drawable.program_t, R.string.programname_t, R.id.program_51_0),
        MicrophoneAndTelecoil(ProgramType.MicrophoneAndTelecoil, R.drawable.ic_program_m_telecoil, R.drawable.program_m_telecoil, R.string.programname_mt, R.id.program_52_0),
        LeftFocus(ProgramType.LeftFocus, R.drawable.ic_program_directional_focus, R.drawable.program_directional, R.string.programname_left, R.id.program_53_0),
        RightFocus(ProgramType.RightFocus, R.drawable.ic_program_directional_focus, R.drawable.program_directional, R.string.programname_right, R.id.program_54_0),
        Noise1(ProgramType.Noise1, R.drawable.ic_program_noise, R.drawable.program_noise, R.string.programname_noise, R.id.program_55_0),
        Favorite(ProgramType.Favorite, R.drawable.ic_program_favorite, R.drawable.program_favorite, R.string.programname_favorite, R.id.program_56_0),
        On(ProgramType.On, null, null, null, R.id.program_57_0),
        Off(ProgramType.Off, null, null, null, R.id.program_58_0),

        Normal(ProgramType.Normal, R.drawable.ic_program_normal, R.drawable.program_normal, R.string.programname_normal, R.id.program_64_0),
        Master(ProgramType.Master, R.drawable.ic_program_master, R.drawable.program_master, R.string.programname_master, R.id.program_65_0),
        Speech(ProgramType.Speech, R.drawable.ic_program_speech, R.drawable.program_speech, R.string.programname_speech, R.id.program_66_0),


        Outdoor(ProgramType.Outdoor, R.drawable.ic_program_outdoor, R.drawable.program_outdoor, R.string.programname_outdoor, R.id.program_67_0),
        Nature(ProgramType.Nature, R.drawable.ic_program_nature, R.drawable.program_nature, R.string.programname_nature, R.id.program_68_0),

        Calm(ProgramType.Calm, R.drawable.ic_program_calm, R.drawable.program_calm, R.string.programname_calm, R.id.program_69_0),
        Relaxation(ProgramType.Relaxation, R.drawable.ic_program_relaxation, R.drawable.program_relaxation, R.string.programname_relaxation, R.id.program_70_0),
        Comfort(ProgramType.Comfort, R.drawable.ic_program_comfort, R.drawable.program_comfort, R.string.programname_comfort, R.id.program_71_0),
        Work(ProgramType.Work, R.drawable.ic_program_work, R.drawable.program_work, R.string.programname_work, R.id.program_72_0),
        Classroom(ProgramType.Classroom, R.drawable.ic_program_classroom, R.drawable.program_classroom, R.string.programname_classroom, R.id.program_73_0),
        Restaurant(ProgramType.Restaurant, R.drawable.ic_program_restaurant, R.drawable.program_restaurant, R.string.programname_restaurant, R.id.program_74_0),
        Cafeteria(ProgramType.Cafeteria, R.drawable.ic_program_cafeteria, R.drawable.program_cafe, R.string.programname_cafeteria, R.id.program_75_0),
        Sport(ProgramType.Sport, R.drawable.ic_program_sport, R.drawable.program_sport, R.string.programname_sport, R.id.program_76_0),
        TV(ProgramType.TV, R.drawable.ic_program_television, R.drawable.program_tv, R.string.programname_tv, R.id.program_77_0),
        Noise(ProgramType.Noise, R.drawable.ic_program_noise, R.drawable.program_noise, R.string.programname_noise, R.id.program_78_0),
        Crowd(ProgramType.Crowd, R.drawable.ic_program_crowd, R.drawable.program_crowd, R.string.programname_crowd, R.id.program_79_0),
        Concert(ProgramType.Concert, R.drawable.ic_program_concert, R.drawable.program_concert, R.string.programname_concert, R.id.program_80_0),
        Traffic(ProgramType.Traffic, R.drawable.ic_program_traffic, R.drawable.program_traffic, R.string.programname_traffic, R.id.program_81_0),
        FrontFocus(ProgramType.FrontFocus, R.drawable.ic_program_front_focus, R.drawable.program_directional, R.string.programname_frontfocus, R.id.program_82_0),
        /**
         * Bound to ProgramType.BackFocus; fromCategory maps that type to this constant, so lookups
         * never see a BackFocus constant on this enum.
         */
        ReverseFocus(ProgramType.BackFocus, R.drawable.ic_program_back_focus, R.drawable.program_directional, R.string.programname_reversefocus, R.id.program_83_0),

        One(ProgramType.One, R.drawable.ic_program_1, R.drawable.program_1, R.string.programname_number1, R.id.program_31_0),
        Two(ProgramType.Two, R.drawable.ic_program_2, R.drawable.program_2, R.string.programname_number2, R.id.program_32_0),
        Three(ProgramType.Three, R.drawable.ic_program_3, R.drawable.program_3, R.string.programname_number3, R.id.program_33_0),
        Four(ProgramType.Four, R.drawable.ic_program_4, R.drawable.program_4, R.string.programname_number4, R.id.program_34_0),
        Five(ProgramType.Five, R.drawable.ic_program_5, R.drawable.program_5, R.string.programname_number5, R.id.program_35_0),
        Six(ProgramType.Six, R.drawable.ic_program_6, R.drawable.program_5, R.string.programname_number6, R.id.program_36_0),
        Seven(ProgramType.Seven, R.drawable.ic_program_7, R.drawable.program_5, R.string.programname_number7, R.id.program_37_0),
        Eight(ProgramType.Eight, R.drawable.ic_program_8, R.drawable.program_5, R.string.programname_number8, R.id.program_38_0),
        Nine(ProgramType.Nine, R.drawable.ic_program_9, R.drawable.program_5, R.string.programname_number9, R.id.program_39_0),
        ZenPlus1(ProgramType.ZenPlus1, R.drawable.ic_program_zenplus, R.drawable.program_zen1, R.string.programname_zena, R.id.program_50_40),
        ZenPlus2(ProgramType.ZenPlus2, R.drawable.ic_program_zenplus, R.drawable.program_zen2, R.string.programname_zenb, R.id.program_50_41),
        ZenPlus3(ProgramType.ZenPlus3, R.drawable.ic_program_zenplus, R.drawable.program_zen3, R.string.programname_zenc, R.id.program_50_42);


        /**
         * These fields hold resource ids as nullable Integers, null for Unknown, On and Off. The
         * getters hand them out unchanged, so callers that unbox them must avoid those three
         * constants.
         */
        ProgramType category;
        Integer iconRes;
        Integer imageRes;
        Integer titleRes;


        /**
         * Holds an R.id value for every constant except Unknown, whose value is 1.
         */
        int id;

        Program(final ProgramType category, final Integer iconRes, final Integer imageRes, final Integer titleRes,
                final int id) {
            this.category = category;
            this.iconRes = iconRes;
            this.imageRes = imageRes;
            this.titleRes = titleRes;
            this.id = id;

        }

        /**
         * Resolves a program code on its own by fixing the variant to 0.
         */
        public static Program fromCode(final Integer programId) {
            return Program.fromCategory(programId, 0);
        }

        /**
         * Maps the ProgramType returned by fromCodeAndVariant to the constant of the same name,
         * except that BackFocus maps to ReverseFocus. A ProgramType without a case here,
         * ProgramType.Unknown included, falls to the default branch and yields Unknown. A new
         * program therefore needs both a constant and a case, or its icon, title and id lookups
         * all resolve to Unknown.
         */
        public static Program fromCategory(final Integer programId, final Integer typeId) {


            Program p;

            switch(ProgramType.fromCodeAndVariant(programId, typeId)){

                case DEX:
                    p = DEX;
                    break;
                case Universal:
                    p = Universal;
                    break;
                case Quiet:
                    p = Quiet;
                    break;
                case Party:
                    p = Party;
                    break;
                case Urban:
                    p = Urban;
                    break;
                case Transport:
                    p = Transport;
                    break;
                case Music:
                    p = Music;
                    break;
                case Phone:
                    p = Phone;
                    break;
                case Telecoil:
                    p = Telecoil;
                    break;
                case MicrophoneAndTelecoil:
                    p = MicrophoneAndTelecoil;
                    break;
                case LeftFocus:
                    p = LeftFocus;
                    break;
                case RightFocus:
                    p = RightFocus;
                    break;
                case Noise1:
                    p = Noise1;
                    break;
                case FrontFocus:
                    p = FrontFocus;
                    break;
                case BackFocus:
                    p = ReverseFocus;
                    break;
                case Favorite:
                    p = Favorite;
                    break;
                case On:
                    p = On;
                    break;
                case Off:
                    p = Off;
                    break;
                case Zen:
                    p = Zen;
                    break;
                case Normal:
                    p = Normal;
                    break;
                case Master:
                    p = Master;
                    break;
                case Speech:
                    p = Speech;
                    break;
                case Outdoor:
                    p = Outdoor;
                    break;
                case Nature:
                    p = Nature;
                    break;
                case Calm:
                    p = Calm;
                    break;
                case Relaxation:
                    p = Relaxation;
                    break;
                case Comfort:
                    p = Comfort;
                    break;
                case Work:
                    p = Work;
                    break;
                case Classroom:
                    p = Classroom;
                    break;
                case Restaurant:
                    p = Restaurant;
                    break;
                case Cafeteria:
                    p = Cafeteria;
                    break;
                case Sport:
                    p = Sport;
                    break;
                case TV:
                    p = TV;
                    break;
                case Noise:
                    p = Noise;
                    break;
                case Crowd:
                    p = Crowd;
                    break;
                case Concert:
                    p = Concert;
                    break;
                case Traffic:
                    p = Traffic;
                    break;
                case One:
                    p = One;
                    break;
                case Two:
                    p = Two;
                    break;
                case Three:
                    p = Three;
                    break;
                case Four:
                    p = Four;
                    break;
                case Five:
                    p = Five;
                    break;
                case Six:
                    p = Six;
                    break;
                case Seven:
                    p = Seven;
                    break;
                case Eight:
                    p = Eight;
                    break;
                case Nine:
                    p = Nine;
                    break;
                case ZenPlus1:
                    p = ZenPlus1;
                    break;
                case ZenPlus2:
                    p = ZenPlus2;
                    break;
                case ZenPlus3:
                    p = ZenPlus3;
                    break;
                default:
                    p = Unknown;

            }
            return p;
        }

        public Integer getIconRes() {
            return iconRes;
        }



        public Integer getImageRes() {
            return imageRes;
        }

        public Integer getTitleRes() {
            return titleRes;
        }

        public int getId() {
            return id;
        }

    }

}
