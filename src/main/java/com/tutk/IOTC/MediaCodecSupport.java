package com.tutk.IOTC;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Asks the platform's codec list what its hardware decoders can do.
 */
public class MediaCodecSupport {

    /**
     * The largest picture, as "WIDTHxHEIGHT", that a decoder of this mime type accepts, or null
     * when no decoder handles the type.
     */
    public static String getMaxResolution(String mimeType) {
        int bestWidth = 0;
        int bestHeight = 0;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
                if (video != null) {
                    int width = video.getSupportedWidths().getUpper();
                    int height = video.getSupportedHeights().getUpper();
                    if ((long) width * height > (long) bestWidth * bestHeight) {
                        bestWidth = width;
                        bestHeight = height;
                    }
                }
            }
        }
        return bestWidth > 0 ? bestWidth + "x" + bestHeight : null;
    }
}
