/*
 * A compound view that inflates a layout holding an icon, a text label and a reminder badge, and
 * switches between two icons and two text colors based on a checked flag. The constructors that
 * take attributes call init first, so the child views exist, and then setAttrs fills the label,
 * the icon pair, the color pair, the text size and a type code. setChecked and setImgRes then
 * index the two-element arrays stored here: index 0 is the unchecked state and index 1 is the
 * checked state.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class NavigButton extends LinearLayout {

    TextView text;
    ImageView img, remind;
    View view;

    int[] res;
    Context context;

    boolean checked;
    int[] resColor;

    public NavigButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigButton,defStyleAttr,0);

        setAttrs(typedArray);
    }

    public NavigButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigButton,0,0);

        setAttrs(typedArray);
    }

    int type;


    /**
     * Attributes are read by index: 3 is the label, 1 and 2 are the unchecked and checked icons, 4
     * and 5 are the unchecked and checked colors, 6 is the type (default 1), and 0 is the text
     * size.
     */
    private void setAttrs(TypedArray typedArray) {

        setText(typedArray.getString(3));

        int[] imgRes = {
                typedArray.getResourceId(1, 0),
                typedArray.getResourceId(2, 0)
        };

        setImgRes(imgRes);

        resColor = new int[]{
                typedArray.getColor(4,0),
                typedArray.getColor(5,0)
        };

        type = typedArray.getInt(6,1);

        text.setTextColor(checked?resColor[1]:resColor[0]);

        // getDimension returns pixels, so a set size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it twice. A missing attribute gives 0, and the plain setTextSize(12) call treats
        // 12 as scaled sp.
        float size = typedArray.getDimension(0, 0);
        if (size == 0)
            text.setTextSize(12);
        else
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);

        //根据传入type进行判断
        if (type == 0){
            // Only type 0 hides the label. Any other value leaves it visible.
            text.setVisibility(GONE);
        }
    }

    public NavigButton(Context context) {
        super(context);
        init(context);

    }

    private void init(Context context){
        this.context = context;
        checked = false;
        // The layout is inflated with no parent and then added at full width and wrapped height.
        // The findViewById calls below search this added child.
        view = View.inflate(context, R.layout.view_navig_button, null);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        img = (ImageView) findViewById(R.id.img);
        remind = (ImageView) findViewById(R.id.remind);
        text = (TextView) findViewById(R.id.text);

    }

    public void showNews(boolean show) {
        remind.setVisibility(show?VISIBLE:GONE);
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {

        this.checked = checked;
        // The icon is swapped only when a second resource exists. The text color is swapped on
        // every call.
        if (res.length >1 ){

            img.setImageResource(checked ? res[1]:res[0]);
        }

        text.setTextColor(checked?resColor[1]:resColor[0]);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setText(String textS) {
        text.setText(textS);
    }

    public void hideText(){
        text.setVisibility(GONE);
    }

    /**
     * When checked is true, the array needs an index 1; otherwise index 0 is used.
     */
    public void setImgRes(int[] res) {
        this.res = res;
        img.setImageResource(checked ? res[1]:res[0]);
    }
}
