/** Stand-in for Megvii's FaceIDDataStruct: the images of a liveness run, by key ("image_env", "image_best"). */
package com.megvii.livenessdetection.bean;

import java.util.HashMap;
import java.util.Map;

public class FaceIDDataStruct {
    public Map<String, byte[]> images = new HashMap<String, byte[]>();
}
