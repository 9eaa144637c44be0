package com.evrovan.nearbylive.data.utils;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.Date;

public class PrettyTimeHelper {
    /**
     * Relative time such as "5 minutes ago", in the device language.
     */
    public static String format(Date date) {
        return new PrettyTime().format(date);
    }
}
