/*
 * Purchase dialog for a car item described by a RoomDriveCar. The constructor inflates the layout
 * and loads a DIN condensed font from assets. onCreate binds the views and fills them from the
 * bean. Tapping confirm sends a create request with the item's id. On success it shows a toast,
 * closes the dialog and sends a local "buyCar" broadcast so other screens can react to the
 * purchase.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class SeatDriveDialog extends Dialog implements View.OnClickListener {
    private View mRoot;
    private ImageView mClose;
    private SimpleDraweeView mSeatDriveImage;
    private TextView mSeatDriveName;
    private TextView mSeatDriveCoins;
    private TextView mSeatDriveDays;
    private TextView mSeatDriveConfirm;
    private Context mContext;
    private RoomDriveCar mSeatBean;
    private Typeface typeface;

    public SeatDriveDialog(Context context,RoomDriveCar bean) {
        super(context, R.style.dialog);
        // The content view is set in the constructor, so the views already exist when onCreate
        // looks them up.
        super.setContentView(getLayoutInflater().inflate(R.layout.dialog_seat_drive, null));

        this.mContext = context;
        // Each instance reads the font file from assets again; it is used only for the coins and
        // days fields.
        typeface = Typeface.createFromAsset(context.getAssets(),"DINCondensedBold.woff.ttf");
        this.mSeatBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRoot = findViewById(R.id.dialog_seat_drive_root);

        mClose = findViewById(R.id.dialog_seat_drive_close);
        mSeatDriveImage = findViewById(R.id.dialog_seat_drive_image);

        mSeatDriveName = findViewById(R.id.dialog_seat_drive_name);
        mSeatDriveCoins = findViewById(R.id.dialog_seat_drive_coins);
        mSeatDriveCoins.setTypeface(typeface);

        mSeatDriveDays = findViewById(R.id.dialog_seat_drive_days);
        mSeatDriveDays.setTypeface(typeface);

        mSeatDriveConfirm = findViewById(R.id.dialog_seat_drive_confirm);

        mClose.setOnClickListener(this);
        mSeatDriveConfirm.setOnClickListener(this);
        // The root view is clickable too, so tapping anywhere on the root closes the dialog like
        // the close icon does.
        mRoot.setOnClickListener(this);

        init();

    }

    private void init() {

        // With no bean, the views keep their layout defaults, and buySeatDrive() also does
        // nothing.
        if(mSeatBean == null)
            return;

        // The item's image path is turned into a full URL by OtherUtils.getFileUrl before the
        // drawee view loads it.
        mSeatDriveImage.setImageURI(OtherUtils.getFileUrl(mSeatBean.getImage()));
        mSeatDriveName.setText(mSeatBean.getName());
        mSeatDriveCoins.setText(mSeatBean.getCoins());
        mSeatDriveDays.setText(mSeatBean.getDays());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Root and close share one branch: both just dismiss without buying.
            case R.id.dialog_seat_drive_root:
            case R.id.dialog_seat_drive_close:
                dismiss();
                break;
            case R.id.dialog_seat_drive_confirm:
                buySeatDrive();
                break;
        }

    }

    public void buySeatDrive(){

        if(mSeatBean == null)
            return;

        // Only the item's id is sent, as an id query parameter on the limo-create URL.
        String urld = ApiUtils.getApiLimoCreate("&id=" + mSeatBean.getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urld, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The LIMO create-in type is passed to showErrorCode alongside the response.
                    // As with the other requests, only a false result is treated as a completed
                    // purchase.
                    if (!MySingleton.showErrorCode(mContext, response, CreateInType.LIMO.getValue())) {
                        ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.seat_drive_confirm_toast));
                        dismiss();
                        // Local broadcast with action "buyCar". It reaches only receivers
                        // registered with LocalBroadcastManager in this app.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("buyCar"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5000 ms timeout, up to 3 retries, with the timeout doubling on each retry because the
        // backoff multiplier is 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


}
