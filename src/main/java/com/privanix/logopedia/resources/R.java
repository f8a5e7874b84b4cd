package com.privanix.logopedia.resources;

public final class R {
    private R() {}

    public static final class style {
        public static final int CustomActivityTheme = 0x7f0f00a2;
        public static final int CustomDatePickerDialog = 0x7f0f00a3;
        public static final int MySpinnerDatePicker = 0x7f0f00a4;

        private style() {}
    }
}
