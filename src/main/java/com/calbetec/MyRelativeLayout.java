/*
 * Builds a five-piece direction pad (up, down, left, right and centre) as a centred inner layout
 * and turns presses on it into repeated device command frames. initLayout sizes each piece from
 * its focused bitmap, overlaps the pieces by a scaled amount and wires one touch listener to all
 * five. A press picks a command byte from the view id and starts a thread that sends getNewCmdData
 * frames every 10 ms until release clears longClicked. With WJDApp.isNet the frames go through
 * XlwDevice by MAC with a rising speed byte; otherwise they go over XlwUdp to the device IP.
 * onLayout shrinks the pad to fit when the parent is smaller.
 */
package com.calbetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xlwtech.util.XlwDevice;

public class MyRelativeLayout extends RelativeLayout {

    private int mDefouseW = 650;
    private int mDefouseH = 651;

    private RelativeLayout mBodyRelativeLayout;

    private ImageView mImageViewUp;
    private ImageView mImageViewMid;
    private ImageView mImageViewDown;
    private ImageView mImageViewLeft;
    private ImageView mImageViewRight;

    /**
     * Command byte of the piece pressed last. It is written on the UI thread in ACTION_DOWN and
     * read by the sender thread and by ACTION_UP.
     */
    private byte mCmdByte;

    /**
     * Loop flag for the sender thread. ACTION_UP or ACTION_CANCEL clears it, and the thread stops
     * after its current iteration.
     */
    private volatile boolean longClicked = false;
    /**
     * Overlap between pieces, 84 by 83 pixels times mScale, taken off the summed body size so the
     * arms overlap the centre.
     */
    private float mSpaceH = 0;
    private float mSpaceW = 0;

    /**
     * Size of the inner body layout: the three pieces across or down, minus the overlap, later
     * reduced by onLayout.
     */
    private float mBodyW;
    private float mBodyH;

    private RelativeLayout.LayoutParams mBodyLayoutParams;

    /**
     * Per-piece layout params; initLayout sets their width and height from the focused bitmaps,
     * and SetZoomBitMap then scales them in place.
     */
    private LayoutParams mLayoutParamsUp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private LayoutParams mLayoutParamsMid = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private LayoutParams mLayoutParamsDown = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private LayoutParams mLayoutParamsLeft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private LayoutParams mLayoutParamsRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


    private float mScale;


