package com.dornevia.falcon.d.program;

/**
 * Fixed program keys of the hearing aid (8..31, see DeviceProgram.isProgramKeyInRange): the four
 * directional focus programs and the streamed (DEX) inputs. Every other key, such as a fitted
 * program (0..7) or a personal one (128 and up), is Unknown.
 */
public enum ProgramId {
    Unknown(-1, ProgramType.Unknown),
    FrontFocus(12, ProgramType.FrontFocus),
    LeftFocus(13, ProgramType.LeftFocus),
    RightFocus(14, ProgramType.RightFocus),
    BackFocus(15, ProgramType.BackFocus),
    LineInMusic(16, ProgramType.DEX),
    MusicMFi(17, ProgramType.DEX),
    PhoneDex(18, ProgramType.DEX),
    TVStereo(19, ProgramType.DEX),
    TVMono(20, ProgramType.DEX),
    LineInSpeec(21, ProgramType.DEX),
    Tele(22, ProgramType.DEX),
    FM(23, ProgramType.DEX);

    private final int code;
    private final ProgramType type;

    ProgramId(int code, ProgramType type) {
        this.code = code;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public ProgramType getType() {
        return type;
    }

    public boolean isFocus() {
        return this == FrontFocus || this == LeftFocus || this == RightFocus || this == BackFocus;
    }

    public boolean isDex() {
        return type == ProgramType.DEX;
    }

    /**
     * @return the id with the given program key, never null: Unknown for any other key
     */
    public static ProgramId fromCode(int code) {
        for (ProgramId id : values()) {
            if (id.code == code) {
                return id;
            }
        }
        return Unknown;
    }
}
