package com.dornevia.falcon.d.mode;

/**
 * Kind of a hearing aid program, derived from its program template. DeviceProgram parcels the
 * ordinal.
 */
public enum ProgramMode {
    Standard,
    MT,
    Zen;

    private static final int TEMPLATE_ZEN = 38;
    private static final int TEMPLATE_MT = 53;

    /**
     * @param template the program template; -1 means none
     * @return Zen or MT for their templates, Standard for any other template, null for none
     */
    public static ProgramMode fromCode(int template) {
        if (template == TEMPLATE_ZEN) {
            return Zen;
        }
        if (template == TEMPLATE_MT) {
            return MT;
        }
        return template < 0 ? null : Standard;
    }
}
