package com.epson.mtgolf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;
import org.robolectric.shadows.ShadowNativeBitmapRegionDecoder;

/**
 * Robolectric's legacy-graphics BitmapRegionDecoder, which takes null options as Android does
 * (the legacy shadow dereferences them). With native graphics Robolectric's native decoder is
 * kept. Registered by shadows= in src/test/resources/robolectric.properties.
 */
@Implements(value = BitmapRegionDecoder.class, shadowPicker = ShadowRegionDecoder.Picker.class)
public class ShadowRegionDecoder extends ShadowBitmapRegionDecoder {

    @Implementation
    @Override
    protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        return super.decodeRegion(rect, options != null ? options : new BitmapFactory.Options());
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowRegionDecoder.class, ShadowNativeBitmapRegionDecoder.class);
        }
    }
}
