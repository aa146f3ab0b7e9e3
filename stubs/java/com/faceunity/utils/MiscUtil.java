// Stand-in for the FaceUnity SDK's misc helpers (the SDK is not served): a sortable time stamp.
package com.faceunity.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MiscUtil {
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }
}
