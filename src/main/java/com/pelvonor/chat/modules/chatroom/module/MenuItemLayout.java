/*
 * Builds one floating menu item view: it inflates the item layout and points its drawee image at
 * the entry's icon. The icon URL is the asset host followed by the icon path, with animated images
 * playing automatically.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.dating.R;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.utils.ApiUtils;

public class MenuItemLayout {

    private View root_view;
    private SimpleDraweeView imageButtonExtend;
    private Activity activity;

    public MenuItemLayout(Activity activity, RoomIcon menuEntry) {
        this.activity = activity;
        // Inflating with a null parent means the layout_* attributes on the layout's root are not
        // applied.
        root_view = activity.getLayoutInflater().inflate(R.layout.floating_vertical_menu_item_layout, null);
        imageButtonExtend = (SimpleDraweeView) root_view.findViewById(R.id.imageView);
        // Passing the view's current controller lets Fresco reuse it rather than build everything
        // anew.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(ApiUtils.getAssetHost() + menuEntry.getIcon())).setAutoPlayAnimations(true).setOldController(imageButtonExtend.getController()).build();
        imageButtonExtend.setController(controller);


    }

    public View getView (){
        return root_view;
    }
}
