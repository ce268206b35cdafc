package com.dornevia.falcon.d.program;

/**
 * Type of a program as the hearing aid stores it: a code (SmartSpeakA) and a variant
 * (SmartSpeakB). The type decides the name, icon and image of a program (focus.ProgramResources).
 */
public enum ProgramType {
    Unknown(0, 0),
    DEX(42, 0),
    Universal(43, 0),
    Quiet(44, 0),
    Party(45, 0),
    Urban(46, 0),
    Transport(47, 0),
    Music(48, 0),
    Phone(49, 0),
    Zen(50, 0),
    Telecoil(51, 0),
    MicrophoneAndTelecoil(52, 0),
    LeftFocus(53, 0),
    RightFocus(54, 0),
    Noise1(55, 0),
    Favorite(56, 0),
    On(57, 0),
    Off(58, 0),
    Normal(64, 0),
    Master(65, 0),
    Speech(66, 0),
    Outdoor(67, 0),
    Nature(68, 0),
    Calm(69, 0),
    Relaxation(70, 0),
    Comfort(71, 0),
    Work(72, 0),
    Classroom(73, 0),
    Restaurant(74, 0),
    Cafeteria(75, 0),
    Sport(76, 0),
    TV(77, 0),
    Noise(78, 0),
    Crowd(79, 0),
    Concert(80, 0),
    Traffic(81, 0),
    FrontFocus(82, 0),
    BackFocus(83, 0),
    One(31, 0),
    Two(32, 0),
    Three(33, 0),
    Four(34, 0),
    Five(35, 0),
    Six(36, 0),
    Seven(37, 0),
    Eight(38, 0),
    Nine(39, 0),
    ZenPlus1(50, 40),
    ZenPlus2(50, 41),
    ZenPlus3(50, 42);

    private final int code;
    private final int variant;

    ProgramType(int code, int variant) {
        this.code = code;
        this.variant = variant;
    }

    public int getCode() {
        return code;
    }

    public int getVariant() {
        return variant;
    }

    /**
     * A variant that no type of the code has (a personal program's number) gives the code's
     * plain type; an unknown code, or null, gives Unknown.
     */
    public static ProgramType fromCodeAndVariant(Integer code, Integer variant) {
        ProgramType plain = Unknown;
        if (code == null) {
            return plain;
        }
        for (ProgramType type : values()) {
            if (type.code == code) {
                if (variant != null && type.variant == variant) {
                    return type;
                }
                if (type.variant == 0 && plain == Unknown) {
                    plain = type;
                }
            }
        }
        return plain;
    }
}
