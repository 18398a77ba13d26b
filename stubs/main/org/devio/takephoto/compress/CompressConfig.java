/* Stand-in for TakePhoto (org.devio.takephoto), not served by any registry: only the members this app
   uses, written from its callers (the app's TakePhotoFragment). */
package org.devio.takephoto.compress;

/**
 * How picked pictures are compressed; the default makes a smaller JPEG of each.
 */
public class CompressConfig {

    private CompressConfig() {
    }

    public static CompressConfig ofDefaultConfig() {
        // Carries no settings in this stub; TakePhoto's default config holds size and pixel limits
        // for compression.
        return new CompressConfig();
    }
}
