package org.achartengine.achartengine;

/**
 * Wrapper class for the android resource files. resources are generated during build, this is an
 * inner class of the application
 * 
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020092;
    }
    public static final class string {
        public static final int app_name=0x7f09000f;
    }
    public static final class style {
        /** Base application theme. */
        public static final int AppBaseTheme=0x7f0a0059;
        /** Application theme. */
        public static final int AppTheme=0x7f0a005a;
    }
}
