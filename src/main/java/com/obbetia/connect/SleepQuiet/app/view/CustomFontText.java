/*
 * A TextView whose typeface comes from the integer fontType attribute in layout XML: the two
 * attribute-taking constructors read it (falling back to DEFAULT) and pass it to setTypeface(int),
 * which maps it through getTypeface to a font loaded from the app's assets.
 */
package com.obbetia.connect.SleepQuiet.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;

public class CustomFontText extends TextView {
    /**
     * These codes are matched against the fontType attribute. BOLD, NUMBER and NORMAL each select
     * a font file, while DEFAULT or any other value makes getTypeface return null.
     */
    public final int BOLD = 1;
    public final int NUMBER = 2;
    public final int NORMAL = 3;
    public final int DEFAULT = 0;
    Context context;

    /**
     * When the view is built in code this way, no font is applied and the context field stays
     * unset.
     */
    public CustomFontText(Context context) {
        super(context);
    }

    public CustomFontText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontText);
        setTypeface(a.getInt(R.styleable.CustomFontText_fontType, DEFAULT));
        a.recycle();
    }

    public CustomFontText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontText);
        setTypeface(a.getInt(R.styleable.CustomFontText_fontType, DEFAULT));
        a.recycle();
    }

    public void setTypeface(int type) {
        super.setTypeface(getTypeface(type));
    }

    /**
     * Each call loads the font file anew with createFromAsset, using getContext() rather than the
     * context field.
     */
    public Typeface getTypeface(int type) {
        if (type == BOLD) {
            return Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTPro-Md.otf");
        }
        if (type == NUMBER) {
            return Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTPro-Th.otf");
        }
        if (type == NORMAL) {
            return Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");
        }
        return null;
    }
}
