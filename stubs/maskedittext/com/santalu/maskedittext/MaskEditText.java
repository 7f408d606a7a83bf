/*
 * Stand-in for the third-party widget com.santalu.maskedittext.MaskEditText, which no registry
 * here serves. Written from the app's own calls: an EditText whose mask comes from the
 * app:met_mask attribute ('#' takes one digit, any other character is a literal). Text that is
 * set or typed is put into the mask at once; getRawText() gives the digits without the literals.
 */
package com.santalu.maskedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskEditText extends AppCompatEditText {

    private String mask;
    private boolean formatting;

    public MaskEditText(Context context) {
        this(context, null);
    }

    public MaskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int maskAttr = context.getResources().getIdentifier("met_mask", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{maskAttr});
        mask = a.getString(0);
        a.recycle();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || mask == null) return;
                String formatted = format(digits(s));
                if (!formatted.contentEquals(s)) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    public String getRawText() {
        Editable text = getText();
        if (text == null) return "";
        return mask == null ? text.toString() : digits(text);
    }

    private static String digits(CharSequence s) {
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) raw.append(s.charAt(i));
        }
        return raw.toString();
    }

    private String format(String raw) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < raw.length(); i++) {
            out.append(mask.charAt(i) == '#' ? raw.charAt(next++) : mask.charAt(i));
        }
        return out.toString();
    }
}
