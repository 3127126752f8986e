/*
 * A ConstraintLayout subclass whose onDraw has an empty body, so its own drawing step paints
 * nothing; the three constructors only pass their arguments to the superclass.
 */
package com.melrobex.sencorhealth.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class CurvedTextView extends ConstraintLayout {
    public CurvedTextView(Context context) {
        super(context);
    }

    public CurvedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurvedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}
