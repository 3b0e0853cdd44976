package com.cyvitix.playgames;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_id = 2131361798;
    }
}
