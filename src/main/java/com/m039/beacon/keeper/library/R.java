package com.m039.beacon.keeper.library;

public final class R {

    public static final class string {
        public static final int beacon_entity__distance__far = 2131230913;
        public static final int beacon_entity__distance__immediate = 2131230914;
        public static final int beacon_entity__distance__near = 2131230915;
        public static final int beacon_keeper__pref_key__beacon_ttl_ms = 2131230916;
        public static final int beacon_keeper__pref_key__idle_time_ms = 2131230917;
        public static final int beacon_keeper__pref_key__scanning_time_ms = 2131230918;
    }

    public static final class integer {
        public static final int beacon_keeper__beacon_ttl_ms_default = 2131427349;
        public static final int beacon_keeper__idle_time_ms_default = 2131427350;
        public static final int beacon_keeper__scanning_time_ms_default = 2131427351;
    }
}
