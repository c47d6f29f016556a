/*
 * Builds a bottom sheet of text rows from a list, each row with its own click action, text colour,
 * size, height, alignment and divider height. Callers take the instance from getInstance, which
 * resets the shared style defaults, then add rows with addMenu and call show. show creates the
 * dialog, adds one TextView per row and puts a divider between neighbouring rows. A row click
 * closes the menu before its action runs. Dismissal or close empties the row list and drops the
 * singleton, so the next getInstance starts with an empty menu.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.dating.R;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class PopMenuView {
    private Dialog win;
    private static PopMenuView _instance;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * These initialisers apply only to an instance made with the public constructor. getInstance
     * sets text size 16 and height 48dp instead of 15 and 50dp.
     */
    private int textColor = R.color.gala_main_color;
    private int bgColor = R.color.white;
    private int lineColor = R.color.line_pop_color;
    /**
     * This is the default height, in pixels, of the divider drawn below a row.
     */
    private int layoutmargin = 1;
    private int textSize = 15;
    private int itemHeight = OtherUtils.dpToPx(50);
    private int gravity = Gravity.CENTER;

    private ArrayList<MenuItem> menuArr;

    /**
     * The class is non-static so its field defaults can read the enclosing menu's current style
     * when each item is created.
     */
    public class MenuItem {
        String name;
        View.OnClickListener event;
        int bg_color = 0;
        int layoutmargin = 1;
        int text_color = PopMenuView.this.textColor;
        int text_Size = PopMenuView.this.textSize;
        int itemHeight = PopMenuView.this.itemHeight;
        int gravity = PopMenuView.this.gravity;

        public int getGravity() {
            return gravity;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public int getItemHeight() {
            return itemHeight;
        }

        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public View.OnClickListener getEvent() {
            return event;
        }

        public void setEvent(View.OnClickListener event) {
            this.event = event;
        }

        public int getText_color() {
            return text_color;
        }

        public void setText_color(int text_color) {
            this.text_color = text_color;
        }

        public int getText_Size() {
            return text_Size;
        }

        public void setText_Size(int text_Size) {
            this.text_Size = text_Size;
        }

        public int getBg_color() {
            return bg_color;
        }

        public void setBg_color(int bg_color) {
            this.bg_color = bg_color;
        }

        public void setLyoutMargin(int layoutmargin) {
            this.layoutmargin = layoutmargin;
        }

        public int getLyoutMargin() {
            return layoutmargin;
        }
    }

    public static PopMenuView getInstance() {
        if (_instance == null) {
            _instance = new PopMenuView();
        }
        _instance.textColor = R.color.gala_main_color;
        _instance.bgColor = R.color.white;
        _instance.lineColor = R.color.line_pop_color;
        _instance.layoutmargin = 1;
        _instance.textSize = 16;
        _instance.itemHeight = OtherUtils.dpToPx(48);
        _instance.gravity = Gravity.CENTER;
        return _instance;
    }

    public PopMenuView() {
        menuArr = new ArrayList<MenuItem>();
        win = null;
    }

    public PopMenuView setTextColor(int _color) {
        this.textColor = _color;
        return this;
    }

    public PopMenuView setBgColor(int _color) {
        this.bgColor = _color;
        return this;
    }

    public PopMenuView setLineColor(int _color) {
        this.lineColor = _color;
        return this;
    }

    public PopMenuView setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.onDismissListener = dismissListener;
        return this;
    }

    public PopMenuView addMenu(String _name, View.OnClickListener _event) {
        // The addMenu overloads chain, each one filling one more argument from the current
        // defaults until the seven-argument form is reached. Example: addMenu("Delete", l) becomes
        // addMenu(gravity, itemHeight, textSize, layoutmargin, textColor, "Delete", l).
        return addMenu(textColor, _name, _event);
    }

    public PopMenuView addMenu(int _text_color,
                               String _name,
                               View.OnClickListener _event) {

        return addMenu(layoutmargin, _text_color, _name, _event);
    }

    public PopMenuView addMenu(int _layoutmargin,
                               int _text_color,
                               String _name,
                               View.OnClickListener _event) {

        return addMenu(textSize, _layoutmargin, _text_color, _name, _event);
    }

    public PopMenuView addMenu(int _text_size,
                               int _layoutmargin,
                               int _text_color,
                               String _name,
                               View.OnClickListener _event) {
        return addMenu(itemHeight, _text_size, _layoutmargin, _text_color, _name, _event);
    }


    public PopMenuView addMenu(int _itemHeight,
                               int _text_size,
                               int _layoutmargin,
                               int _text_color,
                               String _name,
                               View.OnClickListener _event) {
        return addMenu(gravity, _itemHeight, _text_size, _layoutmargin, _text_color, _name, _event);
    }

    public PopMenuView addMenu(int _gravity,
                               int _itemHeight,
                               int _text_size,
                               int _layoutmargin,
                               int _text_color,
                               String _name,
                               View.OnClickListener _event) {


        // A dialog left from an earlier show means a new menu is being built. It is dismissed
        // unless its Activity is finishing, and the old rows are cleared so they don't mix with
        // the new ones.
        if ((win != null)) {
            Context activity = OtherUtils.scanForActivity(win.getContext());
            if (!(activity instanceof Activity) || !((Activity) activity).isFinishing()) {
                win.dismiss();
            }
            win = null;
            menuArr.clear();
        }

        // A row without a name or a listener is skipped without notice, and the call still returns
        // this for chaining.
        if (_name != null && _event != null) {
            MenuItem menu = new MenuItem();
            menu.setName(_name);
            menu.setEvent(_event);
            menu.setLyoutMargin(_layoutmargin);
            // Zero keeps the text colour the item copied from the menu default when it was
            // created.
            if (_text_color != 0) {
                menu.setText_color(_text_color);
            }
            menu.setText_Size(_text_size);
            menu.setItemHeight(_itemHeight);
            menu.setGravity(_gravity);
            menuArr.add(menu);
        }

        return this;
    }

    public void show(final Context activity) {
        // Rows are laid out only when the dialog is first created. Any addMenu after a show
        // discards the dialog, so the next show rebuilds it with the current rows.
        if (win == null) {
            win = new Dialog(activity, R.style.PopMenu); //创建提示框
            win.setContentView(R.layout.customview_popmenu_view);    //设置对话框布局

            // 获取对话框所在的窗体
            Window dialogWindow = win.getWindow();
            if (dialogWindow != null) {
                // 显示在底部
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

                lp.width = WindowManager.LayoutParams.MATCH_PARENT;                  // 宽度
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;                  // 高度
                lp.gravity = Gravity.BOTTOM;
                dialogWindow.setAttributes(lp);

                // 设置窗口弹出动画
                dialogWindow.setWindowAnimations(R.style.beautyDialogAnim);
            }

            final LinearLayout layout = (LinearLayout) win.findViewById(R.id.relative_invite);
            layout.setBackgroundResource(R.drawable.shape_top_corner_10_white);
            // The cast needs the background to be a shape drawable. setColor then fills it with
            // bgColor and keeps its top corners.
            GradientDrawable gradientDrawable = (GradientDrawable) layout.getBackground();
            gradientDrawable.setColor(activity.getResources().getColor(bgColor));

            int evIndex = 0;
            for (MenuItem menu : menuArr) {
                evIndex++;
                final TextView rl_item = new TextView(activity);
                LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        menu.getItemHeight());
                rl_item.setLayoutParams(textViewParam);
                rl_item.setGravity(menu.getGravity());
                rl_item.setText(menu.getName());
                // Called with one argument, setTextSize takes sp units, so 16 means 16sp.
                rl_item.setTextSize(menu.getText_Size());
                // text_color must be a colour resource id, because it is resolved through the
                // resources here.
                rl_item.setTextColor(activity.getResources().getColor(menu.getText_color()));
                rl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // close runs first, so the menu is gone and the singleton cleared before
                        // the action runs. The action can then start a new menu with getInstance.
                        close(activity);
                        menu.getEvent().onClick(v);
                    }
                });
                layout.addView(rl_item);

                // A divider goes only between rows. With 3 rows, evIndex 1 and 2 add a line and
                // evIndex 3 does not.
                if (evIndex < menuArr.size()) {
                    LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            menu.getLyoutMargin());
                    final View cLine = new View(activity);
                    cLine.setLayoutParams(viewParam);
                    cLine.setBackgroundColor(activity.getResources().getColor(lineColor));
                    layout.addView(cLine);
                }
            }
        }

        // This replaces the dismiss listener on every show. State is cleared only if the Activity
        // is not finishing and this dialog is still the current one; the caller's listener runs
        // either way.
        win.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity instanceof Activity && win == dialog) {
                    if (!((Activity) activity).isFinishing()) {
                        if (menuArr != null) {
                            menuArr.clear();
                        }
                        if (win != null) {
                            win = null;
                        }
                        _instance = null;
                    }
                }

                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });

        if (activity == null) {
            return;
        }

        if (activity instanceof Activity) {
            if (!win.isShowing()) {
                boolean able = true;
                // isDestroyed exists only from API 17, so older devices rely on the isFinishing
                // check alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (((Activity) activity).isDestroyed()) {
                        able = false;
                    }
                }
                if (!((Activity) activity).isFinishing() && able) {
                    win.show();//显示对话框
                }
            }
        }
    }

    /**
     * close clears the state directly rather than waiting for the dismiss listener, so it also
     * works when the dialog was never shown. With a finishing Activity it does nothing.
     */
    public void close(Context activity) {
        if (activity instanceof Activity) {
            if (!((Activity) activity).isFinishing()) {
                if (menuArr != null) {
                    menuArr.clear();
                }
                if (win != null) {
                    win.dismiss();
                    win = null;
                }
                _instance = null;
            }
        }
    }
}
