/*
 * Holds direct references to the PIN screen's views, found once by id under the root: four pin
 * indicators, ten digit buttons and a delete button. Callers get an instance from bind and read
 * the public final fields; nothing here sets listeners or text.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.Button;

import com.lanletia.R;

public class ActivityPinBinding extends PlainBinding {
    /**
     * Typed only as View, so any kind of view the layout uses fits. findViewById returns null for
     * an id the layout lacks.
     */
    public final View pin1, pin2, pin3, pin4;
    public final Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnDelete;

    private ActivityPinBinding(View root) {
        super(root);
        pin1 = root.findViewById(R.id.pin1);
        pin2 = root.findViewById(R.id.pin2);
        pin3 = root.findViewById(R.id.pin3);
        pin4 = root.findViewById(R.id.pin4);
        btn0 = root.findViewById(R.id.btn_0);
        btn1 = root.findViewById(R.id.btn_1);
        btn2 = root.findViewById(R.id.btn_2);
        btn3 = root.findViewById(R.id.btn_3);
        btn4 = root.findViewById(R.id.btn_4);
        btn5 = root.findViewById(R.id.btn_5);
        btn6 = root.findViewById(R.id.btn_6);
        btn7 = root.findViewById(R.id.btn_7);
        btn8 = root.findViewById(R.id.btn_8);
        btn9 = root.findViewById(R.id.btn_9);
        btnDelete = root.findViewById(R.id.btn_delete);
    }

    public static ActivityPinBinding bind(View view) {
        return new ActivityPinBinding(view);
    }
}
