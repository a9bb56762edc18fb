/*
 * A view for one placed mark on the homework page: either a right or error sign image, or a stamp
 * image, plus delete and box overlays. Touch handling separates a long press, which reveals the
 * delete icon, from a tap. A tap either deletes this right sign through the activity or places a
 * new sign at the tapped point. The remaining fields are plain data (id, pid, type, position, file
 * name, index) kept with the view for the activity.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.CmdsUtils;

public class ImageViewSign extends RelativeLayout {

    /**
     * Values for setImageSrc and signType; any value other than RIGHT_IMAGE shows the error image.
     */
    public static final int RIGHT_IMAGE = 0;
    public static final int ERROR_IMAGE = 1;
    ImageView signImage;
    RelativeLayout signLayout;
    float xDown;
    float yDown;
    /**
     * Starts true, so a fresh sign behaves as if its delete icon were showing until
     * dismissDeleteIcon is called.
     */
    public boolean deleteIconVisible = true;
    ImageView deleteImage;
    ImageView boxImage;
    private boolean isMove;
    private String fileName;
    private String myId;
    private int pid;
    private int type;
    private int xPosition;
    private int yPosition;
    private CheckHomeWorkActivity mActivity;
    private int index=10;
    /**
     * -1 means no sign tool chosen yet. clickOnSignImage keeps the last chosen value when neither
     * tool is checked.
     */
    int signType=-1;

    /**
     * Only this constructor binds mActivity, which the touch handling relies on; the XML
     * constructors leave it null.
     */
    public ImageViewSign(Context context) {
        super(context);

        mActivity=(CheckHomeWorkActivity) context;
        initView(context);
    }

    public ImageViewSign(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewSign);
        //释放资源
        a.recycle();
        initView(context);
    }

    public ImageViewSign(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    ImageView imageSeal;
    public void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.delete_sign_layout, this);
        signImage = (ImageView) view.findViewById(R.id.image_sign);
        imageSeal=(ImageView) view.findViewById(R.id.seal_image);
        deleteImage = (ImageView) view.findViewById(R.id.delete);
        boxImage = (ImageView) view.findViewById(R.id.box);
        // Searches this view, which already holds the inflated layout, so it finds the same child
        // the inflated root would.
        signLayout=(RelativeLayout)findViewById(R.id.sign_right_layout);
    }

    /**
     * Shows the sign layout and hides the stamp image; the two displays are mutually exclusive, as
     * in setSealImage.
     */
    public void setImageSrc(int type) {
        imageSeal.setVisibility(GONE);
        signLayout.setVisibility(VISIBLE);
        if (type== RIGHT_IMAGE) {
            signImage.setImageResource(R.drawable.right_sign);
        } else {
            signImage.setImageResource(R.drawable.error_sign);
        }
    }

    public void setSealImage(int img){
        signLayout.setVisibility(GONE);
        imageSeal.setVisibility(VISIBLE);
        imageSeal.setImageResource(img);
    }

    public void showDeleteIcon() {
        deleteIconVisible = true;
        deleteImage.setVisibility(VISIBLE);
        boxImage.setVisibility(VISIBLE);
    }

    public void dismissDeleteIcon() {
        deleteIconVisible = false;
        deleteImage.setVisibility(INVISIBLE);
        boxImage.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getX();
                yDown = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The long-press test uses the whole gesture, from ACTION_DOWN to this ACTION_UP,
                // with a 500 ms minimum. It takes priority over delete and tap.
                if (isLongPressed(xDown, yDown, event.getX(), event.getY(), event.getDownTime(), event.getEventTime(), 500)) {//长按
                    showDeleteIcon();
                } else if (deleteIconVisible) {
                    // Only signs whose type equals CmdsUtils.RIGHT_CMDS are deleted on tap. Other
                    // types do nothing while the delete icon is visible.
                    if (getType() == CmdsUtils.RIGHT_CMDS) {
                        mActivity.deleteRightSign(getmyId());
                    }
                } else {
                    clickOnSignImage(event);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Places a new sign from a tap that lands on an existing sign, using the activity's right and
     * error toggles to choose the kind; the right toggle wins if both are checked.
     */
    private void clickOnSignImage(MotionEvent event){
        if(mActivity.rightSignBg.getChecked()){
            signType=ImageViewSign.RIGHT_IMAGE;
        }else if(mActivity.errorSignBg.getChecked()){
            signType=ImageViewSign.ERROR_IMAGE;
        }
        if(signType==ImageViewSign.RIGHT_IMAGE||signType==ImageViewSign.ERROR_IMAGE){
            // Adds the view's offset in its parent to the local touch point, turning it into
            // canvas coordinates like those ImageLayer uses.
            float rx=getX()+event.getX();
            float ry=getY()+event.getY();
            // 当x轴加上痕迹宽度大于画布宽度时，将X轴减去痕迹宽度一半，表示将痕迹尽可能不超过画布
            int currentWH[]=mActivity.getCurrentWH();
            // Same edge handling as ImageLayer. Example: canvas height 800, sign height 60, ry 780
            // gives 840 > 800, so ry becomes 770.
            if((rx+mActivity.signLayoutWidth)>currentWH[0]){
                rx=currentWH[0]-mActivity.signLayoutWidth/2;
            }
            if((ry+mActivity.signLayoutHeight)>currentWH[1]){
                ry=currentWH[1]-mActivity.signLayoutHeight/2;
            }
            mActivity.addSign((int)rx,(int)ry,signType,true);
        }
    }

    /**
     * 左右、上下移动都不超过10像素，且按下时间不少于longPressTime毫秒算长按。
     */
    private boolean isLongPressed(float lastX, float lastY, float thisX, float thisY, long lastDownTime, long thisEventTime, long longPressTime) {
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        long intervalTime = thisEventTime - lastDownTime;
        // Example: down at (100,100) and up at (105,108) after 600 ms gives a long press, while
        // the same move after 400 ms, or a 12px drift, does not.
        if (offsetX <= 10 && offsetY <= 10 && intervalTime >= longPressTime) {
            return true;
        }
        return false;
    }

    public boolean isMove() {
        return isMove;
    }

    public void setMove(boolean move) {
        isMove = move;
    }

    public String getmyId() {
        return myId;
    }

    public void setmyId(String myId) {
        this.myId = myId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getxPosition() {
        return xPosition;
    }

    public void setxPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public int getyPosition() {
        return yPosition;
    }

    public void setyPosition(int yPosition) {
        this.yPosition = yPosition;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getIndex() {
        return index;
    }

    /**
     * index defaults to 10 until set.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
