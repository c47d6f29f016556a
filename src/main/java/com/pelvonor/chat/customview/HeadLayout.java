/*
 * Builds a title bar from a layout resource and styles it from XML attributes: colours, text
 * sizes, which back and right icons and texts are visible, the title text, a bold title, the
 * background and a divider line. initView caches the child views, then the attribute constructor
 * reads the HeadLayout styleable in init and applies it to those views. Public setters let callers
 * attach click listeners or toggle the right-side views later. Only the constructor that receives
 * an AttributeSet applies styling; one built from a Context alone keeps whatever the layout
 * resource defines.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lihang.R;
import com.pelvonor.chat.modules.chatroom.widget.CustomBaseViewRelative;

public class HeadLayout extends CustomBaseViewRelative {

    private TextView textView_back,textView_title,textView_right;
    private ImageView imageView_back,imageView_right;
    private View line_view;

    /**
     * The layout returned here must contain every id that initView, init and the click setters
     * look up.
     */
    @Override
    protected int getLayoutId() {
        return com.laolaiyue.dating.R.layout.layout_head;
    }

    @Override
    protected void initView() {
        // init dereferences every field set here, so this must have run before init; a missing id
        // leaves a null field, and init then throws.
        textView_title = (TextView)findViewById(R.id.title);
        textView_back = (TextView)findViewById(com.laolaiyue.dating.R.id.top_left_back_text);
        textView_right = (TextView)findViewById(com.laolaiyue.dating.R.id.top_right_text);
        imageView_back = (ImageView)findViewById(com.laolaiyue.dating.R.id.top_left_back_img);
        imageView_right = (ImageView)findViewById(com.laolaiyue.dating.R.id.top_right_img);
        line_view = findViewById(com.laolaiyue.dating.R.id.head_line);
    }

    public HeadLayout(Context context) {
        super(context);
    }

    public HeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        // Attributes are read by their index in the HeadLayout styleable
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.laolaiyue.dating.R.styleable.HeadLayout);
        // Background, title and divider colours fall back to resource colours. The right and back
        // text colours below fall back to the resolved title colour, so setting only the title
        // colour recolours all three texts.
        int headback = a.getColor(0,getContext().getResources().getColor(com.laolaiyue.dating.R.color.transparent));
        int titleColor = a.getColor(5,getContext().getResources().getColor(com.laolaiyue.dating.R.color.black3));
        int lineColor = a.getColor(3,getContext().getResources().getColor(com.laolaiyue.dating.R.color.windowBackground));
        int rightColor = a.getColor(7,titleColor);
        int backTextColor = a.getColor(6,titleColor);
        // The fallback of 14 is raw pixels, since the sizes are applied with COMPLEX_UNIT_PX; this
        // size also becomes the title size and the default for the back and right texts.
        float defaultSize = a.getDimension(12,14);
        float backTextSize = a.getDimension(10,defaultSize);
        float rightTextSize = a.getDimension(11,defaultSize);



        // Unless the XML says otherwise, the right icon and right text start hidden, and the back
        // icon, back text and divider start shown.
        boolean isrighttextVisible = a.getBoolean(18,false);
        boolean isRightVisible = a.getBoolean(17,false);
        boolean isbackVisible = a.getBoolean(15,true);
        boolean isbacktextVisible = a.getBoolean(16,true);
        boolean isBold = a.getBoolean(14,false);
        boolean isLineVisible = a.getBoolean(4,true);
        int backdrawableRes = a.getResourceId(1, com.laolaiyue.dating.R.drawable.icon_back_hei);
        int rightdrawableRes = a.getResourceId(2,com.laolaiyue.dating.R.drawable.nav_btn_more);


        imageView_back.setImageDrawable(getContext().getResources().getDrawable(backdrawableRes));
        imageView_right.setImageDrawable(getContext().getResources().getDrawable(rightdrawableRes));

        String title = a.getString(13);
        String backTitle = a.getString(8);
        // The right text is read only when it is visible, so a hidden right text keeps the
        // layout's own text.
        if (isrighttextVisible){
            String rightTitle = a.getString(9);
            textView_right.setText(rightTitle);
        }

        textView_title.setText(title);
        textView_back.setText(backTitle);

        textView_back.setVisibility(isbacktextVisible?VISIBLE:GONE);
        imageView_back.setVisibility(isbackVisible?VISIBLE:GONE);
        imageView_right.setVisibility(isRightVisible?VISIBLE:GONE);
        textView_right.setVisibility(isrighttextVisible?VISIBLE:GONE);

        textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultSize);
        textView_right.setTextSize(TypedValue.COMPLEX_UNIT_PX,rightTextSize);
        textView_back.setTextSize(TypedValue.COMPLEX_UNIT_PX,backTextSize);

        textView_title.setTextColor(titleColor);
        textView_right.setTextColor(rightColor);
        textView_back.setTextColor(backTextColor);
        // Fake bold thickens the strokes drawn by the title's paint without needing a bold
        // typeface; when the flag is false the paint is left untouched.
        if (isBold){
            textView_title.getPaint().setFakeBoldText(true);
        }

        // The header background goes on the floatTop container, not on this view itself.
        findViewById(com.laolaiyue.dating.R.id.floatTop).setBackgroundColor(headback);
        line_view.setBackgroundColor(lineColor);
        line_view.setVisibility(isLineVisible?VISIBLE:GONE);
        // Every attribute read happens above, since a recycled TypedArray must not be read again.
        a.recycle();

    }


    /**
     * The back and right buttons are looked up by id on each call rather than cached, and each
     * call replaces the previous listener.
     */
    public void setBackClickListner(OnClickListener listner){
        findViewById(com.laolaiyue.dating.R.id.backBtn).setOnClickListener(listner);
    }

    public void setRightClickListner(OnClickListener listner){
        findViewById(com.laolaiyue.dating.R.id.rightBtn).setOnClickListener(listner);
    }

    /**
     * Unlike setRightClickListner, this and the image variant attach directly to the cached right
     * text and right image views.
     */
    public void setRightTextClickListner(OnClickListener listner){
        textView_right.setOnClickListener(listner);
    }
    public void setRightImgClickListner(OnClickListener listner){
        imageView_right.setOnClickListener(listner);
    }
    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, overriding what init set from the attributes.
     */
    public void setRightImgVisibility(int visible){
        imageView_right.setVisibility(visible);
    }
    public void setRightTxtVisibility(int visible){
        textView_right.setVisibility(visible);
    }

    public TextView getRightTxtView(){
        return textView_right;
    }

    public TextView getTextView_title() {
        return textView_title;
    }

    public ImageView getImageView_back() {
        return imageView_back;
    }
}
