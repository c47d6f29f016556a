/*
 * Lets the user create a faction (squad) by picking and cropping a logo, entering a 2 to 3
 * character name and a description, and paying the price the server sets. onCreate builds the
 * views and asks the user-info API for the coin balance and the squad price. The create button is
 * enabled once that answer arrives. Pressing it checks the inputs and fetches balance and price
 * again. If the coins fall short it opens the recharge view; otherwise it uploads the logo bitmap
 * and then calls the squad-create API with the uploaded file name. On success it sets result code
 * 512 and finishes, and the calling screen uses that code to reload.
 */
package com.pelvonor.chat.modules.faction;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.SimpleTextChangedListener;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CreateFactionActivity extends BaseActivity {

    /**
     * Result code set after a successful create; FactionActivity reloads only when it gets this
     * code together with request code 1.
     */
    public final static int CREATE_FACTION_SUCCESS_RESULT_CODE = 512;
    public final static int CREATE_FACTION_REQUEST_CODE = 1;

    /**
     * Cropped logo kept in memory until createFaction uploads it; null means no logo has been
     * picked yet, which blocks creation.
     */
    private Bitmap avatar;
    private SimpleDraweeView avatarView;
    private EditText factionNameEdit;
    private EditText factionDescEdit;
    private TextView inputCounterView;
    private TextView createButton;
    /**
     * Coin balance and creation price as last read from the server; each user-info response
     * overwrites both before any comparison uses them.
     */
    private long money;
    private long squadPrice;

    /**
     * The status-bar hooks are overridden with empty bodies, so calls to them do nothing on this
     * screen, and initView sizes a spacer view instead.
     */
    @Override
    public void hideStatusBar() {

    }

    @Override
    public void showStatusBar() {

    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    public void setStatusBarColor(int color) {

    }

    @Override
    public void setStatusBarStyle(int color, boolean transparent_bg, boolean font_dark_color) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate runs, so the flag already holds false during the base
        // class setup.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        if (mainView != null) {
            // Content is laid out under the status bar, which is why initView gives the spacer the
            // status bar's height.
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_create_faction);

        initView();
        getDataFromServer();
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the spacer view takes the status bar's height, so the rest of
            // the layout starts below it.
            findViewById(com.laolaiyue.dating.R.id.status_bar_height_metrix).getLayoutParams().height = OtherUtils.getStatusBarHeight(this);
        }
        findViewById(R.id.backButton).setOnClickListener(v -> CreateFactionActivity.this.onBackPressed());
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        factionNameEdit = (EditText) findViewById(R.id.factionNameEdit);
        factionDescEdit = (EditText) findViewById(R.id.factionDescEdit);
        inputCounterView = (TextView) findViewById(R.id.inputCounter);
        createButton = (TextView) findViewById(R.id.createButton);
        // Stays disabled until getDataFromServer has the price, so the button text shows a loaded
        // price before it can be pressed; if that request fails the button stays disabled.
        createButton.setEnabled(false);
        avatarView.setOnClickListener(v -> selectAvatar());
        factionDescEdit.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current description length over 40, so 12 characters give "12/40";
                // this listener only updates the counter text.
                inputCounterView.setText(String.format("%1$s/40",
                        String.valueOf(s.length())));
            }
        });
        createButton.setOnClickListener(v -> {
            createFaction();
        });
    }

    private void getDataFromServer() {
        // One user-info call asks for both fields, joined with |, and optLong turns a missing
        // field into 0.
        String url = ApiUtils.getApiUserInfo("squad_price|coins");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                money = response.optLong("coins");
                squadPrice = response.optLong("squad_price");
                createButton.setText(getString(R.string.create_now_, String.valueOf(squadPrice)));
                createButton.setEnabled(true);
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
        });
        // Timeout of 5000 ms and up to 3 retries; a backoff multiplier of 1 keeps every try at the
        // same 5 second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    // 名称长度2~3，仅允许汉字或大写字母
    private boolean checkFactionName(String factionName) {
        // Starts false, so a name that fails the length test returns false without entering the
        // loop; "A" (length 1) and "ABCD" (length 4) both fail here.
        boolean check = false;
        if (factionName.length() < 2 || factionName.length() > 3) {
            check = false;
        } else {
            char[] faction_name_ary = factionName.toCharArray();
            // Every character must pass, and the loop stops at the first one that does not. "AB"
            // returns true, while "Ab" returns false at 'b', because A to Z are the only Latin
            // letters accepted.
            for (char c : faction_name_ary) {
                if (String.valueOf(c).matches("[\u4e00-\u9fa5]") || c >= 'A' && c <= 'Z') {
                    check = true;
                } else {
                    check = false;
                }
                if (!check) {
                    break;
                }
            }
        }
        return check;
    }

    private void createFaction() {
        // The checks run in the order logo, name, description. The first one that fails shows its
        // toast and returns before any loading dialog or request.
        if (avatar == null) {
            ToastUtils.getInstance().showToast(this, "请选择帮派Logo");
            return;
        }
        final String finalFactionName;
        String factionName = factionNameEdit.getText().toString();
        if (checkFactionName(factionName)) {
            finalFactionName = factionName;
        } else {
            ToastUtils.getInstance().showToast(this, getString(R.string.input_faction_name_hint));
            return;
        }
        final String finalFactionDesc;
        String factionDesc = factionDescEdit.getText().toString();
        if (!factionDesc.isEmpty()) {
            finalFactionDesc = factionDesc;
        } else {
            ToastUtils.getInstance().showToast(this, getString(R.string.input_faction_desc_hint));
            return;
        }
        // The loading dialog shown here is hidden on each exit below: low balance, error code,
        // network error, bad upload result, upload failure, and the create response or error.
        PopLoading.getInstance().setText("正在创建").show(this);

        // Balance and price are fetched again instead of reusing the values from onCreate, so the
        // comparison uses the server's figures at the time of the tap.
        String url = ApiUtils.getApiUserInfo("squad_price|coins");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                money = response.optLong("coins");
                squadPrice = response.optLong("squad_price");
                createButton.setText(getString(R.string.create_now_, String.valueOf(squadPrice)));
                // Only a strictly lower balance stops creation. With 50 coins and a price of 100
                // the recharge view opens; with 100 coins and a price of 100 the upload goes
                // ahead.
                if (money < squadPrice) {
                    PopLoading.getInstance().hide(this);
                    OnekeyRechargeView.getInstance().setMsg("余额不足")
                            .show(this, CreateInType.CREATE_SQUAD.getValue());
                } else {
                    // The logo is uploaded first because the create call needs the server file
                    // name that the upload returns.
                    UploadTaskManager.getInstance().addTask(new UploadFileTask2(avatar), new IUploadCallback() {
                        @Override
                        public void onSuccess(int tag, ArrayList<UploadFile> fileItems) {
                            // Only the first uploaded item is used. A null or empty list, a null
                            // first item, or a null or empty file name is treated as a failed
                            // upload.
                            if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                                ToastUtils.getInstance().showToast(CreateFactionActivity.this, "上传帮会Logo失败");
                                PopLoading.getInstance().hide(CreateFactionActivity.this);
                                return;
                            }
                            UploadFile file = fileItems.get(0);
                            // The parameters are appended to the query string, and only the
                            // description goes through Uri.encode.
                            String url = ApiUtils.getApiSquadCreate("&name=" + finalFactionName + "&desc=" + Uri.encode(finalFactionDesc) + "&avatar=" + file.getFile_name());
                            JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                                PopLoading.getInstance().hide(CreateFactionActivity.this);
                                if (!MySingleton.showErrorCode(CreateFactionActivity.this, response)) {
                                    ToastUtils.getInstance().showToast(CreateFactionActivity.this, "创建帮派成功");
                                    // Result code 512 tells FactionActivity.onActivityResult to
                                    // reload the faction state after this activity finishes.
                                    setResult(CREATE_FACTION_SUCCESS_RESULT_CODE);
                                    CreateFactionActivity.this.finish();
                                }
                            }, error -> {
                                MySingleton.showVolleyError(CreateFactionActivity.this, error);
                                PopLoading.getInstance().hide(CreateFactionActivity.this);
                            });
                            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                            MySingleton.getInstance().getRequestQueue().add(request);
                        }

                        @Override
                        public void onFailure(int tag, int what, int extra) {
                            PopLoading.getInstance().hide(CreateFactionActivity.this);
                            ToastUtils.getInstance().showToast(CreateFactionActivity.this, "上传帮会Logo失败");
                        }
                    });
                }
            } else {
                PopLoading.getInstance().hide(this);
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
            PopLoading.getInstance().hide(this);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void selectAvatar() {
        // Picks and crops one image; the listener gets the bitmap, keeps it for the upload and
        // also writes it out for the preview.
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, new AndroidImagePicker.OnImageCropCompleteListener() {
            @Override
            public void onImageCropComplete(Bitmap bmp, float ratio) {
                avatar = bmp;
                // A PNG in the external cache, named with the current time in milliseconds, lets
                // the preview load from a file URI. PNG is lossless, so the quality value 100 has
                // no effect.
                File destFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png");
                try (OutputStream os = new FileOutputStream(destFile)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                    os.close();
                    avatarView.setImageURI(Uri.fromFile(destFile));
                } catch (Exception ignored) {
                }
            }
        }, true);
    }
}
