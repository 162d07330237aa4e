/*
 * Applies one fixed Typeface to a span of text when the text is both drawn and measured, so the
 * text is sized with the same font it is drawn in.
 */
package com.beldetec.helper;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws its text with a given Typeface, such as one loaded from the assets,
 * instead of looking a font family up by name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        // The family name goes to TypefaceSpan but plays no part here, because both update methods
        // replace the paint's typeface with the stored one.
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }

    /**
     * Only the typeface is replaced; the paint's other settings stay as they were.
     */
    private void applyTypeface(Paint paint) {
        paint.setTypeface(typeface);
    }
}