    /**
     * Every constructor builds the pad through initLayout, so the inner views exist before the
     * first layout.
     */
    public MyRelativeLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);

    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Builds the pad once per call; calling it again would add a second inner layout to this view.
     */
    public void initLayout(Context context) {
        mBodyRelativeLayout = new RelativeLayout(context);

        mImageViewUp = new ImageView(mBodyRelativeLayout.getContext());
        mImageViewMid = new ImageView(mBodyRelativeLayout.getContext());
        mImageViewDown = new ImageView(mBodyRelativeLayout.getContext());
        mImageViewLeft = new ImageView(mBodyRelativeLayout.getContext());
        mImageViewRight = new ImageView(mBodyRelativeLayout.getContext());

        // Fixed ids let the shared touch listener tell the five pieces apart.
        mImageViewUp.setId(10001);
        mImageViewMid.setId(10002);
        mImageViewDown.setId(10003);
        mImageViewLeft.setId(10004);
        mImageViewRight.setId(10005);

        mImageViewUp.setImageResource(R.drawable.mainup_normal);
        mImageViewMid.setImageResource(R.drawable.mainmid_normal);
        mImageViewDown.setImageResource(R.drawable.maindown_normal);
        mImageViewLeft.setImageResource(R.drawable.mainleft_normal);
        mImageViewRight.setImageResource(R.drawable.mainright_normal);


        // The focused images are decoded only for their sizes; the normal images shown at rest
        // take the same layout sizes.
        Bitmap bM = BitmapFactory.decodeResource(this.getResources(), R.drawable.mainmid_fouse);
        Bitmap bU = BitmapFactory.decodeResource(this.getResources(), R.drawable.mainup_fouse);
        Bitmap bD = BitmapFactory.decodeResource(this.getResources(), R.drawable.maindown_fouse);
        Bitmap bL = BitmapFactory.decodeResource(this.getResources(), R.drawable.mainleft_fouse);
        Bitmap bR = BitmapFactory.decodeResource(this.getResources(), R.drawable.mainright_fouse);

        // Scale relative to a 256-pixel-wide mid image. For example, a 512-pixel mid image gives
        // mScale 2.0 and overlaps of 168 by 166.
        mScale = bM.getWidth() / 256.0f;

        // Example at mScale 1 with a 256-wide centre and 100-wide side arms: 256 + 100 + 100 =
        // 456, and subtracting the 84 overlap gives a body 372 wide.
        mBodyW = bM.getWidth() + bL.getWidth() + bR.getWidth();
        mBodyH = bM.getHeight() + bU.getHeight() + bD.getHeight();

        mSpaceW = mScale * 84;
        mSpaceH = mScale * 83;

        mBodyW = mBodyW - mSpaceW;
        mBodyH = mBodyH - mSpaceH;


        // The centre sits in the middle and each arm against its own edge, centred on the other
        // axis, so the overlap pulls the arms over the centre's border.
        this.mLayoutParamsMid.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mLayoutParamsUp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.mLayoutParamsUp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.mLayoutParamsDown.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.mLayoutParamsDown.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.mLayoutParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.mLayoutParamsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
        this.mLayoutParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.mLayoutParamsRight.addRule(RelativeLayout.CENTER_VERTICAL);


        this.mLayoutParamsUp.width = bU.getWidth();
        this.mLayoutParamsUp.height = bU.getHeight();
        this.mLayoutParamsMid.width = bM.getWidth();
        this.mLayoutParamsMid.height = bM.getHeight();
        this.mLayoutParamsDown.width = bD.getWidth();
        this.mLayoutParamsDown.height = bD.getHeight();
        this.mLayoutParamsLeft.width = bL.getWidth();
        this.mLayoutParamsLeft.height = bL.getHeight();
        this.mLayoutParamsRight.width = bR.getWidth();
        this.mLayoutParamsRight.height = bR.getHeight();

        this.mImageViewMid.setLayoutParams(mLayoutParamsMid);
        this.mImageViewUp.setLayoutParams(mLayoutParamsUp);
        this.mImageViewDown.setLayoutParams(mLayoutParamsDown);
        this.mImageViewLeft.setLayoutParams(mLayoutParamsLeft);
        this.mImageViewRight.setLayoutParams(mLayoutParamsRight);

        // Small paddings nudge the down and right images inside their fixed-size slots.
        mImageViewDown.setPadding(0, 0, 0, 2);
        mImageViewRight.setPadding(0, 2, 0, 1);

        // The body keeps its computed pixel size and is centred in this view, which may be larger.
        mBodyLayoutParams = new RelativeLayout.LayoutParams((int) mBodyW, (int) mBodyH);
        mBodyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mBodyRelativeLayout.setLayoutParams(mBodyLayoutParams);

        // The centre is added first, so the arms draw over it where they overlap and receive
        // touches there first.
        mBodyRelativeLayout.addView(mImageViewMid);
        mBodyRelativeLayout.addView(mImageViewUp);
        mBodyRelativeLayout.addView(mImageViewDown);
        mBodyRelativeLayout.addView(mImageViewLeft);
        mBodyRelativeLayout.addView(mImageViewRight);

        this.addView(mBodyRelativeLayout);

        // The touch listener does not read these tags; it picks the command from the view id.
        mImageViewUp.setTag(Byte.valueOf((byte) 0x01));
        mImageViewUp.setOnTouchListener(imageButtonTouchListener);
        mImageViewMid.setTag(Integer.valueOf((byte) 0x05));
        mImageViewMid.setOnTouchListener(imageButtonTouchListener);
        mImageViewDown.setTag(Byte.valueOf((byte) 0x02));
        mImageViewDown.setOnTouchListener(imageButtonTouchListener);
        mImageViewLeft.setTag(Byte.valueOf((byte) 0x03));
        mImageViewLeft.setOnTouchListener(imageButtonTouchListener);
        mImageViewRight.setTag(Byte.valueOf((byte) 0x04));
        mImageViewRight.setOnTouchListener(imageButtonTouchListener);
    }

    /**
     * Time of the press, or in networked mode of the latest send; ACTION_UP measures the hold from
     * it.
     */
    private long saveClickTime = 0;

    private View.OnTouchListener imageButtonTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    longClicked = true;
                    saveClickTime = System.currentTimeMillis();
                    // Id to command: up 0x01, down 0x02, left 0x03, right 0x04, centre 0x05; the
                    // focused image shows while the piece is held.
                    if (v.getId() == 10001) {
                        mImageViewUp.setImageResource(R.drawable.mainup_fouse);
                        mCmdByte = 0x01;
                    } else if (v.getId() == 10002) {
                        mCmdByte = 0x05;
                        mImageViewMid.setImageResource(R.drawable.mainmid_fouse);
                    } else if (v.getId() == 10003) {
                        mCmdByte = 0x02;
                        mImageViewDown.setImageResource(R.drawable.maindown_fouse);

                    } else if (v.getId() == 10004) {
                        mCmdByte = 0x03;
                        mImageViewLeft.setImageResource(R.drawable.mainleft_fouse);

                    } else if (v.getId() == 10005) {
                        mCmdByte = 0x04;

                        mImageViewRight.setImageResource(R.drawable.mainright_fouse);

                    }


                    CommandData.getCmdData(mCmdByte);

                    // Keep sending the command while the button is held down
                    Thread t = new Thread() {
                        // Runs until longClicked goes false, sending one frame per pass and
                        // sleeping 10 ms between passes.
                        public void run() {
                            super.run();
                            // Speed ramps by 5 per networked pass (6, 11, 16 and so on). It is
                            // held at 255 from the 51st pass, where 1 + 51 × 5 = 256 is clamped.
                            int speed = 1;
                            while (longClicked) {
                                try {
                                    // Without WJDApp.isNet the frame goes over XlwUdp to the
                                    // device IP on port 5001 with a zero parameter.
                                    if (!WJDApp.isNet) {

                                        byte[] data = CommandData.getNewCmdData(mCmdByte, (byte) 0);
                                        XlwUdp.getInstance().SocketSend(WJDApp.mDeviceData.ip, 5001, data, data.length);
                                        Thread.sleep(10);
                                    } else {
                                        speed += 5;
                                        if (speed > 255) {
                                            speed = 255;
                                        }

                                        // Reset before each send, so at release the measured hold
                                        // is the time since the latest frame.
                                        saveClickTime = System.currentTimeMillis();
                                        byte[] data = CommandData.getNewCmdData(mCmdByte, (byte) speed);
                                        XlwDevice.getInstance().DoSend(WJDApp.mDeviceData.mac, data, data.length);
                                        Thread.sleep(10);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };

                    t.start();


                    Log.e("ACTION_MOVE", "ACTION_DOWN:" + v.getId());
                }
                break;
                // Restores the normal image and clears the flag that ends the sender loop. A cancel,
                // when the parent takes the gesture, ends it the same way.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {

                    // Puts the normal image back on whichever piece was released.
                    if (v.getId() == 10001) {
                        mImageViewUp.setImageResource(R.drawable.mainup_normal);

                    } else if (v.getId() == 10002) {
                        mImageViewMid.setImageResource(R.drawable.mainmid_normal);

                    } else if (v.getId() == 10003) {
                        mImageViewDown.setImageResource(R.drawable.maindown_normal);

                    } else if (v.getId() == 10004) {
                        mImageViewLeft.setImageResource(R.drawable.mainleft_normal);

                    } else if (v.getId() == 10005) {
                        mImageViewRight.setImageResource(R.drawable.mainright_normal);

                    }


                    Log.e("ACTION_UP", "ACTION_UP" + v.getId());
                    longClicked = false;
                    // In networked mode one last frame carries the hold time in tens of
                    // milliseconds, clamped to 1 to 100. For example, 35 ms gives 3; 4 ms gives 0
                    // and then 1; 2000 ms gives 200 and then 100.
                    if (WJDApp.isNet) {
                        int upTime = (int) (System.currentTimeMillis() - saveClickTime);
                        int comtime = upTime / 10;
                        if (comtime == 0) {
                            comtime = 1;
                        }
                        if (comtime > 100) {
                            comtime = 100;
                        }

                        byte[] data = CommandData.getNewCmdData(mCmdByte, (byte) comtime);
                        XlwDevice.getInstance().DoSend(WJDApp.mDeviceData.mac, data, data.length);
                    }

                }
                break;
            }
            // Returning true keeps the piece as the gesture target, so it gets the matching UP or
            // CANCEL.
            return true;
        }
    };

    /**
     * Multiplies the current sizes, so the factors compound across calls rather than applying to
     * the original bitmap sizes.
     */
    private void SetZoomBitMap(float sw, float sh) {
        mLayoutParamsUp.width = (int) (mLayoutParamsUp.width * sw);
        mLayoutParamsUp.height = (int) (mLayoutParamsUp.height * sh);
        mLayoutParamsMid.width = (int) (mLayoutParamsMid.width * sw);
        mLayoutParamsMid.height = (int) (mLayoutParamsMid.height * sh);
        mLayoutParamsDown.width = (int) (mLayoutParamsDown.width * sw);
        mLayoutParamsDown.height = (int) (mLayoutParamsDown.height * sh);
        mLayoutParamsLeft.width = (int) (mLayoutParamsLeft.width * sw);
        mLayoutParamsLeft.height = (int) (mLayoutParamsLeft.height * sh);
        mLayoutParamsRight.width = (int) (mLayoutParamsRight.width * sw);
        mLayoutParamsRight.height = (int) (mLayoutParamsRight.height * sh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each fit factor stays 1 when this view is at least as large as the body in that
        // direction; otherwise it is the ratio of available to needed size.
        int pw = this.getWidth();
        int ph = this.getHeight();

        float sw = 1.0f;
        float sh = 1.0f;

        if (pw < mBodyLayoutParams.width) {
            sw = pw / (float) mBodyLayoutParams.width;
        }

        if (ph < mBodyLayoutParams.height) {
            sh = ph / (float) mBodyLayoutParams.height;
        }

        // The smaller factor is used for both axes to keep the pad's proportions: a 300-wide view
        // with a 372-wide body gives about 0.806 even when the height fits.
        if (sw < sh) {
            sh = sw;
        } else {
            sw = sh;
        }
        // mBodyW and mBodyH are scaled cumulatively, so each layout pass with a factor below 1
        // shrinks them again.
        mBodyW = mBodyW * sw;
        mBodyH = mBodyH * sw;

        mBodyLayoutParams.width = (int) mBodyW;
        mBodyLayoutParams.height = (int) mBodyH;

        // The pieces are scaled by the same factor as the body so they still fill it.
        SetZoomBitMap(sw, sw);
        // The shrunk sizes take effect in the next layout pass.
        if (sw < 1.0f) {
            post(this::requestLayout);
        }

    }

}
