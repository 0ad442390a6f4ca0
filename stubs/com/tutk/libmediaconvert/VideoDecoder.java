/* Stand-in for the SDK's native libmediaconvert video decoder; the app only creates one. */
package com.tutk.libmediaconvert;

public class VideoDecoder {
}
