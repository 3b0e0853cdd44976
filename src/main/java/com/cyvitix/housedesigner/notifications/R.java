package com.cyvitix.housedesigner.notifications;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int notification_large_icon = 2130968612;
        public static int notification_small_icon = 2130968614;
    }
}
