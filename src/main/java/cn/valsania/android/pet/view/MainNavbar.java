/*
 * Bottom navigation bar made of four radio buttons and a separate release view, all inflated into
 * this layout. A click maps the view's id to a Nav value, updates which radio button is checked
 * and reports the value through OnNavbarChange; show changes only the checks, while setHome does
 * both. A listener must be set, through the Activity constructor or setOnNavbarChange, before any
 * click or setHome call, since both call it without a null check.
 */
package cn.valsania.android.pet.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.valsania.android.pet.R;

public class MainNavbar extends LinearLayout implements View.OnClickListener {

    public enum Nav {home, vedio, release, message, mine}
    static final String[] keys = {"home", "vedio", "releas", "message", "mine"};

    /**
     * Receives the chosen section after the checked button has been updated.
     */
    public interface OnNavbarChange {
        void onChange(Nav nav);
    }

    RadioButton rbtnHome;
    RadioButton rbtnVedio;
    RadioButton rbtnMsg;
    RadioButton rbtnMine;
    View release;

    final View[] btns = new View[]{rbtnHome, rbtnVedio, release, rbtnMsg, rbtnMine};


    private View current;
    private OnNavbarChange onNavbarChange;

    public MainNavbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MainNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the listener before init, for bars built in code; bars inflated from XML get theirs
     * through setOnNavbarChange.
     */
    public MainNavbar(Activity activity, OnNavbarChange onNavbarChange) {
        super(activity);
        this.onNavbarChange = onNavbarChange;
        init();
    }

    public void setOnNavbarChange(OnNavbarChange onNavbarChange) {
        this.onNavbarChange = onNavbarChange;
    }


    private void init() {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.onNavbarChange = onNavbarChange;
        // Inflated with attachToRoot set to true, so the buttons become children of this bar and
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_navbar, this, true);
        rbtnHome = findViewById(R.id.nav_home);
        rbtnHome.setOnClickListener(this);

        rbtnVedio = findViewById(R.id.nav_vedio);
        rbtnVedio.setOnClickListener(this);

        rbtnMsg = findViewById(R.id.nav_message);
        rbtnMsg.setOnClickListener(this);

        rbtnMine = findViewById(R.id.nav_mine);
        rbtnMine.setOnClickListener(this);

        release = findViewById(R.id.nav_release);
        release.setOnClickListener(this);

    }

    public void setHome() {
        rbtnStatus(rbtnHome);
        onNavbarChange.onChange(Nav.home);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(current)) {
            return;
        }
        // Release is not a radio button, so rbtnStatus(null) leaves the current check as it is
        // while the listener still gets Nav.release.
        if (v.getId() == R.id.nav_release) {
            rbtnStatus(null);
            onNavbarChange.onChange(Nav.release);
        } else if (v.getId() == R.id.nav_home) {
            rbtnStatus(rbtnHome);
            onNavbarChange.onChange(Nav.home);
        } else if (v.getId() == R.id.nav_vedio) {
            rbtnStatus(rbtnVedio);
            onNavbarChange.onChange(Nav.vedio);
        } else if (v.getId() == R.id.nav_message) {
            rbtnStatus(rbtnMsg);
            onNavbarChange.onChange(Nav.message);
        } else if (v.getId() == R.id.nav_mine) {
            rbtnStatus(rbtnMine);
            onNavbarChange.onChange(Nav.mine);
        }
    }

    /**
     * Updates the checked button to match nav without calling the listener.
     */
    public void show(Nav nav) {
        switch (nav) {
            case home:
                rbtnStatus(rbtnHome);
                break;
            case vedio:
                rbtnStatus(rbtnVedio);
                break;
            case release:
                rbtnStatus(null);
                break;
            case message:
                rbtnStatus(rbtnMsg);
                break;
            case mine:
                rbtnStatus(rbtnMine);
                break;
        }
    }

    /**
     * Unchecks all four radio buttons and then checks the given one, so at most one stays checked;
     * null changes nothing.
     */
    private void rbtnStatus(RadioButton current) {
        if (current != null) {
            rbtnHome.setChecked(false);
            rbtnMine.setChecked(false);
            rbtnMsg.setChecked(false);
            rbtnVedio.setChecked(false);
            current.setChecked(true);
        }
    }
}
