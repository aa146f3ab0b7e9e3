// Stand-in for the FaceUnity SDK's paths (the SDK is not served): filter images and the camera
// folder on external storage. FILTER_PATH ends with a separator because callers append file names.
package com.faceunity.utils;

import android.os.Environment;

import java.io.File;

public class Constant {
    public static final String FILTER_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/CelebrityCam/filter/";
    public static final String cameraFilePath =
            new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera").getAbsolutePath();
}
