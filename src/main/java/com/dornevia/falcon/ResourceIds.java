package com.dornevia.falcon;

/**
 * Resource ids that code reads through a name of its own rather than through R.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class Styleable {

        /**
         * The attributes of a volume meter bar in layout XML; index 1 is the initial volume and
         * index 2 the maximum volume.
         */
        public static final int[] VolumeMeterBarColors = R.styleable.VolumeMeterBarColors;

        private Styleable() {
        }
    }
}
