/*
 * Shows a bottom-anchored gift picker for a room. onCreate fetches the gift, egg and box
 * catalogues once. onCreateView inflates the picker, measures its height and routes effect-button
 * actions to the active tab; onStart then sizes the window to full width at that height and hides
 * the dialog on touches outside it. After the first show, later show calls re-show the hidden
 * dialog and refresh coins and recipient instead of adding the fragment again. The recipient
 * fields outlive each show, and onDestroyView clears uid everywhere except voice rooms.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.dating.R;
import com.leonids.ParticleSystem;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.GiftHolderHelper;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.modules.session.gift.GiftPickerDialogLayout;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.session.gift.bag.BagFragment;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftPickerDialogFragment extends DialogFragment {

    /**
     * Page codes stored in showGift; only GIFT and BAG select a tab in giftShow or receive
     * effect-button actions, BOX and EGG do neither.
     */
    public static final int SHOW_Gift_Picker_GIFT = 1;
    public static final int SHOW_Gift_Picker_BAG = 2;
    public static final int SHOW_Gift_Picker_BOX = 3;
    public static final int SHOW_Gift_Picker_EGG = 4;
    /**
     * Starts on the gift store; onCreate switches it to the bag while the room's gift guide is
     * active, and showGiftBag can overwrite it.
     */
    private int showGift = SHOW_Gift_Picker_GIFT;
    private GiftPickerView giftPickerView;
    private FrameLayout mParticleParentView;
    private View mEmitter;
    private GiftEffectButton mGiftEffectButton;
    private long uid;
    private String nick_name;
    private String avator;
    /**
     * -1 means the picker has not been measured yet, in which case onStart leaves the window
     * height untouched.
     */
    private int mHeight = -1;
    /**
     * Start empty and are replaced by the server's lists, which may be null; initGiftData skips
     * the request once giftItemList holds any gift.
     */
    private List<GiftList.GiftItem> giftItemList = new ArrayList<>();
    private List<GiftList.GiftItem> boxItemList = new ArrayList<>();
    private List<GiftList.GiftItem> eggItemList = new ArrayList<>();
    private ARoomPresenter roomPresenter;
    /**
     * True while the picker layout is visible and for 300 ms after it goes gone; show ignores
     * calls on an added fragment while it is set.
     */
    private boolean isMyHide = false;

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, so it belongs here rather than
        // in onStart.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.gift_dialog_fragment);
        if (RoomController.getInstance().isGiftGuide()) {
            showGift = SHOW_Gift_Picker_BAG;
        }
        // The request starts before any view exists, so its response can only fill the grid if the
        // gift tab is already showing by then.
        initGiftData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GiftPickerDialogLayout view = (GiftPickerDialogLayout) LayoutInflater.from(getActivity()).inflate(R.layout.room_gift_popwindow, null);
        view.setVisibilityChanged(new GiftPickerDialogLayout.VisibilityChanged() {
            @Override
            public void onVisibilityChanged(View view, int visibility) {//0的时候显示，8的时候隐藏
                if (visibility == View.VISIBLE) {
                    isMyHide = true;
                } else if (visibility == View.GONE) {
                    // The delayed reset keeps show calls that arrive in the 300 ms after hiding
                    // from re-opening the dialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isMyHide = false;
                        }
                    }, 300);
                }
            }
        });
        giftPickerView = (GiftPickerView) view.findViewById(R.id.giftPickView);
        giftPickerView.setRoomPresenter(roomPresenter, this);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so mHeight is the picker's natural
        // height, later used as the window height.
        giftPickerView.measure(0, 0);
        mHeight = giftPickerView.getMeasuredHeight();
        mParticleParentView = (FrameLayout) view.findViewById(R.id.particleParentView);
        mEmitter = view.findViewById(R.id.emitter);
        mGiftEffectButton = (GiftEffectButton) view.findViewById(R.id.giftEffectButton);

        // Actions go to the fragment of the current page; on BOX or EGG, or before that fragment
        // exists, they are dropped.
        mGiftEffectButton.setActionListener(action -> {
            if (giftPickerView != null) {
                if (showGift == SHOW_Gift_Picker_GIFT) {
                    GiftFragment giftFragment = giftPickerView.getGiftFragment();
                    if (giftFragment != null)
                        giftFragment.setGiftAction(action);
                } else if (showGift == SHOW_Gift_Picker_BAG) {
                    BagFragment bagFragment = giftPickerView.getBagFragment();
                    if (bagFragment != null)
                        bagFragment.setGiftAction(action);
                }
            }
        });
        giftShow();
        return view;
    }


    @Override
    public void onStart() {
        // Attributes are changed in place before super.onStart shows the dialog, so the full
        // screen width and measured height apply to the first display.
        getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
        if (mHeight != -1) {
            getDialog().getWindow().getAttributes().height = mHeight;
        }
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        final View dialogView = getDialog().getWindow().getDecorView();
        if (dialogView != null) {
            dialogView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    float x = motionEvent.getRawX();
                    float y = motionEvent.getRawY();
                    int[] location = new int[2];
                    dialogView.getLocationOnScreen(location);
                    // Compares raw screen coordinates with the decor view's on-screen box; e.g.
                    // with the decor at y=1200 and 720 px tall, a touch at y=900 is outside, so
                    // the dialog hides and the event is consumed.
                    if (x < location[0] || x > location[0] + dialogView.getWidth() || y < location[1] ||
                            y > location[1] + dialogView.getHeight()) {
                        // Only hides, so the fragment stays added and the next show takes the
                        // re-show branch.
                        hideGiftDialog();
                        return true;
                    }
                    return false;
                }
            });
        }
        super.onStart();
    }

    private void giftShow() {
        // Registers each newly created picker view with the shared gifts manager, replacing the
        // previous registration.
        RoomGiftsManager.getInstance().setGiftPickerView(giftPickerView);
        if (giftPickerView != null) {
            giftPickerView.show(uid, nick_name, avator);
            switch (showGift) {
                case SHOW_Gift_Picker_GIFT:
                    giftPickerView.selectStore();
                    break;
                case SHOW_Gift_Picker_BAG:
                    giftPickerView.selectBag();
                    break;
                case SHOW_Gift_Picker_BOX:

                    break;
                case SHOW_Gift_Picker_EGG:

                    break;
            }
        }
    }

    public GiftEffectButton getGiftEffectButton() {
        return mGiftEffectButton;
    }

    public void launchAnimator() {
        if (mEmitter == null || mParticleParentView == null)
            return;
        // Each oneShot call emits 10 particles drawn from these four images.
        int[] drawables = new int[]{R.drawable.hd_xiaobaitu, R.drawable.hd_xiaogou, R.drawable.hd_xiaolaohu, R.drawable.hd_zhaocaimao};

        // At most 100 particles, each living 1000 ms.
        ParticleSystem ps = new ParticleSystem(mParticleParentView, getResources(), 100, drawables, 1000);

        ps.setScaleRange(0.7f, 1.3f);
        // Speed 0.1–0.5 at angles 180–285 degrees, with a slight pull at 90 degrees, so particles
        // scatter left and upward and then sink.
        ps.setSpeedModuleAndAngleRange(0.1f, 0.5f, 180, 285);
        ps.setAcceleration(0.0001f, 90);
        ps.setRotationSpeedRange(90, 180);
        // Each particle fades over its last 200 ms.
        ps.setFadeOut(200, new AccelerateInterpolator());
        ps.oneShot(mEmitter, 10, new DecelerateInterpolator());
    }

    public void init() {
        // Resets the recipient to uid 0 with empty strings.
        setData(0, "", "");
    }

    public void show(FragmentManager manager, final String tag, long uid, String nick_name, String avator) {
        if (isAdded() && isMyHide) {
            return;
        }
        isMyHide = false;

        // A uid of 0 keeps the previous recipient: show(..., 0, "x", "y") leaves uid, nick_name
        // and avator as they were.
        if (uid != 0) {
            this.uid = uid;
            this.nick_name = nick_name;
            this.avator = avator;
        }
        if (RoomGiftsManager.getInstance().getGiftPickerView() == null) {
            RoomGiftsManager.getInstance().setGiftPickerView(giftPickerView);
        }

        // The first call adds the fragment, which builds the view and runs giftShow; later calls
        // reuse the hidden dialog.
        if (!isAdded()) {
            show(manager, tag);
        } else {
            if (getDialog() != null) {
                // The coin balance is fetched asynchronously and pushed to the picker when it
                // arrives.
                initCoins();
                getDialog().show();
                if (giftPickerView != null) {
                    // As in onDestroyView, only a voice room keeps the recipient; elsewhere uid 0
                    // stands for the room's owner.
                    giftPickerView.updateUserInfo(RoomController.getInstance().isVoice() ? this.uid : uid, this.nick_name, this.avator);
                    giftPickerView.hideSendUserPopwin();
                    giftPickerView.hideSendAllMic();
                    giftPickerView.refreshSelectedWhileShow();
                }
            }
        }
    }


    public void setData(long uid, String nick_name, String avator) {
        this.uid = uid;
        this.nick_name = nick_name;
        this.avator = avator;
    }


    /**
     * The new page steers effect-button routing at once, but a tab is only selected by giftShow
     * when the view is created.
     */
    public void showGiftBag(int showpage) {
        showGift = showpage;
        restEffectButton();
    }

    private void restEffectButton() {
        if (mGiftEffectButton != null) {
            // Resets and hides the effect button so a leftover effect does not carry over to the
            // new page or the next opening.
            mGiftEffectButton.rest();
            mGiftEffectButton.setVisibility(View.GONE);
        }
    }

    public void updateMycoins(long coins, long updated_at) {
        // Skips the update until a picker view exists.
        if (giftPickerView != null && giftPickerView.getContext() != null) {
            giftPickerView.updateMycoins(coins, updated_at);
        }
    }


    public int getDialogHeight() {
        return mHeight;
    }


    public void hideGiftDialog() {
        if (getDialog() != null) {
            // hide rather than dismiss keeps the fragment and its view alive for a fast re-show;
            // the effect button is stopped as well.
            getDialog().hide();
        }
        if (mGiftEffectButton != null)
            mGiftEffectButton.stop();
    }


    public List<GiftList.GiftItem> getGiftItemList() {
        return giftItemList;
    }

    public List<GiftList.GiftItem> getBoxItemList() {
        return boxItemList;
    }

    public List<GiftList.GiftItem> getEggItemList() {
        return eggItemList;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing when the host pauses removes the fragment, so the next show adds it again and
        // rebuilds the view.
        dismiss();
    }

    public GiftPickerView getGiftPickerView() {
        return giftPickerView;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        restEffectButton();
    }

    public boolean isDialoghide() {
        // Dialog.hide sets the decor view to GONE, so this is true after hideGiftDialog and false
        // when there is no dialog.
        if (getDialog() != null && getDialog().getWindow() != null && getDialog().getWindow().getDecorView() != null && getDialog().getWindow().getDecorView().getVisibility() == View.GONE) {
            return true;
        }
        return false;
    }

    private void initGiftData() {
        if (giftItemList != null && !giftItemList.isEmpty()) {
            return;
        }
        // One request asks for the gift code plus egg_list and box_list joined by '|', tagged with
        // the room as the source and the current room id.
        String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE + "|" + "egg_list" + "|" + "box_list" + "&from_track=gift_card&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                    giftItemList = giftList.getGift_list();
                    boxItemList = giftList.getBox_list();
                    eggItemList = giftList.getEgg_list();
                    // An empty or null gift list leaves the grid and the shared store untouched.
                    if (giftItemList != null) {
                        if (giftItemList.size() > 0) {
                            if (giftPickerView != null) {
                                GiftFragment giftFragment = giftPickerView.getGiftFragment();
                                if (giftFragment != null && giftFragment.isAdded() && giftFragment.isVisible()) {
                                    giftFragment.showGiftGridView(giftItemList);
                                }
                            }

                            // Shares the store gifts with other screens through the holder
                            // singleton.
                            GiftHolderHelper.getInstance().setStoreGifts(giftItemList);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored; giftItemList stays empty, so the next onCreate requests again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5000 ms timeout, up to 3 retries, backoff multiplier 1.0 so the timeout does not grow.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    private void initCoins() {
        String url = ApiUtils.getApiUserInfo("coins&from_track=gift_card");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without coins changes nothing.
                    if (!response.has("coins")) return;
                    long coins = response.getLong("coins");
                    // The cached user's balance is updated before the picker, so both show the
                    // same value.
                    UserHelper.getInstance().getUser().setCoins(coins);
                    if (giftPickerView != null) {
                        giftPickerView.updateMyCoinsByShow(coins);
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
        // No retries: a failed coin refresh waits for the next re-show.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // Outside voice rooms the recipient is cleared so a recreated picker starts at uid 0;
            // voice rooms keep it.
            if (!"voice".equalsIgnoreCase(roomManager.getRoomType())) {
                uid = 0;
            }
        }
        isMyHide = false;
    }
}
