/*
 * Wraps an existing title bar view, finding its back icon, title and two menu views by id, and
 * exposes chainable setters for text, colours, visibility and click listeners. setStyle takes the
 * bar colour, text colour and back arrow from the application resources. setConfig applies a
 * TitleBarConfig's visibility flags and right-button text. style starts as black, but the
 * constructor applies no colours; they change only once setStyle is called.
 */
package cn.valsania.android.pet.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsania.android.pet.PetsApp;
import cn.valsania.android.pet.R;
import cn.valsania.android.pet.helper.TitleBarConfig;

public class TitleBar {
    private ImageView back;
    private TextView title;
    private TextView menu;
    private TextView menu2;
    private TitleStyle style;
    private View parent;
    private TitleBarConfig config;

    /**
     * Views are looked up once under parent. menu2 is the only one null-checked, in
     * setTitleListener.
     */
    public TitleBar(View parent) {
        this.style = TitleStyle.black;
        this.parent = parent;
        this.back = parent.findViewById(R.id.titlebar_back);
        this.title = parent.findViewById(R.id.titlebar_title);
        this.menu = parent.findViewById(R.id.titlebar_menu);
        this.menu2 = parent.findViewById(R.id.titlebar_menu2);
    }

    public TitleBar setBackColor(int color){
        parent.setBackgroundColor(color);
        return this;
    }

    public TitleBar setMenuDrawable(Drawable drawable){
        // Places the drawable to the right of the menu text at its intrinsic size and clears the
        // other three sides.
        menu.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }

    public TitleBar setStyle(TitleStyle style){
        this.style = style;
        // white gives a white bar with black text and a black back arrow. transparent gives white
        // text and a white arrow over a clear bar. menu2 is never recoloured.
        if (style == TitleStyle.white) {
            int barColor = PetsApp.getInstance().getResources().getColor(R.color.white);
            int textColor = PetsApp.getInstance().getResources().getColor(R.color.black);
            title.setTextColor(textColor);
            menu.setTextColor(textColor);
            parent.setBackgroundColor(barColor);
            back.setImageDrawable(PetsApp.getInstance().getResources().getDrawable(R.drawable.back_black));
        } else if (style == TitleStyle.transparent) {
            int barColor = PetsApp.getInstance().getResources().getColor(R.color.transparent);
            int textColor = PetsApp.getInstance().getResources().getColor(R.color.white);
            title.setTextColor(textColor);
            menu.setTextColor(textColor);
            parent.setBackgroundColor(barColor);
            back.setImageDrawable(PetsApp.getInstance().getResources().getDrawable(R.drawable.back_white));
        } else {
            int textColor = PetsApp.getInstance().getResources().getColor(R.color.black);
            int barColor = PetsApp.getInstance().getResources().getColor(R.color.white);
            parent.setBackgroundColor(barColor);
            title.setTextColor(textColor);
            menu.setTextColor(textColor);
            back.setImageDrawable(PetsApp.getInstance().getResources().getDrawable(R.drawable.back_black));
        }
        return this;
    }

    public void setConfig(TitleBarConfig config){
        this.config = config;
        // When the title is hidden, the whole bar is gone and isShowBack is ignored. The menu is
        // still set up below.
        if(config.isShowTitle){
            if(config.isShowBack)
                back.setVisibility(View.VISIBLE);
            else
                back.setVisibility(View.GONE);
        }else{
            parent.setVisibility(View.GONE);
        }
        // The local name shadows the menu field. A null rgtBtn hides the menu, and any other value
        // becomes its text and shows it.
        String menu = config.rgtBtn;
        if(menu == null)
            isShowMenu(false);
        else{
            setMenuName(menu);
            isShowMenu(true);
        }
    }

    public TextView getMenu2() {
        return menu2;
    }
    public TextView getTitle() {
        return this.title;
    }
    public ImageView getBack() {
        return this.back;
    }

    public TitleBar setMenuName(String name){
        this.menu.setText(name);
        return this;
    }

    public TitleBar setTitle(String text){
        this.title.setText(text);
        return this;
    }
    /**
     * One listener serves menu, back and menu2, so it has to tell them apart by the clicked view.
     */
    public TitleBar setTitleListener(View.OnClickListener listener){
        this.menu.setOnClickListener(listener);
        this.back.setOnClickListener(listener);
        if(this.menu2 != null)
            this.menu2.setOnClickListener(listener);
        return this;
    }

    /**
     * INVISIBLE keeps the arrow's space in the layout, unlike the GONE that setConfig uses.
     */
    public TitleBar hideBack(){
        this.back.setVisibility(View.INVISIBLE);
        return this;
    }

    public TitleBar isShowMenu(boolean isShow){
        if(isShow)
            this.menu.setVisibility(View.VISIBLE);
        else
            this.menu.setVisibility(View.GONE);
        return this;
    }

    public TextView getMenu() {
        return menu;
    }

    /**
     * Replaces only the menu listener, including one set through setTitleListener.
     */
    public void onMenu(View.OnClickListener listener){
        menu.setOnClickListener(listener);
    }
    public void onBack(View.OnClickListener listener){
        back.setOnClickListener(listener);
    }

    public enum TitleStyle{
        white,
        black,
        transparent
    }
}
